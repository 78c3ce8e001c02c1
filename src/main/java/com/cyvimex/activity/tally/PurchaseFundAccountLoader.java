package com.cyvimex.activity.tally;

/**
 * Default account that pays for the asset.
 */
class PurchaseFundAccountLoader implements Runnable {

	final TallyActivity activity;

	PurchaseFundAccountLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadAccount(false);
	}
}
