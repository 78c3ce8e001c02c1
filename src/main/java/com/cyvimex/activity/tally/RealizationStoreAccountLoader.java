package com.cyvimex.activity.tally;

/**
 * Default account that receives the money of the realized asset.
 */
class RealizationStoreAccountLoader implements Runnable {

	final TallyActivity activity;

	RealizationStoreAccountLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadAccount(false);
	}
}
