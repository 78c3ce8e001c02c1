/*
 * Turns sync progress codes into UI updates on the sync settings screen. Code 0 starts the sync
 * display, and codes 1 through 10 each show a step label with the code passed along as progress.
 * Code 11 finishes the sync; -1, -2 and -3 clear the syncing flag and take error or re-login
 * paths. Unknown codes reach the default branch and change nothing.
 */
package com.cyvimex.activity.other;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cyvimex.common.core.Logger;
import com.cyvimex.common.util.DialogUtil;
import com.cyvimex.simple.R;

/**
 * 消息处理器，将线程处理的结果返回到主线程中显示出来
 * 
 * 
 */
class SyncMessageHandler extends Handler {
	final SettingSyncActivity activity;


	SyncMessageHandler(SettingSyncActivity settingSyncActivity) {
		super();
		this.activity = settingSyncActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			//启动同步
			activity.onSyncStart();
			
			break ; 
		case 1:
			activity.showSyncStep(activity.getString(R.string.setting_sync_user_auth), msg.what);
			break ; 
		case 2:
			activity.showSyncStep(activity.getString(R.string.setting_sync_book), msg.what);
			break ; 
		case 3:
			activity.showSyncStep(activity.getString(R.string.setting_sync_account), msg.what);
			break ; 
		case 4:
			activity.showSyncStep(activity.getString(R.string.setting_sync_category), msg.what);
			break ; 
		case 5:
			activity.showSyncStep(activity.getString(R.string.setting_sync_tag), msg.what);
			break ; 
		case 6:
			activity.showSyncStep(activity.getString(R.string.setting_sync_payee), msg.what);
			break ; 
		// Shows the same book label as code 2; only the code passed with it differs.
		case 7:
			activity.showSyncStep(activity.getString(R.string.setting_sync_book), msg.what);
			break ; 
		case 8:
			activity.showSyncStep(activity.getString(R.string.setting_sync_voucher), msg.what);
			break ; 
		case 9:
			activity.showSyncStep(activity.getString(R.string.setting_sync_budget), msg.what);
			break ; 
		case 10:
			activity.showSyncStep(activity.getString(R.string.setting_sync_data_handle), msg.what);
			break ; 
		// Finish path: the syncing flag is cleared before stopSync. The timer is cancelled only if
		// one was created.
		case 11:
			//同步结束
			activity.syncing = false;
			activity.stopSync();
			activity.showSyncStep(activity.getString(R.string.setting_sync_finish), msg.what);
			activity.showShortToast("同步完成!");
			activity.sendBroadcast(new Intent("com.cyvimex.setting.changed"));
			if(activity.syncTimer!=null){
				activity.syncTimer.cancel();
			}
			break ; 
		case -1:
			// 同步异常
			activity.syncing = false;
			activity.onSyncError();
			break ; 
		case -2:
			// 同步异常
			activity.syncing = false;
			// A failure that arrives after progress has already reached 11 is logged as an error
			// before the normal error handling.
			if(activity.syncProgress == 11){
				Logger.error("jdoe", "SettingSyncActivity handleMessage sync100% exception!?");
			}
			activity.onSyncError();
			break ;
		// Authentication failure: a dialog asks the user to log in again, and
		// SyncAuthFailListener, wrapping this handler, handles its button.
		case -3:
			activity.syncing = false;
			activity.syncTimer.cancel();

			DialogUtil.showDialog(activity.context, "", "用户验证失败,请重新登录!",
					new SyncAuthFailListener(this));

			activity.stopSync();
			break;
		default:
			break ;
		}

		super.handleMessage(msg);
	}
}
