/*
 * Creates and resets the app's SQLite schema. onCreate builds one table per class in ENTITIES with
 * createSql, which turns each instance field into a column named by EntityMapper and takes its SQL
 * type from the field's Java type, then inserts the fixed currency and biz type rows. onUpgrade
 * drops every one of those tables and calls onCreate, so any upgrade starts from a freshly seeded
 * database with the earlier rows gone.
 */
package com.cyvimex.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvimex.domain.Account;
import com.cyvimex.domain.BizType;
import com.cyvimex.domain.Book;
import com.cyvimex.domain.Budget;
import com.cyvimex.domain.Currency;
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
import com.cyvimex.domain.VoucherTag;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * The schema is built from the domain classes through EntityMapper's names. onCreate also seeds
 * the reference rows: currencies (1 = base "CHY") and the biz types (id = code).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Tables are created and dropped in this order, and each class's simple name gives its table:
	 * Entry becomes entries, Currency becomes currencies, BizType becomes biz_types.
	 */
	public static final Class[] ENTITIES = { Account.class, BizType.class, Book.class, Budget.class,
			Currency.class, Entry.class, Exchange.class, News.class, Payee.class, Remind.class,
			Subject.class, SyncLog.class, Tag.class, Template.class, User.class, Voucher.class,
			VoucherTag.class };

	/** '0'/'1' flags read with "!='1'": a null written to them is stored as '0'. */
	private static final List<String> FLAGS = Arrays.asList("deleted", "favorite", "invisible",
			"is_account", "is_default", "stick", "updated", "scanned");

	/**
	 * Each row is currency_id, code, currency_name, symbol, bound in that order by the insert in
	 * onCreate; id 1 is the currency that DataManager falls back to when a subject has none.
	 */
	private static final String[][] CURRENCIES = { { "1", "CHY", "人民币", "¥" },
			{ "2", "USD", "美元", "$" }, { "3", "HKD", "港币", "HK$" }, { "4", "EUR", "欧元", "€" },
			{ "5", "JPY", "日元", "J¥" } };

	/** code, name, favourite; the icon is subject_icon<n> in this order. */
	private static final String[][] BIZ_TYPES = { { "11", "收入", "1" }, { "20", "支出", "1" },
			{ "30", "转账", "1" }, { "9", "付款", "0" }, { "10", "期初余额", "0" }, { "12", "应收收入", "0" },
			{ "13", "资产增值", "0" }, { "16", "其他", "0" }, { "22", "资产减值", "0" },
			{ "31", "取款", "0" }, { "32", "存款", "0" }, { "34", "信用卡还款", "0" },
			{ "40", "借出", "0" }, { "41", "代付", "0" }, { "42", "垫付", "0" }, { "43", "代缴", "0" },
			{ "50", "借入", "0" }, { "60", "货币兑换", "0" }, { "70", "还款付息", "0" },
			{ "71", "收款收息", "0" }, { "80", "收款", "0" }, { "81", "退款", "0" },
			{ "90", "待报销", "0" }, { "91", "资产购置", "0" }, { "92", "资产变现", "0" } };

	/**
	 * A null CursorFactory leaves the default cursors; QueryBuilder passes its own factory with
	 * each query instead.
	 */
	public DatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables come first because the seed inserts below need currencies and biz_types to exist.
		for (Class type : ENTITIES) {
			db.execSQL(createSql(type));
		}
		for (String[] c : CURRENCIES) {
			db.execSQL("insert into currencies(currency_id,code,currency_name,symbol) values(?,?,?,?)", c);
		}
		// The loop index, not the code, numbers the icon: the first row (code 11) gets
		// subject_icon1 and the fourth (code 9) gets subject_icon4.
		for (int i = 0; i < BIZ_TYPES.length; i++) {
			String[] b = BIZ_TYPES[i];
			// The code is written twice, as the row id and as biz_type_code, so findById with a
			// code such as 20 finds that row.
			db.execSQL("insert into biz_types(biz_type_id,biz_type_code,biz_type_name,favorite,pic) values(?,?,?,?,?)",
					new Object[] { b[0], b[0], b[1], b[2], "subject_icon" + (i + 1) });
		}
	}

	/**
	 * For a class named Account with an Integer field accountId and a Double field coAmount this
	 * gives "create table accounts (account_id INTEGER PRIMARY KEY,co_amount REAL)", with columns
	 * in getFields order.
	 */
	static String createSql(Class type) {
		String idColumn = EntityMapper.getIdColumn(type.getSimpleName());
		StringBuilder sb = new StringBuilder("create table ")
				.append(EntityMapper.getTableName(type.getSimpleName())).append(" (");
		for (Field f : EntityMapper.getFields(type)) {
			String column = EntityMapper.toSnake(f.getName());
			sb.append(column);
			// Only the field whose snake name equals the id column becomes the key; SQLite gives
			// an INTEGER PRIMARY KEY column a new rowid when an insert leaves it null.
			if (column.equals(idColumn)) {
				sb.append(" INTEGER PRIMARY KEY");
			} else if (FLAGS.contains(column)) {
				// toContentValues puts an explicit NULL for every unset field, so without the
				// REPLACE clause such a write would fail the NOT NULL check instead of storing the
				// default.
				sb.append(" TEXT NOT NULL ON CONFLICT REPLACE DEFAULT '0'");
			} else if (f.getType() == Integer.class) {
				sb.append(" INTEGER");
			} else if (f.getType() == Double.class) {
				sb.append(" REAL");
			} else {
				sb.append(" TEXT");
			}
			sb.append(',');
		}
		// The comma after the last column is overwritten by the closing parenthesis.
		sb.setCharAt(sb.length() - 1, ')');
		return sb.toString();
	}

	/**
	 * Any upgrade drops all tables with their data, user and book rows included, and rebuilds and
	 * reseeds them through onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class type : ENTITIES) {
			db.execSQL("drop table if exists " + EntityMapper.getTableName(type.getSimpleName()));
		}
		onCreate(db);
	}
}
