/*
 * OK button listener: calls returnTags, which sets the result and finishes the picker.
 */
package com.cyvimex.activity.global;

import android.view.View;

class TagOkClickListener implements View.OnClickListener {
	final PickTagActivity activity;

	TagOkClickListener(PickTagActivity pickTagActivity) {
		activity = pickTagActivity;
	}

	@Override
	public void onClick(View v) {
		activity.returnTags();
	}
}
