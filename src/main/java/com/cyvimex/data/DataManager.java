/*
 * Reads and writes the app's bookkeeping data in SQLite on top of EntityDao and QueryBuilder. Most
 * queries are limited to one book through bookId(), which takes the id given to the constructor or
 * else the session's current book. Recording a transaction goes from a public save method through
 * missing, which on bad input shows a toast and returns false, to record, which builds a Voucher,
 * and saveVoucher, which writes it with its entries and tag links in one transaction. Downloads
 * store server rows through upsert, which keeps the server id in dataId, and uploads send local
 * rows with their ids turned back into server ids.
 */
package com.cyvimex.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.cyvimex.common.base.EntityDao;
import com.cyvimex.common.core.PageParams;
import com.cyvimex.common.db.EntityMapper;
import com.cyvimex.common.db.QueryBuilder;
import com.cyvimex.common.util.DateUtil;
import com.cyvimex.domain.Account;
import com.cyvimex.domain.BizType;
import com.cyvimex.domain.Book;
import com.cyvimex.domain.Budget;
import com.cyvimex.domain.Entry;
import com.cyvimex.domain.Exchange;
import com.cyvimex.domain.News;
import com.cyvimex.domain.Payee;
import com.cyvimex.domain.Remind;
import com.cyvimex.domain.Subject;
import com.cyvimex.domain.SyncLog;
import com.cyvimex.domain.Tag;
import com.cyvimex.domain.Template;
import com.cyvimex.domain.User;
import com.cyvimex.domain.Voucher;
import com.cyvimex.simple.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's one data access class: categories, accounts, vouchers and their entries, the flow and
 * summary queries, news, settings defaults, and the rows the login and sync download.
 */
public class DataManager extends EntityDao {

	/** Biz types that need a payee, and account types (debts) that need one. */
	private static final List<Integer> PAYEE_TYPES = Arrays.asList(12, 40, 41, 42, 43, 50, 70, 71, 90);
	/**
	 * Integer account types, compared with Account.getAccountType() in missing; 6 with -5 and 7
	 * with -6 are the pairs typeList treats as one kind.
	 */
	private static final List<Integer> DEBT_ACCOUNTS = Arrays.asList(6, 7, 15, -5, -6);
	/** Account types kept on the credit (liability) side. */
	private static final List<String> CREDIT_ACCOUNTS = Arrays.asList("2", "7", "-6");
	/** Foreign id fields of downloaded rows, and the class whose server ids they hold. */
	private static final String[][] FOREIGN = { { "pid", "Subject" }, { "subjectId", "Subject" },
			{ "coSubjectId", "Subject" }, { "mateSubjectId", "Subject" }, { "payeeId", "Payee" } };
	/** The demo book's categories: three income ones, then expense ones. */
	private static final String[] DEMO_CATEGORIES = { "工资", "奖金", "其他收入", "餐饮", "交通", "购物", "居住", "其他支出" };

	/**
	 * FROM and WHERE shared by every flow query: s is the entry's own subject, ms its mate (left
	 * joined, so entries without one stay), p the voucher's payee; other books and soft-deleted
	 * entries or vouchers never appear, and callers append further " and ..." conditions.
	 */
	private static final String ENTRY_FROM = " from entries en join vouchers v on v.voucher_id=en.voucher_id"
			+ " join subjects s on s.subject_id=en.subject_id left join subjects ms on ms.subject_id=en.mate_subject_id"
			+ " left join payees p on p.payee_id=v.payee_id where en.book_id=:bookId and en.deleted!='1' and v.deleted!='1'";
	/**
	 * The aliases are camelCase, so listMaps rows have keys such as entryId and tradeTime;
	 * bizTypeName and code come from correlated subqueries rather than joins.
	 */
	private static final String ENTRY_ROW = "select en.entry_id as entryId, en.entry_no as entryNo, v.voucher_id as voucherId,"
			+ " v.biz_type as bizType, (select biz_type_name from biz_types where biz_type_id=v.biz_type) as bizTypeName,"
			+ " en.subject_id as subjectId, s.subject_name as subjectName, en.mate_subject_id as mateSubjectId,"
			+ " ms.subject_name as mateSubjectName, en.currency_id as currencyId,"
			+ " (select code from currencies where currency_id=en.currency_id) as code, en.amount as amount, en.sign as sign,"
			+ " v.payee_id as payeeId, p.payee_name as payeeName, v.tags as tags, v.remark as remark, v.pic as pic,"
			+ " v.trade_time as tradeTime";
	/**
	 * Newest trade time first, vouchers with equal time by descending id, and each voucher's
	 * entries by entry number.
	 */
	private static final String ENTRY_ORDER = " order by v.trade_time desc, v.voucher_id desc, en.entry_no";
	/**
	 * Needs a :cate value, which callers pass through the extra params of entries.
	 */
	private static final String IN_EX = " and s.is_account!='1' and s.subject_cate=:cate";
	/**
	 * Callers put the select list before it and their cate filters after it.
	 */
	private static final String CATEGORY_ROWS = " from subjects where book_id=:bookId and is_account!='1' and deleted!='1' and invisible!='1'";
	/**
	 * Accounts belong to a book only through their subject, so the book and deleted filters read
	 * s, not a.
	 */
	private static final String ACCOUNT_ROWS = " from accounts a join subjects s on s.subject_id=a.subject_id"
			+ " where s.book_id=:bookId and s.deleted!='1'";

	/**
	 * Both stay null with the one-argument constructor, leaving the session to decide; when given,
	 * they override it for this object's whole life.
	 */
	private Integer bookId;
	private Integer tenantId;

	public DataManager(Context context) {
		super(context);
	}

	/** For a service with no session: the book and tenant come from these ids. */
	public DataManager(Context context, Integer bookId, Integer tenantId) {
		super(context);
		this.bookId = bookId;
		this.tenantId = tenantId;
	}

	@Override
	public Book getBook() {
		// A given bookId wins over the session, and its Book is read again on every call.
		return bookId != null ? (Book) findById(bookId, Book.class) : super.getBook();
	}

	@Override
	public Integer getTenantId() {
		return tenantId != null ? tenantId : super.getTenantId();
	}

	/**
	 * Returns a given id without loading the Book; otherwise it loads the session's book, and with
	 * none returns null, which binds as NULL in "book_id=:bookId" and matches no rows.
	 */
	private Integer bookId() {
		if (bookId != null) {
			return bookId;
		}
		Book book = super.getBook();
		return book == null ? null : book.getBookId();
	}

	// ---------------------------------------------------------------- helpers

	/** A query with its ":name" values given as name, value pairs. */
	private QueryBuilder query(String sql, Object... params) {
		// params alternate name and value: query(sql, "id", 5, "cate", "3") binds :id to 5 and
		// :cate to "3".
		QueryBuilder q = createQuery(sql);
		for (int i = 0; i < params.length; i += 2) {
			q.setParam((String) params[i], params[i + 1], true);
		}
		return q;
	}

	private void exec(String sql, Object... args) {
		// Takes positional '?' arguments straight to execSQL, unlike the named ones of query.
		getWritableDb().execSQL(sql, args);
	}

	private static String idField(Object entity) {
		// Derived from the class name alone: a Voucher gives voucher_id, then voucherId.
		return EntityMapper.toCamel(EntityMapper.getIdColumn(entity.getClass().getSimpleName()));
	}

	private static Integer toInt(Object value) {
		// Works on an Integer or on text, trimming blanks: " 12 " gives 12; text that is not an
		// integer throws NumberFormatException.
		return value == null ? null : Integer.valueOf(String.valueOf(value).trim());
	}

	/** Gives the row the book and tenant it lacks. */
	private static void own(Object entity, Book book) {
		// Only empty fields are filled, so a row that already names a book or tenant keeps it.
		if (EntityMapper.get(entity, "bookId") == null) {
			EntityMapper.set(entity, "bookId", book.getBookId());
		}
		if (EntityMapper.get(entity, "tenantId") == null) {
			EntityMapper.set(entity, "tenantId", book.getTenantId());
		}
	}

