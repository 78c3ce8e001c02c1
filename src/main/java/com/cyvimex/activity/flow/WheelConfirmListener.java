package com.cyvimex.activity.flow;

import android.content.DialogInterface;

import com.cyvimex.common.util.DateUtil;
import com.cyvimex.simple.R;
import com.cyvimex.widget.wheel.WheelView;

import java.util.Calendar;

/**
 * Sets the date range of the chosen time mode (本周, 本月, 上周, 上月, 本季, 上季, 今年). Weeks run
 * Monday to Sunday; quarters start in January, April, July and October.
 */
class WheelConfirmListener implements DialogInterface.OnClickListener {

	final FlowActivity owner;
	private final WheelView wheel;
	private final String[] modes;

	WheelConfirmListener(FlowActivity owner, WheelView wheel, String[] modes) {
		this.owner = owner;
		this.wheel = wheel;
		this.modes = modes;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int item = wheel.getCurrentItem();
		Calendar c = Calendar.getInstance();
		if (item == 0 || item == 2) {
			// back to Monday (DAY_OF_WEEK: Sunday 1 ... Saturday 7)
			c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7) - (item == 2 ? 7 : 0));
			owner.startDate = DateUtil.formatDate(c.getTime());
			c.add(Calendar.DAY_OF_MONTH, 6);
		} else {
			// months per period: 本月/上月 1, 本季/上季 3, 今年 12
			int months = item <= 3 ? 1 : (item <= 5 ? 3 : 12);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.MONTH, c.get(Calendar.MONTH) / months * months);
			if (item == 3 || item == 5) {
				c.add(Calendar.MONTH, -months);
			}
			owner.startDate = DateUtil.formatDate(c.getTime());
			c.add(Calendar.MONTH, months);
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		owner.endDate = DateUtil.formatDate(c.getTime());
		owner.timeMode = modes[item];
		owner.refreshSiftLabels();
		owner.bindDatePicker(R.id.stat_time_start, 1);
		owner.bindDatePicker(R.id.stat_time_end, 2);
		dialog.dismiss();
	}
}
