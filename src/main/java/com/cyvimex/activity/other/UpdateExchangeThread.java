/*
 * Background thread that copies the edit form into the Exchange, uploads it as updateExchange, and
 * on a response stores the returned version locally and posts message 2 to the activity.
 */
package com.cyvimex.activity.other;

import com.cyvimex.common.core.HttpResponse;
import com.cyvimex.common.util.XStreamUtil;
import com.cyvimex.domain.Exchange;

/**
 * 远程修改汇率
 */
class UpdateExchangeThread extends Thread {
	final SettingExchangeActivity activity;
	private Exchange exchange;

	UpdateExchangeThread(SettingExchangeActivity settingExchangeActivity, Exchange exchange) {
		this.activity = settingExchangeActivity;
		this.exchange = exchange;
	}

	@Override
	public void run() {
		activity.readEditForm(exchange);
		HttpResponse response = AddExchangeThread.upload(activity, "updateExchange", exchange);
		// A null response leaves the local exchange unchanged and sends no message.
		if (response != null) {
			// The version is read from the response XML under the "ver" alias and kept, so the
			// local row carries the server's version.
			exchange.setVer((Integer) XStreamUtil.fromXmlWithAlias(response.getDoc(), Integer.class, "ver"));
			activity.dataStore.update(exchange);
			activity.messageHandler.sendEmptyMessage(2);
		}
	}
}