	/** Inserts when the id is null or unknown, else updates; returns the id. */
	public Integer save(Object entity) {
		// An id that matches no stored row counts as new: the entity is inserted and the id that
		// insert returns is written back into its id field.
		Integer id = (Integer) EntityMapper.get(entity, idField(entity));
		if (id == null || findById(id, entity.getClass()) == null) {
			id = insert(entity);
			EntityMapper.set(entity, idField(entity), id);
		} else {
			update(entity);
		}
		return id;
	}

	// ---------------------------------------------------------------- categories and settings

	public List findSubjects(String cate, int favorite) {
		return findSubjects(cate, favorite, -1);
	}

	/** favorite 1 = favourites only; rank 0 = top-level rows only (pid = own id). */
	public List findSubjects(String cate, int favorite, int rank) {
		// favorite values other than 1 and rank values other than 0 add no filter; rows come by
		// sort, then by id.
		return query("select *" + CATEGORY_ROWS + " and subject_cate=:cate" + (favorite == 1 ? " and favorite='1'" : "")
				+ (rank == 0 ? " and subject_id=pid" : "") + " order by sort, subject_id", "bookId", bookId(), "cate", cate)
				.list(Subject.class);
	}

	public Integer countChildren(Integer subjectId) {
		// subject_id!=pid leaves out a top-level subject's reference to itself, so only real
		// children are counted.
		return (Integer) query("select count(*) from subjects where pid=:id and subject_id!=pid and deleted!='1'",
				"id", subjectId).uniqueResult(Integer.class);
	}

	public Integer getMaxSort() {
		// ifnull gives 0 instead of null for a book without subjects.
		return (Integer) query("select ifnull(max(sort),0) from subjects where book_id=:bookId", "bookId", bookId())
				.uniqueResult(Integer.class);
	}

	public int insertSubject(Subject subject) {
		// Book and tenant come from getBook(), so from the constructor's book id or the session.
		return insertSubject(subject, getBook());
	}

	/** A top-level subject (pid 0 or null) points at itself, as the category tree expects. */
	private int insertSubject(Subject subject, Book book) {
		own(subject, book);
		if (subject.getCreateTime() == null) {
			subject.setCreateTime(new Date());
		}
		// The insert comes first because a top-level subject's pid must hold the id that the
		// insert assigns, which then takes a second write through update.
		int id = insert(subject);
		subject.setSubjectId(id);
		if (subject.getPid() == null || subject.getPid().intValue() == 0) {
			subject.setPid(id);
			update(subject);
		}
		return id;
	}

	public void updateFavorite(int subjectId, String favorite) {
		exec("update subjects set favorite=? where subject_id=?", favorite, subjectId);
	}

	public void removeSubject(Subject subject) {
		// A soft delete of this row only: its children and its account row are left untouched, and
		// queries drop it through deleted!='1'.
		exec("update subjects set deleted='1' where subject_id=?", subject.getSubjectId());
	}

	public String getDefaultCategoryName(String cate) {
		// Several default categories of one cate give whichever row SQLite returns first; none
		// gives null.
		return (String) query("select subject_name" + CATEGORY_ROWS + " and subject_cate=:cate and is_default='1'",
				"bookId", bookId(), "cate", cate).uniqueResult(String.class);
	}

	public String getDefaultAccountName() {
		return (String) query("select s.subject_name" + ACCOUNT_ROWS + " and s.is_default='1'", "bookId", bookId())
				.uniqueResult(String.class);
	}

	public String getDefaultPayeeName() {
		return (String) query("select payee_name from payees where book_id=:bookId and deleted!='1' and is_default='1'",
				"bookId", bookId()).uniqueResult(String.class);
	}

	/** Tags have no default flag: the first favourite tag stands for it. */
	public String getDefaultTagName() {
		return (String) query("select tag_name from tags where book_id=:bookId and deleted!='1' and favorite='1' order by tag_id",
				"bookId", bookId()).uniqueResult(String.class);
	}

	public List findTags(String tagType) {
		// The :type value is bound even when null and the clause is left out; QueryBuilder only
		// asks for values of names the SQL contains.
		return query("select * from tags where book_id=:bookId and deleted!='1'" + (tagType == null ? "" : " and tag_type=:type")
				+ " order by tag_id", "bookId", bookId(), "type", tagType).list(Tag.class);
	}

	public List findPayees() {
		return query("select * from payees where book_id=:bookId and deleted!='1' order by payee_name", "bookId", bookId())
				.list(Payee.class);
	}

	public Integer countByTagId(int tagId) {
		// Only vouchers not soft-deleted count, so a tag used only by deleted vouchers gives 0.
		return (Integer) query("select count(*) from voucher_tags vt join vouchers v on v.voucher_id=vt.voucher_id"
				+ " where vt.tag_id=:tagId and v.deleted!='1'", "tagId", tagId).uniqueResult(Integer.class);
	}

	public List getExchanges() {
		// Newest rate first, the same order rateOf uses when it takes the first row.
		return query("select * from exchanges where book_id=:bookId order by update_time desc", "bookId", bookId())
				.list(Exchange.class);
	}

	/**
	 * Filters by the tenant passed in, not by the current book.
	 */
	public List findSyncLogs(Integer tenantId) {
		return query("select * from sync_logs where tenant_id=:tenantId order by start_time desc", "tenantId", tenantId)
				.list(SyncLog.class);
	}

	public Remind findRemind(Integer bookId, String remindType) {
		// Takes the book id as an argument instead of bookId(), so it needs no session.
		return (Remind) query("select * from reminds where book_id=:bookId and remind_type=:type", "bookId", bookId,
				"type", remindType).uniqueResult(Remind.class);
	}

	/** Deletes the current book's vouchers with their entries and tag links. */
	public void clearAll() {
		// Hard deletes by book_id, unlike deleteVoucher, with links and entries removed before the
		// vouchers; a null book id binds NULL and deletes nothing.
		Integer book = bookId();
		for (String table : new String[] { "voucher_tags", "entries", "vouchers" }) {
			exec("delete from " + table + " where book_id=?", book);
		}
	}

	// ---------------------------------------------------------------- biz types and news

	public List findByFavorite(String favorite) {
		// Compares the text flag column, so favorite is "1" or "0"; biz type ids equal their
		// codes, so the rows come in code order.
		return query("select * from biz_types where favorite=:favorite order by biz_type_id", "favorite", favorite)
				.list(BizType.class);
	}

	public BizType findBizType(int bizTypeId) {
		return (BizType) findById(bizTypeId, BizType.class);
	}

	public Integer getUnreadCount() {
		// markAllRead sets every one of these rows to '1', bringing the count to 0.
		return (Integer) query("select count(*) from news where tenant_id=:tenantId and scanned!='1'", "tenantId",
				getTenantId()).uniqueResult(Integer.class);
	}

	public List getNewsList() {
		return query("select * from news where tenant_id=:tenantId order by create_time desc, news_id desc", "tenantId",
				getTenantId()).list(News.class);
	}

	public List getNewsIds() {
		// data_id values come back as text through readValue's String case; rows without one are
		// skipped.
		return query("select data_id from news where tenant_id=:tenantId and data_id is not null", "tenantId",
				getTenantId()).list(String.class);
	}

	public void markAllRead() {
		exec("update news set scanned='1' where tenant_id=?", getTenantId());
	}

	// ---------------------------------------------------------------- accounts

	/** The current book's account whose type is the one given; "-5"/"6" and "-6"/"7" name one kind. */
	public Account findAccountByType(String type) {
		// The type's default account comes first, then the lowest account id, and uniqueResult
		// keeps that first row.
		return (Account) query("select a.*" + ACCOUNT_ROWS + " and a.account_type in (" + typeList(type) + ")"
				+ " order by s.is_default desc, a.account_id", "bookId", bookId()).uniqueResult(Account.class);
	}

