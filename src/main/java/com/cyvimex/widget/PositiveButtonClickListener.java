package com.cyvimex.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Forwards a click to the builder's positiveListener, passing the dialog it was built with and BUTTON_POSITIVE.
 */
class PositiveButtonClickListener implements View.OnClickListener {

    final DialogBuilder owner;

    private final Dialog dialog;

    PositiveButtonClickListener(DialogBuilder dialogBuilder, Dialog dialog) {
        owner = dialogBuilder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
