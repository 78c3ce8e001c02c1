/*
 * Adds a payee on a background thread. It logs in with the current user's name and password, adds
 * the current book's data id to the returned appAuth document, and posts the new payee as XML to
 * the sync server. A returned dataId means the payee is saved locally with that id. Otherwise the
 * server's existing payee under catPayee is inserted or merged into this book's local copy. Either
 * way, the local payee id goes to the activity's handler as message what 1.
 */
package com.cyvimex.activity.other;

import android.os.Message;

import com.cyvimex.common.core.HttpResponse;
import com.cyvimex.common.core.Logger;
import com.cyvimex.common.util.XStreamUtil;
import com.cyvimex.domain.Payee;
import com.cyvimex.simple.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加商家线程
 * 
 * 
 */
class PayeeAddThread extends Thread {
	final SettingPayeesActivity activity;
	/**
	 * Obtained from the activity's handler in the constructor and sent at most once, at the end of
	 * run.
	 */
	Message message ; 

	public PayeeAddThread(SettingPayeesActivity payeesActivity) {
		super();
		this.activity = payeesActivity;
		message = activity.handler.obtainMessage() ; 
	}

	@Override
	public void run() {
		super.run();
		// XML数据
		Payee payee = activity.createPayee();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", activity.getCurrentUser().getUsername());
		params.put("password", activity.getCurrentUser().getPassword());
		params.put("api_version", activity.getString(R.string.api_version));

		HttpResponse progressResponse = activity.requestHelper.post(activity
				.getString(R.string.as) + "/api/app!login.do", params);

		// A false result from handleResponse is taken as success; on true nothing further runs and
		// no message is sent.
		if (!activity.handleResponse(progressResponse)) {
			activity.requestParams.put("appAuth", progressResponse.getDoc());

			activity.getBook();
			Map appAuth = (Map) XStreamUtil.fromXmlWithAlias(
					progressResponse.getDoc(), Map.class, "appAuth");
			// The book's data id is added to appAuth before it is serialized again into the shared
			// request parameters, replacing the raw document stored just above.
			appAuth.put("bookId", activity.getBook().getDataId());
			activity.requestParams.put("appAuth",XStreamUtil.toXmlWithAlias(appAuth, "appAuth"));

			String payeeXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
					+ XStreamUtil.toXmlWithAlias(payee, "payee");
			activity.requestParams.put("payee", payeeXML);
			Logger.debug("payeeXML:", payeeXML);
			HttpResponse payeeResponse = activity.requestHelper.post(activity.syncUrl
					+ "/api/app!addPayee.do", activity.requestParams);
			// Removed right after the post because requestParams is the activity's shared map, and
			// later requests must not carry this payee.
			activity.requestParams.remove("payee");
			if (!activity.handleResponse(payeeResponse)) {
				Integer dataId = (Integer) XStreamUtil.fromXmlWithAlias(
						payeeResponse.getDoc(), Integer.class, "dataId");

				Logger.debug("dataId:", "" + dataId);

				// 消息对象
				Integer payeeId;

				if (dataId != null) {
					payee.setPayeeId(null);
					payee.setDataId(dataId);
					payeeId = activity.payeeDao.save(payee);
					
					activity.payeeDao.closeDb() ;
				} else {
					Payee catPayee = (Payee) XStreamUtil.fromXmlWithAlias(
							payeeResponse.getDoc(), Payee.class, "catPayee");
					Payee localPayee = (Payee) activity.payeeDao.findByDataAndBook(
							catPayee.getPayeeId(), activity.getBookId(), Payee.class);

					if (localPayee == null) {
						// 创建新的商家
						// 先更新ID
						catPayee.setDataId(catPayee.getPayeeId());
						catPayee.setBookId(activity.getBookId());
						catPayee.setTenantId(activity.getTenantId());
						catPayee.setPayeeId(null);

						catPayee.setFavorite("0");
						payeeId = activity.payeeDao.save(catPayee);
						
					} else {
						// 更新已存在的商家
						catPayee.setDataId(catPayee.getPayeeId());
						catPayee.setBookId(activity.getBookId());
						catPayee.setTenantId(activity.getTenantId());

						catPayee.setPayeeId(localPayee.getPayeeId());
						catPayee.setFavorite(localPayee.getFavorite());
						activity.payeeDao.update(catPayee);
						payeeId = catPayee.getPayeeId();
					}

					activity.payeeDao.closeDb();
				}

				message.what = 1;
				message.obj = payeeId;
				activity.handler.sendMessage(message);
			}
		}
	}
}
