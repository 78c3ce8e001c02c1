package com.cyvimex.activity.tally;

/**
 * Default account of the income/expense template.
 */
class InAccountLoader implements Runnable {

	final TallyActivity activity;

	InAccountLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadAccount(false);
	}
}
