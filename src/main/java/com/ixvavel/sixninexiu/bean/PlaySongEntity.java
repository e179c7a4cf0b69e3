/*
 * Mutable song from an anchor's playlist: String id, name and original singer, each stored as
 * given by its setter.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 主播歌单中的歌曲
 */
public class PlaySongEntity {

	private String id;
	private String name;
	private String original; // 原唱

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOriginal() {
		return original;
	}

	public void setOriginal(String original) {
		this.original = original;
	}
}
