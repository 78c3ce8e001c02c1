package com.cyvimex.activity.tally;

import android.content.Intent;
import android.view.View;

/**
 * Clicks of TallyEditActivity: fields open their pickers, the save buttons store the edit.
 */
class ImageClickListener implements View.OnClickListener {

	final TallyEditActivity activity;

	ImageClickListener(TallyEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.onFieldClick(v) && activity.updateVoucher()) {
			activity.showShortToast("保存成功!");
			activity.sendBroadcast(new Intent("com.cyvimex.flow.changed"));
			activity.finish();
		}
	}
}
