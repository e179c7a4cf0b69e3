/*
 * Public holder of three Nobel lists: guardlist and the two price lists.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * 守护价格信息
 */
public class NobelInfo {

	public Data data;

	public static class Data {

		public List<Nobel> guardlist;
		public List<Nobel> nbuytimelist; // 普通守护价格
		public List<Nobel> hbuytimelist; // 钻石守护价格
	}
}
