/*
 * Asks the server whether a newer build exists and, if so, offers a dialog whose confirm button
 * opens the download link. checkUpdate sends the installed versionCode and parses the JSON reply.
 * On success it chooses one of three outcomes: the update dialog, an "up to date" toast or a
 * failure toast. On failure it can only toast. On both paths the listener hears that the request
 * ended before any of this UI runs.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.constant.AppConstants;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 版本更新检查：服务器上的版本号比本机新时提示去下载。
 */
public class ServiceStarter {

	private static final String UPDATE_URL = "http://api.liveshow.example/version/checkUpdate";

	public interface UpdateListener {
		/** 检查请求结束（不论结果） */
		void onReqFinish();
	}

	/**
	 * Created on the first getInstance call and reused after that; it holds no state of its own.
	 */
	private static ServiceStarter instance;

	public static ServiceStarter getInstance() {
		if (instance == null) {
			instance = new ServiceStarter();
		}
		return instance;
	}

	/**
	 * @param showResult 用户手动检查：没有新版本或检查失败时也提示
	 * @param listener   可为 null
	 */
	public void checkUpdate(final Activity activity, final boolean showResult, final UpdateListener listener) {
		// Falls back to 0 when the package lookup fails, so any positive server version then
		// counts as newer.
		final int currentVersion = getVersionCode(activity);
		RequestParams params = new RequestParams();
		params.put("versionCode", currentVersion);
		params.put("os", 1);
		new SignedHttpClient().get(UPDATE_URL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// Runs first so the listener is told even when the body fails to parse or no
				// dialog is shown.
				finish(listener);
				JSONObject data = null;
				try {
					JSONObject json = new JSONObject(responseString);
					// Any code other than 200 leaves data null, so a manual check shows the
					// failure toast, not "up to date".
					if (json.optInt("code") == 200) {
						data = json.optJSONObject("data");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Example: installed 120 and server 121 with a download_url gives the dialog.
				// Server 121 with an empty url falls through, so a manual check shows "up to
				// date". Server 120 does the same.
				if (data != null && data.optInt("version_code") > currentVersion
						&& !TextUtils.isEmpty(data.optString("download_url"))) {
					showUpdateDialog(activity, data);
				} else if (data != null && showResult) {
					ToastUtil.show(activity, "当前已是最新版本");
				} else if (showResult) {
					ToastUtil.show(activity, "检查更新失败，请稍后重试");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				finish(listener);
				if (showResult) {
					ToastUtil.show(activity, "检查更新失败，请稍后重试");
				}
			}
		});
	}

	private void finish(UpdateListener listener) {
		if (listener != null) {
			listener.onReqFinish();
		}
	}

	private void showUpdateDialog(final Activity activity, JSONObject data) {
		// No dialog once the activity is closing; the check ends silently.
		if (activity.isFinishing()) {
			return;
		}
		final String url = data.optString("download_url");
		String message = activity.getString(R.string.dialog_title_update);
		String content = data.optString("content");
		if (!TextUtils.isEmpty(content)) {
			// The server's release notes, when present, go on a new line under the fixed title
			// string.
			message = message + "\n" + content;
		}
		CommonUtils.showConfirmDialog(activity, "立即更新", "以后再说", message, AppConstants.DIALOG_TYPE_CONFIRM,
				new CommonUtils.ConfirmCallback() {
					@Override
					public void confirm(String value) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						// Lets the link open in its own task, apart from this activity's stack.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					}

					@Override
					public void cancle() {
					}
				});
	}

	/**
	 * Reads versionCode from the app's own package info; returns 0 if the package cannot be found.
	 */
	private static int getVersionCode(Activity activity) {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
