/*
 * On confirm, shows a progress dialog naming the current book, starts ClearDataThread to clear the
 * data off the UI thread, and closes the confirm dialog. ClearDataHandler later closes the
 * progress dialog.
 */
package com.cyvimex.activity.other;

import android.content.DialogInterface;

import com.cyvimex.common.util.DialogUtil;

class ClearDataConfirmListener implements DialogInterface.OnClickListener {

    final ClearDataActivity activity;

    ClearDataConfirmListener(final ClearDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialogUtil.showProgressDialog(activity.context, "数据清空", "正在清空 " + activity.getBook().getBookName() + " 下的数据...");
        new ClearDataThread(activity).start();
        dialog.dismiss();
    }
}
