/*
 * Shows the registered username and password taken from the intent that RegHandler builds, and
 * keeps them with the switch-user flag in fields for RegisterSuccessLoginListener.
 */
package com.cyvimex.activity.other;

import android.os.Bundle;
import android.widget.TextView;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.simple.R;

/**
 * 注册成功页: 显示用户名和密码, 点击登录回到登录页
 */
public class RegisterSuccessActivity extends BaseActivity {

	String username, password;
	boolean switchUserModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_success);
		username = getIntent().getStringExtra("username");
		password = getIntent().getStringExtra("password");
		// switchUserModel defaults to false when the extra is absent.
		switchUserModel = getIntent().getBooleanExtra("switch_user_model", false);
		((TextView) findViewById(R.id.reg_success_username_text)).setText(username);
		((TextView) findViewById(R.id.reg_success_password_text)).setText(password);
		findViewById(R.id.reg_success_login_btn).setOnClickListener(new RegisterSuccessLoginListener(this));
	}
}
