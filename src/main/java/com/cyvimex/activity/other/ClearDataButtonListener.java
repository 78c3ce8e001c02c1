/*
 * Handles the clear button through a chain of checks. An offline session gets a toast, an empty
 * password gets an error toast, and a password whose MD5 differs from the stored user password
 * gets another error toast. Only a match opens the clear confirmation.
 */
package com.cyvimex.activity.other;

import android.view.View;

import com.cyvimex.common.util.Md5Util;
import com.cyvimex.simple.R;

class ClearDataButtonListener implements View.OnClickListener {

    final ClearDataActivity activity;

    ClearDataButtonListener(final ClearDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cleardata_title_clear_btn:
                // An offline session is treated as trial use, and clearing is refused for it.
                boolean trial = activity.getSession().isOffline();
                if (trial) {
                    activity.showShortToast("请注册后再使用该功能!");
                } else {
                    String inputPwd = activity.passwordEdit.getText().toString().trim();
                    if (inputPwd == null || "".equals(inputPwd)) {
                        activity.showToastResId(R.string.cleardata_pwd_null);
                    } else {
                        // The stored user password is compared with the MD5 of the typed text, not
                        // with the plain input.
                        if (!Md5Util.md5(inputPwd).equals(activity.getCurrentUser().getPassword())) {
                            activity.showToastResId(R.string.cleardata_pwd_error);
                        } else {
                            activity.showClearConfirm();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
