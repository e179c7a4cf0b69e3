/*
 * A bullet-comment entry whose public fields callers read and assign directly, with no accessors.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 弹幕
 */
public class DanmuItem {

	public String key;
	public String posterName;
	public String posterAvatarUrl;
	public String postContent;
	public int wealthlevel;
}
