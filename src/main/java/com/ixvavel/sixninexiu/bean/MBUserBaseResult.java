/*
 * Room user-list response; its Data keeps ordinary users and managers in two separate UserBase
 * lists, each returned as stored and null if unassigned.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * 房间用户列表
 */
public class MBUserBaseResult {

	private int code;
	private Data data;

	public int getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	public static class Data {

		private List<UserBase> user;
		private List<UserBase> manager;

		public List<UserBase> getUser() {
			return user;
		}

		public List<UserBase> getManager() {
			return manager;
		}
	}
}
