/*
 * Watch-history entry for an anchor; artistuid is an int while rid and creditlevel are Strings,
 * and isplay and roomType are ints.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 观看历史
 */
public class ReadAnchorInfo {

	private int artistuid;
	private boolean issubscribe;
	private String nickname;
	private String creditlevel; // 主播等级
	private String rid;
	private int isplay; // 1 正在直播
	private String headimage;
	private int roomType;

	public int getArtistuid() {
		return artistuid;
	}

	public boolean isIssubscribe() {
		return issubscribe;
	}

	public String getNickname() {
		return nickname;
	}

	public String getCreditlevel() {
		return creditlevel;
	}

	public String getRid() {
		return rid;
	}

	public int getIsplay() {
		return isplay;
	}

	public String getHeadimage() {
		return headimage;
	}

	public int getRoomType() {
		return roomType;
	}

	/**
	 * issubscribe is the only writable field, so the follow state can change while every other
	 * field stays unchanged.
	 */
	public void setIssubscribe(boolean issubscribe) {
		this.issubscribe = issubscribe;
	}
}
