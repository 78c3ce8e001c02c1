package com.cyvimex.widget;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards a list item click to the builder's itemListener with the item position, then dismisses
 * the dialog, which has no button row to close it.
 */
class ListItemClickListener implements AdapterView.OnItemClickListener {

    final DialogBuilder owner;

    private final Dialog dialog;

    ListItemClickListener(DialogBuilder dialogBuilder, Dialog dialog) {
        owner = dialogBuilder;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        owner.itemListener.onClick(dialog, position);
        dialog.dismiss();
    }
}
