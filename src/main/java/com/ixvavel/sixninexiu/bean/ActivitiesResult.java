/*
 * Answer to an activity-list request: a status code, a message, and a nested data object whose
 * list holds the ActivityInfo entries.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * 活动列表结果
 */
public class ActivitiesResult {

	private int code;
	private String message;
	private ActivitesData data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public ActivitesData getData() {
		return data;
	}

	public static class ActivitesData {

		private List<ActivityInfo> list;

		public List<ActivityInfo> getList() {
			return list;
		}
	}
}
