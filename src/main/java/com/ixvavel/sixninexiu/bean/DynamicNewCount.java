/*
 * Response carrying a code, a message and a nested Data with the new-item count. The count is a
 * string, so numeric use needs parsing and a null check.
 */
package com.ixvavel.sixninexiu.bean;

public class DynamicNewCount {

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

		private String count;

		public String getCount() {
			return count;
		}
	}
}
