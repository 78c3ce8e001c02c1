/*
 * Checks the old local password before changing it. An empty entry, or one that differs from the
 * saved lock password, shows a toast, shakes the input and leaves the dialog open, and a mismatch
 * also clears the input. A match passes the new password from the activity's password field to
 * changePwd and closes the dialog.
 */
package com.cyvimex.activity.other;

import android.content.DialogInterface;
import android.widget.EditText;

import com.cyvimex.common.util.DialogUtil;
import com.cyvimex.common.util.UserPrefs;

class PasswordCheckListener implements DialogInterface.OnClickListener {

    final SettingLockActivity activity;

    private final EditText input;

    PasswordCheckListener(final SettingLockActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String checkPassword = input.getText().toString().trim();
        if (checkPassword != null && !"".equals(checkPassword)) {
            if (checkPassword.equals(UserPrefs.create(activity.context).getLockPassword())) {
                activity.changePwd(activity.passwordEdit.getText().toString().trim());
                dialog.dismiss();
            } else {
                activity.showShortToast("原密码输入错误!");
                input.setText("");
                // The dialog is not dismissed here, so the user can retry in the same dialog.
                DialogUtil.startShakeAnimation(activity.context, input);
            }
        } else {
            activity.showShortToast("密码不能为空!");
            DialogUtil.startShakeAnimation(activity.context, input);
        }
    }
}
