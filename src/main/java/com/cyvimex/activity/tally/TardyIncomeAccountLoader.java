package com.cyvimex.activity.tally;

/**
 * Default account of the tardy income template.
 */
class TardyIncomeAccountLoader implements Runnable {

	final TallyActivity activity;

	TardyIncomeAccountLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadAccount(false);
	}
}
