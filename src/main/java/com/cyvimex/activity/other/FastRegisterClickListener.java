/*
 * Routes clicks on the fast-registration screen by view id: submit registration, submit fast
 * registration, close the screen, switch to login, or terminate the application from the back
 * button. Any other id is ignored.
 */
package com.cyvimex.activity.other;

import android.content.Intent;
import android.view.View;

import com.cyvimex.activity.LoginActivity;
import com.cyvimex.common.base.BaseApplication;
import com.cyvimex.simple.R;

class FastRegisterClickListener implements View.OnClickListener {
	final FastRegisterActivity activity;


	FastRegisterClickListener(FastRegisterActivity fastRegisterActivity) {
		this.activity = fastRegisterActivity;
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		// 按钮事件
		switch (view.getId()) {
		case R.id.fast_register_ok_btn:
			activity.submitRegister();
			break;
		case R.id.fast_reg_ok_btn:
			activity.submitFastReg();
			break;
		case R.id.fast_reg_cancel_btn:
			activity.finish();
			break;
		case R.id.fast_reg_switch_user_btn:
			// Login opens in switch-user mode, and this screen then finishes so it does not stay
			// under it.
			intent = new Intent(activity.context, LoginActivity.class);
			intent.putExtra("switch_user_model", true);
			activity.openActivity(intent);
			activity.finish();
			break;
		case R.id.back_btn:
			BaseApplication.getInstance().onTerminate();
			break;
		default:
			break;
		}
	}

}
