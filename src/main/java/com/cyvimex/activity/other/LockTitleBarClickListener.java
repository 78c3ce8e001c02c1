/*
 * Handles the title bar save button. While the password form is visible it saves the password
 * through the activity; otherwise it finishes the activity. Other view ids are ignored.
 */
package com.cyvimex.activity.other;

import android.view.View;

import com.cyvimex.simple.R;

class LockTitleBarClickListener implements View.OnClickListener {

    final SettingLockActivity activity;

    LockTitleBarClickListener(final SettingLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lock_titlebar_save:
                if (activity.passwordSetLayout.getVisibility() == View.VISIBLE) {
                    activity.savePassword();
                } else {
                    activity.finish();
                }
                break;
            default:
                break;
        }
    }
}
