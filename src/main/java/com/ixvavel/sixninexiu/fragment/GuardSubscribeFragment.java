/*
 * Loads the user's guard entries from ApiConstants.guardUrl and shows them in a list, or an
 * empty-state layout with a shop button when there are none or the load fails. onActivityCreated
 * binds the views, starts the request and then attaches listeners; the response handler parses the
 * body with Gson into GuardItemInfo and either refills guardItems and sets a new GuardListAdapter2
 * on it or reveals the empty layout. Tapping a row enters that item's live room, and an
 * "action_refersh" broadcast runs the whole load again. A loading dialog covers each request and
 * is dismissed on success, failure or destroy.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.GuardListAdapter2;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.GuardItem;
import com.ixvavel.sixninexiu.bean.GuardItemInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.ApiConstants;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GuardSubscribeFragment extends BaseFragment {
	private Button goShopButton;
	private Dialog loadingDialog;
	private ListView subscribeList;
	private LinearLayout emptyLayout;
	/**
	 * Refilled in place by handleGuardData and read by the item-click listener, so list positions
	 * index it directly.
	 */
	private List<GuardItem> guardItems = new ArrayList<GuardItem>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView is available here because onActivityCreated runs after the view has been
		// created, so bindViews finds the inflated layout.
		View view = getView();
		bindViews(view);
		loadGuardData();
		bindListeners(view);
	}

	private void bindViews(View V) {
		subscribeList = (ListView) V.findViewById(R.id.subscribe_list);
		emptyLayout = (LinearLayout) V.findViewById(R.id.no_data_noble);
		goShopButton = (Button) V.findViewById(R.id.bt_go_shop);
	}

	private void bindListeners(View v) {
		goShopButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens SubPageActivity with ShopFragment under the CLASSFRAMENT extra and toPage
				// set to 1; getActivity is not checked, so a click needs the fragment to be
				// attached.
				Intent intent= new Intent(GuardSubscribeFragment.this.getActivity(), SubPageActivity.class);
				intent.putExtra("CLASSFRAMENT",ShopFragment.class);
				Bundle bundle=new Bundle();
				bundle.putInt("toPage",1);
				intent.putExtras(bundle);
				GuardSubscribeFragment.this.getActivity().startActivity(intent);
			}
		});

		subscribeList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The size check keeps a click from indexing an empty list; room type and play
				// state arrive as strings and must hold decimal integers, or Integer.parseInt
				// throws NumberFormatException.
				if (guardItems != null && guardItems.size() > 0) {
					GuardItem item = guardItems.get(position);
					CommonUtils.enterLiveRoom(view.getContext(),
							Integer.parseInt(item.getRoom_type()),
							item.getRid(), Integer.parseInt(item.getAnchor_isplay()), item.getAnchor_nickname());
				}
			}
		});
	}


	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Covers a request that had not answered before the fragment was destroyed.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}


	public void loadGuardData() {
		// A new dialog is created on each call and the field then points at it, so the handlers
		// and onDestroy dismiss the one from the latest load.
		loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "加载中..", true);
		loadingDialog.show();
		SignedHttpClient sc = new SignedHttpClient();
		RequestParams params = new RequestParams();
		// Without a logged-in user the request carries no token parameter.
		if (NineShowApplication.mUserBase != null) {
			params.put("token", NineShowApplication.mUserBase.getToken());
		}
		String apiUrl = ApiConstants.guardUrl;
		sc.get(apiUrl, params, new BaseJsonHttpResponseHandler() {


			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object response) {
				handleGuardError(statusCode, headers, throwable, rawJsonData, (GuardItemInfo) response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
				handleGuardData(statusCode, headers, rawJsonResponse, (GuardItemInfo) response);
			}

			// isFailure is handed to parseGuardInfo but not read there, so failure bodies are
			// parsed the same way as success bodies.
			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return parseGuardInfo(rawJsonData, isFailure);
			}

			@Override
			public void onStart() {
				super.onStart();
				// Hides an empty-state layout left from an earlier load before the new request
				// runs.
				emptyLayout.setVisibility(View.GONE);

			}



			protected GuardItemInfo parseGuardInfo(String rawJsonData, boolean isFailure) throws Throwable {
				Log.i("LiveOccupySeatManager", "rawJsonData  ==  " + rawJsonData);
				Gson gson = new GsonBuilder().create();
				GuardItemInfo guardInfo = null;

				// On malformed JSON the exception is caught, a toast shown and null returned,
				// which handleGuardData then treats as a failed fetch.
				try {
					guardInfo = gson.fromJson(rawJsonData, GuardItemInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					ToastUtil.show(getActivity(), "数据解析异常，请重试");
				}

				return guardInfo;
			};

			public void handleGuardData(int statusCode, Header[] headers, String rawJsonResponse, GuardItemInfo response) {

				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				// A null response, as after a parse error, or a null data list skips the list
				// update and shows the empty layout with a retry toast; the list view keeps its
				// previous visibility.
				if (response != null && response.getData() != null) {

					guardItems.clear();
					guardItems.addAll(response.getData());
					// An empty data array hides the list and leaves guardItems empty, so row
					// clicks do nothing.
					if (guardItems.size() == 0) {
						subscribeList.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
					}else{
						// When the fragment is detached the items are kept but no adapter is set,
						// since GuardListAdapter2 is built with the activity.
						if (getActivity() == null) {
							return;
						}
						subscribeList.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);

						GuardListAdapter2 adapter2 = new GuardListAdapter2(guardItems, getActivity(), null);
						subscribeList.setAdapter(adapter2);
					}

				} else {
					ToastUtil.show(NineShowApplication.applicationContext, "获取失败请重试!");
					emptyLayout.setVisibility(View.VISIBLE);
				}
			}

			public void handleGuardError(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, GuardItemInfo response) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				// On failure the list view keeps its previous visibility and contents; only the
				// empty layout and toast change.
				emptyLayout.setVisibility(View.VISIBLE);
				ToastUtil.show(getActivity(), "网络连接超时，请重试");
			};
		});

	}



	/**
	 * Inflates with no parent view group, so layout parameters on the layout's root element are
	 * not resolved against a container.
	 */
	@Override
	protected View createView(LayoutInflater V) {
		return V.inflate(R.layout.ns_mygurad_layout, null);
	}


	@Override
	public String getPageName() {
		return "我的守护";
	}

	@Override
	public boolean shouldRegisterReceiver() {
		return true;
	}

	/**
	 * Registers the action that onReceive answers, so the two strings must match.
	 */
	@Override
	public void addFilterActions(IntentFilter filter) {
		filter.addAction("action_refersh");

	}


	@Override
	public void onReceive(String action, int from, Bundle b) {
		// Each matching broadcast starts a full reload with its own loading dialog.
		if (action.equals("action_refersh")) {
			loadGuardData();
		}
	}

}
