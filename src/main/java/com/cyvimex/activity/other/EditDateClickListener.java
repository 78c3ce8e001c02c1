/*
 * Opens a date picker preset to the date in the form's date text and writes the picked date back
 * to that same text. The text therefore acts as both input and output, in yyyy-MM-dd form.
 */
package com.cyvimex.activity.other;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import com.cyvimex.common.util.DateUtil;

import java.util.Calendar;

/**
 * 汇率表单的日期选择, 写回 yyyy-MM-dd
 */
class EditDateClickListener implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
	final SettingExchangeActivity activity;

	EditDateClickListener(SettingExchangeActivity settingExchangeActivity) {
		this.activity = settingExchangeActivity;
	}

	@Override
	public void onClick(View view) {
		Calendar c = Calendar.getInstance();
		c.setTime(DateUtil.parse(activity.dateText.getText().toString(), "yyyy-MM-dd"));
		// Calendar months and DatePickerDialog months are both zero-based, so no month adjustment
		// is needed in either direction.
		new DatePickerDialog(activity.context, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.set(year, month, day);
		activity.dateText.setText(DateUtil.format(c.getTime(), "yyyy-MM-dd"));
	}
}
