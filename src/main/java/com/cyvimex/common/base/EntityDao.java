/*
 * Generic data access for mapped entity objects. EntityMapper turns an object's simple class name
 * into a table name and id column, and the object into ContentValues, which drive insert, update,
 * delete and QueryBuilder queries. One DatabaseHelper is shared by all instances, built lazily
 * from the first caller's context with the name and version taken from string resources. A context
 * must be set, through the constructor or setContext, before any database or session call.
 */
package com.cyvimex.common.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyvimex.common.support.SessionManager;
import com.cyvimex.common.crash.DatabaseException;
import com.cyvimex.common.db.DatabaseHelper;
import com.cyvimex.common.db.EntityMapper;
import com.cyvimex.common.db.QueryBuilder;
import com.cyvimex.domain.Book;
import com.cyvimex.simple.R;

public class EntityDao {

	/**
	 * Static, so every DAO shares one helper; getDbHelper builds it under the class lock.
	 */
	private static DatabaseHelper dbHelper;

	private Context context;

	public EntityDao() {

	}

	public EntityDao(Context pContext) {
		this.context = pContext;
	}

	public Integer insert(Object pFinanceObject) {
		ContentValues values = EntityMapper.toContentValues(pFinanceObject);
		SQLiteDatabase db = getWritableDb();
		// insertOrThrow raises an exception on failure instead of returning -1; the long row id is
		// cast to int, so it is exact only up to Integer.MAX_VALUE.
		long newId = db.insertOrThrow(
				EntityMapper.getTableName(pFinanceObject.getClass()
						.getSimpleName()), null, values);
		return (int) newId;
	}

	public Object findById(int id, Class classOfT) {
		String column = EntityMapper.getIdColumn(classOfT.getSimpleName());
		String sql = "select * from " + EntityMapper.getTableName(classOfT.getSimpleName())
				+ " where " + column + "=:" + column;
		QueryBuilder qBuilder = createQuery(sql);
		qBuilder.setParam(column, id, true);
		return qBuilder.uniqueResult(classOfT);
	}

	public Object findByDataAndBook(Integer pDataId, Integer pBookId,
			Class classOfT) {
		// The entity's table must have data_id and book_id columns for this query and the next one
		// to run.
		String sql = "select * from "
				+ EntityMapper.getTableName(classOfT.getSimpleName())
				+ " where data_id=:dataId and book_id=:bookId";
		QueryBuilder qBuilder = createQuery(sql);
		qBuilder.setParam("dataId", pDataId, true);
		qBuilder.setParam("bookId", pBookId, true);
		return qBuilder.uniqueResult(classOfT);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Integer findIdByDataAndBook(Integer pDataId, Integer pBookId,
			Class classOfT) {
		String sql = "select "
				+ EntityMapper.getIdColumn(classOfT.getSimpleName())
				+ " from "
				+ EntityMapper.getTableName(classOfT.getSimpleName())
				+ " where data_id=:dataId and book_id=:bookId";
		QueryBuilder qBuilder = createQuery(sql);
		qBuilder.setParam("dataId", pDataId, true);
		qBuilder.setParam("bookId", pBookId, true);
		return (Integer) qBuilder.uniqueResult(Integer.class);
	}

	public Integer update(Object pFinanceObject) {
		String idFieldName = EntityMapper.getIdColumn(pFinanceObject.getClass()
				.getSimpleName());
		ContentValues values = EntityMapper.toContentValues(pFinanceObject);
		SQLiteDatabase db = getWritableDb();
		// The WHERE value is the id read from the mapped values, so the object must carry its id;
		// if no row changes, DatabaseException is thrown instead of returning 0.
		Integer number = db.update(
				EntityMapper.getTableName(pFinanceObject.getClass()
						.getSimpleName()),
				values,
				idFieldName + "=?",
				new String[] { String.valueOf(values.get(idFieldName)) });
		System.out.println("---------update----:" + values);
		if ((number == null) || (number.intValue() == 0)) {
			throw new DatabaseException("update fail!");
		}
		return number;
	}

	public void delete(Object pFinanceObject) {
		String idFieldName = EntityMapper.getIdColumn(pFinanceObject.getClass()
				.getSimpleName());
		ContentValues values = EntityMapper.toContentValues(pFinanceObject);
		SQLiteDatabase db = getWritableDb();
		// Deletes by the id in the mapped values; the removed-row count is ignored, so deleting a
		// missing row passes without error.
		db.delete(EntityMapper.getTableName(pFinanceObject.getClass()
				.getSimpleName()),
				idFieldName + "=?",
				new String[] { String.valueOf(values.get(idFieldName)) });
	}

	public Context getContext() {
		return this.context;
	}

	public DatabaseHelper getDbHelper() {
		// The class lock keeps two threads from building two helpers. The first caller's context
		// stays in the static helper for the life of the process, and a null context throws here.
		synchronized (EntityDao.class) {
			if (dbHelper != null)
				return dbHelper;
			String dbName = this.context.getString(R.string.db_name);
			int dbVersion = Integer.parseInt(
					this.context.getString(R.string.db_version));
			dbHelper = new DatabaseHelper(this.context, dbName, dbVersion);
			return dbHelper;
		}
	}

	public SQLiteDatabase getWritableDb() {
		return getDbHelper().getWritableDatabase();
	}

	protected QueryBuilder createQuery(String sql) {
		return new QueryBuilder(getDbHelper(), sql);
	}

	/**
	 * The helper is shared by every EntityDao instance and thread, so closing it here would break
	 * their open queries: this only frees the memory SQLite can spare.
	 */
	public void closeDb() {
		SQLiteDatabase.releaseMemory();
	}

	public String getExchangeRateSql() {
		StringBuffer sql = new StringBuffer();
		// Gives the latest rate for the row aliased en, matched by currency and book and ordered
		// by update_time. CASE x WHEN x THEN x returns x whenever x is not NULL, and since NULL
		// never equals NULL in SQL, a missing rate falls to ELSE 1.0. The calling query must alias
		// its table as en.
		sql.append(" (case (select ex.rate from exchanges ex where ex.currency_id=en.currency_id and ex.book_id=en.book_id order by ex.update_time desc limit 1) ")
		.append(" when (select ex.rate from exchanges ex where ex.currency_id=en.currency_id and ex.book_id=en.book_id order by ex.update_time desc limit 1) ")
		.append(" then (select ex.rate from exchanges ex where ex.currency_id=en.currency_id and ex.book_id=en.book_id order by ex.update_time desc limit 1) ")
		.append(" else 1.0 end )");
		return sql.toString();
	}

	public Integer getBookId() {
		return getBook().getBookId();
	}
	
	public SessionManager getSession() {
		return SessionManager.getInstance(context);
	}
	
	public Book getBook() {
		return getSession().getBook();
	}
	
	public Integer getTenantId() {
		// Asks the session directly, while getBookId goes through the session's book.
		return getSession().getTenantId();
	}
	
	public Integer getDefaultId(){
		return Integer.valueOf(1);
	}
}
