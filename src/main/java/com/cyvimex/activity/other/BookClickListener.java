/*
 * Handles a tap on one book row: when the adapter's list holds only one book it shows a short
 * toast and stops, otherwise it hands that book to the activity's selectBook.
 */
package com.cyvimex.activity.other;

import android.view.View;

import com.cyvimex.domain.Book;

/**
 * 帐本按钮单击事件监听器
 * 
 * 
 */
class BookClickListener implements View.OnClickListener {
	final BookListAdapter owner;
	private final Book book;

	BookClickListener(BookListAdapter bookListAdapter, Book book) {
		this.owner = bookListAdapter;
		this.book = book;
	}

	@Override
	public void onClick(View view) {
		if (owner.books.size() == 1) {
			owner.activity.showShortToast("默认账本不可操作!");
			return;
		}

		owner.activity.selectBook(book);
	}
}
