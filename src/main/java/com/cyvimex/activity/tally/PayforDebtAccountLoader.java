/*
 * Looks up the account of type "-5" and passes it to showAccount with true as its first argument,
 * instead of going through loadAccount.
 */
package com.cyvimex.activity.tally;

/**
 * The receivable (-5) account of the pay-on-behalf template.
 */
class PayforDebtAccountLoader implements Runnable {

	final TallyActivity activity;

	PayforDebtAccountLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showAccount(true, activity.tallyService.findAccountByType("-5"));
	}
}
