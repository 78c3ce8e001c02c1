package com.cyvimex.data;

import android.content.Context;

import com.cyvimex.common.base.EntityDao;
import com.cyvimex.common.db.DatabaseHelper;
import com.cyvimex.common.support.SessionManager;
import com.cyvimex.common.util.Md5Util;
import com.cyvimex.common.util.UserPrefs;
import com.cyvimex.domain.Book;
import com.cyvimex.domain.User;

import java.lang.reflect.Field;
import java.util.Date;

/** Shared test setup: a fresh database, and a user logged in locally on a book. */
public class TestData {

	public static final int USER_ID = 7, TENANT_ID = 3;

	/** EntityDao's helper is static, so it would outlive the test's application: drop it. */
	public static void resetDb(Context context) {
		try {
			Field field = EntityDao.class.getDeclaredField("dbHelper");
			field.setAccessible(true);
			DatabaseHelper helper = (DatabaseHelper) field.get(null);
			if (helper != null) {
				helper.close();
			}
			field.set(null, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		SessionManager.getInstance(context).setNewsThreadStarted(false);
	}

	/**
	 * Fresh database with user USER_ID (tenant TENANT_ID, password = lower-case MD5 of the user
	 * name, as LoginActivity stores it) and its book made by createDemoBook (default categories
	 * and a cash account), set in UserPrefs as after a login. "demo" makes the offline user.
	 */
	public static DataManager login(Context context, String username) {
		resetDb(context);
		DataManager data = new DataManager(context);
		User user = new User();
		user.setUserId(USER_ID);
		user.setTenantId(TENANT_ID);
		user.setUsername(username);
		user.setNickname(username);
		user.setPassword(Md5Util.md5(username));
		user.setPwdLength(username.length());
		user.setLastLoginTime(new Date());
		data.saveUser(user);
		Book book = data.createDemoBook(TENANT_ID, USER_ID);
		UserPrefs prefs = UserPrefs.create(context);
		prefs.setUserId(USER_ID);
		prefs.setUsername(username);
		prefs.setBookId(book.getBookId());
		return data;
	}
}
