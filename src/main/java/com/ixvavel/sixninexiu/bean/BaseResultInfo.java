/*
 * Answer carrying only a status code and a message.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 通用请求结果
 */
public class BaseResultInfo {

	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
