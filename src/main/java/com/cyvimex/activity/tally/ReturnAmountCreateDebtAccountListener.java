package com.cyvimex.activity.tally;

import android.content.DialogInterface;

/**
 * Yes in "no receivable (应收款) account yet": opens the account form for one; it comes back as the counter account.
 */
class ReturnAmountCreateDebtAccountListener implements DialogInterface.OnClickListener {

	final TallyActivity activity;

	ReturnAmountCreateDebtAccountListener(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.openAccountForm(12, 6);
	}
}
