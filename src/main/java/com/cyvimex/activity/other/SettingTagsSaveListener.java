/*
 * Click handler that calls the activity's saveTags, whatever view was clicked.
 */
package com.cyvimex.activity.other;

import android.view.View;

class SettingTagsSaveListener implements View.OnClickListener {

    final SettingTagsActivity activity;

    SettingTagsSaveListener(final SettingTagsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveTags();
    }
}
