package com.cyvimex.activity.tally;

/**
 * Puts the default account on S_TallyActivity.
 */
class ViewUpdater implements Runnable {

	final S_TallyActivity activity;

	ViewUpdater(S_TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadAccount(false);
	}
}
