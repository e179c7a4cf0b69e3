/*
 * One anchor entry in a deluxe-room PK, with name, avatar, score, gift id and family badge. The
 * score is kept as a string. Only giftId and fbadge can be changed after the object is created, so
 * callers can overwrite just those two.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 豪华房PK主播
 */
public class DeluxePKGrandPkAnchor {

	private String nickname;
	private String headimage;
	private String score;
	private String giftId;
	private String fbadge;

	public String getNickname() {
		return nickname;
	}

	public String getHeadimage() {
		return headimage;
	}

	public String getScore() {
		return score;
	}

	public String getGiftId() {
		return giftId;
	}

	public String getFbadge() {
		return fbadge;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public void setFbadge(String fbadge) {
		this.fbadge = fbadge;
	}
}
