package com.cyvimex.activity.tally;

/**
 * Default expense (loss) category of the asset decrease template.
 */
class AssetsDescCategoryLoader implements Runnable {

	final TallyActivity activity;

	AssetsDescCategoryLoader(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadCategory();
	}
}
