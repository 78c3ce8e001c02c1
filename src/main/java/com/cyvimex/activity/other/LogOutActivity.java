/*
 * Shows the current user's username and gives the switch-user button to LogOutClickListener, which
 * does the logout.
 */
package com.cyvimex.activity.other;

import android.os.Bundle;
import android.widget.TextView;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.simple.R;

/**
 * 当前用户页: 注销并切换用户
 */
public class LogOutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_out);
		((TextView) findViewById(R.id.logout_username_text)).setText(getCurrentUser().getUsername());
		// The listener keeps this activity so it can finish it once the login screen is opened.
		findViewById(R.id.logout_switch_user_btn).setOnClickListener(new LogOutClickListener(this));
	}
}
