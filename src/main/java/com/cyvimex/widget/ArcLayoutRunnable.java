/*
 * Task run from the layout's message queue that clears the arc layout's child animations, reached
 * through the listener that posted it.
 */
package com.cyvimex.widget;

class ArcLayoutRunnable implements Runnable {

    final ArcAnimationListener owner;

    ArcLayoutRunnable(ArcAnimationListener arcAnimationListener) {
        owner = arcAnimationListener;
    }

    @Override
    public void run() {
        owner.arcLayout.clearChildAnimations();
    }
}
