/*
 * Top-level wrapper whose data field holds the family rankings.
 */
package com.ixvavel.sixninexiu.bean;

public class FamilyRank {

	private FamilyRankData data;

	public FamilyRankData getData() {
		return data;
	}
}
