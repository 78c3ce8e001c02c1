/*
 * Dialog button listener that only dismisses the dialog; the stored activity is never read in this
 * class.
 */
package com.cyvimex.activity.other;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final SettingSyncActivity activity;

	DismissClickListener(SettingSyncActivity settingSyncActivity) {
		this.activity = settingSyncActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 取消，关闭对话框
		dialog.dismiss();
	}
}
