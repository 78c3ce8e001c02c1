package com.cyvimex.activity.tally;

/**
 * Default account the exchange gives money from, with its currency.
 */
class ExchangeOutAccountLoader implements Runnable {

	final TallyActivity activity;

	ExchangeOutAccountLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadAccount(false);
	}
}
