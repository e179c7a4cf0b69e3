/*
 * Fetches one anchor's profile and fills the text and level views of a cached layout. onCreateView
 * inflates the layout once and starts loadInfo. onSuccess hands the parsed data to showInfo only
 * when the server code is 200 and the fragment is still added. When no uid is set, the logged-in
 * user's own profile is requested.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.DynamicAnchorInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import org.apache.http.Header;

/**
 * 个人主页“资料”页：主播的昵称、ID、房间号、等级、粉丝数、守护数和直播状态
 */
public class AnchorInfoFragment extends ReceiverFragment {

	private View rootView;
	private String uid;

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.anchor_info_layout, container, false);
			// Loading only on first inflation means the profile is fetched once per fragment
			// instance, not each time the view is recreated.
			loadInfo();
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the kept root lets the next onCreateView add it to a new container.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
	}

	private void loadInfo() {
		SignedHttpClient client = new SignedHttpClient();
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		// An empty uid with a logged-in user requests that user's own profile; with nobody logged
		// in, the empty uid is sent as it is.
		if (TextUtils.isEmpty(uid) && NineShowApplication.mUserBase != null) {
			params.put("uid", NineShowApplication.mUserBase.getUid());
		} else {
			params.put("uid", uid);
		}
		// The token is added only when a user is logged in.
		if (NineShowApplication.mUserBase != null) {
			params.put("token", NineShowApplication.mUserBase.getToken());
		}
		client.get("http://api.liveshow.example/dynamic/artist/getArtistInfo", params, new BaseJsonHttpResponseHandler<DynamicAnchorInfo>() {
			@Override
			protected DynamicAnchorInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				try {
					return new Gson().fromJson(rawJsonData, DynamicAnchorInfo.class);
				} catch (JsonSyntaxException e) {
					return null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, DynamicAnchorInfo response) {
				// isAdded keeps the code from writing to views after the fragment has left its
				// activity. A non-200 code or a parse failure is dropped silently, whereas a
				// network failure shows a toast.
				if (response != null && response.getCode() == 200 && response.getData() != null && isAdded()) {
					showInfo(response.getData());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, DynamicAnchorInfo errorResponse) {
				CommonUtils.showToast("网络连接超时，请重试");
			}
		});
	}

	private void showInfo(AnchorInfo anchor) {
		((TextView) rootView.findViewById(R.id.tv_info_nickname)).setText("昵称：" + anchor.getNickname());
		((TextView) rootView.findViewById(R.id.tv_info_uid)).setText("ID：" + anchor.getUid());
		((TextView) rootView.findViewById(R.id.tv_info_rid)).setText("房间号：" + anchor.getRid());
		CommonUtils.setLevelIcon(anchor.getCreditLevel(), (ImageView) rootView.findViewById(R.id.iv_info_level));
		((TextView) rootView.findViewById(R.id.tv_info_fans)).setText("粉丝：" + anchor.getFanscount());
		((TextView) rootView.findViewById(R.id.tv_info_guard)).setText("守护：" + anchor.getGuardcount());
		((TextView) rootView.findViewById(R.id.tv_info_state)).setText(anchor.getIsplay() == 1 ? "直播中" : "未开播");
	}
}
