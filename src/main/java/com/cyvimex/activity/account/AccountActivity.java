package com.cyvimex.activity.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.simple.R;

/**
 * Hosts the account form. Int extra "account_type" picks the kind (absent: the user picks cash,
 * credit card or online; 1, 2, 3); Integer extras "account_id" and "subject_id" edit an account.
 * Started for a result, it returns "account_add_id".
 */
public class AccountActivity extends BaseActivity {

	static final int[] kindIds = { R.id.account_kind_cash, R.id.account_kind_credit,
			R.id.account_kind_online };

	OnlineAccount form;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_host);
		form = (OnlineAccount) findViewById(R.id.account_form);
		form.setReturnResult(getCallingActivity() != null);
		form.bindSaveClick(findViewById(R.id.account_save_btn));
		Intent intent = getIntent();
		if (intent.hasExtra("account_id")) {
			((TextView) findViewById(R.id.title_tv)).setText("修改账户");
			form.setEditorData(intent.getIntExtra("account_id", 0), intent.getIntExtra("subject_id", 0));
		} else if (intent.hasExtra("account_type")) {
			form.setAccountType(intent.getIntExtra("account_type", 1));
		} else {
			View.OnClickListener listener = new KindClickListener(this);
			for (int id : kindIds) {
				findViewById(id).setOnClickListener(listener);
			}
			selectKind(1);
			return;
		}
		findViewById(R.id.account_kind_layout).setVisibility(View.GONE);
	}

	/**
	 * Account type 1 cash, 2 credit card, 3 online.
	 */
	void selectKind(int type) {
		form.setAccountType(type);
		for (int i = 0; i < kindIds.length; i++) {
			findViewById(kindIds[i]).setBackgroundColor(i + 1 == type ? Color.LTGRAY : Color.TRANSPARENT);
		}
	}
}
