package com.cyvimex.activity.tally;

import com.cyvimex.widget.OnItemSelectedListener;

/**
 * The drop panel's grid moved to another page: keeps the page and its dot.
 */
class DropPageListener implements OnItemSelectedListener {

	final TallyActivity activity;

	DropPageListener(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(int page) {
		activity.pageIndex = page;
		activity.updatePageDots(page);
	}
}
