/*
 * Adds a tag on a background thread. It logs in, attaches the current book's data id to appAuth,
 * and posts the tag as XML to the sync server. A returned dataId means the tag is saved locally
 * with that id. Otherwise the server's existing tag under catTag is merged into the matching local
 * row, sending handler message 4, or inserted as a new one, sending message 1.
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
 * 添加Tag事件线程
 * 
 * 
 */
class TagAddThread extends Thread {
	final SettingTagsActivity activity;

	public TagAddThread(SettingTagsActivity settingTagsActivity) {
		super();
		this.activity = settingTagsActivity;
	}

	@Override
	public void run() {
		super.run();
		// XML数据
		Tag tag = activity.createTag();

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
			activity.requestParams.put("appAuth", XStreamUtil.toXmlWithAlias(
					appAuth, "appAuth"));

			String dataXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
					+ XStreamUtil.toXmlWithAlias(tag, "tag");
			activity.requestParams.put("tag", dataXML);

			HttpResponse dataResponse = activity.requestHelper.post(activity.syncUrl
					+ "/api/app!addTag.do", activity.requestParams);
			// Removed at once, since requestParams is the activity's shared map used by later
			// requests.
			activity.requestParams.remove("tag");

			if (!activity.handleResponse(dataResponse)) {
				Integer dataId = (Integer) XStreamUtil.fromXmlWithAlias(
						dataResponse.getDoc(), Integer.class, "dataId");

				if (dataId != null) {
					tag.setDataId(dataId);
					activity.tagDao.save(tag);
					activity.tagDao.closeDb();
				} else {
					Tag catTag = (Tag) XStreamUtil.fromXmlWithAlias(
							dataResponse.getDoc(), Tag.class, "catTag");
					//从本地查找比对,同步数据至本地
					Tag localTag = (Tag) activity.tagDao.findByDataAndBook(catTag.getTagId(),activity.getBookId(), Tag.class);

					if (localTag != null) {
						// 更新已存在的AppTag
						catTag.setDataId(catTag.getTagId());
						catTag.setBookId(activity.getBookId());
						catTag.setTenantId(activity.getTenantId());

						catTag.setTagId(localTag.getTagId());
						catTag.setFavorite(localTag.getFavorite());

						activity.tagDao.update(catTag);
						activity.tagDao.closeDb();

						Message message = activity.handler.obtainMessage(4);
						// Both messages carry the tag built by createTag, not the merged catTag.
						message.obj = tag;
						activity.handler.sendMessage(message);
						// Returning here skips the message 1 sent below for the dataId and insert
						// cases.
						return;
					} else {
						// 创建新的AppTag
						// 先更新ID
						catTag.setDataId(catTag.getTagId());
						catTag.setBookId(activity.getBookId());
						catTag.setTenantId(activity.getTenantId());
						catTag.setTagId(null);

						catTag.setFavorite("0");
						activity.tagDao.save(catTag);
						activity.tagDao.closeDb();
					}
				}

				Message message = activity.handler.obtainMessage(1);
				message.obj = tag;
				activity.handler.sendMessage(message);
			}
		}
	}
}
