package com.ixvavel.sixninexiu.bean;

/**
 * 与我相关的动态
 */
public class DynamicAboutMeInfo {

	private Dynamic dynamicInfo;

	public Dynamic getDynamicInfo() {
		return dynamicInfo;
	}
}
