/*
 * Drives DataManager against a fresh database from TestData.login. It covers saving incomes,
 * expenses, loans and collections with their totals, summaries, entry lists and deletes, and the
 * upload marks that make a voucher new, updated or deleted. It also covers sync saves that map
 * server ids to local ids, and user, session and category lookups. setUp adds the extra accounts,
 * payee and tag and finds the default subjects, so each test starts from the same book.
 */
package com.cyvimex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyvimex.common.support.SessionManager;
import com.cyvimex.common.util.Md5Util;
import com.cyvimex.domain.Account;
import com.cyvimex.domain.Book;
import com.cyvimex.domain.Entry;
import com.cyvimex.domain.Payee;
import com.cyvimex.domain.Subject;
import com.cyvimex.domain.Tag;
import com.cyvimex.domain.Voucher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataManagerTest {

	private Context context;
	private DataManager data;
	private Account cash, card, lent, owed;
	private Subject salary, food;
	private Payee payee;
	private Tag tag;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		data = TestData.login(context, "tester");
		cash = data.findAccountByType("1");
		card = account("信用卡", 2);
		lent = account("应收款", -5);
		owed = account("应付款", -6);
		salary = subject("3", "工资");
		food = subject("4", "餐饮");
		payee = new Payee();
		payee.setPayeeName("老王");
		payee.setBookId(data.getBook().getBookId());
		// insert returns the new row id, which is written back so later assertions can compare
		// payee ids.
		payee.setPayeeId(data.insert(payee));
		tag = new Tag();
		tag.setTagName("旅行");
		tag.setBookId(data.getBook().getBookId());
		tag.setTagId(data.insert(tag));
	}

	/**
	 * addAccount is given the account together with a new subject that carries the name; the
	 * result goes through findAccountId, and the account is read back so the returned Account
	 * holds its stored fields.
	 */
	private Account account(String name, int type) {
		Account account = new Account();
		account.setAccountType(type);
		Subject subject = new Subject();
		subject.setSubjectName(name);
		return (Account) data.findById(data.findAccountId(data.addAccount(account, subject)), Account.class);
	}

	/**
	 * Finds a default category by code and name; a missing category fails the test with the name
	 * as its message.
	 */
	private Subject subject(String cate, String name) {
		for (Object o : data.findSubjects(cate, 0)) {
			if (name.equals(((Subject) o).getSubjectName())) {
				return (Subject) o;
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void flowAndSummaryQueriesGiveTheRecordedRowsAndTotals() {
		Subject lunch = new Subject();
		lunch.setSubjectName("午餐");
		lunch.setSubjectCate("4");
		lunch.setPid(food.getSubjectId());
		data.insertSubject(lunch);
		Date day = new Date();
		// These calls save five vouchers dated today: income 100 to cash, expenses 30 from cash
		// and 12.5 from card, a loan of 50 from cash to lent, and a collection of 20 back from
		// lent to cash.
		data.saveIncome(data.findBizType(11), 100.0, cash, salary, day, payee, Arrays.asList(tag), null, null);
		data.saveExpense(data.findBizType(20), 30.0, cash, food, day, null, null, null, null);
		data.saveExpense(data.findBizType(20), 12.5, card, lunch, day, null, null, null, null);
		data.saveLoanOut(data.findBizType(40), 50.0, cash, lent, day, payee, null, null, null);
		data.saveCollectionWithInterest(data.findBizType(71), 20.0, 0.0, cash, lent, null, day, payee, null, null, null);
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(day);

		assertEquals(100.0, data.getIncomeTotal(today, today), 0.001);
		// Expenses total 30 + 12.5 = 42.5, and a month in 2000 with no rows sums to 0.
		assertEquals(42.5, data.getExpenseTotal(today, today), 0.001);
		assertEquals(0.0, data.getExpenseTotal("2000-01-01", "2000-01-31"), 0.001);
		// With "0" and no account, lunch's 12.5 rolls into its parent food, giving one row of
		// 42.5.
		List<Map<String, String>> rows = data.querySummary("4", "0", null, today, today, null, null);
		assertEquals(1, rows.size());
		assertEquals(String.valueOf(food.getSubjectId()), rows.get(0).get("subjectId"));
		assertEquals(42.5, Double.parseDouble(rows.get(0).get("金额")), 0.001);
		// Limited to the cash account, only the 30 remains, because lunch was paid by card.
		rows = data.querySummary("4", "1", cash.getSubjectId(), today, today, null, null);
		assertEquals(30.0, Double.parseDouble(rows.get(0).get("金额")), 0.001);

		List<Map<String, String>> cashRows = data.listAccountEntries(today, today, cash.getSubjectId(), null, null, null, null);
		// Cash takes part in the income, the cash expense, the loan and the collection, which
		// gives four rows.
		assertEquals(4, cashRows.size());
		List<Map<String, String>> foodRows = data.listInExEntries(today, today, food.getSubjectId(), null, null, null, null);
		// The food list includes the expense on its child lunch, so it has two rows.
		assertEquals(2, foodRows.size());
		// Filtering on the tag name leaves only the income, whose row carries the joined subject
		// and payee names, cash as mate subject and the tag ids as text.
		Map<String, String> row = (Map<String, String>) data.listInExEntries(today, today, null, null, null, new String[] { "旅行" }, null).get(0);
		assertEquals("11", row.get("bizType"));
		assertEquals("工资", row.get("subjectName"));
		assertEquals("老王", row.get("payeeName"));
		assertEquals(String.valueOf(cash.getSubjectId()), row.get("mateSubjectId"));
		assertEquals(String.valueOf(tag.getTagId()), row.get("tags"));
		assertTrue(row.get("tradeTime").startsWith(today));

		// Grouped by payee, the plus side totals the 50 lent and the minus side the 20 collected.
		List<Map<String, String>> plus = data.listSignedEntries(null, null, null, null, null, "en.sign=1", "6", null);
		List<Map<String, String>> minus = data.listSignedEntries(null, null, null, null, null, "en.sign=-1", "6", null);
		assertEquals(String.valueOf(payee.getPayeeId()), plus.get(0).get("payeeId"));
		assertEquals(50.0, Double.parseDouble(plus.get(0).get("total")), 0.001);
		assertEquals(20.0, Double.parseDouble(minus.get(0).get("total")), 0.001);
		assertEquals(2, data.listEntriesAll(null, null, payee.getPayeeId(), null, null, "1=1", "-5", null).size());

		// The second food row is the 30 cash expense, so deleting it leaves lunch's 12.5 as the
		// only expense.
		Voucher expense = (Voucher) data.findById(Integer.parseInt(foodRows.get(1).get("voucherId")), Voucher.class);
		data.deleteVoucher(expense);
		assertEquals(12.5, data.getExpenseTotal(today, today), 0.001);
	}

	@Test
	public void editsKeepEntriesInStepAndUploadWithServerIds() {
		// A repayment of 40 with 2 interest from cash to owed creates the only new voucher, which
		// findNewVouchers returns.
		data.saveRepaymentWithInterest(data.findBizType(70), 40.0, 2.0, cash, owed, food, new Date(), payee, null, null, null);
		Integer id = ((Voucher) data.findNewVouchers().get(0)).getVoucherId();
		Voucher voucher = (Voucher) data.findById(id, Voucher.class);
		Entry main = data.findEntry(id, 0), counter = data.findEntry(id, 1);
		// Moving the counter entry to card and saving must update entry 0's mate subject to match,
		// and no entry 2 remains after saving with null.
		counter.setSubjectId(card.getSubjectId());
		data.saveVoucher(voucher, main, counter, null);
		assertEquals(card.getSubjectId(), data.findEntry(id, 0).getMateSubjectId());
		assertNull(data.findEntry(id, 2));

		// Server ids come back keyed as voucherId and entryN; updateTallyIds stores them as
		// dataIds, so the voucher no longer counts as new.
		Map ids = new HashMap();
		ids.put("voucherId", "900");
		ids.put("entry0", "901");
		ids.put("entry1", "902");
		data.updateTallyIds(id, ids);
		assertTrue(data.findNewVouchers().isEmpty());
		assertEquals(Integer.valueOf(902), data.findEntry(id, 1).getDataId());
		// Changing an entry lists its voucher for upload under server id 900, and recording
		// version 2 clears it until the next change.
		data.updateEntry(data.findEntry(id, 0));
		Voucher upload = (Voucher) data.findUpdatedVouchers().get(0);
		assertEquals(Integer.valueOf(900), upload.getDataId());
		assertNull(upload.getPayeeId()); // the payee has no server id yet
		data.updateVoucherVersion(id, 2);
		assertTrue(data.findUpdatedVouchers().isEmpty());

		// A deleted voucher stays in place, marked deleted and listed for upload; commitBook keeps
		// it while the version is older and purges it once version 3 is recorded.
		data.deleteVoucher((Voucher) data.findById(id, Voucher.class));
		assertEquals(1, data.findUpdatedVouchers().size());
		data.commitBook(data.getBook());
		assertEquals("1", ((Voucher) data.findById(id, Voucher.class)).getDeleted());
		data.updateVoucherVersion(id, 3);
		data.commitBook(data.getBook());
		assertNull(data.findById(id, Voucher.class));
	}

	/** Sync saves: server id to dataId, upsert by it, foreign ids translated to local ones. */
	@Test
	public void syncSavesUpsertByDataIdAndTranslateIds() {
		Book book = data.getBook();
		// The ids 501 to 503 are server ids, and the pids and the account's subject refer to them
		// rather than to local ids.
		Subject parent = server(Subject.class, 501), child = server(Subject.class, 502), accountSubject = server(Subject.class, 503);
		parent.setPid(501);
		parent.setSubjectCate("4");
		child.setPid(501);
		child.setSubjectCate("4");
		accountSubject.setIsAccount("1");
		Account account = new Account();
		account.setAccountId(601);
		account.setSubjectId(503);
		account.setAccountType(1);
		// Each server id is stored as dataId with a new local id; pid 501 becomes the parent's
		// local id for both rows, and the account's subject 503 becomes the local account subject.
		data.saveSubjectsAndAccounts(book, Arrays.asList(parent, child, accountSubject), Arrays.asList(account));
		Integer parentId = parent.getSubjectId();
		assertEquals(Integer.valueOf(501), parent.getDataId());
		assertEquals(parentId, ((Subject) data.findById(parentId, Subject.class)).getPid());
		assertEquals(parentId, ((Subject) data.findById(child.getSubjectId(), Subject.class)).getPid());
		assertEquals(accountSubject.getSubjectId(), data.findAccount(accountSubject.getSubjectId()).getSubjectId());
		assertEquals(Integer.valueOf(1), data.countChildren(parentId));

		Subject renamed = server(Subject.class, 501);
		renamed.setSubjectName("改名");
		renamed.setSubjectCate("4");
		// Saving again with server id 501 updates the existing row instead of adding one, and
		// writes the local id back into renamed.
		data.saveSubjectsAndAccounts(book, Arrays.asList(renamed), null);
		assertEquals(parentId, renamed.getSubjectId());
		assertEquals("改名", ((Subject) data.findById(parentId, Subject.class)).getSubjectName());
		data.savePayees(book, null);

		Payee p = server(Payee.class, 701);
		data.savePayees(book, Arrays.asList(p));
		Tag t = server(Tag.class, 801);
		data.saveTags(book, Arrays.asList(t));
		Voucher v = new Voucher();
		v.setVoucherId(901);
		v.setBizType("20");
		v.setPayeeId(701);
		v.setTags("801");
		v.setTradeTime(new Date());
		Entry e0 = new Entry(), e1 = new Entry();
		e0.setEntryId(911);
		e0.setEntryNo(0);
		e0.setSubjectId(503);
		e0.setMateSubjectId(502);
		e0.setAmount(9.0);
		e1.setEntryId(912);
		e1.setEntryNo(1);
		e1.setSubjectId(502);
		e1.setAmount(9.0);
		// Vouchers and entries arrive as one mixed set; loadIdMap supplies the server-to-local
		// mapping that translates payee 701, tag 801 and subjects 502 and 503.
		data.saveTallies(book, new HashSet(Arrays.asList(v, e0, e1)), data.loadIdMap());
		Voucher local = (Voucher) data.findByDataAndBook(901, book.getBookId(), Voucher.class);
		assertEquals(p.getPayeeId(), local.getPayeeId());
		assertEquals(String.valueOf(t.getTagId()), local.getTags());
		Entry entry = data.findEntry(local.getVoucherId(), 0);
		assertEquals(accountSubject.getSubjectId(), entry.getSubjectId());
		assertEquals(child.getSubjectId(), entry.getMateSubjectId());
		assertEquals(Integer.valueOf(911), entry.getDataId());
		// findEntries gives server subject ids, so 503 comes back here, while findEntry above gave
		// the local id.
		Entry upload = (Entry) data.findEntries(local.getVoucherId()).get(0);
		assertEquals(Integer.valueOf(503), upload.getSubjectId());

		// deleteVouchers takes server ids and removes the voucher together with its entries.
		data.deleteVouchers(book, Arrays.asList(901));
		assertNull(data.findById(local.getVoucherId(), Voucher.class));
		assertNull(data.findEntry(local.getVoucherId(), 0));

		Book remote = server(Book.class, 42);
		remote.setTenantId(TestData.TENANT_ID);
		// Saving server book 42 again through the two-argument form adds no third book, so the
		// user lists the demo book and this one.
		data.saveBooks(Arrays.asList(remote));
		data.saveBooks(book, Arrays.asList(server(Book.class, 42)));
		assertEquals(2, data.listBooks(SessionManager.getInstance(context).getUser()).size());
		data.selectBook(data.findBookByDataId(42));
		assertEquals(Integer.valueOf(42), data.findBook(TestData.TENANT_ID).getDataId());
	}

	/**
	 * Builds an entity by reflection, setting the field named after the table's id column to the
	 * server id and the name field to "s" plus the id; types other than Payee, Tag and Book get
	 * subjectName.
	 */
	private <T> T server(Class<T> type, int id) {
		try {
			T row = type.newInstance();
			com.cyvimex.common.db.EntityMapper.set(row, com.cyvimex.common.db.EntityMapper.toCamel(
					com.cyvimex.common.db.EntityMapper.getIdColumn(type.getSimpleName())), id);
			com.cyvimex.common.db.EntityMapper.set(row, type == Payee.class ? "payeeName" : type == Tag.class ? "tagName"
					: type == Book.class ? "bookName" : "subjectName", "s" + id);
			return row;
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	@Test
	public void loginRowsSessionAndCategories() {
		// The stored password is the MD5 of the user name, as TestData.login saves it, so any
		// other password finds no user.
		assertEquals(TestData.USER_ID, data.findUser("tester", Md5Util.md5("tester")).getUserId().intValue());
		assertNull(data.findUser("tester", "wrong"));
		com.cyvimex.domain.User again = data.findUser(TestData.TENANT_ID);
		again.setPassword("new");
		data.saveUser(again);
		assertEquals("new", data.findLastUser().getPassword());
		SessionManager session = SessionManager.getInstance(context);
		assertEquals(data.getBook().getBookId(), session.getBook().getBookId());
		// A user other than demo is online; the last assertion logs in demo to check the offline
		// case.
		assertFalse(session.isOffline());
		assertTrue(SessionManager.getInstance(context).getCurrencies().size() > 0);
		assertEquals("工资", data.getDefaultCategoryName("3"));
		assertEquals("现金", data.getDefaultAccountName());

		Subject top = new Subject();
		top.setSubjectName("宠物");
		top.setSubjectCate("4");
		top.setPid(0);
		// Pid 0 makes a top-level subject; the favourite list (second argument 1) shows it only
		// after updateFavorite marks it.
		int id = data.insertSubject(top);
		assertTrue(names(data.findSubjects("4", 0, 0)).contains("宠物"));
		assertFalse(names(data.findSubjects("4", 1)).contains("宠物"));
		data.updateFavorite(id, "1");
		assertEquals(Arrays.asList("宠物"), names(data.findSubjects("4", 1)));
		data.removeSubject(top);
		assertFalse(names(data.findSubjects("4", 0)).contains("宠物"));
		// Logging in again as demo resets the database and leaves the session offline.
		assertTrue(TestData.login(context, "demo") != null && SessionManager.getInstance(context).isOffline());
	}

	private static List<String> names(List subjects) {
		List<String> names = new java.util.ArrayList<String>();
		for (Object o : subjects) {
			names.add(((Subject) o).getSubjectName());
		}
		return names;
	}
}
