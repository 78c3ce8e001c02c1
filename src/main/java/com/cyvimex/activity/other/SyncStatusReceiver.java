/*
 * Relays sync status broadcasts to the activity's syncHandler. The int extra sync_msg becomes the
 * message code, and a missing extra defaults to -1.
 */
package com.cyvimex.activity.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvimex.common.core.Logger;

class SyncStatusReceiver extends BroadcastReceiver {
	final SettingSyncActivity activity;

	SyncStatusReceiver(SettingSyncActivity settingSyncActivity) {
		super();
		this.activity = settingSyncActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int what = intent.getIntExtra("sync_msg", -1);

		Logger.debug("jdoe", "SettingSyncActivity onReceive what = " + what);

		activity.syncHandler.sendMessage(activity.syncHandler.obtainMessage(what));
	}
}
