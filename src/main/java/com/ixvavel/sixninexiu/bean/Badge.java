/*
 * Serializable badge holding only an image address, used inside BadgesData.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

/**
 * 系统徽章
 */
public class Badge implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;

	public String getUrl() {
		return url;
	}
}
