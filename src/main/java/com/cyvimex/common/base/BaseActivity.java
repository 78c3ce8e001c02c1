/*
 * Base screen that the app's activities extend: it hides the title bar and adds each screen to the
 * application's list of open screens. After every layout is set it wires the back button and the
 * skin background, and it offers toast, session, resource and navigation helpers. onStart and
 * onStop count visible screens in BaseApplication. When the first screen starts after the app left
 * the screen and the lock preference is on, onResume hands over to PasswordVerifyActivity and
 * finishes. onDestroy removes the screen from the list and unhooks drawable callbacks across its
 * view tree.
 */
package com.cyvimex.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cyvimex.activity.main.MainActivity;
import com.cyvimex.activity.main.S_MainActivity;
import com.cyvimex.activity.other.PasswordVerifyActivity;
import com.cyvimex.common.core.Logger;
import com.cyvimex.common.support.SessionManager;
import com.cyvimex.common.util.SkinManager;
import com.cyvimex.common.util.UserPrefs;
import com.cyvimex.domain.Book;
import com.cyvimex.domain.User;
import com.cyvimex.simple.R;
import com.cyvimex.widget.DialogBuilder;

import java.lang.reflect.Field;

public class BaseActivity extends Activity {

	/**
	 * Built in initDelegate on each setContentView, so it stays null until a layout is set;
	 * onResume checks for that.
	 */
	public SkinManager skinManager;
	/**
	 * Set to this screen in onCreate; showToast and the back-key dialog read it, so they need
	 * onCreate to have run.
	 */
	public Context context;
	/**
	 * Display density read in onCreate; it is zero before then, which would make dpToPx return 0.
	 */
	private float density;
	/**
	 * Raised in onStart when the lock check is due, then read and cleared in onResume.
	 */
	private boolean needPasswordVerify; 

	private void initDelegate() {
		skinManager = new SkinManager(this);
		skinManager.reapplyBackground();
	}

