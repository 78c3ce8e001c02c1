/*
 * Forwards a click to the AlertDialogBuilder's secondListener. It also reports BUTTON_NEUTRAL, so
 * one listener shared by both buttons can't tell them apart by id.
 */
package com.cyvimex.widget;

import android.content.DialogInterface;
import android.view.View;

class SecondButtonClickListener implements View.OnClickListener {

    final AlertDialogBuilder owner;

    private final AnimDialog dialog;

    SecondButtonClickListener(AlertDialogBuilder alertDialogBuilder, AnimDialog dialog) {
        owner = alertDialogBuilder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.secondListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
    }

}
