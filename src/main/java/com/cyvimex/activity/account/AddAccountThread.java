/*
 * Creates an account off the UI thread. It logs in again with the session's user name and
 * password, then stores the returned auth with the current book id in the owner's shared
 * requestParams. Next it posts the subject and account as XML and saves both locally under the ids
 * the server returns. All inputs come from the OnlineAccount passed in: the form fields,
 * currencyId, accountType, httpClient, dataManager and handler. If owner.handleResponse flags a
 * step's response, run ends there and sends no message.
 */
package com.cyvimex.activity.account;

import com.cyvimex.common.core.HttpResponse;
import com.cyvimex.common.core.Logger;
import com.cyvimex.common.support.SessionManager;
import com.cyvimex.common.util.XStreamUtil;
import com.cyvimex.domain.Account;
import com.cyvimex.domain.Subject;
import com.cyvimex.simple.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新增账户线程: posts the account to the server, stores it locally with the server ids, adds the
 * opening balance, then sends message 1 with the new account id.
 */
class AddAccountThread extends Thread {

	final OnlineAccount owner;

	AddAccountThread(OnlineAccount owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		SessionManager session = SessionManager.getInstance(owner.context);
		Map loginParas = new HashMap();
		loginParas.put("userName", session.getUser().getUsername());
		loginParas.put("password", session.getUser().getPassword());
		loginParas.put("api_version", owner.context.getString(R.string.api_version));
		HttpResponse loginResult = owner.httpClient.post(owner.context.getString(R.string.as)
				+ "/api/app!login.do", loginParas);
		// A true result means the login reply is not used, so no account is posted.
		if (owner.handleResponse(loginResult)) {
			return;
		}
		Map loginInfo = (Map) XStreamUtil.fromXmlWithAlias(loginResult.getDoc(), Map.class, "appAuth");
		loginInfo.put("bookId", session.getBook().getDataId());
		owner.requestParams.put("appAuth", XStreamUtil.toXmlWithAlias(loginInfo, "appAuth"));

		String amount = owner.amountEdit.getText().toString().trim();
		Subject subject = new Subject();
		subject.setSubjectName(owner.nameEdit.getText().toString().trim());
		subject.setRemark(owner.remarkEdit.getText().toString().trim());
		subject.setCurrencyId(owner.currencyId);
		Account account = new Account();
		account.setAccountType(owner.accountType);
		// A blank amount gives a zero opening balance; Double.valueOf throws NumberFormatException
		// on text that is not a number.
		account.setCoAmount("".equals(amount) ? 0.0 : Double.valueOf(amount));

		Map adds = new HashMap();
		adds.put("subAcc", List.class);
		adds.put("subject", Subject.class);
		adds.put("account", Account.class);
		List addList = new ArrayList();
		addList.add(subject);
		addList.add(account);
		// The list holds the subject first, then the account, and is written with the
		// name-to-class map above.
		String accountXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + XStreamUtil.toXml(addList, adds);
		Logger.debug("jdoe", "AddAccountThread accountXml=" + accountXml);
		owner.requestParams.put("subAcc", accountXml);
		HttpResponse addResult = owner.httpClient.post(owner.apiUrl + "/api/app!addAccount.do",
				owner.requestParams);
		// Removed right after the post so later requests built from the same requestParams do not
		// carry this account's XML.
		owner.requestParams.remove("subAcc");
		if (owner.handleResponse(addResult)) {
			return;
		}
		// The reply's ids arrive as strings and are parsed with Integer.valueOf before being set
		// on the objects.
		Map ids = (Map) XStreamUtil.fromXmlWithAlias(addResult.getDoc(), Map.class, "accountIds");
		subject.setDataId(Integer.valueOf((String) ids.get("subjectId")));
		account.setDataId(Integer.valueOf((String) ids.get("accountId")));
		// The subject id returned by the local store, not the server's, is what the opening entry
		// is filed under.
		int subjectId = owner.dataManager.addAccount(account, subject);
		// Only a non-blank amount adds an entry, so a typed "0" still adds one while a blank adds
		// none.
		if (!"".equals(amount)) {
			owner.addInitialEntry(amount, subjectId);
		}
		owner.handler.sendMessage(owner.handler.obtainMessage(1, account.getAccountId()));
	}
}
