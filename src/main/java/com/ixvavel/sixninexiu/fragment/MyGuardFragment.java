/*
 * Loads the list of users who guard the current user and shows it, or shows an empty-state tip
 * when there is nothing to show or the request fails. The view is built and the first load started
 * only on the first onCreateView, and later calls return the cached rootView. Pull-to-refresh
 * calls loadGuards(true), which clears the current rows as soon as the request starts. Each
 * successful non-empty response replaces guardList and the adapter as a whole.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.ixvavel.sixninexiu.adapter.MyGuardAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.MyGuardInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MyGuardFragment extends ReceiverFragment {
	private View rootView;
	private MyGuardAdapter guardAdapter;
	private ListView guardListView;
	/**
	 * Replaced by the server's data on each non-empty success, and cleared in place when a refresh
	 * starts.
	 */
	private List guardList = new ArrayList();
	private LinearLayout noDataLayout;
	private TextView noDataTipsText; // 空布局提示

	private PtrClassicFrameLayout refreshLayout;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_guard_me_layout, container, false);
			guardListView = (ListView) rootView.findViewById(R.id.guard_me_list);
			noDataLayout = (LinearLayout) rootView.findViewById(R.id.no_data);
			noDataTipsText = (TextView) rootView.findViewById(R.id.no_data_tips);
			refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
			// Only onRefreshBegin is overridden here; pulling down reloads the list with isRefresh
			// set to true.
			refreshLayout.setPtrHandler(new PtrDefaultHandler() {
				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					loadGuards(true);
				}
			});
			// The initial load does not clear rows, since none exist yet.
			loadGuards(false);
		}
		return rootView;
	}

	private void loadGuards(final boolean isRefresh) {
		// A new client is created for each load, and the request sends no parameters.
		SignedHttpClient shc = new SignedHttpClient();
		String uri = "http://api.liveshow.example/ucenter/my/myGuardUser";
		shc.get(uri, null, new BaseJsonHttpResponseHandler<MyGuardInfo>() {
			@Override
			protected MyGuardInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				Gson gson = new GsonBuilder().create();
				MyGuardInfo guardInfo = null;
				try {
					guardInfo = gson.fromJson(rawJsonData, MyGuardInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					// A parse error shows a toast here and returns null, and onSuccess then
					// handles that as a failed fetch and shows the empty view.
					ToastUtil.show(NineShowApplication.applicationContext, "数据解析异常，请重试");
				}
				return guardInfo;
			}

			@Override
			public void onStart() {
				super.onStart();
				// On refresh, the old rows are cleared and the adapter is notified when the
				// request starts, so stale guards are not shown while waiting.
				if (isRefresh) {
					if (guardList != null) {
						guardList.clear();
					}
					if (guardAdapter != null) {
						guardAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, MyGuardInfo response) {
				// refreshComplete runs on both success and failure, so the pull header is
				// released.
				if (refreshLayout != null) {
					refreshLayout.refreshComplete();
				}
				if (response != null) {
					// Only code 200 counts as success. Other codes show the code and the server
					// message, but leave the current list and the empty view as they are.
					if (200 == response.getCode()) {
						if (response.getData() != null && response.getData().size() > 0) {
							guardList = response.getData();
							guardAdapter = new MyGuardAdapter(getActivity(), guardList);
							guardListView.setAdapter(guardAdapter);
							// The empty view is hidden only here, after a non-empty list has been
							// shown.
							noDataLayout.setVisibility(View.GONE);
						} else {
							showEmptyView();
						}
					} else {
						ToastUtil.show(getActivity(), "服务器异常" + "   code = " + response.getCode() + "  " + response.getMessage());
					}
				} else {
					ToastUtil.show(getActivity(), "获取守护我的列表失败,请重试!");
					showEmptyView();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, MyGuardInfo errorResponse) {
				if (refreshLayout != null) {
					refreshLayout.refreshComplete();
				}
				ToastUtil.show(getActivity(), "获取守护我的列表失败,请重试!");
				showEmptyView();
			}
		});
	}

	/**
	 * Shows the no-data layout with a tip chosen by is_anchor: 1 gets the anchor message, and any
	 * other value gets the non-anchor message. It reads the application's current user directly
	 * rather than a stored copy.
	 */
	private void showEmptyView() {
		noDataLayout.setVisibility(View.VISIBLE);
		if (NineShowApplication.mUserBase.getIs_anchor() == 1) {
			noDataTipsText.setText("努力直播,让更多粉丝守护你吧~");
		} else {
			noDataTipsText.setText("您还不是主播,做主播才有机会被守护哦~");
		}
	}
}
