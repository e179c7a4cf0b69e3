/*
 * Mutable requested-song record with song name, original singer, nickname, time and status, all
 * Strings set verbatim by plain setters.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 已点歌曲
 */
public class SongEntity {

	private String songname;
	private String original;
	private String nickname; // 点歌人
	private String time;
	/**
	 * status is free text; the class neither validates nor interprets it.
	 */
	private String status;

	public String getSongname() {
		return songname;
	}

	public void setSongname(String songname) {
		this.songname = songname;
	}

	public String getOriginal() {
		return original;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTime() {
		return time;
	}

	/**
	 * time is also text, so no date parsing or format check happens here.
	 */
	public void setTime(String time) {
		this.time = time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
