package com.cyvimex.activity.tally;

/**
 * Default account that receives the collected debt.
 */
class ReturnAmountAccountLoader implements Runnable {

	final TallyActivity activity;

	ReturnAmountAccountLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadAccount(false);
	}
}
