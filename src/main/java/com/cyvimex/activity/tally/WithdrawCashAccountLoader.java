package com.cyvimex.activity.tally;

/**
 * Default account the withdrawn cash goes to.
 */
class WithdrawCashAccountLoader implements Runnable {

	final TallyActivity activity;

	WithdrawCashAccountLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadAccount(true);
	}
}
