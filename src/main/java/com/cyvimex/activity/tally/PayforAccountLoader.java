package com.cyvimex.activity.tally;

/**
 * Default account that pays on behalf of someone.
 */
class PayforAccountLoader implements Runnable {

	final TallyActivity activity;

	PayforAccountLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadAccount(false);
	}
}
