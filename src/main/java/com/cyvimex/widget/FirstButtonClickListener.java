/*
 * Forwards a click to the AlertDialogBuilder's firstListener, passing the dialog and
 * BUTTON_NEUTRAL as the button id.
 */
package com.cyvimex.widget;

import android.content.DialogInterface;
import android.view.View;

class FirstButtonClickListener implements View.OnClickListener {

    final AlertDialogBuilder owner;

    private final AnimDialog dialog;

    FirstButtonClickListener(AlertDialogBuilder alertDialogBuilder, AnimDialog dialog) {
        owner = alertDialogBuilder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // firstListener must be set before the first click arrives.
        owner.firstListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
    }
}
