/*
 * Lists sync reminder options by name and marks one row, the row whose position equals
 * selectedIndex, with a visible icon. Rows are recycled through a SyncRemindViewHolder kept in the
 * view tag, so each call must set both the text and the icon visibility.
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
 * 同步提醒列表适配器
 * 
 * 
 */
class SyncRemindListAdapter extends BaseAdapter {
	final SyncRemindActivity activity;

	private String[] names;
	/**
	 * Starts at 0, so the first option is marked until setSelectedIndex changes it.
	 */
	private int selectedIndex = 0;

	private LayoutInflater inflater;

	public SyncRemindListAdapter(SyncRemindActivity syncRemindActivity,
			Context context, String[] names) {
		super();
		this.activity = syncRemindActivity;
		this.names = names;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Only stores the index; the list shows the new mark on the next getView pass, for example
	 * after notifyDataSetChanged.
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	@Override
	public int getCount() {
		return names.length;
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
		SyncRemindViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sync_remind_list_item,
					parent, false);
			holder = new SyncRemindViewHolder(this);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.sync_remind_list_name);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.sync_remind_list_icon);

			convertView.setTag(holder);
		} else {
			holder = (SyncRemindViewHolder) convertView.getTag();
		}

		holder.nameView.setText(names[position]);

		if (selectedIndex == position) {
			holder.iconView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space, so names line up across rows.
			holder.iconView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
}
