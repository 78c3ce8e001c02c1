/*
 * Runs on a background thread. It logs in, uploads a subject to the server, saves it to the local
 * database and then sends message 2 to the activity's handler. The login reply becomes the appAuth
 * entry in the activity's shared requestParams, with the book's dataId added. The subject is sent
 * with server-side ids and switched back to local ids before saving.
 */
package com.cyvimex.activity.other;

import android.os.Message;

import com.cyvimex.common.core.HttpResponse;
import com.cyvimex.common.core.Logger;
import com.cyvimex.common.util.XStreamUtil;
import com.cyvimex.domain.Subject;
import com.cyvimex.simple.R;

import java.util.HashMap;
import java.util.Map;

// 上传并保存到本地数据库
class CategoryUploadThread extends Thread {

    final CategoryAddActivity activity;
    Subject subject = null;

    public CategoryUploadThread(final CategoryAddActivity activity, Subject subject) {
        this.activity = activity;
        this.subject = subject;
    }

    @Override
    public void run() {

        // 登陆
        Map param = new HashMap();
        param.put("userName", activity.getCurrentUser().getUsername());
        param.put("password", activity.getCurrentUser().getPassword());
        param.put("api_version", activity.getString(R.string.api_version));

        // The thread only goes on when handleResponse returns false; on true it ends without
        // saving or sending a message.
        HttpResponse response = activity.requestHelper.post(activity.getString(R.string.as) + "/api/app!login.do", param);
        if (!activity.handleResponse(response)) {
            // The raw login document is stored first, then replaced just below by a copy that also
            // carries the book's dataId.
            activity.requestParams.put("appAuth", response.getDoc());
            Map authMap = (Map) XStreamUtil.fromXmlWithAlias(response.getDoc(), Map.class, "appAuth");
            authMap.put("bookId", activity.getBook().getDataId());
            activity.requestParams.put("appAuth", XStreamUtil.toXmlWithAlias(authMap, "appAuth"));

            // The local id is kept so it can be restored after the upload, because the request
            // carries the server-side dataId instead.
            int subjectIdOfLocalDB = subject.getSubjectId();

            subject.setSubjectId(subject.getDataId());
            subject.setSubjectName(activity.nameEdit.getText().toString().trim());
            // With a parent the subject is a child, with rank 1 and pid set to the parent's
            // dataId. Without one it is top-level, with rank 0 and pid set to its own dataId.
            if (activity.parentSubject != null) {
                subject.setPid(activity.parentSubject.getDataId());
                subject.setRank(1);
            } else {
                Logger.debug("robet", "--------------!!");
                subject.setPid(subject.getDataId());
                subject.setRank(0);
            }
            subject.setPic(activity.iconNames[activity.iconIndex]);
            String subjectXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + XStreamUtil.toXmlWithAlias(subject, "subject");
            activity.requestParams.put("subject", subjectXml);

            response = activity.requestHelper.post(activity.syncUrl + "/api/app!updateCategory.do", activity.requestParams);
            if (!activity.handleResponse(response)) {
                // Only the subject entry is removed; appAuth stays in the shared map.
                activity.requestParams.remove("subject");

                Integer ver = (Integer) XStreamUtil.fromXmlWithAlias(response.getDoc(), Integer.class, "ver");
                subject.setSubjectId(subjectIdOfLocalDB);
                // Reverses the id swap before saving: pid is set from local ids again, using the
                // parent's subjectId or the subject's own local id, and the version comes from the
                // server reply.
                if (activity.parentSubject != null) {
                    subject.setPid(activity.parentSubject.getSubjectId());
                } else {
                    subject.setPid(subjectIdOfLocalDB);
                }
                subject.setVer(ver);
                activity.subjectDao.save(subject);
                activity.subjectDao.closeDb();

                Message msg = activity.handler.obtainMessage(2);
                activity.handler.sendMessage(msg);
            }
        }
    }
}
