/*
 * Toggles a tag's favorite flag, updates the tag locally, reloads the activity's tag list and
 * broadcasts a settings-changed intent.
 */
package com.cyvimex.activity.other;

import android.content.Intent;
import android.view.View;

import com.cyvimex.domain.Tag;

/**
 * 收藏/去收藏标签(仅本地)
 */
class TagFavoriteListener implements View.OnClickListener {
	final TagListAdapter adapter;
	private final Tag tag;

	TagFavoriteListener(TagListAdapter tagListAdapter, Tag tag) {
		this.adapter = tagListAdapter;
		this.tag = tag;
	}

	@Override
	public void onClick(View view) {
		// "1" becomes "0"; any other value, including null, becomes "1".
		tag.setFavorite("1".equals(tag.getFavorite()) ? "0" : "1");
		adapter.activity.tagDao.update(tag);
		adapter.activity.reloadTags();
		adapter.activity.sendBroadcast(new Intent("com.cyvimex.setting.changed"));
	}
}
