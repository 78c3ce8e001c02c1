package com.cyvimex.activity.tally;

/**
 * Default asset account that is realized: another one than the receiving account.
 */
class RealizationAssetAccountLoader implements Runnable {

	final TallyActivity activity;

	RealizationAssetAccountLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadAccount(true);
	}
}
