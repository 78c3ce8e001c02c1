/*
 * Dispatches clicks on the sync settings screen: the title-bar and page sync buttons both start a
 * sync, while the start and end time texts each open a time picker bound to the clicked TextView.
 */
package com.cyvimex.activity.other;

import android.view.View;
import android.widget.TextView;

import com.cyvimex.simple.R;

/**
 * 页面按钮点击事件监听器
 * 
 * 
 */
class SettingSyncClickListener implements View.OnClickListener {
	final SettingSyncActivity activity;


	SettingSyncClickListener(SettingSyncActivity settingSyncActivity) {
		this.activity = settingSyncActivity;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sync_titlebar_sync_btn:
			activity.startSync();
			break;
		case R.id.sync_start_time_text:
			// 选择同步开始时间
			activity.pickTime((TextView) view);
			break;
		case R.id.sync_end_time_text:
			// 选择同步结束时间
			activity.pickTime((TextView) view);
			break;
		case R.id.sync_sync_btn:
			// 页面开始同步按钮
			activity.startSync();
			break;
		default:
			break;
		}
	}

}
