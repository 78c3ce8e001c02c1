/*
 * Builds the main settings screen. onCreate sets the layout and wires every row and button to one
 * SettingClickListener. It then shows the current user's name, registers for
 * "com.cyvimex.setting.changed", fills the default book, category, account, tag and payee texts,
 * and hides edition-specific rows. The broadcast receiver reruns updateCategoryTexts, so the
 * defaults shown stay current after another screen changes them. The DataManager created in
 * initUserAndReceiver serves all of those refreshes.
 */
package com.cyvimex.activity.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.common.core.AppConstants;
import com.cyvimex.data.DataManager;
import com.cyvimex.simple.R;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity {

	TextView defaultBookText;
	private TextView defaultAccountText;
	private LinearLayout bookLayout;
	private LinearLayout expanseCategoryLayout;
	private LinearLayout incomeCategoryLayout;
	private LinearLayout accountLayout;
	private LinearLayout tagLayout;
	private LinearLayout payeeLayout;
	private LinearLayout rateLayout;
	private LinearLayout helpLayout;
	private LinearLayout recommendLayout;
	private LinearLayout aboutLayout;
	private LinearLayout tallyRemindLayout;
	private LinearLayout syncRemindLayout;
	private LinearLayout lockLayout;
	private LinearLayout skinLayout;
	private DataManager dataStore;
	private TextView syncButton;
	private TextView clearButton;
	
	
	/**
	 * This refreshes the default-name rows whenever "com.cyvimex.setting.changed" is broadcast. It
	 * is registered in initUserAndReceiver and unregistered in onDestroy.
	 */
	private BroadcastReceiver accountReceiver = new BroadcastReceiver()  {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateCategoryTexts();
		}
	};

	 
	/**
	 * 根据不同的版本隐藏不同的内容
	 */
	private void initDelegate() {
		// Uses accountLayout and rateLayout, so it must run after initViews. The basic edition
		// loses the account and exchange-rate rows together with their dividers.
		if(getEdition()==AppConstants.BASIC_EDITION){
			findViewById(R.id.setting_account_divide).setVisibility(View.GONE);
			accountLayout.setVisibility(View.GONE);
			findViewById(R.id.setting_rate_divide).setVisibility(View.GONE);
			rateLayout.setVisibility(View.GONE);
		}
	}
	private void initViews() {
		bookLayout = (LinearLayout)findViewById(R.id.setting_book_layout);
		bookLayout.setOnClickListener(clickListener);
		syncButton = (TextView)findViewById(R.id.setting_sync_btn);	
		syncButton.setOnClickListener(clickListener);
		clearButton = (TextView)findViewById(R.id.setting_clear_btn);
		clearButton.setOnClickListener(clickListener);	
		defaultBookText = (TextView)findViewById(R.id.setting_default_book_text);
		defaultAccountText = (TextView)findViewById(R.id.setting_default_account_text);
		defaultAccountText.setOnClickListener(clickListener);
		incomeCategoryLayout = (LinearLayout)findViewById(R.id.setting_income_category_layout);
		incomeCategoryLayout.setOnClickListener(clickListener);
		expanseCategoryLayout = (LinearLayout)findViewById(R.id.setting_expanse_category_layout);
		expanseCategoryLayout.setOnClickListener(clickListener);
		accountLayout = (LinearLayout)findViewById(R.id.setting_account_layout);
		accountLayout.setOnClickListener(clickListener);
		tagLayout = (LinearLayout)findViewById(R.id.setting_tag_layout);
		tagLayout.setOnClickListener(clickListener);
		payeeLayout=(LinearLayout)findViewById(R.id.setting_payee_layout);
		payeeLayout.setOnClickListener(clickListener);
		rateLayout = (LinearLayout)findViewById(R.id.setting_rate_layout);
		rateLayout.setOnClickListener(clickListener);
		lockLayout = (LinearLayout)findViewById(R.id.setting_lock_layout);
		lockLayout.setOnClickListener(clickListener);
		tallyRemindLayout=(LinearLayout)findViewById(R.id.setting_tally_remind_layout);
		tallyRemindLayout.setOnClickListener(clickListener);
		syncRemindLayout=(LinearLayout)findViewById(R.id.setting_sync_remind_layout);
		syncRemindLayout.setOnClickListener(clickListener);
		aboutLayout = (LinearLayout)findViewById(R.id.setting_about_layout);
		aboutLayout.setOnClickListener(clickListener);
		helpLayout = (LinearLayout)findViewById(R.id.setting_help_layout);
		helpLayout.setOnClickListener(clickListener);
		skinLayout = (LinearLayout)findViewById(R.id.setting_skin_layout);
		skinLayout.setOnClickListener(clickListener);
		recommendLayout = (LinearLayout)findViewById(R.id.setting_recommend_layout);
		recommendLayout.setOnClickListener(clickListener);
	
	}

	private void initUserAndReceiver() {
		// dataStore is created here, so updateCategoryTexts can only run after this method.
		dataStore = new DataManager(this);
		String username = getCurrentUser().getUsername();
		// The account named "demo" is shown with a demo-account label instead of its username.
		if (!username.equals("demo")) 
			defaultAccountText.setText(username);
		else
			defaultAccountText.setText("演示账号");
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cyvimex.setting.changed");
		// Registration is paired with unregisterReceiver in onDestroy; dropping either side leaks
		// the receiver or makes the unregister call throw.
		this.registerReceiver(accountReceiver, filter);
	}

	/**
	 * Reads five defaults and writes each to its TextView; a null or empty name is shown as the
	 * "未定义" placeholder. Category type "4" fills the expense text and "3" fills the income text.
	 * Runs once in onCreate and again on every settings-changed broadcast.
	 */
	final void updateCategoryTexts() {
		// The default book name comes from the base class's getBook rather than from dataStore.
		defaultBookText.setText(getBook().getBookName());
		String defaultExpanseName = dataStore.getDefaultCategoryName("4");
		if(defaultExpanseName==null||"".equals(defaultExpanseName)){
			defaultExpanseName="未定义";
		}
		TextView defaultExpanseNameText = (TextView) findViewById(R.id.setting_expanse_category_text);
		defaultExpanseNameText.setText(defaultExpanseName);
		
		String defaultIncomeName = dataStore.getDefaultCategoryName("3");
		if(defaultIncomeName==null||"".equals(defaultIncomeName)){
			defaultIncomeName="未定义";
		}
		TextView defaultIncomeNameText = (TextView) findViewById(R.id.setting_income_category_text);
		defaultIncomeNameText.setText(defaultIncomeName);
		
		String defaultAccountName = dataStore.getDefaultAccountName();
		if(defaultAccountName==null||"".equals(defaultAccountName)){
			defaultAccountName="未定义";
		}
		TextView defaultAccountNameText = (TextView) findViewById(R.id.setting_account_text);
		defaultAccountNameText.setText(defaultAccountName);
		
		String defaultTagName=dataStore.getDefaultTagName();
		if(defaultTagName==null||"".equals(defaultTagName)){
			defaultTagName="未定义";
		}
		TextView defaultTagNameText = (TextView) findViewById(R.id.setting_tag_text);
		defaultTagNameText.setText(defaultTagName);
		
		String defaultPayeeName=dataStore.getDefaultPayeeName();
		if(defaultPayeeName==null||"".equals(defaultPayeeName)){
			defaultPayeeName="未定义";
		}
		TextView defaultPayeeNameText = (TextView) findViewById(R.id.setting_payee_text);
		defaultPayeeNameText.setText(defaultPayeeName);
	}
	/**
	 * Declared after the methods, but as a field initializer it is still assigned at construction,
	 * before initViews hands it to every row and button.
	 */
	private View.OnClickListener clickListener = new SettingClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting);
		initViews();
		initUserAndReceiver();
		// The order matters: views must exist before initUserAndReceiver sets the account text,
		// and dataStore must exist before updateCategoryTexts reads from it.
		updateCategoryTexts();
		initDelegate();
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, matching the registerReceiver call made during
		// onCreate.
		this.unregisterReceiver(accountReceiver);
		super.onDestroy();
	}

}
