package com.cyvimex.widget;

import android.view.animation.Animation;

/**
 * Passes the end of an expand animation on to the arc menu through a posted runnable.
 */
class ExpandAnimationListener implements Animation.AnimationListener {

    final ArcItemClickListener owner;

    ExpandAnimationListener(ArcItemClickListener itemClickListener) {
        owner = itemClickListener;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Posting runs the update after this animation callback has returned.
        this.owner.menu.postDelayed(new ArcMenuResetRunnable(this), 0);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
