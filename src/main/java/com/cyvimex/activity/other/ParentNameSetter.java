/*
 * Selection callback that copies the chosen display text into its SubjectFormHolder's form label
 * and ignores the selected value.
 */
package com.cyvimex.activity.other;

import com.cyvimex.activity.global.SelectCallback;

class ParentNameSetter implements SelectCallback {

    final SubjectFormHolder holder;

    ParentNameSetter(final SubjectFormHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onSelected(Object value, String displayText) {
        holder.form.label.setText(displayText);
    }
}
