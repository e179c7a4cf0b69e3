/*
 * Turns a seconds timestamp string into a relative label under a day, or a date label beyond that.
 */
package com.ixvavel.sixninexiu.common.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 动态、评论的发布时间显示。
 */
public class TimeUtil {

	/**
	 * addtime 是秒级时间戳：一分钟内"刚刚"，一小时内"N分钟前"，一天内"N小时前"，
	 * 今年内"MM-dd HH:mm"，更早"yyyy-MM-dd"。不是数字时原样返回。
	 */
	public static String formatTime(String addtime) {
		if (TextUtils.isEmpty(addtime)) {
			return "";
		}
		long seconds;
		try {
			// Surrounding spaces are trimmed before parsing; text that is not a number comes back
			// unchanged.
			seconds = Long.parseLong(addtime.trim());
		} catch (NumberFormatException e) {
			return addtime;
		}
		long millis = seconds * 1000;
		// Example: a post 150 s old gives diff 150, which prints 150 / 60 = "2分钟前". A timestamp in
		// the future gives a negative diff and so "刚刚".
		long diff = (System.currentTimeMillis() - millis) / 1000;
		if (diff < 60) {
			return "刚刚";
		}
		if (diff < 3600) {
			return diff / 60 + "分钟前";
		}
		if (diff < 24 * 3600) {
			return diff / 3600 + "小时前";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		// Compares calendar years in the default time zone; only same-year posts get the
		// month-day-time form.
		String pattern = now.get(Calendar.YEAR) == then.get(Calendar.YEAR) ? "MM-dd HH:mm" : "yyyy-MM-dd";
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}
}
