/*
 * Pairs a status code with a single AnchorInfo payload.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 主播信息结果
 */
public class DynamicAnchorInfo {

	private int code;
	private AnchorInfo data;

	public int getCode() {
		return code;
	}

	public AnchorInfo getData() {
		return data;
	}
}
