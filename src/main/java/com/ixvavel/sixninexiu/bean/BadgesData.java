/*
 * Serializable badge set in three lists: activity badges as plain Badge, and anchor and user task
 * badges as TaskBadge; each list is null when not filled.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 徽章数据
 */
public class BadgesData implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Badge> actBageList; // 活动徽章
	private List<TaskBadge> anchorBadgeList; // 主播任务徽章
	private List<TaskBadge> userBadgeList; // 用户任务徽章

	public List<Badge> getActBageList() {
		return actBageList;
	}

	public List<TaskBadge> getAnchorBadgeList() {
		return anchorBadgeList;
	}

	public List<TaskBadge> getUserBadgeList() {
		return userBadgeList;
	}
}
