/*
 * Answer to the carousel-ad request: status code, message and the AdvertiseInfo list, which stays
 * null until filled.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class AdvertiseResultInfo {

	private int code;
	private String message;
	private List<AdvertiseInfo> data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public List<AdvertiseInfo> getData() {
		return data;
	}
}
