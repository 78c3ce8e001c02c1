/*
 * Applies list results on the UI thread. Code 9 shows an error toast, 3 confirms a delete and then
 * refreshes like 1, 1 refreshes the current tab, and 2 only notifies the list of changes. The
 * progress dialog is dismissed only for 9 and 3.
 */
package com.cyvimex.activity.other;

import android.os.Handler;
import android.os.Message;

import com.cyvimex.common.util.DialogUtil;

class CategorysHandler extends Handler {
	final CategorysActivity activity;

	CategorysHandler(CategorysActivity categorysActivity) {
		this.activity = categorysActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 9:
			DialogUtil.dismissProgressDialog();
			activity.showShortToast(msg.getData().getString("text"));
			break;
		case 3:
			DialogUtil.dismissProgressDialog();
			activity.showShortToast("删除成功!");
			// fall through: 删除后刷新
		case 1:
			// 刷新当前页签
			if (activity.tabIndex == 0) {
				activity.refreshList(true);
			} else {
				activity.reloadList();
			}
			break;
		case 2:
			activity.notifyChanged();
			break;
		default:
			break;
		}
	}
}
