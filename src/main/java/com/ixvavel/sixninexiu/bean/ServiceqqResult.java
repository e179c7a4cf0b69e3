/*
 * Envelope pairing an int code with a list of QInfo contact entries.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class ServiceqqResult {

	private int code;
	private List<QInfo> data;

	public int getCode() {
		return code;
	}

	public List<QInfo> getData() {
		return data;
	}
}
