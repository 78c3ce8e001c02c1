package com.cyvimex.activity.tally;

/**
 * Default credit card account that is repaid.
 */
class CreditAccountLoader implements Runnable {

	final TallyActivity activity;

	CreditAccountLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadAccount(true);
	}
}
