/*
 * Broadcast receiver that reloads the whole flow screen through owner.refreshAll whenever an
 * intent it receives arrives.
 */
package com.cyvimex.activity.flow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ChangeReceiver extends BroadcastReceiver {

	final FlowActivity owner;

	ChangeReceiver(FlowActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		owner.refreshAll();
	}
}
