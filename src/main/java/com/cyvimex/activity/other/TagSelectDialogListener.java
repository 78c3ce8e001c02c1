/*
 * On confirm, stores the wheel's current position as the activity's selectedIndex, shows the
 * matching typeNames entry in the given text view, and closes the dialog.
 */
package com.cyvimex.activity.other;

import android.content.DialogInterface;
import android.widget.TextView;

import com.cyvimex.widget.wheel.WheelView;

class TagSelectDialogListener implements DialogInterface.OnClickListener {

    final SettingTagsActivity activity;

    private final WheelView wheel;
    private final TextView view;

    TagSelectDialogListener(final SettingTagsActivity activity, WheelView wheel, TextView view) {
        this.activity = activity;
        this.wheel = wheel;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.selectedIndex = this.wheel.getCurrentItem();
        // The wheel position indexes typeNames directly, so the wheel must list the same entries
        // in the same order.
        this.view.setText(activity.typeNames[this.activity.selectedIndex]);
        dialog.dismiss();
    }
}
