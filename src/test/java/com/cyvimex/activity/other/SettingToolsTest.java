/*
 * Checks the settings tools for lock, clearing data, skins and about, each test logged in through
 * TestData first. Form typing, text reading and following launched screens come from
 * SettingsTest's ctx, type, text and next. The local helpers slide(), answer() and lockForm() work
 * a screen's switch, dialog and lock form. answer() and the dialogs it confirms go through
 * ShadowDialog's latest dialog, so it must follow the action that showed one.
 */
package com.cyvimex.activity.other;

import static com.cyvimex.activity.other.SettingsTest.ctx;
import static com.cyvimex.activity.other.SettingsTest.next;
import static com.cyvimex.activity.other.SettingsTest.text;
import static com.cyvimex.activity.other.SettingsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvimex.activity.main.TickActivity;
import com.cyvimex.activity.main.WeiboActivity;
import com.cyvimex.activity.tally.S_TallyActivity;
import com.cyvimex.common.util.DateUtil;
import com.cyvimex.common.util.SkinManager;
import com.cyvimex.common.util.UserPrefs;
import com.cyvimex.data.DataManager;
import com.cyvimex.data.TestData;
import com.cyvimex.domain.Subject;
import com.cyvimex.simple.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** Settings' parts: lock, clear data, skins, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingToolsTest {

	/** Slides the switch and lets go on its right (on) or left (off) half. */
	static void slide(View view, boolean on) {
		// The up lands at x=10000 or 0, far right or at the left edge, so the release falls on the
		// intended half whatever the switch's width.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, on ? 10000 : 0, 1, 0));
	}

	/** Types into the latest dialog's field (none when id is 0) and presses its OK. */
	static void answer(int id, String text) {
		// An id of 0 only confirms the dialog, for questions without a field.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (id != 0) {
			((TextView) dialog.findViewById(id)).setText(text);
		}
		dialog.findViewById(R.id.positiveButton).performClick();
	}

	static void lockForm(Activity a, String password, String confirm) {
		type(a, R.id.lock_password_edit, password);
		type(a, R.id.lock_confirm_password_edit, confirm);
		a.findViewById(R.id.lock_titlebar_save).performClick();
	}

	@Test
	public void lockOnVerifyChangeOff() {
		TestData.login(ctx(), "demo");
		UserPrefs prefs = UserPrefs.create(ctx());
		SettingLockActivity lock = Robolectric.buildActivity(SettingLockActivity.class).setup().get();
		View form = lock.findViewById(R.id.lock_password_set_layout);
		// The password form stays hidden until the switch is turned on.
		assertEquals(View.GONE, form.getVisibility());
		slide(lock.findViewById(R.id.lock_switchview), true);
		assertEquals(View.VISIBLE, form.getVisibility());
		// Mismatched entries are refused with a toast. Matching ones raise a confirmation, and
		// accepting it stores the password and turns the lock on.
		lockForm(lock, "1234", "1235");
		assertEquals("密码不一致!", ShadowToast.getTextOfLatestToast());
		lockForm(lock, "1234", "1234");
		answer(0, null);
		assertTrue(prefs.isLockState());
		assertEquals("1234", prefs.getLockPassword());

		// Verification leads to SettingActivity. Its three tiles skip the password and open the
		// tally screen in tally_only mode with types 11, 20 and 30.
		Intent target = new Intent().putExtra("targetClass", SettingActivity.class);
		PasswordVerifyActivity verify = Robolectric.buildActivity(PasswordVerifyActivity.class, target).setup().get();
		int[] tiles = { R.id.password_verify_income_layout, R.id.password_verify_expense_layout, R.id.password_verify_transfer_layout };
		int[] bizTypes = { 11, 20, 30 };
		for (int i = 0; i < 3; i++) {
			verify.findViewById(tiles[i]).performClick();
			S_TallyActivity tally = next(verify, S_TallyActivity.class);
			assertEquals(bizTypes[i], tally.getIntent().getIntExtra("biz_type_id", 0));
			assertTrue(tally.getIntent().getBooleanExtra("tally_only", false));
		}
		type(verify, R.id.password_verify_edit, "4321");
		verify.findViewById(R.id.password_verify_ok_btn).performClick();
		// A wrong password shows a toast and keeps the screen open; the right one opens the target
		// and finishes.
		assertEquals("本地密码错误!", ShadowToast.getTextOfLatestToast());
		assertFalse(verify.isFinishing());
		type(verify, R.id.password_verify_edit, "1234");
		verify.findViewById(R.id.password_verify_ok_btn).performClick();
		next(verify, SettingActivity.class);
		assertTrue(verify.isFinishing());

		lock = Robolectric.buildActivity(SettingLockActivity.class).setup().get();
		// Reopening the lock screen shows the stored password filled in.
		assertEquals("1234", text(lock, R.id.lock_password_edit));
		lockForm(lock, "5678", "5678");
		// Changing the password asks for the old one: 1111 is refused, and 1234 stores 5678.
		answer(R.id.lock_close_edit, "1111");
		assertEquals("原密码输入错误!", ShadowToast.getTextOfLatestToast());
		answer(R.id.lock_close_edit, "1234");
		assertEquals("5678", prefs.getLockPassword());

		// Turning the lock off also asks for the current password. The old 1234 is now refused and
		// the lock stays on, while 5678 turns it off and hides the form.
		slide(lock.findViewById(R.id.lock_switchview), false);
		answer(R.id.lock_close_edit, "1234");
		assertEquals("原本地密码输入错误!", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.isLockState());
		slide(lock.findViewById(R.id.lock_switchview), false);
		answer(R.id.lock_close_edit, "5678");
		assertFalse(prefs.isLockState());
		assertEquals(View.GONE, lock.findViewById(R.id.lock_password_set_layout).getVisibility());
	}

	@Test
	public void clearDataNeedsThePassword() throws Exception {
		TestData.login(ctx(), "demo");
		ClearDataActivity a = Robolectric.buildActivity(ClearDataActivity.class).setup().get();
		a.findViewById(R.id.cleardata_title_clear_btn).performClick();
		// The demo user is refused and told to register first.
		assertEquals("请注册后再使用该功能!", ShadowToast.getTextOfLatestToast());

		DataManager data = TestData.login(ctx(), "alice");
		data.saveExpense(data.findBizType(20), 10.0, data.findAccountByType("1"), (Subject) data.findSubjects("4", 0).get(0),
				new Date(), null, null, "", null);
		assertEquals(10.0, data.getExpenseTotal(DateUtil.getMonthStart(), DateUtil.getMonthEnd()), 0);
		final ClearDataActivity b = Robolectric.buildActivity(ClearDataActivity.class).setup().get();
		// The password field must hold the user's own name here. "bob" gives the error string,
		// while "alice" leads to a confirmation.
		type(b, R.id.cleardata_password_edit, "bob");
		b.findViewById(R.id.cleardata_title_clear_btn).performClick();
		assertEquals(ctx().getString(R.string.cleardata_pwd_error), ShadowToast.getTextOfLatestToast());
		type(b, R.id.cleardata_password_edit, "alice");
		b.findViewById(R.id.cleardata_title_clear_btn).performClick();
		answer(0, null);
		// Clearing finishes off the main thread, so the done toast is polled before the month's
		// expense total is expected back at 0.
		SettingsTest.waitFor(() -> "数据已经清空了。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0.0, data.getExpenseTotal(DateUtil.getMonthStart(), DateUtil.getMonthEnd()), 0);
	}

	static Drawable.ConstantState background(Activity a) {
		// Constant states are compared, because drawables loaded from the same resource share them
		// even when the instances differ.
		return a.getWindow().getDecorView().getBackground().getConstantState();
	}

	@Test
	public void skinChangesEveryScreenAndStays() {
		TestData.login(ctx(), "demo");
		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
		SkinManagerActivity skins = Robolectric.buildActivity(SkinManagerActivity.class).setup().get();
		ListView list = skins.findViewById(R.id.skin_listview);
		// The third skin must differ from the settings screen's current background. Picking row 2
		// applies it to the skin screen at once and to settings after pause and resume.
		int skin = skins.skinManager.getSkinDrawables()[2];
		Drawable.ConstantState picked = ctx().getDrawable(skin).getConstantState();
		assertFalse(picked.equals(background(settings.get())));
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertEquals(picked, background(skins));
		settings.pause().resume();
		assertEquals(picked, background(settings.get()));
		// A new SkinManager on a freshly built screen reports the picked skin, so the choice
		// persists.
		assertEquals(skin, new SkinManager(Robolectric.buildActivity(SettingActivity.class).setup().get()).getCurrentSkinDrawable());
	}

	@Test
	public void aboutShowsVersionAndLinks() {
		TestData.login(ctx(), "demo");
		SettingAboutActivity a = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();
		// The about screen shows version 1.0, and its two links open the weibo and feedback
		// screens.
		assertEquals("1.0", text(a, R.id.version));
		a.findViewById(R.id.setting_about_weibo_attent).performClick();
		next(a, WeiboActivity.class);
		a.findViewById(R.id.setting_about_recommend).performClick();
		next(a, TickActivity.class);
	}
}
