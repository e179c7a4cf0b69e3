/*
 * Badge answer: a status code and BadgesData, with no message field.
 */
package com.ixvavel.sixninexiu.bean;

public class BadgesResult {

	private int code;
	private BadgesData data;

	public int getCode() {
		return code;
	}

	public BadgesData getData() {
		return data;
	}
}
