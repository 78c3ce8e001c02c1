/*
 * Selection callback that writes the chosen display text into its CategoryFormHolder's form label
 * and ignores the selected value.
 */
package com.cyvimex.activity.other;

import com.cyvimex.activity.global.SelectCallback;

class SubjectNameSetter implements SelectCallback {

    final CategoryFormHolder holder;

    SubjectNameSetter(final CategoryFormHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onSelected(Object value, String displayText) {
        holder.form.label.setText(displayText);
    }
}
