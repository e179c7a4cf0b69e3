/*
 * Reports whether a deluxe room needs a password through a nested Data holder, whose password
 * value is compared as a string.
 */
package com.ixvavel.sixninexiu.bean;

public class DeluxeRoomGetPwdResult {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {

		private String password; // "1" 需要密码

		public String getPassword() {
			return password;
		}
	}
}
