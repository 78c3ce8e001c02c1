package com.cyvimex.widget;

import android.view.View;
import android.view.animation.Animation;

/**
 * Click wrapper of an arc menu item: the clicked item grows and fades, the others shrink, the
 * control rotates back, and then the item's own listener runs. When the clicked item's animation
 * ends the menu's items are reset (ExpandAnimationListener).
 */
class ArcItemClickListener implements View.OnClickListener {

    final ArcMenu menu;

    private final View.OnClickListener listener;

    ArcItemClickListener(ArcMenu arcMenu, View.OnClickListener listener) {
        menu = arcMenu;
        this.listener = listener;
    }

    @Override
    public void onClick(View clicked) {
        Animation a = menu.animateView(clicked, true, 400);
        a.setAnimationListener(new ExpandAnimationListener(this));
        ArcLayout items = menu.arcLayout;
        for (int i = 0; i < items.getChildCount(); i++) {
            View child = items.getChildAt(i);
            if (child != clicked) {
                menu.animateView(child, false, 300);
            }
        }
        items.invalidate();
        menu.controlHint.startAnimation(ArcMenu.createRotateAnimation(true));
        if (listener != null) {
            listener.onClick(clicked);
        }
    }
}
