/*
 * Response for the push settings of followed anchors: a code, a message and the list of anchors.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * 关注主播推送设置
 */
public class FocusAnchorMsgSettingResultInfo {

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
