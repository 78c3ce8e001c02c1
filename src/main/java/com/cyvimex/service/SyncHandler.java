/*
 * A Handler that relays messages whose what is -1 or 10 to SyncService.sendSyncMessage with the
 * same code, and ignores other values.
 */
package com.cyvimex.service;

import android.os.Handler;
import android.os.Message;

class SyncHandler extends Handler {
	
	final SyncService service;
	
	SyncHandler(SyncService service){
		super();
		this.service = service;
	}
	
	@Override
	public void handleMessage(Message msg) {
		
		switch (msg.what) {
		case -1:
			service.sendSyncMessage(-1);
			break;
		case 10:
			service.sendSyncMessage(10);
			break;
		default:
			break;
		}
		
	}

}
