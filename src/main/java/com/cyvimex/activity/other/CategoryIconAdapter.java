/*
 * Feeds icon names to the category icon grid. Each cell is a bare ImageView whose image comes from
 * BaseActivity.getIconId for the name at that position, and item ids equal positions.
 */
package com.cyvimex.activity.other;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyvimex.common.base.BaseActivity;

/**
 * 类别图标网格适配器
 */
class CategoryIconAdapter extends BaseAdapter {
	final CategoryAddActivity activity;
	private Context context;
	private String[] iconNames;

	CategoryIconAdapter(CategoryAddActivity categoryAddActivity, Context context, String[] iconNames) {
		this.activity = categoryAddActivity;
		this.context = context;
		this.iconNames = iconNames;
	}

	@Override
	public int getCount() {
		return iconNames.length;
	}

	@Override
	public Object getItem(int position) {
		return iconNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused after a plain cast, so the grid must only hand back views that
		// this adapter created.
		ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
		imageView.setImageResource(BaseActivity.getIconId(iconNames[position]));
		return imageView;
	}
}
