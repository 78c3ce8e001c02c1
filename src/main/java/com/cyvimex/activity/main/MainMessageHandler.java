/*
 * Runs on the thread that created it and maps message codes to screen actions: 0 refreshes the
 * message count, 1 handles a version reply, and 2 installs a downloaded APK.
 */
package com.cyvimex.activity.main;

import android.os.Handler;
import android.os.Message;

class MainMessageHandler extends Handler
{
	final MainActivity mainActivity;

	MainMessageHandler(MainActivity mainActivity)
	{
		super();
		this.mainActivity = mainActivity;
	}

	@Override
	public void handleMessage(Message message)
	{
		switch(message.what)
		{
		case 0:
			mainActivity.refreshMsgCount();
			break;
		case 1:
			mainActivity.handleVersionMessage(message);
			break;
		case 2:
			// Code 2 carries the APK name under "fileName", and the download progress dialog is
			// closed before the install starts.
			mainActivity.progressDialog.cancel();
			mainActivity.installApk(message.getData().getString("fileName"));
			break;
		default:
			break;
		}
		super.handleMessage(message);
	}
}
