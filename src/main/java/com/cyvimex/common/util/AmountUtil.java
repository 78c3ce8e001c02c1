package com.cyvimex.common.util;

public class AmountUtil {

	/** Keypad text ("12.34", "1.", "0.00") as a number; empty text is 0. */
	public static Double parseAmount(String text) {
		return text == null || text.length() == 0 ? 0.0 : Double.valueOf(text);
	}

	/** Double.toString text ("100.0") in two decimals ("100.00"). */
	public static String formatAmount(String amount) {
		return AmountFormatter.format(parseAmount(amount));
	}
}
