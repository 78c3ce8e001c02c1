/*
 * Marks a subject deleted and pushes it to the sync server on a background thread. It logs in,
 * puts the book's data id into the appAuth document, and then posts the subject as XML with its
 * server id in place of the local one. On success it stores the returned version number, updates
 * the subject locally, and sends message what 3 to the activity's handler.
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
 * 类目修改线程
 * 
 * 
 */
class SubjectUpdateThread extends Thread {
	private Subject subject;
	final CategorysActivity activity;

	public SubjectUpdateThread(CategorysActivity categorysActivity, Subject subject) {
		super();
		this.activity = categorysActivity;
		this.subject = subject;
	}

	@Override
	public void run() {
		super.run();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", activity.getCurrentUser().getUsername());
		params.put("password", activity.getCurrentUser().getPassword());
		params.put("api_version", activity.getString(R.string.api_version));

		HttpResponse progressResponse = activity.requestHelper.post(activity
				.getString(R.string.as) + "/api/app!login.do", params);

		if (!activity.handleResponse(progressResponse)) {
			activity.requestParams.put("appAuth", progressResponse.getDoc());

			Map appAuth = (Map) XStreamUtil.fromXmlWithAlias(
					progressResponse.getDoc(), Map.class, "appAuth");
			
			appAuth.put("bookId", activity.getBook().getDataId());
			activity.requestParams.put("appAuth",XStreamUtil.toXmlWithAlias(appAuth, "appAuth"));

			// 删除前，先由本地Id 换成网络ID
			subject.setDeleted("1");
			// The local id is swapped for the data id only while the subject is serialized. It is
			// restored after the post, so the local update below targets the local row id.
			int oldSubjectId = subject.getSubjectId();
			subject.setSubjectId(subject.getDataId());

			// 将删除的同步数据上传
			String entityXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
					+ XStreamUtil.toXmlWithAlias(subject, "subject");
			activity.requestParams.put("subject", entityXML);
			HttpResponse response = activity.requestHelper.post(
					activity.syncUrl + "/api/app!updateCategory.do",
					activity.requestParams);
			// Removed so that the shared request map does not send this subject again on a later
			// call.
			activity.requestParams.remove("subject");
			subject.setSubjectId(oldSubjectId);
			if (!activity.handleResponse(response)) {
				Integer ver = (Integer) XStreamUtil.fromXmlWithAlias(
						response.getDoc(), Integer.class, "ver");

				// 更新本地数据
				subject.setVer(ver);
				activity.subjectDao.update(subject);
				activity.subjectDao.closeDb();
				Message message = activity.handler.obtainMessage(3);
				activity.handler.sendMessage(message);
			}
		}
	}
}
