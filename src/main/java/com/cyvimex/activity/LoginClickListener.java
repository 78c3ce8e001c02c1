/*
 * Routes clicks on the login screen's buttons by view id and acts on the LoginActivity it was
 * built with. Back terminates the application, register opens FastRegisterActivity, trial fills
 * demo as both name and password and then logs in, and OK logs in with the form contents.
 */
package com.cyvimex.activity;

import android.content.Intent;
import android.view.View;

import com.cyvimex.activity.other.FastRegisterActivity;
import com.cyvimex.common.base.BaseApplication;
import com.cyvimex.simple.R;

class LoginClickListener
        implements android.view.View.OnClickListener {

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                BaseApplication.getInstance().onTerminate();
                break;
            case R.id.login_reg_btn:
                loginActivity.openActivity(new Intent(loginActivity.context, FastRegisterActivity.class));
                break;
            case R.id.login_trial_btn:
                // With demo typed in, encryptPassword hashes it directly and initializeData skips
                // the server sync.
                loginActivity.usernameEdit.setText("demo");
                loginActivity.passwordEdit.setText("demo");
                loginActivity.login();
                break;
            case R.id.login_ok_btn:
                loginActivity.login();
                break;
            default:
                break;
        }
    }

    final LoginActivity loginActivity;

    LoginClickListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }
}
