/*
 * One family join request: the applicant's id, name and avatar, the family name, the grade to
 * grant, the user level and a preformatted apply time. Both levels are strings, so ordering or
 * comparing them needs parsing.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 家族申请
 */
public class FamilyManagerAuditData {

	private String uid;
	private String nickname;
	private String headimage;
	private String fname;
	private String identity; // 颁发的等级
	private String level; // 用户等级
	private String applytime_formate;

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadimage() {
		return headimage;
	}

	public String getFname() {
		return fname;
	}

	public String getIdentity() {
		return identity;
	}

	public String getLevel() {
		return level;
	}

	public String getApplytime_formate() {
		return applytime_formate;
	}
}
