/*
 * Click listener that opens SettingTagsActivity's type picker for the TextView it was built with,
 * whichever view was tapped.
 */
package com.cyvimex.activity.other;

import android.view.View;
import android.widget.TextView;

class TagTypeClickListener implements View.OnClickListener {

    final SettingTagsActivity activity;
    private final TextView view;

    TagTypeClickListener(final SettingTagsActivity activity, TextView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        activity.showTypePicker(view);
    }
}
