/*
 * Screen for clearing the data of the current book. It shows the user name (or an offline
 * placeholder), the book name and a password field, and the clear button's listener calls back
 * into this activity. showClearConfirm opens a dialog naming the book, and hands cancel and
 * confirm to separate listener classes that receive this activity.
 */
package com.cyvimex.activity.other;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvimex.data.DataManager;
import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.simple.R;
import com.cyvimex.widget.DialogBuilder;

/**
 * 清空数据
 * 
 */
public class ClearDataActivity extends BaseActivity {
	/**
	 * Message codes for ClearDataHandler.
	 */
	private final int msgSuccess = 0;
	private final int msgError = 1;
	EditText passwordEdit;
	private TextView usernameText, bookText;
	private ImageView clearButton;
	DataManager subjectDao;
	Handler handler = new ClearDataHandler(this);
	private View.OnClickListener clickListener = new ClearDataButtonListener(this);

	private void initDelegate() {
		usernameText = (TextView) findViewById(R.id.cleardata_username_text);
		bookText = (TextView) findViewById(R.id.cleardata_book_text);
		passwordEdit = (EditText) findViewById(R.id.cleardata_password_edit);
		clearButton = (ImageView) findViewById(R.id.cleardata_title_clear_btn);
		clearButton.setOnClickListener(clickListener);
	}

	private void initData() {
		subjectDao = new DataManager(context);
		// In offline mode there is no user to show, so a fixed string resource is displayed
		// instead.
		if (getSession().isOffline()) {
			usernameText.setText(R.string.ck_show_account);
		} else {
			usernameText.setText(getSession().getUser().getUsername());
		}
		bookText.setText(getBook().getBookName());
	}

	final void showClearConfirm() {
		DialogBuilder builder = new DialogBuilder(context);
		// The book name here comes from DataManager.getBook(), while initData uses the activity's
		// getBook().
		builder.setTitle("清空数据").setMessage("你确认要清空账本:" + subjectDao.getBook().getBookName() + "下的数据么?").setNegativeButton("取消",
				new ClearDataDismissListener(this)).setPositiveButton("确定",
				new ClearDataConfirmListener(this));
		builder.create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_clear_data);
		// Views must be bound before initData writes into them.
		initDelegate();
		initData();
	}
}
