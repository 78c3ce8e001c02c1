/*
 * Drives the main screens, news, update check, portrait, feedback, report and lock against
 * TestServer and a local user set up before each test. A test acts on a screen, then uses
 * LoginTest.started() to take the next launched intent and often builds that target activity to
 * prove it starts. Work that finishes off the main thread is polled with LoginTest.await(), which
 * repeats its supplier until it returns non-null. Tests of the full MainActivity first set the
 * static BaseApplication.edition to 3.
 */
package com.cyvimex.activity.main;

import static com.cyvimex.activity.LoginTest.await;
import static com.cyvimex.activity.LoginTest.localUser;
import static com.cyvimex.activity.LoginTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvimex.TestApplication;
import com.cyvimex.activity.flow.FlowActivity;
import com.cyvimex.activity.global.PickTagActivity;
import com.cyvimex.activity.other.PasswordVerifyActivity;
import com.cyvimex.activity.other.SettingActivity;
import com.cyvimex.activity.report.ReportMainActivity;
import com.cyvimex.activity.tally.S_TallyActivity;
import com.cyvimex.activity.tally.TallyActivity;
import com.cyvimex.common.base.BaseApplication;
import com.cyvimex.common.support.SessionManager;
import com.cyvimex.common.util.StorageUtil;
import com.cyvimex.common.util.UserPrefs;
import com.cyvimex.data.DataManager;
import com.cyvimex.data.TestData;
import com.cyvimex.domain.BizType;
import com.cyvimex.domain.News;
import com.cyvimex.domain.Subject;
import com.cyvimex.domain.Tag;
import com.cyvimex.server.TestServer;
import com.cyvimex.simple.R;
import com.cyvimex.widget.ArcMenu;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private Context context;
	private DataManager data;

	@Before
	public void setUp() {
		// The server is started before any screen is built, because the news, version and feedback
		// calls go to it; feedback posts can be read back through TestServer.saved().
		TestServer.start();
		context = RuntimeEnvironment.getApplication();
		// The DataManager of the freshly set-up local user backs record() and the data assertions.
		data = localUser(context, "dave");
		// the news thread is tested on its own
		SessionManager.getInstance(context).setNewsThreadStarted(true);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the view, checks the screen started and that it sets up; returns its intent. */
	private static Intent opens(Activity from, View view, Class<? extends Activity> type) throws Exception {
		// The click must come first, because started() takes the next launched intent and so
		// consumes one launch per call.
		view.performClick();
		Intent intent = started(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() runs the target through create, start and resume with the captured intent, so
		// its startup reads exactly the extras the click supplied.
		Robolectric.buildActivity(type, intent).setup();
		return intent;
	}

	private void record(int bizType, double amount, String cate) {
		// The first subject found for cate is used. Category "3" is saved as income and any other
		// as expense, always on the account of type "1", dated now. assertTrue requires the save
		// to report success.
		Subject category = (Subject) data.findSubjects(cate, 0).get(0);
		assertTrue("3".equals(cate)
				? data.saveIncome(data.findBizType(bizType), amount, data.findAccountByType("1"), category, new Date(), null, null, null, null)
				: data.saveExpense(data.findBizType(bizType), amount, data.findAccountByType("1"), category, new Date(), null, null, null, null));
	}

	private static Dialog dialog() throws Exception {
		// Waits until some dialog has been shown, since the update dialog appears only after the
		// version check answers.
		return await(ShadowDialog::getLatestDialog);
	}

	@Test
	public void simpleMainShowsTotalsAndEachWayOut() throws Exception {
		// Records 12.5 income under category 3 and 3 expense under category 4; the month and week
		// fields below show these amounts with two decimals and the currency sign.
		record(11, 12.5, "3");
		record(20, 3, "4");
		S_MainActivity m = Robolectric.buildActivity(S_MainActivity.class).setup().get();
		assertEquals("dave", text(m, R.id.main_username));
		assertEquals("¥12.50", text(m, R.id.main_month_text));
		assertEquals("¥3.00", text(m, R.id.main_week_text));
		assertEquals("0", text(m, R.id.main_msg_count));

		ArcMenu arc = (ArcMenu) m.findViewById(R.id.arc_menu);
		arc.toggle();
		assertTrue(arc.isOpen());
		// When the arc menu is open, back only closes it and does not ask to exit.
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(arc.isOpen());
		ViewGroup items = (ViewGroup) arc.findViewById(R.id.item_layout);
		Class[] targets = { SettingActivity.class, FlowActivity.class, ReportMainActivity.class };
		// The arc items, in child order, open settings, flow and report. After each launch the
		// test waits for the menu to close before toggling it again.
		for (int i = 0; i < 3; i++) {
			arc.toggle();
			opens(m, items.getChildAt(i), targets[i]);
			await(() -> arc.isOpen() ? null : "");
		}
		// The income field opens the simple tally screen with biz type 11, and the expense field
		// opens it with biz type 20.
		assertEquals(11, opens(m, m.findViewById(R.id.main_income_text), S_TallyActivity.class).getIntExtra("biz_type_id", 0));
		assertEquals(20, opens(m, m.findViewById(R.id.main_expense_text), S_TallyActivity.class).getIntExtra("biz_type_id", 0));

		// back asks before leaving
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// With the menu closed, back shows the exit question, and its OK sets
		// TestApplication.terminated.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您现在确定要退出么?", ((TextView) ask.findViewById(R.id.message)).getText().toString());
		ask.findViewById(R.id.positiveButton).performClick();
		assertTrue(TestApplication.terminated);
	}

	@Test
	public void everySettingsRowOpensItsScreen() throws Exception {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Each row must start exactly one activity. The class is resolved from the intent's
		// component so that every target can be built and set up.
		int[] rows = { R.id.setting_book_layout, R.id.setting_sync_btn, R.id.setting_clear_btn, R.id.setting_default_account_text,
				R.id.setting_income_category_layout, R.id.setting_expanse_category_layout, R.id.setting_account_layout,
				R.id.setting_tag_layout, R.id.setting_payee_layout, R.id.setting_rate_layout, R.id.setting_lock_layout,
				R.id.setting_tally_remind_layout, R.id.setting_sync_remind_layout, R.id.setting_skin_layout,
				R.id.setting_about_layout, R.id.setting_help_layout };
		for (int row : rows) {
			s.findViewById(row).performClick();
			Intent intent = started(s);
			Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		}
		s.findViewById(R.id.setting_recommend_layout).performClick();
		// The recommend row does not open an app screen but starts a share intent.
		assertEquals(Intent.ACTION_SEND, started(s).getAction());
	}

	@Test
	public void newsComeDownOnceAndAreRead() throws Exception {
		// News syncing is turned back on for this test only, because setUp marks the thread as
		// already started.
		SessionManager.getInstance(context).setNewsThreadStarted(false);
		final S_MainActivity m = Robolectric.buildActivity(S_MainActivity.class).setup().get();
		// Waits for the sync thread to store the two news items served, shown as the unread count
		// 2.
		await(() -> "2".equals(text(m, R.id.main_msg_count)) ? "" : null);
		// a second start asks with the ids held: nothing new comes down
		SessionManager.getInstance(context).setNewsThreadStarted(false);
		final S_MainActivity again = Robolectric.buildActivity(S_MainActivity.class).setup().get();
		// Waits until no SMainNewsSyncThread is alive, so that requestParams holds the finished
		// second request. That request carries newsIds, and still only two items are stored.
		await(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof SMainNewsSyncThread) ? null : "");
		assertTrue(again.requestParams.containsKey("newsIds"));
		assertEquals(2, data.getNewsList().size());

		NewsActivity list = Robolectric.buildActivity(NewsActivity.class, opens(m, m.findViewById(R.id.main_msg_count), NewsActivity.class)).setup().get();
		ListView listView = (ListView) list.findViewById(android.R.id.list);
		// Clicking row 0 opens its detail screen. Reading it marks the item scanned off the main
		// thread, so the unread count dropping to 1 is awaited.
		listView.performItemClick(null, 0, 0);
		Intent detail = started(list);
		NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get();
		assertEquals(((News) list.newsList.get(0)).getTitle(), text(d, R.id.news_detail_title));
		await(() -> data.getUnreadCount() == 1 && "1".equals(((News) list.newsList.get(0)).getScanned()) ? "" : null);

		// Menu item 1 on position 0 removes that row, leaving one. The RoboMenuItem subclass
		// supplies the adapter menu info that a real long press would give.
		list.onContextItemSelected(new RoboMenuItem(1) {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		assertEquals(1, listView.getAdapter().getCount());
		assertTrue(list.findViewById(R.id.news_titlebar_read).isEnabled());
		// The mark-all-read button clears every unread item and then disables itself.
		list.findViewById(R.id.news_titlebar_read).performClick();
		assertEquals(0, (int) data.getUnreadCount());
		assertFalse(list.findViewById(R.id.news_titlebar_read).isEnabled());
	}

	@Test
	public void newerVersionOffersTheDownloadOnBothMainScreens() throws Exception {
		S_MainActivity m = Robolectric.buildActivity(S_MainActivity.class).setup().get();
		// the stand-in publishes version 2 (optional); this app is 1
		dialog().findViewById(R.id.positiveButton).performClick();
		Intent install = started(m);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(StorageUtil.getExternalStorageDir(), "simple-1.1.apk"), apk);
		assertTrue(apk.length() > 0);
		apk.delete();

		// forced: an AlertDialog; the same version: no dialog
		ShadowDialog.reset();
		Map<String, String> version = new HashMap<>();
		version.put("versionCode", "1");
		// Message what 1 with a versionMap is handed straight to handleMessage, so the dialog
		// decision runs synchronously. Its appUrl names the file that the forced dialog's positive
		// button fetches.
		Message msg = m.handler.obtainMessage(1);
		msg.getData().putSerializable("versionMap", (HashMap) version);
		m.handler.handleMessage(msg);
		assertNull(ShadowDialog.getLatestDialog());
		version.put("versionCode", "3");
		version.put("compulsory", "1");
		version.put("appUrl", "simple-1.1.apk");
		msg.getData().putSerializable("versionMap", (HashMap) version);
		m.handler.handleMessage(msg);
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// delete() returns true only if the downloaded APK exists.
		assertTrue(new File(started(m).getData().getPath()).delete());

		BaseApplication.edition = 3;
		ShadowDialog.reset();
		MainActivity full = Robolectric.buildActivity(MainActivity.class).setup().get();
		dialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(new File(started(full).getData().getPath()).delete());
	}

	@Test
	public void fullMainGridPagesButtonsAndShortcuts() throws Exception {
		BaseApplication.edition = 3;
		// These seven biz types, together with type 11, give enough favourites for two grid pages.
		// That is why two page dots are expected, with the first one marked.
		for (int id : new int[] { 12, 13, 22, 31, 32, 40, 41 }) {
			BizType type = data.findBizType(id);
			type.setFavorite("1");
			data.update(type);
		}
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		assertEquals("默认账本", text(m, R.id.main_book_text));
		ViewGroup dots = (ViewGroup) m.findViewById(R.id.main_page_layout);
		assertEquals(2, dots.getChildCount());
		assertEquals(R.drawable.ck_state_dot_p, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		View pages = m.findViewById(R.id.main_scroll_layout);
		long t = SystemClock.uptimeMillis();
		// Builds a synthetic leftward drag from x=300 through 200 and 40 to an up at 20, each
		// event 20 ms after the last. The drag turns to page two, so the dots swap.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 300 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_MOVE, 40 }, { MotionEvent.ACTION_UP, 20 } })
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, e[0], e[1], 50, 0));
		assertEquals(R.drawable.ck_state_dot_p, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.ck_state_dot_n, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

		int[] buttons = { R.id.main_book_layout, R.id.main_username, R.id.main_msg_count, R.id.main_flow_btn, R.id.main_report_btn, R.id.main_account_btn };
		for (int id : buttons) {
			m.findViewById(id).performClick();
			Intent intent = started(m);
			Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		}

		// The two grid pages carry view ids 100 and 101. Item 0 of page one opens the tally screen
		// for type 11, and item 2 of page two opens the shortcut list.
		GridView first = (GridView) m.findViewById(100), second = (GridView) m.findViewById(101);
		first.performItemClick(null, 0, 0);
		Intent tally = started(m);
		assertEquals(TallyActivity.class.getName(), tally.getComponent().getClassName());
		assertEquals(11, tally.getIntExtra("biz_type_id", 0));
		Robolectric.buildActivity(TallyActivity.class, tally).setup();
		assertEquals(3, second.getAdapter().getCount());
		second.performItemClick(null, 2, 2);
		ShortcutActivity shortcuts = Robolectric.buildActivity(ShortcutActivity.class, started(m)).setup().visible().get();
		// row 1 is the first favourite (11): leaving the favourites takes it off the grid at once
		ListView rows = (ListView) shortcuts.findViewById(android.R.id.list);
		rows.getChildAt(1).findViewById(R.id.save_or_remove).performClick();
		// The main looper is drained so that the posted rebuild of the favourites grid runs before
		// the counts are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((GridView) m.findViewById(101)).getAdapter().getCount());
		assertEquals(12, ((BizType) m.favoriteTypes.get(0)).getBizTypeId().intValue());
		// the rebuilt grid shows its first page, as its dots do
		assertEquals(0, pages.getScrollX());
		assertEquals(R.drawable.ck_state_dot_p, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
	}

	@Test
	public void portraitFromGalleryAndCameraIsKept() throws Exception {
		BaseApplication.edition = 3;
		// The launcher icon from the sources serves as a real image file.
		File png = new File("src/main/res/drawable/ic_launcher.png");
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = screen.get();
		// Source 1, the gallery, is tried first, and then source 0, the camera, which is told
		// where to write through EXTRA_OUTPUT.
		for (int source = 1; source >= 0; source--) {
			m.findViewById(R.id.main_portrait_image).performClick();
			ListView choices = (ListView) ((ViewGroup) dialog().findViewById(R.id.dialog_content_layout)).getChildAt(0);
			choices.performItemClick(null, source, source);
			Intent request = shadowOf(m).getNextStartedActivityForResult().intent;
			File picture = new File(StorageUtil.getAppStorageDir(), "p" + source + ".png");
			if (source == 0) {
				picture = new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
				// the screen is recreated while the camera is in front
				m = screen.recreate().get();
			}
			Files.copy(png.toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
			shadowOf(m).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
			// The user's stored portrait path becomes the received file in both cases.
			assertEquals(picture.getPath(), SessionManager.getInstance(context).getUser().getPic());
		}
		// A newly built screen loads the kept portrait as a bitmap.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(((ImageView) again.findViewById(R.id.main_portrait_image)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void feedbackReachesTheServerAndWeiboOpensBrowser() throws Exception {
		TickActivity tick = Robolectric.buildActivity(TickActivity.class).setup().get();
		// Sending empty feedback is refused with a toast, before any user switch.
		tick.findViewById(R.id.setting_tick_commit_btn).performClick();
		assertEquals("反馈信息不能为空!", ShadowToast.getTextOfLatestToast());
		// Each user's post is expected to carry that user's id, 7 for dave and 4 for demo, in the
		// last entry the server saved.
		String[] users = { "dave", "demo" }, ids = { "7", "4" };
		for (int i = 0; i < 2; i++) {
			TestData.login(context, users[i]);
			tick = Robolectric.buildActivity(TickActivity.class).setup().get();
			((EditText) tick.findViewById(R.id.setting_tick_edit)).setText("好用" + i);
			tick.findViewById(R.id.setting_tick_commit_btn).performClick();
			assertEquals("感谢您的反馈信息!!!", ShadowToast.getTextOfLatestToast());
			List<Map<String, String>> saved = TestServer.saved();
			Map<String, String> last = saved.get(saved.size() - 1);
			assertEquals("好用" + i, last.get("content"));
			assertEquals(ids[i], last.get("userId"));
		}

		WeiboActivity weibo = Robolectric.buildActivity(WeiboActivity.class).setup().get();
		weibo.findViewById(R.id.weibo_attent_tecent).performClick();
		// The Tencent link opens its address as the intent data; the Sina link is checked only for
		// the VIEW action.
		assertEquals("http://t.qq.com/", started(weibo).getDataString());
		weibo.findViewById(R.id.weibo_attent_sina).performClick();
		assertEquals(Intent.ACTION_VIEW, started(weibo).getAction());
	}

	@Test
	public void reportShowsThisMonthsExpensePerCategory() throws Exception {
		// With no expenses this month, the chart's first series has no values.
		GraphicalView empty = (GraphicalView) ((ViewGroup) Robolectric.buildActivity(ReportMainActivity.class).setup().get().findViewById(R.id.report_chart_layout)).getChildAt(0);
		assertEquals(0, empty.dataset.series.get(0).values.size());
		record(20, 8, "4");
		// Two expenses of 8 and 4.5 in the same category add up to 12.5 as its first value, and
		// the x label at 1.0 is that category's name.
		record(20, 4.5, "4");
		GraphicalView chart = (GraphicalView) ((ViewGroup) Robolectric.buildActivity(ReportMainActivity.class).setup().get().findViewById(R.id.report_chart_layout)).getChildAt(0);
		assertEquals(12.5, chart.dataset.series.get(0).values.get(0), 0.001);
		assertEquals("餐饮", chart.renderer.labels.get(1.0));
	}

	@Test
	public void pickTagReturnsTheCheckedTags() throws Exception {
		for (String name : new String[] { "出差", "聚餐" }) {
			Tag tag = new Tag();
			tag.setTagName(name);
			tag.setBookId(data.getBook().getBookId());
			data.insert(tag);
		}
		PickTagActivity pick = Robolectric.buildActivity(PickTagActivity.class).setup().get();
		ListView list = (ListView) pick.findViewById(android.R.id.list);
		// Clicking row 1 checks the second tag, so OK returns a one-element "tags" list in the
		// result intent.
		list.performItemClick(list.getChildAt(1), 1, 1);
		pick.findViewById(R.id.pick_tag_ok_btn).performClick();
		List tags = (List) shadowOf(pick).getResultIntent().getSerializableExtra("tags");
		assertEquals(1, tags.size());
		assertEquals("聚餐", ((Tag) tags.get(0)).getTagName());
	}

	@Test
	public void lockAsksOnlyWhenComingBackToTheApp() throws Exception {
		// Locking is switched on only after the main screen is already running.
		ActivityController<S_MainActivity> main = Robolectric.buildActivity(S_MainActivity.class).setup();
		UserPrefs.create(context).setLockState(true);
		// to another screen of the app and back: no question
		ActivityController<NewsActivity> news = Robolectric.buildActivity(NewsActivity.class).setup();
		// This mirrors an in-app switch: the other screen pauses before main restarts and stops
		// after main resumes, so no verification starts.
		main.pause().stop();
		news.pause();
		main.restart().resume();
		news.stop().destroy();
		assertNull(shadowOf(main.get()).getNextStartedActivity());
		// Home, then back to the app
		main.pause().stop().restart().resume();
		Intent verify = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(PasswordVerifyActivity.class.getName(), verify.getComponent().getClassName());
		assertEquals(S_MainActivity.class, verify.getSerializableExtra("targetClass"));
	}

	@Test
	public void lockOnANewStartReopensTheScreenWithItsExtras() throws Exception {
		UserPrefs.create(context).setLockState(true);
		UserPrefs.create(context).setLockPassword("1234");
		// A locked fresh start of the tally screen finishes it and opens verification.
		S_TallyActivity expense = Robolectric.buildActivity(S_TallyActivity.class, new Intent().putExtra("biz_type_id", 20)).setup().get();
		Intent verify = shadowOf(expense).getNextStartedActivity();
		assertTrue(expense.isFinishing());
		PasswordVerifyActivity v = Robolectric.buildActivity(PasswordVerifyActivity.class, verify).setup().get();
		((EditText) v.findViewById(R.id.password_verify_edit)).setText("1234");
		v.findViewById(R.id.password_verify_ok_btn).performClick();
		// The correct password reopens the tally screen with its original biz_type_id extra
		// intact.
		Intent back = shadowOf(v).getNextStartedActivity();
		assertEquals(S_TallyActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(20, back.getIntExtra("biz_type_id", 0));
	}
}
