package com.cyvimex.activity.tally;

/**
 * Interest category of the collection: the receivable account's co-subject, else the default income category.
 */
class ReturnAmountCategoryLoader implements Runnable {

	final TallyActivity activity;

	ReturnAmountCategoryLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadCategory();
	}
}
