/*
 * Response for the family hall: a nested Data with the list of families and, as a separate field,
 * the user's own family, both typed as FamilyHallInfo.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class FamilyHallResultInfo {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {

		private List<FamilyHallInfo> familyList;
		private FamilyHallInfo userFamily; // 我的家族

		public List<FamilyHallInfo> getFamilyList() {
			return familyList;
		}

		public FamilyHallInfo getUserFamily() {
			return userFamily;
		}
	}
}
