/*
 * Handles the tag screen's buttons. The two tab texts swap the pressed and normal tab backgrounds,
 * set tabIndex to 0 or 1, and reload the tags. The add button opens the edit dialog while the
 * activity is in editing mode and the add dialog otherwise.
 */
package com.cyvimex.activity.other;

import android.view.View;

import com.cyvimex.simple.R;

/**
 * 页面按钮单击事件监听器
 * 
 * 
 */
class TagsClickListener implements View.OnClickListener {
	final SettingTagsActivity activity;

	TagsClickListener(SettingTagsActivity settingTagsActivity) {
		this.activity = settingTagsActivity;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tags_commmon_tag_text:
			activity.commonTagTab.setBackgroundResource(R.drawable.ck_tab_left_p);
			activity.itemTagTab.setBackgroundResource(R.drawable.ck_tab_right_n);
			// tabIndex is set before reloadTags, so the reload uses the newly chosen tab.
			activity.tabIndex = 0;

			activity.reloadTags();
			break;
		case R.id.tags_item_tag_text:
			activity.commonTagTab.setBackgroundResource(R.drawable.ck_tab_left_n);
			activity.itemTagTab.setBackgroundResource(R.drawable.ck_tab_right_p);
			activity.tabIndex = 1;

			activity.reloadTags();
			break;
		case R.id.tags_add_btn:
			if (activity.editing) {
				activity.showEditTagDialog();
			} else {
				activity.showAddTagDialog();
			}
			break;
		default:
			break;
		}
	}
}
