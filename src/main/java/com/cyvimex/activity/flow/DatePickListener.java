/*
 * Bound to one date field, it opens the platform DatePickerDialog on the stored date. When a date
 * is set, it writes the date back as yyyy-MM-dd text.
 */
package com.cyvimex.activity.flow;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import com.cyvimex.simple.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Opens a date dialog at the bound date; field 1 sets the start date, 2 the end date.
 */
class DatePickListener implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

	final FlowActivity owner;
	private final Date date;
	private final int field;

	DatePickListener(FlowActivity owner, Date date, int field) {
		this.owner = owner;
		this.date = date;
		this.field = field;
	}

	@Override
	public void onClick(View v) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		new DatePickerDialog(owner, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// DatePicker months count from 0, so a month argument of 5 is written as 06.
		String text = String.format("%04d-%02d-%02d", year, month + 1, day);
		if (field == 1) {
			owner.startDate = text;
		} else {
			owner.endDate = text;
		}
		// A hand-picked date switches the time mode to custom.
		owner.timeMode = "<自定义>";
		owner.refreshSiftLabels();
		// The field is rebound by its view id and number after the change; this listener's own
		// date stays fixed at construction.
		owner.bindDatePicker(field == 1 ? R.id.stat_time_start : R.id.stat_time_end, field);
	}
}
