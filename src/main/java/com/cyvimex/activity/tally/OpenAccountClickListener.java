/*
 * One object handles three callbacks: the screen's view clicks, the payee dialog's choice and the
 * date picker's result. A payee click fills the payees field that the dialog callback later
 * indexes, so those two calls must come in that order. Any view that is neither the payee row nor
 * the date row is treated as a save button.
 */
package com.cyvimex.activity.tally;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;

import com.cyvimex.common.util.DateUtil;
import com.cyvimex.domain.Payee;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Clicks of TallyOpenAccountActivity: the payee and date rows open their pickers, the save buttons
 * store the opening balance.
 */
class OpenAccountClickListener implements View.OnClickListener, DialogInterface.OnClickListener,
		DatePickerDialog.OnDateSetListener {

	final TallyOpenAccountActivity activity;
	private List payees;

	OpenAccountClickListener(TallyOpenAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v == activity.payeeView) {
			// The copy lets a trailing null for the "none" entry be added without touching the
			// DAO's list, and names and payees line up index for index. For example, three payees
			// give four names, and picking the last one clears the payee.
			payees = new ArrayList(activity.voucherDao.findPayees());
			String[] names = new String[payees.size() + 1];
			for (int i = 0; i < payees.size(); i++) {
				names[i] = ((Payee) payees.get(i)).getPayeeName();
			}
			names[payees.size()] = "<无>";
			payees.add(null);
			new AlertDialog.Builder(activity).setItems(names, this).show();
		} else if (v == activity.dateView) {
			Calendar c = Calendar.getInstance();
			// The picker opens on the stored trade date, or on today when none is set yet.
			c.setTime(activity.tradeDate == null ? new Date() : activity.tradeDate);
			new DatePickerDialog(activity, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH)).show();
		} else if (activity.saveVoucher()) {
			activity.showShortToast("保存成功!");
			activity.sendBroadcast(new Intent("com.cyvimex.flow.changed"));
			activity.finish();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.payee = (Payee) payees.get(which);
		activity.payeeView.setText(activity.payee == null ? "" : activity.payee.getPayeeName());
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// set keeps the current time of day, and month is zero-based as the picker delivers it.
		c.set(year, month, day);
		activity.tradeDate = c.getTime();
		activity.dateView.setText(DateUtil.formatDate(activity.tradeDate));
	}
}
