/*
 * Lists payees from local storage and edits them through an inline form, which is shown for add
 * and edit and hidden on cancel or success. When the session is offline, saves go straight to the
 * local store and post to handler. Otherwise they start PayeeAddThread or PayeeUpdateThread.
 * handler closes the progress dialog, reloads the list and broadcasts com.cyvimex.setting.changed.
 * Deleting is an update with deleted set to "1". In add mode the first successful add returns the
 * new id to the caller and finishes.
 */
package com.cyvimex.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.common.core.HttpClient;
import com.cyvimex.common.core.HttpResponse;
import com.cyvimex.common.util.DialogUtil;
import com.cyvimex.data.DataManager;
import com.cyvimex.domain.Payee;
import com.cyvimex.simple.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对象(商家)管理。带 "payee_add"=true 打开时直接新增, 并以 add_payee_id 返回新对象。
 */
public class SettingPayeesActivity extends BaseActivity {
	EditText payeeName, email, mobile, im, remark;
	/**
	 * New payees store this as a string, for example 0 becomes "0".
	 */
	int groupCode = 0;
	HttpClient requestHelper;
	Map requestParams = new HashMap();
	String syncUrl;
	DataManager payeeDao;
	private View formLayout;
	private ListView listView;
	private List payees;
	/** 正在修改的对象, 新增时为 null **/
	private Payee editingPayee;
	boolean addMode = false;

	/**
	 * 1 新增完成(obj 为新对象id), 3 修改或删除完成, 9 服务器返回错误
	 */
	Handler handler = new Handler() {
		// Code 1 finishes the screen only in add mode; otherwise it falls through to the same
		// refresh as code 3. msg.obj is cast to Integer, so whatever posts code 1 must put the new
		// id there as an Integer.
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissProgressDialog();
			if (msg.what == 9) {
				showShortToast(msg.getData().getString("text"));
				return;
			}
			if (msg.what == 1 && addMode) {
				setResult(RESULT_CANCELED, new Intent().putExtra("add_payee_id", ((Integer) msg.obj).intValue()));
				finish();
				return;
			}
			showShortToast("保存成功!");
			// Hiding the form and reloading keeps the list in step with storage after any add,
			// edit or delete.
			formLayout.setVisibility(View.GONE);
			reloadPayees();
			sendBroadcast(new Intent("com.cyvimex.setting.changed"));
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.payees_add_btn:
				showForm(null);
				break;
			case R.id.payee_save_btn:
				savePayee();
				break;
			// Any other clicked view, here the cancel button, just hides the form without saving
			// anything.
			default:
				formLayout.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * Builds a new payee with fixed defaults (not deleted, not favourite, version 0, the current
	 * book and tenant) and then adds the trimmed form fields.
	 */
	final Payee createPayee() {
		Payee payee = new Payee();
		payee.setDeleted("0");
		payee.setBookId(getBookId());
		payee.setTenantId(getTenantId());
		payee.setVer(0);
		payee.setGroupCode(groupCode + "");
		payee.setFavorite("0");
		readForm(payee);
		return payee;
	}

	private void readForm(Payee payee) {
		payee.setPayeeName(payeeName.getText().toString().trim());
		payee.setEmail(email.getText().toString().trim());
		payee.setMobile(mobile.getText().toString().trim());
		payee.setIm(im.getText().toString().trim());
		payee.setRemark(remark.getText().toString().trim());
	}

	private void showForm(Payee payee) {
		// Remembers which payee the form is editing; null means the next save adds a new one.
		editingPayee = payee;
		payeeName.setText(payee == null ? "" : payee.getPayeeName());
		email.setText(payee == null ? "" : payee.getEmail());
		mobile.setText(payee == null ? "" : payee.getMobile());
		im.setText(payee == null ? "" : payee.getIm());
		remark.setText(payee == null ? "" : payee.getRemark());
		formLayout.setVisibility(View.VISIBLE);
		payeeName.requestFocus();
	}

	private void savePayee() {
		// The name is trimmed first, so a name made only of spaces counts as empty.
		if ("".equals(payeeName.getText().toString().trim())) {
			showShortToast("对象名称不能为空!");
			DialogUtil.startShakeAnimation(context, payeeName);
		} else if (editingPayee != null) {
			// readForm writes into the same object held in payees, so the list entry changes
			// before the update is confirmed.
			readForm(editingPayee);
			update(editingPayee);
		} else if (getSession().isOffline()) {
			// Offline add: the id returned by insert goes straight into message 1.
			handler.sendMessage(handler.obtainMessage(1, payeeDao.insert(createPayee())));
		} else {
			DialogUtil.showProgressDialog(context, "对象新增", "正在新增对象!");
			new PayeeAddThread(this).start();
		}
	}

	/** 修改或删除(deleted="1"): 本地直接保存, 否则先上传 **/
	private void update(Payee payee) {
		if (getSession().isOffline()) {
			payeeDao.update(payee);
			handler.sendEmptyMessage(3);
		} else {
			DialogUtil.showProgressDialog(context, "对象修改", "正在提交对象!");
			new PayeeUpdateThread(this, payee).start();
		}
	}

	private void reloadPayees() {
		// payees and the adapter's names share positions, and onContextItemSelected relies on that
		// to map a pressed row back to its Payee.
		payees = payeeDao.findPayees();
		List names = new ArrayList();
		for (int i = 0; i < payees.size(); i++) {
			names.add(((Payee) payees.get(i)).getPayeeName());
		}
		listView.setAdapter(new ArrayAdapter(context, R.layout.simple_listitem, R.id.text, names));
	}

	/**
	 * Returns false for code "9999" and posts nothing. Any other code posts message 9 with the
	 * server text and returns true.
	 */
	public boolean handleResponse(HttpResponse response) {
		if ("9999".equals(response.getCode())) {
			return false;
		}
		Message msg = handler.obtainMessage(9);
		// getData creates the bundle when the message has none, so the text can be added in place.
		msg.getData().putString("text", response.getMessage());
		handler.sendMessage(msg);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_payees);
		payeeDao = new DataManager(context);
		requestHelper = new HttpClient();
		syncUrl = getString(R.string.zx);
		formLayout = findViewById(R.id.payees_form_layout);
		payeeName = (EditText) findViewById(R.id.payee_name_edit);
		email = (EditText) findViewById(R.id.payee_email_edit);
		mobile = (EditText) findViewById(R.id.payee_mobile_edit);
		im = (EditText) findViewById(R.id.payee_im_edit);
		remark = (EditText) findViewById(R.id.payee_remark_edit);
		findViewById(R.id.payees_add_btn).setOnClickListener(clickListener);
		findViewById(R.id.payee_save_btn).setOnClickListener(clickListener);
		findViewById(R.id.payee_cancel_btn).setOnClickListener(clickListener);
		listView = (ListView) findViewById(R.id.payees_listview);
		listView.setEmptyView(findViewById(R.id.payees_empty));
		listView.setOnCreateContextMenuListener(this);
		reloadPayees();
		// addMode is read after the first reload, so the existing list is already drawn behind the
		// empty form.
		addMode = getIntent().getBooleanExtra("payee_add", false);
		if (addMode) {
			showForm(null);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, 0, 0, "编辑");
		menu.add(0, 1, 1, "删除");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Payee payee = (Payee) payees.get(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
		if (item.getItemId() == 0) {
			showForm(payee);
		} else {
			// Delete sets the flag and reuses the update path, so offline it reports as message 3,
			// just like an edit.
			payee.setDeleted("1");
			update(payee);
		}
		return super.onContextItemSelected(item);
	}
}
