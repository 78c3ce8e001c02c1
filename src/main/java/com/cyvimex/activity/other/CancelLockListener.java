/*
 * Dialog button handler that turns the lock switch back on and closes the dialog, so cancelling
 * leaves the lock enabled.
 */
package com.cyvimex.activity.other;

import android.content.DialogInterface;

class CancelLockListener implements DialogInterface.OnClickListener {

    final SettingLockActivity activity;

    CancelLockListener(final SettingLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.lockSwitch.setChecked(true);
        dialog.dismiss();
    }
}
