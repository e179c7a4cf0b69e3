/*
 * Anchor record shared by rankings, nobility lists and push messages. Nearly every field is text,
 * including levels and counts, and time is the only long. Every field has a setter, but only the
 * identity, room, live flag, images, level, user count and wealth have getters, so the rest can be
 * written through this class but not read back. It implements Serializable with a fixed
 * serialVersionUID of 1.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

/**
 * 主播(排行榜, 贵族, 推送)
 */
public class Anchor implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as text like the counts and levels below, so numeric comparison or sorting needs
	 * parsing first; for example, as text "9" sorts after "10".
	 */
	private String uid;
	private String nickName;
	private String roomId;
	private String isPlay; // "1" 直播中
	private String avatar120;
	private String hostImage;
	private String credit; // 主播等级
	private String userNum;
	private String weath;
	private String audice;
	private String roomTag;
	private String total;
	private String detail;
	private String publicnotice;
	private long time;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getIsPlay() {
		return isPlay;
	}

	public void setIsPlay(String isPlay) {
		this.isPlay = isPlay;
	}

	public String getAvatar120() {
		return avatar120;
	}

	public void setAvatar120(String avatar120) {
		this.avatar120 = avatar120;
	}

	public String getHostImage() {
		return hostImage;
	}

	public void setHostImage(String hostImage) {
		this.hostImage = hostImage;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public String getUserNum() {
		return userNum;
	}

	public void setUserNum(String userNum) {
		this.userNum = userNum;
	}

	public String getWeath() {
		return weath;
	}

	public void setWeath(String weath) {
		this.weath = weath;
	}

	public void setAudice(String audice) {
		this.audice = audice;
	}

	public void setRoomTag(String roomTag) {
		this.roomTag = roomTag;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setPublicnotice(String publicnotice) {
		this.publicnotice = publicnotice;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
