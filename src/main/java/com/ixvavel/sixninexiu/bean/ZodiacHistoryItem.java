/*
 * One zodiac draw record: a time string plus two id and name pairs, outer and inner, each with a
 * setter and getter. If Gson fills it with default field naming, the JSON keys must be spelled
 * exactly like the fields, such as outer_id and inner_name; an absent id then stays 0 and an
 * absent name stays null.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 生肖开奖记录
 */
public class ZodiacHistoryItem {

	private String time;
	private int outer_id;
	private String outer_name;
	private int inner_id;
	private String inner_name;

	public void setTime(String time) {
		this.time = time;
	}

	public void setOuter_id(int outer_id) {
		this.outer_id = outer_id;
	}

	public void setOuter_name(String outer_name) {
		this.outer_name = outer_name;
	}

	public void setInner_id(int inner_id) {
		this.inner_id = inner_id;
	}

	public void setInner_name(String inner_name) {
		this.inner_name = inner_name;
	}

	public String getTime() {
		return time;
	}

	public int getOuter_id() {
		return outer_id;
	}

	public String getOuter_name() {
		return outer_name;
	}

	public int getInner_id() {
		return inner_id;
	}

	public String getInner_name() {
		return inner_name;
	}
}
