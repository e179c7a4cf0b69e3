/*
 * One row of the anchor ranking, with nickname, avatar and a score kept as a string, so any
 * numeric ordering has to parse the score first.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 豪华房PK主播排行
 */
public class DeluxePKRankAnchor {

	private String nickname;
	private String headimage;
	private String score;

	public String getNickname() {
		return nickname;
	}

	public String getHeadimage() {
		return headimage;
	}

	public String getScore() {
		return score;
	}
}
