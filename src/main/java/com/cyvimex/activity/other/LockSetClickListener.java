package com.cyvimex.activity.other;

import android.view.View;

/**
 * 安全锁设定界面的监听器; the layout binds no view to it, so a click only closes the screen.
 */
class LockSetClickListener implements View.OnClickListener {
	final SettingLockSetActivity activity;

	LockSetClickListener(SettingLockSetActivity settingLockSetActivity) {
		this.activity = settingLockSetActivity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
