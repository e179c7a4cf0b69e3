/*
 * Mutable ranking holder with four independent Anchor lists for day, week, month and super ranks.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.ArrayList;

/**
 * 排行榜
 */
public class RankBean {

	private ArrayList<Anchor> dayRank;
	private ArrayList<Anchor> weekRank;
	private ArrayList<Anchor> monthRank;
	private ArrayList<Anchor> superRank;

	public ArrayList<Anchor> getDayRank() {
		return dayRank;
	}

	/**
	 * Setters keep the caller's list itself, not a copy, so later edits to that list show through
	 * the getters.
	 */
	public void setDayRank(ArrayList<Anchor> dayRank) {
		this.dayRank = dayRank;
	}

	public ArrayList<Anchor> getWeekRank() {
		return weekRank;
	}

	public void setWeekRank(ArrayList<Anchor> weekRank) {
		this.weekRank = weekRank;
	}

	public ArrayList<Anchor> getMonthRank() {
		return monthRank;
	}

	public void setMonthRank(ArrayList<Anchor> monthRank) {
		this.monthRank = monthRank;
	}

	public ArrayList<Anchor> getSuperRank() {
		return superRank;
	}

	public void setSuperRank(ArrayList<Anchor> superRank) {
		this.superRank = superRank;
	}
}
