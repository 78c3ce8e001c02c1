/*
 * Broadcast receiver that calls mainActivity.refreshPages for every intent it receives, redrawing
 * the main screen's pages.
 */
package com.cyvimex.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MainChangeReceiver extends BroadcastReceiver
{
	final MainActivity mainActivity;

	MainChangeReceiver(MainActivity mainActivity)
	{
		super();
		this.mainActivity = mainActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		mainActivity.refreshPages();
	}
}
