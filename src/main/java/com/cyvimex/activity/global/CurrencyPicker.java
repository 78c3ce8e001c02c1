package com.cyvimex.activity.global;

import android.content.Context;

import com.cyvimex.common.support.SessionManager;
import com.cyvimex.domain.Currency;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of the session's currencies, shown as "name(code)". With withAll a leading "<全部>" entry
 * passes null.
 */
public class CurrencyPicker {

	public static void show(Context ctx, boolean withAll, SelectCallback cb) {
		List values = new ArrayList();
		if (withAll) {
			values.add(null);
		}
		values.addAll(SessionManager.getInstance(ctx).getCurrencies().values());
		String[] texts = new String[values.size()];
		for (int i = 0; i < texts.length; i++) {
			Currency c = (Currency) values.get(i);
			texts[i] = c == null ? "<全部>" : c.getCurrencyName() + "(" + c.getCode() + ")";
		}
		PickListener.showWheel(ctx, values, texts, cb);
	}
}