	/** Receivable accounts are stored as 6 or -5, payable ones as 7 or -6. */
	private static String typeList(String type) {
		// Builds the IN list text: "-5" gives "6,-5", "7" gives "7,-6", "1" gives "1"; text that
		// is not an integer throws NumberFormatException.
		int t = Integer.parseInt(type.trim());
		return t == 6 || t == -5 ? "6,-5" : t == 7 || t == -6 ? "7,-6" : String.valueOf(t);
	}

	public Account findAccount(Integer subjectId) {
		// null when no account row uses the subject.
		return (Account) query("select * from accounts where subject_id=:id", "id", subjectId).uniqueResult(Account.class);
	}

	public Integer findAccountId(int subjectId) {
		return (Integer) query("select account_id from accounts where subject_id=:id", "id", subjectId)
				.uniqueResult(Integer.class);
	}

	public String getAccountName(Account account) {
		return account == null ? null : getAccountNameById(account.getAccountId());
	}

	public String getAccountNameById(int accountId) {
		return (String) query("select s.subject_name from accounts a join subjects s on s.subject_id=a.subject_id"
				+ " where a.account_id=:id", "id", accountId).uniqueResult(String.class);
	}

	public int getCurrencyId(Integer accountId) {
		// Falls back to currency 1 twice: ifnull covers a subject without currency, and the Java
		// check covers an account id with no row.
		Integer id = (Integer) query("select ifnull(s.currency_id,1) from accounts a join subjects s on s.subject_id=a.subject_id"
				+ " where a.account_id=:id", "id", accountId).uniqueResult(Integer.class);
		return id == null ? 1 : id;
	}

	public String findCurrencyName(Integer subjectId) {
		// A subject without currency shows the name of currency 1.
		return (String) query("select c.currency_name from subjects s join currencies c on c.currency_id=ifnull(s.currency_id,1)"
				+ " where s.subject_id=:id", "id", subjectId).uniqueResult(String.class);
	}

	/** How much of the second account's currency one unit of the first one's buys. */
	public Double findExchangeRate(Account from, Account to) {
		// Each rate is the newest stored for the subject's currency in its own book, 1.0 when
		// none: rates 7.0 and 1.0 give 7.0, so one unit of the first currency is worth 7 of the
		// second.
		return rateOf(from.getSubjectId()) / rateOf(to.getSubjectId());
	}

	private double rateOf(Integer subjectId) {
		// A subject with a null currency matches no exchange row, since NULL equals nothing, and
		// so also gets 1.0.
		Double rate = (Double) query("select ex.rate from subjects s join exchanges ex on ex.currency_id=s.currency_id"
				+ " and ex.book_id=s.book_id where s.subject_id=:id order by ex.update_time desc", "id", subjectId)
				.uniqueResult(Double.class);
		return rate == null ? 1.0 : rate;
	}

	public Integer countAccounts() {
		return (Integer) query("select count(*)" + ACCOUNT_ROWS, "bookId", bookId()).uniqueResult(Integer.class);
	}

	/** "1" when the account type sits on the debit (asset) side, "2" on the credit side. */
	public String getSubjectType(String accountType) {
		// The match is on exact text, so any type outside CREDIT_ACCOUNTS counts as debit side
		// "1".
		return CREDIT_ACCOUNTS.contains(accountType) ? "2" : "1";
	}

	public int addAccount(Account account, Subject subject) {
		return addAccount(account, subject, getBook());
	}

	/** Inserts the account's subject, then the account; returns the subject id. */
	private int addAccount(Account account, Subject subject, Book book) {
		// The subject becomes an account subject whose cate follows the account type; drcr is "0"
		// for the debit side "1" and "1" for the credit side, and a subject without currency takes
		// the book's.
		subject.setIsAccount("1");
		subject.setSubjectCate(getSubjectType(String.valueOf(account.getAccountType())));
		subject.setDrcr("1".equals(subject.getSubjectCate()) ? "0" : "1");
		if (subject.getCurrencyId() == null) {
			subject.setCurrencyId(book.getCurrencyId());
		}
		// The subject goes in first because the account row stores its id.
		int subjectId = insertSubject(subject, book);
		account.setSubjectId(subjectId);
		own(account, book);
		account.setAccountId(insert(account));
		return subjectId;
	}

	public List loadDropItems() {
		// Templates belong to the tenant, not to a book.
		return query("select * from templates where tenant_id=:tenantId order by template_id", "tenantId", getTenantId())
				.list(Template.class);
	}

	// ---------------------------------------------------------------- savers

	public boolean saveIncome(BizType bizType, Double amount, Account account, Subject category, Date tradeTime,
			Payee payee, List tags, String remark, String imagePath) {
		// income true makes the account entry drcr "0" (debit) and the category entry "1"
		// (credit).
		return saveWithCategory(bizType, amount, account, category, tradeTime, payee, tags, remark, imagePath, true);
	}

	public boolean saveExpense(BizType bizType, Double amount, Account account, Subject category, Date tradeTime,
			Payee payee, List tags, String remark, String imagePath) {
		// As saveIncome with both sides reversed: the account is credited and the category
		// debited.
		return saveWithCategory(bizType, amount, account, category, tradeTime, payee, tags, remark, imagePath, false);
	}

	public boolean saveUnapplied(BizType bizType, Double amount, Account account, Subject category, Date tradeTime,
			Payee payee, List tags, String remark, String imagePath) {
		// Booked exactly as an expense; only the biz type passed in differs.
		return saveWithCategory(bizType, amount, account, category, tradeTime, payee, tags, remark, imagePath, false);
	}

	/** Money from account to counterAccount; a receipt or refund (80, 81) brings it from counterAccount into account. */
	public boolean saveTransfer(BizType bizType, Double amount, Account account, Account counterAccount, Date tradeTime,
			Payee payee, List tags, String remark, String imagePath) {
		// For codes 80 and 81 account is debited and counterAccount credited; every other code
		// debits counterAccount and credits account.
		int code = bizType.getBizTypeCode();
		return saveWithFee(bizType, amount, null, account, counterAccount, null, tradeTime, payee, tags, remark, imagePath, code == 80 || code == 81);
	}

	/** Lending or paying for someone: money from account to the receivable counterAccount. */
	public boolean saveLoanOut(BizType bizType, Double amount, Account account, Account counterAccount, Date tradeTime,
			Payee payee, List tags, String remark, String imagePath) {
		// accountDebit false: account is credited and counterAccount debited.
		return saveWithFee(bizType, amount, null, account, counterAccount, null, tradeTime, payee, tags, remark, imagePath, false);
	}

	/** Borrowing: money into account, owed on the payable counterAccount. */
	public boolean saveLoanIn(BizType bizType, Double amount, Account account, Account counterAccount, Date tradeTime,
			Payee payee, List tags, String remark, String imagePath) {
		// accountDebit true: account is debited and counterAccount credited.
		return saveWithFee(bizType, amount, null, account, counterAccount, null, tradeTime, payee, tags, remark, imagePath, true);
	}

	/** fromAmount leaves account, toAmount reaches counterAccount; the rate is only shown. */
	public boolean saveExchange(BizType bizType, Double fromAmount, Double toAmount, Double rate, Account account,
			Account counterAccount, Date tradeTime, Payee payee, List tags, String remark, String imagePath) {
		// Validating the smaller amount makes both amounts need to be positive; a null one leaves
		// least null, which missing reports as a missing amount.
		Double least = fromAmount == null || toAmount == null ? null : Math.min(fromAmount, toAmount);
		int message = missing(bizType, least, account, counterAccount, R.string.loan_account_null, payee);
		if (message != 0) {
			return refuse(message);
		}
		// No fee entry: entry 0 credits account with fromAmount and entry 1 debits counterAccount
		// with toAmount, so the two sides may differ in amount and currency.
		return record(bizType, tradeTime, payee, tags, remark, imagePath, side(account, fromAmount, false),
				side(counterAccount, toAmount, true));
	}

