/*
 * Applies the sift panel: it closes the panel, then reloads the flow screen with the current
 * filters.
 */
package com.cyvimex.activity.flow;

import android.view.View;

class SearchListener implements View.OnClickListener {

	final FlowActivity owner;

	SearchListener(FlowActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.hideSift();
		owner.refreshAll();
	}
}
