/*
 * Routes clicks on the about screen by view id: the weibo follow view opens WeiboActivity and the
 * recommend view opens TickActivity, both through the activity's openActivity.
 */
package com.cyvimex.activity.other;

import android.content.Intent;
import android.view.View;

import com.cyvimex.activity.main.TickActivity;
import com.cyvimex.activity.main.WeiboActivity;
import com.cyvimex.simple.R;

/**
 * “关于”界面的微博关注与推荐(意见反馈)监听器
 */
class AboutClickListener implements View.OnClickListener {
	final SettingAboutActivity activity;

	AboutClickListener(SettingAboutActivity settingAboutActivity) {
		this.activity = settingAboutActivity;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.setting_about_weibo_attent:
			activity.openActivity(new Intent(activity.context, WeiboActivity.class));
			break;
		case R.id.setting_about_recommend:
			activity.openActivity(new Intent(activity.context, TickActivity.class));
			break;
		// Any other id is ignored, so the listener can be attached to views it does not handle.
		default:
			break;
		}
	}
}
