package com.ixvavel.sixninexiu.bean;

/**
 * 观看历史
 */
public class ReadAnchorInfo {

	private int artistuid;
	private boolean issubscribe;

	public int getArtistuid() {
		return artistuid;
	}

	public void setIssubscribe(boolean issubscribe) {
		this.issubscribe = issubscribe;
	}
}
