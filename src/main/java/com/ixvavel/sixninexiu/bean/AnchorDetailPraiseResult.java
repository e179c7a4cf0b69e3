/*
 * Praise-list answer holding a list of CommentData entries in data.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class AnchorDetailPraiseResult {

	private List<CommentData> data;

	public List<CommentData> getData() {
		return data;
	}
}
