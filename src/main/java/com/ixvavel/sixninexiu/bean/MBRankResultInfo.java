/*
 * Ranking response: code, message and a Data holder whose day list carries UserBase entries,
 * returned as stored.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class MBRankResultInfo {

	private int code;
	private String message;
	private Data data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Data getData() {
		return data;
	}

	public static class Data {

		private List<UserBase> day;

		public List<UserBase> getDay() {
			return day;
		}
	}
}
