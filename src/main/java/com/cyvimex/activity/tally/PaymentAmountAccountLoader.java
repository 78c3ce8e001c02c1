package com.cyvimex.activity.tally;

/**
 * Default account that repays the debt.
 */
class PaymentAmountAccountLoader implements Runnable {

	final TallyActivity activity;

	PaymentAmountAccountLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadAccount(false);
	}
}
