/*
 * Compact form of a feed comment, used as the element type of a post's comment list. It holds the
 * commenter's id, name, text, an owner flag and guardgid, plus the addressed user's id, name,
 * guardgid and owner flag. Ids are strings here, unlike the long ids in CommentData, so converting
 * between the two needs parsing.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 动态评论
 */
public class DynamicCommentSimple {

	private String uid;
	private String nickname;
	private String content;
	private int isowner;
	private String guardgid;
	private String touid;
	private String tonickname;
	private String toguardgid;
	/**
	 * toisowner mirrors isowner for the addressed user.
	 */
	private int toisowner;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIsowner(int isowner) {
		this.isowner = isowner;
	}

	public String getGuardgid() {
		return guardgid;
	}

	public String getTouid() {
		return touid;
	}

	public void setTouid(String touid) {
		this.touid = touid;
	}

	public String getTonickname() {
		return tonickname;
	}

	public void setTonickname(String tonickname) {
		this.tonickname = tonickname;
	}

	public void setToguardgid(String toguardgid) {
		this.toguardgid = toguardgid;
	}

	public int getToisowner() {
		return toisowner;
	}

	public void setToisowner(int toisowner) {
		this.toisowner = toisowner;
	}
}
