package com.cyvimex.activity.tally;

/**
 * Default account the exchange puts money into, with its currency.
 */
class ExchangeInAccountLoader implements Runnable {

	final TallyActivity activity;

	ExchangeInAccountLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadAccount(true);
	}
}
