package com.ixvavel.sixninexiu.bean;

/**
 * 活动信息
 */
public class ActivityInfo {

	private int state; // 0 即将开始, 其他 进行中

	public int getState() {
		return state;
	}
}
