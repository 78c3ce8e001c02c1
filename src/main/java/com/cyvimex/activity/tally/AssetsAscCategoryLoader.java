package com.cyvimex.activity.tally;

/**
 * Default income (gain) category of the asset increase template.
 */
class AssetsAscCategoryLoader implements Runnable {

	final TallyActivity activity;

	AssetsAscCategoryLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadCategory();
	}
}
