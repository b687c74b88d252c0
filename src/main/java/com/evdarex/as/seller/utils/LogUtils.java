/*
 * Wraps Android logging: debug messages are written only while DEBUG is true, errors always, and
 * String.valueOf turns a null message into "null".
 */
package com.evdarex.as.seller.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {
	public static boolean DEBUG = true;

	public static void debug(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void error(String tag, String msg, Throwable e) {
		Log.e(tag, String.valueOf(msg), e);
	}
}
