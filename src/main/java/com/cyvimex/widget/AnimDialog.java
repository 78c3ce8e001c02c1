/*
 * Dialog whose one-argument constructor applies the dialog_anim_style theme, while the second
 * constructor accepts any theme id.
 */
package com.cyvimex.widget;

import android.app.Dialog;
import android.content.Context;

import com.cyvimex.simple.R;

public class AnimDialog extends Dialog {

    public AnimDialog(Context context) {
        this(context, R.style.dialog_anim_style);
    }

    public AnimDialog(Context context, int theme) {
        super(context, theme);
    }

}
