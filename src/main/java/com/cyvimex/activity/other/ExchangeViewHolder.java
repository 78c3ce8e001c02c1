/*
 * Holds the three text views of one exchange list row, plus a reference to its adapter.
 */
package com.cyvimex.activity.other;

import android.widget.TextView;

/**
 * 汇率列表视图持有者
 */
class ExchangeViewHolder {
	final ExchangeListAdapter adapter;

	TextView updateTimeView;
	TextView currencyNameView;
	TextView exchangeValueView;

	ExchangeViewHolder(ExchangeListAdapter exchangeListAdapter) {
		this.adapter = exchangeListAdapter;
	}
}
