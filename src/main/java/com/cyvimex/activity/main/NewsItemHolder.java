/*
 * Caches a news row's time and title views so a recycled row skips findViewById.
 */
package com.cyvimex.activity.main;

import android.widget.TextView;

class NewsItemHolder
{	
	final NewsListAdapter adapter;
	
	NewsItemHolder(NewsListAdapter newslistadapter)
	{
		super();
		adapter = newslistadapter;
	}

	TextView timeView;
	TextView titleView;
}
