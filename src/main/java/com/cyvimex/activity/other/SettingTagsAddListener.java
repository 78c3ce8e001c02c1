package com.cyvimex.activity.other;

import android.view.View;

class SettingTagsAddListener implements View.OnClickListener {

    final SettingTagsActivity activity;

    SettingTagsAddListener(final SettingTagsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveTags();
    }
}
