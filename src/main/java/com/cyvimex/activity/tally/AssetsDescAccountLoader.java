package com.cyvimex.activity.tally;

/**
 * Default account of the asset decrease template.
 */
class AssetsDescAccountLoader implements Runnable {

	final TallyActivity activity;

	AssetsDescAccountLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadAccount(false);
	}
}
