/*
 * Answer with a status code, a message and data carrying two AnchorInfo lists, the followed
 * anchors and the recommended ones; either list is null when not filled.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * 关注和推荐主播
 */
public class AttentionRecommendedResultInfo {

	private int code;
	private String message;
	private Data data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Data getData() {
		return data;
	}

	public static class Data {

		private List<AnchorInfo> follow;
		private List<AnchorInfo> recommend;

		public List<AnchorInfo> getFollow() {
			return follow;
		}

		public List<AnchorInfo> getRecommend() {
			return recommend;
		}
	}
}
