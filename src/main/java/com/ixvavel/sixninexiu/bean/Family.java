/*
 * One family row used in ranking lists. It holds id, name, badge, background, the leader's
 * nickname and avatar, identity, level, and member and anchor counts. Every field has a setter, so
 * an entry can be built one field at a time. The int fields stay 0 until they are set.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 家族(排行榜)
 */
public class Family {

	private String fid;
	private String fname;
	private String fbadge;
	private String fbackground;
	private String nickname; // 族长昵称
	private String avatar;
	/**
	 * identity is a string code, while level and the two counts are ints.
	 */
	private String identity;
	private int level;
	private int membernum;
	private int anchornum;

	public void setFid(String fid) {
		this.fid = fid;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public void setFbadge(String fbadge) {
		this.fbadge = fbadge;
	}

	public void setFbackground(String fbackground) {
		this.fbackground = fbackground;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setMembernum(int membernum) {
		this.membernum = membernum;
	}

	public void setAnchornum(int anchornum) {
		this.anchornum = anchornum;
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

	public String getAvatar() {
		return avatar;
	}

	public String getIdentity() {
		return identity;
	}

	public int getLevel() {
		return level;
	}

	public int getMembernum() {
		return membernum;
	}

	public int getAnchornum() {
		return anchornum;
	}
}
