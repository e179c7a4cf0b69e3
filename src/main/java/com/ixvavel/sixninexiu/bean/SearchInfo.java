/*
 * Search result: a count kept apart from either list's size, the matched anchors and recommended
 * anchors.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * 搜索结果
 */
public class SearchInfo {

	private int count;
	private List<AnchorInfo> list;
	private List<AnchorInfo> recommend;

	public int getCount() {
		return count;
	}

	public List<AnchorInfo> getList() {
		return list;
	}

	public List<AnchorInfo> getRecommend() {
		return recommend;
	}
}
