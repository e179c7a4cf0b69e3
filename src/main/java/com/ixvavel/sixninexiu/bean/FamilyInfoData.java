/*
 * Core profile of a family: id, name, badge, background, description, notice and anchor count, all
 * read through getters only. It is nested in FamilyDetailResulyInfo.Data.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 家族信息
 */
public class FamilyInfoData {

	private String id;
	private String fname;
	private String fbadge;
	private String fbackground;
	private String fdesc; // 家族简介
	private String fnotic; // 家族公告
	private int anchornum;

	public String getId() {
		return id;
	}

	public String getFname() {
		return fname;
	}

	public String getFbadge() {
		return fbadge;
	}

	public String getFbackground() {
		return fbackground;
	}

	public String getFdesc() {
		return fdesc;
	}

	public String getFnotic() {
		return fnotic;
	}

	public int getAnchornum() {
		return anchornum;
	}
}
