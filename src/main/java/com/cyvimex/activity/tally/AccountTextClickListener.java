package com.cyvimex.activity.tally;

import android.view.View;

/**
 * Account, counter account and category fields of TallyActivity's templates: opens their pickers.
 */
class AccountTextClickListener implements View.OnClickListener {

	final TallyActivity activity;

	AccountTextClickListener(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onFieldClick(v);
	}
}
