/*
 * Serializable type whose only member fixes its serial version id at 1.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

/**
 * 表情追踪资源
 */
public class KwLibBin implements Serializable {

	private static final long serialVersionUID = 1L;

}
