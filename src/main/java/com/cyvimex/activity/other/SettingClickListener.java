/*
 * Routes each row of the settings screen to its own screen. Most rows only pick a target class,
 * while rows that need extras or an implicit action build the Intent themselves. A single
 * openActivity call at the end launches whichever one was chosen.
 */
package com.cyvimex.activity.other;

import android.content.Intent;
import android.view.View;

import com.cyvimex.activity.account.AccountActivity;
import com.cyvimex.activity.main.TickActivity;
import com.cyvimex.simple.R;

/**
 * 设置界面各行的单击事件监听器
 */
class SettingClickListener implements View.OnClickListener {
	final SettingActivity activity;

	SettingClickListener(SettingActivity settingActivity) {
		this.activity = settingActivity;
	}

	@Override
	public void onClick(View view) {
		// Each handled case sets exactly one of target and intent, and unknown ids return early,
		// so the last line never builds an Intent with a null class.
		Class target = null;
		Intent intent = null;
		switch (view.getId()) {
		case R.id.setting_book_layout:
			target = BooksActivity.class;
			break;
		case R.id.setting_sync_btn:
			target = SettingSyncActivity.class;
			break;
		case R.id.setting_clear_btn:
			target = ClearDataActivity.class;
			break;
		case R.id.setting_default_account_text:
			target = LogOutActivity.class;
			break;
		case R.id.setting_income_category_layout:
		case R.id.setting_expanse_category_layout:
			// The income and expense rows share one case and differ only in the category_model
			// value they pass.
			intent = new Intent(activity.context, CategorysActivity.class);
			// 11 收入类别, 20 支出类别
			intent.putExtra("category_model", view.getId() == R.id.setting_income_category_layout ? 11 : 20);
			break;
		case R.id.setting_account_layout:
			target = AccountActivity.class;
			break;
		case R.id.setting_tag_layout:
			target = SettingTagsActivity.class;
			break;
		case R.id.setting_payee_layout:
			target = SettingPayeesActivity.class;
			break;
		case R.id.setting_rate_layout:
			target = SettingExchangeActivity.class;
			break;
		case R.id.setting_lock_layout:
			target = SettingLockActivity.class;
			break;
		case R.id.setting_tally_remind_layout:
		case R.id.setting_sync_remind_layout:
			// Both reminder rows open SyncRemindActivity, and only the remindType string differs
			// between them.
			intent = new Intent(activity.context, SyncRemindActivity.class);
			// 与Remind.remindType一致: "1" 记账提醒, "2" 备份提醒
			intent.putExtra("remindType", view.getId() == R.id.setting_tally_remind_layout ? "1" : "2");
			break;
		case R.id.setting_skin_layout:
			target = SkinManagerActivity.class;
			break;
		case R.id.setting_about_layout:
			target = SettingAboutActivity.class;
			break;
		case R.id.setting_help_layout:
			target = TickActivity.class;
			break;
		case R.id.setting_recommend_layout:
			// Recommend builds an implicit ACTION_SEND text share carrying the recommendation
			// string, so the system lets the user choose the app that receives it.
			intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.setting_recommend_text));
			break;
		default:
			return;
		}
		activity.openActivity(intent != null ? intent : new Intent(activity.context, target));
	}
}
