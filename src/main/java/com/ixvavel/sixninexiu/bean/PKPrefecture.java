/*
 * Splits PK-zone rooms into separate pkRoom and pkShowRoom AnchorInfo lists.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class PKPrefecture {

	private List<AnchorInfo> pkRoom;
	private List<AnchorInfo> pkShowRoom;

	public List<AnchorInfo> getPkRoom() {
		return pkRoom;
	}

	public List<AnchorInfo> getPkShowRoom() {
		return pkShowRoom;
	}
}
