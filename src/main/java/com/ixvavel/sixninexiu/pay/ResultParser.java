/*
 * Splits a result string into key-value pairs in a JSONObject and keeps each value as raw text.
 */
package com.ixvavel.sixninexiu.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝返回串 "key=value" 按分隔符拆开，值原样保留（含花括号、引号）。
 */
public class ResultParser {

	public static JSONObject toJson(String src, String split) throws JSONException {
		JSONObject json = new JSONObject();
		// split is a regular expression. Items without '=' or starting with it are skipped, and a
		// repeated key keeps its last value.
		for (String item : src.split(split)) {
			int index = item.indexOf("=");
			if (index > 0) {
				json.put(item.substring(0, index), item.substring(index + 1));
			}
		}
		return json;
	}
}
