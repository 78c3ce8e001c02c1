/*
 * Confirms a new local password: turns the lock state on, saves the password given at construction
 * into user preferences, shows a toast and closes the dialog. The password is not checked here.
 */
package com.cyvimex.activity.other;

import android.content.DialogInterface;

import com.cyvimex.common.util.UserPrefs;

class LocalPasswordSetListener implements DialogInterface.OnClickListener {

    final SettingLockActivity activity;
    private final String password;

    LocalPasswordSetListener(final SettingLockActivity activity, String password) {
        this.activity = activity;
        this.password = password;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UserPrefs.create(activity.context).setLockState(true);
        UserPrefs.create(activity.context).setLockPassword(password);
        activity.showShortToast("本地密码设置成功!");

        dialog.dismiss();
    }
}
