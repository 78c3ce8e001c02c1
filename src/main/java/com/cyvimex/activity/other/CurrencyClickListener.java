/*
 * Opens the currency picker from the exchange form. The choice goes to a CurrencySelectListener
 * built around this listener, which can reach the activity through it.
 */
package com.cyvimex.activity.other;

import android.view.View;

import com.cyvimex.activity.global.CurrencyPicker;

/**
 * 汇率表单的币种选择
 */
class CurrencyClickListener implements View.OnClickListener {
	final SettingExchangeActivity activity;

	CurrencyClickListener(SettingExchangeActivity settingExchangeActivity) {
		this.activity = settingExchangeActivity;
	}

	@Override
	public void onClick(View view) {
		CurrencyPicker.show(activity.context, false, new CurrencySelectListener(this));
	}
}
