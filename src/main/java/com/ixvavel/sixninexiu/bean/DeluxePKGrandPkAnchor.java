package com.ixvavel.sixninexiu.bean;

/**
 * 豪华房PK主播
 */
public class DeluxePKGrandPkAnchor {

	private String giftId;
	private String fbadge;

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public void setFbadge(String fbadge) {
		this.fbadge = fbadge;
	}
}
