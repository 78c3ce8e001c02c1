package com.cyvimex.activity.tally;

/**
 * Default account that pays the credit card.
 */
class CreditAssetAccountLoader implements Runnable {

	final TallyActivity activity;

	CreditAssetAccountLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadAccount(false);
	}
}
