package com.cyvimex.widget;

import android.view.View;
import android.widget.TextView;

/**
 * Makes the clicked amount view the keypad's target and shows the keypad; the next key replaces
 * the shown value.
 */
class TextViewClickListener implements View.OnClickListener {

    final KeyBoardView owner;

    private final TextView view;

    TextViewClickListener(KeyBoardView keyBoardView, TextView view) {
        owner = keyBoardView;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        owner.target = view;
        owner.isPicking = false;
        owner.show();
    }
}
