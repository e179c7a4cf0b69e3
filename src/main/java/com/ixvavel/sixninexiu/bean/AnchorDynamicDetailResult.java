/*
 * Answer with a status code, a message and a single Dynamic in data.
 */
package com.ixvavel.sixninexiu.bean;

public class AnchorDynamicDetailResult {

	private int code;
	private String message;
	private Dynamic data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Dynamic getData() {
		return data;
	}
}
