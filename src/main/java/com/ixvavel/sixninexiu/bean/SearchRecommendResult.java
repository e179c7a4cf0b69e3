/*
 * Envelope pairing an int code with a list of recommended AnchorInfo.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class SearchRecommendResult {

	private int code;
	private List<AnchorInfo> data;

	public int getCode() {
		return code;
	}

	public List<AnchorInfo> getData() {
		return data;
	}
}
