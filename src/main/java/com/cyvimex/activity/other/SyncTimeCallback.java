/*
 * Selection callback bound to one TextView: the chosen text is written into that view, and the
 * selected object is ignored.
 */
package com.cyvimex.activity.other;

import android.widget.TextView;

import com.cyvimex.activity.global.SelectCallback;

class SyncTimeCallback implements SelectCallback {
	final SettingSyncActivity activity;
	private final TextView view;

	SyncTimeCallback(SettingSyncActivity settingSyncActivity, TextView view) {
		this.activity = settingSyncActivity;
		this.view = view;
	}

	@Override
	public void onSelected(Object obj, String text) {
		view.setText(text);
	}

}
