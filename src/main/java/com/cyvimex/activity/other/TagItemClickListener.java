/*
 * Handles a click on a tag item by saving that tag, locally when the activity's session is offline
 * and remotely otherwise, but only when the activity's tag name field holds text.
 */
package com.cyvimex.activity.other;

import android.view.View;

import com.cyvimex.domain.Tag;

class TagItemClickListener implements View.OnClickListener {

    final SettingTagsActivity activity;

    private final Tag tag;

    TagItemClickListener(final SettingTagsActivity activity, Tag tag) {
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        String nameTxt = activity.tagNameEdit.getText().toString().trim();
        // Text is trimmed first, so a name of only spaces counts as empty and the click does
        // nothing.
        if (nameTxt != null && !nameTxt.equals("")) {
            if (activity.getSession().isOffline()) {
                activity.updateLocal(tag);
            } else {
                activity.updateRemote(tag);
            }
        }
    }
}
