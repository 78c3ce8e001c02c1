/*
 * Tests of the flow screen on a demo book seeded in setUp. The seed adds a bank account, a payee
 * and a tag, an income of 100 to cash tagged with the trip, a bank expense of 30 to the payee this
 * month, and a cash expense of 7 last month. Each test opens FlowActivity, changes mode, period,
 * panel or filter through its views, and compares rows(), which turns the list and the two totals
 * into one string. wheel, menu and click stand in for the user on dialogs, context menus and list
 * items.
 */
package com.cyvimex.activity.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvimex.activity.global.PickTagActivity;
import com.cyvimex.activity.tally.S_TallyEditActivity;
import com.cyvimex.activity.tally.Screens;
import com.cyvimex.activity.tally.TallyEditActivity;
import com.cyvimex.activity.tally.TallyOpenAccountActivity;
import com.cyvimex.common.base.BaseApplication;
import com.cyvimex.common.util.DateUtil;
import com.cyvimex.data.DataManager;
import com.cyvimex.data.TestData;
import com.cyvimex.domain.Account;
import com.cyvimex.domain.Entry;
import com.cyvimex.domain.Exchange;
import com.cyvimex.domain.Payee;
import com.cyvimex.domain.Subject;
import com.cyvimex.domain.Tag;
import com.cyvimex.domain.Voucher;
import com.cyvimex.simple.R;
import com.cyvimex.widget.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The flow screen (FlowActivity), with vouchers recorded through DataManager's savers. */
@RunWith(RobolectricTestRunner.class)
public class FlowActivityTest {

	private DataManager data;
	private Account cash, bank, lent;
	private Payee wang;
	private Tag trip;
	private Date thisMonth, lastMonth;

	@Before
	public void setUp() {
		BaseApplication.edition = 3;
		data = TestData.login(RuntimeEnvironment.getApplication(), "demo");
		// The cash account with type "1" already exists in the demo book.
		cash = data.findAccountByType("1");
		bank = account("银行卡", 1);
		wang = new Payee();
		wang.setPayeeName("老王");
		wang.setBookId(data.getBook().getBookId());
		// insert returns the new row id, which is set back on the object so that filters and
		// pickers can match it.
		wang.setPayeeId(data.insert(wang));
		trip = new Tag();
		trip.setTagName("出差");
		trip.setBookId(data.getBook().getBookId());
		trip.setTagId(data.insert(trip));
		// thisMonth is the first day of the current month, and lastMonth the first day of the one
		// before.
		thisMonth = DateUtil.parseDate(DateUtil.getMonthStart());
		Calendar c = Calendar.getInstance();
		c.setTime(thisMonth);
		c.add(Calendar.MONTH, -1);
		lastMonth = c.getTime();
		// Arguments after the date are payee, then the tag list, then three nulls. Only the income
		// carries the tag and only the bank expense carries the payee.
		data.saveIncome(data.findBizType(11), 100.0, cash, Screens.category(data, "工资"), thisMonth, null, Arrays.asList(trip), null, null);
		data.saveExpense(data.findBizType(20), 30.0, bank, Screens.category(data, "餐饮"), thisMonth, wang, null, null, null);
		data.saveExpense(data.findBizType(20), 7.0, cash, Screens.category(data, "交通"), lastMonth, null, null, null, null);
	}

	private Account account(String name, int type) {
		Account account = new Account();
		account.setAccountType(type);
		Subject subject = new Subject();
		subject.setSubjectName(name);
		// addAccount returns the id that findAccount loads the stored account by.
		return data.findAccount(data.addAccount(account, subject));
	}

	/** An opening balance (biz type 10, no payee) of the account, as the account form stores it. */
	private void openingBalance(Account account, double amount) {
		Entry opening = new Entry();
		opening.setSubjectId(account.getSubjectId());
		opening.setAmount(amount);
		// The opening entry has drcr "0" and its voucher has no payee, so in debt mode it forms a
		// row of its own.
		opening.setDrcr("0");
		Voucher voucher = new Voucher();
		voucher.setBizType("10");
		voucher.setTradeTime(thisMonth);
		data.addVoucher(voucher, opening);
	}

