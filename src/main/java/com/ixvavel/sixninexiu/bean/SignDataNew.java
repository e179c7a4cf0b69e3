/*
 * Serializable sign-in state: an int status plus a per-day map.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 签到信息
 */
public class SignDataNew implements Serializable {

	private static final long serialVersionUID = 1L;

	private int signStatus; // 1 已签到
	private Map<String, Integer> signList; // 本月每天（日期减一为键）：1 已签到，0 可补签，-1 未签到

	/**
	 * Keys are Strings, so day 5 is read as get("4"); a missing day gives null.
	 */
	public Map<String, Integer> getSignList() {
		return signList;
	}

	public int getSignStatus() {
		return signStatus;
	}
}
