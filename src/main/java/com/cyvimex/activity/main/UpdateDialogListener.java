/*
 * Handles the confirm button of the update dialog. Without external storage it only shows a toast.
 * Otherwise it opens a spinner progress dialog and starts an ApkDownloadThread for the appUrl
 * entry of the version info.
 */
package com.cyvimex.activity.main;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.cyvimex.common.util.StorageUtil;
import com.cyvimex.simple.R;

import java.util.Map;

class UpdateDialogListener implements DialogInterface.OnClickListener 
{
	final MainActivity mainActivity;
	
	UpdateDialogListener(MainActivity mainacivity,Map updateInfo)
	{
		super();
		mainActivity = mainacivity;
		this.updateInfo=updateInfo;
	}
	private final Map updateInfo;
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.dismiss();           
        if (!StorageUtil.isExternalStorageAvailable())
        {
        	mainActivity.showToast(mainActivity.getString(R.string.update_no_sdcard), 50000);
        }
        else
        {
        	// The appUrl value becomes the thread's fileName, which it passes as the download
        	// servlet's fileName parameter.
        	Thread downloadThread = new ApkDownloadThread(mainActivity,(String)updateInfo.get("appUrl"));
			// The dialog is stored in the activity's progressDialog field and is not
			// user-cancellable, so it stays up until code closes it.
			mainActivity.progressDialog = new ProgressDialog(mainActivity);
			mainActivity.progressDialog.setTitle(mainActivity.getString(R.string.download_apk));
			mainActivity.progressDialog.setMessage(mainActivity.getString(R.string.downloading));
			mainActivity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mainActivity.progressDialog.setCancelable(false);
			mainActivity.progressDialog.show();
			// The thread starts only after the dialog is shown, so the dialog is up before any
			// completion message.
			downloadThread.start();
        }
        
	}
}
