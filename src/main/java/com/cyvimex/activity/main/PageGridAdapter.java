/*
 * Adapts one page of a paged grid of BizType entries. Page p shows items p*size through
 * p*size+size-1, and the cell right after the last item shows the add icon and 添加 label instead of
 * a type.
 */
package com.cyvimex.activity.main;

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
 * One page (size cells, eight here) of biz types; the cell after the last one opens the shortcut list.
 */
public class PageGridAdapter extends BaseAdapter
{
	private final Context context;
	private final List items;
	private final int page;
	private final int size;

	PageGridAdapter(MainActivity mainActivity, Context context, List items, int page)
	{
		// The mainActivity argument is not kept. Pages hold eight cells, which matches the 8 that
		// PageItemClickListener uses to map a cell back to an index.
		this(context, items, page, 8);
	}

	protected PageGridAdapter(Context context, List items, int page, int size)
	{
		super();
		this.context = context;
		this.items = items;
		this.page = page;
		this.size = size;
	}

	@Override
	public int getCount()
	{
		// Counts the items left from this page's start plus the extra add cell, capped at size.
		// With 10 items and size 8, page 0 gets 8 cells and page 1 gets min(8, 11-8) = 3, the last
		// of which is the add cell.
		return Math.min(size, items.size() + 1 - page * size);
	}

	@Override
	public Object getItem(int position)
	{
		int index = page * size + position;
		// Positions past the list end give null, and getView draws null as the add cell.
		return index < items.size() ? items.get(index) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return page * size + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item, null);
		BizType bizType = (BizType) getItem(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.gridview_img);
		image.setImageResource(bizType == null ? R.drawable.main_grid_add : BaseActivity.getIconId(bizType.getPic()));
		TextView title = (TextView) convertView.findViewById(R.id.gridview_discript);
		title.setText(bizType == null ? "添加" : bizType.getBizTypeName());
		return convertView;
	}
}
