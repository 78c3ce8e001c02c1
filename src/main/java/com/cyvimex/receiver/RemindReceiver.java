/*
 * Handles an alarm broadcast for a stored reminder. It loads the Remind row named by the remindId
 * extra and, depending on that row's remind type, either starts SyncService for a backup or opens
 * RemindShowActivity, passing on tenant_id, book_id and remindId in both cases.
 */
package com.cyvimex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvimex.activity.other.RemindShowActivity;
import com.cyvimex.common.base.EntityDao;
import com.cyvimex.common.core.Logger;
import com.cyvimex.domain.Remind;
import com.cyvimex.service.SyncService;

/**
 * @description 提醒广播处理
 *
 */
public class RemindReceiver extends BroadcastReceiver {
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// A missing extra gives 0, which still goes to findById; when no row matches, the null
		// check below ends the broadcast.
		int remindId = intent.getIntExtra("remindId", 0);
		Logger.debug("devlog", "RemindReceiver onReceive remindId=" +remindId);
		
		EntityDao dao = new EntityDao(context);
		Remind remind = (Remind) dao.findById(remindId, Remind.class);
		if(remind == null){
			Logger.debug("devlog", "RemindReceiver onReceive remind==null");
			return ;
		}

		// The type is read from the stored row, not from the remindType extra the alarm also
		// carries: "2" goes to the backup service, "1" to the reminder screen, and any other value
		// is only logged.
		if(remind.getRemindType().equals("2")){ //备份提醒
			Intent intentService = new Intent(context,SyncService.class);  
			intentService.putExtra("tenant_id", intent.getIntExtra("tenant_id", 0));
			intentService.putExtra("book_id", intent.getIntExtra("book_id", 0));
			intentService.putExtra("remindId", remindId);
			context.startService(intentService);
		}else if(remind.getRemindType().equals("1")){ //记账显示提醒
			Intent intentShow = new Intent(context,RemindShowActivity.class);  
			intentShow.putExtra("tenant_id", intent.getIntExtra("tenant_id", 0));
			intentShow.putExtra("book_id", intent.getIntExtra("book_id", 0));
			intentShow.putExtra("remindId", remindId);
			// A receiver's Context has no activity task of its own, so starting an activity from
			// it needs FLAG_ACTIVITY_NEW_TASK.
			intentShow.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentShow);
		}else{
			Logger.debug("devlog", "RemindReceiver onReceive receive one error message!!!");
			return ;
		}
		
	}

}
