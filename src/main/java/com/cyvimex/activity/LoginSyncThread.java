/*
 * Downloads a user's server data on a background thread when no synced book exists locally. It
 * logs in again, keeps the auth document in the activity's shared requestParams and fetches the
 * book list. It then settles on one book, either directly or by posting message 1 and blocking on
 * bookLock until the user picks. After that it rescopes the auth to that book and fetches payees,
 * tags, exchanges, subjects with accounts, and the initial vouchers, in that order. Each request
 * must pass checkResponse before the next is sent. A failure stops the chain, with checkResponse
 * having already posted message 9, and only full success posts message 0.
 */
package com.cyvimex.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.cyvimex.common.core.Logger;
import com.cyvimex.common.core.HttpResponse;
import com.cyvimex.common.util.XStreamUtil;
import com.cyvimex.domain.Account;
import com.cyvimex.domain.Book;
import com.cyvimex.domain.Exchange;
import com.cyvimex.domain.Payee;
import com.cyvimex.domain.Subject;
import com.cyvimex.domain.Tag;
import com.cyvimex.domain.User;
import com.cyvimex.simple.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据初始化线程
 */
class LoginSyncThread extends Thread{
    final LoginActivity loginActivity;
    private User user;
    private Handler handler;

    public LoginSyncThread(LoginActivity loginActivity, User user, Handler handler) {
        this.loginActivity = loginActivity;
        this.user = user;
        this.handler = handler;
    }

