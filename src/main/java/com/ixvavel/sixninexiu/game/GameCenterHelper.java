/*
 * Holds the game list statically and provides the entry points for games. loadVersionList fetches
 * the list and swaps the static reference on a valid 200 reply, so the readers
 * getDiscoveryVersionListData and getVersion see an empty list until the first load succeeds.
 * onClick hands a chosen game to the application's ApkOperator, installApk asks the user and
 * starts UpdateService to download, and thirdGameAuthorize fetches a per-user game token for a
 * callback.
 */
package com.ixvavel.sixninexiu.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏中心：启动时取游戏列表（loadVersionList），发现页和直播间从这里读；点开一款游戏交给
 * ApkOperator（没装时下载安装，装了就取授权后启动），下载由 UpdateService 完成。
 */
public class GameCenterHelper {

	private static final String URL_GAME_LIST = "http://api.gameportal.example/game/common/getGameList";

	/**
	 * A reload assigns a new list instead of changing this one, so callers holding an earlier
	 * result keep its old contents.
	 */
	private static List<Version> versions = new ArrayList<Version>();

	/** 取到游戏授权 token 后回调（只在成功时） */
	public interface GetTokenCallBack {
		void getTokenSuccess(String token);
	}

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
				// Malformed JSON, a non-200 code or missing data keep the previous list and skip
				// the handler message.
				if (result == null || result.code != 200 || result.data == null) {
					return;
				}
				versions = result.data;
				if (handler != null) {
					// The message carries what = 0 and no data; receivers reread the list through
					// the getters.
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
		// Linear scan returning the first match; TextUtils.equals treats two nulls as equal, so a
		// null name matches a game whose name is null.
		for (Version version : versions) {
			if (TextUtils.equals(gameName, version.getGame_name())) {
				return version;
			}
		}
		return null;
	}

	/** 游戏中心列表点了一款游戏：rid 为所在房间，不在房间时为 null */
	public static void onClick(Context context, Version version, String rid) {
		// rid is passed through unchanged, null when not in a room.
		NineShowApplication.getApkOperator().openApk(context, version, rid);
	}

	/**
	 * 询问后下载游戏的安装包（title 为对话框标题），下载完由 UpdateService 安装：type 1 安装，2 更新。
	 * force 为 true 时不能取消
	 */
	public static void installApk(final Context context, final Version version, String title, boolean force,
			final int type) {
		// Only type 2 gets the update wording; any other value gets the install wording.
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(type == 2 ? "更新后才能继续游戏，是否现在下载？" : "下载安装后即可开始游戏，是否现在下载？")
				.setCancelable(!force)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, UpdateService.class);
						// The Version travels as a serializable extra, which UpdateService reads
						// back with getSerializableExtra.
						intent.putExtra(UpdateService.EXTRA_VERSION, version);
						intent.putExtra(UpdateService.EXTRA_TYPE, type);
						context.startService(intent);
					}
				});
		if (!force) {
			builder.setNegativeButton("取消", null);
		}
		builder.show();
	}

	/** 游戏授权接口的响应 {code, message, data:{token}} */
	private static class TokenResult {
		private int code;
		private String message;
		private TokenData data;
	}

	private static class TokenData {
		private String token;
	}

	/**
	 * 以当前用户向游戏方取授权 token（url 为授权接口），取到后回调 callBack；未登录或失败时提示，不回调
	 */
	public static void thirdGameAuthorize(final Context context, String gameId, String url,
			final GetTokenCallBack callBack) {
		// Without a login nothing is requested and the callback is never called.
		if (NineShowApplication.mUserBase == null) {
			ToastUtil.show(context, "请先登录");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("gameid", gameId);
		params.put("uid", String.valueOf(NineShowApplication.mUserBase.getUid()));
		params.put("token", NineShowApplication.mUserBase.getToken());
		new SignedHttpClient().get(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				TokenResult result = null;
				try {
					result = new Gson().fromJson(response, TokenResult.class);
				} catch (JsonSyntaxException e) {
					LogUtil.log("GameCenterHelper", "bad game token: " + e.getMessage());
				}
				// The callback runs only for code 200 with a non-empty token.
				if (result != null && result.code == 200 && result.data != null
						&& !TextUtils.isEmpty(result.data.token)) {
					callBack.getTokenSuccess(result.data.token);
				} else {
					// A server message is appended after a colon, e.g. message "expired" yields
					// 游戏授权失败：expired; an unparsable reply or empty message leaves just 游戏授权失败.
					String message = result == null || TextUtils.isEmpty(result.message) ? "" : "：" + result.message;
					ToastUtil.show(context, "游戏授权失败" + message);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				// Network failures show a retry hint and do not call the callback.
				ToastUtil.show(context, "网络连接超时，请重试");
			}
		});
	}
}
