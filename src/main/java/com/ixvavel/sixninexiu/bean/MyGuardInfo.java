/*
 * My-guard response: code, message and a GuardEntity list, returned as stored rather than copied.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * 我的守护
 */
public class MyGuardInfo {

	private int code;
	private String message;
	private List<GuardEntity> data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public List<GuardEntity> getData() {
		return data;
	}
}
