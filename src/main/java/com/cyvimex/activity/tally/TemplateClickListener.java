package com.cyvimex.activity.tally;

import android.view.View;

/**
 * Account, counter account and category fields of TallyEditActivity's templates: opens their pickers.
 */
class TemplateClickListener implements View.OnClickListener {

	final TallyEditActivity activity;

	TemplateClickListener(TallyEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onFieldClick(v);
	}
}