	/** Repays the payable counterAccount from account; the fee (interest) is an expense on category. */
	public boolean saveRepaymentWithInterest(BizType bizType, Double amount, Double fee, Account account,
			Account counterAccount, Subject category, Date tradeTime, Payee payee, List tags, String remark, String imagePath) {
		// With amount 100 and fee 5: account is credited 105, counterAccount debited 100 and the
		// category debited 5.
		return saveWithFee(bizType, amount, fee, account, counterAccount, category, tradeTime, payee, tags, remark, imagePath, false);
	}

	/** Collects the receivable counterAccount into account; the fee (interest) is income on category. */
	public boolean saveCollectionWithInterest(BizType bizType, Double amount, Double fee, Account account,
			Account counterAccount, Subject category, Date tradeTime, Payee payee, List tags, String remark, String imagePath) {
		// With amount 100 and fee 5: account is debited 105, counterAccount credited 100 and the
		// category credited 5.
		return saveWithFee(bizType, amount, fee, account, counterAccount, category, tradeTime, payee, tags, remark, imagePath, true);
	}

	/** Sells the asset counterAccount into account; the fee (gain) is income on category. */
	public boolean saveRealizationWithIncome(BizType bizType, Double amount, Double fee, Account account,
			Account counterAccount, Subject category, Date tradeTime, Payee payee, List tags, String remark, String imagePath) {
		// Booked the same way as saveCollectionWithInterest, with accountDebit true.
		return saveWithFee(bizType, amount, fee, account, counterAccount, category, tradeTime, payee, tags, remark, imagePath, true);
	}

	private boolean saveWithCategory(BizType bizType, Double amount, Account account, Subject category, Date tradeTime,
			Payee payee, List tags, String remark, String imagePath, boolean income) {
		// The category is the other value missing checks, so its absence gives category_null.
		int message = missing(bizType, amount, account, category, R.string.category_null, payee);
		if (message != 0) {
			return refuse(message);
		}
		Entry categoryEntry = new Entry();
		categoryEntry.setSubjectId(category.getSubjectId());
		categoryEntry.setAmount(amount);
		// The category's drcr is the opposite of the account side, so the two entries always sit
		// on opposite sides.
		categoryEntry.setDrcr(income ? "1" : "0");
		// Entry 0 is the account and entry 1 the category; saveVoucher pairs mates and picks the
		// currency by this order.
		return record(bizType, tradeTime, payee, tags, remark, imagePath, side(account, amount, income), categoryEntry);
	}

	/**
	 * e0 = account with amount + fee, e1 = counterAccount with amount, e2 = fee on category when the
	 * fee is not 0; accountDebit says whether the money comes into account.
	 */
	private boolean saveWithFee(BizType bizType, Double amount, Double fee, Account account, Account counterAccount,
			Subject category, Date tradeTime, Payee payee, List tags, String remark, String imagePath, boolean accountDebit) {
		int message = missing(bizType, amount, account, counterAccount, R.string.loan_account_null, payee);
		// A null or zero fee adds no entry and needs no category.
		boolean hasFee = fee != null && fee.doubleValue() != 0;
		// The category check runs only after missing passes, so its messages come first.
		if (message == 0 && hasFee && category == null) {
			message = R.string.category_null;
		}
		if (message != 0) {
			return refuse(message);
		}
		Entry feeEntry = null;
		if (hasFee) {
			feeEntry = new Entry();
			feeEntry.setSubjectId(category.getSubjectId());
			feeEntry.setAmount(fee);
			feeEntry.setDrcr(accountDebit ? "1" : "0");
		}
		// The account side carries amount plus fee, so the entries balance: 105 on one side
		// against 100 and 5 on the other.
		return record(bizType, tradeTime, payee, tags, remark, imagePath,
				side(account, amount + (hasFee ? fee : 0), accountDebit), side(counterAccount, amount, !accountDebit), feeEntry);
	}

	/** The message of the first missing value, 0 when nothing is missing. */
	private int missing(BizType bizType, Double amount, Account account, Object other, int otherMessage, Payee payee) {
		// Checks stop at the first failure, in this order: amount, account, other value, same
		// account, payee; zero and negative amounts count as missing.
		if (amount == null || amount.doubleValue() <= 0) {
			return R.string.amount_null;
		}
		if (account == null) {
			return R.string.account_null;
		}
		if (other == null) {
			return otherMessage;
		}
		// Only two Accounts can be the same; a Subject as other value skips this check.
		if (other instanceof Account && account.getAccountId().equals(((Account) other).getAccountId())) {
			return R.string.same_account;
		}
		// A payee is needed when either account has a debt type or the biz type is in PAYEE_TYPES:
		// code 40 without a payee returns payee_choose.
		boolean debt = DEBT_ACCOUNTS.contains(account.getAccountType())
				|| other instanceof Account && DEBT_ACCOUNTS.contains(((Account) other).getAccountType());
		if (payee == null && (debt || PAYEE_TYPES.contains(bizType.getBizTypeCode()))) {
			return R.string.payee_choose;
		}
		return 0;
	}

	private boolean refuse(int message) {
		// Callers only see false; the message reaches the user as a short toast, which needs a
		// thread able to show one.
		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
		return false;
	}

	private static Entry side(Account account, Double amount, boolean debit) {
		Entry entry = new Entry();
		entry.setSubjectId(account.getSubjectId());
		entry.setAmount(amount);
		// drcr "0" marks a debit and "1" a credit; saveVoucher turns it into a sign through the
		// subject's cate.
		entry.setDrcr(debit ? "0" : "1");
		return entry;
	}

	private boolean record(BizType bizType, Date tradeTime, Payee payee, List tags, String remark, String imagePath,
			Entry... entries) {
		Voucher voucher = new Voucher();
		// The code is stored as text in biz_type, the form the queries compare against
		// (v.biz_type='10').
		voucher.setBizType(String.valueOf(bizType.getBizTypeCode()));
		voucher.setActivity(bizType.getBizTypeName());
		voucher.setActionType("0");
		// A missing trade time means now.
		voucher.setTradeTime(tradeTime == null ? new Date() : tradeTime);
		voucher.setPayeeId(payee == null ? null : payee.getPayeeId());
		StringBuilder tagIds = new StringBuilder();
		// Tag ids are joined with ';' in list order: tags 3 and 7 give "3;7"; no tags leave the
		// column null.
		for (Object tag : tags == null ? new ArrayList() : tags) {
			tagIds.append(tagIds.length() == 0 ? "" : ";").append(((Tag) tag).getTagId());
		}
		voucher.setTags(tagIds.length() == 0 ? null : tagIds.toString());
		voucher.setRemark(remark);
		voucher.setPic(imagePath);
		return addVoucher(voucher, entries) != null;
	}

	/** Stores a new voucher (e.g. an opening balance) with its entries; returns its id. */
	public Integer addVoucher(Voucher voucher, Entry... entries) {
		own(voucher, getBook());
		// A new voucher starts at version 0; updateVoucherVersion later takes the server's
		// version.
		if (voucher.getVer() == null) {
			voucher.setVer(0);
		}
		saveVoucher(voucher, entries);
		return voucher.getVoucherId();
	}

