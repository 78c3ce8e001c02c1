package com.cyvimex.activity.tally;

/**
 * Default income (11) or expense (20) category of the income/expense template.
 */
class InCategoryLoader implements Runnable {

	final TallyActivity activity;

	InCategoryLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadCategory();
	}
}
