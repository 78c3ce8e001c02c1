package com.cyvimex.widget;

import android.view.animation.Animation;

/**
 * Passes the end of an expand animation on to the remark view through a posted runnable.
 */
class ExpandAnimationListener implements Animation.AnimationListener {

    final ExpandHolder owner;

    ExpandAnimationListener(ExpandHolder expandHolder) {
        owner = expandHolder;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Posting runs the update after this animation callback has returned.
        this.owner.remarkView.postDelayed(new RemarkUpdater(this), 0);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
