package com.cyvimex.activity.tally;

/**
 * Puts the default category of the current biz type (income or expense) on S_TallyActivity.
 */
class CategoryViewUpdater implements Runnable {

	final S_TallyActivity activity;

	CategoryViewUpdater(S_TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadCategory();
	}
}
