/*
 * Routes arc menu clicks by item id: 0 opens settings, 1 the flow screen, 2 reports, and any other
 * id the main screen. When the current screen is already of the target class, the click is only
 * logged.
 */
package com.cyvimex.common.base;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.cyvimex.activity.flow.FlowActivity;
import com.cyvimex.activity.main.MainActivity;
import com.cyvimex.activity.other.SettingActivity;
import com.cyvimex.activity.report.ReportMainActivity;

class PathMenuClickListener implements View.OnClickListener {
	final PathActivity activity;

	PathMenuClickListener(PathActivity arcMenuActivity) {
		activity = arcMenuActivity;
	}

	@Override
	public void onClick(View v) {
		Class target = MainActivity.class;
		switch (v.getId()) {
		case 0:
			target = SettingActivity.class;
			break;
		case 1:
			target = FlowActivity.class;
			break;
		case 2:
			target =ReportMainActivity.class;
			break;
		default:
			break;
		}
		// Compares exact classes, so a subclass of the target still opens a new screen.
		if (activity.activity.getClass() == target) {
			Log.d("robet", "the same target and source!!!");
		} else {
			Intent intent = new Intent();
			intent.setClass(activity.activity, target);
			activity.startActivity(intent);
		}
	}
}
