package com.cyvimex.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.cyvimex.common.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs one SQL statement whose values are named ":name" parameters (letters, digits and "_").
 * Each occurrence becomes "?" and is bound with the value's own type (null binds NULL).
 */
public class QueryBuilder {

	private static final Pattern PARAM = Pattern.compile(":([A-Za-z_][A-Za-z0-9_]*)");

	private final DatabaseHelper helper;
	private final String sql;
	private final Map<String, Object> params = new HashMap<String, Object>();

	public QueryBuilder(DatabaseHelper helper, String sql) {
		this.helper = helper;
		this.sql = sql;
	}

	/** The flag is always true at the call sites: the value is bound as an argument. */
	public QueryBuilder setParam(String name, Object value, boolean bind) {
		params.put(name, value);
		return this;
	}

	private Cursor query() {
		final List<Object> args = new ArrayList<Object>();
		Matcher m = PARAM.matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			if (!params.containsKey(m.group(1))) {
				throw new IllegalArgumentException("no value for :" + m.group(1));
			}
			args.add(params.get(m.group(1)));
			m.appendReplacement(sb, "?");
		}
		m.appendTail(sb);
		SQLiteDatabase db = helper.getWritableDatabase();
		return db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String table, SQLiteQuery query) {
				for (int i = 0; i < args.size(); i++) {
					Object v = args.get(i);
					if (v == null) {
						query.bindNull(i + 1);
					} else if (v instanceof Integer || v instanceof Long) {
						query.bindLong(i + 1, ((Number) v).longValue());
					} else if (v instanceof Number) {
						query.bindDouble(i + 1, ((Number) v).doubleValue());
					} else if (v instanceof Date) {
						query.bindString(i + 1, DateUtil.format((Date) v, DateUtil.SECOND));
					} else {
						query.bindString(i + 1, v.toString());
					}
				}
				return new SQLiteCursor(driver, table, query);
			}
		}, sb.toString(), null, null);
	}

	/** Rows mapped onto the class; for Integer, Double, String... the first column of each row. */
	public List list(Class type) {
		List result = new ArrayList();
		Cursor c = query();
		try {
			boolean entity = type.getName().startsWith("com.cyvimex.");
			while (c.moveToNext()) {
				result.add(entity ? EntityMapper.toEntity(c, type) : EntityMapper.readValue(c, 0, type));
			}
		} finally {
			c.close();
		}
		return result;
	}

	/** The first row as list(type) gives it, or null when there is none. */
	public Object uniqueResult(Class type) {
		List rows = list(type);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Rows as maps keyed by the column names (the SQL aliases) verbatim, values as text. */
	public List listMaps() {
		List result = new ArrayList();
		Cursor c = query();
		try {
			while (c.moveToNext()) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < c.getColumnCount(); i++) {
					row.put(c.getColumnName(i), c.isNull(i) ? null : c.getString(i));
				}
				result.add(row);
			}
		} finally {
			c.close();
		}
		return result;
	}
}
