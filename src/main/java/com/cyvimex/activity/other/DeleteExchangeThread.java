/*
 * Deletes an exchange rate through the shared upload path with op deleteExchange. The local row is
 * deleted and message 3 sent only when the server call succeeds, so a failure leaves local data as
 * it was.
 */
package com.cyvimex.activity.other;

import com.cyvimex.domain.Exchange;

/**
 * 远程删除汇率
 */
class DeleteExchangeThread extends Thread {
	final SettingExchangeActivity activity;
	private Exchange exchange;

	DeleteExchangeThread(SettingExchangeActivity settingExchangeActivity, Exchange exchange) {
		this.activity = settingExchangeActivity;
		this.exchange = exchange;
	}

	@Override
	public void run() {
		if (AddExchangeThread.upload(activity, "deleteExchange", exchange) != null) {
			activity.dataStore.delete(exchange);
			activity.messageHandler.sendEmptyMessage(3);
		}
	}
}
