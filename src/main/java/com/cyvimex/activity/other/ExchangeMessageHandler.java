/*
 * Handles exchange results on the UI thread. Every message closes the progress dialog and errors
 * only toast. Any other code reloads the list, and every code except 3 also hides the form.
 */
package com.cyvimex.activity.other;

import android.os.Handler;
import android.os.Message;

import com.cyvimex.common.util.DialogUtil;

/**
 * 9 服务器返回错误; 1 新增, 2 修改, 3 删除完成
 */
class ExchangeMessageHandler extends Handler {
	final SettingExchangeActivity activity;

	ExchangeMessageHandler(SettingExchangeActivity settingExchangeActivity) {
		this.activity = settingExchangeActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		DialogUtil.dismissProgressDialog();
		if (msg.what == 9) {
			activity.showShortToast(msg.getData().getString("text"));
			return;
		}
		activity.reloadExchanges();
		if (msg.what == 3) {
			activity.showShortToast("删除成功!");
		} else {
			activity.hideForm();
			activity.showShortToast(msg.what == 1 ? "新增成功!" : "修改成功!");
		}
	}
}
