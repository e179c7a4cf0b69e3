/*
 * Holds family rankings for four periods, day, week, month and all time, as separate ArrayLists of
 * Family. Each list has its own setter, so one period can be replaced without touching the others.
 * Any list that is never set stays null.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.ArrayList;

/**
 * 家族排行
 */
public class FamilyRankData {

	private ArrayList<Family> day;
	private ArrayList<Family> week;
	private ArrayList<Family> month;
	private ArrayList<Family> all;

	public ArrayList<Family> getDay() {
		return day;
	}

	public void setDay(ArrayList<Family> day) {
		this.day = day;
	}

	public ArrayList<Family> getWeek() {
		return week;
	}

	public void setWeek(ArrayList<Family> week) {
		this.week = week;
	}

	public ArrayList<Family> getMonth() {
		return month;
	}

	public void setMonth(ArrayList<Family> month) {
		this.month = month;
	}

	public ArrayList<Family> getAll() {
		return all;
	}

	public void setAll(ArrayList<Family> all) {
		this.all = all;
	}
}
