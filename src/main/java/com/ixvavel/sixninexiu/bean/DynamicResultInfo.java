/*
 * Response wrapper holding a status code, a message and a list of feed posts.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class DynamicResultInfo {

	private int code;
	private String message;
	private List<Dynamic> data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public List<Dynamic> getData() {
		return data;
	}
}
