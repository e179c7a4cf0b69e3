/*
 * Wraps a list of Strings under data, returned as stored.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class MicMuteResultInfo {

	private List<String> data;

	public List<String> getData() {
		return data;
	}
}
