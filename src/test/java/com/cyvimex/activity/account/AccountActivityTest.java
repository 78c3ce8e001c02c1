/*
 * Tests of the account form, run as the demo user with edition 3 and once more as a server user.
 * addEachKind reaches the form through the tally screen's account picker, fills each kind of
 * account and hands the result back to the tally screen. edit reopens the last account by id and
 * changes it. stored reads the saved account back through DataManager, following account, subject,
 * opening voucher and entry. The server variant swaps in the DataManager from
 * SettingsTest.serverLogin and then checks the server's lists as well.
 */
package com.cyvimex.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvimex.activity.main.MainActivity;
import com.cyvimex.activity.other.SettingActivity;
import com.cyvimex.activity.other.SettingsTest;
import com.cyvimex.activity.tally.TallyActivity;
import com.cyvimex.common.base.BaseApplication;
import com.cyvimex.data.DataManager;
import com.cyvimex.data.TestData;
import com.cyvimex.domain.Account;
import com.cyvimex.domain.Entry;
import com.cyvimex.domain.Subject;
import com.cyvimex.simple.R;
import com.cyvimex.widget.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account form (AccountActivity hosting OnlineAccount), as demo and as a server user. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

	/**
	 * stored and edit read through this field, so the server test's reassignment makes them read
	 * that user's data.
	 */
	private DataManager data;

	@Before
	public void setUp() {
		// The edition is set before TestData.login runs.
		BaseApplication.edition = 3;
		data = TestData.login(RuntimeEnvironment.getApplication(), "demo");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The form for the intent, as started for a result by the tally screen when from is not null. */
	private static AccountActivity form(Intent intent, Activity from) {
		ActivityController<AccountActivity> c = Robolectric.buildActivity(AccountActivity.class, intent);
		if (from != null) {
			// The caller is set on the controller's activity before setup() runs its lifecycle, so
			// the form sees a calling activity from onCreate onward.
			shadowOf(c.get()).setCallingActivity(new ComponentName(from, from.getClass()));
		}
		return c.setup().get();
	}

	/** The tally screen's account picker, last item "新建账户": the form for request 11. */
	private static ShadowActivity.IntentForResult pickNewAccount(TallyActivity t) {
		t.findViewById(R.id.tally_in_account_text).performClick();
		ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// getItems().length - 1 picks the last entry, however many accounts the picker lists.
		picker.clickOnItem(picker.getItems().length - 1);
		return shadowOf(t).getNextStartedActivityForResult();
	}

	/** "name currencyId type coAmount opening" of the account, opening = live biz 10 amount or -. */
	private String stored(Integer accountId) {
		// An account with no opening voucher, or no entry 0 in it, shows "-" as its last field.
		Account a = (Account) data.findById(accountId, Account.class);
		Subject s = (Subject) data.findById(a.getSubjectId(), Subject.class);
		Integer voucherId = data.findInitialVoucherId(s.getSubjectId());
		Entry e = voucherId == null ? null : data.findEntry(voucherId, 0);
		return s.getSubjectName() + " " + s.getCurrencyId() + " " + a.getAccountType() + " " + a.getCoAmount() + " "
				+ (e == null ? "-" : e.getAmount());
	}

	/** Adds an account of each kind from the tally screen; returns the last account id. */
	private Integer addEachKind() throws InterruptedException {
		Integer id = null;
		// kinds is indexed by kind - 1, and stored checks that each saved account type equals
		// kind: 1, 2 or 3.
		int[] kinds = { R.id.account_kind_cash, R.id.account_kind_credit, R.id.account_kind_online };
		for (int kind = 1; kind <= 3; kind++) {
			// A fresh tally screen with biz_type_id 20 is built for each kind, so each result goes
			// to a screen that started the form itself.
			TallyActivity t = Robolectric.buildActivity(TallyActivity.class,
					new Intent().putExtra("biz_type_id", 20)).setup().get();
			ShadowActivity.IntentForResult started = pickNewAccount(t);
			assertEquals(11, started.requestCode);
			final AccountActivity a = form(started.intent, t);
			a.findViewById(kinds[kind - 1]).performClick();
			type(a, R.id.account_online_name_edit, "账户" + kind);
			a.findViewById(R.id.account_online_currency_text).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			((WheelView) ((ViewGroup) dialog.findViewById(R.id.dialog_content_layout)).getChildAt(0)).setCurrentItem(1);
			dialog.findViewById(R.id.positiveButton).performClick();
			assertEquals("美元(USD)", text(a, R.id.account_online_currency_text));
			// Kind 2 enters "200.5". The last kind enters "300.5", which edit expects to see as
			// "300.50".
			type(a, R.id.account_online_amount_edit, kind + "00.5");
			a.findViewById(R.id.account_save_btn).performClick();
			// Saving finishes the form only after the save completes, so the test waits for
			// isFinishing before reading the result.
			SettingsTest.waitFor(a::isFinishing);
			assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
			Intent result = shadowOf(a).getResultIntent();
			id = result.getIntExtra("account_add_id", 0);
			// For kind 2 the expected string is "账户2 2 2 200.5 200.5": name, currency 2, type 2,
			// then coAmount and opening amount alike.
			assertEquals("账户" + kind + " 2 " + kind + " " + kind + "00.5 " + kind + "00.5", stored(id));
			// Passing the form's result to the tally screen makes it show the new account's name.
			shadowOf(t).receiveResult(started.intent, shadowOf(a).getResultCode(), result);
			assertEquals("账户" + kind, text(t, R.id.tally_in_account_text));
		}
		// The id returned is that of the kind-3 account, which is what edit expects: "300.50" and
		// type 3.
		return id;
	}

	/** Edits the account's name and opening balance; the currency stays locked. */
	private void edit(Integer accountId) throws InterruptedException {
		Account account = (Account) data.findById(accountId, Account.class);
		Integer count = data.countAccounts();
		// Passing account_id and subject_id opens the form on an existing account, with no calling
		// activity.
		AccountActivity a = form(new Intent().putExtra("account_id", accountId).putExtra("subject_id", account.getSubjectId()), null);
		assertEquals("300.50", text(a, R.id.account_online_amount_edit));
		assertFalse(a.findViewById(R.id.account_online_currency_text).isEnabled());
		type(a, R.id.account_online_name_edit, "改名");
		type(a, R.id.account_online_amount_edit, "88");
		a.findViewById(R.id.account_save_btn).performClick();
		SettingsTest.waitFor(a::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Saving "88" stores 88.0 as both the coAmount and the opening entry, while the currency
		// and type (2 and 3) stay as they were.
		assertEquals("改名 2 3 88.0 88.0", stored(accountId));
		// The unchanged count shows that editing updates the account and adds no new one.
		assertEquals(count, data.countAccounts());
	}

	@Test
	public void theTallyMainAndSettingsScreensOpenTheAccountForm() {
		// A tally screen with biz type 11 offers the new-account item too.
		TallyActivity t = Robolectric.buildActivity(TallyActivity.class, new Intent().putExtra("biz_type_id", 11)).setup().get();
		assertEquals(AccountActivity.class.getName(), pickNewAccount(t).intent.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_account_btn).performClick();
		assertEquals(AccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.setting_account_layout).performClick();
		assertEquals(AccountActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theDemoUserAddsEachKindOfAccountAndEditsOne() throws Exception {
		edit(addEachKind());
	}

	@Test
	public void aServerUserAddsAndEditsAccountsOnTheStandInToo() throws Exception {
		data = SettingsTest.serverLogin();
		edit(addEachKind());
		// remote returns the server's list for each name, which is searched as text.
		String accounts = SettingsTest.remote("Accounts"), subjects = SettingsTest.remote("Subjects");
		assertTrue(subjects, subjects.contains("账户1") && subjects.contains("改名"));
		assertTrue(accounts, accounts.contains("<coAmount>88.0</coAmount>"));
		// The new opening amount reaches the server's initial vouchers as well.
		assertTrue(SettingsTest.remote("InitVouchers").contains("88.0"));
	}

	@Test
	public void anEmptyNameOrAMalformedAmountIsRefusedWithAShakeAndTheFormStays() {
		// account_type 1 without account_id opens an empty form for a new account.
		AccountActivity a = form(new Intent().putExtra("account_type", 1), null);
		// Clearing any animation first means a non-null animation afterwards comes from this save.
		a.findViewById(R.id.account_online_name_edit).clearAnimation();
		a.findViewById(R.id.account_save_btn).performClick();
		assertEquals("账户名称不能为空!", ShadowToast.getTextOfLatestToast());
		assertNotNull(a.findViewById(R.id.account_online_name_edit).getAnimation());
		type(a, R.id.account_online_name_edit, "钱包");
		// Three decimals, a negative number and letters all get the same toast and shake.
		for (String amount : new String[] { "1.234", "-5", "abc" }) {
			a.findViewById(R.id.account_online_amount_edit).clearAnimation();
			type(a, R.id.account_online_amount_edit, amount);
			a.findViewById(R.id.account_save_btn).performClick();
			assertEquals("输入的金额不合法，最多只能有12位整数位，2位小数位!", ShadowToast.getTextOfLatestToast());
			assertNotNull(a.findViewById(R.id.account_online_amount_edit).getAnimation());
		}
		assertFalse(a.isFinishing());
		// The count of 1 shows that none of the refused saves added an account.
		assertEquals(Integer.valueOf(1), data.countAccounts());

		Account cash = data.findAccountByType("1");
		a = form(new Intent().putExtra("account_id", cash.getAccountId()).putExtra("subject_id", cash.getSubjectId()), null);
		// A name that is only a space counts as empty.
		type(a, R.id.account_online_name_edit, " ");
		a.findViewById(R.id.account_save_btn).performClick();
		assertEquals("账户名称不能为空!", ShadowToast.getTextOfLatestToast());
		type(a, R.id.account_online_name_edit, "钱包");
		type(a, R.id.account_online_amount_edit, "1.234");
		a.findViewById(R.id.account_save_btn).performClick();
		// With a bad amount the edit is refused as a whole: the form stays open and the name typed
		// beside it is not saved, so the subject keeps 现金.
		assertFalse(a.isFinishing());
		assertEquals("现金", ((Subject) data.findById(cash.getSubjectId(), Subject.class)).getSubjectName());
	}
}
