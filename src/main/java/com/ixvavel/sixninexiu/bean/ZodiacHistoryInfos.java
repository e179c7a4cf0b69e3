/*
 * Response wrapper for zodiac draw history: an int result code plus a list of ZodiacHistoryItem
 * records, read through getters only.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.ArrayList;

public class ZodiacHistoryInfos {

	private int code;
	private ArrayList<ZodiacHistoryItem> data;

	public int getCode() {
		return code;
	}

	public ArrayList<ZodiacHistoryItem> getData() {
		return data;
	}
}