	private static FlowActivity open() {
		FlowActivity flow = Robolectric.buildActivity(FlowActivity.class).setup().get();
		// Idling lets the list load posted during startup finish before the test reads it.
		ShadowLooper.idleMainLooper();
		return flow;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** "subjectName amount" of each row of the main list, then "| income expense". */
	private static String rows(FlowActivity flow) {
		StringBuilder sb = new StringBuilder();
		// Debt rows carry cTotal and print the payee followed by aTotal, bTotal and cTotal, while
		// other rows print subject and amount. Example: "银行卡 30, 现金 100, | ¥100.00 ¥30.00".
		ListView list = (ListView) flow.findViewById(R.id.main_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Map row = (Map) list.getAdapter().getItem(i);
			sb.append(row.containsKey("cTotal") ? row.get("payeeName") + " " + row.get("aTotal") + " " + row.get("bTotal")
					+ " " + row.get("cTotal") : row.get("subjectName") + " " + row.get("amount")).append(", ");
		}
		return sb.append("| ").append(text(flow, R.id.in_ex_income)).append(" ").append(text(flow, R.id.in_ex_expense))
				.toString();
	}

	private static void click(AdapterView list, int position) {
		// A null view is passed, and the id equals the position.
		list.performItemClick(null, position, position);
	}

	/** Turns the wheel of the latest dialog to item and confirms. */
	private static void wheel(int item) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) ((ViewGroup) dialog.findViewById(R.id.dialog_content_layout)).getChildAt(0)).setCurrentItem(item);
		dialog.findViewById(R.id.positiveButton).performClick();
	}

	private static void menu(FlowActivity flow, int item, final int position) {
		// RoboMenuItem carries no menu info, so getMenuInfo is overridden to give the list
		// position. Item 0 is used for editing and item 1 for deleting.
		flow.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		});
	}

	private static String day(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	@Test
	public void opensThisMonthMovesByMonthAndTakesEachTimeModeOfTheWheel() {
		FlowActivity flow = open();
		assertEquals("账户明细", text(flow, R.id.title_tv));
		assertEquals(new SimpleDateFormat("yyyy年M月").format(thisMonth), text(flow, R.id.detail_date_text));
		assertEquals("银行卡 30, 现金 100, | ¥100.00 ¥30.00", rows(flow));
		// Going back one month leaves only last month's cash expense of 7.
		flow.findViewById(R.id.detail_date_pre).performClick();
		assertEquals(new SimpleDateFormat("yyyy年M月").format(lastMonth), text(flow, R.id.detail_date_text));
		assertEquals("现金 7, | ¥0.00 ¥7.00", rows(flow));
		// next_ctn and then next move the view forward twice, to the month after this one, which
		// has no vouchers.
		flow.findViewById(R.id.detail_date_next_ctn).performClick();
		flow.findViewById(R.id.detail_date_next).performClick();
		assertEquals("| ¥0.00 ¥0.00", rows(flow));
		assertEquals(View.VISIBLE, flow.findViewById(R.id.main_listview_empty).getVisibility());

		// 本周 本月 上周 上月 本季 上季 今年: start and end of each (weeks from Monday)
		String[] expected = new String[7];
		for (int i = 0; i < 7; i++) {
			Calendar start = Calendar.getInstance(), end;
			// For 本周 and 上周 the start steps back to Monday, 上周 then goes a further 7 days back,
			// and the end is 6 days after the start.
			if (i == 0 || i == 2) {
				while (start.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
					start.add(Calendar.DAY_OF_MONTH, -1);
				}
				start.add(Calendar.DAY_OF_MONTH, i == 2 ? -7 : 0);
				end = (Calendar) start.clone();
				end.add(Calendar.DAY_OF_MONTH, 6);
			} else {
				// Months per period are 1, 3 or 12. The start month is rounded down to a multiple
				// of that and moved back one period for 上月 and 上季. In August (month 7), 上季 gives
				// (7 / 3 * 3) - 3 = 3, so 1 April to 30 June.
				int months = i == 6 ? 12 : i >= 4 ? 3 : 1;
				start.set(Calendar.DAY_OF_MONTH, 1);
				// In January, 上月 sets month -1, and the lenient Calendar turns that into December
				// of the year before.
				start.set(Calendar.MONTH, start.get(Calendar.MONTH) / months * months - (i == 3 || i == 5 ? months : 0));
				end = (Calendar) start.clone();
				end.add(Calendar.MONTH, months);
				end.add(Calendar.DAY_OF_MONTH, -1);
			}
			expected[i] = day(start) + " " + day(end);
		}
		// The filter panel holds the time-mode field. Wheel index i picks the i-th label, in the
		// same order as the expected array.
		flow.findViewById(R.id.detail_titlebar_btn_sift).performClick();
		for (int i = 0; i < 7; i++) {
			flow.findViewById(R.id.current_time_mode).performClick();
			wheel(i);
			assertEquals(new String[] { "本周", "本月", "上周", "上月", "本季", "上季", "今年" }[i], text(flow, R.id.current_time_mode));
			assertEquals(expected[i], text(flow, R.id.stat_time_start) + " " + text(flow, R.id.stat_time_end));
		}
		flow.findViewById(R.id.current_time_mode).performClick();
		wheel(3);
		// Searching with 上月 closes the panel and shows only the 7 expense.
		flow.findViewById(R.id.sift_btn_search).performClick();
		assertFalse(flow.siftOpen);
		assertEquals("现金 7, | ¥0.00 ¥7.00", rows(flow));
	}

	@Test
	public void theTitleGridSwitchesTheDetailModeAndTheQuickEditionStaysOnIncomeAndExpense() {
		FlowActivity flow = open();
		// Tapping the title shows the grid of detail modes, and choosing one hides it again.
		flow.findViewById(R.id.detail_title_layout).performClick();
		assertEquals(View.VISIBLE, flow.gridView.getVisibility());
		click(flow.gridView, 1);
		assertEquals(View.GONE, flow.gridView.getVisibility());
		assertEquals("收支明细", text(flow, R.id.title_tv));
		assertEquals("<所有类别>", text(flow, R.id.detail_label_text));
		assertEquals("餐饮 30, 工资 100, | ¥100.00 ¥30.00", rows(flow));
		// Modes 2 and 3 show the debt tabs in place of the top part, and mode 0 hides the tabs
		// again.
		for (int mode = 2; mode < 4; mode++) {
			click(flow.gridView, mode);
			assertEquals(FlowActivity.detailTitles[mode], text(flow, R.id.title_tv));
			assertEquals(View.VISIBLE, flow.findViewById(R.id.detail_debt_tab_layout).getVisibility());
			assertEquals(View.GONE, flow.findViewById(R.id.detail_top_part).getVisibility());
		}
		click(flow.gridView, 0);
		assertEquals(View.GONE, flow.findViewById(R.id.detail_debt_tab_layout).getVisibility());
		assertEquals("银行卡 30, 现金 100, | ¥100.00 ¥30.00", rows(flow));

		// With edition 1 the screen opens in the income and expense mode, and its title cannot
		// open the grid.
		BaseApplication.edition = 1;
		flow = open();
		assertEquals("收支明细", text(flow, R.id.title_tv));
		assertFalse(flow.findViewById(R.id.detail_title_layout).isEnabled());
		assertEquals("餐饮 30, 工资 100, | ¥100.00 ¥30.00", rows(flow));
	}

	@Test
	public void theLeftPanelsAccountOrCategoryNarrowsTheList() {
		FlowActivity flow = open();
		flow.findViewById(R.id.detail_label_text).performClick();
		assertTrue(flow.partLayout.isShowing());
		ListView left = (ListView) flow.findViewById(R.id.left_listview);
		assertEquals("<所有帐户>", ((Map) left.getAdapter().getItem(0)).get("subjectName"));
		// Position 0 is "<所有帐户>", so position 2 is the bank account here.
		click(left, 2);
		assertFalse(flow.partLayout.isShowing());
		assertEquals("银行卡", text(flow, R.id.detail_label_text));
		assertEquals("银行卡 30, | ¥0.00 ¥30.00", rows(flow));
		click(left, 0);
		assertEquals("银行卡 30, 现金 100, | ¥100.00 ¥30.00", rows(flow));

		// Mode 1 fills the left list with categories, so 餐饮 is found by name and not by a fixed
		// position.
		click(flow.gridView, 1);
		for (int i = 0; i < left.getAdapter().getCount(); i++) {
			if ("餐饮".equals(((Map) left.getAdapter().getItem(i)).get("subjectName"))) {
				click(left, i);
			}
		}
		assertEquals("餐饮", text(flow, R.id.detail_label_text));
		assertEquals("餐饮 30, | ¥0.00 ¥30.00", rows(flow));
	}

	@Test
	public void theFilterPanelKeepsOnlyMatchingEntriesAndClearingBringsAllBack() {
		FlowActivity flow = open();
		String all = "银行卡 30, 现金 100, | ¥100.00 ¥30.00";
		flow.findViewById(R.id.detail_titlebar_btn_sift).performClick();
		flow.findViewById(R.id.sift_category).performClick();
		wheel(1); // 餐饮
		assertEquals("餐饮", text(flow, R.id.sift_category));
		flow.findViewById(R.id.sift_btn_search).performClick();
		assertEquals("银行卡 30, | ¥0.00 ¥30.00", rows(flow));
		flow.findViewById(R.id.detail_titlebar_btn_sift).performClick();
		flow.findViewById(R.id.sift_category).performClick();
		// Wheel 0 resets the category. On the payee wheel, item 1 is 老王, and only the bank expense
		// has that payee.
		wheel(0);
		flow.findViewById(R.id.current_payee).performClick();
		wheel(1);
		assertEquals("老王", text(flow, R.id.current_payee));
		flow.findViewById(R.id.sift_btn_search).performClick();
		assertEquals("银行卡 30, | ¥0.00 ¥30.00", rows(flow));
		flow.findViewById(R.id.detail_titlebar_btn_sift).performClick();
		flow.findViewById(R.id.current_payee).performClick();
		wheel(0);

		flow.findViewById(R.id.current_tags).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(flow).getNextStartedActivityForResult();
		assertEquals(PickTagActivity.class.getName(), pick.intent.getComponent().getClassName());
		// Robolectric does not run PickTagActivity, so its result is handed back by hand with the
		// trip tag.
		shadowOf(flow).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("tags", new ArrayList(Arrays.asList(trip))));
		assertEquals("出差", text(flow, R.id.current_tags));
		flow.findViewById(R.id.sift_btn_search).performClick();
		// Only the income carries the trip tag.
		assertEquals("现金 100, | ¥100.00 ¥0.00", rows(flow));
		flow.findViewById(R.id.detail_titlebar_btn_sift).performClick();
		flow.findViewById(R.id.current_tags).performClick();
		// An empty tag list clears the filter back to "<不限>".
		shadowOf(flow).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("tags", new ArrayList()));
		assertEquals("<不限>", text(flow, R.id.current_tags));

		flow.findViewById(R.id.stat_time_start).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.setTime(lastMonth);
		// Setting the start to the first of last month makes the period custom. The result then
		// covers both months: expenses 30 + 7 = 37.
		date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("<自定义>", text(flow, R.id.current_time_mode));
		flow.findViewById(R.id.sift_btn_search).performClick();
		assertEquals("自定义时间", text(flow, R.id.detail_date_text));
		assertEquals("银行卡 30, 现金 100, 现金 7, | ¥100.00 ¥37.00", rows(flow));
		flow.findViewById(R.id.detail_titlebar_btn_sift).performClick();
		flow.findViewById(R.id.current_time_mode).performClick();
		// Choosing wheel item 1 again restores this month's rows.
		wheel(1);
		flow.findViewById(R.id.sift_btn_search).performClick();
		assertEquals(all, rows(flow));
	}

	@Test
	public void debtsShowLentRepaidAndLeftPerPayeeAndAPayeesRowOpensItsEntries() {
		lent = account("应收款", 6);
		// Lending 500 to 老王 and collecting 200 back gives the row "500.0 200.0 300.0". The income
		// and expense totals stay at 100 and 30.
		data.saveLoanOut(data.findBizType(40), 500.0, cash, lent, thisMonth, wang, null, null, null);
		data.saveCollectionWithInterest(data.findBizType(71), 200.0, null, cash, lent, null, thisMonth, wang, null, null, null);
		FlowActivity flow = open();
		click(flow.gridView, 2);
		assertEquals("老王 500.0 200.0 300.0, | ¥100.00 ¥30.00", rows(flow));
		// getView renders row 0 so that its note and amount text can be checked.
		View row = ((ListView) flow.findViewById(R.id.main_listview)).getAdapter().getView(0, null, null);
		assertEquals("借出 ¥500.00  已收 ¥200.00", ((TextView) row.findViewById(R.id.detail_item_note)).getText().toString());
		assertEquals("¥300.00", ((TextView) row.findViewById(R.id.detail_item_amount)).getText().toString());
		// Tapping a payee row lists that payee's entries on the 应收款 account. The payee tab then
		// returns to the per-payee rows.
		click((ListView) flow.findViewById(R.id.main_listview), 0);
		assertEquals("应收款 200, 应收款 500, | ¥100.00 ¥30.00", rows(flow));
		flow.findViewById(R.id.detail_debt_text_payee).performClick();
		assertEquals("老王 500.0 200.0 300.0, | ¥100.00 ¥30.00", rows(flow));
		// Mode 3 shows none of these rows.
		click(flow.gridView, 3);
		assertEquals("| ¥100.00 ¥30.00", rows(flow));

		// an opening balance without payee has its own row, whose tap lists its entries
		openingBalance(lent, 200.0);
		click(flow.gridView, 2);
		// The opening balance has no payee, so its row prints "null" and counts 200 lent, 0 repaid
		// and 200 left.
		assertEquals("null 200.0 0.0 200.0, 老王 500.0 200.0 300.0, | ¥100.00 ¥30.00", rows(flow));
		click((ListView) flow.findViewById(R.id.main_listview), 0);
		assertEquals("应收款 200, | ¥100.00 ¥30.00", rows(flow));
	}

	@Test
	public void aForeignCurrencyExpenseCountsAtTheRateInTheTotals() {
		Exchange usdRate = new Exchange();
		usdRate.setCurrencyId(2);
		usdRate.setRate(7.0);
		usdRate.setBookId(data.getBook().getBookId());
		usdRate.setUpdateTime(new Date());
		// The rate of 7.0 for currency 2 turns the 10.0 expense into 70, so the total is 30 + 70 =
		// 100.
		data.insert(usdRate);
		Account usd = account("美元", 1);
		Subject subject = (Subject) data.findById(usd.getSubjectId(), Subject.class);
		subject.setCurrencyId(2);
		data.update(subject);
		data.saveExpense(data.findBizType(20), 10.0, usd, Screens.category(data, "餐饮"), thisMonth, null, null, null, null);
		assertEquals("¥100.00", text(open(), R.id.in_ex_expense));
	}

	@Test
	public void aLongPressEditsOrDeletesAndAChangeSavedElsewhereRefreshesTheList() {
		// The biz type 90 entry of 9 to cash becomes row 0. Edit (item 0) on it starts nothing,
		// while edit on row 1, the bank expense, opens TallyEditActivity with bizType "20".
		data.saveUnapplied(data.findBizType(90), 9.0, cash, Screens.category(data, "餐饮"), thisMonth, wang, null, null, null);
		FlowActivity flow = open();
		assertEquals("现金 9, 银行卡 30, 现金 100, | ¥100.00 ¥39.00", rows(flow));
		menu(flow, 0, 0);
		assertNull(shadowOf(flow).getNextStartedActivity());
		menu(flow, 0, 1);
		Intent edit = shadowOf(flow).getNextStartedActivity();
		assertEquals(TallyEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("20", ((Map) edit.getSerializableExtra("dataMap")).get("bizType"));
		// Deleting row 0 removes the 9 entry, and the expense total drops back to 30.
		menu(flow, 1, 0);
		assertEquals("删除账目成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("银行卡 30, 现金 100, | ¥100.00 ¥30.00", rows(flow));

		openingBalance(bank, 50.0);
		// The opening balance is written straight to the database, so only this broadcast makes
		// the open screen reload. The balance joins the list without changing the totals.
		flow.sendBroadcast(new Intent("com.cyvimex.flow.changed"));
		ShadowLooper.idleMainLooper();
		assertEquals("银行卡 50, 银行卡 30, 现金 100, | ¥100.00 ¥30.00", rows(flow));
		// Editing the opening balance row opens TallyOpenAccountActivity instead of the tally
		// editor.
		menu(flow, 0, 0);
		assertEquals(TallyOpenAccountActivity.class.getName(), shadowOf(flow).getNextStartedActivity().getComponent().getClassName());

		// With edition 1, row 1 is the 工资 income, and editing it opens S_TallyEditActivity.
		BaseApplication.edition = 1;
		flow = open();
		assertEquals("餐饮 30, 工资 100, | ¥100.00 ¥30.00", rows(flow));
		menu(flow, 0, 1);
		assertEquals(S_TallyEditActivity.class.getName(), shadowOf(flow).getNextStartedActivity().getComponent().getClassName());
	}
}
