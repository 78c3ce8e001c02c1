/*
 * Lists the current user's books and lets the user switch the current book or, when offline, add
 * one. Switching saves the id in preferences, updates the data layer, sends two change broadcasts
 * and closes the screen. Adding creates a demo book, renames it, applies any chosen currency,
 * saves it and reloads the list.
 */
package com.cyvimex.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvimex.activity.global.CurrencyPicker;
import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.common.util.DialogUtil;
import com.cyvimex.common.util.UserPrefs;
import com.cyvimex.data.DataManager;
import com.cyvimex.domain.Book;
import com.cyvimex.simple.R;

/**
 * 账本: 列表与切换当前账本; 本地(体验)用户可新增账本并选择币种
 */
public class BooksActivity extends BaseActivity {
	/**
	 * Stays null until set outside this class; while it is null, addBook keeps the demo book's own
	 * currency.
	 */
	Integer currencyId;
	private DataManager bookDao;
	private ListView listView;
	private EditText nameEdit;

	final void selectBook(Book book) {
		UserPrefs.create(context).setBookId(book.getBookId());
		bookDao.selectBook(book);
		// The setting and main change broadcasts go out after the preference and data layer are
		// updated, so anything reacting to them sees the new book.
		sendBroadcast(new Intent("com.cyvimex.setting.changed"));
		sendBroadcast(new Intent("com.cyvimex.main.changed"));
		showShortToast("已切换到账本:" + book.getBookName());
		finish();
	}

	private void reloadBooks() {
		listView.setAdapter(new BookListAdapter(this, context, bookDao.listBooks(getCurrentUser())));
	}

	/** 新账本带有默认的类别和账户 **/
	private void addBook() {
		String name = nameEdit.getText().toString().trim();
		// The name is trimmed first, so a name of only spaces is also rejected.
		if ("".equals(name)) {
			showShortToast("账本名称不能为空!");
			DialogUtil.startShakeAnimation(context, nameEdit);
			return;
		}
		Book book = bookDao.createDemoBook(getTenantId(), getCurrentUser().getUserId());
		book.setBookName(name);
		if (currencyId != null) {
			book.setCurrencyId(currencyId);
		}
		// The name and currency change after createDemoBook has built the book, so update is
		// needed to store them.
		bookDao.update(book);
		nameEdit.setText("");
		reloadBooks();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_books);
		bookDao = new DataManager(context);
		listView = (ListView) findViewById(R.id.books_listview);
		nameEdit = (EditText) findViewById(R.id.book_name_edit);
		final TextView currencyText = (TextView) findViewById(R.id.book_currency_text);
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves two views: the currency text opens the picker, and any other
				// view, the add button here, adds a book.
				if (v.getId() == R.id.book_currency_text) {
					CurrencyPicker.show(context, false, new CurrencySelectCallback(BooksActivity.this, currencyText));
				} else {
					addBook();
				}
			}
		};
		currencyText.setOnClickListener(clickListener);
		findViewById(R.id.book_add_btn).setOnClickListener(clickListener);
		// 没有新增账本的服务器接口, 只有本地用户可以新增
		findViewById(R.id.book_add_layout).setVisibility(getSession().isOffline() ? View.VISIBLE : View.GONE);
		reloadBooks();
	}
}
