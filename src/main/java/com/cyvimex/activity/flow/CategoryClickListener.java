/*
 * Opens the flow screen's category picker for the tapped view; a view that is not a TextView fails
 * the cast.
 */
package com.cyvimex.activity.flow;

import android.view.View;
import android.widget.TextView;

class CategoryClickListener implements View.OnClickListener {

	final FlowActivity owner;

	CategoryClickListener(FlowActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.showCategoryPicker((TextView) v);
	}
}
