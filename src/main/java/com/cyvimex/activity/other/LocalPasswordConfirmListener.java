/*
 * Confirms turning off the local lock. If the typed text matches the saved lock password, the lock
 * state and password are cleared, both edit fields are emptied, the switch goes off, and the set
 * form is hidden if it is showing. Otherwise the switch is forced back on. The dialog closes in
 * both cases.
 */
package com.cyvimex.activity.other;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.cyvimex.common.util.UserPrefs;

class LocalPasswordConfirmListener implements DialogInterface.OnClickListener {

    final SettingLockActivity activity;

    private final EditText input;

    LocalPasswordConfirmListener(final SettingLockActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The input is trimmed, then compared exactly and case-sensitively with the saved lock
        // password.
        if (input.getText().toString().trim().equals(UserPrefs.create(activity.context).getLockPassword())) {
            UserPrefs.create(activity.context).setLockState(false);
            UserPrefs.create(activity.context).setLockPassword("");
            activity.passwordEdit.setText("");
            activity.confirmEdit.setText("");
            activity.showShortToast("关闭本地密码成功!");
            activity.lockSwitch.setChecked(false);
            if (activity.passwordSetLayout.getVisibility() == View.VISIBLE) {
                activity.hideSetForm();
            }
        } else {
            activity.lockSwitch.setChecked(true);
            activity.showShortToast("原本地密码输入错误!");
        }
        dialog.dismiss();
    }
}
