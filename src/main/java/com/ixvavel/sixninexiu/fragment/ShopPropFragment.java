/*
 * Lets the user buy a stealth card from the props page: tapping its buy button fills the card
 * fields, shows a confirmation dialog, and on confirm sends a signed GET carrying the user's
 * token. A loading dialog covers the request. The response code picks between a success toast with
 * a local update of the user's stealth state, a not-logged-in toast, and a recharge prompt.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LoginUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class ShopPropFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Type codes passed through showConfirmDialog into buyCard to choose the endpoint, so the two
	 * values must stay distinct.
	 */
	private int loverCardType = 1;
	private int stealthCardType = 2;

	private String title;
	private String cardKey;
	private String cardName;
	private int cardType;
	/**
	 * Display string for the dialog; onClick overwrites it before the dialog is shown.
	 */
	String price = "30000九币/月";

	private Dialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void bindClickListeners(View view) {
		view.findViewById(R.id.invisibility_card_buy).setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Bound here because getView() returns the inflated layout only after onCreateView has
		// returned.
		bindClickListeners(getView());
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.invisibility_card_buy:
			price = "100000九币";
			setCardInfo(R.id.invisibility_card_buy);
			// Reads the fields set by setCardInfo just above, so that call has to come first.
			showConfirmDialog(cardKey, cardName, price, title, cardType);
			break;
		}
	}

	private void setCardInfo(int v) {
		switch (v) {

		case R.id.invisibility_card_buy:
			title = "购买隐身卡";
			cardType = stealthCardType;
			cardName = "隐身卡";
			cardKey = "invisibility";
			break;
		}
	}

	/**
	 * type is final so the anonymous callback can capture it; cancelling does nothing.
	 */
	private void showConfirmDialog(String gift, String face, String priceText,
			String title, final int type) {
		CommonUtils.showPromptDialog(getActivity(), gift, face, priceText,title, "", "",
				new CommonUtils.ConfirmCallback() {

			@Override
			public void confirm(String content) {
				buyCard(type);
			}

			@Override
			public void cancle() {

			}

		});

	}


	private void buyCard(final int type) {
		String url = "";
		// Any other type leaves url empty.
		if (type == loverCardType) {
			url = "http://api.liveshow.example/shop/buyLoverCard";
		} else if (type == stealthCardType) {
			url = "http://api.liveshow.example/shop/buyStealthCard";
		}
		// Checked before any request, so a logged-out user gets only a toast and no loading
		// dialog.
		if (NineShowApplication.mUserBase == null) {
			CommonUtils.showToast("请登录！");
			return;
		}
		SignedHttpClient client = new SignedHttpClient();
		RequestParams params = new RequestParams();

		// The token goes in the query string; params stays empty.
		client.get(url+"?token="+NineShowApplication.mUserBase.getToken(), params,
				new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// Held in a field so onSuccess and onFailure can dismiss it.
				progressDialog = CommonUtils.createLoadingDialog(getActivity(),
						"购买中...", true);
				progressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				Log.e("ShopPropFragment", "onSuccess = " + response);
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				if (response == null)
					return;
				try {
					JSONObject json = new JSONObject(response);
					String code = json.optString("code");
					// The code is compared as a string; codes other than these three show nothing.
					if (TextUtils.equals(code, "200")) {
						ToastUtil.show(getActivity(), "购买成功!");
						if (type == stealthCardType) {
							NineShowApplication.mUserBase.setStealthState(1);
							// The due time is in seconds: the current time in seconds plus 30 × 24
							// × 3600 = 2,592,000, which is thirty days.
							NineShowApplication.mUserBase.setStealthDueTime(System.currentTimeMillis() / 1000 + 30 * 24 * 3600L);
						}
					} else if (TextUtils.equals(code, "4302")) {
						ToastUtil.show(getActivity(), "您还没有登录!");
					} else if (TextUtils.equals(code, "4301")) {
						LoginUtil.showRechargeDialog(getActivity());
					}
				} catch (Exception e) {
					// Any failure while parsing the body shows a retry toast.
					e.printStackTrace();
					ToastUtil.show(getActivity(), "购买失败，请重试!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable throwable) {
				Log.e("buyvip", "onFailure" + response);
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				CommonUtils.showToast("网络连接超时");
			}

		});
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.shop_prop_layout, null);
	}

	@Override
	public String getPageName() {
		return "道具商城";
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

}
