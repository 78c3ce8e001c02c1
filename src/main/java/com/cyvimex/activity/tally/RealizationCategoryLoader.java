package com.cyvimex.activity.tally;

/**
 * Default income (gain) category of the asset realization.
 */
class RealizationCategoryLoader implements Runnable {

	final TallyActivity activity;

	RealizationCategoryLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadCategory();
	}
}
