/*
 * Click listener for the registration screen: only the title-bar save button acts, calling the
 * activity's register, and every other view id is ignored.
 */
package com.cyvimex.activity.other;

import android.view.View;

import com.cyvimex.simple.R;

class RegSaveClickListener implements View.OnClickListener {
	final RegActivity activity;

	RegSaveClickListener(RegActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.reg_titlebar_save_btn:
			activity.register();
			break;
		default:
			break;
		}
	}
}
