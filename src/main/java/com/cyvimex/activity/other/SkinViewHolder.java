/*
 * Caches the icon and name views of one inflated skin row; SkinListAdapter.getView fills them in
 * and stores the holder as the row's tag.
 */
package com.cyvimex.activity.other;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 皮肤列表视图持有者，优化列表性能
 * 
 * 
 */
class SkinViewHolder {
	final SkinListAdapter adapter;

	ImageView iconView;
	TextView nameView;

	SkinViewHolder(SkinListAdapter skinListAdapter) {
		this.adapter = skinListAdapter;
	}

}
