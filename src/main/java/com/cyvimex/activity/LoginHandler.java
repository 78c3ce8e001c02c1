/*
 * Handles, on the looper of the thread that creates it, the numbered messages posted by
 * LoginActivity and LoginSyncThread. Message 0 saves the login state and opens the main screen.
 * Message 1 lists the user's books and opens PickBook for a result. Message 9 shows the server's
 * message, or a generic failure toast, and closes the progress dialog. Other codes are ignored.
 */
package com.cyvimex.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cyvimex.activity.global.PickBook;
import com.cyvimex.common.core.HttpResponse;
import com.cyvimex.common.core.Logger;

import java.util.ArrayList;

class LoginHandler extends Handler {
    LoginHandler(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        Logger.log("robet", "LoginActivity handleMessage msg.what=" + msg.what);
        switch (msg.what) {
            case 0:
                // The lock closed this screen first: the login runs again once the password is given.
                if (loginActivity.isFinishing()) {
                    loginActivity.dismissProgress();
                    break;
                }
                loginActivity.saveLoginState();
                // 登陆成功
                loginActivity.showShortToast("登录成功!");
                loginActivity.dismissProgress();
                loginActivity.openMainActivity();
                break;
            case 1: // 弹出选择账簿的窗口
                // Reuses the activity's own intent, so PickBook receives its existing extras plus
                // bookList. Request code 1 is what onActivityResult matches.
                Intent intent = loginActivity.getIntent();
                loginActivity.bookList = (ArrayList) loginActivity.dataRepository.listBooks(loginActivity.currentUser);
                intent.putExtra("bookList", loginActivity.bookList);
                intent.setClass(loginActivity.context, PickBook.class);
                loginActivity.startActivityForResult(intent, 1);
                break;
            case 9:
                HttpResponse response = (HttpResponse) msg.getData().get("response");
                String message = response == null ? null : response.getMessage();
                if (message != null && !"".equals(message)) {
                    loginActivity.showShortToast(message);
                } else {
                    loginActivity.showShortToast("登录失败!");
                }
                loginActivity.dismissProgress();
                break;
            default:
                break;
        }
    }


    final LoginActivity loginActivity;
}
