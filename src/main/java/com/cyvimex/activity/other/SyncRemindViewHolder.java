/*
 * Holds the name text and icon of one reminder period row, along with the adapter that fills it.
 */
package com.cyvimex.activity.other;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 提醒周期列表视图持有者
 */
class SyncRemindViewHolder {
	final SyncRemindListAdapter adapter;

	TextView nameView;
	ImageView iconView;

	SyncRemindViewHolder(SyncRemindListAdapter syncRemindListAdapter) {
		this.adapter = syncRemindListAdapter;
	}
}
