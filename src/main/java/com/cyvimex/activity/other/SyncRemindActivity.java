/*
 * Edits one reminder of the current book: a tally reminder for remindType "1", a backup reminder
 * otherwise. onCreate loads the saved Remind or builds a default, then shows its switch, Wi-Fi
 * option, time and period list. SyncRemindClickListener routes taps back into pickTime,
 * setRemindTime, the selectedIndex field and saveRemind. saveRemind copies the form into the
 * Remind, saves it, sets or cancels a RemindReceiver broadcast alarm and closes the screen.
 */
package com.cyvimex.activity.other;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.common.util.DateUtil;
import com.cyvimex.data.DataManager;
import com.cyvimex.domain.Remind;
import com.cyvimex.receiver.RemindReceiver;
import com.cyvimex.simple.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 提醒设置页: remindType "1" 记账提醒, "2" 备份提醒(默认). 设置时间、周期(天)和开关, 保存Remind并设定闹钟
 */
public class SyncRemindActivity extends BaseActivity {

	/** 周期列表各项对应的天数 */
	static final int[] periods = { 1, 2, 3, 7, 15, 30 };
	String remindType;
	Remind remind;
	DataManager remindDao;
	SyncRemindListAdapter adapter;
	/**
	 * Index into periods and the list adapter; saveRemind reads it, and the click listener updates
	 * it.
	 */
	int selectedIndex = 0;
	TextView timeText;
	private CheckBox enableBox, wifiBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_remind);
		// Any other value, including a missing extra, becomes "2", so the type is always "1" or
		// "2".
		remindType = "1".equals(getIntent().getStringExtra("remindType")) ? "1" : "2";
		remindDao = new DataManager(context);
		remind = remindDao.findRemind(getBookId(), remindType);
		// Nothing saved yet for this book and type: a disabled reminder with no Wi-Fi sync, a
		// 1-day period and 20:00 today.
		if (remind == null) {
			remind = new Remind();
			remind.setRemindType(remindType);
			remind.setEnable("0");
			remind.setWifiSync("0");
			remind.setRemindPeriod(periods[0]);
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 20);
			calendar.set(Calendar.MINUTE, 0);
			remind.setRemindTime(calendar.getTime());
		}
		// Maps the stored period to its list position, e.g. 7 days gives index 3; a period missing
		// from periods leaves index 0, which saveRemind would then store as 1 day.
		for (int i = 0; i < periods.length; i++) {
			if (remind.getRemindPeriod() != null && periods[i] == remind.getRemindPeriod().intValue()) {
				selectedIndex = i;
			}
		}
		SyncRemindClickListener listener = new SyncRemindClickListener(this);
		((TextView) findViewById(R.id.sync_remind_title)).setText("1".equals(remindType) ? R.string.remind_tally_title
				: R.string.remind_sync_title);
		enableBox = (CheckBox) findViewById(R.id.sync_remind_enable);
		enableBox.setChecked("1".equals(remind.getEnable()));
		wifiBox = (CheckBox) findViewById(R.id.sync_remind_wifi);
		wifiBox.setChecked("1".equals(remind.getWifiSync()));
		// The Wi-Fi option applies only to the backup type "2" and is hidden for tally reminders.
		wifiBox.setVisibility("2".equals(remindType) ? View.VISIBLE : View.GONE);
		timeText = (TextView) findViewById(R.id.sync_remind_time_text);
		timeText.setText(DateUtil.format(remind.getRemindTime(), "HH:mm"));
		timeText.setOnClickListener(listener);
		findViewById(R.id.sync_remind_save_btn).setOnClickListener(listener);
		adapter = new SyncRemindListAdapter(this, context, getResources().getStringArray(R.array.remind_periods));
		adapter.setSelectedIndex(selectedIndex);
		ListView listView = (ListView) findViewById(R.id.sync_remind_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
	}

	final void pickTime() {
		Calendar calendar = Calendar.getInstance();
		// Opens a 24-hour picker at the stored time; the choice returns through
		// SyncRemindClickListener.onTimeSet to setRemindTime.
		calendar.setTime(remind.getRemindTime());
		new TimePickerDialog(context, new SyncRemindClickListener(this), calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true).show();
	}

	final void setRemindTime(int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		// Seconds are zeroed so the reminder falls on the minute; the date part is today.
		calendar.set(Calendar.SECOND, 0);
		remind.setRemindTime(calendar.getTime());
		timeText.setText(DateUtil.format(remind.getRemindTime(), "HH:mm"));
	}

	/**
	 * 保存提醒, 开启时设定下次提醒的闹钟, 关闭时取消闹钟
	 */
	final void saveRemind() {
		remind.setEnable(enableBox.isChecked() ? "1" : "0");
		remind.setWifiSync(wifiBox.isChecked() ? "1" : "0");
		remind.setRemindPeriod(periods[selectedIndex]);
		// Saving counts as the last reminder, so nextRemindTime measures the period from now.
		remind.setLastRemindTime(new Date());
		remind.setBookId(getBookId());
		remind.setTenantId(getTenantId());
		remindDao.save(remind);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, RemindReceiver.class);
		intent.putExtra("book_id", remind.getBookId());
		intent.putExtra("tenant_id", remind.getTenantId());
		intent.putExtra("remindId", remind.getRemindId());
		intent.putExtra("remindType", remindType);
		// 与SyncService(备份, 2)和RemindShowActivity(记账, 0)的请求码一致, 新闹钟替换旧闹钟
		PendingIntent sender = PendingIntent.getBroadcast(context, "2".equals(remindType) ? 2 : 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		// Enabled: the next time is derived from now, the chosen time of day and the period in
		// days, then set as an RTC_WAKEUP alarm.
		if ("1".equals(remind.getEnable())) {
			long nextTime = DateUtil.nextRemindTime(remind.getLastRemindTime(), remind.getRemindTime(),
					remind.getRemindPeriod());
			alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, sender);
			showShortToast("系统将在" + DateUtil.formatTime(nextTime) + "提醒您。");
		} else {
			// Disabled: the same request code and FLAG_CANCEL_CURRENT match the broadcast, so
			// cancel drops any alarm set before.
			alarmManager.cancel(sender);
			showShortToast("提醒已关闭。");
		}
		finish();
	}
}