	/**
	 * Inserts or updates the voucher and its entries (index = entry number; a new entry has a null
	 * id). A null third entry removes a stored fee entry. Each entry gets the voucher's date, the
	 * other side's subject as mate, its sign, and its subject's currency; a category entry takes
	 * the currency of the voucher's (first) account entry.
	 */
	public void saveVoucher(Voucher voucher, Entry... entries) {
		Date now = new Date();
		SQLiteDatabase db = getWritableDb();
		// Voucher, entries and tag links are written in one transaction: if anything throws,
		// endTransaction runs without setTransactionSuccessful and all of it is rolled back.
		db.beginTransaction();
		try {
			voucher.setUpdateTime(now);
			if (voucher.getVoucherId() == null) {
				voucher.setCreateTime(now);
				voucher.setVoucherId(insert(voucher));
			} else {
				// Editing a voucher the server already has (dataId set) flags it '1' for upload;
				// one never uploaded stays '0', as findNewVouchers picks it up by its null dataId.
				voucher.setUpdated(voucher.getDataId() == null ? "0" : "1");
				update(voucher);
			}
			// The book is only needed as a currency fallback.
			Book book = voucher.getBookId() == null ? null : (Book) findById(voucher.getBookId(), Book.class);
			Integer accountCurrency = null;
			for (int i = 0; i < entries.length; i++) {
				Entry entry = entries[i];
				// A null slot soft-deletes the stored entry with that number: saveWithFee without
				// a fee passes null as entry 2, which removes a fee entry the voucher had before.
				if (entry == null) {
					exec("update entries set deleted='1' where voucher_id=? and entry_no=?", voucher.getVoucherId(), i);
					continue;
				}
				// Entry 0 is paired with entry 1 and every later entry with entry 0, so with three
				// entries the mates are entries 1, 0 and 0.
				Entry mate = i == 0 ? (entries.length > 1 ? entries[1] : null) : entries[0];
				Subject subject = entry.getSubjectId() == null ? null : (Subject) findById(entry.getSubjectId(), Subject.class);
				// The array index becomes the entry number, replacing any stored one.
				entry.setEntryNo(i);
				entry.setVoucherId(voucher.getVoucherId());
				entry.setBookId(voucher.getBookId());
				entry.setTenantId(voucher.getTenantId());
				entry.setMateSubjectId(mate == null ? null : mate.getSubjectId());
				entry.setTradeTime(voucher.getTradeTime());
				entry.setUpdateTime(now);
				if (entry.getCreateTime() == null) {
					entry.setCreateTime(now);
				}
				// amount and inputAmount fill each other, so a value given in only one ends up in
				// both.
				if (entry.getAmount() == null) {
					entry.setAmount(entry.getInputAmount());
				}
				if (entry.getInputAmount() == null) {
					entry.setInputAmount(entry.getAmount());
				}
				if (entry.getEntryType() == null) {
					// Unless already set, entries 0 and 1 get type "1" and entry 2, the fee, type
					// "2".
					entry.setEntryType(i == 2 ? "2" : "1");
				}
				boolean account = subject != null && "1".equals(subject.getIsAccount());
				// The first account entry's currency is passed to later non-account entries: an
				// expense paid from an account in currency 3 is recorded in currency 3 whatever
				// the category's own currency; otherwise the subject's currency, the book's, then
				// 1 apply.
				entry.setCurrencyId(!account && accountCurrency != null ? accountCurrency
						: subject != null && subject.getCurrencyId() != null ? subject.getCurrencyId()
						: book != null && book.getCurrencyId() != null ? book.getCurrencyId() : Integer.valueOf(1));
				// Only the first account entry sets it, so the second account of an exchange keeps
				// its own currency.
				if (account && accountCurrency == null) {
					accountCurrency = entry.getCurrencyId();
				}
				String cate = subject == null ? null : subject.getSubjectCate();
				// Cates "1" and "4", and entries without a subject, grow on the debit side; all
				// other cates grow on the credit side.
				boolean debitGrows = cate == null || "1".equals(cate) || "4".equals(cate);
				// sign is +1 on the subject's growing side: a debit ("0") to a cate "1" account
				// gives +1, a credit to it -1, and a credit to a cate "3" category +1.
				entry.setSign("0".equals(entry.getDrcr()) == debitGrows ? 1 : -1);
				if (entry.getEntryId() == null) {
					entry.setEntryId(insert(entry));
				} else {
					update(entry);
				}
			}
			// Tag links are rebuilt after the entries, inside the same transaction.
			linkTags(voucher);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** One voucher_tags row per ";" tag id of the voucher. */
	private void linkTags(Voucher voucher) {
		// Old links are removed first, so saving the voucher again does not duplicate them;
		// non-numeric parts are skipped, "3;x;7" linking tags 3 and 7.
		exec("delete from voucher_tags where voucher_id=?", voucher.getVoucherId());
		if (voucher.getTags() == null) {
			return;
		}
		for (String id : voucher.getTags().split(";")) {
			if (id.trim().matches("\\d+")) {
				exec("insert into voucher_tags(voucher_id,tag_id,book_id,tenant_id) values(?,?,?,?)",
						voucher.getVoucherId(), toInt(id), voucher.getBookId(), voucher.getTenantId());
			}
		}
	}

	/** Marks a voucher the server knows as changed, so the next sync uploads it. */
	private void touch(Integer voucherId) {
		// The same rule as saveVoucher: updated becomes '1' only when the voucher has a data_id,
		// and update_time is written in the yyyy-MM-dd HH:mm:ss form.
		exec("update vouchers set updated=(case when data_id is null then '0' else '1' end), update_time=? where voucher_id=?",
				DateUtil.format(new Date(), DateUtil.SECOND), voucherId);
	}

	public void updateEntry(Entry entry) {
		// The entry is written as given, without saveVoucher's mate, sign or currency rules; only
		// its voucher is marked changed.
		update(entry);
		touch(entry.getVoucherId());
	}

	/** Soft delete, so the change can still be uploaded. */
	public void deleteVoucher(Voucher voucher) {
		// Entries and voucher stay in their tables flagged deleted; commitBook removes them later
		// once they are not flagged updated.
		exec("update entries set deleted='1' where voucher_id=?", voucher.getVoucherId());
		exec("update vouchers set deleted='1' where voucher_id=?", voucher.getVoucherId());
		touch(voucher.getVoucherId());
	}

	public Entry findEntry(Integer voucherId, int entryNo) {
		// Deleted entries are skipped, so a removed fee entry gives null.
		return (Entry) query("select * from entries where voucher_id=:id and entry_no=:no and deleted!='1'", "id", voucherId,
				"no", entryNo).uniqueResult(Entry.class);
	}

	public Integer findInitialVoucherId(Integer subjectId) {
		// Among biz type '10' vouchers that touch the subject, the highest voucher id is returned.
		return (Integer) query("select v.voucher_id from vouchers v join entries en on en.voucher_id=v.voucher_id"
				+ " where v.biz_type='10' and en.subject_id=:id and v.deleted!='1' order by v.voucher_id desc", "id", subjectId)
				.uniqueResult(Integer.class);
	}

	public Tag findTag(String tagId) {
		// A null or non-numeric id gives null instead of a parse error.
		return tagId == null || !tagId.trim().matches("\\d+") ? null : (Tag) findById(toInt(tagId), Tag.class);
	}

	/** Tag names of the text (split on , ; or blanks) to ";"-joined ids of the voucher's book; null if none. */
	public String buildTags(String tagText, Integer voucherId) {
		StringBuilder ids = new StringBuilder();
		// Splits on runs of commas, semicolons (ASCII or full-width) and whitespace: "a, b；c"
		// gives a, b and c; a leading separator yields an empty first name, which is skipped.
		for (String name : (tagText == null ? "" : tagText).split("[,;，；\\s]+")) {
			// Names are looked up in the voucher's book, or in the current book when the voucher
			// id is null or unknown; unknown names are dropped, and a name shared by several tags
			// takes the first row.
			Integer id = name.length() == 0 ? null : (Integer) query("select tag_id from tags where tag_name=:name"
					+ " and deleted!='1' and book_id=ifnull((select book_id from vouchers where voucher_id=:voucherId),:bookId)",
					"name", name, "voucherId", voucherId, "bookId", bookId()).uniqueResult(Integer.class);
			if (id != null) {
				ids.append(ids.length() == 0 ? "" : ";").append(id);
			}
		}
		return ids.length() == 0 ? null : ids.toString();
	}

	// ---------------------------------------------------------------- flow and summary rows

	public List listAccounts() {
		// Visible accounts as maps of text, the default first; currencyId is the raw column, so it
		// stays null where code shows currency 1 by fallback.
		return query("select s.subject_id as subjectId, s.subject_name as subjectName,"
				+ " (select code from currencies where currency_id=ifnull(s.currency_id,1)) as code, s.pic as pic,"
				+ " a.account_id as accountId, a.account_type as accountType, s.currency_id as currencyId" + ACCOUNT_ROWS
				+ " and s.invisible!='1' order by s.is_default desc, s.sort, s.subject_id", "bookId", bookId()).listMaps();
	}

	/** Categories of the comma-separated cates ("3", "4" or "3,4"). */
	public List listSubjects(String cates) {
		// Each cate gets its own parameter: "3,4" builds "in (:cate0,:cate1)" and binds "3" and
		// "4".
		String[] values = cates.split(",");
		QueryBuilder q = createQuery("select subject_id as subjectId, subject_name as subjectName, pid, pic,"
				+ " subject_cate as subjectCate" + CATEGORY_ROWS + " and subject_cate in (" + names("cate", values.length)
				+ ") order by is_default desc, subject_cate, sort, subject_id");
		q.setParam("bookId", bookId(), true);
		for (int i = 0; i < values.length; i++) {
			q.setParam("cate" + i, values[i].trim(), true);
		}
		return q.listMaps();
	}

	/**
	 * names("tag", 3) gives ":tag0,:tag1,:tag2"; a count of 0 gives an empty string.
	 */
	private static String names(String prefix, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? ":" : ",:").append(prefix).append(i);
		}
		return sb.toString();
	}

