/*
 * Lets the user pick a date range and run a sync through SyncService, and shows the progress and
 * the stored sync log. startSync refuses offline sessions and repeated starts. It then sets
 * syncing, posts message 0 to SyncMessageHandler and arms a Timer with SyncTimeoutTask for five
 * minutes. SyncStatusReceiver listens for com.cyvimex.sync.message broadcasts for as long as the
 * screen exists. onSyncError cancels that timer and restores the controls, and stopSync re-enables
 * the buttons and reloads the log list.
 */
package com.cyvimex.activity.other;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.common.util.DateUtil;
import com.cyvimex.data.DataManager;
import com.cyvimex.service.SyncService;
import com.cyvimex.simple.R;
import com.cyvimex.widget.DialogBuilder;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

/**
 * 同步设置页: 选择同步时间段, 启动SyncService, 显示同步步骤和同步日志
 */
public class SettingSyncActivity extends BaseActivity {

	/** 同步超时(毫秒), 超时后按同步失败处理 */
	private final long syncTimeout = 5 * 60 * 1000L;
	/**
	 * syncTimeout is 5 × 60 × 1000 = 300000 ms.
	 */
	Handler syncHandler = new SyncMessageHandler(this);
	boolean syncing = false;
	int syncProgress = 0;
	Timer syncTimer;
	DataManager bookDao;
	private SyncStatusReceiver statusReceiver = new SyncStatusReceiver(this);
	private View.OnClickListener clickListener = new SettingSyncClickListener(this);
	private TextView startTimeText, endTimeText, stepText;
	private View syncButton, titleSyncButton;
	private ProgressBar progressBar;
	private SyncLogAdapter logAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_sync);
		bookDao = new DataManager(context);
		startTimeText = (TextView) findViewById(R.id.sync_start_time_text);
		endTimeText = (TextView) findViewById(R.id.sync_end_time_text);
		stepText = (TextView) findViewById(R.id.sync_step_text);
		progressBar = (ProgressBar) findViewById(R.id.sync_progress);
		syncButton = findViewById(R.id.sync_sync_btn);
		titleSyncButton = findViewById(R.id.sync_titlebar_sync_btn);
		startTimeText.setOnClickListener(clickListener);
		endTimeText.setOnClickListener(clickListener);
		syncButton.setOnClickListener(clickListener);
		titleSyncButton.setOnClickListener(clickListener);
		Calendar calendar = Calendar.getInstance();
		endTimeText.setText(DateUtil.formatDate(calendar.getTime()));
		// The end date defaults to today and the start date to one month earlier. Calendar.add
		// clamps the day, so the 31st of a month goes back to the last day of a shorter previous
		// month.
		calendar.add(Calendar.MONTH, -1);
		startTimeText.setText(DateUtil.formatDate(calendar.getTime()));
		logAdapter = new SyncLogAdapter(this, context, bookDao.findSyncLogs(getTenantId()));
		((ListView) findViewById(R.id.sync_log_list)).setAdapter(logAdapter);
		// The receiver is registered in onCreate and removed in onDestroy, so broadcasts that
		// arrive while the activity is stopped still reach it.
		registerReceiver(statusReceiver, new IntentFilter("com.cyvimex.sync.message"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(statusReceiver);
		// syncTimer is null until the first startSync, which is why it is checked.
		if (syncTimer != null) {
			syncTimer.cancel();
		}
		super.onDestroy();
	}

	final void startSync() {
		// An offline session gets a dialog offering registration instead of a sync.
		if (getSession().isOffline()) {
			DialogBuilder builder = new DialogBuilder(context);
			builder.setTitle("同步").setStyle(1).setMessage(getString(R.string.sync_register_first))
					.setNegativeButton("取消", new DismissClickListener(this))
					.setPositiveButton("注册", new SwitchUserDialogListener(this));
			builder.create().show();
			return;
		}
		// A second tap during a sync does nothing, so each run has one service start and one
		// timer.
		if (syncing) {
			return;
		}
		syncing = true;
		syncHandler.sendEmptyMessage(0);
		syncTimer = new Timer();
		syncTimer.schedule(new SyncTimeoutTask(this), syncTimeout);
		Intent intent = new Intent(context, SyncService.class);
		// intValue is called on both ids, so neither may be null.
		intent.putExtra("book_id", getBookId().intValue());
		intent.putExtra("tenant_id", getTenantId().intValue());
		// The dates are sent as the text shown in the fields, which is in DateUtil.formatDate's
		// format.
		intent.putExtra("startTime", startTimeText.getText().toString());
		intent.putExtra("endTime", endTimeText.getText().toString());
		startService(intent);
	}

	final void pickTime(TextView view) {
		Calendar calendar = Calendar.getInstance();
		// If the field cannot be parsed, the picker opens on today's date.
		Date date = DateUtil.parse(view.getText().toString(), DateUtil.DATE);
		if (date != null) {
			calendar.setTime(date);
		}
		new DatePickerDialog(context, new SyncDateListener(new SyncTimeCallback(this, view)),
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	final void onSyncStart() {
		syncButton.setEnabled(false);
		titleSyncButton.setEnabled(false);
		progressBar.setVisibility(View.VISIBLE);
		showSyncStep(getString(R.string.sync_start), 0);
	}

	final void showSyncStep(String text, int what) {
		// The step value is kept in syncProgress and also used as the progress bar position.
		syncProgress = what;
		stepText.setText(text);
		progressBar.setProgress(what);
	}

	final void stopSync() {
		progressBar.setVisibility(View.GONE);
		syncButton.setEnabled(true);
		titleSyncButton.setEnabled(true);
		logAdapter.setLogs(bookDao.findSyncLogs(getTenantId()));
		logAdapter.notifyDataSetChanged();
	}

	final void onSyncError() {
		showShortToast("同步失败!");
		if (syncTimer != null) {
			syncTimer.cancel();
		}
		stopSync();
		stepText.setText(R.string.sync_failed);
	}
}
