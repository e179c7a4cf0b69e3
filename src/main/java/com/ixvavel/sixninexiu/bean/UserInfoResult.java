/*
 * Response wrapper pairing an int result code with the UserBase it carries; it has getters only.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 用户信息结果
 */
public class UserInfoResult {

	private int code;
	private UserBase data;

	public int getCode() {
		return code;
	}

	public UserBase getData() {
		return data;
	}
}
