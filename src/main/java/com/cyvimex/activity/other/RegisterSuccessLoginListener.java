/*
 * Opens the login screen after registration, passing the new account's username and password and
 * the switch-user flag to LoginActivity as intent extras.
 */
package com.cyvimex.activity.other;

import android.content.Intent;
import android.view.View;

import com.cyvimex.activity.LoginActivity;

class RegisterSuccessLoginListener implements View.OnClickListener {

    final RegisterSuccessActivity activity;

    RegisterSuccessLoginListener(final RegisterSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.context, LoginActivity.class);
        intent.putExtra("username", activity.username);
        intent.putExtra("password", activity.password);
        intent.putExtra("switch_user_model", activity.switchUserModel);
        activity.openActivity(intent);
    }
}
