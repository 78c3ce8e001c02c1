/*
 * Uploads an edited tag on a background thread. After logging in and adding the book's data id to
 * appAuth, it posts the tag as XML to the update endpoint. On success it writes the server's
 * version number into the tag, updates the local row, and sends message what 3 to the activity's
 * handler. If login or the update fails, nothing is saved.
 */
package com.cyvimex.activity.other;

import android.os.Message;

import com.cyvimex.common.core.HttpResponse;
import com.cyvimex.common.util.XStreamUtil;
import com.cyvimex.domain.Tag;
import com.cyvimex.simple.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改Tag事件线程
 * 
 * 
 */
class TagUpdateThread extends Thread {
	private Tag tag;
	final SettingTagsActivity activity;

	public TagUpdateThread(SettingTagsActivity settingTagsActivity, Tag tag) {
		super();
		this.activity = settingTagsActivity;
		this.tag = tag;
	}

	@Override
	public void run() {
		super.run();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", activity.getCurrentUser().getUsername());
		params.put("password", activity.getCurrentUser().getPassword());
		params.put("api_version", activity.getString(R.string.api_version));

		HttpResponse progressResponse = activity.requestHelper.post(
				activity.getString(R.string.as) + "/api/app!login.do", params);

		if (!activity.handleResponse(progressResponse)) {
			activity.requestParams.put("appAuth", progressResponse.getDoc());

			Map appAuth = (Map) XStreamUtil.fromXmlWithAlias(
					progressResponse.getDoc(), Map.class, "appAuth");
			appAuth.put("bookId", activity.getBook().getDataId());
			activity.requestParams.put("appAuth", XStreamUtil.toXmlWithAlias(
					appAuth, "appAuth"));

			// 上传前，先由本地Id 换成网络ID (删除时调用方已置 deleted="1")
			int oldTagId = tag.getTagId();
			// The tag carries its server id only while it is serialized, so the XML names the
			// server record; the local id is restored after the post, before the local update.
			tag.setTagId(tag.getDataId());

			// 将修改的同步数据上传
			String entityXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
					+ XStreamUtil.toXmlWithAlias(tag, "tag");
			activity.requestParams.put("tag", entityXML);
			HttpResponse response = activity.requestHelper.post(activity.syncUrl
					+ "/api/app!updateTag.do", activity.requestParams);
			// Removed so later requests through the shared map do not carry this tag.
			activity.requestParams.remove("tag");
			tag.setTagId(oldTagId);

			if (!activity.handleResponse(response)) {
				Integer ver = (Integer) XStreamUtil.fromXmlWithAlias(
						response.getDoc(), Integer.class, "ver");

				// 更新内部数据
				tag.setVer(ver);

				activity.tagDao.update(tag);
				activity.tagDao.closeDb();

				Message message = activity.handler.obtainMessage(3);
				activity.handler.sendMessage(message);
			}
		}
	}
}
