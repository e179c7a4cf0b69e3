package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

/**
 * 签到信息
 */
public class SignDataNew implements Serializable {

	private static final long serialVersionUID = 1L;

	private int signStatus; // 1 已签到

	public int getSignStatus() {
		return signStatus;
	}
}
