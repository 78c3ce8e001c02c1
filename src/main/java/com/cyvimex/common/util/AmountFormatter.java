package com.cyvimex.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class AmountFormatter {

	public static final String PATTERN = "#0.00";

	/** Two decimals, half up, always with a '.' so the text parses back. */
	public static String format(Double value) {
		return format(value, PATTERN);
	}

	public static String format(Double value, String pattern) {
		DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(BigDecimal.valueOf(value));
	}

	/** The currency symbol before the amount text (Double.toString form) in two decimals. */
	public static String format(String amount, String symbol) {
		return (symbol == null ? "" : symbol) + format(Double.valueOf(amount));
	}

	/** The parts of s between sep; none for a null or empty s. */
	public static String[] split(String s, String sep) {
		return s == null || s.length() == 0 ? new String[0] : s.split(java.util.regex.Pattern.quote(sep));
	}
}
