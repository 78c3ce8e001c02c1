/*
 * Verbose, debug and info output reaches android.util.Log only after setDebug receives "true" in
 * any letter case, while error always logs. Messages pass through String.valueOf, so null prints
 * as "null".
 */
package com.cyvimex.common.core;

import android.util.Log;

public class Logger {

	private static final String TAG = "cyvimex";

	private static boolean debug = false;

	public static void setDebug(String value) {
		debug = "true".equalsIgnoreCase(value);
	}

	public static void log(String tag, String msg) {
		if (debug)
			Log.v(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		if (debug)
			Log.d(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		if (debug)
			Log.i(tag, String.valueOf(msg));
	}

	public static void info(String msg) {
		info(TAG, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
