/*
 * Mobile live-list response: an int code, a message and the AnchorInfo list, returned as stored
 * rather than copied.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * 手机直播列表
 */
public class MBLiveListResultInfo {

	private int code;
	private String message;
	private List<AnchorInfo> data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public List<AnchorInfo> getData() {
		return data;
	}
}
