/*
 * Forwards a click to owner.showTimeModePicker with the TextView given at construction, not the
 * clicked view.
 */
package com.cyvimex.activity.flow;

import android.view.View;
import android.widget.TextView;

class TimeModeClickListener implements View.OnClickListener {

	final FlowActivity owner;
	private final TextView view;

	TimeModeClickListener(FlowActivity owner, TextView view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		owner.showTimeModePicker(view);
	}
}
