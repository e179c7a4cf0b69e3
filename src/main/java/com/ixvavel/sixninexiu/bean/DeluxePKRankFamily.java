/*
 * One row of the family ranking, pairing the family badge with a string score.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 豪华房PK家族排行
 */
public class DeluxePKRankFamily {

	private String fbadge; // 家族徽章（名称）
	private String score;

	public String getFbadge() {
		return fbadge;
	}

	public String getScore() {
		return score;
	}
}
