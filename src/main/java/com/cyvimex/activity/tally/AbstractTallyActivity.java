/*
 * Base of the tally screens: holds the entry being edited (biz type, amount, accounts, category,
 * payee, tags, date, remark, picture) and the views that show it, bound by the setup methods after
 * setContentView. A field tap goes through onFieldClick, which lists DataManager rows in a dialog
 * whose PickListener carries the code and rows that onPicked takes; onPicked fills the field or
 * opens an add screen for a result. loadAccount and loadCategory fill defaults, initTemplateViews
 * must run before a new template's views are bound, and onActivityResult handles only the picture
 * requests 0 and 1 itself.
 */
package com.cyvimex.activity.tally;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvimex.activity.account.AccountActivity;
import com.cyvimex.activity.global.PickTagActivity;
import com.cyvimex.activity.other.CategoryAddActivity;
import com.cyvimex.activity.other.SettingPayeesActivity;
import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.common.core.Logger;
import com.cyvimex.common.util.DateUtil;
import com.cyvimex.common.util.DialogUtil;
import com.cyvimex.common.util.StorageUtil;
import com.cyvimex.data.DataManager;
import com.cyvimex.domain.Account;
import com.cyvimex.domain.BizType;
import com.cyvimex.domain.Payee;
import com.cyvimex.domain.Subject;
import com.cyvimex.domain.Tag;
import com.cyvimex.simple.R;
import com.cyvimex.widget.KeyBoardView;
import com.cyvimex.widget.OnToggleListener;
import com.cyvimex.widget.RemarkView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Shared state and pickers of the four tally screens. Picker codes are the request codes of the
 * screens' onActivityResult: 10 category, 11 account, 12 counter account, 13 payee; 0 camera, 1 gallery.
 */
public abstract class AbstractTallyActivity extends BaseActivity implements OnToggleListener {

	DataManager tallyService;

	BizType bizType;
	/**
	 * Decides the category side in categoryCate and the interest-category case of loadCategory.
	 */
	int bizTypeId;
	Double amount;
	Account account;
	Account counterAccount;
	Subject category;
	Payee payee;
	List tags;
	/**
	 * Null means now to both the date picker and setTradeDate.
	 */
	Date tradeTime;
	String remark;
	String imagePath;
	Bitmap imageBitmap;

