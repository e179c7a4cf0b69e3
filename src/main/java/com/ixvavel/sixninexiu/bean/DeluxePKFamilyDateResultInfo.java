/*
 * Wraps a list of family PK anchors in a nested Data holder. The list reuses DeluxePKGrandPkAnchor
 * as its element type, so family entries and single-anchor entries share one shape.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class DeluxePKFamilyDateResultInfo {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {

		private List<DeluxePKGrandPkAnchor> grandPkFamilyAnchor;

		public List<DeluxePKGrandPkAnchor> getGrandPkFamilyAnchor() {
			return grandPkFamilyAnchor;
		}
	}
}
