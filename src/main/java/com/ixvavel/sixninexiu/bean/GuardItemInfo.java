/*
 * Wraps a GuardItem list; getData returns the stored list itself.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class GuardItemInfo {

	private List<GuardItem> data;

	public List<GuardItem> getData() {
		return data;
	}
}
