/*
 * Carries a numeric code and a message, both exposed through getters only.
 */
package com.ixvavel.sixninexiu.bean;

public class CommentResult {

	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
