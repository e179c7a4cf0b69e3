/*
 * PK-zone response envelope: code, message and one PKPrefecture payload, returned as stored.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * PK专区
 */
public class PKPerfectureResult {

	private int code;
	private String message;
	private PKPrefecture data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public PKPrefecture getData() {
		return data;
	}
}
