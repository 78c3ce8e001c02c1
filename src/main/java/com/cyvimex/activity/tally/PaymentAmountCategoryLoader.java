package com.cyvimex.activity.tally;

/**
 * Interest category of the repayment: the payable account's co-subject, else the default expense category.
 */
class PaymentAmountCategoryLoader implements Runnable {

	final TallyActivity activity;

	PaymentAmountCategoryLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadCategory();
	}
}
