package com.ixvavel.sixninexiu.game;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏中心：启动时取游戏列表（loadVersionList），发现页和直播间从这里读。
 */
public class GameCenterHelper {

	private static final String URL_GAME_LIST = "http://api.gameportal.example/game/common/getGameList";

	private static List<Version> versions = new ArrayList<Version>();

	/** 游戏列表接口的响应 {code, message, data:[Version]} */
	private static class VersionListResult {
		private int code;
		private List<Version> data;
	}

	/**
	 * 取游戏列表，替换已有的列表。handler 不为 null 时，取到后给它发一个空消息
	 */
	public static void loadVersionList(final Handler handler) {
		new SignedHttpClient().get(URL_GAME_LIST, new RequestParams(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				VersionListResult result = null;
				try {
					result = new Gson().fromJson(response, VersionListResult.class);
				} catch (JsonSyntaxException e) {
					LogUtil.log("GameCenterHelper", "bad game list: " + e.getMessage());
				}
				if (result == null || result.code != 200 || result.data == null) {
					return;
				}
				versions = result.data;
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
			}
		});
	}

	/** 发现页游戏中心列出的游戏（还没取到时为空表） */
	public static List<Version> getDiscoveryVersionListData() {
		return versions;
	}

	/** 按名称找游戏，没有时为 null（游戏已下线） */
	public static Version getVersion(String gameName) {
		for (Version version : versions) {
			if (TextUtils.equals(gameName, version.getGame_name())) {
				return version;
			}
		}
		return null;
	}
}
