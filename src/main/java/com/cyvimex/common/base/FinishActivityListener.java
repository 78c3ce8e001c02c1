/*
 * Click listener that finishes the screen it was created for; back buttons use it.
 */
package com.cyvimex.common.base;

import android.view.View;

class FinishActivityListener implements View.OnClickListener {
	final BaseActivity activity;

	FinishActivityListener(BaseActivity baseActivity) {
		activity = baseActivity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
