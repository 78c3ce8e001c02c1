package com.cyvimex.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Forwards a click to the builder's negativeListener, passing the dialog it was built with and BUTTON_NEGATIVE.
 */
class NegativeButtonClickListener implements View.OnClickListener {

    final DialogBuilder owner;

    private final Dialog dialog;

    NegativeButtonClickListener(DialogBuilder dialogBuilder, Dialog dialog) {
        owner = dialogBuilder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }
}
