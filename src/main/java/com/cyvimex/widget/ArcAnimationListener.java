/*
 * Animation listener that, when created with its flag on, posts a task to the ArcLayout at the end
 * of the animation, and that task clears the layout's child animations.
 */
package com.cyvimex.widget;

import android.view.animation.Animation;

class ArcAnimationListener implements Animation.AnimationListener {

    final ArcLayout arcLayout;

    private final boolean animate;

    ArcAnimationListener(ArcLayout layout, boolean animation) {
        arcLayout = layout;
        animate = animation;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animate) {
            // Posting with zero delay runs the clearing on a later message-loop pass rather than
            // inside the end callback.
            arcLayout.postDelayed(new ArcLayoutRunnable(this), 0);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Intentionally empty
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Intentionally empty
    }
}
