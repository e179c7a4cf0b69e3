/*
 * Read-only mount entry: an int type, a text name and price, and an image address.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 座驾
 */
public class Car {

	private int type;
	private String name;
	private String price; // 九币/月
	private String image;

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getImage() {
		return image;
	}
}
