/*
 * Downloads the file named by fileName from the server's download servlet into external storage on
 * a background thread. When the download call returns, it posts message code 2 to the activity's
 * handler, with the saved file name in the bundle.
 */
package com.cyvimex.activity.main;

import android.os.Bundle;
import android.os.Message;

import com.cyvimex.common.util.StorageUtil;

import java.io.File;

class ApkDownloadThread extends Thread
{
	public ApkDownloadThread(MainActivity mainActivity , String fileName)
	{
		super();
		this.mainActivity = mainActivity;
		this.fileName=fileName;
	}
	public String fileName;
	final MainActivity mainActivity;
	@Override
    public void run()
    {
		  String url = mainActivity.serverUrl + "/servlet/download?fileName=" + fileName;
		  // Keeps only the last path segment, so "apk/app.apk" is saved as "app.apk"; a null
		  // fileName stays null.
		  String localName = fileName == null ? null : new File(fileName).getName();
		  mainActivity.httpClient.download(url, StorageUtil.getExternalStorageDir(), localName);
		  Message message = mainActivity.handler.obtainMessage();
		  message.what = 2;
		   Bundle bundle = new Bundle();
		   bundle.putString("fileName", localName);
		   message.setData(bundle);
		   mainActivity.handler.sendMessage(message);
    }

}
