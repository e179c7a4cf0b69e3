/*
 * Wraps one DeluxePKDateInfo in a single data field exposed by a getter.
 */
package com.ixvavel.sixninexiu.bean;

public class DeluxePKDateResultInfo {

	private DeluxePKDateInfo data;

	public DeluxePKDateInfo getData() {
		return data;
	}
}
