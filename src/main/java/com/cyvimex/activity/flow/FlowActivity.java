/*
 * Runs a ledger detail screen with four views, chosen from a grid: account entries, income/expense
 * entries, receivables and payables. Each view shows a left list of filter subjects beside a main
 * list of entries or per-payee balances. The filter state kept in fields (mode, debt tab, account
 * and category subjects, date range, payee, tags) is read by loadData to refill the two lists in
 * place, by updateModeViews to show the matching controls and labels, and by updateTotals to sum
 * income and expense under the same filters. refreshAll runs these three in that order, and
 * onResume calls it each time the screen returns. onCreate must set the layout and bind views
 * before any refresh, and a broadcast receiver registered there and removed in onDestroy listens
 * for change notices.
 */
package com.cyvimex.activity.flow;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvimex.GridItem;
import com.cyvimex.activity.GridItemAdapter;
import com.cyvimex.activity.global.CategoryPicker;
import com.cyvimex.activity.global.PickTagActivity;
import com.cyvimex.activity.tally.S_TallyEditActivity;
import com.cyvimex.activity.tally.TallyEditActivity;
import com.cyvimex.activity.tally.TallyOpenAccountActivity;
import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.common.core.AppConstants;
import com.cyvimex.common.core.Logger;
import com.cyvimex.common.core.PageParams;
import com.cyvimex.common.support.SessionManager;
import com.cyvimex.common.util.AmountFormatter;
import com.cyvimex.common.util.DateUtil;
import com.cyvimex.domain.Book;
import com.cyvimex.domain.Currency;
import com.cyvimex.domain.Payee;
import com.cyvimex.domain.Subject;
import com.cyvimex.domain.Tag;
import com.cyvimex.domain.Voucher;
import com.cyvimex.data.DataManager;
import com.cyvimex.simple.R;
import com.cyvimex.widget.AlertDialogBuilder;
import com.cyvimex.widget.PartLayout;
import com.cyvimex.widget.wheel.WheelAdapter;
import com.cyvimex.widget.wheel.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies throughout on BaseActivity members used unqualified here: context, getEdition,
 * showShortToast, openActivity and openActivityForResult.
 */
public class FlowActivity extends BaseActivity {

	/**
	 * Parallel to detailIcons: index i of each array forms grid item i, so both must keep the same
	 * length and order. Index 1 is also the title that applyInExHeader forces for the quick
	 * edition.
	 */
	public static final String[] detailTitles = new String[] { "账户明细",
			"收支明细", "应收款项", "应付款项" };
	public static final int[] detailIcons = new int[] {
			R.drawable.detail_account, R.drawable.detail_in_ex,
			R.drawable.detail_to_recv, R.drawable.detail_to_pay };

	GridView gridView;
	private Animation slideInAnim;
	private Animation slideOutAnim;
	TextView titleText;
	PartLayout partLayout;
	private LinearLayout titleLayout;
	private LinearLayout topPart;
	private LinearLayout siftLayout;
	private View siftView;
	private LinearLayout dateLayout;
	private LinearLayout debtTabLayout;
	private TextView debtNoneText;
	private TextView debtPayeeText;
	private TextView debtAllText;
	private Button totalButton;
	private ImageView siftImage;
	private ImageView datePreImage;
	private TextView dateText;
	private ImageView dateNextImage;
	private ListView leftListView;
	private ListView mainListView;

	/**
	 * Current view; every branch of loadData, updateModeViews, updateTotals and the context menu
	 * depends on it, and applyInExHeader overrides it for the quick edition.
	 */
	DetailMode detailMode = DetailMode.ACCOUNT_DETAIL;
	/**
	 * Chooses the debt sub-list in receivable and payable modes: PAYEE gives balances merged per
	 * payee, ALL gives raw entries with debtPayeeId passed as filter; loadData handles only these
	 * two values.
	 */
	DebtTab debtTab = DebtTab.PAYEE;
	/**
	 * Tracks whether the sift panel is shown; only showSift and hideSift change it.
	 */
	boolean siftOpen = false;

	/**
	 * Built at field initialisation with the activity itself and used for list queries, lookups
	 * and deletes; summaries go through queryService, which onCreate creates.
	 */
	DataManager dataService = new DataManager(this);

	List gridItems;
	private GridItemAdapter gridAdapter;

	private LeftAdapter leftAdapter;
	private MainAdapter mainAdapter;

	/**
	 * These exact instances back leftAdapter and mainAdapter, so loadData clears and refills them
	 * instead of assigning new lists; reassigning them would leave the adapters showing the old
	 * lists.
	 */
	List mainData = new ArrayList(), leftData = new ArrayList();

	/**
	 * 顶部筛选条件标签 一级账户/类别
	 */
	private TextView labelText;

	/**
	 * Null means no filter on that subject. Which of the two is queried and which filters rows
	 * swaps with the mode in updateTotals.
	 */
	Subject accountSubject = null, categorySubject = null;

	/**
	 * Range bounds are yyyy-MM-dd strings, the format every parse in this class expects; timeMode
	 * holds the preset label or the custom label set by shiftDateRange.
	 */
	String timeMode = "本月", startDate = DateUtil.getMonthStart(),
			endDate = DateUtil.getMonthEnd();

	Payee selectedPayee = null;

	/**
	 * Null means no tag filter; onActivityResult stores null instead of an empty list, so a
	 * non-null value holds at least one Tag.
	 */
	ArrayList selectedTags = null;

	/**
	 * Passed only to the ALL-tab debt queries in loadData.
	 */
	Integer debtPayeeId = null;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it is active for the activity's
	 * lifetime.
	 */
	private BroadcastReceiver changeReceiver = new ChangeReceiver(this);

	private View.OnClickListener clickListener = new ClickListener(this);

