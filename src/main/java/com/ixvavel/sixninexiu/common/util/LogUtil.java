/*
 * Thin wrappers over android.util.Log at debug, info or warn level. String.valueOf turns a null
 * message into "null", so Log never receives null.
 */
package com.ixvavel.sixninexiu.common.util;

import android.util.Log;

/**
 * 日志输出。只给消息时用默认 tag。
 */
public class LogUtil {

	private static final String TAG = "NineShow";

	public static void log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void warn(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}
}
