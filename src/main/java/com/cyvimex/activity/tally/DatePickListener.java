package com.cyvimex.activity.tally;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

/**
 * A tap on the date row opens the date picker; the picked day becomes the trade date.
 */
class DatePickListener implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

	final AbstractTallyActivity activity;

	DatePickListener(AbstractTallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showDatePicker();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		activity.setTradeDate(year, month, day);
	}
}
