/*
 * Dialog button handler that only closes the dialog, changing neither the lock switch nor the
 * stored lock settings.
 */
package com.cyvimex.activity.other;

import android.content.DialogInterface;

class SettingLockDismissListener implements DialogInterface.OnClickListener {

    final SettingLockActivity activity;

    SettingLockDismissListener(final SettingLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
