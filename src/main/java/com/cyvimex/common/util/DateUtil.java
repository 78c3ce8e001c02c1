package com.cyvimex.common.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static final String DATE = "yyyy-MM-dd";

	public static final String MINUTE = "yyyy-MM-dd HH:mm";

	public static final String SECOND = "yyyy-MM-dd HH:mm:ss";

	/** The date in the given pattern; "" for none. */
	public static String format(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	public static String format(Date date) {
		return format(date, MINUTE);
	}

	public static String formatDate(Date date) {
		return format(date, DATE);
	}

	public static String formatTime(long millis) {
		return format(new Date(millis), MINUTE);
	}

	public static String formatToday(Context context) {
		return formatDate(new Date());
	}

	/** First day of the current month, yyyy-MM-dd. */
	public static String getMonthStart() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		return formatDate(c.getTime());
	}

	/** Last day of the current month, yyyy-MM-dd. */
	public static String getMonthEnd() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return formatDate(c.getTime());
	}

	/** null when the text does not start with a date in the pattern. */
	public static Date parse(String text, String pattern) {
		if (text == null)
			return null;
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** A stored date-time (yyyy-MM-dd HH:mm:ss) or a date label (yyyy-MM-dd); null for neither. */
	public static Date parseDate(String text) {
		Date date = parse(text, SECOND);
		return date != null ? date : parse(text, DATE);
	}

	/** periodDays after the last remind, at the time of day of remindTime. */
	public static long nextRemindTime(Date lastRemindTime, Date remindTime, Integer periodDays) {
		Calendar time = Calendar.getInstance();
		time.setTime(remindTime);
		Calendar c = Calendar.getInstance();
		c.setTime(lastRemindTime);
		c.add(Calendar.DAY_OF_MONTH, periodDays);
		c.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
		c.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
