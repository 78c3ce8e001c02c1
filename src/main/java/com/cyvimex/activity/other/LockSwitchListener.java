/*
 * Reacts to the lock switch. Turning it on sets the activity's dirty flag and shows the password
 * form. Turning it off clears the flag, then either asks for the old password through the close
 * dialog if a lock is already saved, or just hides the form.
 */
package com.cyvimex.activity.other;

import com.cyvimex.common.core.Logger;
import com.cyvimex.common.util.UserPrefs;
import com.cyvimex.widget.SwitchListener;

class LockSwitchListener implements SwitchListener {

    final SettingLockActivity activity;

    LockSwitchListener(final SettingLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSwitched(boolean isSwitchOn) {
        Logger.debug("robet", "SyncRemindActivity onSwitched isSwitchOn=" + isSwitchOn);

        activity.dirty = isSwitchOn;

        if (isSwitchOn) {
            activity.showSetForm();
        } else {
            boolean localLock = UserPrefs.create(activity.context).isLockState();
            if (localLock) {
                activity.showCloseLockDialog();
            } else {
                activity.hideSetForm();
            }
        }
    }
}
