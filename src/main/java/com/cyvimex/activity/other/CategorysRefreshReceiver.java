/*
 * Turns each received broadcast into message 1 on the screen's handler, so the refresh runs
 * through CategorysHandler on the handler's thread.
 */
package com.cyvimex.activity.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 类别变更("com.cyvimex.category.changed")时刷新类别列表
 */
class CategorysRefreshReceiver extends BroadcastReceiver {
	final CategorysActivity activity;

	CategorysRefreshReceiver(CategorysActivity categorysActivity) {
		this.activity = categorysActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.handler.sendEmptyMessage(1);
	}
}
