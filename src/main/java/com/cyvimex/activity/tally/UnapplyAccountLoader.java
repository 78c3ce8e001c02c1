package com.cyvimex.activity.tally;

/**
 * Default account of the unapplied template.
 */
class UnapplyAccountLoader implements Runnable {

	final TallyActivity activity;

	UnapplyAccountLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadAccount(false);
	}
}
