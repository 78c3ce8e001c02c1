package com.cyvimex.activity.main;

import android.view.View;

class PageItemLongClickListener implements View.OnLongClickListener
{
	final MainActivity mainActivity;

	PageItemLongClickListener(MainActivity mainActivity)
	{
		super();
		this.mainActivity = mainActivity;
	}

	@Override
	public boolean onLongClick(View view)
	{
		// not consumed: the view goes on with its own long click
		return false;
	}
}
