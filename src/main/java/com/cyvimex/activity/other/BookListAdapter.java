/*
 * Lists books, one row per Book with its name and a button. Tapping the button hands that row's
 * book to a BookClickListener built with this adapter.
 */
package com.cyvimex.activity.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvimex.domain.Book;
import com.cyvimex.simple.R;

import java.util.List;

/**
 * 账本列表适配器; 当前账本的按钮显示“当前”
 */
class BookListAdapter extends BaseAdapter {
	final BooksActivity activity;
	List books;
	private LayoutInflater inflater;

	BookListAdapter(BooksActivity booksActivity, Context context, List books) {
		this.activity = booksActivity;
		this.books = books;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are rebound in full, including a new listener, so a reused row never
			// acts on the book it showed before.
			convertView = inflater.inflate(R.layout.book_list_item, parent, false);
		}
		Book book = (Book) books.get(position);
		((TextView) convertView.findViewById(R.id.book_list_name)).setText(book.getBookName());
		TextView button = (TextView) convertView.findViewById(R.id.book_list_btn);
		// The label comes from comparing bookId with the activity's bookId using equals. For
		// example, ids 3 and 3 show 当前, and any other id shows 切换.
		button.setText(book.getBookId().equals(activity.getBookId()) ? "当前" : "切换");
		button.setOnClickListener(new BookClickListener(this, book));
		return convertView;
	}
}
