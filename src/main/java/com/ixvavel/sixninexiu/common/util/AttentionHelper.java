/*
 * changeAttention sends one GET with followuid, identify and the current user's token, disabling
 * the button and showing loadingView while the request runs. On both success and failure, finish()
 * first undoes that. On success, code 200 flips the state, sets the button text and calls the
 * listener. Codes 4403 to 4405 and any other code only show a message, leaving the text and state
 * unchanged. With no current user the method returns with no request and no callback.
 */
package com.ixvavel.sixninexiu.common.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import org.apache.http.Header;

/**
 * 关注 / 取消关注主播（/user/subscribeFollow，identify 1 关注、2 取消），成功后改按钮文字并回调新状态
 */
public class AttentionHelper {

	private static final String FOLLOW_URL = "https://api.live.example/user/subscribeFollow";

	public interface AttentionListener {
		void onAttentionChanged(boolean attention);
	}

	/**
	 * isAttention 为当前是否已关注：已关注则取消，否则关注。loadingView 请求中显示（可为 null）；
	 * followedText / unfollowedText 为成功后按钮的文字，null 时用“已关注”/“未关注”
	 */
	public void changeAttention(String uid, final TextView button, final boolean isAttention, final View loadingView,
			final String followedText, final String unfollowedText, final AttentionListener listener) {
		if (NineShowApplication.mUserBase == null) {
			return;
		}
		SignedHttpClient client = new SignedHttpClient();
		// URL encoding is turned off, so parameter values go into the query string unencoded.
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("followuid", uid);
		params.put("identify", isAttention ? 2 : 1);
		// SignedHttpClient puts the AccountManager token under the same key, replacing this one
		// whenever that token is non-empty.
		params.put("token", NineShowApplication.mUserBase.getToken());
		client.get(FOLLOW_URL, params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
			@Override
			public void onStart() {
				super.onStart();
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
				}
				// Disabled so repeat taps cannot send a second request before finish() enables it
				// again.
				button.setEnabled(false);
			}

			@Override
			protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				try {
					// Returns null for malformed JSON instead of throwing, so onSuccess receives
					// null and only restores the UI.
					return new GsonBuilder().create().fromJson(rawJsonData, BaseResultInfo.class);
				} catch (JsonSyntaxException e) {
					return null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
				finish();
				if (response == null) {
					return;
				}
				if (response.getCode() == 200) {
					// The new state is the opposite of the one passed in: isAttention false plus
					// code 200 gives true, the followed text and the "关注成功！" toast.
					boolean attention = !isAttention;
					if (attention) {
						button.setText(followedText == null ? "已关注" : followedText);
						CommonUtils.showToast("关注成功！");
					} else {
						button.setText(unfollowedText == null ? "未关注" : unfollowedText);
						CommonUtils.showToast("已取消关注");
					}
					if (listener != null) {
						listener.onAttentionChanged(attention);
					}
				} else if (response.getCode() == 4403) {
					CommonUtils.showToast("不是主播，无法关注！");
				} else if (response.getCode() == 4404) {
					CommonUtils.showToast("用户在您的黑名单列表，无法关注！");
				} else if (response.getCode() == 4405) {
					CommonUtils.showToast("您被对方拉黑了，无法关注！");
				} else {
					String message = response.getMessage();
					// Falls back to showing the numeric code when the server sends no message.
					CommonUtils.showToast(TextUtils.isEmpty(message) ? "操作失败！ 错误码 = " + response.getCode() : message);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					BaseResultInfo errorResponse) {
				finish();
				// This message is shown for every failure, whatever the status code.
				CommonUtils.showToast("网络连接超时，请重试");
			}

			// Runs first in both outcomes, so the button is enabled again and loadingView hidden
			// even when the parsed response is null.
			private void finish() {
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				button.setEnabled(true);
			}
		});
	}
}
