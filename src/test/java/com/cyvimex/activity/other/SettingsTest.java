/*
 * Robolectric tests that drive the settings screens for default settings, books, categories, tags,
 * payees and exchange rates, either as the local demo user through TestData.login or as a newly
 * registered user on TestServer through serverLogin. Each test must log in first, because every
 * screen reads the user and book from the session that login sets. For a server user, saves run
 * off the main thread, so the tests wait with waitFor and then confirm the upload by reading the
 * server's copy through remote. The helpers next, pickWheel, row and menu act for the user: they
 * open the next screen, turn a dialog wheel, build a list row and choose a context-menu item.
 */
package com.cyvimex.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvimex.activity.LoginActivity;
import com.cyvimex.activity.tally.S_TallyActivity;
import com.cyvimex.common.base.BaseApplication;
import com.cyvimex.common.core.HttpClient;
import com.cyvimex.common.support.SessionManager;
import com.cyvimex.common.util.Md5Util;
import com.cyvimex.common.util.XStreamUtil;
import com.cyvimex.data.DataManager;
import com.cyvimex.data.TestData;
import com.cyvimex.domain.Book;
import com.cyvimex.domain.Exchange;
import com.cyvimex.domain.Payee;
import com.cyvimex.domain.Subject;
import com.cyvimex.domain.Tag;
import com.cyvimex.domain.User;
import com.cyvimex.server.TestServer;
import com.cyvimex.simple.R;
import com.cyvimex.widget.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Settings, books, categories, tags, payees and exchange rates, as demo and as a server user. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Under Robolectric this is the application object of the current test, shared by every helper
	 * and screen that the test builds.
	 */
	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/** Polls the app's background threads, running what they post to the main looper. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The check runs before the first sleep, so a condition that already holds costs no delay.
		// At most 1000 rounds of 20 ms gives roughly 20 seconds. Idling the main looper is what
		// runs the callbacks that background threads post, because Robolectric does not run them
		// on its own.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// A timeout fails the test here with no message.
		assertTrue(done.getAsBoolean());
	}

	/** A new user registered on the stand-in, logged in through the login screen (its book downloaded). */
	public static DataManager serverLogin() throws InterruptedException {
		// Deleting every local database after the reset means the login has to download the book
		// into an empty store.
		TestServer.start();
		TestData.resetDb(ctx());
		for (String db : ctx().databaseList()) {
			ctx().deleteDatabase(db);
		}
		// The nanoTime suffix gives a new name on each call, so registering never collides with
		// users already on the server. The password sent is the MD5 of the name, while the login
		// form below gets the plain name.
		String name = "set" + System.nanoTime();
		Map<String, String> p = new HashMap<>();
		p.put("userName", name);
		p.put("password", Md5Util.md5(name));
		// The response is ignored, so a failed registration only shows up later, when waiting on
		// the login screen times out.
		new HttpClient().post(TestServer.URL + "/api/app!register.do", p);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username_edit)).setText(name);
		((EditText) login.findViewById(R.id.login_password_edit)).setText(name);
		login.findViewById(R.id.login_ok_btn).performClick();
		// The login screen finishing is the sign that login, and the download that comes with it,
		// is done.
		waitFor(login::isFinishing);
		return new DataManager(ctx());
	}

	/** What the stand-in holds for the current book: qry<op>.do's doc. */
	public static String remote(String op) {
		// Logs in again with the stored name and password, and parses the returned appAuth
		// document into a map.
		SessionManager session = SessionManager.getInstance(ctx());
		User user = session.getUser();
		Map<String, String> p = new HashMap<>();
		p.put("userName", user.getUsername());
		p.put("password", user.getPassword());
		Map auth = (Map) XStreamUtil.fromXmlWithAlias(new HttpClient().post(TestServer.URL + "/api/app!login.do", p).getDoc(),
				Map.class, "appAuth");
		// The book is given by its server data id, not by the local bookId.
		auth.put("bookId", session.getBook().getDataId());
		p.put("appAuth", XStreamUtil.toXmlWithAlias(auth, "appAuth"));
		// For example, op "Subjects" posts to /api/app!qrySubjects.do. The raw XML comes back so
		// that tests can check it for substrings.
		return new HttpClient().post(TestServer.URL + "/api/app!qry" + op + ".do", p).getDoc();
	}

	static String text(Object a, int id) {
		// Accepts a View or an Activity; any other argument throws ClassCastException, as does a
		// view that is not a TextView.
		View v = a instanceof View ? ((View) a).findViewById(id) : ((Activity) a).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The screen from opens next, built from its intent. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Taking the intent removes it from the shadow's queue. If no activity was started, the
		// null intent fails at getComponent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The wheel of the latest AlertDialogBuilder dialog, set to item; then its OK. */
	static void pickWheel(int item) {
		// Expects the wheel to be the first child of dialog_content_layout. The item is a
		// zero-based index; in booksListSwitchAndAdd, index 1 gives "美元(USD)".
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) ((ViewGroup) dialog.findViewById(R.id.dialog_content_layout)).getChildAt(0)).setCurrentItem(item);
		dialog.findViewById(R.id.positiveButton).performClick();
	}

	static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new row view on every call, bound to the
		// adapter's current data. That is why tests call row again after data changes.
		return list.getAdapter().getView(position, null, list);
	}

	/** A context menu item as the screen's onCreateContextMenu adds it, on the given row. */
	static MenuItem menu(int group, int id, final ContextMenu.ContextMenuInfo info) {
		// Overriding getMenuInfo hands the row to onContextItemSelected. In the tests below, id 0
		// opens an edit and id 1 deletes; the group separates the category tree (1) from flat
		// lists (0).
		RoboMenuItem item = new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
		item.setGroupId(group);
		return item;
	}

	@Test
	public void settingsShowDefaults() throws Exception {
		// Demo data is local, so saves here finish synchronously and need no waitFor.
		DataManager data = TestData.login(ctx(), "demo");
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("默认账本", text(a, R.id.setting_default_book_text));
		assertEquals("演示账号", text(a, R.id.setting_default_account_text));
		assertEquals("工资", text(a, R.id.setting_income_category_text));
		assertEquals("餐饮", text(a, R.id.setting_expanse_category_text));
		assertEquals("现金", text(a, R.id.setting_account_text));
		assertEquals("未定义", text(a, R.id.setting_tag_text));
		Tag tag = new Tag();
		tag.setTagName("出差");
		tag.setFavorite("1");
		tag.setBookId(data.getBook().getBookId());
		// The tag and payee are written straight to the database, bypassing the screens. The
		// screen only learns of them through the broadcast below.
		data.insert(tag);
		Payee payee = new Payee();
		payee.setPayeeName("超市");
		payee.setIsDefault("1");
		payee.setBookId(data.getBook().getBookId());
		data.insert(payee);
		a.sendBroadcast(new Intent("com.cyvimex.setting.changed"));
		// Idling delivers the broadcast, so the tag and payee texts are refreshed before they are
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals("出差", text(a, R.id.setting_tag_text));
		assertEquals("超市", text(a, R.id.setting_payee_text));
		assertEquals(View.VISIBLE, a.findViewById(R.id.setting_rate_layout).getVisibility());

		// serverLogin replaces the session, and the edition is set before the new screen is built.
		// This screen hides the account and rate layouts, and shows the username as the default
		// account.
		serverLogin();
		BaseApplication.edition = 2;
		a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(SessionManager.getInstance(ctx()).getUser().getUsername(), text(a, R.id.setting_default_account_text));
		assertEquals("工资", text(a, R.id.setting_income_category_text));
		assertEquals("餐饮", text(a, R.id.setting_expanse_category_text));
		assertEquals("现金", text(a, R.id.setting_account_text));
		assertEquals("未定义", text(a, R.id.setting_tag_text));
		assertEquals(View.GONE, a.findViewById(R.id.setting_account_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.setting_rate_layout).getVisibility());
	}

	@Test
	public void booksListSwitchAndAdd() throws Exception {
		serverLogin();
		BooksActivity a = Robolectric.buildActivity(BooksActivity.class).setup().get();
		// For the server user the add form is hidden and the list starts with the default book.
		assertEquals(View.GONE, a.findViewById(R.id.book_add_layout).getVisibility());
		assertEquals("默认账本", ((Book) ((ListView) a.findViewById(R.id.books_listview)).getAdapter().getItem(0)).getBookName());

		TestData.login(ctx(), "demo");
		a = Robolectric.buildActivity(BooksActivity.class).setup().get();
		ListView list = a.findViewById(R.id.books_listview);
		assertEquals(1, list.getAdapter().getCount());
		// The demo's only book refuses the row button with a toast.
		row(list, 0).findViewById(R.id.book_list_btn).performClick();
		assertEquals("默认账本不可操作!", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.book_currency_text).performClick();
		// Wheel index 1 sets the currency that the new book stores as id 2, as checked below.
		pickWheel(1);
		assertEquals("美元(USD)", text(a, R.id.book_currency_text));
		type(a, R.id.book_name_edit, "旅行");
		a.findViewById(R.id.book_add_btn).performClick();
		assertEquals(2, list.getAdapter().getCount());
		Book book = (Book) list.getAdapter().getItem(1);
		assertEquals("旅行", book.getBookName());
		assertEquals(Integer.valueOf(2), book.getCurrencyId());
		// added, not switched to: the next login still opens the current book
		assertEquals("默认账本", new DataManager(ctx()).findBook(TestData.TENANT_ID).getBookName());
		// Pressing the second row's button switches the session to that book and finishes the
		// screen. The new book has its own default categories.
		row(list, 1).findViewById(R.id.book_list_btn).performClick();
		assertTrue(a.isFinishing());
		assertEquals("旅行", SessionManager.getInstance(ctx()).getBook().getBookName());
		assertEquals("工资", new DataManager(ctx()).getDefaultCategoryName("3"));

	}

	@Test
	public void categoriesAsServerUser() throws Exception {
		DataManager data = serverLogin();
		// The tree starts with 5 groups for this category_model and this user.
		CategorysActivity c = Robolectric.buildActivity(CategorysActivity.class, new Intent().putExtra("category_model", 20)).setup().get();
		ExpandableListView tree = c.findViewById(R.id.expandable_listview);
		assertEquals(5, tree.getExpandableListAdapter().getGroupCount());
		c.findViewById(R.id.category_titlebar_add).performClick();
		final CategoryAddActivity add = next(c, CategoryAddActivity.class);
		// Saving before a name is typed only shows a toast and leaves the screen open.
		add.findViewById(R.id.categoryadd_titlebar_save).performClick();
		assertEquals("类别名称不能为空!", ShadowToast.getTextOfLatestToast());
		type(add, R.id.categoryadd_name_edit, "宠物");
		((GridView) add.findViewById(R.id.categoryadd_gridview)).performItemClick(null, 11, 11);
		add.findViewById(R.id.categoryadd_titlebar_save).performClick();
		waitFor(add::isFinishing);
		assertEquals(6, tree.getExpandableListAdapter().getGroupCount());
		// Index 5 is the sixth top-level subject, the one just added, which matches group 5 of the
		// tree.
		Subject pet = (Subject) data.findSubjects("4", 0, 0).get(5);
		assertEquals("宠物", pet.getSubjectName());
		assertEquals("subject_icon12", pet.getPic());
		assertTrue(remote("Subjects").contains("<subjectName>宠物</subjectName>"));

		c.findViewById(R.id.category_titlebar_add).performClick();
		final CategoryAddActivity sub = next(c, CategoryAddActivity.class);
		sub.findViewById(R.id.categoryadd_p_category_layout).performClick();
		// Wheel index 5 picks the same sixth subject as parent, so the new subject becomes a child
		// of group 5.
		pickWheel(5);
		assertEquals("宠物", text(sub, R.id.categoryadd_p_category_text));
		type(sub, R.id.categoryadd_name_edit, "猫粮");
		sub.findViewById(R.id.categoryadd_titlebar_save).performClick();
		waitFor(sub::isFinishing);
		assertEquals(1, tree.getExpandableListAdapter().getChildrenCount(5));
		// The server links the child to its parent through the parent's data id.
		assertTrue(remote("Subjects").contains("<pid>" + pet.getDataId() + "</pid>"));

		View petRow = tree.getExpandableListAdapter().getGroupView(5, false, null, tree);
		// Both context-menu calls pass zero for the packed position and the id, so only the target
		// view tells the rows apart. Deleting a parent that still has a child is refused with a
		// toast.
		c.onContextItemSelected(menu(1, 1, new ExpandableListView.ExpandableListContextMenuInfo(petRow, 0, 0)));
		assertEquals("该收支类别有子类别,不能被删除.您可以先删除它的子类别,再删除它.", ShadowToast.getTextOfLatestToast());
		c.onContextItemSelected(menu(1, 0, new ExpandableListView.ExpandableListContextMenuInfo(petRow, 0, 0)));
		final CategoryAddActivity edit = next(c, CategoryAddActivity.class);
		type(edit, R.id.categoryadd_name_edit, "宠物用品");
		edit.findViewById(R.id.categoryadd_titlebar_save).performClick();
		waitFor(edit::isFinishing);
		assertEquals("宠物用品", ((Subject) data.findById(pet.getSubjectId(), Subject.class)).getSubjectName());
		assertTrue(remote("Subjects").contains("<subjectName>宠物用品</subjectName>"));

		// The row is built again so that it reflects the renamed subject before its check box is
		// clicked.
		petRow = tree.getExpandableListAdapter().getGroupView(5, false, null, tree);
		petRow.findViewById(R.id.category_check).performClick();
		c.findViewById(R.id.category_useful_text).performClick();
		ListView useful = c.findViewById(R.id.listview);
		assertEquals(1, useful.getAdapter().getCount());
		// Unchecking the only favourite in the useful list removes it from that list, taking the
		// count from 1 to 0.
		row(useful, 0).findViewById(R.id.category_check).performClick();
		assertEquals(0, useful.getAdapter().getCount());

		c.findViewById(R.id.category_all_text).performClick();
		View child = tree.getExpandableListAdapter().getChildView(5, 0, true, null, tree);
		// The delete runs off the main thread, so the test waits for the child count to reach 0.
		// The server then keeps the subject with a deleted flag.
		c.onContextItemSelected(menu(1, 1, new ExpandableListView.ExpandableListContextMenuInfo(child, 0, 0)));
		waitFor(() -> tree.getExpandableListAdapter().getChildrenCount(5) == 0);
		assertTrue(remote("Subjects").contains("<deleted>1</deleted>"));
	}

	@Test
	public void tagsWithTheStandIn() throws Exception {
		final DataManager data = serverLogin();
		final SettingTagsActivity a = Robolectric.buildActivity(SettingTagsActivity.class).setup().get();
		final ListView list = a.findViewById(R.id.tags_listview);
		a.findViewById(R.id.tags_add_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Confirming with an empty name only shows a toast and keeps the dialog open.
		dialog.findViewById(R.id.positiveButton).performClick();
		assertEquals("标签名称不能为空!", ShadowToast.getTextOfLatestToast());
		((TextView) dialog.findViewById(R.id.tag_add_name_edit)).setText("出差");
		dialog.findViewById(R.id.tag_add_type_text).performClick();
		pickWheel(1);
		// Passing the view itself works because findViewById on a view returns that view when the
		// ids match.
		assertEquals("项目标签", text(dialog.findViewById(R.id.tag_add_type_text), R.id.tag_add_type_text));
		dialog.findViewById(R.id.positiveButton).performClick();
		// The list is only checked after tags_item_tag_text is clicked, and it fills once the save
		// finishes.
		a.findViewById(R.id.tags_item_tag_text).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		Tag tag = (Tag) data.findTags("1").get(0);
		assertTrue(remote("Tags").contains("<tagName>出差</tagName>"));
		// Saving an expense that carries the tag makes the freshly built row show a use count of
		// one.
		data.saveExpense(data.findBizType(20), 10.0, data.findAccountByType("1"), (Subject) data.findSubjects("4", 0).get(0),
				new Date(), null, Arrays.asList(tag), "", null);
		assertEquals("(1次)", text(row(list, 0), R.id.tag_list_count));

		row(list, 0).findViewById(R.id.tag_list_icon).performClick();
		assertEquals("1", ((Tag) data.findTags("1").get(0)).getFavorite());
		// The same row info serves both the edit and the delete below.
		AdapterView.AdapterContextMenuInfo first = new AdapterView.AdapterContextMenuInfo(row(list, 0), 0, 0);
		a.onContextItemSelected(menu(0, 0, first));
		dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.tag_add_name_edit)).setText("出差北京");
		dialog.findViewById(R.id.positiveButton).performClick();
		waitFor(() -> "出差北京".equals(((Tag) data.findTags("1").get(0)).getTagName()));
		assertTrue(remote("Tags").contains("<tagName>出差北京</tagName>"));
		a.onContextItemSelected(menu(0, 1, first));
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertTrue(remote("Tags").contains("<deleted>1</deleted>"));
	}

	@Test
	public void payeesWithTheStandInAndFromATallyScreen() throws Exception {
		final DataManager data = serverLogin();
		final SettingPayeesActivity a = Robolectric.buildActivity(SettingPayeesActivity.class).setup().get();
		final ListView list = a.findViewById(R.id.payees_listview);
		a.findViewById(R.id.payees_add_btn).performClick();
		type(a, R.id.payee_name_edit, "超市");
		type(a, R.id.payee_email_edit, "a@b.cn");
		type(a, R.id.payee_mobile_edit, "13800000000");
		type(a, R.id.payee_im_edit, "qq1");
		type(a, R.id.payee_remark_edit, "楼下");
		a.findViewById(R.id.payee_save_btn).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		Payee payee = (Payee) data.findPayees().get(0);
		assertEquals("13800000000", payee.getMobile());
		assertTrue(remote("Payees").contains("<email>a@b.cn</email>"));
		AdapterView.AdapterContextMenuInfo first = new AdapterView.AdapterContextMenuInfo(row(list, 0), 0, 0);
		a.onContextItemSelected(menu(0, 0, first));
		assertEquals("超市", text(a, R.id.payee_name_edit));
		type(a, R.id.payee_name_edit, "大超市");
		a.findViewById(R.id.payee_save_btn).performClick();
		// Each payee row is itself a TextView, so the row is cast directly.
		waitFor(() -> "大超市".equals(((TextView) row(list, 0)).getText().toString()));
		assertTrue(remote("Payees").contains("<payeeName>大超市</payeeName>"));
		a.onContextItemSelected(menu(0, 1, first));
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertTrue(remote("Payees").contains("<deleted>1</deleted>"));

		TestData.login(ctx(), "demo");
		S_TallyActivity tally = Robolectric.buildActivity(S_TallyActivity.class, new Intent().putExtra("biz_type_id", 20)).setup().get();
		tally.findViewById(R.id.tally_payee_text).performClick();
		// Item 1 of the payee dialog starts SettingPayeesActivity for a result. The test builds
		// that screen from the same intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult started = shadowOf(tally).getNextStartedActivityForResult();
		SettingPayeesActivity add = Robolectric.buildActivity(SettingPayeesActivity.class, started.intent).setup().get();
		type(add, R.id.payee_name_edit, "房东");
		add.findViewById(R.id.payee_save_btn).performClick();
		// Idling lets the save finish before the test checks that the add screen has closed.
		ShadowLooper.idleMainLooper();
		assertTrue(add.isFinishing());
		// The result is fed back by hand to the tally screen, which then shows the new payee.
		shadowOf(tally).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals("房东", text(tally, R.id.tally_payee_text));
	}

	@Test
	public void exchangeRatesWithTheStandIn() throws Exception {
		final DataManager data = serverLogin();
		final SettingExchangeActivity a = Robolectric.buildActivity(SettingExchangeActivity.class).setup().get();
		final ListView list = a.findViewById(android.R.id.list);
		a.findViewById(R.id.exchange_add_btn).performClick();
		a.findViewById(R.id.exchangeadd_date_text).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 0 is displayed as 01.
		date.updateDate(2024, 0, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		a.findViewById(R.id.exchangeadd_currency_text).performClick();
		pickWheel(1);
		type(a, R.id.exchangeadd_rate_edit, "7.1");
		a.findViewById(R.id.exchangeadd_ok_btn).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = row(list, 0);
		assertEquals("2024-01-15", text(row, R.id.exchange_list_update_time));
		assertEquals("1美元", text(row, R.id.exchange_list_currency_name));
		// The rate is shown with four decimal places, so 7.1 appears as "7.1000".
		assertEquals("7.1000", text(row, R.id.exchange_list_exchange_value));
		Exchange rate = (Exchange) data.getExchanges().get(0);
		// The new rate is stored against the session's current book.
		assertEquals(SessionManager.getInstance(ctx()).getBook().getBookId(), rate.getBookId());
		assertTrue(remote("Exchanges").contains("<rate>7.1</rate>"));
		AdapterView.AdapterContextMenuInfo first = new AdapterView.AdapterContextMenuInfo(row, 0, 0);
		a.onContextItemSelected(menu(0, 0, first));
		type(a, R.id.exchangeadd_rate_edit, "7.2");
		a.findViewById(R.id.exchangeadd_ok_btn).performClick();
		// The database is updated first. The second idle then runs the list refresh posted to the
		// main thread before the row is read.
		waitFor(() -> ((Exchange) data.getExchanges().get(0)).getRate() == 7.2);
		ShadowLooper.idleMainLooper();
		assertEquals("7.2000", text(row(list, 0), R.id.exchange_list_exchange_value));
		assertTrue(remote("Exchanges").contains("<rate>7.2</rate>"));
		a.onContextItemSelected(menu(0, 1, first));
		waitFor(() -> list.getAdapter().getCount() == 0);
		// After a delete no rate element remains on the server, unlike tags and payees, which keep
		// a deleted flag.
		assertTrue(!remote("Exchanges").contains("<rate>"));
	}

	@Test
	public void demoSavesLocally() throws Exception {
		DataManager data = TestData.login(ctx(), "demo");
		// With category_add set, the new subject's id is returned in the result intent under
		// add_category_id.
		CategoryAddActivity add = Robolectric.buildActivity(CategoryAddActivity.class,
				new Intent().putExtra("category_add", true).putExtra("category_model", 11)).setup().get();
		type(add, R.id.categoryadd_name_edit, "红包");
		add.findViewById(R.id.categoryadd_titlebar_save).performClick();
		// The new subject is the fourth (index 3) of this list.
		Subject gift = (Subject) data.findSubjects("3", 0, 0).get(3);
		assertEquals("红包", gift.getSubjectName());
		assertEquals(gift.getSubjectId().intValue(), shadowOf(add).getResultIntent().getIntExtra("add_category_id", 0));
		CategorysActivity c = Robolectric.buildActivity(CategorysActivity.class).setup().get();
		ExpandableListView tree = c.findViewById(R.id.expandable_listview);
		assertEquals(4, tree.getExpandableListAdapter().getGroupCount());
		Subject preset = (Subject) data.findSubjects("3", 0, 0).get(0);
		// The first subject is marked stick before deletes are tried on groups 0 and 3. Only one
		// of the two deletes takes effect: 4 groups become 3, and the stuck subject is still
		// first.
		preset.setStick("1");
		data.update(preset);
		for (int group : new int[] { 0, 3 }) {
			View row = tree.getExpandableListAdapter().getGroupView(group, false, null, tree);
			c.onContextItemSelected(menu(1, 1, new ExpandableListView.ExpandableListContextMenuInfo(row, 0, 0)));
		}
		assertEquals(3, tree.getExpandableListAdapter().getGroupCount());
		assertEquals("工资", ((Subject) data.findSubjects("3", 0, 0).get(0)).getSubjectName());
		tree.getExpandableListAdapter().getGroupView(1, false, null, tree).findViewById(R.id.category_check).performClick();
		c.findViewById(R.id.category_useful_text).performClick();
		ListView useful = c.findViewById(R.id.listview);
		int favourites = useful.getAdapter().getCount();
		// Item id 3 in group 0 removes the row from the useful list, so its count drops by exactly
		// one.
		c.onContextItemSelected(menu(0, 3, new AdapterView.AdapterContextMenuInfo(row(useful, 0), 0, 0)));
		assertEquals(favourites - 1, useful.getAdapter().getCount());

		SettingTagsActivity t = Robolectric.buildActivity(SettingTagsActivity.class).setup().get();
		t.findViewById(R.id.tags_add_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.tag_add_name_edit)).setText("午餐");
		dialog.findViewById(R.id.positiveButton).performClick();
		ShadowLooper.idleMainLooper();
		// No type is picked in the dialog, and the new tag shows a use count of zero.
		assertEquals("(0次)", text(row((ListView) t.findViewById(R.id.tags_listview), 0), R.id.tag_list_count));

		SettingExchangeActivity r = Robolectric.buildActivity(SettingExchangeActivity.class).setup().get();
		ListView rates = r.findViewById(android.R.id.list);
		r.findViewById(R.id.exchange_add_btn).performClick();
		r.findViewById(R.id.exchangeadd_currency_text).performClick();
		// Wheel index 3 is shown as "1欧元".
		pickWheel(3);
		type(r, R.id.exchangeadd_rate_edit, "7.8");
		r.findViewById(R.id.exchangeadd_ok_btn).performClick();
		assertEquals("1欧元", text(row(rates, 0), R.id.exchange_list_currency_name));
		assertEquals(data.getBook().getBookId(), ((Exchange) data.getExchanges().get(0)).getBookId());
		AdapterView.AdapterContextMenuInfo first = new AdapterView.AdapterContextMenuInfo(row(rates, 0), 0, 0);
		r.onContextItemSelected(menu(0, 0, first));
		// An empty rate is refused with a toast, and the form stays open for a retry.
		type(r, R.id.exchangeadd_rate_edit, "");
		r.findViewById(R.id.exchangeadd_ok_btn).performClick();
		assertEquals("请输入汇率!", ShadowToast.getTextOfLatestToast());
		type(r, R.id.exchangeadd_rate_edit, "7.9");
		r.findViewById(R.id.exchangeadd_ok_btn).performClick();
		assertEquals("7.9000", text(row(rates, 0), R.id.exchange_list_exchange_value));
		// a new rate takes no currency from the one just edited
		r.findViewById(R.id.exchange_add_btn).performClick();
		type(r, R.id.exchangeadd_rate_edit, "7.0");
		r.findViewById(R.id.exchangeadd_ok_btn).performClick();
		assertEquals("请选择币种!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rates.getAdapter().getCount());
		// first still points at row 0, the edited rate, and the demo delete is synchronous.
		r.onContextItemSelected(menu(0, 1, first));
		assertEquals(0, rates.getAdapter().getCount());
	}
}