	/** Entries of accounts; a top-level category also matches its children. */
	public List listAccountEntries(String start, String end, Integer accountSubjectId, Integer payeeId, PageParams page,
			String[] tagNames, Integer categoryId) {
		// accountSubjectId filters the entry's own subject and categoryId its mate, through the
		// subjectId and mateSubjectId arguments of entries.
		return entries(ENTRY_ROW, " and s.is_account='1'", ENTRY_ORDER, start, end, payeeId, tagNames, accountSubjectId,
				categoryId, page).listMaps();
	}

	/** Entries of income/expense categories, optionally of one category and one account. */
	public List listInExEntries(String start, String end, Integer categoryId, Integer payeeId, PageParams page,
			String[] tagNames, Integer accountSubjectId) {
		// The roles swap here: categoryId filters the entry's own subject and accountSubjectId its
		// mate.
		return entries(ENTRY_ROW, " and s.is_account!='1' and s.subject_cate in ('3','4')", ENTRY_ORDER, start, end, payeeId,
				tagNames, categoryId, accountSubjectId, page).listMaps();
	}

	/** Per-payee totals of the debt entries that meet sqlCond (e.g. "en.sign=1"); payee id 0 = no payee. */
	public List listSignedEntries(String start, String end, Integer payeeId, PageParams page, String[] tagNames,
			String sqlCond, String accountType, Integer subjectId) {
		// Each amount is multiplied by the SQL from getExchangeRateSql before total() sums it;
		// vouchers without payee form one group reported as payeeId 0.
		return entries("select ifnull(v.payee_id,0) as payeeId, p.payee_name as payeeName, total(en.amount*"
				+ getExchangeRateSql() + ") as total", debts(sqlCond, accountType), " group by v.payee_id, p.payee_name", start,
				end, payeeId, tagNames, subjectId, null, page).listMaps();
	}

	public List listEntriesAll(String start, String end, Integer payeeId, PageParams page, String[] tagNames,
			String sqlCond, String accountType, Integer subjectId) {
		// The same filters as listSignedEntries, but one row per entry instead of per payee.
		return entries(ENTRY_ROW, debts(sqlCond, accountType), ENTRY_ORDER, start, end, payeeId, tagNames, subjectId, null,
				page).listMaps();
	}

	/**
	 * sqlCond is inserted as given inside parentheses and the type goes through typeList:
	 * ("en.sign=1", "6") adds " and (en.sign=1) and exists(... account_type in (6,-5))".
	 */
	private static String debts(String sqlCond, String accountType) {
		return " and (" + sqlCond + ") and exists(select 1 from accounts a where a.subject_id=en.subject_id"
				+ " and a.account_type in (" + typeList(accountType) + "))";
	}

	/**
	 * Category totals (rows subjectId, 金额) of cate "3" or "4" in the base currency. The rows are
	 * per top-level category, or per category when single is "1".
	 */
	public List querySummary(String cate, String single, Integer accountSubjectId, String start, String end,
			Integer payeeId, String[] tagNames) {
		// Unless single is "1", ifnull(s.pid,s.subject_id) groups a child under its parent and a
		// top-level row under itself, its pid being its own id; "group by 1" groups by that first
		// column.
		return entries("select " + ("1".equals(single) ? "s.subject_id" : "ifnull(s.pid,s.subject_id)") + " as subjectId,"
				+ " total(en.amount*" + getExchangeRateSql() + ") as 金额", IN_EX, " group by 1", start, end, payeeId,
				tagNames, null, accountSubjectId, null, "cate", cate).listMaps();
	}

	public Double getIncomeTotal(String start, String end) {
		return total("3", start, end);
	}

	public Double getExpenseTotal(String start, String end) {
		return total("4", start, end);
	}

	private Double total(String cate, String start, String end) {
		// With no group by, one row always returns, and total() makes it 0.0 when no entry
		// matches.
		return (Double) entries("select total(en.amount*" + getExchangeRateSql() + ")", IN_EX, "", start, end, null, null,
				null, null, null, "cate", cate).uniqueResult(Double.class);
	}

	/** The entry query with the flow filters that are given (null = no filter, payee 0 = none). */
	private QueryBuilder entries(String select, String where, String tail, String start, String end, Integer payeeId,
			String[] tagNames, Integer subjectId, Integer mateSubjectId, PageParams page, Object... params) {
		// Filters are appended after where and before tail, so tail must hold only the group by or
		// order by that follows.
		StringBuilder sql = new StringBuilder(select).append(ENTRY_FROM).append(where);
		Map<String, Object> values = new HashMap<String, Object>();
		// Always bound, because ENTRY_FROM always uses :bookId.
		values.put("bookId", bookId());
		if (start != null) {
			// Only the first 10 characters of trade_time are compared, as text, so start and end
			// are yyyy-MM-dd and both ends are inclusive.
			sql.append(" and substr(v.trade_time,1,10)>=:start");
			values.put("start", start);
		}
		if (end != null) {
			sql.append(" and substr(v.trade_time,1,10)<=:end");
			values.put("end", end);
		}
		if (payeeId != null) {
			// ifnull turns a missing payee into 0, so payeeId 0 selects exactly the vouchers
			// without one.
			sql.append(" and ifnull(v.payee_id,0)=:payeeId");
			values.put("payeeId", payeeId);
		}
		if (subjectId != null) {
			// Matching pid too lets a top-level subject select its children along with itself.
			sql.append(" and (s.subject_id=:subjectId or s.pid=:subjectId)");
			values.put("subjectId", subjectId);
		}
		if (mateSubjectId != null) {
			sql.append(" and (ms.subject_id=:mateId or ms.pid=:mateId)");
			values.put("mateId", mateSubjectId);
		}
		if (tagNames != null && tagNames.length > 0) {
			// A voucher passes when it carries at least one of the named tags.
			sql.append(" and exists(select 1 from voucher_tags vt join tags t on t.tag_id=vt.tag_id")
					.append(" where vt.voucher_id=v.voucher_id and t.tag_name in (").append(names("tag", tagNames.length)).append("))");
			for (int i = 0; i < tagNames.length; i++) {
				values.put("tag" + i, tagNames[i].trim());
			}
		}
		sql.append(tail);
		// Only a positive page size adds a limit, and there is no offset, so the rows are always
		// the first page.
		if (page != null && page.getPageSize() > 0) {
			sql.append(" limit :limit");
			values.put("limit", page.getPageSize());
		}
		// params holds extra name, value pairs such as "cate", cate for IN_EX; they are set before
		// the filter values.
		QueryBuilder q = query(sql.toString(), params);
		for (Map.Entry<String, Object> e : values.entrySet()) {
			q.setParam(e.getKey(), e.getValue(), true);
		}
		return q;
	}

	// ---------------------------------------------------------------- users and books

	public User findUser(String username, String password) {
		// The password is compared with the stored text exactly as passed in.
		return (User) query("select * from users where username=:username and password=:password", "username", username,
				"password", password).uniqueResult(User.class);
	}