	/**
	 * gridView点击item事件
	 */
	private AdapterView.OnItemClickListener gridItemListener = new GridItemListener(this);

	/**
	 * 右侧面板点击事件
	 */
	private AdapterView.OnItemClickListener mainItemListener = new MainItemListener(this);

	/**
	 * 左侧面板点击事件
	 */
	private AdapterView.OnItemClickListener leftItemListener = new LeftItemListener(this);

	/**
	 * 账户余额统计的服务类
	 */
	protected DataManager queryService = null;

	protected List subjectList = null;

	/**
	 * Builds a left-list label from a subject row and appends the code in parentheses unless it is
	 * CHY. For example, name Cash with code USD gives Cash(USD), while the all-accounts row from
	 * accountFilterList carries CHY and shows its name alone.
	 */
	String buildSubjectLabel(Map<String, String> acc) {
		StringBuffer sb = new StringBuffer();

		sb.append(acc.get("subjectName"));
		String code = acc.get("code");

		if (!"CHY".equals(code)) {
			sb.append("(");
			sb.append(code);
			sb.append(")");
		}
		return sb.toString();
	}

	/**
	 * 为View设置初始数据
	 */
	final void resetFilters() {
		// Sets the same defaults the field initialisers use: no account, category, payee, tags or
		// debt payee, and the current month from DateUtil. detailMode and debtTab are left as they
		// are, and no view is refreshed, so a refresh must follow before the change shows.
		accountSubject = null;
		categorySubject = null;

		timeMode = "本月";
		startDate = DateUtil.getMonthStart();
		endDate = DateUtil.getMonthEnd();

		selectedPayee = null;
		selectedTags = null;
		debtPayeeId = null;
	}

	/**
	 * Moves the range by diff whole months. It takes the middle instant of the current range,
	 * moves to the first of that month, adds diff months, then takes that month's first and last
	 * days. For example, a range from the 25th of one month to the 10th of the next has its middle
	 * near the 2nd of the later month, so diff -1 gives the whole earlier month.
	 */
	void shiftDateRange(int diff) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			long startTime = sdf.parse(startDate).getTime();
			long endTime = sdf.parse(endDate).getTime();

			long time = startTime + (endTime - startTime) / 2;
			Calendar c = new GregorianCalendar();
			c.setTime(new Date(time));
			// Setting day 1 before adding months stops add from clamping a day such as the 31st
			// into a shorter month, so the start is always a first day.
			c.set(Calendar.DAY_OF_MONTH, 1);

			c.add(Calendar.MONTH, diff);
			startDate = sdf.format(c.getTime());
			// roll changes only the day field, so rolling back one day from day 1 wraps to the
			// same month's last day (28, 29, 30 or 31) without moving into the previous month.
			c.roll(Calendar.DAY_OF_MONTH, -1);
			endDate = sdf.format(c.getTime());

