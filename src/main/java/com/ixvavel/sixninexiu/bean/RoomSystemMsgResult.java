/*
 * Serializable container for a room's system-message response: one KwLibBin value, a list of
 * RoomSystemMessage entries and a list of strings, each stored and returned by reference with no
 * copying or checks.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;
import java.util.List;

public class RoomSystemMsgResult implements Serializable {
	/**
	 * 系统消息
	 */
	private static final long serialVersionUID = 1L;
	private KwLibBin faceTrack;
	private List<RoomSystemMessage> priv;
	private List<String> chatWord;

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public KwLibBin getFaceTrack() {
		return faceTrack;
	}

	public void setFaceTrack(KwLibBin faceTrack) {
		this.faceTrack = faceTrack;
	}

	public List<RoomSystemMessage> getPriv() {
		return priv;
	}

	public void setPriv(List<RoomSystemMessage> priv) {
		this.priv = priv;
	}

	public List<String> getChatWord() {
		return chatWord;
	}

	public void setChatWord(List<String> chatWord) {
		this.chatWord = chatWord;
	}

	/**
	 * The no-argument constructor leaves all three fields null.
	 */
	public RoomSystemMsgResult() {
		super();
	}

}
