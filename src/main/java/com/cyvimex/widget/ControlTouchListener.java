package com.cyvimex.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Opens or closes the arc menu when the control button is pressed. It returns false so the
 * clickable control keeps its pressed state.
 */
class ControlTouchListener implements View.OnTouchListener {

    final ArcMenu menu;

    ControlTouchListener(ArcMenu menu) {
        this.menu = menu;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            menu.toggle();
        }
        return false;
    }
}
