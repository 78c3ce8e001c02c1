package com.cyvimex.activity.main;

import android.view.View;
import android.widget.AdapterView;

import com.cyvimex.simple.R;

/** A biz type row toggles its favourite like its star; the title rows have no star. */
class ItemClickListener implements AdapterView.OnItemClickListener
{
	final ShortcutActivity shortcutActivity;

	ItemClickListener(ShortcutActivity shortcutActivity)
	{
		super();
		this.shortcutActivity = shortcutActivity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		View star = view.findViewById(R.id.save_or_remove);
		if (star != null)
			star.performClick();
	}
}
