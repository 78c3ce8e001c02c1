/*
 * Feeds the exchange-rate list, one row per Exchange, showing its update date as yyyy-MM-dd, the
 * currency name prefixed with 1, and the rate with four decimals. Inflated rows keep their text
 * views in an ExchangeViewHolder set as the view tag, so recycled rows skip the lookups. The
 * currency name comes from the activity's dataStore, looked up by the exchange's currency id.
 * setExchanges only swaps the backing list and does not refresh the list view itself.
 */
package com.cyvimex.activity.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvimex.common.util.AmountFormatter;
import com.cyvimex.common.util.DateUtil;
import com.cyvimex.domain.Currency;
import com.cyvimex.domain.Exchange;
import com.cyvimex.simple.R;

import java.util.List;

/**
 * 汇率管理适配器
 * 
 * 
 */
class ExchangeListAdapter extends BaseAdapter {
	final SettingExchangeActivity activity;


	/**
	 * Raw list whose elements getView casts to Exchange; any other element type throws
	 * ClassCastException there.
	 */
	private List exchanges;
	private LayoutInflater inflater;

	public ExchangeListAdapter(SettingExchangeActivity settingExchangeActivity,
			Context context, List exchanges) {
		super();
		activity = settingExchangeActivity;
		this.exchanges = exchanges;
		this.inflater = LayoutInflater.from(context);
	}

	public void setExchanges(List exchanges) {
		this.exchanges = exchanges;
	}

	@Override
	public int getCount() {
		return exchanges.size();
	}

	/**
	 * Returns the position, not the Exchange, so callers get an index back.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Exchange exchange = (Exchange) exchanges.get(position);

		ExchangeViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rate_list_item, parent,
					false);
			holder = new ExchangeViewHolder(this);
			holder.updateTimeView = (TextView) convertView
					.findViewById(R.id.exchange_list_update_time);
			holder.currencyNameView = (TextView) convertView
					.findViewById(R.id.exchange_list_currency_name);
			holder.exchangeValueView = (TextView) convertView
					.findViewById(R.id.exchange_list_exchange_value);
			convertView.setTag(holder);
		} else {
			holder = (ExchangeViewHolder) convertView.getTag();
		}

		// 更新时间
		holder.updateTimeView.setText(DateUtil.format(exchange.getUpdateTime(),
				"yyyy-MM-dd"));

		// The lookup must find a Currency for this id, because the next line calls getCurrencyName
		// on the result.
		Currency currency = (Currency) activity.dataStore.findById(exchange
				.getCurrencyId().intValue(), Currency.class);
		holder.currencyNameView.setText("1" + currency.getCurrencyName());

		// 汇率值
		holder.exchangeValueView.setText(AmountFormatter.format(exchange
				.getRate(), "#0.0000"));

		return convertView;
	}
}
