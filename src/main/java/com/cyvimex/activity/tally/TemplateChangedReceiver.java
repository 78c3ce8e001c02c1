package com.cyvimex.activity.tally;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A template was saved: the drop panel's list is reloaded.
 */
class TemplateChangedReceiver extends BroadcastReceiver {

	final TallyActivity activity;

	TemplateChangedReceiver(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.refreshDropList();
	}
}
