/*
 * Maps a tapped grid cell back to the favourites list. A favourite opens the tally screen for that
 * biz type, and the cell after the last favourite opens the shortcut list.
 */
package com.cyvimex.activity.main;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cyvimex.activity.tally.TallyActivity;
import com.cyvimex.domain.BizType;

class PageItemClickListener implements AdapterView.OnItemClickListener
{
	final MainActivity mainActivity;

	PageItemClickListener(MainActivity mainActivity)
	{
		super();
		this.mainActivity = mainActivity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// page grids have the ids 100 + page
		int index = (parent.getId() - 100) * 8 + position;
		Intent intent;
		// Example: position 2 on the grid with id 101 gives index (101-100)*8+2 = 10. With only 10
		// favourites, that index is the add cell, so the shortcut list opens.
		if (index < mainActivity.favoriteTypes.size())
		{
			intent = new Intent(mainActivity.context, TallyActivity.class);
			intent.putExtra("biz_type_id", ((BizType) mainActivity.favoriteTypes.get(index)).getBizTypeId().intValue());
		}
		else
		{
			intent = new Intent(mainActivity.context, ShortcutActivity.class);
		}
		mainActivity.openActivity(intent);
	}
}
