/*
 * Supplies skin choices to a list, one row per drawable resource id in skinIcons, showing that
 * icon and a fixed label prefix followed by the row index. Inflated rows keep their views in a
 * SkinViewHolder set as the tag, so recycled rows skip findViewById.
 */
package com.cyvimex.activity.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvimex.simple.R;

/**
 * 皮肤适配器
 * 
 * 
 */
class SkinListAdapter extends BaseAdapter {
	final SkinManagerActivity activity;
	private LayoutInflater inflater;
	private int[] skinIcons;

	public SkinListAdapter(SkinManagerActivity skinManagerActivity,
			Context context, int[] skinIcons) {
		super();
		activity = skinManagerActivity;
		this.inflater = LayoutInflater.from(context);
		this.skinIcons = skinIcons;
	}

	@Override
	public int getCount() {
		// The row count equals the number of icon ids, so an empty array gives an empty list.
		return skinIcons.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SkinViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.skin_list_item, parent,
					false);
			holder = new SkinViewHolder(this);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.skin_list_name);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.skin_list_image);

			convertView.setTag(holder);
		} else {
			holder = (SkinViewHolder) convertView.getTag();
		}

		// The label follows the position: row 0 shows the prefix plus 0, and row 3 the prefix plus
		// 3.
		holder.nameView.setText("皮肤" + position);
		holder.iconView.setImageResource(skinIcons[position]);

		return convertView;
	}
}
