/*
 * Gates SDK log output on a static flag that starts false, so nothing reaches logcat until
 * setEnabled(true) is called. log and i write at info level; d and debug write at debug level.
 */
package com.jalvatia.util;

import android.util.Log;

/**
 * SDK日志，enableLogging打开
 */
public class Logger {
	private static boolean enabled = false;

	public static void setEnabled(boolean enabled) {
		Logger.enabled = enabled;
	}

	public static void log(String tag, String message) {
		if (enabled) {
			Log.i(tag, message);
		}
	}

	public static void i(String tag, String message) {
		log(tag, message);
	}

	public static void d(String tag, String message) {
		if (enabled) {
			Log.d(tag, message);
		}
	}

	public static void debug(String tag, String message) {
		d(tag, message);
	}
}
