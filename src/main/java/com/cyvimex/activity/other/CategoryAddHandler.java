/*
 * Receives category save results on the UI thread. Every message first closes the progress dialog.
 * Errors only show a toast, while successful adds or edits broadcast a refresh and close the
 * screen.
 */
package com.cyvimex.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cyvimex.common.util.DialogUtil;

/**
 * 9 服务器返回错误; 1 新增成功(obj 为新类别id); 2 修改成功
 */
class CategoryAddHandler extends Handler {
	final CategoryAddActivity activity;

	CategoryAddHandler(CategoryAddActivity categoryAddActivity) {
		this.activity = categoryAddActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		DialogUtil.dismissProgressDialog();
		switch (msg.what) {
		case 9:
			activity.showShortToast(msg.getData().getString("text"));
			return;
		case 1:
			if (activity.addMode) {
				activity.setResult(Activity.RESULT_CANCELED, new Intent().putExtra("add_category_id", ((Integer) msg.obj).intValue()));
			}
			activity.showShortToast("保存成功!");
			break;
		case 2:
			activity.showShortToast("修改成功!");
			break;
		default:
			// Unknown codes return after closing the dialog, without refreshing or finishing.
			return;
		}
		activity.sendRefreshBroadcasts();
		activity.finish();
	}
}
