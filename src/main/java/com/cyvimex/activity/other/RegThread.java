/*
 * Does registration off the UI thread. start shows a progress dialog on the caller's thread, and
 * run posts the form to the server and sends the outcome to RegHandler. The handler is created
 * together with the thread object, so it is bound to the thread that constructs RegThread, and
 * that thread must have a looper. RegActivity calls the static validate before it builds a thread.
 */
package com.cyvimex.activity.other;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.common.core.HttpClient;
import com.cyvimex.common.core.HttpResponse;
import com.cyvimex.common.util.DialogUtil;
import com.cyvimex.common.util.Md5Util;
import com.cyvimex.simple.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册线程: 向服务器提交用户名、密码(MD5)和昵称, 结果交给RegHandler(0 成功, 9 失败, "text")
 */
class RegThread extends Thread {
	final BaseActivity activity;
	final Handler handler = new RegHandler(this);
	final String username, password, nickname;
	final boolean switchUserModel;

	RegThread(BaseActivity activity, String username, String password, String nickname, boolean switchUserModel) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.nickname = nickname;
		this.switchUserModel = switchUserModel;
	}

	/**
	 * 检查用户名和密码是否已填写
	 */
	static boolean validate(BaseActivity activity, EditText usernameEdit, EditText passwordEdit) {
		// Example: a blank username picks usernameEdit even when the password is also blank, so
		// only the username error is shown.
		EditText empty = usernameEdit.getText().toString().trim().length() == 0 ? usernameEdit
				: passwordEdit.getText().toString().trim().length() == 0 ? passwordEdit : null;
		if (empty != null) {
			activity.showShortToast(empty == usernameEdit ? "用户名不能为空!" : "密码不能为空!");
			DialogUtil.startShakeAnimation(activity.context, empty);
		}
		return empty == null;
	}

	@Override
	public void start() {
		DialogUtil.showProgressDialog(activity.context, "", "正在注册...");
		super.start();
	}

	@Override
	public void run() {
		Map params = new HashMap();
		params.put("userName", username);
		// Only the MD5 of the trimmed password is sent; the plain value stays in the field for
		// RegHandler.
		params.put("password", Md5Util.md5(password));
		params.put("nickname", nickname);
		HttpResponse response = new HttpClient().post(activity.getString(R.string.as) + "/api/app!register.do", params);
		// Only response code "9999" becomes what 0, and any other code becomes 9; the server
		// message goes along as "text" in both cases.
		Message msg = handler.obtainMessage("9999".equals(response.getCode()) ? 0 : 9);
		Bundle data = new Bundle();
		data.putString("text", response.getMessage());
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
