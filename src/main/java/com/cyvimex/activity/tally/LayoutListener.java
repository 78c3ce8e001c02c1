package com.cyvimex.activity.tally;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells TallyOpenAccountActivity whether the soft keyboard is up (the root view is then much smaller
 * than the window); the amount keypad gives way to it.
 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final TallyOpenAccountActivity activity;
	private final View root;

	LayoutListener(TallyOpenAccountActivity activity, View root) {
		this.activity = activity;
		this.root = root;
	}

	@Override
	public void onGlobalLayout() {
		int windowHeight = root.getRootView().getHeight();
		activity.keyboardVisible = windowHeight - root.getHeight() > windowHeight / 4;
		if (activity.keyboardVisible && activity.keyBoardView.isKeypadShowing()) {
			activity.keyBoardView.hide();
		}
	}
}
