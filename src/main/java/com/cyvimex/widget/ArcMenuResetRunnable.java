package com.cyvimex.widget;

/**
 * Runnable posted when the animation ends; it resets the menu's items.
 */
class ArcMenuResetRunnable implements Runnable {

    final ExpandAnimationListener owner;

    ArcMenuResetRunnable(ExpandAnimationListener expandAnimationListener) {
        owner = expandAnimationListener;
    }

    @Override
    public void run() {
        owner.owner.menu.resetItems();
    }
}
