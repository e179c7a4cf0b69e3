/*
 * Wraps the watch-history ReadAnchorInfo list under data, returned as stored.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class ReadResultInfo {

	private List<ReadAnchorInfo> data;

	public List<ReadAnchorInfo> getData() {
		return data;
	}
}