	ImageView iconView;
	TextView amountText, accountText, counterAccountText, categoryText, payeeText, dateText, tagsEdit;
	TextView interestEdit, fromAmountText, toAmountText, rateText, fromCurrencyText, toCurrencyText;
	KeyBoardView keyboard;
	RemarkView remarkHelper;
	/**
	 * Set only by pickImage for the camera; onActivityResult reads its path for request 0.
	 */
	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tallyService = new DataManager(this);
	}

	/**
	 * The keypad and the remark field of the tally layouts are found here, so that subclasses can
	 * bind the keypad right after setContentView.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		keyboard = (KeyBoardView) findViewById(R.id.tally_keyboard_view);
		remarkHelper = (RemarkView) findViewById(R.id.tally_remark_view);
		// This activity receives the keypad's visibility changes in onToggle.
		keyboard.setOnVisibilityListener(this);
	}

	void setupAccountText(int id, View.OnClickListener l) {
		accountText = (TextView) findViewById(id);
		accountText.setOnClickListener(l);
	}

	void setupCounterAccountText(int id, View.OnClickListener l) {
		counterAccountText = (TextView) findViewById(id);
		counterAccountText.setOnClickListener(l);
	}

	void setupCategoryText(int id, View.OnClickListener l) {
		categoryText = (TextView) findViewById(id);
		categoryText.setOnClickListener(l);
	}

	void setupPayeeText(int id, View.OnClickListener l) {
		payeeText = (TextView) findViewById(id);
		payeeText.setOnClickListener(l);
	}

	void setupTagText(int id, View.OnClickListener l) {
		tagsEdit = (TextView) findViewById(id);
		tagsEdit.setOnClickListener(l);
	}

	void setupButton(int id, View.OnClickListener l) {
		findViewById(id).setOnClickListener(l);
	}

	/** A tap on the layout opens a date picker that sets tradeTime and the date text. */
	void setupDateView(int layoutId, int textId) {
		dateText = (TextView) findViewById(textId);
		findViewById(layoutId).setOnClickListener(new DatePickListener(this));
	}

	void setupInterestEdit(int id) {
		interestEdit = (TextView) findViewById(id);
	}

	void setupFromAmountText(int amountId, int currencyId) {
		fromAmountText = (TextView) findViewById(amountId);
		fromCurrencyText = (TextView) findViewById(currencyId);
	}

	void setupToAmountText(int amountId, int currencyId) {
		toAmountText = (TextView) findViewById(amountId);
		toCurrencyText = (TextView) findViewById(currencyId);
	}

	void setupRateText(int id) {
		rateText = (TextView) findViewById(id);
	}

	/** Forgets the fields and views of the template inflated before, so none of them is saved with the next one. */
	void initTemplateViews() {
		account = null;
		counterAccount = null;
		category = null;
		// The views are nulled so showAccount and showCategory skip them until the new template
		// binds its own; payeeText, tagsEdit and dateText stay bound.
		accountText = counterAccountText = categoryText = null;
		interestEdit = fromAmountText = toAmountText = rateText = fromCurrencyText = toCurrencyText = null;
	}

	/** The tag names joined with ",", the text buildTags parses back. */
	void showTags(List tags) {
		StringBuilder text = new StringBuilder();
		// Null or empty tags clear the text; tags A and B give "A,B".
		for (int i = 0; tags != null && i < tags.size(); i++) {
			text.append(i > 0 ? "," : "").append(((Tag) tags.get(i)).getTagName());
		}
		tagsEdit.setText(text);
	}

	String formatAccountName(Integer accountType, String subjectName) {
		return subjectName;
	}

	String formatCategoryName(Subject subject) {
		return subject == null ? "" : subject.getSubjectName();
	}

	void showAlert(String message) {
		DialogUtil.showAlert(context, message);
	}

	void showAlertRes(int resId) {
		showAlert(getString(resId));
	}

	protected void openTagPicker() {
		openActivityForResult(new Intent(context, PickTagActivity.class), 5);
	}

	/** Income-side biz types take an income category ("3"), the others an expense one ("4"). */
	final String categoryCate() {
		// E.g. bizTypeId 12 gives "3", any unlisted id such as 20 gives "4".
		return bizTypeId == 11 || bizTypeId == 12 || bizTypeId == 13 || bizTypeId == 71 || bizTypeId == 92 ? "3" : "4";
	}

	/** Opens the picker of the clicked field; false when v is not one of them. */
	final boolean onFieldClick(View v) {
		if (v == accountText || v == counterAccountText) {
			List rows = tallyService.listAccounts();
			// The names array has one extra last item; picking it makes which equal rows.size(),
			// which onPicked treats as add.
			showPicker(v == accountText ? 11 : 12, rows, names(rows, "subjectName", "新建账户"));
		} else if (v == categoryText) {
			List rows = tallyService.listSubjects(categoryCate());
			showPicker(10, rows, names(rows, "subjectName", "新建类别"));
		} else if (v == payeeText) {
			// Copied so that a null can be appended: with n payees, rows holds n+1 and names n+2,
			// "<无>" at n picks the null row and clears the payee, and "新建对象" at n+1 opens the add
			// screen.
			List rows = new ArrayList(tallyService.findPayees());
			String[] names = new String[rows.size() + 2];
			for (int i = 0; i < rows.size(); i++) {
				names[i] = ((Payee) rows.get(i)).getPayeeName();
			}
			rows.add(null);
			names[names.length - 2] = "<无>";
			names[names.length - 1] = "新建对象";
			showPicker(13, rows, names);
		} else if (v == tagsEdit) {
			openTagPicker();
		} else if (v == iconView) {
			// Code 0 with no rows; onPicked checks code 0 before touching rows.
			new AlertDialog.Builder(context).setTitle("选择照片")
					.setItems(R.array.portrait_select, new PickListener(this, 0, null)).show();
		} else {
			return false;
		}
		return true;
	}

	private static String[] names(List rows, String key, String addText) {
		String[] names = new String[rows.size() + 1];
		for (int i = 0; i < rows.size(); i++) {
			// String.valueOf turns a missing key into the text "null" rather than failing.
			names[i] = String.valueOf(((Map) rows.get(i)).get(key));
		}
		names[rows.size()] = addText;
		return names;
	}

	private void showPicker(int code, List rows, String[] names) {
		new AlertDialog.Builder(context).setItems(names, new PickListener(this, code, rows)).show();
	}

	/** Item which of picker code: a row sets the field and its text, the last item opens the add screen. */
	final void onPicked(int code, List rows, int which) {
		if (code == 0) {
			// Item 0 of the photo dialog takes a picture, any other item opens the gallery.
			pickImage(which == 0);
		} else if (which >= rows.size()) {
			Intent intent;
			if (code == 10) {
				// category_model 11 for the income side, 20 for the expense side.
				intent = new Intent(context, CategoryAddActivity.class).putExtra("category_add", true)
						.putExtra("category_model", "3".equals(categoryCate()) ? 11 : 20);
			} else if (code == 13) {
				intent = new Intent(context, SettingPayeesActivity.class).putExtra("payee_add", true);
			} else {
				// Codes 11 and 12 open the account form with no account_type; the new account
				// returns under the same code.
				intent = new Intent(context, AccountActivity.class);
			}
			openActivityForResult(intent, code);
		} else if (code == 13) {
			payee = (Payee) rows.get(which);
			payeeText.setText(payee == null ? "" : payee.getPayeeName());
		} else {
			// String.valueOf then Integer.valueOf parses subjectId whether the row stores it as a
			// number or a String.
			Integer subjectId = Integer.valueOf(String.valueOf(((Map) rows.get(which)).get("subjectId")));
			if (code == 10) {
				showCategory((Subject) tallyService.findById(subjectId, Subject.class));
			} else {
				// Code 12 fills the counter side, 11 the main side.
				showAccount(code == 12, tallyService.findAccount(subjectId));
			}
		}
	}

	/** The account form for request 11 or 12; accountType 6 / 7 asks for a receivable / payable account. */
	final void openAccountForm(int code, int accountType) {
		openActivityForResult(new Intent(context, AccountActivity.class).putExtra("account_type", accountType), code);
	}

	/** Puts an account on the main or counter side with its name and, on the exchange template, its currency. */
	final void showAccount(boolean counter, Account a) {
		// The main side pairs with the from currency, the counter side with the to currency, as on
		// the exchange template.
		TextView text = counter ? counterAccountText : accountText;
		TextView currency = counter ? toCurrencyText : fromCurrencyText;
		if (counter) {
			counterAccount = a;
		} else {
			account = a;
		}
		// The field is set even when its view is absent, so the template in use decides only what
		// is shown.
		if (text != null) {
			text.setText(tallyService.getAccountName(a));
		}
		if (currency != null && a != null) {
			currency.setText(tallyService.findCurrencyName(a.getSubjectId()));
		}
	}

	final void showCategory(Subject subject) {
		category = subject;
		if (categoryText != null) {
			categoryText.setText(formatCategoryName(subject));
		}
	}

	/** The default account: the first listed one that is not already on the other side. */
	final void loadAccount(boolean counter) {
		// Skips the account already on the other side: with account 5 chosen and accounts 5 and 8
		// listed, the counter side gets 8; if none fits, nothing changes.
		Account other = counter ? account : counterAccount;
		for (Object row : tallyService.listAccounts()) {
			Account a = tallyService.findAccount(Integer.valueOf(String.valueOf(((Map) row).get("subjectId"))));
			if (a != null && (other == null || !a.getAccountId().equals(other.getAccountId()))) {
				showAccount(counter, a);
				return;
			}
		}
	}

	/** The default category of the biz type; for 70/71 the interest category of the debt account. */
	final void loadCategory() {
		// The counter account's coSubjectId names its interest category and takes priority over
		// the first listed one.
		if ((bizTypeId == 70 || bizTypeId == 71) && counterAccount != null && counterAccount.getCoSubjectId() != null) {
			showCategory((Subject) tallyService.findById(counterAccount.getCoSubjectId(), Subject.class));
			return;
		}
		List rows = tallyService.listSubjects(categoryCate());
		// With no categories of that side, the current category stays.
		if (!rows.isEmpty()) {
			showCategory((Subject) tallyService.findById(
					Integer.valueOf(String.valueOf(((Map) rows.get(0)).get("subjectId"))), Subject.class));
		}
	}

	final void setTradeDate(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// Starting from the existing trade time keeps its time of day; only year, zero-based month
		// and day change.
		c.setTime(tradeTime == null ? new Date() : tradeTime);
		c.set(year, month, day);
		tradeTime = c.getTime();
		dateText.setText(DateUtil.formatDate(tradeTime));
	}

	final void showDatePicker() {
		Calendar c = Calendar.getInstance();
		c.setTime(tradeTime == null ? new Date() : tradeTime);
		new DatePickerDialog(context, new DatePickListener(this), c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void pickImage(boolean camera) {
		if (!camera) {
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
			return;
		}
		try {
			// The file name is the current time in milliseconds; any failure is only logged and no
			// camera is started.
			photoFile = new File(StorageUtil.getAppStorageDir(), System.currentTimeMillis() + ".jpg");
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
					.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile)), 0);
		} catch (Exception e) {
			Logger.error("robet", "AbstractTallyActivity takePhoto " + e);
		}
	}

	/** Opens the attached picture full size; false when there is none. */
	final boolean openImage() {
		if (imagePath == null) {
			return false;
		}
		openActivity(new Intent(context, TallyImageActivity.class).putExtra("image", imagePath));
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// && binds tighter than ||, so a camera result needs only RESULT_OK while a gallery result
		// also needs a data URI; request codes 5 and 10 to 13 skip this block.
		if (resultCode == RESULT_OK && (requestCode == 0 || requestCode == 1 && data != null && data.getData() != null)) {
			if (requestCode == 0) {
				// The camera wrote into photoFile through EXTRA_OUTPUT, so data is not read.
				imagePath = photoFile.getPath();
			} else if ("content".equals(data.getData().getScheme())) {
				// A content URI is resolved through its _data column; with no row, imagePath
				// becomes null.
				Cursor cursor = getContentResolver().query(data.getData(), new String[] { "_data" }, null, null, null);
				imagePath = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
				if (cursor != null) {
					cursor.close();
				}
			} else {
				imagePath = data.getData().getPath();
			}
			// When decoding gives null, iconView keeps its previous picture.
			imageBitmap = DialogUtil.decodeSampledBitmap(imagePath);
			if (imageBitmap != null) {
				iconView.setImageBitmap(imageBitmap);
			}
		}
		// Every result, pictures included, still reaches the base class.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the open keypad and is consumed; only a second Back reaches the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK && keyboard != null && keyboard.isKeypadShowing()) {
			keyboard.hide();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** The keypad and the soft keyboard are not shown together. */
	@Override
	public void onToggle(boolean showable) {
		// showable true hides the soft keyboard of the focused view; with no focus nothing
		// happens.
		if (showable && getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
