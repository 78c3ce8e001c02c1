/*
 * Robolectric tests of the simple edition's quick income and expense screens, driven through the
 * Screens helpers against a DataManager from a fresh demo login. The first test starts at the main
 * screen and records an income with a tag, date, remark and gallery picture, then a default
 * expense, and checks the stored entries and both main totals. The second checks the save-again
 * button and the refusals for a zero amount and for a book with no accounts. The third edits an
 * expense from the flow list and checks that the list shows the change. Results are read back with
 * last and entries, which give each entry as subject:amount:sign.
 */
package com.cyvimex.activity.tally;

import static com.cyvimex.activity.tally.Screens.choose;
import static com.cyvimex.activity.tally.Screens.edit;
import static com.cyvimex.activity.tally.Screens.entries;
import static com.cyvimex.activity.tally.Screens.keys;
import static com.cyvimex.activity.tally.Screens.last;
import static com.cyvimex.activity.tally.Screens.next;
import static com.cyvimex.activity.tally.Screens.open;
import static com.cyvimex.activity.tally.Screens.remark;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvimex.activity.flow.FlowActivity;
import com.cyvimex.activity.main.S_MainActivity;
import com.cyvimex.common.support.SessionManager;
import com.cyvimex.data.DataManager;
import com.cyvimex.data.TestData;
import com.cyvimex.domain.Account;
import com.cyvimex.domain.Subject;
import com.cyvimex.domain.Tag;
import com.cyvimex.domain.Voucher;
import com.cyvimex.simple.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/** Quick income/expense of the simple edition (S_TallyActivity, S_TallyEditActivity). */
@RunWith(RobolectricTestRunner.class)
public class S_TallyActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private DataManager data;

	@Before
	public void setUp() {
		// Logged in again before every test; counts asserted later, such as three new vouchers,
		// assume only this test's saves are present.
		data = TestData.login(context, "demo");
	}

	@Test
	public void recordsIncomeAndExpenseFromTheMainScreenAndTheTotalsFollow() throws Exception {
		SessionManager.getInstance(context).setNewsThreadStarted(true); // no news download: not this job
		// A tag is stored first so the tags dialog opened below has one row to check; its id is
		// what the voucher's tags field must hold.
		Tag tag = new Tag();
		tag.setTagName("出差");
		tag.setBookId(data.getBook().getBookId());
		tag.setTagId(data.insert(tag));
		// As the later assertions show, the income total is read from main_month_text and the
		// expense total from main_week_text; income starts at ¥0.00 because nothing is recorded
		// yet.
		ActivityController<S_MainActivity> main = Robolectric.buildActivity(S_MainActivity.class).setup();
		TextView incomeTotal = (TextView) main.get().findViewById(R.id.main_month_text);
		TextView expenseTotal = (TextView) main.get().findViewById(R.id.main_week_text);
		assertEquals("¥0.00", incomeTotal.getText().toString());

		main.get().findViewById(R.id.main_income_text).performClick();
		// Clicking the income label starts S_TallyActivity; next takes that intent, and open
		// builds the screen from it.
		S_TallyActivity s = open(S_TallyActivity.class, next(main.get()));
		// With cash as the book's only account, the account field is disabled and preset; the
		// second test adds a bank account and sees the field enabled.
		assertFalse(s.accountText.isEnabled()); // the book's only account
		assertEquals("现金", s.accountText.getText().toString());
		keys(s, "12.5");
		choose(s.categoryText, "奖金");
		// The tags dialog puts a ListView as the first child of dialog_content_layout; checking
		// row 0 picks the one tag made above, and the positive button writes its name into
		// tagsEdit.
		s.tagsEdit.performClick();
		((ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_layout)).getChildAt(0))
				.setItemChecked(0, true);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals("出差", s.tagsEdit.getText().toString());
		s.findViewById(R.id.tally_date_layout).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar today = Calendar.getInstance();
		// Day 1 of the current month; the looper is idled so the picker's result reaches dateText
		// before it is read.
		date.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(s.dateText.getText().toString().endsWith("-01"));
		remark(s, "年终奖");
		// The gallery choice must start an ACTION_GET_CONTENT request; the reply carries a file
		// URI to a real PNG, so the screen can decode it into imageBitmap, the same bitmap
		// iconView shows.
		choose(s.iconView, "从相册选择");
		Intent pick = next(s);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picture = Screens.png(File.createTempFile("pic", ".png"));
		shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertSame(s.imageBitmap, ((BitmapDrawable) s.iconView.getDrawable()).getBitmap());
		s.findViewById(R.id.tally_save_btn).performClick();

		// A save shows the success toast, opens the flow list and finishes the screen.
		assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(FlowActivity.class.getName(), next(s).getComponent().getClassName());
		assertTrue(s.isFinishing());
		Voucher income = last(data);
		assertEquals("11", income.getBizType());
		// The typed 12.5 lands on both entries: cash with sign 1 and the chosen category with sign
		// 1.
		assertEquals("现金:12.5:1 奖金:12.5:1", entries(data, income));
		assertEquals("年终奖", income.getRemark());
		assertEquals(picture.getPath(), income.getPic());
		// Tags are stored as the tag's id in text form.
		assertEquals(String.valueOf(tag.getTagId()), income.getTags());
		Calendar traded = Calendar.getInstance();
		traded.setTime(income.getTradeTime());
		assertEquals(1, traded.get(Calendar.DAY_OF_MONTH));

		main.get().findViewById(R.id.main_expense_text).performClick();
		// No category is chosen, so the expense goes to the screen's default 餐饮; the title bar's
		// save button saves just as the bottom one does.
		S_TallyActivity e = open(S_TallyActivity.class, next(main.get()));
		keys(e, "30");
		e.findViewById(R.id.tally_title_save_btn).performClick();
		// The expense takes 30 out of cash (sign -1) and puts it on the category (sign 1), under
		// biz type 20 where the income was 11.
		assertEquals("现金:30.0:-1 餐饮:30.0:1", entries(data, last(data)));
		assertEquals("20", last(data).getBizType());
		// Pausing and resuming the main screen makes it recount: income ¥12.50 from the first
		// voucher, expense ¥30.00 from the second.
		main.pause().resume();
		assertEquals("¥12.50", incomeTotal.getText().toString());
		assertEquals("¥30.00", expenseTotal.getText().toString());
	}

	@Test
	public void againSavesAndClearsAndMissingAmountOrAccountIsRefused() {
		// A biz_type_id extra of 20 opens the expense screen directly, without going through the
		// main screen.
		Intent intent = new Intent(context, S_TallyActivity.class).putExtra("biz_type_id", 20);
		S_TallyActivity s = open(S_TallyActivity.class, intent);
		keys(s, "8");
		remark(s, "午饭");
		// Save-again stores the voucher, then resets the amount to 0.00 and the remark to empty,
		// leaving the screen open.
		s.findViewById(R.id.tally_again).performClick();
		assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("现金:8.0:-1 餐饮:8.0:1", entries(data, last(data)));
		assertEquals("0.00", s.amountText.getText().toString());
		assertEquals("", s.remarkHelper.getRemark());
		assertFalse(s.isFinishing());
		// A save at 0.00 is refused with the amount toast and stores nothing, so there is still
		// one voucher.
		s.findViewById(R.id.tally_save_btn).performClick();
		assertEquals("请输入金额!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, data.findNewVouchers().size());
		// the keypad stayed up: its next key starts the new amount
		keys(s, "6");
		s.findViewById(R.id.tally_again).performClick();
		assertEquals("现金:6.0:-1 餐饮:6.0:1", entries(data, last(data)));

		// Adding a bank account gives the book two accounts, so the account field becomes enabled
		// and the bank can be chosen.
		Account bank = new Account();
		bank.setAccountType(1);
		Subject subject = new Subject();
		subject.setSubjectName("银行卡");
		data.addAccount(bank, subject);
		s = open(S_TallyActivity.class, intent);
		assertTrue(s.accountText.isEnabled());
		choose(s.accountText, "银行卡");
		keys(s, "5");
		s.findViewById(R.id.tally_save_btn).performClick();
		assertEquals("银行卡:5.0:-1 餐饮:5.0:1", entries(data, last(data)));

		// Every account's subject is removed, so the next save has no account to use and is
		// refused; the count stays at the three saved above (8, 6 and 5).
		for (Object row : data.listAccounts()) {
			data.removeSubject((Subject) data.findById(Integer.valueOf((String) ((Map) row).get("subjectId")), Subject.class));
		}
		s = open(S_TallyActivity.class, intent);
		keys(s, "5");
		s.findViewById(R.id.tally_save_btn).performClick();
		assertEquals("请选择账户!", ShadowToast.getTextOfLatestToast());
		assertEquals(3, data.findNewVouchers().size());
	}

	@Test
	public void editFromTheQuickFlowListStoresTheChangeAndRefreshesTheFlow() {
		Account cash = data.findAccountByType("1");
		// An expense of 30 from cash to the first subject of list "4" is stored directly, giving
		// the flow list a row to edit.
		data.saveExpense(data.findBizType(20), 30.0, cash, (Subject) data.findSubjects("4", 0).get(0), new Date(), null,
				null, "午饭", null);
		FlowActivity flow = open(FlowActivity.class, new Intent(context, FlowActivity.class));
		S_TallyEditActivity edit = (S_TallyEditActivity) edit(flow, last(data));
		// The edit screen starts with the stored amount; typing 45 replaces it rather than
		// appending, as the stored 45.0 shows.
		assertEquals("30.00", edit.amountText.getText().toString());
		keys(edit, "45");
		choose(edit.categoryText, "交通");
		remark(edit, "打车");
		edit.findViewById(R.id.tally_save_btn).performClick();

		assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		Voucher voucher = last(data);
		assertEquals("现金:45.0:-1 交通:45.0:1", entries(data, voucher));
		assertEquals("打车", voucher.getRemark());
		// Idling lets the flow list reload after the edit; its row 0, the only voucher, now shows
		// 45.
		ShadowLooper.idleMainLooper();
		Map row = (Map) ((ListView) flow.findViewById(R.id.main_listview)).getAdapter().getItem(0);
		assertEquals(45.0, Double.parseDouble((String) row.get("amount")), 0.001);
	}
}
