/*
 * Routes taps on the reminder page to SyncRemindActivity: the time text opens the time picker, the
 * save button saves, a list row picks the period, and a set time goes to setRemindTime.
 */
package com.cyvimex.activity.other;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TimePicker;

import com.cyvimex.simple.R;

/**
 * 提醒设置页的点击、周期选择和时间选择
 */
class SyncRemindClickListener implements View.OnClickListener, AdapterView.OnItemClickListener,
		TimePickerDialog.OnTimeSetListener {
	final SyncRemindActivity activity;

	SyncRemindClickListener(SyncRemindActivity syncRemindActivity) {
		this.activity = syncRemindActivity;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sync_remind_time_text:
			activity.pickTime();
			break;
		case R.id.sync_remind_save_btn:
			activity.saveRemind();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// selectedIndex is what saveRemind stores; the adapter's copy only marks the row, and
		// notifyDataSetChanged redraws it.
		activity.selectedIndex = position;
		activity.adapter.setSelectedIndex(position);
		activity.adapter.notifyDataSetChanged();
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		activity.setRemindTime(hourOfDay, minute);
	}
}
