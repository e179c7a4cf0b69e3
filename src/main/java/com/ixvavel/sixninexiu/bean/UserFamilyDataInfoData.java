/*
 * Holds fid and mtype strings for a user's place in a family, exposed through getters only.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 用户在家族中的信息
 */
public class UserFamilyDataInfoData {

	private String fid;
	private String mtype;

	public String getFid() {
		return fid;
	}

	public String getMtype() {
		return mtype;
	}
}
