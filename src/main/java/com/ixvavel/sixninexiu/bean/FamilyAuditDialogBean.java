/*
 * Models one selectable grade in a family level picker. dotStatus and isClick hold the codes noted
 * on each field. fontStatus holds a separate int code whose meaning is not defined here, and
 * setGrade is the grade label. All four are plain mutable values.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 等级选择项
 */
public class FamilyAuditDialogBean {

	private int dotStatus; // 1 不可选, 2 可选, 3 当前等级
	private int fontStatus;
	private int isClick; // 1 不可点击
	private String setGrade; // 等级名称

	public int getDotStatus() {
		return dotStatus;
	}

	public void setDotStatus(int dotStatus) {
		this.dotStatus = dotStatus;
	}

	public int getFontStatus() {
		return fontStatus;
	}

	public void setFontStatus(int fontStatus) {
		this.fontStatus = fontStatus;
	}

	public int getIsClick() {
		return isClick;
	}

	public void setIsClick(int isClick) {
		this.isClick = isClick;
	}

	public String getSetGrade() {
		return setGrade;
	}

	public void setSetGrade(String setGrade) {
		this.setGrade = setGrade;
	}
}
