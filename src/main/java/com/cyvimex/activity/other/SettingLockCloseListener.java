package com.cyvimex.activity.other;

import android.content.DialogInterface;

class SettingLockCloseListener implements DialogInterface.OnClickListener {

    final SettingLockActivity activity;

    SettingLockCloseListener(final SettingLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
