/*
 * Logs in, uploads the new subject to the sync server and, on success, inserts it locally and
 * sends message 1 with the insert result to the screen's handler. The login result goes into the
 * activity's requestParams as appAuth and stays there afterwards.
 */
package com.cyvimex.activity.other;

import android.os.Message;

import com.cyvimex.common.core.HttpResponse;
import com.cyvimex.common.util.XStreamUtil;
import com.cyvimex.domain.Subject;
import com.cyvimex.simple.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 新增类别: 先上传服务器, 再保存到本地数据库
 */
class CategoryAddThread extends Thread {
	final CategoryAddActivity activity;

	CategoryAddThread(CategoryAddActivity categoryAddActivity) {
		this.activity = categoryAddActivity;
	}

	@Override
	public void run() {
		// 登陆
		Map param = new HashMap();
		param.put("userName", activity.getCurrentUser().getUsername());
		param.put("password", activity.getCurrentUser().getPassword());
		param.put("api_version", activity.getString(R.string.api_version));
		HttpResponse response = activity.requestHelper.post(activity.getString(R.string.as) + "/api/app!login.do", param);
		// On a server error the thread stops here, so nothing is stored locally and no message 1
		// is sent.
		if (activity.handleResponse(response)) {
			return;
		}
		Map authMap = (Map) XStreamUtil.fromXmlWithAlias(response.getDoc(), Map.class, "appAuth");
		authMap.put("bookId", activity.getBook().getDataId());
		activity.requestParams.put("appAuth", XStreamUtil.toXmlWithAlias(authMap, "appAuth"));

		Subject subject = activity.createSubject(activity.nameEdit.getText().toString().trim());
		// 上传时父类别用网络ID, 一级类别为 null
		subject.setPid(activity.parentSubject == null ? null : activity.parentSubject.getDataId());
		activity.requestParams.put("subject", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + XStreamUtil.toXmlWithAlias(subject, "subject"));
		response = activity.requestHelper.post(activity.syncUrl + "/api/app!addCategory.do", activity.requestParams);
		activity.requestParams.remove("subject");
		if (activity.handleResponse(response)) {
			return;
		}
		subject.setDataId((Integer) XStreamUtil.fromXmlWithAlias(response.getDoc(), Integer.class, "dataId"));
		// After the upload, the parent switches from the network id to the local subjectId, so the
		// local row links to the local parent; top-level subjects keep null.
		subject.setPid(activity.parentSubject == null ? null : activity.parentSubject.getSubjectId());
		Message msg = activity.handler.obtainMessage(1, activity.subjectDao.insertSubject(subject));
		// The message is built before the database is closed and sent after, so CategoryAddHandler
		// receives the insert result as msg.obj.
		activity.subjectDao.closeDb();
		activity.handler.sendMessage(msg);
	}
}
