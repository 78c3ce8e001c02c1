package com.cyvimex.activity.tally;

/**
 * Default account the withdrawal takes the money from.
 */
class WithdrawPickAccountLoader implements Runnable {

	final TallyActivity activity;

	WithdrawPickAccountLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadAccount(false);
	}
}
