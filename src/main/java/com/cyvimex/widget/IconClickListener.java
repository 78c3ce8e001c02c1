package com.cyvimex.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Forwards a click to the builder's iconListener, passing the dialog it was built with and BUTTON_NEUTRAL.
 */
class IconClickListener implements View.OnClickListener {

    final DialogBuilder owner;

    private final Dialog dialog;

    IconClickListener(DialogBuilder dialogBuilder, Dialog dialog) {
        owner = dialogBuilder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.iconListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
    }
}
