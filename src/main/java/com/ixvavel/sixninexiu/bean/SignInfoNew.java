/*
 * Sign-in response: code, message and a public SignDataNew read through the field.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 签到结果
 */
public class SignInfoNew {

	private int code;
	private String message;
	public SignDataNew data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
