/*
 * Refreshes the news list whenever a broadcast it is registered for arrives; the intent's contents
 * are not read.
 */
package com.cyvimex.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NewsReceiver extends BroadcastReceiver
{
	
	final NewsActivity newsActivity;

	NewsReceiver(NewsActivity newsactivity)
	{
		super();
		newsActivity = newsactivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		newsActivity.refreshList();
	}
}
