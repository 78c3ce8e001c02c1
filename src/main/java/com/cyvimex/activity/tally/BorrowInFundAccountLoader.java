package com.cyvimex.activity.tally;

/**
 * Default account the borrowed money goes to.
 */
class BorrowInFundAccountLoader implements Runnable {

	final TallyActivity activity;

	BorrowInFundAccountLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadAccount(false);
	}
}
