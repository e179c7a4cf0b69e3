/*
 * One post image: a thumbnail URL together with the thumbnail's width and height as ints.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 动态图片
 */
public class DynamicPhotoInfo {

	private String photothumburl;
	private int thumbw;
	private int thumbh;

	public String getPhotothumburl() {
		return photothumburl;
	}

	public int getThumbw() {
		return thumbw;
	}

	public int getThumbh() {
		return thumbh;
	}
}
