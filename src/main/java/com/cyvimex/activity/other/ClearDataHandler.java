/*
 * Receives ClearDataThread's result on the UI thread, where message 0 means success and 1 means
 * failure. Both close the progress dialog and show a toast. Success also broadcasts a
 * settings-changed intent, and any other message code is ignored.
 */
package com.cyvimex.activity.other;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cyvimex.common.util.DialogUtil;

class ClearDataHandler extends Handler {

    final ClearDataActivity activity;

    ClearDataHandler(final ClearDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                DialogUtil.dismissProgressDialog();
                activity.sendBroadcast(new Intent("com.cyvimex.setting.changed"));
                activity.showShortToast("数据已经清空了。");
                break;
            case 1:
                DialogUtil.dismissProgressDialog();
                activity.showShortToast("清空数据操作出错!");
                break;
            default:
                break;
        }
    }
}