	public User findUser(Integer tenantId) {
		// A tenant with several users gives the one who logged in most recently.
		return (User) query("select * from users where tenant_id=:tenantId order by last_login_time desc", "tenantId",
				tenantId).uniqueResult(User.class);
	}

	/** The registered user who logged in last: demo is never logged in again by itself. */
	public User findLastUser() {
		// With only the demo user stored, the result is null.
		return (User) query("select * from users where username!=:demo order by last_login_time desc", "demo", "demo")
				.uniqueResult(User.class);
	}

	/** Insert or update: a user who logs in again after a password change is already stored. */
	public void saveUser(User user) {
		save(user);
	}

	/** The tenant's selected book. */
	public Book findBook(Integer tenantId) {
		// With several default books the first row SQLite returns is used; selectBook leaves one
		// default per tenant.
		return (Book) query("select * from books where tenant_id=:tenantId and is_default='1'", "tenantId", tenantId)
				.uniqueResult(Book.class);
	}

	public Book findBookByDataId(Integer dataId) {
		return (Book) query("select * from books where data_id=:dataId", "dataId", dataId).uniqueResult(Book.class);
	}

	public ArrayList listBooks(User user) {
		return new ArrayList(query("select * from books where tenant_id=:tenantId order by book_id", "tenantId",
				user.getTenantId()).list(Book.class));
	}

	public void selectBook(Book book) {
		if (book != null) {
			// One statement sets '1' on the chosen book and '0' on every other book of its tenant;
			// the object is changed to match without a reload.
			exec("update books set is_default=(case when book_id=? then '1' else '0' end) where tenant_id=?",
					book.getBookId(), book.getTenantId());
			book.setIsDefault("1");
		}
	}

	/**
	 * A local book, with default categories and a cash account (as register.do makes them); it is
	 * the current book only when the tenant has none yet.
	 */
	public Book createDemoBook(Integer tenantId, Integer userId) {
		// The book is inserted first because insertSubject and addAccount take its id through own,
		// this book being passed in rather than the session's.
		Book book = new Book();
		book.setBookName("默认账本");
		book.setCurrencyId(1);
		book.setTenantId(tenantId);
		book.setIsDefault(findBook(tenantId) == null ? "1" : "0");
		book.setBookId(insert(book));
		for (int i = 0; i < DEMO_CATEGORIES.length; i++) {
			Subject category = new Subject();
			category.setSubjectName(DEMO_CATEGORIES[i]);
			// Indexes below 3 become income categories (cate "3", drcr "1") and the rest expense
			// ones (cate "4", drcr "0"); indexes 0 and 3 are the defaults of each kind.
			category.setSubjectCate(i < 3 ? "3" : "4");
			category.setDrcr(i < 3 ? "1" : "0");
			category.setIsDefault(i == 0 || i == 3 ? "1" : "0");
			category.setSort(i + 1);
			category.setPic("subject_icon" + (i + 1));
			category.setCurrencyId(1);
			insertSubject(category, book);
		}
		Subject cash = new Subject();
		cash.setSubjectName("现金");
		cash.setIsDefault("1");
		// Icons go by position from 1, so the cash account takes the next one, subject_icon9.
		cash.setPic("subject_icon" + (DEMO_CATEGORIES.length + 1));
		Account account = new Account();
		// Type 1 is not in CREDIT_ACCOUNTS, so addAccount makes the cash subject cate "1" with
		// drcr "0".
		account.setAccountType(1);
		account.setCoAmount(0.0);
		addAccount(account, cash, book);
		return book;
	}

	// ---------------------------------------------------------------- downloads (server rows)

	/**
	 * Stores a server row: its id moves to dataId, the local row with that dataId (if any) is
	 * updated, else one is inserted; the object keeps the local id.
	 */
	private Integer upsert(Object row, Book book) {
		// The server id moves to dataId, then the id that findIdByDataAndBook gives for that
		// dataId and book replaces it; a null id there makes save insert a new row.
		String idField = idField(row);
		Object serverId = EntityMapper.get(row, idField);
		// A row without a server id keeps the dataId it already had.
		if (serverId != null) {
			EntityMapper.set(row, "dataId", serverId);
		}
		// Book and tenant are always overwritten with the target book's, unlike own, which fills
		// only empty ones.
		EntityMapper.set(row, "bookId", book.getBookId());
		EntityMapper.set(row, "tenantId", book.getTenantId());
		EntityMapper.set(row, idField, findIdByDataAndBook((Integer) EntityMapper.get(row, "dataId"), book.getBookId(),
				row.getClass()));
		return save(row);
	}

	/** Server ids of the foreign fields (and ";" tags) to local ids through the idMap. */
	private static void translate(Object row, Map idMap) {
		// Each foreign id is replaced by the local id in idMap's map for its class, or by null
		// when that server id is unknown; a field that is the row's own id, such as subjectId on a
		// Subject, is skipped because upsert handles it.
		for (String[] f : FOREIGN) {
			Object id = EntityMapper.get(row, f[0]);
			if (id != null && !f[0].equals(idField(row))) {
				EntityMapper.set(row, f[0], ((Map) idMap.get(f[1])).get(toInt(id)));
			}
		}
		// Tag ids are translated the same way, dropping unknown and non-numeric ones: "5;x;9" with
		// only 5 known keeps the local id of 5, and none known leaves an empty string.
		if (row instanceof Voucher && ((Voucher) row).getTags() != null) {
			StringBuilder tags = new StringBuilder();
			for (String id : ((Voucher) row).getTags().split(";")) {
				Object local = id.trim().matches("\\d+") ? ((Map) idMap.get("Tag")).get(toInt(id)) : null;
				if (local != null) {
					tags.append(tags.length() == 0 ? "" : ";").append(local);
				}
			}
			((Voucher) row).setTags(tags.toString());
		}
	}

	private void saveAll(Book book, Collection rows, Map idMap) {
		if (rows == null) {
			return;
		}
		for (Object row : rows) {
			// A null idMap skips translation, for rows without foreign ids.
			if (idMap != null) {
				translate(row, idMap);
			}
			upsert(row, book);
		}
	}

	/** server id -> local id of the subjects, payees and tags, keyed by class name. */
	public Map loadIdMap() {
		// Keys are the simple class names used in FOREIGN; the maps reflect the rows stored when
		// it runs, so saveSubjectsAndAccounts reloads it after storing subjects.
		Map<String, Map<Integer, Integer>> idMap = new HashMap<String, Map<Integer, Integer>>();
		for (String type : new String[] { "Subject", "Payee", "Tag" }) {
			Map<Integer, Integer> ids = new HashMap<Integer, Integer>();
			List rows = query("select data_id, " + EntityMapper.getIdColumn(type) + " as id from "
					+ EntityMapper.getTableName(type) + " where data_id is not null").listMaps();
			for (Object row : rows) {
				// listMaps returns text, so both ids go through toInt.
				ids.put(toInt(((Map) row).get("data_id")), toInt(((Map) row).get("id")));
			}
			idMap.put(type, ids);
		}
		return idMap;
	}

	/** Books keep their own ids (no book_id column beside it): the upsert is by dataId alone. */
	public void saveBooks(List books) {
		if (books == null) {
			return;
		}
		for (Object o : books) {
			Book book = (Book) o;
			// Books match by dataId across all tenants; a new book arrives not selected ("0") and
			// a known one keeps its local selection.
			if (book.getBookId() != null) {
				book.setDataId(book.getBookId());
			}
			Book local = findBookByDataId(book.getDataId());
			book.setBookId(local == null ? null : local.getBookId());
			book.setIsDefault(local == null ? "0" : local.getIsDefault());
			save(book);
		}
	}

	/** As saveBooks(List); a book that comes without a tenant gets the current book's. */
	public void saveBooks(Book current, List books) {
		for (Object o : books == null ? new ArrayList() : books) {
			if (((Book) o).getTenantId() == null) {
				((Book) o).setTenantId(current.getTenantId());
			}
		}
		saveBooks(books);
	}

