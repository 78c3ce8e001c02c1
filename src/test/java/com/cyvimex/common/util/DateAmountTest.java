/*
 * Pins the output of DateUtil, AmountFormatter and AmountUtil: fixed date patterns, parsing that
 * gives null on bad input, this month's bounds, reminder scheduling, two-decimal amounts, keypad
 * text and tag splitting. The at helper parses in the local time zone, so expected values match on
 * any machine.
 */
package com.cyvimex.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class DateAmountTest {

	private static Date at(String text) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
	}

	@Test
	public void datesFormatInTheCallersPatterns() throws Exception {
		Date d = at("2024-03-05 07:08:09");
		assertEquals("2024-03-05", DateUtil.format(d, "yyyy-MM-dd"));
		assertEquals("2024-03-05", DateUtil.formatDate(d));
		assertEquals("2024-03-05 07:08", DateUtil.format(d));
		assertEquals("2024-03-05 07:08", DateUtil.formatTime(d.getTime()));
		assertEquals(DateUtil.formatDate(new Date()), DateUtil.formatToday(null));
	}

	@Test
	public void parseReadsStoredTimesAndDateLabels() throws Exception {
		assertEquals(at("2024-03-05 07:08:09"), DateUtil.parseDate("2024-03-05 07:08:09"));
		assertEquals(at("2024-03-05 00:00:00"), DateUtil.parseDate("2024-03-05"));
		assertEquals(at("2024-03-05 00:00:00"), DateUtil.parse("2024-03-05", "yyyy-MM-dd"));
		assertNull(DateUtil.parseDate("abc"));
		assertNull(DateUtil.parse(null, "yyyy-MM-dd"));
	}

	@Test
	public void monthBoundsAreTheFirstAndLastDayOfThisMonth() throws Exception {
		Calendar c = Calendar.getInstance();
		String month = new SimpleDateFormat("yyyy-MM-").format(c.getTime());
		assertEquals(month + "01", DateUtil.getMonthStart());
		// getActualMaximum gives 28 to 31 for the current month, so the expected last day follows
		// the calendar; for example, February of a leap year ends on 29.
		assertEquals(month + c.getActualMaximum(Calendar.DAY_OF_MONTH), DateUtil.getMonthEnd());
	}

	@Test
	public void nextRemindIsPeriodDaysAfterTheLastAtTheRemindTimeOfDay() throws Exception {
		// Only the remind time's time of day counts: 2024-02-27 plus 3 days is 2024-03-01, because
		// 2024 is a leap year and February has 29 days, and the result is at 08:05:00, with
		// 22:30:15 dropped.
		long next = DateUtil.nextRemindTime(at("2024-02-27 22:30:15"), at("1970-01-01 08:05:00"), 3);
		assertEquals(at("2024-03-01 08:05:00").getTime(), next);
	}

	@Test
	public void amountsShowTwoDecimalsHalfUpWithADot() {
		Locale saved = Locale.getDefault();
		// German uses a comma as its decimal separator, so the dotted results show the formatters
		// ignore the default locale; the finally block restores the locale for later tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("1234.50", AmountFormatter.format(1234.5));
			assertEquals("1.01", AmountFormatter.format(1.005));
			assertEquals("¥1234.50", AmountFormatter.format("1234.5", "¥"));
			// Double.toString(1.0E7) gives "1.0E7", so the string overload has to accept
			// scientific notation and still print plain digits.
			assertEquals("¥10000000.00", AmountFormatter.format(Double.toString(1.0E7), "¥"));
			assertEquals("6.5000", AmountFormatter.format(6.5, "#0.0000"));
			assertEquals("100.00", AmountUtil.formatAmount("100.0"));
		} finally {
			Locale.setDefault(saved);
		}
	}

	@Test
	public void keypadTextParsesAndEmptyIsZero() {
		assertEquals(12.34, AmountUtil.parseAmount("12.34"), 0);
		// A trailing dot, as left in the middle of keypad entry, still parses.
		assertEquals(1.0, AmountUtil.parseAmount("1."), 0);
		assertEquals(0.0, AmountUtil.parseAmount(""), 0);
	}

	@Test
	public void splitGivesTheTagNamesAndNoneForNull() {
		assertArrayEquals(new String[] { "餐饮", "a.b" }, AmountFormatter.split("餐饮,a.b", ","));
		assertEquals(0, AmountFormatter.split(null, ",").length);
	}
}
