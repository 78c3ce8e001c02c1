package com.cyvimex.activity.tally;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.domain.BizType;
import com.cyvimex.simple.R;

import java.util.List;

/**
 * One page (ten cells) of the drop panel's biz types; the cell after the last one opens the shortcut list.
 */
class TemplateGridAdapter extends BaseAdapter {

	final TallyActivity activity;
	private final Context context;
	private final List templates;
	private final int page;

	TemplateGridAdapter(TallyActivity activity, Context context, List templates, int page) {
		this.activity = activity;
		this.context = context;
		this.templates = templates;
		this.page = page;
	}

	@Override
	public int getCount() {
		return Math.min(10, templates.size() + 1 - page * 10);
	}

	@Override
	public Object getItem(int position) {
		int index = page * 10 + position;
		return index < templates.size() ? templates.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		return page * 10 + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item, null);
		}
		BizType bizType = (BizType) getItem(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.gridview_img);
		image.setImageResource(bizType == null ? R.drawable.main_grid_add : BaseActivity.getIconId(bizType.getPic()));
		TextView title = (TextView) convertView.findViewById(R.id.gridview_discript);
		title.setText(bizType == null ? "添加" : bizType.getBizTypeName());
		return convertView;
	}
}
