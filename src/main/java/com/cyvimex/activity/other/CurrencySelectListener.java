/*
 * Receives a currency picked in a selection dialog and writes it to the activity reached through
 * the owning click listener: the currency id goes into currencyId and the shown label into
 * currencyText.
 */
package com.cyvimex.activity.other;

import com.cyvimex.activity.global.SelectCallback;
import com.cyvimex.domain.Currency;

/**
 * 选择币种监听器
 * 
 * 
 */
class CurrencySelectListener implements SelectCallback {
	final CurrencyClickListener owner;

	CurrencySelectListener(CurrencyClickListener currencyClickListener) {
		this.owner = currencyClickListener;
	}

	// 单击后所做的事情
	@Override
	public void onSelected(Object obj, String text) {
		Currency currency = (Currency) obj;
		owner.activity.currencyId = currency.getCurrencyId();
		owner.activity.currencyText.setText(text);
	}

}
