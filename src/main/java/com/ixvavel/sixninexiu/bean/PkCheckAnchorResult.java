/*
 * Outcome of a PK anchor check: an int code and a message.
 */
package com.ixvavel.sixninexiu.bean;

public class PkCheckAnchorResult {

	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