	/**
	 * Payees have no foreign ids, so no id map is needed.
	 */
	public void savePayees(Book book, List payees) {
		saveAll(book, payees, null);
	}

	public void saveTags(Book book, List tags) {
		saveAll(book, tags, null);
	}

	public void saveExchanges(Book book, List exchanges) {
		saveAll(book, exchanges, null);
	}

	public void saveBudgets(Book book, List budgets) {
		// budgets translate subjectId through the map, so subjects must be saved before budgets.
		saveAll(book, budgets, loadIdMap());
	}

	/** Subjects first (their pid needs every subject's local id), then the accounts. */
	public void saveSubjectsAndAccounts(Book book, List subjects, List accounts) {
		// Subjects are stored untranslated first, since a pid can point at a subject later in the
		// list; only then does the id map know every subject.
		saveAll(book, subjects, null);
		Map idMap = loadIdMap();
		if (subjects != null) {
			for (Object o : subjects) {
				Subject subject = (Subject) o;
				// The second pass rewrites pid and other foreign ids to local ids; a subject whose
				// pid ends up null becomes top-level, pointing at itself.
				translate(subject, idMap);
				if (subject.getPid() == null) {
					subject.setPid(subject.getSubjectId());
				}
				update(subject);
			}
		}
		// Accounts come last, so their subjectId finds the subjects just stored.
		saveAll(book, accounts, idMap);
	}

	/** One downloaded tally: a Voucher and its Entries with server ids. */
	public void saveTallies(Book book, Set tally, Map idMap) {
		if (tally == null) {
			return;
		}
		Voucher voucher = null;
		List entries = new ArrayList();
		for (Object o : tally) {
			if (o instanceof Voucher) {
				voucher = (Voucher) o;
			} else if (o instanceof Entry) {
				entries.add(o);
			}
		}
		if (voucher == null) {
			return;
		}
		// A downloaded voucher matches the server, so it is not flagged for upload.
		voucher.setUpdated("0");
		// The voucher is stored first because its entries need the local id that upsert leaves in
		// the object.
		saveAll(book, Arrays.asList(voucher), idMap);
		// voucherId is not among the FOREIGN fields, so the local id is set directly.
		for (Object entry : entries) {
			((Entry) entry).setVoucherId(voucher.getVoucherId());
		}
		saveAll(book, entries, idMap);
		// Tag links are rebuilt from the translated ';' tag ids.
		linkTags(voucher);
	}

	/** Purges the book's deletions the server already has (or never had). */
	public void commitBook(Book book) {
		// gone lists deleted vouchers not waiting for upload; links and entries are removed before
		// the vouchers because the subquery reads the voucher rows.
		String gone = "select voucher_id from vouchers where book_id=? and deleted='1' and updated!='1'";
		exec("delete from voucher_tags where voucher_id in (" + gone + ")", book.getBookId());
		// Entries deleted on their own, such as a removed fee entry, are purged too unless their
		// voucher still has changes to upload.
		exec("delete from entries where voucher_id in (" + gone + ") or (book_id=? and deleted='1'"
				+ " and voucher_id not in (select voucher_id from vouchers where updated='1'))", book.getBookId(), book.getBookId());
		exec("delete from vouchers where book_id=? and deleted='1' and updated!='1'", book.getBookId());
	}

	/** Removes the vouchers the server deleted (their server ids). */
	public void deleteVouchers(Book book, List voucherIds) {
		if (voucherIds == null) {
			return;
		}
		for (Object id : voucherIds) {
			// Server ids are turned into local ids of this book; unknown ids are ignored, and a
			// known voucher is hard-deleted with its links and entries.
			Integer local = findIdByDataAndBook(toInt(id), book.getBookId(), Voucher.class);
			if (local != null) {
				for (String table : new String[] { "voucher_tags", "entries", "vouchers" }) {
					exec("delete from " + table + " where voucher_id=?", local);
				}
			}
		}
	}

	// ---------------------------------------------------------------- uploads

	/** The voucher's entries as uploaded: subjects by server id. */
	public List findEntries(Integer voucherId) {
		// The later (server id) columns overwrite en.subject_id/mate_subject_id in the mapped Entry.
		return query("select en.*, s.data_id as subject_id, ms.data_id as mate_subject_id from entries en"
				+ " left join subjects s on s.subject_id=en.subject_id left join subjects ms on ms.subject_id=en.mate_subject_id"
				+ " where en.voucher_id=:id order by en.entry_no", "id", voucherId).list(Entry.class);
	}

	public List findNewVouchers() {
		// Deleted vouchers are left out, as the server never had them.
		return uploads("v.data_id is null and v.deleted!='1'");
	}

	public List findUpdatedVouchers() {
		// Includes soft-deleted vouchers, since deleteVoucher flags them updated so the deletion
		// is uploaded.
		return uploads("v.data_id is not null and v.updated='1'");
	}

	/** Vouchers as uploaded: payee and tags by server id. */
	private List uploads(String where) {
		// The payee_id alias replaces the local payee id with the payee's server id, null for a
		// payee never uploaded.
		List vouchers = query("select v.*, p.data_id as payee_id from vouchers v left join payees p on p.payee_id=v.payee_id"
				+ " where v.book_id=:bookId and " + where + " order by v.voucher_id", "bookId", bookId()).list(Voucher.class);
		for (Object o : vouchers) {
			Voucher voucher = (Voucher) o;
			if (voucher.getTags() != null) {
				// Tags are rebuilt from voucher_tags as ';'-joined server ids; tags without one
				// are dropped, which can leave an empty string.
				voucher.setTags(join(query("select t.data_id from voucher_tags vt join tags t on t.tag_id=vt.tag_id"
						+ " where vt.voucher_id=:id and t.data_id is not null", "id", voucher.getVoucherId()).list(String.class)));
			}
		}
		return vouchers;
	}

	/**
	 * ["3", "7"] gives "3;7"; an empty list gives "".
	 */
	private static String join(List values) {
		StringBuilder sb = new StringBuilder();
		for (Object v : values) {
			sb.append(sb.length() == 0 ? "" : ";").append(v);
		}
		return sb.toString();
	}

	/** Server ids after addVoucher.do: keys "voucherId" and "entry" + entry number. */
	public void updateTallyIds(Integer voucherId, Map ids) {
		if (ids == null) {
			return;
		}
		// Once the server has the voucher it is no longer flagged updated.
		exec("update vouchers set data_id=?, updated='0' where voucher_id=?", toInt(ids.get("voucherId")), voucherId);
		// Entry numbers 0 to 2 are those the savers write; a missing key leaves that entry's
		// data_id as it is.
		for (int no = 0; no < 3; no++) {
			if (ids.get("entry" + no) != null) {
				exec("update entries set data_id=? where voucher_id=? and entry_no=?", toInt(ids.get("entry" + no)), voucherId, no);
			}
		}
	}

	public void updateVoucherVersion(Integer voucherId, Integer ver) {
		// ifnull keeps the stored version when ver is null; either way the voucher is no longer
		// flagged updated.
		exec("update vouchers set ver=ifnull(?,ver), updated='0' where voucher_id=?", ver, voucherId);
	}

	public List findUploadBudgets() {
		// Budgets never uploaded, with subject_id replaced by the subject's server id.
		return query("select b.*, s.data_id as subject_id from budgets b left join subjects s on s.subject_id=b.subject_id"
				+ " where b.book_id=:bookId and b.data_id is null", "bookId", bookId()).list(Budget.class);
	}

	/** Server ids after addBudgets.do: key "budget" + local budget id. */
	public void updateBudgetIds(Map ids) {
		if (ids == null) {
			return;
		}
		for (Object key : ids.keySet()) {
			// substring(6) strips the "budget" prefix: key "budget12" updates budget_id 12.
			exec("update budgets set data_id=? where budget_id=?", toInt(ids.get(key)), toInt(String.valueOf(key).substring(6)));
		}
	}
}
