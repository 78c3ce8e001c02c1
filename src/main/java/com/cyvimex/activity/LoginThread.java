/*
 * Repeats the server login on a background thread after LoginActivity has matched the user
 * locally. It reads the name and stored hash from the activity's currentUser and only logs the
 * reply's code and message; nothing else uses the result.
 */
package com.cyvimex.activity;

import com.cyvimex.common.core.HttpResponse;
import com.cyvimex.common.core.Logger;
import com.cyvimex.simple.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地登陆成功后，在后台新线程自动执行登陆更新动作等，不影响首次投入到主界面.
 */
class LoginThread extends Thread{
    @Override
    public void run() {
        super.run();
        Logger.log("robet", "LoginActivity LoginThread loin in background thread!");
        HttpResponse response;
        Map paramsMap = new HashMap();
        paramsMap.put("userName", loginActivity.currentUser.getUsername());
        paramsMap.put("password", loginActivity.currentUser.getPassword());
        paramsMap.put("api_version", loginActivity.getString(R.string.api_version));
        response = loginActivity.httpClient.post(loginActivity.loginUrl + "/api/app!login.do", paramsMap);
        Logger.log("robet", "LoginActivity LoginThread " + response.getCode() + ";" + response.getMessage());
    }

    final LoginActivity loginActivity;

    LoginThread(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }
}
