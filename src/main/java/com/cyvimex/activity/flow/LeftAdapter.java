/*
 * Adapter for the flow screen's left list that reads rows from the list given at construction. It
 * reuses convertView when the list view offers one. A row shows an icon only when it has a pic,
 * uses the owner's label when it has a code, and is shaded light grey when it matches
 * owner.accountSubject.
 */
package com.cyvimex.activity.flow;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.simple.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of the left panel: accounts (subjectName, subjectId, pic, code) or categories
 * (subjectName, subjectId). The row of the current filter is highlighted.
 */
class LeftAdapter extends BaseAdapter {

	final FlowActivity owner;
	private final List data;

	LeftAdapter(FlowActivity owner, List data) {
		this.owner = owner;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(owner).inflate(R.layout.detail_left_item, parent, false);
		}
		Map<String, String> row = (Map<String, String>) data.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.detail_left_icon);
		String pic = row.get("pic");
		// Visibility is set on every bind because a reused view may still show another row's icon;
		// INVISIBLE keeps the row's text aligned.
		icon.setVisibility(pic == null ? View.INVISIBLE : View.VISIBLE);
		if (pic != null) {
			icon.setImageResource(BaseActivity.getIconId(pic));
		}
		TextView text = (TextView) convertView.findViewById(R.id.detail_left_text);
		// Only account rows carry code, so categories show their plain name.
		text.setText(row.containsKey("code") ? owner.buildSubjectLabel(row) : row.get("subjectName"));
		String id = row.get("subjectId");
		// Ids are compared as strings against the selected account's id, or against null when no
		// account is selected.
		String selected = (owner.accountSubject == null) ? null : String.valueOf(owner.accountSubject.getSubjectId());
		// A row without subjectId is shaded only when nothing is selected; otherwise the row whose
		// id equals the selection is shaded.
		convertView.setBackgroundColor((id == null ? selected == null : id.equals(selected)) ? Color.LTGRAY : Color.TRANSPARENT);
		return convertView;
	}
}
