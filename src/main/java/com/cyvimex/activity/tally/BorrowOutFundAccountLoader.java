package com.cyvimex.activity.tally;

/**
 * Default account the lent money comes from.
 */
class BorrowOutFundAccountLoader implements Runnable {

	final TallyActivity activity;

	BorrowOutFundAccountLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadAccount(false);
	}
}
