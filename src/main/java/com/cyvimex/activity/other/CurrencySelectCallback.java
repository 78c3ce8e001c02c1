/*
 * Selection callback for a currency picker; it stores the chosen Currency's id on the
 * BooksActivity and shows the picker's display text in the given view.
 */
package com.cyvimex.activity.other;

import android.widget.TextView;

import com.cyvimex.activity.global.SelectCallback;
import com.cyvimex.domain.Currency;

class CurrencySelectCallback implements SelectCallback {

    final BooksActivity activity;
    private final TextView view;

    CurrencySelectCallback(final BooksActivity activity, TextView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onSelected(Object value, String displayText) {
        // The value must be a Currency; anything else throws ClassCastException.
        Currency currency = (Currency) value;

        activity.currencyId = currency.getCurrencyId();
        view.setText(displayText);
    }

}
