/*
 * Wraps the list of family join requests in a single data field.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class FamilyManagerResult {

	private List<FamilyManagerAuditData> data;

	public List<FamilyManagerAuditData> getData() {
		return data;
	}
}
