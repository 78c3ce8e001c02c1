/*
 * Shows a reminder dialog for a stored Remind when launched with book, tenant and remind ids as
 * intent extras. onCreate reads the extras and opens the dialog, and onCreateDialog loads the user
 * and the Remind and builds the message from the days since the last reminder. Either button calls
 * scheduleAlarm and then finishes the activity. scheduleAlarm stamps the reminder with the current
 * time and saves it. When the reminder has a nonzero period, it also arms the next RemindReceiver
 * broadcast.
 */
package com.cyvimex.activity.other;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.common.core.Logger;
import com.cyvimex.common.util.DateUtil;
import com.cyvimex.common.util.DialogUtil;
import com.cyvimex.data.DataManager;
import com.cyvimex.domain.Remind;
import com.cyvimex.domain.User;
import com.cyvimex.receiver.RemindReceiver;
import com.cyvimex.widget.DialogBuilder;

import java.util.Date;

/**
 * 记账重复提醒页
 */
public class RemindShowActivity extends BaseActivity {

	private int bookId;
	private int tenantId;
	private int remindId;
	private User user;
	private final int remindDialogId=1;
	private DataManager dataStore;
	Remind remind;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		bookId=getIntent().getIntExtra("book_id", 0);
		tenantId=getIntent().getIntExtra("tenant_id", 0);
		// These extra keys, including "remindId", match the ones scheduleAlarm puts on the
		// RemindReceiver intent; a missing extra falls back to 0.
		remindId=getIntent().getIntExtra("remindId", 0);
		dataStore=new DataManager(context);
		showDialog(remindDialogId);//启动
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		user=dataStore.findUser(tenantId);
		remind=(Remind)dataStore.findById(remindId, Remind.class);
		// 距上次提醒的天数
		int terms=(int)((System.currentTimeMillis()-remind.getLastRemindTime().getTime())/86400000L);
		String msg="";
		String buttonText="";
		// terms counts whole days rounded down, e.g. a last reminder 3.5 days ago (302400000 ms)
		// gives 302400000/86400000 = 3. Any type other than "1" takes the sync branch, which is
		// the only branch that reads the user's nickname.
		if(remind.getRemindType().equals("1")){//让用户记账
			msg="您至少"+terms+"天未记账了!";
			buttonText="记账";
		}else{//同步远端服务器
			msg="亲爱的"+user.getNickname()+",你已经"+terms+"天未同步数据了!";
			buttonText="同步";
		}
		DialogBuilder dialogBuilder=new DialogBuilder(context);
		dialogBuilder.setTitle(msg)
					 .setStyle(1)
					 .setMessage(msg+"最近都消费了些什么呢?")
					 .setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						// Cancel does exactly what the positive button does: the reminder still
						// counts as shown and the next alarm is still set.
						@Override
						public void onClick(DialogInterface d, int which) {
							scheduleAlarm(RemindShowActivity.this);
							finish();
						}
					})
					 .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface d, int which) {
							scheduleAlarm(RemindShowActivity.this);//开启下次的自动提醒
							finish();
						}
					});
		Dialog dialog = dialogBuilder.create();
		dialog.show();
		return dialog;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * 更新remind的lastRemindTime并设置下次提醒的闹钟
	 */
	private void scheduleAlarm(Context context) {
		// The new last-reminder time is written first because nextRemindTime below computes the
		// next alarm from it.
		remind.setLastRemindTime(new Date());
		dataStore.update(remind);//更新remind
		// With a period of 0 the new time is still saved, but no further alarm is set.
		if(remind.getRemindPeriod()!=0){//设定提醒时间
			AlarmManager mgr=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent intent=new Intent(context,RemindReceiver.class);
			intent.putExtra("book_id", remind.getBookId());
			intent.putExtra("tenant_id", remind.getTenantId());
			intent.putExtra("remindId", remind.getRemindId());
			// Request code 0 with FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent
			// for RemindReceiver and builds a new one carrying these extras; extras are not
			// compared when matching.
			PendingIntent sender=PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			long millSeconds=DateUtil.nextRemindTime(remind.getLastRemindTime(),remind.getRemindTime(),remind.getRemindPeriod());
			String time=DateUtil.formatTime(millSeconds);
			Logger.debug("jdoe","SyncService updateSyncAlarm()  set Alarm at:"+time);
			mgr.set(AlarmManager.RTC_WAKEUP, millSeconds, sender);
			DialogUtil.showToast(context,"系统将在"+time+"提醒您记账。");
		}
	}
}
