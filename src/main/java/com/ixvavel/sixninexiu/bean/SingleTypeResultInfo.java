/*
 * Single-channel response: code, message and an AnchorInfo list, returned as stored rather than
 * copied.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * 单个频道
 */
public class SingleTypeResultInfo {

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
