package com.cyvimex.activity.tally;

import android.view.View;

/**
 * Clicks of S_TallyEditActivity: fields open their pickers, the save buttons store the edit.
 */
class TallyEditClickListener implements View.OnClickListener {

	final S_TallyEditActivity activity;

	TallyEditClickListener(S_TallyEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.onFieldClick(v)) {
			activity.saveAndExit();
		}
	}
}
