/*
 * Dialog button handler that just closes the dialog and starts no clearing, leaving all data as it
 * was.
 */
package com.cyvimex.activity.other;

import android.content.DialogInterface;

class ClearDataDismissListener implements DialogInterface.OnClickListener {

    final ClearDataActivity activity;

    ClearDataDismissListener(final ClearDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
