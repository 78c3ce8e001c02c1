/*
 * Logs the user out by turning off auto-login in the stored preferences and then reopening the
 * login screen in switch-user mode on a fresh task.
 */
package com.cyvimex.activity.other;

import android.content.Intent;
import android.view.View;

import com.cyvimex.activity.LoginActivity;
import com.cyvimex.common.util.UserPrefs;

/**
 * 注销: 关闭自动登录, 清空界面栈, 打开空的登录页
 */
class LogOutClickListener implements View.OnClickListener {
	final LogOutActivity activity;

	LogOutClickListener(LogOutActivity logOutActivity) {
		this.activity = logOutActivity;
	}

	@Override
	public void onClick(View v) {
		UserPrefs.create(activity.context).setAutoLogin(false);
		Intent intent = new Intent(activity.context, LoginActivity.class);
		// RegActivity reads this same switch_user_model extra and passes it on through
		// registration.
		intent.putExtra("switch_user_model", true);
		// NEW_TASK together with CLEAR_TASK drops every activity of the old task, so Back from the
		// login screen cannot return to the logged-out user's screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.openActivity(intent);
		activity.finish();
	}
}
