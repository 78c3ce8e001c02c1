/*
 * Dialog button listener that dismisses its dialog; showAlert uses it for save.
 */
package com.cyvimex.common.util;

import android.content.DialogInterface;

class DismissAlertListener implements DialogInterface.OnClickListener
{

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
}
