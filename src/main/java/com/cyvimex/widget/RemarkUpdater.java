package com.cyvimex.widget;

/**
 * Runnable posted when the animation ends; it resets the menu's items.
 */
class RemarkUpdater implements Runnable {

    final ExpandAnimationListener owner;

    RemarkUpdater(ExpandAnimationListener expandAnimationListener) {
        owner = expandAnimationListener;
    }

    @Override
    public void run() {
        owner.owner.remarkView.resetItems();
    }
}
