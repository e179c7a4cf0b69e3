/*
 * Serializable, read-only share info holding only a url String.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

/**
 * 分享信息
 */
public class ShareInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;

	public String getUrl() {
		return url;
	}
}
