/*
 * Robolectric tests for registration, login and logout, the sync screen with SyncService, reminder
 * alarms and crash reporting, all against TestServer. setUp starts the server and resets the
 * database before each test. await idles the main looper and polls a probe until it returns
 * non-null, which is how the tests wait for the real network threads. serverUser registers a user
 * over HTTP and logs in through LoginActivity's intent extras. runSync presses the sync button,
 * then creates and starts SyncService by hand, because Robolectric does not run a started service.
 */
package com.cyvimex.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvimex.activity.LoginActivity;
import com.cyvimex.activity.main.S_MainActivity;
import com.cyvimex.common.core.HttpClient;
import com.cyvimex.common.crash.CrashHandler;
import com.cyvimex.common.util.Md5Util;
import com.cyvimex.common.util.UserPrefs;
import com.cyvimex.common.util.XStreamUtil;
import com.cyvimex.data.DataManager;
import com.cyvimex.data.TestData;
import com.cyvimex.domain.Entry;
import com.cyvimex.domain.Subject;
import com.cyvimex.domain.SyncLog;
import com.cyvimex.domain.Voucher;
import com.cyvimex.receiver.RemindReceiver;
import com.cyvimex.server.TestServer;
import com.cyvimex.service.SyncService;
import com.cyvimex.simple.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SyncUserTest {

	private Context context;
	/**
	 * One client serves every post in a test. The base URL comes from a string resource at each
	 * call.
	 */
	private final HttpClient http = new HttpClient();

	@Before
	public void setUp() {
		// The server must be running before the reset and before any screen calls it.
		TestServer.start();
		context = RuntimeEnvironment.getApplication();
		TestData.resetDb(context);
	}

	/** Idles the main looper until the probe gives non-null (background threads run for real). */
	static <T> T await(Callable<T> probe) throws Exception {
		// At most 600 rounds of 25 ms gives about 15 seconds. Idling before each probe runs posted
		// callbacks first, so the probe sees their effect. A probe signals "true" by returning any
		// non-null value, such as "".
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = probe.call();
			if (value != null)
				return value;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	static Intent awaitStarted(Activity activity) throws Exception {
		// Taking the intent removes it from the queue, so each call waits for a newly started
		// activity.
		return await(() -> shadowOf(activity).getNextStartedActivity());
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the screen the intent was sent to, which must be the expected one. */
	static <T extends Activity> T next(Class<T> type, Intent intent) {
		// A null intent fails here at getComponent.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private Map post(int server, String path, Map params, String alias) {
		// The server resource's URL plus "/api/app!" plus the path, for example "register.do". The
		// alias names the root element of the XML reply.
		return (Map) XStreamUtil.fromXmlWithAlias(http.post(context.getString(server) + "/api/app!" + path, params).getDoc(), Map.class, alias);
	}

	/** A user registered at the stand-in and logged in here (first download done), password "pw". */
	private String serverUser() throws Exception {
		// The nanoTime suffix keeps names unique on the server. Registration stores the MD5 of
		// "pw", while the login screen gets plain "pw" through its extras.
		Map p = new HashMap();
		p.put("userName", "s" + System.nanoTime());
		p.put("password", Md5Util.md5("pw"));
		post(R.string.as, "register.do", p, "appAuth");
		// The login screen is treated as done once it starts the next activity; this is the first
		// download.
		awaitStarted(start(LoginActivity.class, new Intent().putExtra("username", (String) p.get("userName")).putExtra("password", "pw")));
		return (String) p.get("userName");
	}

	/** Presses the screen's sync button, runs the service it starts and waits for the end. */
	static void runSync(SettingSyncActivity screen) throws Exception {
		screen.findViewById(R.id.sync_sync_btn).performClick();
		// The intent is taken from the screen and given to a service built by hand, with start id
		// 1.
		Intent start = shadowOf(screen).getNextStartedService();
		// not sticky: a service the system restarts gets no intent
		assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(SyncService.class, start).create().get().onStartCommand(start, 0, 1));
		// The screen's syncing flag going false marks the end of the run.
		await(() -> screen.syncing ? null : "");
	}

	/** An income made here today, not yet uploaded. */
	static void income(DataManager data, String remark) {
		// saveIncome returns whether the save succeeded. The test fails at once if it did not.
		assertTrue(data.saveIncome(data.findBizType(11), 12.5, data.findAccountByType("1"), (Subject) data.findSubjects("3", 0).get(0),
				new Date(), null, null, remark, null));
	}

	static String logRow(SettingSyncActivity screen, int row) {
		ListView list = (ListView) screen.findViewById(R.id.sync_log_list);
		// Builds the row view fresh from the adapter and reads its comment text.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.sync_list_comments)).getText().toString();
	}

	@Test
	public void registerShowsNameAndLogsIn() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		login.findViewById(R.id.login_reg_btn).performClick();
		// The register button opens FastRegisterActivity.
		FastRegisterActivity reg = next(FastRegisterActivity.class, shadowOf(login).getNextStartedActivity());
		String name = "r" + System.nanoTime();
		type(reg, R.id.fast_reg_username_edit, name);
		type(reg, R.id.fast_reg_password_edit, "pw123");
		reg.findViewById(R.id.fast_reg_ok_btn).performClick();
		// Registering goes over the network, so the success screen is waited for rather than read
		// at once.
		RegisterSuccessActivity done = next(RegisterSuccessActivity.class, awaitStarted(reg));
		assertEquals(name, ((TextView) done.findViewById(R.id.reg_success_username_text)).getText().toString());
		done.findViewById(R.id.reg_success_login_btn).performClick();
		// The login screen opened from the success screen logs in by itself and starts the main
		// screen, and the name is saved in UserPrefs.
		Intent main = awaitStarted(next(LoginActivity.class, shadowOf(done).getNextStartedActivity()));
		assertEquals(S_MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(name, UserPrefs.create(context).getUsername());
	}

	@Test
	public void fullFormRefusesMismatchAndTakenName() throws Exception {
		FastRegisterActivity fast = start(FastRegisterActivity.class, null);
		fast.findViewById(R.id.fast_register_ok_btn).performClick();
		RegActivity reg = next(RegActivity.class, shadowOf(fast).getNextStartedActivity());
		type(reg, R.id.reg_username_edit, "demo");
		type(reg, R.id.reg_password_edit, "a");
		type(reg, R.id.reg_password_confirm_edit, "b");
		reg.findViewById(R.id.reg_titlebar_save_btn).performClick();
		// The mismatch is refused locally with a toast, before any request.
		assertEquals("两次输入的密码不一致!", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.reg_password_confirm_edit, "a");
		reg.findViewById(R.id.reg_titlebar_save_btn).performClick();
		// The first toast was the mismatch one, so a second toast means the server's answer has
		// arrived.
		await(() -> ShadowToast.shownToastCount() > 1 ? "" : null);
		assertEquals("用户名已存在!", ShadowToast.getTextOfLatestToast());
		// A taken name leaves the form open and starts no screen.
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void logOutFromMainScreenLeavesEmptyLoginForm() throws Exception {
		TestData.login(context, "tester");
		// Auto-login is set on, so the test can check that switching user turns it off.
		UserPrefs.create(context).setAutoLogin(true);
		S_MainActivity main = start(S_MainActivity.class, null);
		main.findViewById(R.id.main_username).performClick();
		LogOutActivity out = next(LogOutActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals("tester", ((TextView) out.findViewById(R.id.logout_username_text)).getText().toString());
		out.findViewById(R.id.logout_switch_user_btn).performClick();
		assertFalse(UserPrefs.create(context).isAutoLogin());
		LoginActivity login = next(LoginActivity.class, shadowOf(out).getNextStartedActivity());
		assertEquals("", ((EditText) login.findViewById(R.id.login_username_edit)).getText().toString());
		// The empty login form does not start another screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void demoIsOfferedRegisterOrSwitchUser() throws Exception {
		TestData.login(context, "demo");
		SettingSyncActivity sync = start(SettingSyncActivity.class, null);
		sync.findViewById(R.id.sync_sync_btn).performClick();
		// For the demo user the sync button starts no service. It shows a dialog whose OK button
		// leads to registration.
		assertNull(shadowOf(sync).getNextStartedService());
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		FastRegisterActivity fast = next(FastRegisterActivity.class, shadowOf(sync).getNextStartedActivity());
		fast.findViewById(R.id.fast_reg_switch_user_btn).performClick();
		LoginActivity login = next(LoginActivity.class, shadowOf(fast).getNextStartedActivity());
		assertEquals("", ((EditText) login.findViewById(R.id.login_username_edit)).getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void syncUploadsDownloadsDeletesAndLogs() throws Exception {
		String name = serverUser();
		DataManager data = new DataManager(context);
		income(data, "here");
		Integer here = ((Voucher) data.findNewVouchers().get(0)).getVoucherId();
		SettingSyncActivity sync = start(SettingSyncActivity.class, null);
		List<String> steps = new ArrayList<>();
		((TextView) sync.findViewById(R.id.sync_step_text)).addTextChangedListener(new android.text.TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void onTextChanged(CharSequence s, int a, int b, int c) {
				steps.add(s.toString());
			}

			public void afterTextChanged(android.text.Editable s) {
			}
		});
		runSync(sync);
		assertEquals("同步完成", steps.get(steps.size() - 1));
		// Putting the list in the failure message shows every recorded step when the check fails.
		assertTrue(steps.toString(), steps.size() > 11 && steps.contains("用户验证") && steps.contains("同步流水"));
		Voucher voucher = (Voucher) data.findById(here, Voucher.class);
		// A data id on the local voucher shows that the upload reached the server.
		assertNotNull("reached the stand-in", voucher.getDataId());
		// elsewhere: the same user adds a record to this book and deletes the one made here
		Map p = new HashMap();
		p.put("userName", name);
		p.put("password", Md5Util.md5("pw"));
		Map auth = post(R.string.as, "login.do", p, "appAuth");
		// The book is given to the server by its data id, as a string.
		auth.put("bookId", "" + data.getBook().getDataId());
		p.put("appAuth", XStreamUtil.toXmlWithAlias(auth, "appAuth"));
		Map aliases = new HashMap();
		aliases.put("tally", ArrayList.class);
		aliases.put("voucher", Voucher.class);
		aliases.put("entry", Entry.class);
		// The upload is the voucher's entries followed by the voucher itself, serialized with
		// these aliases. Sent to addVoucher, it creates a new server voucher whose id is kept as
		// "there".
		List tally = data.findEntries(here);
		tally.add(voucher);
		voucher.setRemark("elsewhere");
		p.put("tally", XStreamUtil.toXml(tally, aliases));
		Integer there = Integer.valueOf((String) post(R.string.zx, "addVoucher.do", p, "tallyIds").get("voucherId"));
		// The same list, now marked deleted, is sent to updateVoucher. The voucher still holds the
		// first upload's data id, so that record is the one marked deleted.
		voucher.setDeleted("1");
		p.put("tally", XStreamUtil.toXml(tally, aliases));
		post(R.string.zx, "updateVoucher.do", p, "ver");
		runSync(sync);
		Integer book = data.getBook().getBookId();
		// After the second sync the deleted voucher is gone locally, and the one added on the
		// server has arrived with its remark.
		assertNull(data.findByDataAndBook(voucher.getDataId(), book, Voucher.class));
		assertEquals("elsewhere", ((Voucher) data.findByDataAndBook(there, book, Voucher.class)).getRemark());
		// Two successful runs leave two log rows.
		assertEquals(2, ((ListView) sync.findViewById(R.id.sync_log_list)).getAdapter().getCount());
		assertEquals("默认账本 与线上进行了一次同步!成功", logRow(sync, 0));
	}

	@Test
	public void syncFailuresAreShownAndLogged() throws Exception {
		TestData.login(context, "tester");
		SettingSyncActivity sync = start(SettingSyncActivity.class, null);
		// the device's HTTP proxy points at a closed port: the stand-in can't be reached
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		System.setProperty("http.nonProxyHosts", "");
		try {
			runSync(sync);
		} finally {
			for (String key : new String[] { "http.proxyHost", "http.proxyPort", "http.nonProxyHosts" })
				System.clearProperty(key);
		}
		assertEquals("同步失败", ((TextView) sync.findViewById(R.id.sync_step_text)).getText().toString());
		assertEquals("同步失败!", ShadowToast.getTextOfLatestToast());
		assertEquals("默认账本 与线上进行了一次同步!失败", logRow(sync, 0));
		// stand-in up, but it refuses this user: asked to log in again, the run is logged as failed
		runSync(sync);
		android.app.AlertDialog refused = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("用户验证失败,请重新登录!", shadowOf(refused).getMessage().toString());
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the switch to the login screen started by the dialog's button.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
		// The earlier failed run's log row is now at index 1.
		assertEquals("默认账本 与线上进行了一次同步!失败", logRow(sync, 1));
	}

	@Test
	public void remindersArmAlarmsAndFire() throws Exception {
		serverUser();
		// The shadow records every alarm that the app sets, so the trigger times can be compared.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		SyncRemindActivity remind = start(SyncRemindActivity.class, new Intent().putExtra("remindType", "1"));
		remind.findViewById(R.id.sync_remind_time_text).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// List item 3, with 7:30 picked, gives the alarm time calculated below.
		shadowOf((ListView) remind.findViewById(R.id.sync_remind_list)).performItemClick(3);
		((CheckBox) remind.findViewById(R.id.sync_remind_enable)).setChecked(true);
		remind.findViewById(R.id.sync_remind_save_btn).performClick();
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DAY_OF_MONTH, 7);
		// The expected trigger is seven days from today at 07:30:00. Calendar.set leaves the
		// current milliseconds in place, so both times are compared in whole seconds.
		at.set(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH), 7, 30, 0);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(at.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
		// Clearing the alarms makes the next lookup return only an alarm set after this point.
		alarms.getScheduledAlarms().clear();
		// the alarm fires: the tally reminder shows, and its button sets the next one
		new RemindReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
		RemindShowActivity shown = next(RemindShowActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("您至少0天未记账了!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		// The dialog's negative button sets the same seven-day alarm again and finishes the
		// screen.
		assertEquals(at.getTimeInMillis() / 1000, alarms.getNextScheduledAlarm().triggerAtTime / 1000);
		assertTrue(shown.isFinishing());
		alarms.getScheduledAlarms().clear();
		// backup reminder: on, then the alarm runs an upload-only sync and sets the next alarm
		DataManager data = new DataManager(context);
		income(data, "backup");
		remind = start(SyncRemindActivity.class, null);
		((CheckBox) remind.findViewById(R.id.sync_remind_enable)).setChecked(true);
		remind.findViewById(R.id.sync_remind_save_btn).performClick();
		alarm = alarms.getNextScheduledAlarm();
		alarms.getScheduledAlarms().clear();
		new RemindReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
		// The receiver only starts SyncService, so the test builds the service and starts it by
		// hand with start id 2.
		Robolectric.buildService(SyncService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 2);
		// The first sync log for the tenant marks the end of the run. Its type and status are
		// checked below, and no new vouchers remain to upload.
		SyncLog log = await(() -> data.findSyncLogs(data.getTenantId()).isEmpty() ? null : (SyncLog) data.findSyncLogs(data.getTenantId()).get(0));
		assertEquals("0", log.getAppType());
		assertEquals("1", log.getStatus());
		assertTrue(data.findNewVouchers().isEmpty());
		assertNotNull(alarms.getNextScheduledAlarm());
		// off: the alarm is cancelled
		remind = start(SyncRemindActivity.class, null);
		((CheckBox) remind.findViewById(R.id.sync_remind_enable)).setChecked(false);
		// Saving with the box unchecked removes the alarm, so none is left scheduled.
		remind.findViewById(R.id.sync_remind_save_btn).performClick();
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void uncaughtExceptionIsReportedToStandIn() throws Exception {
		TestData.login(context, "crasher");
		CrashHandler handler = CrashHandler.getInstance();
		handler.init(context);
		// uncaughtException would end the process after reporting: take its report step alone
		Method report = CrashHandler.class.getDeclaredMethod("reportException", Throwable.class);
		// The method is looked up as declared on the class, and setAccessible allows it to be
		// invoked regardless of its access level.
		report.setAccessible(true);
		// The unique message makes the last request saved by the server the one from this call.
		String message = "boom" + System.nanoTime();
		// The report step must return true. The server stores the top-level message, not the
		// cause's, along with the user name as remark and the platform.
		assertEquals(true, report.invoke(handler, new IllegalStateException(message, new RuntimeException("cause"))));
		Map<String, String> saved = TestServer.saved().get(TestServer.saved().size() - 1);
		assertEquals(message, saved.get("exception"));
		assertEquals("crasher", saved.get("remark"));
		assertEquals("android", saved.get("platForm"));
	}
}
