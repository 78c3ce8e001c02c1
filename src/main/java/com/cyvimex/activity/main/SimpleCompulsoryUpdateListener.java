/*
 * Splits the update between the UI thread and a worker thread. The click checks external storage
 * and shows a progress dialog. Then run downloads into external storage and posts message 2
 * through the screen's handler.
 */
package com.cyvimex.activity.main;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Message;

import com.cyvimex.common.util.StorageUtil;
import com.cyvimex.simple.R;

import java.io.File;
import java.util.Map;

/**
 * OK of the update dialog on the simple main screen: downloads the new version in a thread of its own,
 * then hands the file name to the screen (message 2), which installs it.
 */
class SimpleCompulsoryUpdateListener implements DialogInterface.OnClickListener, Runnable
{
	final S_MainActivity sMainActivity;
	private final Map updateInfo;

	SimpleCompulsoryUpdateListener(S_MainActivity sMainActivity, Map updateInfo)
	{
		super();
		this.sMainActivity = sMainActivity;
		this.updateInfo = updateInfo;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		// Without external storage nothing is downloaded and only a toast is shown; the update
		// dialog has already been dismissed either way.
		if (!StorageUtil.isExternalStorageAvailable())
		{
			sMainActivity.showToastResId(R.string.update_no_sdcard);
		}
		else
		{
			// The dialog is kept on the activity rather than here, so code outside this listener
			// can close it once message 2 arrives. It cannot be cancelled while the worker runs.
			sMainActivity.progressDialog = new ProgressDialog(sMainActivity);
			sMainActivity.progressDialog.setTitle(sMainActivity.getString(R.string.download_apk));
			sMainActivity.progressDialog.setMessage(sMainActivity.getString(R.string.downloading));
			sMainActivity.progressDialog.setCancelable(false);
			sMainActivity.progressDialog.show();
			new Thread(this).start();
		}
	}

	@Override
	public void run()
	{
		String appUrl = (String) updateInfo.get("appUrl");
		// The local name is the last path segment of appUrl, so a/b/app.apk gives app.apk, while
		// the full appUrl goes into the download query. A null appUrl gives a null name.
		String localName = appUrl == null ? null : new File(appUrl).getName();
		sMainActivity.httpClient.download(sMainActivity.serverUrl + "/servlet/download?fileName=" + appUrl,
				StorageUtil.getExternalStorageDir(), localName);
		Message message = sMainActivity.handler.obtainMessage(2);
		message.getData().putString("fileName", localName);
		sMainActivity.handler.sendMessage(message);
	}
}
