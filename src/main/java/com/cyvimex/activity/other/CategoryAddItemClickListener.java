/*
 * Records the tapped icon position on the add-category screen and shows that icon in its preview.
 * The position indexes iconNames, so the grid must list icons in that same order.
 */
package com.cyvimex.activity.other;

import android.view.View;
import android.widget.AdapterView;

import com.cyvimex.common.base.BaseActivity;

/**
 * 图标选择
 */
class CategoryAddItemClickListener implements AdapterView.OnItemClickListener {
	final CategoryAddActivity activity;

	CategoryAddItemClickListener(CategoryAddActivity categoryAddActivity) {
		this.activity = categoryAddActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.iconIndex = position;
		activity.iconView.setImageResource(BaseActivity.getIconId(activity.iconNames[position]));
	}
}
