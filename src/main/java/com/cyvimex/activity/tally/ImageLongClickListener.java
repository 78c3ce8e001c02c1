package com.cyvimex.activity.tally;

import android.view.View;

/**
 * A long click on the picture of TallyEditActivity shows it full size.
 */
class ImageLongClickListener implements View.OnLongClickListener {

	final TallyEditActivity activity;

	ImageLongClickListener(TallyEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		return activity.openImage();
	}
}
