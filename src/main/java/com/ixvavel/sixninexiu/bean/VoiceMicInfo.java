/*
 * Serializable record of one anchor on a voice room's mic: uid, rid, nickname and isFollow, each
 * with a getter and setter. Because it is Serializable, it can travel as an Intent or Bundle
 * extra.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

/**
 * 语音房麦上主播
 */
public class VoiceMicInfo implements Serializable {

	/**
	 * Fixed at 1 so Java serialization uses this value instead of one computed from the class
	 * shape.
	 */
	private static final long serialVersionUID = 1L;

	private int micUid;
	private int micRid;
	private String micNickname;
	private int isFollow;

	public int getMicUid() {
		return micUid;
	}

	public void setMicUid(int micUid) {
		this.micUid = micUid;
	}

	public int getMicRid() {
		return micRid;
	}

	public void setMicRid(int micRid) {
		this.micRid = micRid;
	}

	public String getMicNickname() {
		return micNickname;
	}

	public int getIsFollow() {
		return isFollow;
	}

	public void setMicNickname(String micNickname) {
		this.micNickname = micNickname;
	}

	public void setIsFollow(int isFollow) {
		this.isFollow = isFollow;
	}
}
