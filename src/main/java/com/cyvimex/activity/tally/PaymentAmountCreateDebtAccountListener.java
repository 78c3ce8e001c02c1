package com.cyvimex.activity.tally;

import android.content.DialogInterface;

/**
 * Yes in "no payable (应付款) account yet": opens the account form for one; it comes back as the counter account.
 */
class PaymentAmountCreateDebtAccountListener implements DialogInterface.OnClickListener {

	final TallyActivity activity;

	PaymentAmountCreateDebtAccountListener(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.openAccountForm(12, 7);
	}
}
