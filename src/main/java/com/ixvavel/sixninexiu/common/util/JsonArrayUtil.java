/*
 * Turns JSON arrays from the server into anchor beans with Gson, either appending to or replacing
 * a list's contents. parseFollows marks anchors as followed by matching uid strings.
 */
package com.ixvavel.sixninexiu.common.util;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.DeluxeRoomAnchorInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 把接口返回的主播 JSON 数组读成列表
 */
public class JsonArrayUtil {

	/**
	 * One shared Gson instance is used. Each element is serialized back to a string and parsed
	 * into the bean class.
	 */
	private static final Gson gson = new Gson();

	/**
	 * 数组里的每个主播追加到 anchors 末尾
	 */
	public static void appendAnchorList(List<AnchorInfo> anchors, JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			anchors.add(gson.fromJson(array.getJSONObject(i).toString(), AnchorInfo.class));
		}
	}

	/**
	 * 豪华房麦上的主播：anchors 换成数组里的主播
	 */
	public static void parseUsers(List<DeluxeRoomAnchorInfo> anchors, JSONArray users) throws JSONException {
		// The list is cleared first, so it holds only this response's anchors. A failing element
		// throws and leaves the list partly filled.
		anchors.clear();
		for (int i = 0; i < users.length(); i++) {
			anchors.add(gson.fromJson(users.getJSONObject(i).toString(), DeluxeRoomAnchorInfo.class));
		}
	}

	/**
	 * 当前用户关注的主播（元素是 uid，或带 uid / is_love 的对象）：把 anchors 里对应主播标为已关注
	 */
	public static void parseFollows(List<DeluxeRoomAnchorInfo> anchors, JSONArray follows) throws JSONException {
		for (int i = 0; i < follows.length(); i++) {
			Object item = follows.get(i);
			String uid;
			int isLove = 0;
			// Elements may be objects or bare values. A bare uid such as 123 becomes "123", and
			// its is_love stays 0.
			if (item instanceof JSONObject) {
				uid = ((JSONObject) item).optString("uid");
				isLove = ((JSONObject) item).optInt("is_love");
			} else {
				uid = String.valueOf(item);
			}
			for (DeluxeRoomAnchorInfo anchor : anchors) {
				// Every anchor with that uid is marked, not just the first; uids with no matching
				// anchor are ignored.
				if (uid.equals(anchor.getUid())) {
					anchor.setIsfollow("1");
					anchor.setIs_love(isLove);
				}
			}
		}
	}
}
