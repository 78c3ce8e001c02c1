/*
 * Dialog button handler that only dismisses the template name dialog; it keeps its activity but
 * never uses it.
 */
package com.cyvimex.activity.tally;

import android.content.DialogInterface;

/**
 * Closes the template name dialog without saving.
 */
class CancelTemplateListener implements DialogInterface.OnClickListener {

	final TallyActivity activity;

	CancelTemplateListener(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