    @Override
    public void run() {
        super.run();
        // 连接httpServer登录获取token
        Map paramsMap = new HashMap();
        // The user's password field already holds the hash, so it is sent as is.
        paramsMap.put("userName", user.getUsername());
        paramsMap.put("password", user.getPassword());
        paramsMap.put("api_version", loginActivity.getString(R.string.api_version));
        // This first request goes to loginUrl, and every later one goes to syncUrl.
        HttpResponse loginResponse = loginActivity.httpClient.post(loginActivity.loginUrl + "/api/app!login.do", paramsMap);
        if (!loginActivity.checkResponse(loginResponse)) {
            return;
        }
        // 获取用户课获取的账簿列表,首先把登陆信息放入requestParams
        loginActivity.requestParams.put("appAuth", loginResponse.getDoc());
        // The login document itself goes out as appAuth on the book query. Its userId and
        // tenantId, when they parse, are also stored in the private userInfo preferences.
        Map authMap = (Map) XStreamUtil.fromXmlWithAlias(loginResponse.getDoc(), Map.class, "appAuth");
        if (authMap!=null) {
            int userId = Integer.parseInt((String) authMap.get("userId"));
            int tenantId = Integer.parseInt((String) authMap.get("tenantId"));
            Logger.log("robet", "LoginActivity DownloadThread userId=" + userId + ";tenantId=" + tenantId);
            // 保存userId和tenantId
            SharedPreferences setPreference = loginActivity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = setPreference.edit();
            editor.putInt("userid", userId);
            editor.putInt("tenantid", tenantId);
            editor.commit();
        }
        // Added once and sent with every later request, since requestParams is reused throughout.
        loginActivity.requestParams.put("edition", String.valueOf(loginActivity.getEdition()));
        HttpResponse response = loginActivity.httpClient.post(loginActivity.syncUrl + "/api/app!qryBooks.do", loginActivity.requestParams);
        if (loginActivity.checkResponse(response)) {
            Map typeMap = new HashMap();
            typeMap.put("books", ArrayList.class);
            typeMap.put("book", Book.class);
            loginActivity.books = (List) XStreamUtil.fromXml(response.getDoc(), typeMap);
            loginActivity.dataRepository.saveBooks(loginActivity.books);
            // With one book, it is taken directly and looked up locally by its server data id
            // after saveBooks stored it. With several, the user must choose. With none, or an
            // unparsable reply, the thread ends with message 9.
            if (loginActivity.books != null && loginActivity.books.size() == 1) {
                loginActivity.currentBook = loginActivity.dataRepository.findBookByDataId(((Book) loginActivity.books.get(0)).getDataId());
            } else if (loginActivity.books != null && loginActivity.books.size() > 1) {
                handler.sendMessage(handler.obtainMessage(1));
                // 页面跳转并等待通知
                try {
                    synchronized (loginActivity.bookLock) {
                        // Blocks until onActivityResult sets currentBook and notifies. An
                        // interrupt is only printed, and the thread carries on with whatever
                        // currentBook holds.
                        loginActivity.bookLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Logger.log("robet", "LoginActivity wait end!");
            } else {
                Logger.log("robet", "LoginActivity error -----");
                handler.sendMessage(handler.obtainMessage(9));
                return;
            }
            loginActivity.dataRepository.selectBook(loginActivity.currentBook);
            // 获取该用户和该账簿下的支付人
            authMap = (Map) XStreamUtil.fromXmlWithAlias(loginResponse.getDoc(), Map.class, "appAuth");
            authMap.put("bookId", loginActivity.currentBook.getDataId().toString());
            loginActivity.requestParams.put("appAuth", XStreamUtil.toXmlWithAlias(authMap, "appAuth"));
            HttpResponse payeeResponse = loginActivity.httpClient.post(loginActivity.syncUrl + "/api/app!qryPayees.do", loginActivity.requestParams);
            if (loginActivity.checkResponse(payeeResponse)) {
                Map newTypeMap = new HashMap();
                newTypeMap.put("payees", List.class);
                newTypeMap.put("payee", Payee.class);
                Logger.log("robet", "SyncService syncPayee() payeeResponse.getDoc():" + payeeResponse.getDoc());
                List payees = (List) XStreamUtil.fromXml(payeeResponse.getDoc(), newTypeMap);
                // 保存
                loginActivity.dataRepository.savePayees(loginActivity.currentBook, payees);
                response = loginActivity.httpClient.post(loginActivity.syncUrl + "/api/app!qryTags.do", loginActivity.requestParams);
                if (loginActivity.checkResponse(response)) {
                    // The map is cleared and refilled for each reply, so only that reply's element
                    // names map to classes.
                    newTypeMap.clear();
                    newTypeMap.put("tags", List.class);
                    newTypeMap.put("tag", Tag.class);
                    Logger.log("robet", "SyncService syncTag() Response's doc:" + response.getDoc());
                    List tags = (List) XStreamUtil.fromXml(response.getDoc(), newTypeMap);
                    // 保存
                    loginActivity.dataRepository.saveTags(loginActivity.currentBook, tags);
                    response = loginActivity.httpClient.post(loginActivity.syncUrl + "/api/app!qryExchanges.do", loginActivity.requestParams);
                    if (loginActivity.checkResponse(response)) {
                        newTypeMap.clear();
                        newTypeMap.put("exchanges", List.class);
                        newTypeMap.put("exchange", Exchange.class);
                        Logger.log("robet", "SyncService syncExchange() Response's doc:" + response.getDoc());
                        List exchanges = (List) XStreamUtil.fromXml(response.getDoc(), newTypeMap);
                        // 保存
                        loginActivity.dataRepository.saveExchanges(loginActivity.currentBook, exchanges);
                        response = loginActivity.httpClient.post(loginActivity.syncUrl + "/api/app!qrySubjects.do", loginActivity.requestParams);
                        if (loginActivity.checkResponse(response)) {
                            newTypeMap.clear();
                            newTypeMap.put("subjects", List.class);
                            newTypeMap.put("subject", Subject.class);
                            // Subjects are only parsed here. They are saved together with accounts
                            // once the accounts query also succeeds.
                            List subjects = (List) XStreamUtil.fromXml(response.getDoc(), newTypeMap);
                            response = loginActivity.httpClient.post(loginActivity.syncUrl + "/api/app!qryAccounts.do", loginActivity.requestParams);
                            if (loginActivity.checkResponse(response)) {
                                newTypeMap.clear();
                                newTypeMap.put("accounts", List.class);
                                newTypeMap.put("account", Account.class);
                                List accounts = (List) XStreamUtil.fromXml(response.getDoc(), newTypeMap);
                                // 保存
                                loginActivity.dataRepository.saveSubjectsAndAccounts(loginActivity.currentBook, subjects, accounts);
                                // 首先创建缓存文件，供交易导入时使用
                                loginActivity.cacheFiles = new HashMap();
                                // The name carries the current time in milliseconds, so each sync
                                // gets its own file, and syncVouchers deletes it afterwards.
                                loginActivity.cacheFiles.put("voucher", "voucher" + System.currentTimeMillis());
                                loginActivity.httpClient.createCacheFile(loginActivity.getCacheDir(), (String) loginActivity.cacheFiles.get("voucher"));
                                // Passed the cache directory and file name that syncVouchers later
                                // reads the voucher blocks from.
                                response = loginActivity.httpClient.postWithFile(loginActivity.syncUrl + "/api/app!qryInitVouchers.do", loginActivity.requestParams,
                                        loginActivity.getCacheDir(), (String) loginActivity.cacheFiles.get("voucher"));
                                if (loginActivity.checkResponse(response)) {
                                    // 导入凭证数据
                                    loginActivity.syncVouchers(loginActivity.currentBook);
                                    // Posted only after the vouchers are imported, so LoginHandler
                                    // saves state and opens the main screen once the book is
                                    // complete.
                                    handler.sendMessage(handler.obtainMessage(0));
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
