/*
 * Room-manager response: code, message and a Data holder whose list carries the managers as
 * UserBase entries, returned as stored.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * 我的房管
 */
public class MyManagerInfo {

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

		private List<UserBase> list;

		public List<UserBase> getList() {
			return list;
		}
	}
}
