/*
 * Currency picker callback for the account form: it stores the chosen Currency's id on the form
 * and shows the picker's text.
 */
package com.cyvimex.activity.account;

import com.cyvimex.activity.global.SelectCallback;
import com.cyvimex.domain.Currency;

class CurrencyCallback implements SelectCallback {

	final OnlineAccount owner;

	CurrencyCallback(OnlineAccount owner) {
		this.owner = owner;
	}

	@Override
	public void onSelected(Object value, String text) {
		owner.currencyId = ((Currency) value).getCurrencyId();
		owner.currencyText.setText(text);
	}
}
