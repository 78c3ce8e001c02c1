package com.cyvimex.activity.tally;

/**
 * Default account the deposited cash comes from.
 */
class DepositCashAccountLoader implements Runnable {

	final TallyActivity activity;

	DepositCashAccountLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadAccount(false);
	}
}
