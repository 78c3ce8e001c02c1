package com.cyvimex.activity.tally;

/**
 * Default account the transfer puts the money into: another one than the out account.
 */
class TransferInAccountLoader implements Runnable {

	final TallyActivity activity;

	TransferInAccountLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadAccount(true);
	}
}
