/*
 * Runs on the thread that created RegThread and turns its result message into one of two things:
 * the success screen, which receives the username, password and switch-user flag, or a toast with
 * the server's text.
 */
package com.cyvimex.activity.other;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cyvimex.common.util.DialogUtil;

/**
 * 注册结果: 成功时打开注册成功页, 失败时提示服务器的消息
 */
class RegHandler extends Handler {
	final RegThread thread;

	RegHandler(RegThread regThread) {
		this.thread = regThread;
	}

	@Override
	public void handleMessage(Message msg) {
		// The progress dialog opened in RegThread.start is closed for both outcomes.
		DialogUtil.dismissProgressDialog();
		if (msg.what == 0) {
			Intent intent = new Intent(thread.activity.context, RegisterSuccessActivity.class);
			intent.putExtra("username", thread.username);
			intent.putExtra("password", thread.password);
			intent.putExtra("switch_user_model", thread.switchUserModel);
			thread.activity.openActivity(intent);
			thread.activity.finish();
		} else {
			thread.activity.showShortToast(msg.getData().getString("text"));
		}
	}
}
