/*
 * Forwards each log level to android.util.Log only while the static DEBUG flag is true; the flag
 * starts false, so nothing is logged until it is set.
 */
package com.bp.sdkmini.util;

/**
 * SDK 日志：只有 DEBUG 打开时（BPSetLog）才写入 android.util.Log
 */
public class Log {

	/**
	 * Public, mutable and read on every call, so a change takes effect on the next log call.
	 */
	public static boolean DEBUG = false;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.e(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.w(tag, msg);
		}
	}
}
