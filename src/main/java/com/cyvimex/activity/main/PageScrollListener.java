/*
 * Forwards each page selection from the paged widget to the main screen, so its page indicator
 * follows the visible page.
 */
package com.cyvimex.activity.main;

import com.cyvimex.widget.OnItemSelectedListener;

class PageScrollListener implements OnItemSelectedListener
{
	final MainActivity mainActivity;

	PageScrollListener(MainActivity mainActivity)
	{
		super();
		this.mainActivity = mainActivity;
	}

	@Override
	public void onItemSelected(int page)
	{
		mainActivity.updatePageIndicator(page);
	}
}
