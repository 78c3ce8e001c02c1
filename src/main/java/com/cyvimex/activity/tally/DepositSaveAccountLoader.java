package com.cyvimex.activity.tally;

/**
 * Default account the deposit goes to.
 */
class DepositSaveAccountLoader implements Runnable {

	final TallyActivity activity;

	DepositSaveAccountLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadAccount(true);
	}
}
