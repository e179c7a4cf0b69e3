/*
 * Shows one user's dynamics as a paged list that grows with pull-to-refresh and load-more. Each
 * request sends the shared page counter. The first successful non-empty page replaces the list and
 * builds a new DynamicAdapter. Later pages are appended to the same list and advance the counter.
 * Broadcast actions can reload from the first page or drop the adapter's current dynamic.
 * setParams should run before onActivityCreated, because the first load and the adapter read the
 * uid and listener it stores.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.DynamicAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.Dynamic;
import com.ixvavel.sixninexiu.bean.DynamicCommentSimple;
import com.ixvavel.sixninexiu.bean.DynamicResultInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsReporter;
import com.ixvavel.sixninexiu.common.util.AppInitHelper;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.DynamicCommentListener;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AnchorDynamicFragment extends BaseFragment implements DynamicCommentListener {

	private SignedHttpClient httpClient;
	/**
	 * Stays null until a first page with data arrives, so getAdapter callers and addComment must
	 * handle null.
	 */
	public DynamicAdapter adapter;
	private AppInitHelper utils;
	/**
	 * When empty, loadDynamics falls back to the logged-in user's uid; with no user either, no uid
	 * parameter is sent.
	 */
	private String uid;
	private PersonalHomePageFragment dynamicListener;
	/**
	 * 0 means the next successful response replaces the list. Example: the first load sends page 0
	 * and then sets page to 1; load-more sends 1, appends, and sets page to 2.
	 */
	private int page = 0;
	/**
	 * Handed to the adapter and changed in place afterwards, so every change here must be followed
	 * by notifyDataSetChanged.
	 */
	private List<Dynamic> dynamics = new ArrayList<Dynamic>();
	private PtrClassicFrameLayout refreshLayout;
	private ListView listView;
	private LinearLayout noDataLayout;
	private View loadingLayout;
	private TextView noDataText;

	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is cached for the life of the fragment, so initViews and its request
		// handlers are set up only once even when the view is recreated.
		if (rootView == null) {
			rootView = super.onCreateView(inflater, container, savedInstanceState);
			utils = AppInitHelper.getInstance();
			initViews(rootView);
		}
		return rootView;
	}

	/**
	 * Detaches the cached root view from its parent so it can be reused.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A View can have only one parent, so the cached root must be detached before onCreateView
		// returns it to a new container.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
	}

	/**
	 * Both values are read later: uid by each request, and the listener by the adapter built on
	 * the first page.
	 */
	public void setParams(PersonalHomePageFragment listener, String uid) {
		this.dynamicListener = listener;
		this.uid = uid;
	}

	/**
	 * 初始化
	 * 
	 * @param rootView
	 */
	private void initViews(final View rootView) {
		httpClient = new SignedHttpClient();
		refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
		listView = (ListView) rootView.findViewById(R.id.subscribe_list);
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.no_data);
		noDataText = (TextView) rootView.findViewById(R.id.no_data_text);
		loadingLayout = rootView.findViewById(R.id.loading_layout);

		// Load-more keeps the current page so results are appended, while pull-to-refresh passes
		// true so page resets to 0 and the list is replaced.
		refreshLayout.setLoadMoreEnable(true);
		refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
			@Override
			public void loadMore() {
				loadDynamics(false);
			}
		});
		refreshLayout.setPtrHandler(new com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadDynamics(true);
			}

		});
	}

	@Override
	@SuppressLint("HandlerLeak")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Resetting here makes the first response replace any list left from a previous activity.
		page = 0;
		loadDynamics(false);
	}

	public void loadDynamics(final boolean refresh) {
		if (refresh) {
			page = 0;
		}
		RequestParams params = new RequestParams();
		if (TextUtils.isEmpty(uid)) {
			if (NineShowApplication.mUserBase != null)
				params.put("uid", NineShowApplication.mUserBase.getUid());
		} else {
			params.put("uid", uid);
		}
		params.put("page", page);
		if (NineShowApplication.mUserBase != null)
			params.put("token", NineShowApplication.mUserBase.getToken());
		String url = "https://api.liveshow.example/dynamic/dynamic/getArtistDynamicList";
		httpClient.get(url, params, new BaseJsonHttpResponseHandler<DynamicResultInfo>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			protected DynamicResultInfo parseResponse(String rawJsonData, boolean isFailure) {
				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.create();
				DynamicResultInfo detailPraiseResult = null;
				try {
					detailPraiseResult = gson.fromJson(rawJsonData, DynamicResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return detailPraiseResult;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, DynamicResultInfo response) {
				// Both the refresh and the load-more indicators are stopped whatever started the
				// request.
				if (refreshLayout != null) {
					refreshLayout.refreshComplete();
					refreshLayout.loadMoreComplete(true);
				}
				if (page == 0) {
					// On the first page, a null body, a code other than 200, empty data or a
					// detached fragment shows the no-data view. page stays 0, so the next load
					// retries the first page.
					if (response == null || response.getData() == null || response.getCode() != 200 || response.getData() == null
							|| response.getData().size() == 0 || getActivity() == null) {
						noDataLayout.setVisibility(View.VISIBLE);
						noDataText.setText("还没有数据");
					} else {
						noDataLayout.setVisibility(View.GONE);
						page = 1;
						dynamics.clear();
						dynamics.addAll(response.getData());
						// A fresh adapter is built on every first-page load and replaces the
						// previous one in the list view.
						adapter = new DynamicAdapter(getActivity(), dynamics, utils, false, dynamicListener,2);
						listView.setAdapter(adapter);
					}
				} else {
					// An empty later page only shows a toast. page is unchanged, so the next
					// load-more asks for the same page again.
					if (response == null || response.getData() == null || response.getData() == null || response.getData().size() == 0) {
						ToastUtil.show(getActivity(), "没有更多的动态啦！");
					} else {
						// If no adapter exists yet, the data is dropped and page does not advance.
						if (adapter != null) {
							dynamics.addAll(response.getData());
							adapter.notifyDataSetChanged();
							page++;
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, DynamicResultInfo errorResponse) {
				// Failures leave page unchanged, so a retry requests the same page.
				if (refreshLayout != null) {
					refreshLayout.refreshComplete();
					refreshLayout.loadMoreComplete(true);
				}
				throwable.printStackTrace();
				CommonUtils.showToast("网络连接超时，请重试");
			}
		});
	}

	@Override
	public void addFilterActions(IntentFilter filter) {
		filter.addAction("PhotoShareActivity");
		filter.addAction("android.dynamic.square.refersh");
	}

	@Override
	public boolean shouldRegisterReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int type, Bundle b) {
		// Reloads from the first page, replacing the current list.
		if ("PhotoShareActivity".equals(action)) {
			page = 0;
			loadDynamics(false);
		} else if ("android.dynamic.square.refersh".equals(action)) {
			// Removes the adapter's current dynamic only if its id equals the bundle's "dynamicid"
			// long. Bundle.getLong gives 0 when that key is absent.
			if (adapter != null && adapter.getCurrentDynamic() != null && b != null && adapter.getCurrentDynamic().getDynamicid() == b.getLong("dynamicid")) {
				dynamics.remove(adapter.getCurrentDynamic());
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.ns_live_anchor_dynamic_layout2, null, false);
	}

	public DynamicAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void onCommentSent(Dynamic dynamic, DynamicCommentSimple comment) {

	}

	/**
	 * Inserts at the top of the adapter's own comment list; does nothing if the adapter, that list
	 * or the comment is null.
	 */
	public void addComment(DynamicCommentSimple simple) {
		if (adapter != null) {
			if (simple != null && adapter.getComments() != null) {
				adapter.getComments().add(0, simple);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart and onPageEnd are paired through onResume and onPause under the same page
		// name.
		StatsReporter.onPageStart(getPageName());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatsReporter.onPageEnd(getPageName());
	}

	@Override
	public String getPageName() {
		return "主播动态";
	}
}
