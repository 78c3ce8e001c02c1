/*
 * Dialog button listener that dismisses the dialog and then calls BaseApplication.onTerminate,
 * which finishes every registered screen and exits the process.
 */
package com.cyvimex.common.base;

import android.content.DialogInterface;

public class ExitAppListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;

	public ExitAppListener(BaseActivity baseActivity) {
		activity = baseActivity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
		BaseApplication.getInstance().onTerminate();
	}
}
