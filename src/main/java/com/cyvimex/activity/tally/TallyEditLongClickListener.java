package com.cyvimex.activity.tally;

import android.view.View;

/**
 * A long click on the picture of S_TallyEditActivity shows it full size.
 */
class TallyEditLongClickListener implements View.OnLongClickListener {

	final S_TallyEditActivity activity;

	TallyEditLongClickListener(S_TallyEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		return activity.openImage();
	}
}
