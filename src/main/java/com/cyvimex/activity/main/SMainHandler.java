/*
 * Dispatches background results on the main thread. Code 0 refreshes the message count, code 1
 * passes version info on, and code 2 closes the progress dialog and installs the downloaded file.
 * Any other code is ignored.
 */
package com.cyvimex.activity.main;

import android.os.Handler;
import android.os.Message;

class SMainHandler extends Handler
{	
	final S_MainActivity sMainActivity;

	SMainHandler(S_MainActivity sMainActivity)
	{
		super();
		this.sMainActivity = sMainActivity;
	}

	@Override
	public void handleMessage(Message message)
	{
		
		switch(message.what)
	    {
	    default:
	        break;
	    case 0:
		    	sMainActivity.refreshMsgCount();
		        break;
	
	    case 1:
	    	sMainActivity.handleVersionMessage(message);
	    	break;
	
	    case 2:
	    	// progressDialog must already exist when code 2 arrives, or this call throws.
	    	sMainActivity.progressDialog.cancel();
	    	sMainActivity.installApk(message.getData().getString("fileName"));
	    	break;
	    }
		super.handleMessage(message);
    }
}
