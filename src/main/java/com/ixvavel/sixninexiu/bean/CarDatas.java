/*
 * Groups mounts of one kind under a title; data1 holds their Car list, and both fields can be set.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * 同一类的座驾
 */
public class CarDatas {

	private String title;
	private List<Car> data1;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<Car> getData1() {
		return data1;
	}

	public void setData1(List<Car> data1) {
		this.data1 = data1;
	}
}
