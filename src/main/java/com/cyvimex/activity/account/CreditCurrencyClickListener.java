package com.cyvimex.activity.account;

import android.view.View;

import com.cyvimex.activity.global.CurrencyPicker;
import com.cyvimex.simple.R;

class CreditCurrencyClickListener implements View.OnClickListener{

	final OnlineAccount owner;
	
	CreditCurrencyClickListener(OnlineAccount cashAccount){
		this.owner = cashAccount;
	}
	
	@Override
	public void onClick(View v) {
		// Only the currency text opens the picker; clicks on other view ids do nothing.
		switch (v.getId()) {
		case R.id.account_online_currency_text:
			CurrencyPicker.show(owner.context, false,
					new CurrencyCallback(owner));
			break;
		}
		
	}

}
