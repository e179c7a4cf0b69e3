/*
 * Response wrapper with a status code, a message and the list of about-me items. The list is
 * returned as stored and stays null if it was never assigned.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class DynamicAboutMeInfoResult {

	private int code;
	private String message;
	private List<DynamicAboutMeInfo> data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public List<DynamicAboutMeInfo> getData() {
		return data;
	}
}