			// The this-month label returns only when the result equals the current month exactly;
			// any other result becomes custom, and the time mode picker then preselects its first
			// entry.
			if (DateUtil.getMonthStart().equals(startDate)
					&& DateUtil.getMonthEnd().equals(endDate)) {
				timeMode = "本月";
			} else {
				timeMode = "<自定义>";
			}

		} catch (ParseException e) {
			// A malformed date string surfaces as an unchecked exception to the caller instead of
			// a checked ParseException.
			throw new RuntimeException(e);
		}
	}

	private String getSubjectName(Map data) {
		return (String) data.get("subjectName");
	}

	/**
	 * Applies only in the quick edition, locking the screen to income/expense: the title stops
	 * responding to taps, its background and arrow are hidden, and the mode and title switch to
	 * entry 1. It must run after initViews binds titleLayout and titleText, and before the first
	 * refreshAll in onResume, so the first load already uses the forced mode.
	 */
	private void applyInExHeader() {
		if (getEdition() == AppConstants.EDITION_QUICK.intValue()) {
			titleLayout.setEnabled(false);
			findViewById(R.id.detail_title_layer).setBackgroundDrawable(null);
			findViewById(R.id.title_arrow_img).setVisibility(View.INVISIBLE);
			detailMode = DetailMode.IN_EX_DETAIL;
			titleText.setText(detailTitles[1]);
		}
	}

	/**
	 * 根据数据数据对象来打开对应的编辑界面
	 * 
	 * @param position
	 */
	private void openEditEntry(int position) {
		// position must index mainData; list and context-menu positions do, because mainListView
		// is backed by that list. The whole row map travels to the editor as the dataMap extra.
		Intent intent = new Intent();
		HashMap<String, String> map = (HashMap<String, String>) mainData
				.get(position);
		intent.putExtra("dataMap", map);

		// bizType chooses the target. The quick edition opens S_TallyEditActivity only for types
		// 11 and 20 and shows a toast otherwise. The full edition returns after a log line for the
		// listed types, opens TallyOpenAccountActivity for type 10 and TallyEditActivity for every
		// other type.
		int type = Integer.parseInt(map.get("bizType"));
		if (getEdition() == AppConstants.EDITION_QUICK.intValue()) {
			if (type == 11 || type == 20) {
				intent.setClass(context, S_TallyEditActivity.class);
			} else {
				showShortToast("快捷版不能编辑此类型账目,请到web编辑!");
				return;
			}
		} else {
			// 这些类型只能在web端编辑
			if (type == 101 || type == 102 || type == 104 || type == 105
					|| type == 201 || type == 202 || type == 203
					|| type == 204 || type == 23 || type == 15
					|| type == 14 || type == 90) {
				Logger.log("robet", "FlowActivity gotoEditActivity is web's specific action! ");
				return;
			}
			if (type == 10) {
				intent.setClass(context, TallyOpenAccountActivity.class);
			} else {
				intent.setClass(context, TallyEditActivity.class);
			}
		}

		openActivity(intent);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// On the per-payee tab of the debt modes the rows are merged balances built in loadData,
		// so no edit or delete items are added and the menu stays empty.
		if ((detailMode == DetailMode.TO_RECV || detailMode == DetailMode.TO_PAY)
				&& debtTab == DebtTab.PAYEE) {

		} else {
			menu.add(0, 0, 0, "编辑");
			menu.add(0, 1, 1, "删除");
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// position is the long-pressed row of mainListView, which is the same index in mainData.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Edit acts only in the two detail modes; in the debt modes choosing it does nothing here.
		if (item.getItemId() == 0) {
			// 编辑菜单
			if (detailMode == DetailMode.ACCOUNT_DETAIL) {
				// 1账户明细模式
				openEditEntry(menuInfo.position);
			} else if (detailMode == DetailMode.IN_EX_DETAIL) {
				// 2收支明细模式
				openEditEntry(menuInfo.position);
			}
		} else if (item.getItemId() == 1) {
			// 删除菜单
			HashMap<String, String> map = (HashMap<String, String>) mainData
					.get(menuInfo.position);
			// The quick edition may delete only types 11 and 20, while the full edition deletes
			// any type. Both load the Voucher by the row's voucherId, delete it and call
			// refreshAll, so the lists and totals drop the entry at once.
			int type = Integer.parseInt(map.get("bizType"));
			if (getEdition() == AppConstants.EDITION_QUICK.intValue()) {
				if (type != 11 && type != 20) {
					showShortToast("快捷版不能删除此类型账目,请到web端删除!");
					return super.onContextItemSelected(item);
				}
				int voucherId = Integer.parseInt(map.get("voucherId"));
				Voucher voucher = (Voucher) dataService.findById(voucherId,
						Voucher.class);
				dataService.deleteVoucher(voucher);
				showShortToast("删除账目成功!");
				refreshAll();
			} else {
				int voucherId = Integer.parseInt(map.get("voucherId"));
				Voucher voucher = (Voucher) dataService.findById(voucherId,
						Voucher.class);
				dataService.deleteVoucher(voucher);
				showShortToast("删除账目成功!");
				refreshAll();
			}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * 初始化detail.xml布局文件中的控件 <br>
	 * 初始化listView适配器 <br>
	 * 为页面上的View添加各种事件
	 */
	private void initViews() {
		// Must run after setContentView, because every lookup reads the detail layout. It also
		// registers the main list for context menus, which sends long presses to
		// onCreateContextMenu above.
		titleLayout = (LinearLayout) findViewById(R.id.detail_title_layout);
		titleLayout.setOnClickListener(clickListener);
		titleText = (TextView) findViewById(R.id.title_tv);
		topPart = (LinearLayout) findViewById(R.id.detail_top_part);
		partLayout = (PartLayout) findViewById(R.id.detail_part_layout);
		siftLayout = (LinearLayout) findViewById(R.id.detail_sift_layout);
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setOnItemClickListener(gridItemListener);
		gridItems = new ArrayList();
		// One grid item per title, paired with the icon at the same index.
		for (int i = 0; i < detailTitles.length; i++) {
			GridItem gi = new GridItem();
			gi.setIcon(detailIcons[i]);
			gi.setTitle(detailTitles[i]);
			gridItems.add(gi);
		}
		gridAdapter = new GridItemAdapter(context, gridItems);
		gridView.setAdapter(gridAdapter);
		labelText = (TextView) findViewById(R.id.detail_label_text);
		labelText.setOnClickListener(clickListener);
		dateLayout = (LinearLayout) findViewById(R.id.detail_layout_date);
		datePreImage = (ImageView) findViewById(R.id.detail_date_pre);
		dateText = (TextView) findViewById(R.id.detail_date_text);
		dateNextImage = (ImageView) findViewById(R.id.detail_date_next);
		datePreImage.setOnClickListener(clickListener);
		dateNextImage.setOnClickListener(clickListener);
		findViewById(R.id.detail_date_pre_ctn).setOnClickListener(clickListener);
		findViewById(R.id.detail_date_next_ctn).setOnClickListener(clickListener);

		debtTabLayout = (LinearLayout) findViewById(R.id.detail_debt_tab_layout);
		debtNoneText = (TextView) findViewById(R.id.detail_debt_text_none);
		debtPayeeText = (TextView) findViewById(R.id.detail_debt_text_payee);
		debtAllText = (TextView) findViewById(R.id.detail_debt_text_all);
		debtNoneText.setOnClickListener(clickListener);
		debtPayeeText.setOnClickListener(clickListener);
		debtAllText.setOnClickListener(clickListener);

		leftListView = (ListView) findViewById(R.id.left_listview);
		mainListView = (ListView) findViewById(R.id.main_listview);
		mainListView.setOnCreateContextMenuListener(this);
		// The adapters receive the leftData and mainData instances themselves, which is why
		// loadData refills rather than replaces them.
		leftAdapter = new LeftAdapter(this, leftData);
		leftListView.setAdapter(leftAdapter);
		mainAdapter = new MainAdapter(this, mainData);
		mainListView.setAdapter(mainAdapter);
		leftListView.setOnItemClickListener(leftItemListener);
		mainListView.setOnItemClickListener(mainItemListener);
		totalButton = (Button) findViewById(R.id.total_btn);
		totalButton.setOnClickListener(clickListener);
		siftImage = (ImageView) findViewById(R.id.detail_titlebar_btn_sift);
		siftImage.setOnClickListener(clickListener);
		// Both animations are shared by the sift panel and the grid, for showing and hiding.
		slideInAnim = AnimationUtils.loadAnimation(context, R.anim.slide_up_in);
		slideOutAnim = AnimationUtils.loadAnimation(context,
				R.anim.slide_down_out);
	}

	void showTimeModePicker(TextView tv) {
		final WheelView timeModeWheelView = new WheelView(context);
		final String[] timeModes = new String[] { "本周", "本月", "上周", "上月",
				"本季", "上季", "今年" };
		WheelAdapter timeModeAdapter = new WheelAdapter(context, timeModes);
		timeModeWheelView.setAdapter(timeModeAdapter);
		// Preselects the entry equal to timeMode. A custom label matches none of the presets, so
		// the wheel then starts at index 0. The confirm listener receives the wheel and the array
		// so it can read the chosen entry.
		int selected = 0;
		for (int i = 0; i < timeModes.length; i++) {
			if (timeMode.equals(timeModes[i])) {
				selected = i;
			}
		}
		timeModeWheelView.setCurrentItem(selected);

		AlertDialogBuilder ad = new AlertDialogBuilder(context);
		ad.setPositiveButton(new WheelConfirmListener(this, timeModeWheelView,
				timeModes));
		ad.setView(timeModeWheelView);
		ad.create().show();
	}

	final void refreshAll() {
		// Order matters: loadData must fill leftData and mainData first, because updateModeViews
		// reads leftData for the label and mainData for the empty state before notifying the
		// adapters. updateTotals runs its own queries and needs only the filter fields.
		loadData();
		updateModeViews();
		updateTotals();
	}

	/**
	 * 汇总收支 ，精确到筛选条件
	 */
	private void updateTotals() {
		Integer accountId = null;

		Integer filteredAccountId = null;

		// The queried subject and the row filter swap roles by mode. In account detail the account
		// is queried and rows are kept only for the chosen category; in the other modes the
		// category is queried and rows are kept only for the chosen account.
		if (detailMode == DetailMode.ACCOUNT_DETAIL) {
			accountId = (accountSubject == null) ? null : accountSubject
					.getSubjectId();
		} else {
			accountId = (categorySubject == null) ? null : categorySubject
					.getSubjectId();
		}

		if (detailMode == DetailMode.ACCOUNT_DETAIL) {
			filteredAccountId = (categorySubject == null) ? null
					: categorySubject.getSubjectId();
		} else {
			filteredAccountId = (accountSubject == null) ? null : accountSubject
					.getSubjectId();
		}

		Integer payeeId = (selectedPayee == null) ? null : selectedPayee
				.getPayeeId();
		// Tag names are joined with commas and split again on commas for the query; for example,
		// tags Food and Trip give "Food,Trip". A null or empty selection leaves tags null.
		String tags = null;
		if (selectedTags != null && selectedTags.size() != 0) {
			StringBuffer tBuf = new StringBuffer();
			for (Iterator iterator = selectedTags.iterator(); iterator
					.hasNext();) {
				Tag t = (Tag) iterator.next();
				tBuf.append(t.getTagName());
				if (iterator.hasNext()) {
					tBuf.append(',');
				}
			}
			tags = tBuf.toString();
		}
		// single is 1 only when the row-filter subject has a parent id that differs from its own
		// id. A null subject, a null parent or a parent equal to its own id gives 0, and the value
		// goes unchanged to both summary queries.
		String single = "0";
		if (detailMode == DetailMode.ACCOUNT_DETAIL) {
			if (categorySubject == null)
				single = "0";
			else {
				Subject sub = categorySubject;
				if (sub.getPid() == null) {
					single = "0";
				} else {
					Log.d("Ck", "-$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$-" + sub.getPid()
							+ "---------" + sub.getSubjectId());
					if (sub.getPid().equals(sub.getSubjectId()))
						single = "0";
					else
						single = "1";
				}
			}
		} else {
			if (accountSubject == null) {
				single = "0";
			} else {
				Subject sub = accountSubject;
				Log.d("Ck", "-$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$-" + sub.getPid()
						+ "---------" + sub.getSubjectId());
				if (sub.getPid() == null)
					single = "0";
				else if (sub.getPid().equals(sub.getSubjectId()))
					single = "0";
				else
					single = "1";
			}
		}

		// The query keyed "3" feeds the income view and the one keyed "4" below feeds the expense
		// view; both get the same subject, range, payee and tags.
		List<Map<String, String>> data = queryService.querySummary("3", single,
				accountId, startDate, endDate, payeeId,
				AmountFormatter.split(tags, ","));
		Double totalIncome = 0.0;
		// Each row's amount column is parsed as a double and added, so it must be present and
		// numeric. With a row filter set, only rows whose subjectId string equals the filtered id
		// count: filter 12 keeps a row with "12" and skips one with "15".
		for (Map<String, String> row : data) {
			if (filteredAccountId != null
					&& !filteredAccountId.toString().equals(
							row.get("subjectId"))) {
				Log.d("Ck", ("skip:" + row.get("subjectId")));
				continue;
			}
			String amount = row.get("金额");
			totalIncome += Double.parseDouble(amount);
		}
		TextView totalIncomeView = (TextView) this
				.findViewById(R.id.in_ex_income);
		// The sum becomes its Double string before formatting, so an empty result shows "0.0" with
		// the book's currency symbol.
		totalIncomeView.setText(this.formatAmount(String.valueOf(totalIncome)));

		data = queryService.querySummary("4", single, accountId, startDate,
				endDate, payeeId, AmountFormatter.split(tags, ","));
		Double totalExpense = 0.0;
		for (Map<String, String> row : data) {
			if (filteredAccountId != null
					&& !filteredAccountId.toString().equals(
							row.get("subjectId"))) {
				Log.d("Ck", ("skip:" + row.get("subjectId")));
				continue;
			}
			String amount = row.get("金额");
			totalExpense += Double.parseDouble(amount);
		}
		TextView totalExpenseView = (TextView) this
				.findViewById(R.id.in_ex_expense);
		totalExpenseView.setText(this.formatAmount(String
				.valueOf(totalExpense)));
	}

	/**
	 * The all-accounts row always comes first, with a null subjectId and code CHY so that its
	 * label shows no code. Position 0 of the left list is therefore the no-filter choice, followed
	 * by every account from listAccounts.
	 */
	final List accountFilterList() {

		List data = new ArrayList();

		Map allAcc = new HashMap();
		allAcc.put("subjectName", "<所有帐户>");
		allAcc.put("subjectId", null);
		allAcc.put("pic", null);
		allAcc.put("code", "CHY");

		List accounts = dataService.listAccounts();

		if (allAcc != null)
			data.add(allAcc);

		if (accounts != null)
			data.addAll(accounts);

		return data;
	}

	/**
	 * Same shape for income/expense mode: an all-categories row with a null subjectId, then the
	 * subjects returned by listSubjects for "3,4".
	 */
	final List categoryFilterList() {

		List data = new ArrayList();

		Map allCategory = new HashMap();
		allCategory.put("subjectName", "<所有类别>");
		allCategory.put("subjectId", null);

		List categories = dataService.listSubjects("3,4");

		if (allCategory != null)
			data.add(allCategory);

		if (categories != null)
			data.addAll(categories);

		return data;
	}

	private void loadData() {
		// The lists are cleared in place and rebuilt for the current mode and filters. In the debt
		// modes the left list stays empty, and each mode and tab fills the main list from a
		// different query.
		leftData.clear();
		mainData.clear();

		List list = null;
		if (detailMode == DetailMode.ACCOUNT_DETAIL) {/* 账户明细 */
			List accountList = accountFilterList();
			leftData.addAll(accountList);
		} else if (detailMode == DetailMode.IN_EX_DETAIL) {/* 收支明细 */
			List categoryList = categoryFilterList();

			leftData.addAll(categoryList);
		} else if (detailMode == DetailMode.TO_RECV) {/* 应收款 */

		} else if (detailMode == DetailMode.TO_PAY) {/* 应付款 */

		}

		Integer accountId = (accountSubject == null) ? null : accountSubject
				.getSubjectId();

		Integer categoryId = (categorySubject == null) ? null : categorySubject
				.getSubjectId();

		Integer payeeId = (selectedPayee == null) ? null : selectedPayee
				.getPayeeId();

		String tags = null;
		if (selectedTags != null && selectedTags.size() != 0) {
			StringBuffer tBuf = new StringBuffer();
			for (Iterator iterator = selectedTags.iterator(); iterator
					.hasNext();) {
				Tag t = (Tag) iterator.next();
				tBuf.append(t.getTagName());
				if (iterator.hasNext()) {
					tBuf.append(',');
				}
			}
			tags = tBuf.toString();
		}

		// A page size of Integer.MAX_VALUE requests every matching row in one page, since these
		// lists are not paged.
		PageParams pageParams = new PageParams();
		pageParams.setPageSize(Integer.MAX_VALUE);

		if (detailMode == DetailMode.ACCOUNT_DETAIL) {/* 1.账户明细 */
			list = dataService.listAccountEntries(startDate, endDate,
					accountId, payeeId, pageParams,
					AmountFormatter.split(tags, ","), categoryId);
		} else if (detailMode == DetailMode.IN_EX_DETAIL) {/* 2.收支明细 */
			list = dataService.listInExEntries(startDate, endDate, accountId,
					payeeId, pageParams, AmountFormatter.split(tags, ","),
					categoryId);

		} else if (detailMode == DetailMode.TO_RECV) {/* 3.应收款 */

			// The per-payee tab runs two queries that differ only in the en.sign condition and
			// merges them by payeeId. A positive row sets aTotal=|total|, bTotal=0 and
			// cTotal=aTotal; a negative row sets bTotal=|total| and cTotal=aTotal-bTotal, adding a
			// zero-aTotal entry when the payee had no positive row. For example, +500 and -200
			// give 500, 200 and 300, while -80 alone gives 0, 80 and -80.
			if (debtTab == DebtTab.PAYEE) {
				List<Map> positiveList = dataService.listSignedEntries(null, null, null,
						pageParams, AmountFormatter.split(null,","), "en.sign=1", "6", null);
				List<Map> negativeList = dataService.listSignedEntries(null, null, null,
						pageParams, AmountFormatter.split(null, ","), "en.sign=-1", "6", null);
				
				// 按往来单位合并两次查询的结果
				Map<String, Map> done = new LinkedHashMap<String, Map>();
				// LinkedHashMap keeps payees from the positive rows in query order, followed by
				// payees seen only in negative rows. A repeated payeeId replaces the earlier entry
				// in the first loop, and overwrites bTotal and cTotal in the second loop rather
				// than adding to them.
				for (Map data : positiveList) {
					String rowPayeeId = (String) data.get("payeeId");
					Double total = Math.abs(new Double((String) data.get("total")));
					// The positive row map itself is reused as the merged entry, so its string
					// total is removed and replaced by Double totals.
					data.remove("total");

					data.put("aTotal", total);
					data.put("bTotal", (double) 0);
					data.put("cTotal", total);
					done.put(rowPayeeId, data);
				}
				for (Map data : negativeList) {
					String rowPayeeId = (String) data.get("payeeId");
					String payeeName = (String) data.get("payeeName");
					Double total = Math.abs(new Double((String) data.get("total")));
					
					Map info = done.get(rowPayeeId);
					if (info == null) {
						info = new HashMap<String, Object>();
						info.put("payeeId", rowPayeeId);
						info.put("payeeName", payeeName);
						info.put("aTotal", (double) 0);
						done.put(rowPayeeId, info);
					}

					Double aTotal = (Double) info.get("aTotal");

					Double cTotal = aTotal - total;

					info.put("bTotal", total);// 这里作为总已还款

					info.put("cTotal", cTotal);
				}
				
				list = new ArrayList<Map<String, String>>();
				for (Iterator iterator = done.keySet().iterator(); iterator
						.hasNext();) {
					Object key = iterator.next();
					list.add(done.get(key));
				}
			} else if (debtTab == DebtTab.ALL) {// 全部
				// The ALL tab lists entries under the 1=1 condition, with debtPayeeId as the only
				// filter argument that may be set.
				list = dataService.listEntriesAll(null, null, debtPayeeId,
						pageParams, AmountFormatter.split(null,","),"1=1", "6", null);
			}
		} else if (detailMode == DetailMode.TO_PAY) {/* 4.应付款 */
			// Same merge as the receivable branch, with query type 7 in place of 6.
			if (debtTab == DebtTab.PAYEE) {
				List<Map> positiveList = dataService.listSignedEntries(null, null, null,
						pageParams, AmountFormatter.split(null,","),"en.sign=1", "7", null);
				List<Map> negativeList = dataService.listSignedEntries(null, null, null,
						pageParams, AmountFormatter.split(null, ","),"en.sign=-1", "7", null);

				// 按往来单位合并两次查询的结果
				Map<String, Map> done = new LinkedHashMap<String, Map>();
				for (Map data : positiveList) {
					String rowPayeeId = (String) data.get("payeeId");
					Double total = Math.abs(new Double((String) data.get("total")));
					data.remove("total");

					data.put("aTotal", total);
					data.put("bTotal", (double) 0);
					data.put("cTotal", total);
					done.put(rowPayeeId, data);
				}
				for (Map data : negativeList) {
					String rowPayeeId = (String) data.get("payeeId");
					String payeeName = (String) data.get("payeeName");
					Double total = Math.abs(new Double((String) data.get("total")));
					Map info = done.get(rowPayeeId);
					if (info == null) {
						info = new HashMap<String, Object>();
						info.put("payeeId", rowPayeeId);
						info.put("payeeName", payeeName);
						info.put("aTotal", (double) 0);
						done.put(rowPayeeId, info);
					}

					Double aTotal = (Double) info.get("aTotal");

					Double cTotal = aTotal - total;

					info.put("bTotal", total);// 这里作为总已还款

					info.put("cTotal", cTotal);
				}

				list = new ArrayList();
				for (Iterator iterator = done.keySet().iterator(); iterator
						.hasNext();) {
					Object key = iterator.next();
					list.add(done.get(key));
				}
			} else if (debtTab == DebtTab.ALL) {
				list = dataService.listEntriesAll(null, null, debtPayeeId,
						pageParams, AmountFormatter.split(null,","),"1=1", "7", null);
			}
		}
		// Fills the cleared mainData in place, so mainAdapter keeps the same list reference.
		mainData.addAll(list);
	}

	/**
	 * Does nothing until showSift has inflated the panel, because the label views exist only after
	 * that. Once inflated, it copies the filter fields into the panel's labels.
	 */
	final void refreshSiftLabels() {
		if (siftView != null) {
			TextView timeMode_tv = (TextView) findViewById(R.id.current_time_mode);
			timeMode_tv.setText(timeMode);

			TextView starttime_tv = (TextView) findViewById(R.id.stat_time_start);
			starttime_tv.setText(startDate);

			TextView endtime_tv = (TextView) findViewById(R.id.stat_time_end);
			endtime_tv.setText(endDate);

			// At most one of the account and category containers is shown: category in account
			// detail, account in income/expense mode, and neither in the debt modes.
			findViewById(R.id.sift_account_container).setVisibility(View.GONE);
			findViewById(R.id.sift_category_container)
					.setVisibility(View.GONE);

			if (detailMode == DetailMode.ACCOUNT_DETAIL) {
				findViewById(R.id.sift_category_container).setVisibility(
						View.VISIBLE);
				TextView category = (TextView) findViewById(R.id.sift_category);
				category.setText((categorySubject == null) ? "<全部>"
						: categorySubject.getSubjectName());
			} else if (detailMode == DetailMode.IN_EX_DETAIL) {
				findViewById(R.id.sift_account_container).setVisibility(
						View.VISIBLE);
				TextView account = (TextView) findViewById(R.id.sift_account);
				account.setText((categorySubject == null) ? "<全部>"
						: categorySubject.getSubjectName());
			}

			TextView payee_tv = (TextView) findViewById(R.id.current_payee);
			payee_tv.setText((selectedPayee == null) ? "<全部>" : selectedPayee.getPayeeName());

			StringBuffer buf = new StringBuffer();
			// Null tags show the unrestricted label; otherwise the names are comma-joined the same
			// way as for the queries.
			if (selectedTags == null) {
				buf.append("<不限>");
			} else {
				for (Iterator iterator = selectedTags.iterator(); iterator
						.hasNext();) {
					Tag t = (Tag) iterator.next();
					buf.append(t.getTagName());
					if (iterator.hasNext()) {
						buf.append(',');
					}
				}
			}
			TextView tags_tv = (TextView) findViewById(R.id.current_tags);
			tags_tv.setText(buf.toString());

		}
	}

	final void updateModeViews() {
		if (detailMode == DetailMode.ACCOUNT_DETAIL) { /* 1账户明细 */
			siftImage.setVisibility(View.VISIBLE);
			dateLayout.setVisibility(View.VISIBLE);
			debtTabLayout.setVisibility(View.GONE);
			topPart.setVisibility(View.VISIBLE);
			// 更新标题
			if (accountSubject != null && accountSubject.getSubjectId() != null) {
				// The label is found by comparing the selected id with each left row's subjectId
				// string parsed as an integer; the first match wins, and if nothing matches the
				// label keeps its previous text.
				for (Iterator iterator = leftData.iterator(); iterator
						.hasNext();) {
					Map data = (Map) iterator.next();
					String subjectId = (String) data.get("subjectId");
					Integer accountId = (subjectId == null) ? null : Integer
							.parseInt(subjectId);
					if (accountSubject.getSubjectId().equals(accountId)) {
						labelText.setText(buildSubjectLabel(data));
						break;
					}
				}
			} else {
				labelText.setText("<所有帐户>");
			}

			// 更新日期
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Shows year and month only when the range is exactly one calendar month, which is
			// checked by rebuilding the first and last day of the start date's month and comparing
			// both strings; any other range shows the custom-time text. A parse failure leaves the
			// label unchanged.
			try {
				long startTime = sdf.parse(startDate).getTime();

				Calendar c = new GregorianCalendar();
				c.setTime(new Date(startTime));
				c.set(Calendar.DAY_OF_MONTH, 1);
				String start = sdf.format(c.getTime());
				c.roll(Calendar.DAY_OF_MONTH, -1);
				String end = sdf.format(c.getTime());
				if (start.equals(startDate) && end.equals(endDate)) {
					SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年M月");
					dateText.setText(monthFormat.format(c.getTime()));
				} else {
					dateText.setText("自定义时间");
				}

			} catch (ParseException e) {
			}
			leftAdapter.notifyDataSetChanged();
			totalButton.setVisibility(View.VISIBLE);
		} else if (detailMode == DetailMode.IN_EX_DETAIL) { /* 2收支明细 */

			siftImage.setVisibility(View.VISIBLE);
			dateLayout.setVisibility(View.VISIBLE);
			debtTabLayout.setVisibility(View.GONE);
			topPart.setVisibility(View.VISIBLE);

			// 更新标题
			if (accountSubject != null && accountSubject.getSubjectId() != null) {
				for (Iterator iterator = leftData.iterator(); iterator
						.hasNext();) {
					Map data = (Map) iterator.next();
					String subjectId = (String) data.get("subjectId");
					Integer categoryId = (subjectId == null) ? null : Integer
							.parseInt(subjectId);
					if (accountSubject.getSubjectId().equals(categoryId)) {
						labelText.setText(getSubjectName(data));
						break;
					}
				}
			} else {
				labelText.setText("<所有类别>");
			}

			// 更新日期
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				long startTime = sdf.parse(startDate).getTime();
				Calendar c = new GregorianCalendar();
				c.setTime(new Date(startTime));
				c.set(Calendar.DAY_OF_MONTH, 1);
				String start = sdf.format(c.getTime());
				c.roll(Calendar.DAY_OF_MONTH, -1);
				String end = sdf.format(c.getTime());
				if (start.equals(startDate) && end.equals(endDate)) {
					SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年M月");
					dateText.setText(monthFormat.format(c.getTime()));
				} else {
					dateText.setText("自定义时间");
				}

			} catch (ParseException e) {
			}
			leftAdapter.notifyDataSetChanged();
			totalButton.setVisibility(View.VISIBLE);
		} else if (detailMode == DetailMode.TO_RECV) { /* 3应收款项 */
			// The debt modes hide the sift button, date bar, top part and total button, show the
			// debt tabs, and mark the active tab by swapping pressed and normal backgrounds.
			siftImage.setVisibility(View.INVISIBLE);
			dateLayout.setVisibility(View.GONE);
			debtTabLayout.setVisibility(View.VISIBLE);
			topPart.setVisibility(View.GONE);

			if (debtTab == DebtTab.PAYEE) {
				debtNoneText.setTextColor(Color.BLACK);
				debtPayeeText
						.setBackgroundResource(R.drawable.detail_sum_press);

				debtAllText
						.setBackgroundResource(R.drawable.detail_detail_normal);
			} else if (debtTab == DebtTab.ALL) {
				debtNoneText.setTextColor(Color.BLACK);
				debtPayeeText
						.setBackgroundResource(R.drawable.detail_sum_normal);
				debtAllText
						.setBackgroundResource(R.drawable.detail_detail_press);
			}
			totalButton.setVisibility(View.GONE);
		} else if (detailMode == DetailMode.TO_PAY) { /* 4应付款项 */
			siftImage.setVisibility(View.INVISIBLE);
			dateLayout.setVisibility(View.GONE);
			debtTabLayout.setVisibility(View.VISIBLE);
			topPart.setVisibility(View.GONE);

			if (debtTab == DebtTab.PAYEE) {
				debtNoneText.setTextColor(Color.BLACK);
				debtPayeeText
						.setBackgroundResource(R.drawable.detail_sum_press);
				debtAllText
						.setBackgroundResource(R.drawable.detail_detail_normal);
			} else if (debtTab == DebtTab.ALL) {
				debtNoneText.setTextColor(Color.BLACK);
				debtPayeeText
						.setBackgroundResource(R.drawable.detail_sum_normal);
				debtAllText
						.setBackgroundResource(R.drawable.detail_detail_press);
			}
			totalButton.setVisibility(View.GONE);

		}
		// 空数据
		if (mainData.isEmpty()) {
			// An empty main list is swapped for the empty-state text, which reads the same in
			// every mode.
			findViewById(R.id.main_listview).setVisibility(View.GONE);
			findViewById(R.id.main_listview_empty).setVisibility(View.VISIBLE);
			if (detailMode == DetailMode.ACCOUNT_DETAIL) {// 账户明细
				((TextView) findViewById(R.id.main_listview_empty))
						.setText("您还没记账呢！");
			} else if (detailMode == DetailMode.IN_EX_DETAIL) {// 收支明细
				((TextView) findViewById(R.id.main_listview_empty))
						.setText("您还没记账呢！");
			} else if (detailMode == DetailMode.TO_RECV) {// 应收款
				((TextView) findViewById(R.id.main_listview_empty))
						.setText("您还没记账呢！");
			} else if (detailMode == DetailMode.TO_PAY) {// 应付款
				((TextView) findViewById(R.id.main_listview_empty))
						.setText("您还没记账呢！");
			}
		} else {
			findViewById(R.id.main_listview).setVisibility(View.VISIBLE);
			findViewById(R.id.main_listview_empty).setVisibility(View.GONE);
		}
		mainAdapter.notifyDataSetChanged();
	}

	final void showSift() {
		// The panel layout is inflated into siftLayout only on first use. inflate with a parent
		// returns that parent, so the panel's views are reachable through the activity's
		// findViewById calls below.
		if (siftView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			siftView = inflater.inflate(R.layout.sift, siftLayout);
			Button search = (Button) siftView
					.findViewById(R.id.sift_btn_search);
			search.setOnClickListener(new SearchListener(this));
			Button cancel = (Button) siftView.findViewById(R.id.sift_btn_cancel);
			cancel.setOnClickListener(new CancelListener(this));
		}

		// Listeners are rebound on every open, so the date pickers start from the current
		// startDate and endDate rather than the values from the first open.
		bindDatePicker(R.id.stat_time_start, 1);
		bindDatePicker(R.id.stat_time_end, 2);

		TextView timeMode_tv = (TextView) findViewById(R.id.current_time_mode);
		timeMode_tv.setOnClickListener(new TimeModeClickListener(this,
				timeMode_tv));

		TextView account = (TextView) findViewById(R.id.sift_account);
		account.setOnClickListener(new AccountClickListener(this));

		TextView category = (TextView) findViewById(R.id.sift_category);
		category.setOnClickListener(new CategoryClickListener(this));

		TextView payee_tv = (TextView) findViewById(R.id.current_payee);
		payee_tv.setOnClickListener(new PayeeClickListener(this, payee_tv));

		TextView tags_tv = (TextView) findViewById(R.id.current_tags);
		tags_tv.setOnClickListener(new TagsClickListener(this, tags_tv));

		refreshSiftLabels();

		siftView.startAnimation(slideInAnim);
		siftView.setVisibility(View.VISIBLE);
		siftOpen = true;
	}

	final void hideSift() {
		// Requires an earlier showSift, because siftView is null until the panel has been
		// inflated.
		siftView.startAnimation(slideOutAnim);
		siftView.setVisibility(View.GONE);
		siftOpen = false;
	}

	final void openGridView() {
		Log.d("robet", "DetailActivity openGridView");
		// The grid slides in with the same animation as the sift panel; closeGridView reverses it
		// with the slide-out animation.
		gridView.startAnimation(slideInAnim);
		gridView.setVisibility(View.VISIBLE);
	}

	final void closeGridView() {
		Log.d("robet", "DetailActivity closeGridView");
		gridView.startAnimation(slideOutAnim);
		gridView.setVisibility(View.GONE);
	}

	/**
	 * 根据当前session中币种设置显示金额数据
	 */
	public String formatAmount(String amount) {
		// The session must have a current book, and its currency id must be present in the session
		// currency map; the amount is then formatted with that currency's symbol.
		SessionManager session = SessionManager.getInstance(this);
		Book book = session.getBook();
		String currencySymbol = ((Currency) session.getCurrencies()
				.get(book.getCurrencyId())).getSymbol();
		return AmountFormatter.format(amount, currencySymbol);
	}

	protected void bindDatePicker(int id, int field) {
		// field 1 selects the start date and any other value the end date. The Date is parsed now
		// and held by the listener, so the label must be rebound after the range changes.
		Date time = DateUtil.parse(field == 1 ? startDate : endDate,
				"yyyy-MM-dd");
		TextView dateLabel = (TextView) findViewById(id);
		dateLabel.setOnClickListener(new DatePickListener(this, time, field));
	}

	protected void showCategoryPicker(TextView textview) {
		// The picked category comes back to this activity through CategoryPickListener.
		CategoryPicker.show(this, new CategoryPickListener(this));
	}

	protected void openTagPicker(TextView textview) {
		// Request code 9999 is the one onActivityResult checks when reading the chosen tags.
		Intent intent = new Intent(context, PickTagActivity.class);
		openActivityForResult(intent, 9999);
		overridePendingTransition(R.anim.slide_in_halfbottom,
				R.anim.slide_out_halfbottom);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only the tag picker result is handled, for any result code, as long as an intent comes
		// back. An empty list is stored as null, so null alone means no tag filter. Only the sift
		// labels refresh here; the lists change on the next refreshAll.
		if (requestCode == 9999 && intent != null) {
			ArrayList tags = (ArrayList) intent.getSerializableExtra("tags");
			if (tags != null && !tags.isEmpty()) {
				selectedTags = tags;
			} else {
				selectedTags = null;
			}
			refreshSiftLabels();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: queryService must exist before updateTotals runs, the layout must be set
		// before initViews looks up views, and applyInExHeader needs the views that initViews
		// binds. The first data load happens in onResume, not here.
		super.onCreate(savedInstanceState);
		queryService = new DataManager(this.context);
		setContentView(R.layout.detail);
		this.resetFilters();
		initViews();
		applyInExHeader();
		IntentFilter filter = new IntentFilter();
		// Broadcasts with this action reach changeReceiver for as long as the activity exists.
		filter.addAction("com.cyvimex.flow.changed");
		registerReceiver(changeReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so the receiver is not kept after the activity
		// is destroyed.
		unregisterReceiver(changeReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Reloads lists, views and totals every time the screen returns, so changes made in the
		// editor activities show when the user comes back.
		refreshAll();
		super.onResume();
	}
}
