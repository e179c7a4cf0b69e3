/*
 * Envelope pairing an int code with a list of SongEntity.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class SongListResultInfo {

	private int code;
	private List<SongEntity> data;

	public int getCode() {
		return code;
	}

	public List<SongEntity> getData() {
		return data;
	}
}
