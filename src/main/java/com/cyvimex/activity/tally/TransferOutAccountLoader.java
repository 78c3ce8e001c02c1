package com.cyvimex.activity.tally;

/**
 * Default account the transfer takes the money from.
 */
class TransferOutAccountLoader implements Runnable {

	final TallyActivity activity;

	TransferOutAccountLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadAccount(false);
	}
}
