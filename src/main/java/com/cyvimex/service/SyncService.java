/*
 * Syncs the local database with a remote API on a background thread, started either from the sync
 * screen or by a backup reminder. onStartCommand reads the book, tenant and date range from the
 * intent and loads the user, book and optional Remind through DataManager. It then hands the
 * service to a SyncThread, and doSync is the entry point meant for that thread. doSync logs in,
 * then exchanges books, payees, tags, exchanges, subjects, accounts, budgets and vouchers in a
 * fixed order, sharing one HttpClient and the requestParams map that carries the appAuth XML.
 * Progress and results go out as broadcasts carrying a numeric sync_msg, and each completed or
 * failed run writes a SyncLog row.
 */
package com.cyvimex.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.cyvimex.activity.other.SettingSyncActivity;
import com.cyvimex.common.crash.AppException;
import com.cyvimex.common.crash.BusinessException;
import com.cyvimex.common.core.HttpClient;
import com.cyvimex.common.core.HttpResponse;
import com.cyvimex.common.core.Logger;
import com.cyvimex.common.util.DateUtil;
import com.cyvimex.common.util.DialogUtil;
import com.cyvimex.common.util.XStreamUtil;
import com.cyvimex.data.DataManager;
import com.cyvimex.domain.Account;
import com.cyvimex.domain.Book;
import com.cyvimex.domain.Budget;
import com.cyvimex.domain.Entry;
import com.cyvimex.domain.Exchange;
import com.cyvimex.domain.Payee;
import com.cyvimex.domain.Remind;
import com.cyvimex.domain.Subject;
import com.cyvimex.domain.SyncLog;
import com.cyvimex.domain.Tag;
import com.cyvimex.domain.User;
import com.cyvimex.domain.Voucher;
import com.cyvimex.receiver.RemindReceiver;
import com.cyvimex.simple.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SyncService extends Service {

	private int syncState = 1;

	/** 同步操做是否进行中,如果当前已经在同步中就返回 **/
	private volatile boolean syncInProgress = false;

	/**
	 * Both come from the start intent, with 0 when the extra is absent, and are written into every
	 * SyncLog row.
	 */
	private Integer tenantId;
	private Integer bookId;
	/** 当前数据库的用户 */
	private User user;

	/** 同步开始时间 */
	private Date startDate;
	/**
	 * Only finishSync sets this; if a run fails before then, recordSyncLog fills it with the
	 * current time.
	 */
	private Date endDate;
	/** 当前数据库的账本 */
	private Book book;

	/** 同步web请求参数 */
	private Map requestParams;
	/**
	 * Created in prepareSync and nulled in finishSync, so every request method must run between
	 * those two calls.
	 */
	private HttpClient httpClient;
	/**
	 * The date range strings come from the startTime and endTime extras and are null if the intent
	 * leaves them out. They are sent as dateFrom and dateTo to the budget and voucher queries.
	 */
	private String dateTo;

	private String dateFrom;

	/**
	 * Maps the key "voucher" to the cache file name that downloadVouchers fills and updateVouchers
	 * reads and then deletes. It stays null when no download happened, which updateVouchers treats
	 * as nothing to save.
	 */
	private Map cacheFiles;

	/**
	 * Filled by syncCategory, then saved and cleared by syncAccount, so those two must run in that
	 * order.
	 */
	private List subjects;

	/**
	 * Data endpoints are built on apiBaseUrl, while login goes to serverUrl; prepareSync reads
	 * both from string resources.
	 */
	private String apiBaseUrl;

	private String serverUrl;
	private Context context;
	
	/**
	 * Set to -1 when the intent has no remindId, which marks a manual run; any other value makes
	 * the run reminder-driven and loads remind.
	 */
	private Integer remindId;
	private boolean fromRemind = false;
	private Remind remind;
	
	private DataManager repository;

	private PowerManager.WakeLock wakeLock;
	
	/**
	 * Codes passed to handleSyncError and showSyncNotification; resultOk is passed on success.
	 */
	private final int resultOk = 0;
	private final int resultNoNetwork = 1;
	private final int resultSyncError = 2;
	private final int resultWebError = 3;
	
	private void updateSyncAlarm() {
		
		// The new last-remind time must be saved before nextRemindTime below, because that call
		// uses it as the base for the next alarm.
		remind.setLastRemindTime(new Date());
		repository.update(remind);
		repository.closeDb();
		
		// 设置定时提醒
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		
		Intent intentAlarm = new Intent(context,RemindReceiver.class);
		intentAlarm.putExtra("book_id", remind.getBookId());
		intentAlarm.putExtra("tenant_id", remind.getTenantId());
		intentAlarm.putExtra("remindId", remind.getRemindId());
		intentAlarm.putExtra("remindType","2");
		// With request code 2 and FLAG_CANCEL_CURRENT, any earlier matching PendingIntent for
		// RemindReceiver is cancelled, so an alarm set through it no longer fires and only this
		// one remains.
		PendingIntent sender = PendingIntent.getBroadcast(this, 2, intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
		long nextTime = DateUtil.nextRemindTime(remind.getLastRemindTime(),remind.getRemindTime(),remind.getRemindPeriod());
		String showText = DateUtil.formatTime(nextTime);
		Logger.debug("devlog", "SyncService updateSyncAlarm()  set Alarm at:"+showText);
		// RTC_WAKEUP fires at the wall-clock time nextTime even while the device sleeps.
		alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, sender);
		DialogUtil.showToast(context, "系统将在"+showText+"为您自动备份数据。");
		
	}
	
	/**
	 * 同步出错时的处理操作,
	 * 
	 * @param errorCode
	 *            同步错误代码 1:没有网络, 2:同步出错, 3:web服务器端错误
	 */
	private void handleSyncError(int errorCode) {

		//记录同步失败日志
		this.recordSyncLog(false);

		// Listeners receive -1 for every failure routed here, but only reminder-driven runs also
		// post a notification.
		this.sendSyncMessage(-1);

		if (fromRemind) { // 如果是提醒同步出错
			showSyncNotification(false,errorCode);
		}
	}

	/**
	 * 记录同步日志
	 * @param flag  同步是否成功
	 */
	private void recordSyncLog(boolean flag){
		// 记录同步日志
		SyncLog log = new SyncLog();
		// App type "0" marks reminder runs and "2" marks manual runs in the log.
		if (fromRemind) { // 如果是提醒同步,标识同步日志类型为提醒同步
			log.setAppType("0");
		} else {
			log.setAppType("2");
		}
		
		// A run can fail before prepareSync or finishSync sets these, for example when
		// onStartCommand finds no network; the missing times then default to now.
		if(startDate == null){
			this.startDate = new Date();
		}
		if(endDate == null){
			this.endDate = new Date();
		}
				
		log.setStartTime(startDate);
		log.setEndTime(this.endDate);
		log.setBookId(bookId);
		log.setTenantId(this.tenantId);
		
		if(flag){
			log.setStatus("1");
		}else{
			log.setStatus("0");
		}
		
		// Relies on the user that onStartCommand loaded.
		log.setUserId(user.getUserId());

		repository.insert(log);
		repository.closeDb();
	}
	
	/**
	 * Returns true only when the code is "9999"; any other code, including null, throws
	 * AppException, which doSync reports as resultWebError.
	 */
	private boolean checkResponse(HttpResponse response) throws AppException {
		Logger.debug("devlog",
				"返回结果:"+ response.getDoc() + ";" + response.getCode()
						+ "=="
						+ response.getMessage());
		if (response.getCode() != null && "9999".equals(response.getCode())) {
			return true;
		} else {
			throw new AppException("web Response error!!!");
		}
	}

	private void startSyncTask() {

		// The sync runs on its own thread, so onStartCommand, which runs on the main thread,
		// returns at once.
		new SyncThread(this).start();

	}

	/**
	 * Broadcasts a step or result code as the sync_msg extra on action com.cyvimex.sync.message.
	 * In this class, codes 1 to 11 mark progress and completion, -1 marks failure and -3 a
	 * business error.
	 */
	final void sendSyncMessage(int flag) {
		Intent intent = new Intent("com.cyvimex.sync.message");
		intent.putExtra("sync_msg", flag);
		sendBroadcast(intent);
	}

	/**
	 * 同步方法(供线程类调用)
	 */

	final void doSync() {
		// The check and the set share one monitor, so two threads cannot both find the service
		// idle; a second caller only logs and goes on to stopSelf.
		boolean idle;
		synchronized (this) {
			idle = !syncInProgress;
			syncInProgress = true;
		}
		if (idle) {
			try {
				// Keeps the CPU running for the whole network and database work.
				acquireWakeLock();
				// 准备提交参数
				prepareSync();
				
				syncAllData();
				
				// 结束时的清理工作
				finishSync();
				
			} catch (BusinessException be) {//业务错误,只记录日志
				//记录同步失败日志
				this.recordSyncLog(false);
				
				// A BusinessException comes from checkUserAndBook, when the login is rejected or
				// appAuth cannot be read; the run is logged as failed and sends -3, with no
				// notification.
				this.sendSyncMessage(-3);
			} catch (AppException ae) {				
				Logger.debug("devlog", "SyncService doSync :"+ae.getMessage()+";"+ae.toString());
				
				// Any AppException, whether from a response code, an unbound book or saving
				// vouchers, is reported as a web error.
				handleSyncError(resultWebError);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.debug("devlog", "doSync Exception "+e.getMessage());
				handleSyncError(resultWebError);
			} finally {
				// Cleared in finally so a failed run does not block the next one; releaseWakeLock
				// skips a lock that was never created.
				syncInProgress = false;
				releaseWakeLock();
			}
		} else {
			Logger.debug("devlog", "SyncService doSync but task has in Process!");
		}
		// Runs after every call, whether it synced or found a run already in progress.
		stopSelf();
	}
	/**
	 * 准备同步,初始化同步参数
	 * @throws BusinessException 
	 */
	private void prepareSync() throws AppException,BusinessException{
		syncInProgress = true;
		this.apiBaseUrl = this.getString(R.string.zx);
		this.serverUrl = this.getString(R.string.as);

		// Marks the start of this run for the SyncLog row.
		startDate = new Date();
		
		httpClient = new HttpClient();
		// A fresh map for each run; checkUserAndBook puts appAuth into it, and every later request
		// sends that value.
		requestParams = new HashMap();
		
		checkUserAndBook();
	}
	/**
	 * 同步操作主要数据
	 * @throws AppException
	 */
	private void syncAllData() throws AppException {
		
		syncBook();
		
		syncPayee();
		
		syncTag();
		
		syncExchange();
		
		syncCategory();
		
		syncAccount();
		
		syncBudget();

		syncVouchers();
		
		syncDataHandle();
	}
	
	/**
	 * 结束对主要数据的同步
	 */
	private void finishSync(){
		
		// 同步结束时的清理
		syncInProgress = false;
		this.endDate = new Date();
		
		httpClient = null;
		requestParams.clear();
		
		// 记录同步日志
		recordSyncLog(true);
		
		// 发送同步结束的Broadcast
		sendSyncMessage(11);

		if (fromRemind) { // 如果是提醒同步
			this.showSyncNotification(true,resultOk);
		}
	}
	



	/**
	 * Logs in with the local user's stored credentials and the API version. It then stores the
	 * returned appAuth XML, with the local book's server id added as bookId, in requestParams for
	 * all later calls.
	 */
	private void checkUserAndBook() throws AppException,BusinessException{
		Map appAuthParams = new HashMap();
		appAuthParams.put("userName", user.getUsername());
		appAuthParams.put("password", user.getPassword());

		appAuthParams.put("api_version", this.getString(R.string.api_version));			
		HttpResponse response = this.httpClient.post(this.serverUrl
				+ "/api/app!login.do", appAuthParams);
		
		// Code 1001 is checked before checkResponse so that it becomes a BusinessException, and
		// doSync sends -3 rather than a web error.
		if (response.getCode() != null
				&& "1001".equals(response.getCode())) {
			throw new BusinessException("用户验证失败!");
		}
		
		if (this.checkResponse(response)) {
			// This first value is replaced below once bookId has been added.
			requestParams.put("appAuth", response.getDoc());

			Map appAuth = (Map) XStreamUtil.fromXmlWithAlias(response.getDoc(),
					Map.class, "appAuth");
			if(appAuth == null){
				Logger.debug("devlog", "SyncService checkUserAndBook() appAuths==null");
				throw new BusinessException("用户验证失败!");
			}
			// parseInt throws if userId or tenantId is missing or not numeric, and doSync's
			// generic catch then reports a web error.
			Logger.debug("devlog", "SyncService checkUserAndBook() userId="+Integer.parseInt((String) appAuth.get("userId"))+";tenantId="+Integer.parseInt((String) appAuth.get("tenantId")));
				
			
			
			// 检查账本是否绑定了
			if (book.getDataId() == null) {
				// Reached when the local book has no server dataId; the run stops as an
				// AppException before any data is exchanged.
				Logger.debug("devlog", "SyncService syncBook 账本还没有绑定!");
				throw new AppException("账本还没有绑定!");
			} else {
				// The response is parsed again into a separate map, which gets bookId and is
				// written back under the appAuth alias.
				Map currAppauth = (Map) XStreamUtil.fromXmlWithAlias(response.getDoc(), Map.class, "appAuth");
				Logger.debug("devlog", "SyncService checkUserAndBook() bookID="+book.getDataId());
				currAppauth.put("bookId", book.getDataId().toString());
				
				
				requestParams.put("appAuth", XStreamUtil.toXmlWithAlias(currAppauth, "appAuth"));
				// Code 1 means login and book check passed.
				this.sendSyncMessage(1);
			}
		}
		
		
	}

	/**
	 * Manual runs fetch all books and give them, along with the current book, to saveBooks.
	 * Reminder runs skip the request but still broadcast 2, so listeners see every step.
	 */
	private void syncBook() throws AppException {
		Logger.debug("devlog", "SyncService syncBook()");
		if(!fromRemind){
			// 只有不是提醒同步的时候才做账本同步
			HttpResponse bookResponse = this.httpClient.post(this.apiBaseUrl
					+ "/api/app!qryAllBooks.do", requestParams);
			if (!this.checkResponse(bookResponse)) {
				return;
			}
			Map bookMap = new HashMap();
			// The alias map tells XStreamUtil which class each element becomes: the books root
			// becomes a list and each book element a Book.
			bookMap.put("books", ArrayList.class);
			bookMap.put("book", Book.class);
			List books = (List) XStreamUtil
					.fromXml(bookResponse.getDoc(), bookMap);

			repository.saveBooks(book, books);
			
		}
		this.sendSyncMessage(2);
		
	}

	/**
	 * Follows the same pattern as syncBook, with the payees endpoint and code 6.
	 */
	private void syncPayee() throws AppException {
		Logger.debug("devlog", "SyncService syncPayee()");
		if(!fromRemind){ //只有不是提醒同步的时候才同步收支人
			// 同步收支人
			HttpResponse payeeResponse = this.httpClient.post(this.apiBaseUrl
					+ "/api/app!qryPayees.do", requestParams);
			if (!this.checkResponse(payeeResponse)) {
				return;
			}

			Map payeesMap = new HashMap();
			payeesMap.put("payees", List.class);
			payeesMap.put("payee", Payee.class);
			Logger.debug("devlog", "SyncService syncPayee() payeeResponse.getDoc():"+payeeResponse.getDoc());
			List payees = (List) XStreamUtil.fromXml(payeeResponse.getDoc(),
					payeesMap);
			
			repository.savePayees(book, payees);
		}
		this.sendSyncMessage(6);
	}

	/**
	 * Follows the same pattern as syncBook, with the tags endpoint and code 5.
	 */
	private void syncTag() throws AppException {
		Logger.debug("devlog", "SyncService syncTag() ");
		if(!fromRemind){ //只有不是提醒同步的时候才同步标签
			// 同步标签
			HttpResponse tagResponse = this.httpClient.post(this.apiBaseUrl
					+ "/api/app!qryTags.do", requestParams);
			if (!this.checkResponse(tagResponse)) {
				return;
			}

			Map tagsMap = new HashMap();
			tagsMap.put("tags", List.class);
			tagsMap.put("tag", Tag.class);
			Logger.debug("devlog", "SyncService syncTag() Response's doc:"+tagResponse.getDoc());
			List tags = (List) XStreamUtil.fromXml(tagResponse.getDoc(), tagsMap);

			repository.saveTags(book, tags);
		}
		this.sendSyncMessage(5);
	}

	/**
	 * Follows the same pattern as syncBook, with the exchanges endpoint and code 7.
	 */
	private void syncExchange() throws AppException {
		Logger.debug("devlog", "SyncService syncExchange()");
		if(!fromRemind){
			// 同步汇率
			HttpResponse exchangeResponse = this.httpClient.post(this.apiBaseUrl
					+ "/api/app!qryExchanges.do", requestParams);
			if (!this.checkResponse(exchangeResponse)) {
				return;
			}

			Map exchangesMap = new HashMap();

			exchangesMap.put("exchanges", List.class);
			exchangesMap.put("exchange", Exchange.class);
			Logger.debug("devlog", "SyncService syncExchange() Response's doc:"+exchangeResponse.getDoc());
			List exchanges = (List) XStreamUtil.fromXml(exchangeResponse.getDoc(),
					exchangesMap);
			
			repository.saveExchanges(book, exchanges);
		}
		this.sendSyncMessage(7);
	}

	private void syncCategory() throws AppException {
		Logger.debug("devlog", "SyncService syncCategory() ");
		if(!fromRemind){
			// 同步分类
			HttpResponse subjectResponse = this.httpClient.post(this.apiBaseUrl
					+ "/api/app!qrySubjects.do", requestParams);
			if (!this.checkResponse(subjectResponse)) {
				return;
			}

			Map subjectsMap = new HashMap();

			subjectsMap.put("subjects", List.class);

			subjectsMap.put("subject", Subject.class);

			// Only parsed here; saving waits for syncAccount, which stores subjects and accounts
			// together.
			this.subjects = (List) XStreamUtil.fromXml(subjectResponse.getDoc(),
					subjectsMap);
		}
		this.sendSyncMessage(4);
	}

	private void syncAccount() throws AppException {
		Logger.debug("devlog", "SyncService syncAccount() ");
		if(!fromRemind){
			// 同步账户
			HttpResponse accountResponse = this.httpClient.post(this.apiBaseUrl
					+ "/api/app!qryAccounts.do", requestParams);
			if (!this.checkResponse(accountResponse)) {
				return;
			}

			Map accountsMap = new HashMap();

			accountsMap.put("accounts", List.class);

			accountsMap.put("account", Account.class);
			List accounts = (List) XStreamUtil.fromXml(accountResponse.getDoc(),
					accountsMap);

			// Relies on subjects parsed by syncCategory earlier in the same run.
			repository.saveSubjectsAndAccounts(book,subjects, accounts);
			
			// Cleared after saving so the parsed lists are not kept between runs.
			this.subjects.clear();
			accounts.clear();
		}
		this.sendSyncMessage(3);
	}

	private void syncBudget() throws AppException {
		Logger.debug("devlog", "SyncService syncBudget() ");
		
		
		// Local budgets waiting for upload are sent in manual and reminder runs alike. The reply's
		// budgetIds map goes to updateBudgetIds so the local rows learn their server ids.
		List uploadBudgets = repository.findUploadBudgets();
		if(uploadBudgets != null && uploadBudgets.size() > 0){
			Map budgetsMap = new HashMap();
			budgetsMap.put("budgets", List.class);
			budgetsMap.put("budget", Budget.class);
			
			// An XML declaration is put in front of the serialized list before it is sent.
			String budgetsUploadXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"+XStreamUtil.toXml(uploadBudgets,budgetsMap);
			Logger.debug("devlog", "SyncService syncBudget() budgetsUploadXML"+budgetsUploadXML);
			requestParams.put("budgets", budgetsUploadXML);
			HttpResponse budgetsUploadReponse = this.httpClient.post(this.apiBaseUrl	+ "/api/app!addBudgets.do", requestParams);
			// Removed right after the post so the budgets payload is not sent again with later
			// requests that share requestParams.
			requestParams.remove("budgets");
			Logger.debug("devlog", "SyncService syncBudget() Response's doc:"
					+ budgetsUploadReponse.getDoc());
			Map budgetIdMap = (Map) XStreamUtil.fromXmlWithAlias(budgetsUploadReponse.getDoc(), Map.class,"budgetIds");
			repository.updateBudgetIds(budgetIdMap);
		}
		
		if(!fromRemind){
			// These keys stay in requestParams after this call; downloadVouchers sets them again
			// before its own queries.
			requestParams.put( "dateFrom", this.dateFrom);
			requestParams.put("dateTo", this.dateTo);
			HttpResponse budgetResponse = this.httpClient.post(this.apiBaseUrl
					+ "/api/app!qryBudgets.do", requestParams);
			if (!this.checkResponse(budgetResponse)) {
				return;
			}
			
			Map budgetsMap = new HashMap();
			budgetsMap.put("budgets", List.class);
			budgetsMap.put("budget", Budget.class);
			Logger.debug("devlog", "SyncService syncBudget() donloadBudgets ="+budgetResponse.getDoc());
			List donwloadBudgets = (List) XStreamUtil.fromXml(budgetResponse.getDoc(),budgetsMap);
			
			
			
			repository.saveBudgets(book, donwloadBudgets);
		}
		this.sendSyncMessage(9);
		
	}

	/**
	 * Runs last. In manual runs it saves the vouchers that downloadVouchers wrote to the cache
	 * file, and in every run it broadcasts 10.
	 */
	private void syncDataHandle() throws AppException {
		Logger.debug("devlog", "SyncService syncDataHandle()");
		if(!fromRemind){ // 只有不是提醒同步的时候才进行子同步
			updateVouchers(); // 同步下传的Voucher
		}
		this.sendSyncMessage(10);
	}




	/**
	 * Uploads always run, but downloads only in manual runs. The download only fills a cache file,
	 * which syncDataHandle parses later.
	 */
	private void syncVouchers() throws AppException {
		uploadVouchers();
		if(!fromRemind){ //如果是提醒同步时候只上传,不下载
			downloadVouchers();
		}
		this.sendSyncMessage(8);
	}



	/**
	 * 上传账目
	 * @throws AppException
	 */
	private void uploadVouchers() throws AppException {
		// 上传账目
		List newVouchers = repository.findNewVouchers();
		// Each new voucher is posted on its own; its entries plus the voucher itself are
		// serialized as one tally element.
		for (int i = 0; i < newVouchers.size(); i++) {

			Voucher curVoucher = (Voucher) newVouchers.get(i);
			List entries = repository.findEntries(curVoucher
					.getVoucherId());
			// Appending the voucher puts it last in the tally list.
			entries.add(curVoucher);
			Map entryMap = new HashMap();
			entryMap.put("voucher", Voucher.class);
			entryMap.put("entry", Entry.class);
			entryMap.put("tally", ArrayList.class);
			String params = XStreamUtil.toXml(entries, entryMap);
			requestParams.put("platform", this.getString(R.string.platform));
			requestParams.put("tally", params);
			Logger.debug("devlog", "SyncService uploadVoucher() addVouchers tallyXml="+params);
			HttpResponse tallyResp = this.httpClient.post(this.apiBaseUrl
					+ "/api/app!addVoucher.do", requestParams);
			if (!this.checkResponse(tallyResp)) {
				return;
			}
			// Removed only after a successful response, because checkResponse throws on any other
			// code first.
			requestParams.remove("tally");

			Logger.debug("tallyResp:", tallyResp.getDoc());
			Map tallyIdMap = (Map) XStreamUtil.fromXmlWithAlias(
					tallyResp.getDoc(), Map.class, "tallyIds");

			// The returned tallyIds map lets the repository record server ids for this voucher's
			// rows.
			repository.updateTallyIds(curVoucher.getVoucherId(), tallyIdMap);
		}

		Voucher updatedVoucher = null;
		List updatedVouchers = repository.findUpdatedVouchers();
		for (int i = 0; i < updatedVouchers.size(); i++) {
			updatedVoucher = (Voucher) updatedVouchers.get(i);
			// A null field is left out of XStream output, so the update payload carries no bookId.
			updatedVoucher.setBookId(null);
			List entries = repository.findEntries(
					updatedVoucher.getVoucherId());
			entries.add(updatedVoucher);
			Map entryMap = new HashMap();
			entryMap.put("voucher", Voucher.class);
			entryMap.put("entry", Entry.class);
			entryMap.put("tally", ArrayList.class);
			String params = XStreamUtil.toXml(entries, entryMap);
			requestParams.put("tally", params);
			Logger.debug("devlog", "SyncService uploadVoucher() UpdatedVouchers tallyXml="+params);
			HttpResponse tallyResp = this.httpClient.post(this.apiBaseUrl
					+ "/api/app!updateVoucher.do", requestParams);
			if (!this.checkResponse(tallyResp)) {
				return;
			}
			requestParams.remove("tally");
			// The same alias map is reused to read the reply as a single ver int, which becomes
			// the voucher's new version.
			entryMap.clear();

			entryMap.put("ver", int.class);
			Integer ver = (Integer) XStreamUtil.fromXml(
					tallyResp.getDoc(), entryMap);

			repository.updateVoucherVersion(updatedVoucher.getVoucherId(),
					ver);
		}

	
	}

	/**
	 * 下载账目
	 * @throws AppException
	 */
	private void downloadVouchers() throws AppException {

		Logger.debug("devlog", "SyncService downloadVoucher() fromTime="
				+ dateFrom + ";toTime=" + dateTo);

		
		requestParams.put(
				"dateFrom", dateFrom);
		requestParams.put("dateTo", dateTo);
		
		// Server-side deletions in the date range are fetched first and applied with
		// deleteVouchers before any new vouchers arrive.
		HttpResponse voucherIdResponse = this.httpClient.post(this.apiBaseUrl
				+ "/api/app!qryDeletedVouchers.do", requestParams);
		if (!this.checkResponse(voucherIdResponse)) {
			return;
		}

		Map voucherIdsMap = new HashMap();

		voucherIdsMap.put("voucherIds", List.class);
		voucherIdsMap.put("voucherId", int.class);

		List voucherIds = (List) XStreamUtil.fromXml(
				voucherIdResponse.getDoc(), voucherIdsMap);

		repository.deleteVouchers(book, voucherIds);

		HttpResponse countResponse = this.httpClient.post(this.apiBaseUrl
				+ "/api/app!qryVoucherCount.do", requestParams);
		if (!this.checkResponse(countResponse)) {
			return;
		}

		Map countInfoMap = (Map) XStreamUtil.fromXmlWithAlias(
				countResponse.getDoc(), Map.class, "countInfo");

		// pageCount sets how many pages to request; for "3", the loop posts currPage "1", "2" and
		// "3". A missing pageCount makes new Integer throw.
		Integer count = new Integer((String) countInfoMap
				.get("pageCount"));

		Map tallysMap = new HashMap();
		tallysMap.put("tallys", List.class);
		tallysMap.put("tally", Set.class);
		tallysMap.put("voucher", Voucher.class);
		tallysMap.put("entry", Entry.class);

		
		cacheFiles = new HashMap();
		// The current millisecond time is added to the file name, so each run gets a new file in
		// the cache directory.
		cacheFiles.put("voucher", "voucher" + System.currentTimeMillis());
	
		httpClient.createCacheFile(this.getCacheDir(), (String)cacheFiles.get("voucher"));

		for (int i = 1; i <= count.intValue(); i++) {

			requestParams.put("currPage", i + "");
			// Every page is posted with the same cache file name; updateVouchers later reads that
			// file.
			HttpResponse vouchersMapResponse = this.httpClient.postWithFile(this.apiBaseUrl
					+ "/api/app!qryVouchers.do", requestParams, this.getCacheDir(),
					(String) cacheFiles.get("voucher"));
			if (!this.checkResponse(vouchersMapResponse)) {
				return;
			}

		}
		
		
	}
	
	/**
	 * 逐个解析缓存文件中下载的账目并保存,完成后删除缓存文件
	 */
	private void updateVouchers() throws AppException {
		File cacheFile = null;
		BufferedReader reader = null;
		try {
			Map tallyMap = new HashMap();
			tallyMap.put("tally", Set.class);
			tallyMap.put("voucher", Voucher.class);
			tallyMap.put("entry", Entry.class);
			// When no download ran, the method returns here, and the finally block still closes
			// the database.
			if (this.cacheFiles == null) {
				Logger.debug("devlog", "SyncService updateVouchers() cacheFiles=null");
				return;
			}
			cacheFile = new File(this.getCacheDir(), (String) this.cacheFiles.get("voucher"));
			if (cacheFile.exists()) {
				reader = new BufferedReader(new FileReader(cacheFile));
				StringBuffer tallyXml = new StringBuffer();
				String line = reader.readLine();
				Logger.debug("devlog", "SyncService updateVoucher temp:" + line);
				Map idMap = null;
				boolean inTally = false;
				// Lines are joined from one whose trimmed text is exactly <tally> through the next
				// </tally>. Each block is parsed as a Set of Voucher and Entry objects and saved
				// at once, so only one tally is held in memory; for example, the lines "<tally>",
				// "<voucher>…" and "</tally>" lead to a single saveTallies call.
				for (; line != null; line = reader.readLine()) {
					if (line.trim().equals("<tally>")) {
						inTally = true;
					}
					if (inTally) {
						tallyXml.append(line);
					}
					if (line.trim().equals("</tally>")) {
						// 一个完整的tally读完后保存
						if (idMap == null) {
							// The id map is loaded once, on the first complete tally, and reused
							// for the rest; a file with no tallies never loads it.
							idMap = repository.loadIdMap();
						}
						Logger.debug("devlog",
								"SyncService updateVouchers() sbf.toString()=" + tallyXml.toString());
						Set tally = (Set) XStreamUtil.fromXml(tallyXml.toString(), tallyMap);
						repository.saveTallies(book, tally, idMap);
						tallyXml = new StringBuffer();
						inTally = false;
					}
				}
				reader.close();
				// Called only after every tally in the file has been saved.
				repository.commitBook(book);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including read or parse errors, becomes an AppException, so doSync
			// reports a web error.
			throw new AppException("save vouchers error: " + e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The cache file is deleted on success and failure alike.
			if (cacheFile != null && cacheFile.exists()) {
				cacheFile.delete();
			}
			repository.closeDb();
		}
	}

	/**
	 * 判断是WIFI是否连接
	 * 
	 * @return
	 */
	private boolean isWifiConnected() {
		// True only when an active network exists, is available, is of type WIFI and is connected.
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
			return false;
		}
		if (activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI) {
			return false;
		}
		return activeNetInfo.isConnected();
	}

	/**
	 * 判断网络是否连接
	 * 
	 * @return
	 */
	private boolean isNetworkConnected() {

		// Same checks as isWifiConnected, but any network type counts.
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
			return false;
		}
		return activeNetInfo.isConnected();
	}
	
	
	
	/**
	 * 获取电源锁，保证后台服务能够正常执行，在应用的androidMainifest.xml中加入权限
	 * <uses-permission android:name="android.permission.WAKE_LOCK"></uses-permission>
	 * 权限
	 */
	private void acquireWakeLock() {
	    PowerManager powerManager = (PowerManager) this
	            .getSystemService(Context.POWER_SERVICE);
	    // PARTIAL_WAKE_LOCK keeps the CPU on while the screen may turn off; each run creates a new
	    // lock object and replaces the field.
	    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "cyvimex");
	    wakeLock.acquire();
	}
	
	/**
	 * 释放电源锁，要配对使用，不然很耗电
	 */
	private void releaseWakeLock() {
	    if (wakeLock != null) {
	        wakeLock.release();
	    }
	}
	
	
	
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}



	@Override
	public void onCreate() {
		super.onCreate();
		this.context = this;
		Logger.debug("devlog", "SyncService onCreate() -----------");

	}

	@Override
	public void onDestroy() {
		Logger.debug("devlog", "SyncService onDestroy ------");
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {

		Logger.debug("devlog", "SyncService onLowMemory ------");
		super.onLowMemory();
	}
	
	/**
	 * The handler is created when the service is constructed, so it uses that thread's Looper.
	 */
	private Handler syncHandler = new SyncHandler(this);
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Missing extras give 0 for bookId and tenantId and null for the date strings.
		this.bookId = intent.getIntExtra("book_id", 0);
		this.tenantId = intent.getIntExtra("tenant_id", 0);
		this.dateFrom = intent.getStringExtra("startTime");
		this.dateTo = intent.getStringExtra("endTime");
		
		// A new repository is opened for each start command and scoped to this book and tenant.
		repository = new DataManager(this,this.bookId,this.tenantId);
	
		// 获取用户
		user = repository.findUser(tenantId);

		// 获取账本信息
		book = (Book) repository.findById(this.bookId, Book.class);

		
		// 获取提醒对象
		remindId = intent.getIntExtra("remindId", -1);
		Logger.debug("devlog", "SyncService onStartCommand bookId="+this.bookId+";tenantId="+this.tenantId+";remindId="+this.remindId);
		// Reminder runs check the network first. With wifiSync "1" only a connected Wi-Fi network
		// counts, otherwise any connected network does; with none, the failure is logged and
		// notified and no thread starts.
		if(this.remindId != -1){ //判断是否是提醒同步
			fromRemind = true;
			remind = (Remind)repository.findById(this.remindId, Remind.class);
			if ("1".equals(remind.getWifiSync())) { // wifi同步
				if (this.isWifiConnected()) {
					this.startSyncTask();
				} else {
					this.handleSyncError(resultNoNetwork);
				}
			} else {
				if (this.isNetworkConnected()) {
					this.startSyncTask();
				} else {
					this.handleSyncError(resultNoNetwork);
				}
			}
			// The next alarm is set whether the sync started or failed, so backups keep recurring.
			this.updateSyncAlarm(); //更新同步的提醒
		}else{ // 从同步设置界面点同步
			fromRemind = false;
			this.startSyncTask();
		}
		
		super.onStartCommand(intent, flags, startId);
		// START_NOT_STICKY means the system does not restart the service after killing it; only a
		// new start intent runs it again.
		return START_NOT_STICKY;
	}	
	
	
	
	
	
	@Override
	public boolean onUnbind(Intent intent) {
		Logger.debug("devlog", "SyncService onUnbind ------");
		return super.onUnbind(intent);
	}

	  /**
     * 显示自动备份结果的通知
     * 
     * @param flag
     *            true表示同步成功
     * @param errorCode
     *            同步失败时的错误代码
     */
    public void showSyncNotification(boolean flag,int errorCode) {
		
    	// The notification text is built from today's date, the book name, and either a success
    	// message or a failure reason. Only resultNoNetwork and resultSyncError add a cause, so
    	// resultWebError shows just the generic failure text.
    	NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.ic_launcher,
                "", System.currentTimeMillis());

        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Tapping the notification opens SettingSyncActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, SettingSyncActivity.class),
                PendingIntent.FLAG_CANCEL_CURRENT);

        // 设置 声音和震动
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        StringBuilder sb = new StringBuilder();
        sb.append(DateUtil.formatDate(new Date()));
        sb.append(" ");
        sb.append(book.getBookName());
        if (flag) {
            sb.append(" 自动备份成功!");
        } else {
        	if(errorCode == resultNoNetwork){
        		sb.append(" 没有网络");
        	}else if(errorCode == resultSyncError){
        		sb.append(" 同步出错");
        	}
        	
            sb.append(" 导致自动备份失败!");
        }

        // notify below always uses id 0, so each new result replaces the previous notification.
        notification.setLatestEventInfo(this, "财客家庭记账", sb.toString(),
                contentIntent);
        // 把Notification传递给NotificationManager
        nm.notify(0, notification);
    }
    
    
   
}
