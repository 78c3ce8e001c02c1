/*
 * Answers with the tapped position, replacing PickBook's default answer of 0, then closes the book
 * list.
 */
package com.cyvimex.activity.global;

import android.view.View;
import android.widget.AdapterView;

class BookItemClickListener implements AdapterView.OnItemClickListener {
	final PickBook activity;

	BookItemClickListener(PickBook pickBook) {
		activity = pickBook;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		activity.answer(position);
		activity.finish();
	}
}
