/*
 * Holds the name text, count text and icon of one tag row, along with its adapter.
 */
package com.cyvimex.activity.other;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 标签列表视图持有者
 */
class TagViewHolder {
	final TagListAdapter adapter;

	TextView nameText;
	TextView countText;
	ImageView iconView;

	TagViewHolder(TagListAdapter tagListAdapter) {
		this.adapter = tagListAdapter;
	}
}
