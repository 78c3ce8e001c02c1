/*
 * Collects the registration details and checks them locally, then hands the request to RegThread,
 * which posts it and reports back through RegHandler. The switch_user_model flag from the
 * launching intent is carried along the whole way.
 */
package com.cyvimex.activity.other;

import android.os.Bundle;
import android.widget.EditText;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.common.util.DialogUtil;
import com.cyvimex.simple.R;

/**
 * 完整注册页: 用户名、昵称、密码和确认密码
 */
public class RegActivity extends BaseActivity {

	private EditText usernameEdit, nicknameEdit, passwordEdit, confirmEdit;
	private boolean switchUserModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg);
		switchUserModel = getIntent().getBooleanExtra("switch_user_model", false);
		usernameEdit = (EditText) findViewById(R.id.reg_username_edit);
		nicknameEdit = (EditText) findViewById(R.id.reg_nickname_edit);
		passwordEdit = (EditText) findViewById(R.id.reg_password_edit);
		confirmEdit = (EditText) findViewById(R.id.reg_password_confirm_edit);
		findViewById(R.id.reg_titlebar_save_btn).setOnClickListener(new RegSaveClickListener(this));
	}

	final void register() {
		// validate stops at the first empty field, checking username before password, and it has
		// already shown the toast and the shake.
		if (!RegThread.validate(this, usernameEdit, passwordEdit)) {
			return;
		}
		String password = passwordEdit.getText().toString().trim();
		// Both values are trimmed first, so "abc" and "abc " count as the same password.
		if (!password.equals(confirmEdit.getText().toString().trim())) {
			showShortToast("两次输入的密码不一致!");
			DialogUtil.startShakeAnimation(context, confirmEdit);
			return;
		}
		String nickname = nicknameEdit.getText().toString().trim();
		// An empty nickname is sent as null rather than as an empty string.
		new RegThread(this, usernameEdit.getText().toString().trim(), password,
				nickname.length() == 0 ? null : nickname, switchUserModel).start();
	}
}
