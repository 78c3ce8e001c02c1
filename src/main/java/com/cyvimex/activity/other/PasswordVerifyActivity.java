/*
 * Puts the locally stored lock password in front of another screen. The caller names the target
 * activity class and may add extras; a correct entry opens that target and closes this screen. A
 * wrong entry clears the field and shakes it. The income, expense and transfer rows share one
 * PasswordVerifyClickListener, and Back terminates the application instead of going back.
 */
package com.cyvimex.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.common.base.BaseApplication;
import com.cyvimex.common.core.AppConstants;
import com.cyvimex.common.util.DialogUtil;
import com.cyvimex.common.util.UserPrefs;
import com.cyvimex.simple.R;

/**
 * 本地密码验证; 验证通过后带着 targetExtras 重新打开 targetClass。下方的收入、支出、转账可直接记账。
 */
public class PasswordVerifyActivity extends BaseActivity {
	private EditText passwordEdit;
	/**
	 * This is set when the field is initialised, so the listener gets this activity before
	 * onCreate runs.
	 */
	private View.OnClickListener clickListener = new PasswordVerifyClickListener(this);

	/** 与 LoginActivity.openMainActivity 一致: 简版用简版记账界面 **/
	final int getTallyType() {
		return getEdition() == AppConstants.SIMPLE_EDITION ? AppConstants.S_TALLY_TYPE : AppConstants.TALLY_TYPE;
	}

	final void verify() {
		// The input is trimmed before the compare, so spaces around the typed password are
		// ignored, and a null stored password never matches.
		if (passwordEdit.getText().toString().trim().equals(UserPrefs.create(context).getLockPassword())) {
			Intent target = new Intent(context, (Class) getIntent().getSerializableExtra("targetClass"));
			Bundle extras = getIntent().getBundleExtra("targetExtras");
			// Extras are copied onto the target only when the caller supplied a targetExtras
			// bundle.
			openActivity(extras == null ? target : target.putExtras(extras));
			finish();
		} else {
			showShortToast("本地密码错误!");
			passwordEdit.setText("");
			DialogUtil.startShakeAnimation(context, passwordEdit);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_verify);
		passwordEdit = (EditText) findViewById(R.id.password_verify_edit);
		findViewById(R.id.password_verify_ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verify();
			}
		});
		findViewById(R.id.password_verify_income_layout).setOnClickListener(clickListener);
		findViewById(R.id.password_verify_expense_layout).setOnClickListener(clickListener);
		findViewById(R.id.password_verify_transfer_layout).setOnClickListener(clickListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 未验证不能回到其他界面: 返回键退出程序, 与登陆界面相同
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BaseApplication.getInstance().onTerminate();
		}
		return super.onKeyDown(keyCode, event);
	}
}
