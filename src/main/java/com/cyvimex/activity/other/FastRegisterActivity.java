/*
 * Sets up the fast register screen, with one FastRegisterClickListener serving all five buttons.
 * switchUserModel comes from the launching intent, is false when the extra is missing, and is
 * passed on by both submit paths.
 */
package com.cyvimex.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.simple.R;

/**
 * 快速注册页: 用户名和密码即可注册; 也可转到完整注册页或切换用户
 */
public class FastRegisterActivity extends BaseActivity {

	/** 从切换用户进入时为true, 注册成功后登录页不自动登录 */
	boolean switchUserModel;
	private EditText usernameEdit, passwordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fast_register);
		switchUserModel = getIntent().getBooleanExtra("switch_user_model", false);
		usernameEdit = (EditText) findViewById(R.id.fast_reg_username_edit);
		passwordEdit = (EditText) findViewById(R.id.fast_reg_password_edit);
		View.OnClickListener listener = new FastRegisterClickListener(this);
		// Each id must exist in fast_register, or findViewById returns null and setting the
		// listener throws.
		int[] ids = { R.id.fast_reg_ok_btn, R.id.fast_register_ok_btn, R.id.fast_reg_cancel_btn,
				R.id.fast_reg_switch_user_btn, R.id.back_btn };
		for (int id : ids) {
			findViewById(id).setOnClickListener(listener);
		}
	}

	/**
	 * 打开完整注册页
	 */
	final void submitRegister() {
		openActivity(new Intent(context, RegActivity.class).putExtra("switch_user_model", switchUserModel));
	}

	/**
	 * 以填写的用户名和密码快速注册
	 */
	final void submitFastReg() {
		// RegThread.validate is checked on the two fields first. Only then does a new RegThread
		// get the trimmed username and password, with null as its fourth argument.
		if (RegThread.validate(this, usernameEdit, passwordEdit)) {
			new RegThread(this, usernameEdit.getText().toString().trim(), passwordEdit.getText().toString().trim(),
					null, switchUserModel).start();
		}
	}
}
