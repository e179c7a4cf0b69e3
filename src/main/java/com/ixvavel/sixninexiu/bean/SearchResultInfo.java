/*
 * Wraps one SearchInfo under data; it carries no code field.
 */
package com.ixvavel.sixninexiu.bean;

public class SearchResultInfo {

	private SearchInfo data;

	public SearchInfo getData() {
		return data;
	}
}
