/*
 * Click listener that calls hide() on the KeyBoardView it was built with, and keeps no other
 * state.
 */
package com.cyvimex.widget;

import android.view.View;

/**
 * Hides the keypad.
 */
class CloseClickListener implements View.OnClickListener {

    final KeyBoardView owner;

    CloseClickListener(KeyBoardView keyBoardView) {
        owner = keyBoardView;
    }

    @Override
    public void onClick(View v) {
        owner.hide();
    }
}
