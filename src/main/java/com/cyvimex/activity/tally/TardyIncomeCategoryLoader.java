package com.cyvimex.activity.tally;

/**
 * Default income category of the tardy income template.
 */
class TardyIncomeCategoryLoader implements Runnable {

	final TallyActivity activity;

	TardyIncomeCategoryLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadCategory();
	}
}
