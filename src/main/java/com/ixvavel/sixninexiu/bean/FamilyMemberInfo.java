/*
 * One family member with id, name, avatar and mtype. Only mtype has a setter, so a member's grade
 * can be updated in place.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 家族成员
 */
public class FamilyMemberInfo {

	private String uid;
	private String nickname;
	private String mtype; // 成员等级 1-6
	private String headimage;

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getMtype() {
		return mtype;
	}

	public void setMtype(String mtype) {
		this.mtype = mtype;
	}

	public String getHeadimage() {
		return headimage;
	}
}