	/**
	 * Walks the tree depth first, detaching each background drawable's callback and emptying each
	 * group once its children are done. AdapterView is skipped because it does not support
	 * removeAllViews.
	 */
	private void recycleViews(View v) {
		if (v.getBackground() != null)
			v.getBackground().setCallback(null);

		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				recycleViews(((ViewGroup) v).getChildAt(i));
			((ViewGroup) v).removeAllViews();
		}
	}

	/**
	 * Reads a static int field named iconName from R.drawable. Returns defaultId for a null,
	 * blank or unknown name, or a field that cannot be read as int.
	 */
	public static int getDrawableId(String iconName, int defaultId) {
		if (iconName != null && (!iconName.trim().equals(""))) {
			try {
				Field field = R.drawable.class.getDeclaredField(iconName);
				// For a static field the object argument of getInt is ignored, so the name string
				// passed here has no effect on the result.
				defaultId = field.getInt(iconName);
			} catch (Exception ex) {
			}
		}
		return defaultId;
	}

	public static int getIconId(String iconName) {
		// Falls back to subject_icon1 when the name matches no drawable.
		return getDrawableId(iconName, R.drawable.subject_icon1);
	}

	protected int dpToPx(float dp) {
		// Adding 0.5 before the cast rounds to nearest: at density 1.5, 10 dp gives 15.5, cast to
		// 15, and 3 dp gives 4.5 + 0.5 = 5.
		return (int) ((dp * this.density) + 0.5F);
	}

	public void openActivity(Intent intent) {
		startActivity(intent);
	}

	public void openActivityForResult(Intent intent, int code) {
		startActivityForResult(intent, code);
	}

	public void showToastResId(Integer pMsgId) {
		// pMsgId is unboxed for getString, so a null id throws.
		showToast(getString(pMsgId), Toast.LENGTH_LONG);
	}

	public void showToast(String msg, int duration) {
		Toast toast = Toast.makeText(this.context, msg, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void showShortToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	/**
	 * Any view with this id finishes the screen when clicked; a layout without it is left alone.
	 */
	protected void bindClickListener(int pId) {
		View btn = findViewById(pId);
		if (btn != null) {
			FinishActivityListener backListener = new FinishActivityListener(
					this);
			btn.setOnClickListener(backListener);
		}
	}

	protected void bindBackButton() {
		bindClickListener(R.id.back_btn);
	}

	public SessionManager getSession() {
		return SessionManager.getInstance(this);
	}
	
	public UserPrefs getUserPrefs(){
		return UserPrefs.create(this);
	}

	/**
	 * Calls getBookId on the book the session returns, so the session must hold a book.
	 */
	public Integer getBookId() {
		return getSession().getBook().getBookId();
	}

	/**
	 * Reads the tenant from the session's book, while EntityDao.getTenantId asks the session
	 * itself.
	 */
	public Integer getTenantId() {
		return getSession().getBook().getTenantId();
	}

	public Book getBook() {
		return getSession().getBook();
	}

	public User getCurrentUser() {
		return getSession().getUser();
	}

	public int getEdition() {
		return BaseApplication.edition;
	}

	@Override
	public void onBackPressed() {
		Logger.debug("robet", getClass().getName() + " onBackPressed");
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is set, so it belongs here rather than
		// in setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.density = getResources().getDisplayMetrics().density;
		context = this;
		needPasswordVerify = false;
		// Pairs with unregisterActivity in onDestroy; the list lets BaseApplication.onTerminate
		// finish every open screen.
		BaseApplication.getInstance().registerActivity(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	protected void onDestroy() {
		BaseApplication.getInstance().unregisterActivity(this);
		Logger.debug("robet", getClass().getSimpleName() + " onDestroy() ");
		try {
			// Any failure while unwinding the view tree is logged and does not stop the screen
			// from being destroyed.
			recycleViews(getWindow().getDecorView());
		} catch (Exception ex) {
			Logger.error("robet", getClass().getSimpleName() + " onDestroy() "
					+ ex.toString());
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		// On the two main screens, back asks for exit confirmation instead of closing.
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& ((MainActivity.class != getClass()) && (S_MainActivity.class != getClass()))) {
			bool = super.onKeyDown(keyCode, event);
		} else {
			if (KeyEvent.KEYCODE_BACK == keyCode) {
				// Cancel only dismisses the dialog; confirm calls BaseApplication.onTerminate,
				// which finishes the registered screens and exits the process.
				DialogBuilder builder = new DialogBuilder(this.context);
				builder.setTitle("易记温馨提示").setStyle(1)
						.setMessage("您现在确定要退出么?")
						.setNegativeButton("取消", new DismissDialogListener(this))
						.setPositiveButton("确定", new ExitAppListener(this));
				builder.create().show();
				// Returning true consumes the key, so the platform does not close the main screen.
				return true;
			}
			// Home is only logged.
			if (KeyEvent.KEYCODE_HOME == keyCode) {
				Logger.debug("robet", getClass().getName() + "KEYCODE_HOME");
			}
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A skin picked on another screen shows here too when this one comes back.
		if (skinManager != null)
			skinManager.reapplyBackground();
		// Opens PasswordVerifyActivity with this class as "targetClass" and this screen's extras as
		// "targetExtras", then finishes this screen. The flag is cleared so the check runs once.
		if (needPasswordVerify) {
			Intent intent = new Intent(this.context, PasswordVerifyActivity.class);
			intent.putExtra("targetClass", this.context.getClass());
			intent.putExtra("targetExtras", getIntent().getExtras());
			openActivity(intent);
			needPasswordVerify = false;
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The app comes back after it left the screen: ask for the lock password when it is on.
		BaseApplication app = BaseApplication.getInstance();
		// The post-increment tests the count before this screen is added, so only a start from 0
		// to 1 can trigger the check. Moving between screens keeps the count above zero, because
		// the new screen starts before the old one stops.
		if (app.startedScreens++ == 0 && app.appLeft)
			needPasswordVerify = getUserPrefs().isLockState();
	}

	@Override
	protected void onStop() {
		super.onStop();
		BaseApplication app = BaseApplication.getInstance();
		// appLeft turns true only when the count reaches 0 outside a configuration change, so a
		// rotation, which stops and restarts the same screen, does not ask for the password again.
		app.appLeft = --app.startedScreens == 0 && !isChangingConfigurations();
	}

	@Override
	protected void onUserLeaveHint() {
		Logger.debug("robet", getClass().getSimpleName() + " onUserLeaveHint ---");
		super.onUserLeaveHint();
	}

	@Override
	public void setContentView(int pLayoutResID) {
		// bindBackButton needs the layout in place to find back_btn, so both calls follow
		// super.setContentView on every layout load.
		super.setContentView(pLayoutResID);
		bindBackButton();
		initDelegate();
	}
}
