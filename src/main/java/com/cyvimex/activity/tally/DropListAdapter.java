/*
 * Backs the drop panel's template list with swappable contents. Each row is a recycled
 * simple_listitem whose text view shows the template's name, and the item id is just the position.
 */
package com.cyvimex.activity.tally;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvimex.domain.Template;
import com.cyvimex.simple.R;

import java.util.List;

/**
 * The saved templates of the drop panel, by name.
 */
class DropListAdapter extends BaseAdapter {

	final TallyActivity activity;
	private final Context context;
	private List items;

	DropListAdapter(TallyActivity activity, Context context, List items) {
		this.activity = activity;
		this.context = context;
		this.items = items;
	}

	/**
	 * Only the reference is swapped; the list view redraws once notifyDataSetChanged is called on
	 * this adapter.
	 */
	void setItems(List items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.simple_listitem, parent, false);
		}
		((TextView) convertView.findViewById(R.id.text)).setText(((Template) items.get(position)).getTemplateName());
		return convertView;
	}
}
