/*
 * Signs a user in and gets a book ready before opening the main screen. The form is filled from
 * the launching intent or from the stored user, the password is hashed, and a matching local user
 * is tried before a server login. initializeData then either uses a local book or starts a
 * download. Package-private fields are shared with the helper classes: LoginClickListener starts
 * login, LoginThread refreshes the server login after a local match, LoginSyncThread downloads
 * book data, and LoginHandler turns messages 0, 1 and 9 into success, book picking and failure on
 * the main thread.
 */
package com.cyvimex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvimex.activity.main.MainActivity;
import com.cyvimex.activity.main.S_MainActivity;
import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.common.base.BaseApplication;
import com.cyvimex.common.core.AppConstants;
import com.cyvimex.common.core.HttpClient;
import com.cyvimex.common.core.HttpResponse;
import com.cyvimex.common.core.Logger;
import com.cyvimex.data.DataManager;
import com.cyvimex.common.util.DialogUtil;
import com.cyvimex.common.util.Md5Util;
import com.cyvimex.common.util.UserPrefs;
import com.cyvimex.common.util.XStreamUtil;
import com.cyvimex.domain.Book;
import com.cyvimex.domain.Entry;
import com.cyvimex.domain.User;
import com.cyvimex.domain.Voucher;
import com.cyvimex.simple.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 登录页面
 *
 */
public class LoginActivity extends BaseActivity {

	private TextView okButton;
	private TextView registerButton;
	private TextView trialButton;
	EditText usernameEdit;
	EditText passwordEdit;
	private CheckBox autoLoginBox;

	DataManager dataRepository;

