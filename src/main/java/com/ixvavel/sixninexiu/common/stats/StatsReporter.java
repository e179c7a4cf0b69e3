/*
 * Thin forwarders to Umeng's MobclickAgent, all static except reportPush. The Context overloads
 * name the page by the Context's simple class name, so a MainActivity reports the page
 * "MainActivity". A matching onPageEnd must therefore pass the same kind of object or that exact
 * string.
 */
package com.ixvavel.sixninexiu.common.stats;

import android.content.Context;

import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 统计上报（友盟）：页面进出、Activity 前后台、事件编号。
 */
public class StatsReporter {

	private static StatsReporter instance;

	/**
	 * Only reportPush needs an instance; the lazy creation is unsynchronized.
	 */
	public static StatsReporter getInstance() {
		if (instance == null) {
			instance = new StatsReporter();
		}
		return instance;
	}

	public static void onPageStart(String pageName) {
		MobclickAgent.onPageStart(pageName);
	}

	/**
	 * 以 Activity 的类名作页面名
	 */
	public static void onPageStart(Context context) {
		MobclickAgent.onPageStart(context.getClass().getSimpleName());
	}

	public static void onPageEnd(String pageName) {
		MobclickAgent.onPageEnd(pageName);
	}

	public static void onPageEnd(Context context) {
		MobclickAgent.onPageEnd(context.getClass().getSimpleName());
	}

	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	public static void onEvent(String eventId) {
		// Uses the application context, so it can be called where no Activity is available.
		onEvent(NineShowApplication.applicationContext, eventId);
	}

	public static void onEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	/**
	 * 推送消息的统计：action 0 为收到，sn 是消息编号
	 */
	public void reportPush(int action, String sn) {
		// The event id is built from action, so action 0 reports event "push_0" with sn as its
		// label.
		MobclickAgent.onEvent(NineShowApplication.applicationContext, "push_" + action, sn);
	}
}
