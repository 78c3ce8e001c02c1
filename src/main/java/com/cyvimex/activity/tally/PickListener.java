package com.cyvimex.activity.tally;

import android.content.DialogInterface;

import java.util.List;

/**
 * An item of a tally picker dialog: hands the chosen row to the screen.
 */
class PickListener implements DialogInterface.OnClickListener {

	final AbstractTallyActivity activity;
	private final int code;
	private final List rows;

	PickListener(AbstractTallyActivity activity, int code, List rows) {
		this.activity = activity;
		this.code = code;
		this.rows = rows;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.onPicked(code, rows, which);
	}
}
