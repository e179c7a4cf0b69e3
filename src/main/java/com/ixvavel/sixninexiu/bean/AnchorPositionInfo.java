/*
 * Same-city anchor answer: data holds AnchorInfo entries and is null when absent.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * 同城主播
 */
public class AnchorPositionInfo {

	private List<AnchorInfo> data;

	public List<AnchorInfo> getData() {
		return data;
	}
}
