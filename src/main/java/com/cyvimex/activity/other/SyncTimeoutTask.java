/*
 * Timer task that, when it runs, posts message -2 to the activity's syncHandler; it does no other
 * work on the timer thread.
 */
package com.cyvimex.activity.other;

import java.util.TimerTask;

/**
 * 同步超时: 向页面发送-2, 按同步异常处理
 */
class SyncTimeoutTask extends TimerTask {
	final SettingSyncActivity activity;

	SyncTimeoutTask(SettingSyncActivity settingSyncActivity) {
		this.activity = settingSyncActivity;
	}

	@Override
	public void run() {
		activity.syncHandler.sendEmptyMessage(-2);
	}
}
