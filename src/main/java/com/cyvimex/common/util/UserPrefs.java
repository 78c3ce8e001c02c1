/*
 * Reads and writes the user's settings (book and user IDs, credentials, auto-login, lock state and
 * password, first-launch flag) in the context's default shared preferences. Instances come only
 * from create, which stores the context that getPreferences resolves on every access. Each setter
 * goes through a private put helper that commits at once. Each getter supplies its own default
 * when the key is absent.
 */
package com.cyvimex.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class UserPrefs {
	
	private final String bookIdKey = "bookID";
	private final String userIdKey = "userID";
	private final String usernameKey = "username";
	private final String passwordKey = "password";
	private final String autoLoginKey = "auto_login";
	private final String lockStateKey = "lock_state";
	private final String lockPasswordKey = "lock_password";
	private final String firstOpenKey = "first_open_soft";
	private final String serviceInProcessKey = "service_in_process";

    /**
     * Set only by create and used by getPreferences on every access.
     */
    private Context context = null;

    private UserPrefs() {

    }

    public static UserPrefs create(Context context) {
        UserPrefs prefs = new UserPrefs();
        prefs.context = context;
        return prefs;
    }

    private void putInt(String key, int value) {
        // commit writes synchronously and blocks until the value is stored, so a following read
        // sees it.
        Editor edit = getPreferences().edit();
        edit.putInt(key, value);
        edit.commit();
    }

    private void putString(String key, String value) {
        Editor edit = getPreferences().edit();
        edit.putString(key, value);
        edit.commit();
    }
    
    private void putBoolean(String key,boolean value){
    	Editor edit = getPreferences().edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    private int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    private String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }
    
    /**
     * 获得一个key所对应的布尔值，没有值的情况下使用defValue作为返回
     * @param key
     * @param defValue
     * @return
     */
    private boolean getBoolean(String key,boolean defValue){
    	return getPreferences().getBoolean(key, defValue);
    }
    
    private SharedPreferences getPreferences() {
        // Looked up on each call rather than cached, so instances built from any context of the
        // app use the same default file.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Integer getBookId() {
        // Returns 0 when no book has been stored.
        return getInt(bookIdKey, 0);
    }

    public void setBookId(Integer bookId) {
        // The Integer is unboxed, so a null bookId throws.
        putInt(bookIdKey, bookId);
    }
    
    public void setUsername(String username){
    	putString(usernameKey, username);
    }
    
    public void setAutoLogin(boolean bool){
    	putBoolean(autoLoginKey, bool);
    }

	/**
	 * @return 用户ID
	 */
	public Integer getUserId() {
		return getInt(userIdKey, 0);
	}

	/**
	 * 设置用户ID
	 * @param userId
	 */
	public void setUserId(Integer userId) {
		// Unboxed like setBookId, so a null userId throws.
		putInt(userIdKey, userId);
	}
    
    public void setPassword(String password){
    	putString(passwordKey,password);
    }
    
    public void setLockState(boolean bool){
    	putBoolean(lockStateKey, bool);
    }
    
    /**
     * @return 获得当前配置的用户名
     */
    public String getUsername(){
    	// Returns null until a username is saved.
    	return getString(usernameKey,null);
    }
    
    public void setLockPassword(String password){
    	putString(lockPasswordKey,password);
    }

    /**
     * @return 获得用户设置中是否自动登录
     */
    public boolean isAutoLogin(){
    	return getBoolean(autoLoginKey, false);
    }

    
    /**
     * @return 获得当前设置中锁屏状态
     */
    public boolean isLockState(){
    	return getBoolean(lockStateKey, false);
    }

    
    /**
     * @return 获得用户当前设置中的锁屏密码
     */
    public String getLockPassword(){
    	return getString(lockPasswordKey,null);
    }

	/**
	 * @return 是否第一次打开软件
	 */
	public boolean isFirstOpenSoft() {
		// Defaults to true, so only markSoftOpened turns the first-launch flag off.
		return getBoolean(firstOpenKey, true);
	}

	/**
	 * 软件已经打开
	 */
	public void markSoftOpened() {
		putBoolean(firstOpenKey, false);
	}
}
