/*
 * Closes the flow screen's sift panel without reloading the list, unlike SearchListener.
 */
package com.cyvimex.activity.flow;

import android.view.View;

class CancelListener implements View.OnClickListener {

	final FlowActivity owner;

	CancelListener(FlowActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.hideSift();
	}
}
