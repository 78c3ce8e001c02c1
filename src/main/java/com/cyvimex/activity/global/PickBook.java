package com.cyvimex.activity.global;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.domain.Book;
import com.cyvimex.simple.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择账簿: lists the names of "bookList" and answers the login with the "position" of the book picked.
 */
public class PickBook extends BaseActivity {

	/**
	 * The login waits for this answer, so it is set before any pick: leaving by back answers the first book.
	 */
	final void answer(int position) {
		setResult(RESULT_OK, new Intent().putExtra("position", position));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_book);
		answer(0);
		List names = new ArrayList();
		for (Object book : (List) getIntent().getSerializableExtra("bookList")) {
			names.add(((Book) book).getBookName());
		}
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new BookItemClickListener(this));
	}
}
