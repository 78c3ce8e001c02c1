package com.cyvimex.activity.tally;

/**
 * Default expense category of the unapplied template.
 */
class UnapplyCategoryLoader implements Runnable {

	final TallyActivity activity;

	UnapplyCategoryLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadCategory();
	}
}
