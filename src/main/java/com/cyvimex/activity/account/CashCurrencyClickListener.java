/*
 * Opens the currency picker when the currency text is clicked, passing a CurrencyCallback bound to
 * the owner. Clicks on any other view id do nothing.
 */
package com.cyvimex.activity.account;

import android.view.View;

import com.cyvimex.activity.global.CurrencyPicker;
import com.cyvimex.simple.R;

class CashCurrencyClickListener implements View.OnClickListener {

	final OnlineAccount owner;
	
	CashCurrencyClickListener(OnlineAccount cashAccount){
		this.owner = cashAccount;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_online_currency_text:
			CurrencyPicker.show(this.owner.context, false,
					new CurrencyCallback(owner));
			break;
		}

	}

}
