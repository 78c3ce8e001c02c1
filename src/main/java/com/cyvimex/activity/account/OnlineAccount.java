/*
 * A form view for creating or editing an account's name, remark, currency and opening balance.
 * Save clicks reach saveNewAccount or saveEditedAccount, which validate the fields. Offline, they
 * write to the local DataManager directly. Online, they start a background thread that posts to
 * the server and reports back through the handler. The opening balance is kept as a voucher with a
 * single entry; the add, update and delete helpers change it locally and, online, post the voucher
 * and its entries as XML through the shared requestParams map. setEditorData must run before an
 * edit is saved, since it loads the account and subject.
 */
package com.cyvimex.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvimex.common.core.HttpClient;
import com.cyvimex.common.core.HttpResponse;
import com.cyvimex.common.core.Logger;
import com.cyvimex.common.support.SessionManager;
import com.cyvimex.common.util.AmountFormatter;
import com.cyvimex.common.util.DialogUtil;
import com.cyvimex.common.util.XStreamUtil;
import com.cyvimex.data.DataManager;
import com.cyvimex.domain.Account;
import com.cyvimex.domain.Currency;
import com.cyvimex.domain.Entry;
import com.cyvimex.domain.Subject;
import com.cyvimex.domain.Voucher;
import com.cyvimex.simple.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineAccount extends LinearLayout {
	
	/**
	 * finishWithResult casts this to Activity, so the view must be created with an Activity
	 * context.
	 */
	Context context;

	/**
	 * 类别
	 */
	int accountType = 0;

	/**
	 * 当前选中的币种编号
	 */
	Integer currencyId = 1;

	/**
	 * 数据管理器
	 */
	DataManager dataManager;
	/**
	 * 账簿管理器
	 */
	private DataManager voucherManager;

	/**
	 * 是否处于编辑已有账户的状态
	 */
	boolean editing = false;
	/**
	 * 当前编辑的账户
	 */
	Account account;
	/**
	 * Loaded together with account by setEditorData; both stay null in add mode, so the edit paths
	 * depend on setEditorData having run.
	 */
	private Subject subject;

	/**
	 * 保存提交的HTTP请求参数映射表
	 */
	Map requestParams = new HashMap();

	/**
	 * Base URL read from the zx string resource in initViews. Account and voucher posts append
	 * their path to it, while the login post builds its URL from a different resource.
	 */
	String apiUrl;
	/**
	 * Http客户端
	 */
	HttpClient httpClient;

	/**
	 * These fields are read by AccountUpdateThread as well as by the save methods, so the text
	 * present when the thread runs is what gets sent.
	 */
	EditText nameEdit;
	EditText remarkEdit;
	TextView currencyText;
	EditText amountEdit;
	private EditText amountEditAlt;
	private final int padding = 9;
	private final int unitSpacing = 1;

	private final int statusCode = 2;

	/**
	 * Created with the view, so it is bound to the looper of the constructing thread. The update
	 * thread and handleResponse post to it.
	 */
	Handler handler = new CreditAccountHandler(this);
	
	/**
	 * Field initializers run before the constructor body, so this listener exists when initViews
	 * attaches it to the currency text.
	 */
	private OnClickListener clickListener = new CashCurrencyClickListener(this);

	/**
	 * 启动添加结束后回传值
	 */
	private boolean returnResult = false;

	public OnlineAccount(Context context) {
		super(context);
		// context must be set before initViews, which builds the DataManagers and reads resources
		// with it.
		this.context = context;
		initViews();
	}

	public OnlineAccount(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	/**
	 * 向账簿中添加账户记录
	 */
	private Integer addAccount(String accountName, String amount) {
		// This is the offline add. The account gets the type and amount, with an empty amount
		// storing 0.0, and the subject gets the name, remark and current currency.
		Account actAcc = new Account();
		actAcc.setAccountType(accountType);
		if (amount != null && !amount.equals("")) {
			actAcc.setCoAmount(Double.valueOf(amount));
		} else {
			actAcc.setCoAmount(0.0);
		}
		Subject subAcc = new Subject();
		subAcc.setSubjectName(accountName);
		subAcc.setRemark(remarkEdit.getText().toString().trim());
		subAcc.setCurrencyId(currencyId);

		// The returned id is used as the opening entry's subject id, then mapped through
		// findAccountId to give the account id this method returns.
		int appSuccessAccountId = dataManager
				.addAccount(actAcc, subAcc);
		// An entry is attempted only for a non-empty amount, and addInitialEntry also skips a zero
		// value, so "0.00" adds no voucher.
		if (amount != null && !"".equals(amount)) {
			addInitialEntry(amount, appSuccessAccountId);
		} else {
			Logger.debug("jdoe", "初始金额为空,不添加entry条目!");
		}
		return dataManager.findAccountId(appSuccessAccountId);
	}

	private String getCurrencyLabel(Integer currencyId) {
		// The label joins name and code, e.g. name "Dollar" and code "USD" give "Dollar(USD)".
		Currency currency = (Currency) dataManager.findById(currencyId.intValue(), Currency.class);
		return currency.getCurrencyName() + "(" + currency.getCode() + ")";
	}

	/**
	 * 初始化
	 */
	private void initViews() {

		// Inflating with this view as root attaches the layout's children here, so the
		// findViewById calls below resolve against it.
		LayoutInflater.from(this.getContext()).inflate(
				R.layout.account_online_layout, this);

		nameEdit = (EditText) findViewById(R.id.account_online_name_edit);
		remarkEdit = (EditText) findViewById(R.id.account_online_remark_edit);

		currencyText = (TextView) findViewById(R.id.account_online_currency_text);
		currencyText.setOnClickListener(clickListener);

		amountEdit = (EditText) findViewById(R.id.account_online_amount_edit);
		amountEditAlt = (EditText) findViewById(R.id.account_online_amount_edit);

		// There are two managers on the same context; voucherManager is used only for addVoucher
		// and for the entry lookup in setEditorData.
		dataManager = new DataManager(context);
		voucherManager = new DataManager(context);
		apiUrl = context.getString(R.string.zx);
		httpClient = new HttpClient();
	}

	void updateEntryAmount(Integer voucherId, double amount) {

		// 更新初始余额
		Entry entry = dataManager.findEntry(voucherId, 0);
		// Entry 0 of the voucher is read as the opening-balance entry. Both its amount and input
		// amount take the new value before the local update.
		entry.setAmount(amount);
		entry.setInputAmount(amount);
		dataManager.updateEntry(entry);

		// Online, the voucher's entries plus the voucher itself are serialized as one tally list
		// and posted to updateVoucher.
		if (!SessionManager.getInstance(context).isOffline()) {
			List voucherList = dataManager.findEntries(voucherId);
			Voucher voucher = (Voucher) dataManager.findById(voucherId, Voucher.class);
			// The book id is set to null on the voucher object before serializing, so the tally
			// sent carries none.
			voucher.setBookId(null);
			voucherList.add(voucher);

			Map maps = new HashMap();
			maps.put("voucher", Voucher.class);
			maps.put("entry", Entry.class);
			maps.put("tally", ArrayList.class);
			String tallyXml = XStreamUtil.toXml(voucherList, maps);
			requestParams.put("tally", tallyXml);
			Logger.debug("jdoe", "CachAccount updateVoucher() updateVoucher tallyXml="
							+ tallyXml);
			HttpResponse httpResponse = httpClient.post(apiUrl
					+ "/api/app!updateVoucher.do", requestParams);
			// On success the tally key is dropped and the server's ver is read with an int mapping
			// and saved as the voucher's version.
			if (!handleResponse(httpResponse)) {
				requestParams.remove("tally");
				maps.clear();
				maps.put("ver", int.class);
				Integer ver = (Integer) XStreamUtil.fromXml(httpResponse.getDoc(),
						maps);
				dataManager.updateVoucherVersion(voucherId, ver);
			}
		}
	}

	/**
	 * A result is set only when setReturnResult(true) was called and an id exists.
	 */
	void finishWithResult(Integer accountId, boolean updateSuccess) {
		if (accountId != null && returnResult) {
			Intent intent = new Intent();
			intent.putExtra("account_add_id", accountId);
			((Activity) context).setResult(Activity.RESULT_CANCELED, intent);
		}
		// The toast is chosen by updateSuccess: true for an edit, false for a new account. The
		// activity is then finished and an account-changed broadcast is sent.
		if (updateSuccess) {
			DialogUtil.showToast(context, "修改成功");
		} else {
			DialogUtil.showToast(context, "保存成功");
		}
		((Activity) context).finish();
		((Activity) context).sendBroadcast(new Intent("com.cyvimex.account.changed"));
	}

	/**
	 * 后台添加记录到账簿
	 */
	void addInitialEntry(String amount, int appSuccessAccountId) {

		// 添加初始余额
		Double initialAmount = Double.parseDouble(amount);
		// Parsing happens before this check, so a non-numeric amount throws. A zero amount adds no
		// voucher.
		if (initialAmount != 0.0) {

			// The subject type maps to the side: "1" gives drcr "0", "2" gives "1", and any other
			// type leaves it empty.
			String drcr = "";
			String type = this.dataManager.getSubjectType(String
					.valueOf(accountType));
			if (type.equals("1")) {
				drcr = "0";// 借方
			} else if (type
					.equals("2")) {
				drcr = "1";// 贷方
			}

			Voucher voucher = new Voucher();
			voucher.setActionType("0");
			voucher.setTenantId(SessionManager.getInstance(context).getTenantId());
			voucher.setBookId(SessionManager.getInstance(context).getBook().getBookId());
			voucher.setBizType("10");
			voucher.setActivity("期初余额");
			voucher.setVer(0);
			voucher.setTradeTime(new Date());

			Entry entry = new Entry();
			entry.setEntryType("1");
			entry.setDrcr(drcr);
			entry.setInputAmount(initialAmount);
			entry.setSubjectId(appSuccessAccountId);
			// addVoucher stores the voucher and its entry together and returns the voucher id that
			// the online step reads back.
			Integer voucherId = voucherManager
					.addVoucher(voucher, entry);
			if (!SessionManager.getInstance(this.context).isOffline()) {
				List voucherList = this.dataManager.findEntries(voucherId);
				voucherList.add(this.dataManager.findById(voucherId, Voucher.class));

				Map maps = new HashMap();
				maps.put("voucher", Voucher.class);
				maps.put("entry", Entry.class);
				maps.put("tally", ArrayList.class);
				String tallyXml = XStreamUtil
						.toXml(voucherList, maps);
				// platform is added to the shared map and is not removed here, so later posts
				// carry it too.
				this.requestParams
						.put("platform", this.context.getString(R.string.platform));
				this.requestParams.put("tally", tallyXml);
				Logger.debug("jdoe", "CachAccount saveVoucher() addVouchers tallyXml="
								+ tallyXml);
				HttpResponse tallyResp = this.httpClient.post(
						this.apiUrl + "/api/app!addVoucher.do",
						this.requestParams);
				if (!this.handleResponse(tallyResp)) {
					this.requestParams.remove("tally");
					Logger.debug("jdoe", "CachAccount saveVoucher() tallyResp:"
									+ tallyResp.getDoc());
					Map idMap = (Map) XStreamUtil.fromXmlWithAlias(tallyResp
									.getDoc(), Map.class, "tallyIds");
					// The tallyIds map from the response is written back for this voucher.
					this.dataManager.updateTallyIds(voucherId, idMap);
				}

			}
		}
	}

	final Integer saveEditedAccount() {
		Integer appSuccessAccountId = null;

		// 后台保存
		String accountName = nameEdit.getText().toString().trim();
		String remark = remarkEdit.getText().toString().trim();
		String amount = amountEdit.getText().toString().trim();
		String amountAlt = amountEditAlt.getText().toString().trim();
		// The name is checked first, then the amount. Each failure shows a toast, shakes that
		// field and leaves the result null.
		if (!(accountName == null) && !"".equals(accountName)) {
			// "123.45" and "7" pass, while "1.234", ".5", "12." and a 13-digit number fail. An
			// empty amount also passes.
			if ("".equals(amount)
					|| amount.matches("\\d{1,12}[.]\\d{1,2}|\\d{1,12}")) {

				// Offline, the local update returns the account id at once. Online, a thread
				// starts and null is returned; the outcome arrives through the handler.
				if (SessionManager.getInstance(context).isOffline()) {
					appSuccessAccountId = updateAccountLocal(accountName, remark, amount);
				} else {
					appSuccessAccountId = updateAccountRemote();
				}

			} else {
				DialogUtil.showToast(this.context,
						"输入的金额不合法，最多只能有12位整数位，2位小数位!");
				DialogUtil.startShakeAnimation(this.context, amountEdit);
			}

		} else {
			DialogUtil.showToast(this.context, "账户名称不能为空!");
			DialogUtil.startShakeAnimation(this.context, nameEdit);
		}

		return appSuccessAccountId;
	}

	void deleteInitialVoucher(Integer voucherId) {
		// The voucher is deleted locally first. Online, its entries and record are then read back
		// and posted to the same updateVoucher endpoint that updateEntryAmount uses.
		dataManager.deleteVoucher((Voucher) dataManager.findById(voucherId, Voucher.class));

		if (!SessionManager.getInstance(context).isOffline()) {
			List voucherList = dataManager.findEntries(voucherId);
			voucherList.add(dataManager.findById(voucherId, Voucher.class));

			Map maps = new HashMap();
			maps.put("voucher", Voucher.class);
			maps.put("entry", Entry.class);
			maps.put("tally", ArrayList.class);
			String tallyXml = XStreamUtil.toXml(voucherList, maps);
			requestParams.put("tally", tallyXml);
			Logger.debug("jdoe", "CachAccount deleteVoucher() deleteVoucher tallyXml="
							+ tallyXml);
			HttpResponse httpResponse = httpClient.post(apiUrl
					+ "/api/app!updateVoucher.do", requestParams);

			if(!handleResponse(httpResponse)){
				requestParams.remove("tally");
				
				maps.clear();
				maps.put("ver", int.class);
				Integer ver = (Integer) XStreamUtil.fromXml(httpResponse.getDoc(),
						maps);
				dataManager.updateVoucherVersion(voucherId, ver);
			}
		}

	}

	/**
	 * Add path, with the same name and amount rules as saveEditedAccount.
	 */
	final Integer saveNewAccount() {
		Integer appSuccessAccountId = null;

		// 后台保存
		String accountName = this.nameEdit.getText().toString().trim();
		String remark = this.remarkEdit.getText().toString().trim();
		String amount = this.amountEdit.getText().toString().trim();
		if (!(accountName == null) && !"".equals(accountName)) {
			// The test is the edit path's condition inverted: reject a non-empty amount that fails
			// the pattern, otherwise save.
			if (!"".equals(amount)
					&& !amount.matches("\\d{1,12}[.]\\d{1,2}|\\d{1,12}")) {
				DialogUtil.showToast(this.context,
						"输入的金额不合法，最多只能有12位整数位，2位小数位!");
				DialogUtil.startShakeAnimation(this.context, this.amountEdit);
			} else {

				if (SessionManager.getInstance(this.context)
						.isOffline()) {
					appSuccessAccountId = addAccount(accountName, amount);
				} else {
					appSuccessAccountId = addAccountRemote();
				}

			}

		} else {
			DialogUtil.showToast(this.context, "账户名称不能为空!");
			DialogUtil.startShakeAnimation(this.context, this.nameEdit);
		}

		return appSuccessAccountId;
	}

	/**
	 * Offline edit: AccountUpdateThread's local steps, without the id swap and the posts.
	 */
	private Integer updateAccountLocal(String accountName, String remark, String amount) {
		subject.setSubjectName(accountName);
		subject.setRemark(remark);
		// An empty amount stores 0.0 on the account.
		account.setCoAmount("".equals(amount) ? 0.0 : Double.valueOf(amount));
		dataManager.update(account);
		dataManager.update(subject);
		Integer voucherId = dataManager.findInitialVoucherId(subject.getSubjectId());
		if (!"".equals(amount)) {
			if (voucherId == null) {
				addInitialEntry(amount, subject.getSubjectId());
			} else {
				updateEntryAmount(voucherId, Double.parseDouble(amount));
			}
		} else if (voucherId != null) {
			deleteInitialVoucher(voucherId);
		}
		// The current account id is returned; the click listener only checks that it is non-null.
		return account.getAccountId();
	}

	/**
	 * 以客户端方式远程添加账户
	 */
	private Integer addAccountRemote() {
		// The dialog stays up until the handler dismisses it on message 1, 2 or 9.
		DialogUtil.showProgressDialog(context, "账户新增", "正在新增账户!");

		AddAccountThread thread = new AddAccountThread(this);
		thread.start();
		// Returning null keeps the click listener from finishing, since the outcome arrives later.
		return null;
	}

	/**
	 * 远程修改账户-与服务端进行HTTP事务
	 */
	private Integer updateAccountRemote() {
		DialogUtil.showProgressDialog(context, "账户新增", "正在修改账户!");
		// 执行更新线程
		AccountUpdateThread updateThread = new AccountUpdateThread(this, account, subject);
		updateThread.start();
		return null;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	/**
	 * Calling this switches the form to edit mode.
	 */
	public void setEditorData(int accountId, int subjectId) {
		editing = true;
		// Both records come from the local store. Account type and currency are taken from them,
		// overriding any earlier setAccountType call.
		account = (Account) dataManager.findById(accountId,
				Account.class);
		subject = (Subject) dataManager.findById(subjectId, Subject.class);
		this.accountType = account.getAccountType();

		currencyId = subject.getCurrencyId();
		nameEdit.setText(subject.getSubjectName());
		// Places the cursor at the end of the loaded name.
		nameEdit.setSelection(subject.getSubjectName().length());
		remarkEdit.setText(subject.getRemark());

		currencyText.setText(getCurrencyLabel(currencyId));

		// 设置金额
		Integer initialBalanceVoucher = dataManager.findInitialVoucherId(Integer
						.valueOf(subjectId));
		Entry initialEntry = null;
		if (initialBalanceVoucher != null) {
			initialEntry = voucherManager.findEntry(
					initialBalanceVoucher, Integer.valueOf(0));
		}

		Logger.debug("jdoe", "CashAccount setEditorData voucherId="
				+ initialBalanceVoucher + ";initialEntry=" + initialEntry);

		// The stored amount is shown only when the opening entry exists and its deleted flag is
		// "0"; otherwise the field reads 0.00.
		if (initialEntry != null && initialEntry.getDeleted() != null
				&& "0".equals(initialEntry.getDeleted())) {
			amountEdit.setText(AmountFormatter.format(initialEntry
							.getAmount()));
		} else {
			amountEdit.setText("0.00");
		}

		currencyText.setEnabled(false);
		// Currency is locked while editing.
		findViewById(R.id.account_currency_icon).setVisibility(View.GONE);
	}

	public void bindSaveClick(View saveButton){
		// The save button gets CashAccountClickListener whatever the account type.
		saveButton.setOnClickListener(new CashAccountClickListener(this));
	}
	
	public void setReturnResult(boolean returnResult) {
		this.returnResult = returnResult;
	}

	public boolean handleResponse(HttpResponse response) {
		// The result is true for an error: any code other than "9999", null included. For example,
		// "9999" returns false and sends nothing, while any other code returns true.
		boolean error = true;
		Logger.debug("返回结果:",
				response.getDoc() + ";" + response.getCode()
						+ "==" + response.getMessage());
		if (response.getCode() != null && "9999".equals(response.getCode())) {
			error = false;
		}

		if (error) {
			// On error, message 9 carries the response message in its bundle to the handler, which
			// shows it as an alert.
			Message msg = handler.obtainMessage(9);
			Bundle bundle = msg.getData();
			bundle.putString("text",
					response.getMessage());
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		return error;
	}

}
