package com.cyvimex.activity.account;

import android.view.View;

import com.cyvimex.activity.global.CurrencyPicker;
import com.cyvimex.simple.R;

class CreditCurrencyClickListener implements View.OnClickListener{

	final CreditAccount owner;
	
	CreditCurrencyClickListener(CreditAccount cashAccount){
		this.owner = cashAccount;
	}
	
	@Override
	public void onClick(View v) {
		// Only the credit currency text opens the picker; clicks on other view ids do nothing.
		switch (v.getId()) {
		case R.id.account_credit_currency_text:
			CurrencyPicker.show(owner.context, false,
					new CurrencyPickListener(
							CreditCurrencyClickListener.this));
			break;
		}
		
	}

}
