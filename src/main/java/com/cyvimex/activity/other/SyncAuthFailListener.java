/*
 * Click handler for the dialog shown when sync authentication fails: it opens LoginActivity
 * through the handler's activity with the switch_user_model flag set, then dismisses the dialog.
 */
package com.cyvimex.activity.other;

import android.content.DialogInterface;
import android.content.Intent;

import com.cyvimex.activity.LoginActivity;

/**
 * 同步时用户验证失败, 回到登录页重新登录
 */
class SyncAuthFailListener implements DialogInterface.OnClickListener {
	final SyncMessageHandler handler;

	SyncAuthFailListener(SyncMessageHandler syncMessageHandler) {
		this.handler = syncMessageHandler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(handler.activity.context, LoginActivity.class);
		intent.putExtra("switch_user_model", true);
		handler.activity.openActivity(intent);
		dialog.dismiss();
	}
}
