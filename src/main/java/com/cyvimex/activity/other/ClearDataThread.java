/*
 * Clears all subject data off the UI thread and reports through the activity's handler: message 0
 * when clearAll succeeds, 1 when it throws.
 */
package com.cyvimex.activity.other;

class ClearDataThread extends Thread {

    final ClearDataActivity activity;

    ClearDataThread(final ClearDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        super.run();
        boolean successFlag = true;

        try {
            activity.subjectDao.clearAll();
        } catch (Exception e) {
            successFlag = false;
        }

        if (successFlag) {
            activity.handler.sendMessage(activity.handler.obtainMessage(0));
        } else {
            // After a failure clearAll is tried once more and any second exception is swallowed;
            // the failure message is sent either way.
            try {
                activity.subjectDao.clearAll();
            } catch (Exception e) {
            }
            activity.handler.sendMessage(activity.handler.obtainMessage(1));
        }
    }
}
