/*
 * Robolectric tests of the full edition's tally screens, with BaseApplication.edition set before
 * the demo login and a payee stored for the screens to offer. A table test saves one voucher per
 * biz type and compares its entries. Others check the refusal messages, the dialog that sends the
 * user to the account form when no receivable account exists, templates and the biz type panel,
 * edits of each voucher kind from the flow list, camera pictures and the opening balance voucher.
 * Results are read back with Screens.last and Screens.entries as subject:amount:sign per entry.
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
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvimex.activity.account.AccountActivity;
import com.cyvimex.activity.flow.FlowActivity;
import com.cyvimex.common.base.BaseApplication;
import com.cyvimex.common.util.DateUtil;
import com.cyvimex.data.DataManager;
import com.cyvimex.data.TestData;
import com.cyvimex.domain.Account;
import com.cyvimex.domain.BizType;
import com.cyvimex.domain.Entry;
import com.cyvimex.domain.Payee;
import com.cyvimex.domain.Subject;
import com.cyvimex.domain.Tag;
import com.cyvimex.domain.Voucher;
import com.cyvimex.simple.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The full edition's tally screens (TallyActivity, TallyEditActivity, pictures, opening balance). */
@RunWith(RobolectricTestRunner.class)
public class TallyActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private DataManager data;
	/**
	 * Set by accounts(); tests that skip that call leave them null.
	 */
	private Account cash, bank, usd, lent, owed;
	private Payee payee;

	@Before
	public void setUp() {
		// Set before login, so the data and every screen opened afterwards see edition 3.
		BaseApplication.edition = 3;
		data = TestData.login(context, "demo");
		cash = data.findAccountByType("1");
		payee = new Payee();
		payee.setPayeeName("老王");
		payee.setBookId(data.getBook().getBookId());
		// The payee is stored in the book so the payee pickers list it; several tests check its id
		// on the saved voucher.
		payee.setPayeeId(data.insert(payee));
	}

	/**
	 * Creates an account and its subject with the given name and currency, then looks the Account
	 * up again through the id that findAccountId maps addAccount's result to, so the fields are as
	 * stored.
	 */
	private Account account(String name, int type, int currencyId) {
		Account account = new Account();
		account.setAccountType(type);
		Subject subject = new Subject();
		subject.setSubjectName(name);
		subject.setCurrencyId(currencyId);
		return (Account) data.findById(data.findAccountId(data.addAccount(account, subject)), Account.class);
	}

	/**
	 * The credit card is kept in no field because the table test picks it by name; usd uses
	 * currency 2, which makes it the from side of the exchange row.
	 */
	private void accounts() {
		bank = account("银行卡", 1, 1);
		account("信用卡", 2, 1);
		lent = account("应收款", 6, 1);
		owed = account("应付款", 7, 1);
		usd = account("美元", 1, 2);
	}

	/**
	 * Every TallyActivity in these tests is opened this way, with the biz type code in the
	 * biz_type_id extra.
	 */
	private TallyActivity tally(int bizType) {
		return open(TallyActivity.class, new Intent(context, TallyActivity.class).putExtra("biz_type_id", bizType));
	}

	/** Each template: biz type, account, counter account, category to choose (null = the screen's default), fee, entries. */
	@Test
	public void eachBizTypeStoresItsAccountsCategoryAmountsSignsAndFee() {
		accounts();
		// Each row's typed amount is its biz type code, so 20 saves 20.0. Fee rows add the fee on
		// the cash side: 70 with fee 7 takes 77 from cash, pays 70 off the payable and books 7 on
		// the category, while 71 with fee 1 and 92 with fee 2 put 72 and 94 into cash.
		Object[][] rows = { { 11, null, null, "奖金", null, "现金:11.0:1 奖金:11.0:1" },
				{ 12, null, null, null, null, "现金:12.0:1 工资:12.0:1" },
				{ 13, "银行卡", null, "其他收入", null, "银行卡:13.0:1 其他收入:13.0:1" },
				{ 20, null, null, null, null, "现金:20.0:-1 餐饮:20.0:1" },
				{ 22, "银行卡", null, "购物", null, "银行卡:22.0:-1 购物:22.0:1" },
				{ 30, null, null, null, null, "现金:30.0:-1 银行卡:30.0:1" },
				{ 31, "银行卡", "现金", null, null, "银行卡:31.0:-1 现金:31.0:1" },
				{ 32, null, null, null, null, "现金:32.0:-1 银行卡:32.0:1" },
				{ 34, null, "信用卡", null, null, "现金:34.0:-1 信用卡:34.0:-1" },
				{ 40, null, null, null, null, "现金:40.0:-1 应收款:40.0:1" },
				{ 41, null, null, null, null, "现金:41.0:-1 应收款:41.0:1" },
				{ 50, null, null, null, null, "现金:50.0:1 应付款:50.0:1" },
				{ 60, "美元", "现金", null, null, "美元:60.0:-1 现金:390.0:1" },
				{ 70, null, null, "其他支出", "7", "现金:77.0:-1 应付款:70.0:-1 其他支出:7.0:1" },
				{ 71, null, null, "其他收入", "1", "现金:72.0:1 应收款:71.0:-1 其他收入:1.0:1" },
				{ 80, "现金", null, null, null, "现金:80.0:1 应收款:80.0:-1" },
				{ 90, null, null, null, null, "现金:90.0:-1 餐饮:90.0:1" },
				{ 91, null, null, null, null, "现金:91.0:-1 银行卡:91.0:1" },
				{ 92, null, null, null, "2", "现金:94.0:1 银行卡:92.0:-1 工资:2.0:1" } };
		for (Object[] row : rows) {
			TallyActivity t = tally((Integer) row[0]);
			if (row[1] != null) {
				choose(t.accountText, (String) row[1]);
			}
			if (row[2] != null) {
				choose(t.counterAccountText, (String) row[2]);
			}
			if (row[3] != null) {
				choose(t.categoryText, (String) row[3]);
			}
			// The payee is chosen for every row because some biz types, such as 12 in the next
			// test, refuse a save without one.
			choose(t.payeeText, "老王");
			// The exchange screen has from, to and rate fields instead of amountText: 60 at 6.5
			// gives the 390 credited to cash in row 60.
			if (t.fromAmountText != null) {
				t.fromAmountText.setText("60");
				t.toAmountText.setText("390");
				t.rateText.setText("6.5");
			} else {
				t.amountText.setText(String.valueOf(row[0]));
			}
			if (row[4] != null) {
				t.interestEdit.setText((String) row[4]);
			}
			t.findViewById(R.id.tally_save_btn).performClick();
			assertEquals("biz " + row[0], "保存成功!", ShadowToast.getTextOfLatestToast());
			Voucher voucher = last(data);
			assertEquals(String.valueOf(row[0]), voucher.getBizType());
			assertEquals("biz " + row[0], row[5], entries(data, voucher));
			// Every biz type keeps the chosen payee.
			assertEquals(payee.getPayeeId(), voucher.getPayeeId());
		}
	}

	@Test
	public void missingAmountAccountCategoryOrPayeeIsRefusedWithTheAppsMessage() {
		accounts();
		// Each case is a biz type, the amount typed and the expected toast: 30 with no amount, and
		// 12 and 40 with an amount but no choices made; no payee is chosen anywhere in this test.
		String[][] cases = { { "30", "", "请输入金额!" }, { "12", "5", "请选择人员" }, { "40", "5", "请选择对象!" } };
		for (String[] c : cases) {
			TallyActivity t = tally(Integer.parseInt(c[0]));
			t.amountText.setText(c[1]);
			t.findViewById(R.id.tally_save_btn).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// Removing every subject of list "3" leaves the income screen no category, so biz type 11
		// is refused even with an amount.
		for (Object o : data.findSubjects("3", 0)) {
			data.removeSubject((Subject) o);
		}
		TallyActivity t = tally(11);
		t.amountText.setText("5");
		t.findViewById(R.id.tally_save_btn).performClick();
		assertEquals("请选择类别!", ShadowToast.getTextOfLatestToast());
		// Next, every account's subject is removed, so an expense is refused for want of an
		// account; none of the refused saves left a voucher.
		for (Object row : data.listAccounts()) {
			data.removeSubject((Subject) data.findById(Integer.valueOf((String) ((Map) row).get("subjectId")), Subject.class));
		}
		t = tally(20);
		t.amountText.setText("5");
		t.findViewById(R.id.tally_save_btn).performClick();
		assertEquals("请选择账户!", ShadowToast.getTextOfLatestToast());
		assertTrue(data.findNewVouchers().isEmpty());
	}

	@Test
	public void withoutAReceivableAccountTheDialogOpensTheAccountFormAndTheNewAccountComesBack() {
		// accounts() is not called, so no account of type 6 exists and opening biz type 40 shows a
		// dialog at once.
		TallyActivity t = tally(40);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.positiveButton).performClick();
		// Its positive button starts AccountActivity for a result, with request code 12 and
		// account_type 6.
		ShadowActivity.IntentForResult form = shadowOf(t).getNextStartedActivityForResult();
		assertEquals(AccountActivity.class.getName(), form.intent.getComponent().getClassName());
		assertEquals(12, form.requestCode);
		assertEquals(6, form.intent.getIntExtra("account_type", 0));
		// The test creates the account the form would have made and replies with its id under
		// account_add_id; even with result code 0 the screen takes it as the counter account.
		Integer added = account("借给老王", form.intent.getIntExtra("account_type", 0), 1).getAccountId();
		shadowOf(t).receiveResult(form.intent, 0, new Intent().putExtra("account_add_id", added));
		assertEquals("借给老王", t.counterAccountText.getText().toString());
		choose(t.payeeText, "老王");
		t.amountText.setText("5");
		t.findViewById(R.id.tally_save_btn).performClick();
		assertEquals("现金:5.0:-1 借给老王:5.0:1", entries(data, last(data)));
	}

	@Test
	public void templatesAreSavedAndAppliedAndTheBizTypeIsSwitchedAndRenamedFromThePanel() {
		// These three biz types are marked favorite before the screen opens; the grid positions
		// clicked below assume that setup.
		for (int code : new int[] { 31, 60, 80 }) {
			BizType type = data.findBizType(code);
			type.setFavorite("1");
			data.update(type);
		}
		TallyActivity t = tally(11);
		choose(t.categoryText, "奖金");
		choose(t.payeeText, "老王");
		remark(t, "月薪");
		// The template is named and saved through a dialog; after idling, the drop list holds this
		// one template.
		t.findViewById(R.id.tally_save_template_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.template_name)).setText("发工资");
		dialog.findViewById(R.id.positiveButton).performClick();
		ShadowLooper.idleMainLooper();
		ListView templates = (ListView) t.findViewById(R.id.tally_drop_list);
		assertEquals(1, templates.getAdapter().getCount());

		t.findViewById(R.id.tally_title_drop_layout).performClick();
		// The panel's first page is a GridView inside scrollLayout, and performItemClick switches
		// the screen's biz type.
		GridView grid = (GridView) t.scrollLayout.getChildAt(0);
		grid.performItemClick(null, 5, 5); // 收款 hides the save-template button, 收入 shows it again
		grid.performItemClick(null, 0, 0);
		View saveTemplate = t.findViewById(R.id.tally_save_template_btn);
		assertTrue(saveTemplate.getVisibility() == View.VISIBLE && saveTemplate.isEnabled());
		// Position 4 hides the single amount layout, and position 3 shows it again with the sub
		// title 取款.
		grid.performItemClick(null, 4, 4);
		assertEquals(View.GONE, t.findViewById(R.id.tally_amount_layout).getVisibility());
		grid.performItemClick(null, 3, 3);
		assertEquals("取款", ((TextView) t.findViewById(R.id.tally_sub_title_text)).getText().toString());
		assertEquals(View.VISIBLE, t.findViewById(R.id.tally_amount_layout).getVisibility());
		remark(t, "别的");
		// Applying the template restores its category, payee and remark, replacing 别的 with 月薪, and
		// the stored entries are an income's rather than those of 取款, which was chosen last. The
		// amount is typed afterwards because the template was saved without one.
		templates.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		t.amountText.setText("8");
		t.findViewById(R.id.tally_save_btn).performClick();
		Voucher voucher = last(data);
		assertEquals("现金:8.0:1 奖金:8.0:1", entries(data, voucher));
		assertEquals(payee.getPayeeId(), voucher.getPayeeId());
		assertEquals("月薪", voucher.getRemark());

		t = tally(20);
		// In the title panel the first press of edit_btn opens tally_title_edit; the second stores
		// the new name of biz type 20 and broadcasts the change action.
		t.findViewById(R.id.tally_title_drop_layout).performClick();
		t.findViewById(R.id.edit_btn).performClick();
		((EditText) t.findViewById(R.id.tally_title_edit)).setText("日常开销");
		t.findViewById(R.id.edit_btn).performClick();
		assertEquals("日常开销", data.findBizType(20).getBizTypeName());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.cyvimex.main.changed", sent.get(sent.size() - 1).getAction());
	}

	/** Each kind of TallyEditActivity save: amount, category, payee, tags and remark changed from the flow list. */
	@Test
	public void editFromTheFlowListStoresTheChangesOfEachKind() {
		accounts();
		Tag tag = new Tag();
		tag.setTagName("装修");
		tag.setBookId(data.getBook().getBookId());
		tag.setTagId(data.insert(tag));
		Date day = new Date();
		// Each row holds the saved voucher, the category to choose or null, whether to clear the
		// payee with <无>, and the entries expected after editing the amount to 9.
		Object[][] rows = {
				{ data.saveIncome(data.findBizType(11), 100.0, cash, Screens.category(data, "工资"), day, payee, null, "", null), "奖金", true,
						"现金:9.0:1 奖金:9.0:1" },
				{ data.saveExpense(data.findBizType(20), 100.0, cash, Screens.category(data, "餐饮"), day, payee, null, "", null), "交通", true,
						"现金:9.0:-1 交通:9.0:1" },
				{ data.saveTransfer(data.findBizType(30), 100.0, cash, bank, day, payee, null, "", null), null, true,
						"现金:9.0:-1 存折:9.0:1" },
				{ data.saveLoanOut(data.findBizType(40), 100.0, cash, lent, day, payee, null, "", null), null, false,
						"现金:9.0:-1 应收款:9.0:1" },
				{ data.saveLoanIn(data.findBizType(50), 100.0, cash, owed, day, payee, null, "", null), null, false,
						"现金:9.0:1 应付款:9.0:1" },
				{ data.saveExchange(data.findBizType(60), 10.0, 65.0, 6.5, usd, cash, day, payee, null, "", null), null, true,
						"美元:9.0:-1 现金:58.5:1" },
				{ data.saveRepaymentWithInterest(data.findBizType(70), 100.0, 0.0, cash, owed, null, day, payee, null, "",
						null), "交通", false, "现金:14.0:-1 应付款:9.0:-1 交通:5.0:1" },
				{ data.saveCollectionWithInterest(data.findBizType(71), 100.0, 1.5, cash, lent, Screens.category(data, "工资"), day, payee,
						null, "", null), "奖金", false, "现金:10.5:1 应收款:9.0:-1 奖金:1.5:1" },
				{ data.saveRealizationWithIncome(data.findBizType(92), 100.0, 2.0, cash, bank, Screens.category(data, "工资"), day, payee,
						null, "", null), "奖金", true, "现金:11.0:1 银行卡:9.0:-1 奖金:2.0:1" },
				// a fee the edit adds (rows 9 and 10)
				{ data.saveCollectionWithInterest(data.findBizType(71), 100.0, 0.0, cash, lent, null, day, payee, null, "",
						null), "奖金", false, "现金:10.5:1 应收款:9.0:-1 奖金:1.5:1" },
				{ data.saveRealizationWithIncome(data.findBizType(92), 100.0, 0.0, cash, bank, null, day, payee, null, "",
						null), "奖金", true, "现金:11.0:1 银行卡:9.0:-1 奖金:2.0:1" } };
		// The voucher edited for row i is the i-th of findNewVouchers, in the order the rows saved
		// them. With amount 9, fees add on the cash side: row 6 adds interest 5 for 14, row 7
		// keeps 1.5 for 10.5, row 8 keeps 2 for 11, and the exchange row keeps rate 6.5, so 9 ×
		// 6.5 = 58.5.
		List recorded = data.findNewVouchers();
		for (int i = 0; i < rows.length; i++) {
			Object[] row = rows[i];
			Voucher voucher = (Voucher) recorded.get(i);
			FlowActivity flow = open(FlowActivity.class, new Intent(context, FlowActivity.class));
			TallyEditActivity e = (TallyEditActivity) edit(flow, voucher);
			if (e.fromAmountText != null) { // an empty amount is refused with a message
				e.fromAmountText.setText("");
				e.findViewById(R.id.tally_save_btn).performClick();
				// On the edit screen a refusal appears in a dialog's message view, not in a toast.
				assertEquals("请输入金额和汇率!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
				e.fromAmountText.setText("9");
				e.toAmountText.setText("58.5");
			}
			e.amountText.setText("9");
			// Row 6 was saved with no category, so interest 5 without one is refused; 交通 is chosen
			// below.
			if (i == 6) { // an interest added without its category is refused
				e.interestEdit.setText("5");
				e.findViewById(R.id.tally_save_btn).performClick();
				assertEquals("请选择类别!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
			}
			// Rows 9 and 10 were saved with a zero fee; the edit adds 1.5 and 2, giving the same
			// entries as rows 7 and 8.
			if (i > 8) {
				e.interestEdit.setText(i == 9 ? "1.5" : "2");
			}
			if (row[1] != null) {
				choose(e.categoryText, (String) row[1]);
			}
			if ((Boolean) row[2]) {
				choose(e.payeeText, "<无>");
			}
			if (i == 2) { // a new counter account from the account form
				// Choosing 新建账户 starts the account form; the reply's account_add_id makes the new
				// 存折 the counter account, as the expected entries show.
				choose(e.counterAccountText, "新建账户");
				Intent form = next(e);
				shadowOf(e).receiveResult(form, 0, new Intent().putExtra("account_add_id", account("存折", 1, 1).getAccountId()));
			}
			e.tagsEdit.performClick();
			// Clicking the tags field starts another screen, whose RESULT_OK reply carries the
			// chosen tags as a list under tags.
			shadowOf(e).receiveResult(next(e), Activity.RESULT_OK, new Intent().putExtra("tags", new ArrayList(Arrays.asList(tag))));
			remark(e, "改过");
			e.findViewById(R.id.tally_save_btn).performClick();
			assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
			assertTrue(e.isFinishing());
			voucher = (Voucher) data.findById(voucher.getVoucherId(), Voucher.class);
			assertEquals(row[3], entries(data, voucher));
			Entry fee = data.findEntry(voucher.getVoucherId(), 2);
			if (fee != null) { // the side the new-entry screen gives a fee: expense for 70, income else
				assertEquals(i == 6 ? "0" : "1", fee.getDrcr());
			}
			// Rows flagged true end with no payee; the rest keep the one they were saved with.
			assertEquals((Boolean) row[2] ? null : payee.getPayeeId(), voucher.getPayeeId());
			assertEquals(String.valueOf(tag.getTagId()), voucher.getTags());
			assertEquals("改过", voucher.getRemark());
			// After the edit, entry 0 records entry 1's subject as its mate subject.
			assertEquals(data.findEntry(voucher.getVoucherId(), 1).getSubjectId(),
					data.findEntry(voucher.getVoucherId(), 0).getMateSubjectId());
		}
	}

	@Test
	public void aCameraPictureShowsIsStoredAndOpensFullSizeOnLongClick() throws Exception {
		TallyActivity t = tally(20);
		// The camera choice starts ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT uri; the test writes
		// the PNG at that path and replies with no data, so the screen reads the picture from the
		// path it handed out.
		choose(t.iconView, "拍照");
		Intent camera = next(t);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = Screens.png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(t).receiveResult(camera, Activity.RESULT_OK, null);
		assertSame(t.imageBitmap, ((BitmapDrawable) t.iconView.getDrawable()).getBitmap());
		t.amountText.setText("6");
		remark(t, "发票");
		t.findViewById(R.id.tally_save_btn).performClick();
		Voucher voucher = last(data);
		assertEquals(photo.getPath(), voucher.getPic());
		assertEquals("发票", voucher.getRemark());

		// On the edit screen a long click on the picture opens TallyImageActivity, which shows it
		// as a BitmapDrawable.
		TallyEditActivity e = (TallyEditActivity) edit(open(FlowActivity.class, new Intent(context, FlowActivity.class)), voucher);
		e.iconView.performLongClick();
		TallyImageActivity full = open(TallyImageActivity.class, next(e));
		assertTrue(((ImageView) full.findViewById(R.id.tally_image)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void theOpeningBalanceIsEditedFromTheFlowList() {
		// An opening balance voucher with biz type 10 and one cash entry with drcr 0 and input
		// amount 50, stored through addVoucher.
		Voucher voucher = new Voucher();
		voucher.setBizType("10");
		voucher.setActivity("期初余额");
		voucher.setTradeTime(new Date());
		Entry entry = new Entry();
		entry.setSubjectId(cash.getSubjectId());
		entry.setDrcr("0");
		entry.setInputAmount(50.0);
		data.addVoucher(voucher, entry);
		// For this voucher the flow list opens TallyOpenAccountActivity, which shows 50.00; keying
		// 80 replaces that amount.
		TallyOpenAccountActivity oa = (TallyOpenAccountActivity) edit(
				open(FlowActivity.class, new Intent(context, FlowActivity.class)), voucher);
		assertEquals("50.00", ((TextView) oa.findViewById(R.id.tally_open_account_amount)).getText().toString());
		keys(oa, "80");
		choose(oa.payeeView, "老王");
		oa.dateView.performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Picker months count from 0, so month 2 is stored as 03.
		date.updateDate(2020, 2, 4);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		remark(oa, "开户");
		oa.findViewById(R.id.tally_open_account_save_btn).performClick();
		assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(oa.isFinishing());
		voucher = (Voucher) data.findById(voucher.getVoucherId(), Voucher.class);
		// The single cash entry now holds 80 with sign 1.
		assertEquals("现金:80.0:1", entries(data, voucher));
		assertEquals(payee.getPayeeId(), voucher.getPayeeId());
		assertEquals("开户", voucher.getRemark());
		assertEquals("2020-03-04", DateUtil.formatDate(voucher.getTradeTime()));
	}
}
