/*
 * Turns a date picked in a DatePickerDialog into a Date and its DateUtil.formatDate text, and
 * passes both to the SelectCallback.
 */
package com.cyvimex.activity.other;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.cyvimex.activity.global.SelectCallback;
import com.cyvimex.common.util.DateUtil;

import java.util.Calendar;

/**
 * 日期选择完成后, 把日期按yyyy-MM-dd交给回调
 */
class SyncDateListener implements DatePickerDialog.OnDateSetListener {
	private final SelectCallback callback;

	SyncDateListener(SelectCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// month is zero-based, as the picker reports it; hour, minute and second keep the current
		// time of day, since only the date fields are set.
		calendar.set(year, month, day);
		callback.onSelected(calendar.getTime(), DateUtil.formatDate(calendar.getTime()));
	}
}
