package com.cyvimex.activity.tally;

/**
 * Default asset account that is bought: another one than the paying account.
 */
class PurchaseAssetAccountLoader implements Runnable {

	final TallyActivity activity;

	PurchaseAssetAccountLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadAccount(true);
	}
}
