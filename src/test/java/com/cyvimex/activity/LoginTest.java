/*
 * Robolectric tests of the login screen that run against a local TestServer, with the database
 * reset before each test. Each test fills LoginActivity's username and password fields and presses
 * its buttons, then checks which activity it starts, which toast it shows and what DataManager
 * holds afterwards. Login work runs on real background threads, so await polls the main looper
 * until a probe yields a value, and started uses it to wait for the next started activity. post
 * calls the app API directly to create server users, books and vouchers before the UI logs in.
 */
package com.cyvimex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.cyvimex.activity.global.PickBook;
import com.cyvimex.activity.main.MainActivity;
import com.cyvimex.activity.main.S_MainActivity;
import com.cyvimex.activity.other.PasswordVerifyActivity;
import com.cyvimex.common.base.BaseApplication;
import com.cyvimex.common.core.HttpClient;
import com.cyvimex.common.core.HttpResponse;
import com.cyvimex.common.util.Md5Util;
import com.cyvimex.common.util.UserPrefs;
import com.cyvimex.common.util.XStreamUtil;
import com.cyvimex.data.DataManager;
import com.cyvimex.data.TestData;
import com.cyvimex.domain.Book;
import com.cyvimex.domain.Subject;
import com.cyvimex.server.TestServer;
import com.cyvimex.simple.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private Context context;

	@Before
	public void setUp() {
		// The server has to be up before any test posts or logs in. The per-test database reset
		// keeps users saved by one test out of the next.
		TestServer.start();
		context = RuntimeEnvironment.getApplication();
		TestData.resetDb(context);
	}

	/** Idles the main looper until the probe gives a non-null value (background threads run for real). */
	public static <T> T await(Callable<T> probe) throws Exception {
		// 600 rounds with a 20 ms sleep cap the wait at roughly 12 seconds, plus idle and probe
		// time. The looper is idled before each probe so that callbacks posted by background
		// threads have run when the probe checks.
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = probe.call();
			if (value != null)
				return value;
			Thread.sleep(20);
		}
		// Reaching the limit fails the test with "timed out" instead of hanging it.
		throw new AssertionError("timed out");
	}

	public static Intent started(final Activity activity) throws Exception {
		// getNextStartedActivity returns null until a start is recorded, so it works as a probe.
		// It also consumes the recorded intent, so a second call only sees a later start.
		return await(() -> shadowOf(activity).getNextStartedActivity());
	}

	/** A user saved on this device, whose book came from the server (it has a dataId). */
	public static DataManager localUser(Context context, String name) {
		DataManager data = TestData.login(context, name);
		Book book = data.getBook();
		// Copying the local bookId into dataId is what gives the book a dataId here. update stores
		// the change before any login form reads it.
		book.setDataId(book.getBookId());
		data.update(book);
		return data;
	}

	private static LoginActivity form() {
		// Every test that types credentials opens the form with switch_user_model set to true. The
		// auto-login tests build it without extras instead.
		return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("switch_user_model", true)).setup().get();
	}

	private static void login(LoginActivity a, String name, String password) {
		a.usernameEdit.setText(name);
		a.passwordEdit.setText(password);
		// The click returns before any background login finishes, so callers that expect a start
		// use started rather than checking at once.
		a.findViewById(R.id.login_ok_btn).performClick();
	}

	/** Posts to the stand-in as the app does; returns the doc. */
	private static String post(String action, String... pairs) {
		// pairs alternate key and value, so ("appAuth", auth) becomes {appAuth=auth}. An odd count
		// makes pairs[i + 1] throw ArrayIndexOutOfBoundsException.
		Map<String, String> params = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2)
			params.put(pairs[i], pairs[i + 1]);
		// With action "register" the URL is TestServer.URL + "/api/app!register.do".
		HttpResponse r = new HttpClient().post(TestServer.URL + "/api/app!" + action + ".do", params);
		// The server's message is the assertion text, so any code other than "9999" fails the test
		// and shows what the server said.
		assertEquals(r.getMessage(), "9999", r.getCode());
		return r.getDoc();
	}

	@Test
	public void localUserLogsIntoEitherMainScreen() throws Exception {
		localUser(context, "alice");
		LoginActivity a = form();
		login(a, "alice", "");
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		// A non-null animation on the password field shows it was shaken along with the toast.
		assertNotNull(a.passwordEdit.getAnimation());
		// not the local password: the stand-in refuses it (alice is not a server user) with its message
		a.passwordEdit.clearAnimation();
		login(a, "alice", "wrong");
		assertTrue(ShadowToast.showedToast("用户名或密码错误!"));
		assertNotNull(a.passwordEdit.getAnimation());
		// After a refused password nothing is started and the form stays open.
		assertNull(shadowOf(a).getNextStartedActivity());

		// The matching local password leads to S_MainActivity under the default edition, finishes
		// the form and turns auto-login on.
		login(a, "alice", "alice");
		Intent main = started(a);
		assertEquals(S_MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertTrue(UserPrefs.create(context).isAutoLogin());

		// With edition set to 3, the same login leads to MainActivity instead. A fresh form is
		// needed because the first one has finished.
		BaseApplication.edition = 3;
		login(a = form(), "alice", "alice");
		main = started(a);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		MainActivity full = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// three favourite biz types and the slot that adds more
		assertEquals(4, ((GridView) full.findViewById(100)).getAdapter().getCount());
	}

	@Test
	public void firstLoginDownloadsTheBookThenWorksOffline() throws Exception {
		// The nanoTime suffix gives each run a new user name, so registering never meets a user
		// left from an earlier run.
		String name = "first" + System.nanoTime();
		// The password is sent as its MD5, as the app sends it. The returned doc is the appAuth
		// used by later calls.
		String auth = post("register", "userName", name, "password", Md5Util.md5("pw1"), "nickname", name);
		// addBook adds a second book, so the login has two books to offer (checked further down).
		TestServer.addBook(name, "旅行账本");
		String books = post("qryBooks", "appAuth", auth);
		// (?s) lets .*? cross line breaks, and the first <bookId> wins:
		// "...<bookId>42</bookId>..." gives "42". If there is no match, replaceFirst returns the
		// doc unchanged.
		String bookId = books.replaceFirst("(?s).*?<bookId>(\\d+)</bookId>.*", "$1");
		// The bookId is placed inside appAuth so that the payee, tag, exchange and voucher calls
		// below go to that book.
		auth = auth.replace("</appAuth>", "<bookId>" + bookId + "</bookId></appAuth>");
		// One payee, one tag and one exchange are seeded here, matching the counts of 1 checked
		// after the download.
		post("addPayee", "appAuth", auth, "payee", "<payee><payeeName>房东</payeeName></payee>");
		post("addTag", "appAuth", auth, "tag", "<tag><tagName>出差</tagName><tagType>0</tagType></tag>");
		post("addExchange", "appAuth", auth, "exchange", "<exchange><currencyId>2</currencyId><rate>7.0</rate></exchange>");
		Map<String, Integer> ids = new HashMap<>();
		Map<String, Class> aliases = new HashMap<>();
		aliases.put("subjects", List.class);
		aliases.put("subject", Subject.class);
		// The aliases map the <subjects> root to a List and each <subject> to Subject. This lets
		// the voucher entries below refer to subjects by name.
		for (Object o : (List) XStreamUtil.fromXml(post("qrySubjects", "appAuth", auth), aliases))
			ids.put(((Subject) o).getSubjectName(), ((Subject) o).getSubjectId());
		// The template fields in order are amount, drcr, entryNo, sign and subjectId, each entry
		// carrying 30.0.
		String entry = "<entry><amount>30.0</amount><drcr>%s</drcr><entryNo>%s</entryNo><sign>%s</sign><subjectId>%s</subjectId></entry>";
		// Two entries with bizType 20, dated today at noon UTC: 现金 with drcr 1, entryNo 0, sign
		// -1, and 餐饮 with drcr 0, entryNo 1, sign 1. Together they give the 30.0 expense total
		// checked below.
		post("addVoucher", "appAuth", auth, "tally", "<tally><voucher><bizType>20</bizType><tradeTime>"
				+ new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 12:00:00.0 UTC</tradeTime></voucher>"
				+ String.format(entry, 1, 0, -1, ids.get("现金")) + String.format(entry, 0, 1, 1, ids.get("餐饮")) + "</tally>");

		LoginActivity a = form();
		login(a, name, "pw1");
		Intent pick = started(a);
		assertEquals(PickBook.class.getName(), pick.getComponent().getClassName());
		// The two books are the one the user was registered with, still present, and the one added
		// above.
		assertEquals(2, ((List) pick.getSerializableExtra("bookList")).size());
		// leaving the list by back still answers (the first book), so the waiting login goes on
		Activity picker = Robolectric.buildActivity(PickBook.class, pick).setup().get();
		// Robolectric does not deliver activity results on its own, so receiveResult passes the
		// picker's result back to the waiting login.
		picker.onBackPressed();
		shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		Intent main = started(a);
		assertEquals(S_MainActivity.class.getName(), main.getComponent().getClassName());

		DataManager data = new DataManager(context);
		// The downloaded book's dataId is the server bookId used for all the seeding calls.
		assertEquals(bookId, "" + data.getBook().getDataId());
		assertEquals(1, data.findPayees().size());
		assertEquals(1, data.findTags(null).size());
		assertEquals(1, data.getExchanges().size());
		assertEquals(5, data.findSubjects("4", 0).size());
		assertEquals(1, (int) data.countAccounts());
		// The wide date range covers today's voucher, whatever day the test runs.
		assertEquals(30.0, data.getExpenseTotal("2000-01-01", "2100-01-01"), 0.001);

		// with the stand-in down: the local user still logs in, an unknown one gets the network error
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		// An empty nonProxyHosts stops Java's default localhost exemption, so calls to the local
		// server also go through the dead proxy.
		System.setProperty("http.nonProxyHosts", "");
		try {
			login(a = form(), "nobody", "pw");
			// The expected message comes from making the same failing call here, rather than from
			// a fixed string.
			String down = new HttpClient().post(TestServer.URL + "/api/app!login.do", new HashMap()).getMessage();
			assertTrue(down, down.startsWith("网络连接异常") && ShadowToast.showedToast(down));
			assertNull(shadowOf(a).getNextStartedActivity());
			assertFalse(a.isFinishing());
			// The user downloaded earlier still logs in with no network, from local data.
			login(a, name, "pw1");
			assertEquals(S_MainActivity.class.getName(), started(a).getComponent().getClassName());
		} finally {
			// The proxy properties are cleared even on failure, so later tests reach the server
			// again.
			for (String key : new String[] { "http.proxyHost", "http.proxyPort", "http.nonProxyHosts" })
				System.clearProperty(key);
		}
	}

	@Test
	public void aServerUserWithNoBookIsToldTheLoginFailed() throws Exception {
		String name = "nobook" + System.nanoTime();
		post("register", "userName", name, "password", Md5Util.md5("pw"), "nickname", name);
		// dropBooks removes every book of the new user before the login.
		TestServer.dropBooks(name);
		LoginActivity a = form();
		login(a, name, "pw");
		// The failure toast comes from background work, so the probe turns a shown toast into a
		// non-null "" for await.
		await(() -> ShadowToast.showedToast("登录失败!") ? "" : null);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	@Test
	public void trialLogsInAsDemoWithALocalBook() throws Exception {
		// Edition 3 makes the trial land on MainActivity.
		BaseApplication.edition = 3;
		LoginActivity a = form();
		a.findViewById(R.id.login_trial_btn).performClick();
		assertEquals(MainActivity.class.getName(), started(a).getComponent().getClassName());
		DataManager data = new DataManager(context);
		assertEquals("demo", data.getSession().getUser().getUsername());
		// A null dataId shows the demo book was created locally and not downloaded.
		assertNull(data.getBook().getDataId());
		assertEquals(5, data.findSubjects("4", 0).size());
		assertEquals(1, (int) data.countAccounts());
		assertFalse(UserPrefs.create(context).isAutoLogin());
		// the next start shows the form: demo is not logged in again by itself
		a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Idling runs anything onCreate posted, so a delayed auto-login would show up as a started
		// activity.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void savedUserLogsInAutomatically() throws Exception {
		localUser(context, "carol");
		UserPrefs.create(context).setAutoLogin(true);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("carol", a.usernameEdit.getText().toString());
		// The saved password is shown as five asterisks, not as its real text.
		assertEquals("*****", a.passwordEdit.getText().toString());
		assertEquals(S_MainActivity.class.getName(), started(a).getComponent().getClassName());
	}

	@Test
	public void withTheLockOnANewStartAsksBeforeTheSavedUserIsLoggedIn() throws Exception {
		localUser(context, "erin");
		UserPrefs prefs = UserPrefs.create(context);
		prefs.setAutoLogin(true);
		prefs.setLockState(true);
		prefs.setLockPassword("1234");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent verify = started(a);
		assertEquals(PasswordVerifyActivity.class.getName(), verify.getComponent().getClassName());
		// Idling again shows that the login waits for the lock check and starts nothing else
		// meanwhile.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(a).getNextStartedActivity());
		PasswordVerifyActivity v = Robolectric.buildActivity(PasswordVerifyActivity.class, verify).setup().get();
		((EditText) v.findViewById(R.id.password_verify_edit)).setText("1234");
		v.findViewById(R.id.password_verify_ok_btn).performClick();
		// Entering the right lock password starts a new LoginActivity, and building it from that
		// intent completes the automatic login.
		a = Robolectric.buildActivity(LoginActivity.class, started(v)).setup().get();
		assertEquals(S_MainActivity.class.getName(), started(a).getComponent().getClassName());
	}
}
