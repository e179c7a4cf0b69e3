/*
 * init adds one to a saved launch counter on each call. needRating returns true a single time: the
 * first time it is asked once the counter has reached five. It records that answer so every later
 * call returns false, and both methods share one private preferences file.
 */
package com.ixvavel.sixninexiu.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvavel.sixninexiu.application.NineShowApplication;

/**
 * 启动时的记录：启动次数，用来决定何时请用户评分（只请一次）。
 */
public class AppInitializer {

	private static final String PREFS_NAME = "app_start";
	private static final String KEY_LAUNCH_COUNT = "launch_count";
	private static final String KEY_RATING_ASKED = "rating_asked";
	/** 第几次启动后请求评分 */
	private static final int RATING_LAUNCH_COUNT = 5;

	/**
	 * 每次启动调用一次
	 */
	public static void init() {
		SharedPreferences prefs = prefs();
		// apply() saves in the background, while needRating sees the new count in memory at once.
		prefs.edit().putInt(KEY_LAUNCH_COUNT, prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1).apply();
	}

	/**
	 * 启动次数够了且还没请求过评分时为 true，并记下已请求
	 */
	public static boolean needRating() {
		SharedPreferences prefs = prefs();
		// Counts 1 to 4 return false; the first check at count 5 or later returns true.
		if (prefs.getBoolean(KEY_RATING_ASKED, false)
				|| prefs.getInt(KEY_LAUNCH_COUNT, 0) < RATING_LAUNCH_COUNT) {
			return false;
		}
		// Marked before returning, so the prompt is offered only once even if the user ignores it.
		prefs.edit().putBoolean(KEY_RATING_ASKED, true).apply();
		return true;
	}

	private static SharedPreferences prefs() {
		return NineShowApplication.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
