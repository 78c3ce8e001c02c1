/*
 * Gives callers the current user, tenant, book and the currency table by loading rows through a
 * new EntityDao on each call. getInstance returns a new object every time, and the book and user
 * are found by the ids UserPrefs holds; the only state shared across instances is the static
 * news-thread flag.
 */
package com.cyvimex.common.support;

import android.content.Context;

import com.cyvimex.common.base.EntityDao;
import com.cyvimex.common.db.QueryBuilder;
import com.cyvimex.common.util.UserPrefs;
import com.cyvimex.domain.Book;
import com.cyvimex.domain.Currency;
import com.cyvimex.domain.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The logged-in user and book, read from UserPrefs (set at login) on every call, so it never
 * holds stale rows.
 */
public class SessionManager {

	/**
	 * Static, so every SessionManager sees the same flag for the life of the process even though
	 * getInstance never reuses an instance.
	 */
	private static boolean newsThreadStarted;

	private final Context context;

	private SessionManager(Context context) {
		this.context = context;
	}

	public static SessionManager getInstance(Context context) {
		return new SessionManager(context);
	}

	private EntityDao dao() {
		return new EntityDao(context);
	}

	public Book getBook() {
		return (Book) dao().findById(UserPrefs.create(context).getBookId(), Book.class);
	}

	public User getUser() {
		return (User) dao().findById(UserPrefs.create(context).getUserId(), User.class);
	}

	public Integer getTenantId() {
		User user = getUser();
		return user == null ? null : user.getTenantId();
	}

	/**
	 * Keys are currency ids; with the seeded rows, key 1 holds the base currency.
	 */
	public Map getCurrencies() {
		Map<Integer, Currency> map = new HashMap<Integer, Currency>();
		List list = new QueryBuilder(dao().getDbHelper(), "select * from currencies").list(Currency.class);
		for (Object o : list) {
			map.put(((Currency) o).getCurrencyId(), (Currency) o);
		}
		return map;
	}

	/** The demo (trial) user works on a local book only. */
	public boolean isOffline() {
		User user = getUser();
		return user != null && "demo".equals(user.getUsername());
	}

	public boolean isNewsThreadStarted() {
		return newsThreadStarted;
	}

	public void setNewsThreadStarted(boolean started) {
		newsThreadStarted = started;
	}
}
