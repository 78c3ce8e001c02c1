/*
 * Dialog button listener that only dismisses the dialog; onClick does not use the stored activity.
 */
package com.cyvimex.common.base;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;

	public DismissDialogListener(BaseActivity baseActivity) {
		activity = baseActivity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}
}
