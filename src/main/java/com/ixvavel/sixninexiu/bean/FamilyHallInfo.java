/*
 * One family entry for the family hall, used both in the list and for the user's own family. It
 * implements Serializable with a fixed serialVersionUID, which keeps the serial form's version id
 * stable when the class is recompiled. All values are read through getters only.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

/**
 * 家族大厅家族信息
 */
public class FamilyHallInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fid;
	private String fname;
	private String fbadge;
	private String fbackground;
	private String nickname; // 族长昵称
	private int membernum;
	private int anchornum;

	public String getFid() {
		return fid;
	}

	public String getFname() {
		return fname;
	}

	public String getFbadge() {
		return fbadge;
	}

	public String getFbackground() {
		return fbackground;
	}

	public String getNickname() {
		return nickname;
	}

	public int getMembernum() {
		return membernum;
	}

	public int getAnchornum() {
		return anchornum;
	}
}
