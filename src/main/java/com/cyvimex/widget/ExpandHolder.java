package com.cyvimex.widget;

import android.view.View;
import android.view.animation.Animation;

/**
 * Click wrapper of an arc menu item: the clicked item grows and fades, the others shrink, the
 * control rotates back, and then the item's own listener runs. When the clicked item's animation
 * ends the menu's items are reset (ExpandAnimationListener).
 */
class ExpandHolder implements View.OnClickListener {

    final ArcMenu remarkView;

    private final View.OnClickListener listener;

    ExpandHolder(ArcMenu arcMenu, View.OnClickListener listener) {
        remarkView = arcMenu;
        this.listener = listener;
    }

    @Override
    public void onClick(View clicked) {
        Animation a = remarkView.animateView(clicked, true, 400);
        a.setAnimationListener(new ExpandAnimationListener(this));
        ArcLayout items = remarkView.arcLayout;
        for (int i = 0; i < items.getChildCount(); i++) {
            View child = items.getChildAt(i);
            if (child != clicked) {
                remarkView.animateView(child, false, 300);
            }
        }
        items.invalidate();
        remarkView.controlHint.startAnimation(ArcMenu.createRotateAnimation(true));
        if (listener != null) {
            listener.onClick(clicked);
        }
    }
}
