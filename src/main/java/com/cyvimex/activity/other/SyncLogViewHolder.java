/*
 * Holds the time and comments TextViews of one sync log row, along with its adapter.
 */
package com.cyvimex.activity.other;

import android.widget.TextView;

/**
 * 同步日志列表视图持有者
 */
class SyncLogViewHolder {
	final SyncLogAdapter adapter;

	TextView timeText;
	TextView commentsText;

	SyncLogViewHolder(SyncLogAdapter syncLogAdapter) {
		this.adapter = syncLogAdapter;
	}
}
