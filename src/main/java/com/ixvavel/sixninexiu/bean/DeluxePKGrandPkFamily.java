/*
 * One family entry in a deluxe-room PK, with id, badge and gift id read through getters only.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 豪华房PK家族
 */
public class DeluxePKGrandPkFamily {

	private String fid;
	private String fbadge;
	private String giftId;

	public String getFid() {
		return fid;
	}

	public String getFbadge() {
		return fbadge;
	}

	public String getGiftId() {
		return giftId;
	}
}
