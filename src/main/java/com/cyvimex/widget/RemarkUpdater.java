package com.cyvimex.widget;

/**
 * Runnable posted when the animation ends; it forwards to the remark view's onAnimationFinished.
 */
class RemarkUpdater implements Runnable {

    final ExpandAnimationListener owner;

    RemarkUpdater(ExpandAnimationListener expandAnimationListener) {
        owner = expandAnimationListener;
    }

    @Override
    public void run() {
        owner.owner.remarkView.onAnimationFinished();
    }
}
