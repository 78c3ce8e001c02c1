package com.cyvimex.activity.tally;

/**
 * Default account of the asset increase template.
 */
class AssetsAscAccountLoader implements Runnable {

	final TallyActivity activity;

	AssetsAscAccountLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadAccount(false);
	}
}
