/*
 * Adds an exchange rate on a worker thread. The upload method logs in, sends the rate to the sync
 * server and returns the reply. Only on success does run store the rate locally with the server's
 * dataId and send message 1. DeleteExchangeThread shares upload, and the login result is left in
 * the activity's requestParams as appAuth.
 */
package com.cyvimex.activity.other;

import com.cyvimex.common.core.HttpResponse;
import com.cyvimex.common.util.XStreamUtil;
import com.cyvimex.domain.Exchange;
import com.cyvimex.simple.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 新增汇率: 上传服务器后保存到本地
 */
class AddExchangeThread extends Thread {
	final SettingExchangeActivity activity;

	AddExchangeThread(SettingExchangeActivity settingExchangeActivity) {
		this.activity = settingExchangeActivity;
	}

	@Override
	public void run() {
		Exchange exchange = activity.createExchange();
		HttpResponse response = upload(activity, "addExchange", exchange);
		if (response != null) {
			// The reply carries the new network id under dataId. It is set before the local
			// insert, so the stored row points to the server record.
			exchange.setDataId((Integer) XStreamUtil.fromXmlWithAlias(response.getDoc(), Integer.class, "dataId"));
			activity.dataStore.insert(exchange);
			activity.messageHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * 登陆, 然后把汇率(本地ID换成网络ID)上传到 op.do。出错时 handleResponse 已发出提示, 返回 null。
	 */
	static HttpResponse upload(SettingExchangeActivity activity, String op, Exchange exchange) {
		Map param = new HashMap();
		param.put("userName", activity.getCurrentUser().getUsername());
		param.put("password", activity.getCurrentUser().getPassword());
		param.put("api_version", activity.getString(R.string.api_version));
		HttpResponse response = activity.requestHelper.post(activity.getString(R.string.as) + "/api/app!login.do", param);
		if (activity.handleResponse(response)) {
			return null;
		}
		Map authMap = (Map) XStreamUtil.fromXmlWithAlias(response.getDoc(), Map.class, "appAuth");
		authMap.put("bookId", activity.getBook().getDataId());
		activity.requestParams.put("appAuth", XStreamUtil.toXmlWithAlias(authMap, "appAuth"));

		Integer localId = exchange.getExchangeId();
		exchange.setExchangeId(exchange.getDataId());
		activity.requestParams.put("exchange", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + XStreamUtil.toXmlWithAlias(exchange, "exchange"));
		// The local id is restored right after serializing, so the caller's object keeps its local
		// exchangeId while the server sees the network id.
		exchange.setExchangeId(localId);
		response = activity.requestHelper.post(activity.syncUrl + "/api/app!" + op + ".do", activity.requestParams);
		// Only the exchange entry is removed; appAuth stays in requestParams for later calls.
		activity.requestParams.remove("exchange");
		return activity.handleResponse(response) ? null : response;
	}
}
