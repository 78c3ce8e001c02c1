/*
 * Runs an online account edit on a background thread. It logs in with the session user, adds the
 * book's dataId to the returned auth document and stores that in the owner's shared requestParams.
 * It then posts the edited subject and account as XML. When the server accepts the edit, it saves
 * the returned version locally, reconciles the opening-balance voucher through the owner's
 * helpers, and sends message 2 so the handler closes the screen. If any post is rejected, the run
 * stops after handleResponse has queued error message 9.
 */
package com.cyvimex.activity.account;

import android.os.Message;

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
 * 修改账户线程
 *
 */
class AccountUpdateThread extends Thread {

	final OnlineAccount owner;
	Account account = null;
	Subject subject = null;
	
	/**
	 * 构造器
	 */
	public AccountUpdateThread(OnlineAccount owner, Account account, Subject subject) {
		super();
		this.owner = owner;
		this.account = account;
		this.subject = subject;
	}

	@Override
	public void run() {
		super.run();
		// 远程登录验证
		Map loginParas = new HashMap();
		loginParas.put("userName", SessionManager
				.getInstance(this.owner.context).getUser().getUsername());
		loginParas.put("password", SessionManager
				.getInstance(this.owner.context).getUser().getPassword());
		loginParas.put("api_version", this.owner.context.getString(R.string.api_version));

		HttpResponse loginResult = this.owner.httpClient
				.post(this.owner.context.getString(R.string.as)
						+ "/api/app!login.do", loginParas);
		// handleResponse returns false only for response code "9999". The appAuth value stored
		// here stays in requestParams and is sent with every later post through that map,
		// including the voucher posts below.
		if (!this.owner.handleResponse(loginResult)) {
			this.owner.requestParams.put("appAuth", loginResult.getDoc());

			// The auth XML is parsed to a map so bookId can be added, then serialized back under
			// the same alias, replacing the raw document stored above.
			Map loginInfo = (Map) XStreamUtil.fromXmlWithAlias(loginResult
							.getDoc(), Map.class, "appAuth");
			loginInfo.put("bookId", SessionManager
							.getInstance(this.owner.context).getBook().getDataId());

			this.owner.requestParams.put("appAuth", XStreamUtil
							.toXmlWithAlias(loginInfo, "appAuth"));
			// Local ids are saved here because the payload carries server dataIds. They are
			// restored as soon as the post returns, whatever its result.
			int subjectId = subject.getSubjectId();
			int accountId = account.getAccountId();
			subject.setSubjectId(subject.getDataId());
			account.setAccountId(account.getDataId());
			account.setSubjectId(subject.getDataId());
			subject.setSubjectName(this.owner.nameEdit.getText().toString().trim());
			subject.setRemark(this.owner.remarkEdit.getText().toString().trim());

			String amount = owner.amountEdit.getText().toString().trim();
			// An empty field stores 0.0. Otherwise the text has already passed saveEditedAccount's
			// pattern, so "12.5" becomes 12.5.
			if (amount != null && !amount.equals("")) {
				account.setCoAmount(Double.valueOf(amount));
			} else {
				account.setCoAmount(0.0);
			}

			Map adds = new HashMap();
			adds.put("subAcc", List.class);
			adds.put("subject", Subject.class);
			adds.put("account", Account.class);

			List addList = new ArrayList();
			addList.add(subject);
			addList.add(account);

			// The list holds the subject first and the account second. The alias map names the
			// list subAcc and its elements subject and account.
			String accountXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
					+ XStreamUtil.toXml(addList, adds);

			Logger.debug("jdoe", "CategoryAddActivity UpdateThread accountXml="
							+ accountXml);
			this.owner.requestParams.put("subAcc",
					accountXml);

			HttpResponse addResult = this.owner.httpClient.post(this.owner.apiUrl
							+ "/api/app!updateAccount.do",
					this.owner.requestParams);
			// subAcc is removed so that later posts through the same map do not carry it.
			this.owner.requestParams.remove("subAcc");
			account.setAccountId(accountId);
			account.setSubjectId(subjectId);
			subject.setSubjectId(subjectId);
			if (!this.owner.handleResponse(addResult)) {

				// The new server version is set on both records before they are written to the
				// local store with their local ids restored.
				Integer ver = (Integer) XStreamUtil.fromXmlWithAlias(
								addResult.getDoc(), Integer.class, "ver");

				subject.setVer(ver);
				account.setVer(ver);

				this.owner.dataManager.update(account);
				this.owner.dataManager.update(subject);

				// 更新初始余额
				Integer voucherId = this.owner.dataManager.findInitialVoucherId(
								this.owner.account.getSubjectId());
				// There are four cases. An amount with no voucher adds an entry. An amount with a
				// voucher updates it. No amount and no voucher only logs. No amount with a voucher
				// deletes it. Each helper also posts to the server while online.
				String amountStr = this.owner.amountEdit.getText().toString().trim();
				if (amountStr != null && !amountStr.equals("")) {
					if (voucherId == null) {
						// 添加初始余额
						this.owner.addInitialEntry(amountStr, subject
										.getSubjectId());
					} else {
						this.owner.updateEntryAmount(voucherId, Double
										.parseDouble(amountStr));
					}
				} else {
					if (voucherId == null) {
						// 账户原先无余额,且未添加余额
						Logger.debug("jdoe",
										"no need to add acount entry");
					} else {
						this.owner.deleteInitialVoucher(voucherId);
					}
				}


				// Message 2 makes the handler dismiss the progress dialog and finish as an update.
				Message msgSuccess = this.owner.handler.obtainMessage(2);
				this.owner.handler.sendMessage(msgSuccess);

			}
		}
	}
}
