/*
 * Holds one comment on a feed post as a mutable value object. It stores the commenter's uid,
 * nickname, headimage and guardgid, the text with two time fields, and the uid, nickname and
 * guardgid of the user the comment is addressed to. Each field is read and written only through
 * its plain accessor, and the class has no checks or logic of its own.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 动态评论
 */
public class CommentData {

	private long uid;
	private String nickname;
	private String headimage;
	private String guardgid;
	private String content;
	/**
	 * addtime is kept as a string, while curtime below is a long; the two are stored separately
	 * and are never converted into each other here.
	 */
	private String addtime;
	private long curtime;
	private long touid;
	private String tonickname;
	private String toguardgid;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadimage() {
		return headimage;
	}

	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}

	public String getGuardgid() {
		return guardgid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public long getCurtime() {
		return curtime;
	}

	public void setCurtime(long curtime) {
		this.curtime = curtime;
	}

	public long getTouid() {
		return touid;
	}

	public void setTouid(long touid) {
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
}