	/**
	 * fillLoginForm sets this from storage, and login then replaces it with the local or remote
	 * match, or null on failure. The background threads read it.
	 */
	User currentUser;
	private boolean autoLogin;
	private ProgressDialog progressDialog;
	String syncUrl;
	String loginUrl;
	HttpClient httpClient;
	List books;
	ArrayList bookList;
	/**
	 * Holds the voucher cache file name under the key "voucher". It stays null until
	 * LoginSyncThread sets it, and while it is null syncVouchers returns early.
	 */
	Map cacheFiles;
	Book currentBook;
	private boolean switchUser = false;
	/**
	 * localLogin clears this and remoteLogin sets it. saveLoginState then calls update for a local
	 * match and saveUser for a remote one.
	 */
	private boolean newLogin = false;
	/**
	 * LoginSyncThread reuses this for every query after its login. appAuth carries the login
	 * document, later re-serialised with the chosen bookId added, and edition carries the app
	 * edition.
	 */
	Map requestParams = new HashMap();
	/**
	 * Used for the book-pick handshake: LoginSyncThread waits on it after posting message 1, and
	 * onActivityResult notifies it once currentBook is set.
	 */
	Object bookLock = new Object();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);
		bindViews();

		dataRepository = new DataManager(context);

		// 获取同步地址和登陆地址
		syncUrl = getString(R.string.zx);
		loginUrl = getString(R.string.as);
		httpClient = new HttpClient();
		// This runs last because it may call login at once, and login needs the views, repository,
		// URLs and client set above.
		fillLoginForm();
		initDelegate();
	}

	private void initDelegate() {
		if (getEdition() == AppConstants.SIMPLE_EDITION) {
			// 简版隐藏试用按钮
			trialButton.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener clickListener = new LoginClickListener(this);

	/**
	 * Runs on the calling thread, which is the main thread for clicks and onCreate, and that
	 * includes the remote request. On success, initializeData leads to LoginHandler message 0, 1
	 * or 9. On failure the dialog closes and a toast is shown.
	 */
	final void login() {
		String username = usernameEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		// 验证输入
		if (!validateInput(username, password)) {
			return;
		}
		showProgress("");
		// Taken before hashing because only the plain length can drive the asterisk mask shown on
		// the next launch; for example, 6 characters give six stars.
		int pwdLength = password.length();
		password = encryptPassword(password);
		// 首先看数据库中Y够根据用户名密码成功匹配一个用户
		currentUser = localLogin(username, password);
		if (currentUser == null) {
			// remote login
			currentUser = remoteLogin(username, password, pwdLength);
		} else {
			// 本地登陆成功后后台刷新用户登陆数据
			new LoginThread(this).start();
		}
		if (currentUser != null) {
			// 登录成功
			showProgress("正在初始化数据");
			initializeData();
		} else {
			dismissProgress();
			showShortToast("登录失败!");
		}
	}

	private User localLogin(String username, String password) {
		newLogin = false;
		return dataRepository.findUser(username, password);
	}

	/**
	 * Returns a User only for reply code "9999" with a document. It either builds a new User or
	 * refreshes the stored row with that userId, and it does not save it here. Code "1000" shows
	 * the server message in an alert. Any other code clears the password field, shakes it and
	 * shows the message in a toast.
	 */
	private User remoteLogin(String username, String password, int pwdLength) {
		User user = null;
		Logger.log("robet", "LoginActivity webLogin username=" + username);
		newLogin = true;
		HttpClient httpClient = new HttpClient();
		HttpResponse response;
		// 把用户名、密码编码传过去
		Map paramsMap = new HashMap();
		paramsMap.put("userName", username);
		paramsMap.put("password", password);
		paramsMap.put("api_version", getString(R.string.api_version));
		Logger.log("robet", "tryWebLogin " + getString(R.string.api_version));
		response = httpClient.post(getString(R.string.as) + "/api/app!login.do", paramsMap);
		// These stay 0 if no appAuth map is parsed. A missing or non-numeric userId or tenantId
		// makes parseInt throw NumberFormatException.
		int userId = 0;
		int tenantId = 0;
		if (response.getCode() != null && "9999".equals(response.getCode())) {
			if (response.getDoc() != null) {
				Map authMap = (Map) XStreamUtil.fromXmlWithAlias(response.getDoc(), Map.class, "appAuth");
				if (authMap != null) {
					userId = Integer.parseInt((String) authMap.get("userId"));
					tenantId = Integer.parseInt((String) authMap.get("tenantId"));
				}
				Logger.log("robet", "userId=" + userId + ";tenantId=" + tenantId);
				user = (User) dataRepository.findById(userId, User.class);
				if (user == null) {
					user = new User();
					user.setUserId(userId);
					user.setUsername(username);
					user.setPassword(password);
					user.setTenantId(tenantId);
					user.setLastLoginTime(new Date());
					// 记住用户输入密码长度，用于预装密码显示星号
					user.setPwdLength(pwdLength);
					user.setNickname(username);
				} else {
					Logger.log("robet", "LoginActivity user password changed!!!");
					user.setUsername(username);
					user.setPassword(password);
					user.setLastLoginTime(new Date());
					user.setPwdLength(pwdLength);
					user.setNickname(username);
				}
			}
		} else if ("1000".equals(response.getCode())) {
			DialogUtil.showAlert(context, response.getMessage());
		} else {
			passwordEdit.setText("");
			passwordEdit.requestFocus();
			DialogUtil.startShakeAnimation(context, passwordEdit);
			showShortToast(response.getMessage());
		}
		return user;
	}

	private boolean validateInput(String username, String password) {
		boolean valid = false;
		if (username == null || "".equals(username)) {
			showShortToast("用户名不能为空!");
			DialogUtil.startShakeAnimation(context, usernameEdit);
		} else if (password == null || "".equals(password)) {
			showShortToast("密码不能为空!");
			DialogUtil.startShakeAnimation(context, passwordEdit);
		} else {
			valid = true;
		}
		return valid;
	}

	// **********************************//
	// UI逻辑
	// **********************************//

	private void bindViews() {
		usernameEdit = (EditText) findViewById(R.id.login_username_edit);
		passwordEdit = (EditText) findViewById(R.id.login_password_edit);
		autoLoginBox = (CheckBox) findViewById(R.id.login_autologin);
		okButton = (TextView) findViewById(R.id.login_ok_btn);
		registerButton = (TextView) findViewById(R.id.login_reg_btn);
		trialButton = (TextView) findViewById(R.id.login_trial_btn);

		okButton.setOnClickListener(clickListener);
		registerButton.setOnClickListener(clickListener);
		trialButton.setOnClickListener(clickListener);
		findViewById(R.id.back_btn).setOnClickListener(clickListener);
	}

	/**
	 * Chooses how the form starts and whether to log in at once. With intent extras, the name and
	 * password are prefilled and login runs unless switch_user_model is true. Without extras, the
	 * user whose id UserPrefs holds, unless it is demo, is shown with a mask and logged in only if
	 * the auto-login preference is on. Otherwise the last user from findLastUser is shown and
	 * logged in.
	 */
	private void fillLoginForm() {
		if (getIntent().getExtras() != null) {
			String username = getIntent().getStringExtra("username");
			String password = getIntent().getStringExtra("password");
			if (username != null && !"".equals(username)) {
				usernameEdit.setText(username);
				usernameEdit.setSelection(username.length());
			}
			if (password != null && !"".equals(password)) {
				passwordEdit.setText(password);
				passwordEdit.setSelection(password.length());
			}
			switchUser = getIntent().getBooleanExtra("switch_user_model", false);
			if (!switchUser) {
				autoLoginBox.setChecked(true);
				autoLogin = true;
				login();
			}
		} else {
			// 默认使用自动登陆
			currentUser = (User) dataRepository.findById(UserPrefs.create(context).getUserId(), User.class);
			if (currentUser != null && !"demo".equals(currentUser.getUsername())) {
				usernameEdit.setText(currentUser.getUsername());
				usernameEdit.setSelection(currentUser.getUsername().length());
				// Only the hash is stored, so the field shows pwdLength asterisks, which
				// encryptPassword recognises as unchanged.
				passwordEdit.setText(maskPassword(currentUser.getPwdLength()));
				passwordEdit.setSelection(currentUser.getPwdLength());
				autoLogin = UserPrefs.create(context).isAutoLogin();
				if (autoLogin) {
					autoLoginBox.setChecked(true);
					login();
				} else {
					autoLoginBox.setChecked(false);
				}
			} else {
				// 已登陆过
				currentUser = dataRepository.findLastUser();
				if (currentUser != null) {
					usernameEdit.setText(currentUser.getUsername());
					usernameEdit.setSelection(currentUser.getUsername().length());
					passwordEdit.setText(maskPassword(currentUser.getPwdLength()));
					passwordEdit.setSelection(currentUser.getPwdLength());
					autoLoginBox.setChecked(true);
					login();
				} else {
					Logger.log("robet", "one died user want to login!!!");
				}
			}
		}
	}

	private String maskPassword(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append("*");
		}
		return sb.toString();
	}

	/**
	 * "demo" is hashed directly. Otherwise, if a user was preloaded and the input equals exactly
	 * that user's mask, the stored hash is reused; for example, pwdLength 6 with "******". Any
	 * other input, or no preloaded user, is hashed with Md5Util.
	 */
	private String encryptPassword(String password) {
		if ("demo".equals(password)) {
			// 特别的，如果传入demo/demo，则无需预装过的密码比较，直接加密返回就是了
			return Md5Util.md5(password);
		} else {
			if (currentUser != null) {
				if (!password.equals(maskPassword(currentUser.getPwdLength()))) {
					// 如果输入的密码不是填充的星号，则跟原密码不同，需要加密
					return Md5Util.md5(password);
				} else {
					return currentUser.getPassword();
				}
			} else {
				return Md5Util.md5(password);
			}
		}
	}

	/**
	 * For demo, the tenant's local book is used, or created if missing, and message 0 is posted,
	 * or 9 if no book results. Other users get message 0 only when their book has a server data
	 * id; otherwise LoginSyncThread downloads the data and posts the outcome itself.
	 */
	private void initializeData() {
		currentBook = dataRepository.findBook(currentUser.getTenantId());
		if ("demo".equals(currentUser.getUsername())) {
			if (currentBook == null) {
				currentBook = dataRepository.createDemoBook(currentUser.getTenantId(), currentUser.getUserId());
			}
			if (currentBook != null) {
				handler.sendMessage(handler.obtainMessage(0));
			} else {
				handler.sendMessage(handler.obtainMessage(9));
			}
		} else {
			if (currentBook != null && currentBook.getDataId() != null) {
				handler.sendMessage(handler.obtainMessage(0));
			} else {
				// 初始化账簿数据，包括科目和账边和支付人等数据；
				new LoginSyncThread(this, currentUser, handler).start();
			}
		}
	}

	/**
	 * Imports the voucher file that LoginSyncThread fetched into the cache directory. Each run of
	 * lines from one that trims to <tally> through one that trims to </tally> is parsed on its own
	 * into a Set and saved, so only one block is buffered at a time and lines outside blocks are
	 * skipped. The id map is loaded at the first block and reused. Errors are only printed. Even
	 * after an early return, the finally block deletes the file if it is present and closes the
	 * database.
	 */
	void syncVouchers(Book book) {
		BufferedReader br = null;
		File cacheFile = null;
		try {
			Map typeMap = new HashMap();
			typeMap.put("tally", Set.class);
			typeMap.put("voucher", Voucher.class);
			typeMap.put("entry", Entry.class);
			if (cacheFiles == null) {
				Logger.log("robet", "SyncService updateVouchers() cacheFiles=null");
				return;
			}
			cacheFile = new File(getCacheDir(), (String) cacheFiles.get("voucher"));
			if (cacheFile.exists()) {
				br = new BufferedReader(new FileReader(cacheFile));
				StringBuffer sb = new StringBuffer();
				String temp = br.readLine(); // 一次读入一行，直到读入null为文件结束
				Logger.log("robet", "SyncService updateVoucher temp:" + temp);
				boolean isTallyStart = false;
				Map idMap = null;
				while (temp != null) {
					if (temp.trim().equals("<tally>")) {
						isTallyStart = true;
					}
					if (isTallyStart) {
						sb.append(temp);
					}
					if (temp.trim().equals("</tally>")) {
						// 开始解析
						if (idMap == null) {
							idMap = dataRepository.loadIdMap();
						}
						Set tallies = (Set) XStreamUtil.fromXml(sb.toString(), typeMap);
						dataRepository.saveTallies(book, tallies, idMap);
						sb = new StringBuffer();
						isTallyStart = false;
						temp = br.readLine(); // 读入下一个行，循环
						continue;
					}
					temp = br.readLine(); // 读入下一个行，循环
				}
				br.close();
				// 数据清理
				dataRepository.commitBook(book);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (cacheFile != null && cacheFile.exists()) {
				cacheFile.delete(); // 删除缓存文件
			}
			dataRepository.closeDb();
		}
	}

	/**
	 * Only code "9999" passes. Anything else, a null code included, is posted as message 9 with
	 * the response under "response". A background caller then just returns, and LoginHandler shows
	 * the message and closes the dialog.
	 */
	public boolean checkResponse(HttpResponse response) {
		Logger.log("返回结果:", response.getDoc() + ";" + response.getCode() + "==" + response.getMessage());
		if (response.getCode() != null && "9999".equals(response.getCode())) {
			return true;
		} else {
			Message message = handler.obtainMessage();
			message.what = 9;
			message.getData().putSerializable("response", response);
			handler.sendMessage(message);
			return false;
		}
	}

	private Handler handler = new LoginHandler(this);

	/**
	 * 执行登录后的数据保存IU操作
	 */
	final void saveLoginState() {
		// Needs currentUser and currentBook to be set, and is called for message 0. The user id,
		// name and book id written to UserPrefs are what fillLoginForm reads on the next launch,
		// and auto-login is switched off for demo.
		if (newLogin) {
			dataRepository.saveUser(currentUser);
		} else {
			currentUser.setLastLoginTime(new Date());
			dataRepository.update(currentUser);
		}
		dataRepository.closeDb();
		if (!"demo".equals(currentUser.getUsername())) {
			UserPrefs.create(context).setAutoLogin(true);
		} else {
			// 对于demo用户，登陆后，再次启动程序不需要自动登陆
			UserPrefs.create(context).setAutoLogin(false);
		}
		UserPrefs.create(context).setUserId(currentUser.getUserId());
		UserPrefs.create(context).setUsername(currentUser.getUsername());
		UserPrefs.create(context).setBookId(currentBook.getBookId());
	}

	/**
	 * 登陆成功，打开主页面
	 */
	final void openMainActivity() {
		Intent intent;
		if (getEdition() == AppConstants.SIMPLE_EDITION) {
			// 简版
			intent = new Intent(context, S_MainActivity.class);
		} else {
			intent = new Intent(context, MainActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		openActivity(intent);
		finish();
	}

	final void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	/**
	 * The first call creates a non-cancelable dialog with a fixed title and message and ignores
	 * msg. Later calls, while the dialog is open, only change the message.
	 */
	private void showProgress(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle("正在登录");
			progressDialog.setMessage("登录中...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		} else {
			progressDialog.setMessage(msg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is PickBook, which LoginHandler starts. The returned position indexes
		// bookList, defaulting to 0. notify then wakes LoginSyncThread, which continues with this
		// currentBook. A null data intent skips both this handling and the super call.
		if (data != null) {
			switch (requestCode) {
			case 1 : // 账簿选择完,继续后续处理
				if (data != null) {
					int position = data.getIntExtra("position", 0);
					currentBook = (Book) bookList.get(position);
					Logger.log("robet", "LoginActivity onActivityResult bindBook=" + currentBook.getBookId());
					// 选择完成账簿后通知
					synchronized (bookLock) {
						bookLock.notify();
					}
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BaseApplication.getInstance().onTerminate();
		}
		return super.onKeyDown(keyCode, event);
	}
}
