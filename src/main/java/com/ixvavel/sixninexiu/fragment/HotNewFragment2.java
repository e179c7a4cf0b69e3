/*
 * Shows a list of anchors for one channel, built from anchor lists passed in the fragment
 * arguments, with pull-to-refresh and load-more. onCreateView reads channelType and the two lists,
 * sets up the views, then fillList builds displayList and sets a new adapter. Refresh posts
 * message 1 to uiHandler after 500 ms, which finishes the refresh and rebuilds the list. Load more
 * fetches further pages from the network for channel 4, and for other channels posts message 2
 * after 500 ms to report that nothing more exists. Successful network pages are appended to
 * displayList, the same list the adapter shows.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.AnchorListAdapter2;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.MoreTypeResultInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.Random;

import org.apache.http.Header;

public class HotNewFragment2 extends Fragment implements View.OnClickListener {

	private View rootView;

	private TextView titleView;
	private View backButton; // 返回按钮

	private PtrClassicFrameLayout refreshLayout;
	private ListView listView;

	/**
	 * Rows given to the adapter; rebuilt by fillList and extended by requestHotRooms.
	 */
	private ArrayList<AnchorInfo> displayList = new ArrayList<AnchorInfo>();
	private ArrayList<AnchorInfo> topAnchors;
	private ArrayList<AnchorInfo> tableAnchors;
	/**
	 * Indexes into tableAnchors already picked during the current fillList, so each table entry
	 * appears at most once per rebuild.
	 */
	private ArrayList<Integer> usedIndexes = new ArrayList<Integer>();
	private AnchorListAdapter2 adapter;
	/**
	 * Next page for the hot-room request; set to 1 on creation and on refresh, and advanced only
	 * after rows are appended.
	 */
	private int page;

	private int channelType; // 渠道类型

	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Delayed refresh: finishes the pull header and draws a new sample of rows.
			case 1:
				refreshLayout.refreshComplete();
				fillList();
				break;
			case 2:
				ToastUtil.show(getActivity(), "没有更多的数据");
				// Passing false tells the layout that no more data can be loaded.
				refreshLayout.loadMoreComplete(false);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * channeltype 0 : 今日精选 1 : 推荐主播 2 : 优质新人 3、4:热门主播
	 * 
	 * **/
	@SuppressLint("ResourceAsColor")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		getActivity().getIntent();
		// The channel and both anchor lists are read from the arguments on every call, while the
		// view itself is inflated only once.
		channelType = getArguments().getInt("channelType");
		tableAnchors = (ArrayList<AnchorInfo>) getArguments().getSerializable("table");
		topAnchors = (ArrayList<AnchorInfo>) getArguments().getSerializable("table01");

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ns_hotnew_table, null);
		}

		page = 1;

		// initViews and fillList run on every onCreateView, so each re-creation wires the
		// listeners again and draws a fresh random sample.
		initViews(rootView);

		fillList();

		return rootView;
	}

	private void initViews(View rootView) {

		backButton = rootView.findViewById(R.id.left_btn);

		titleView = (TextView) rootView.findViewById(R.id.title);

		refreshLayout = (PtrClassicFrameLayout) rootView
				.findViewById(R.id.ptrpFrameLayout);
		listView = (ListView) rootView.findViewById(R.id.lv_hotTable);

		if (this.channelType == 0) {
			titleView.setText("今日精选");
		} else if (this.channelType == 1) {
			titleView.setText("推荐主播");
		} else if (this.channelType == 2) {
			titleView.setText("优质新人");
		} else {
			titleView.setText("热门主播");
		}

		refreshLayout.setLoadMoreEnable(true);
		refreshLayout.setAutoLoadMoreEnable(true);
		refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
			@Override
			public void loadMore() {

				// Only channel 4 pages from the server; other channels keep the fixed set built by
				// fillList.
				if (channelType == 4) {
					requestHotRooms(page);
				} else {
					Message msg = uiHandler.obtainMessage();
					msg.what = 2;
					uiHandler.sendMessageDelayed(msg, 500);
				}
			}
		});

		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Resets paging so that a later load more starts again from page 1 after fillList
				// restores the initial table.
				page = 1;

				Message msg = uiHandler.obtainMessage();
				msg.what = 1;
				uiHandler.sendMessageDelayed(msg, 500);
			}
		});

		backButton.setOnClickListener(this);

	}

	/**
	 * Rebuilds displayList from scratch: channel 4 shows the whole table, eight or more top
	 * anchors are shown alone, and otherwise the top anchors are topped up to eight with distinct
	 * random table entries.
	 */
	private void fillList() {
		usedIndexes.clear();
		displayList.clear();
		Random rand = new Random();
		if (channelType == 4) {
			displayList.addAll(tableAnchors);
		} else {
			if (topAnchors != null && topAnchors.size() >= 8) {
				displayList.addAll(topAnchors);
			} else {

				// For channel 1 a pinned first top anchor is taken out of the table first, so the
				// random picks cannot repeat it.
				if (channelType == 1) {
					removeTopAnchor();
				}
				displayList.addAll(topAnchors);
				int randomCount = 0;

				// A repeated index adds one more pass instead of an item. For example, with 3 top
				// anchors the loop ends once 5 distinct picks are added, making 8 rows; a shorter table
				// gives all of its entries.
				for (int i = 0; i < Math.min(8 - topAnchors.size(), tableAnchors.size()) + randomCount; i++) {
					int randomInt = rand.nextInt(tableAnchors.size());
					if (!usedIndexes.contains(randomInt)) {

						Log.i("HotNewFragment", "热门标签页  randomInt="
								+ randomInt);
						usedIndexes.add(randomInt);
						displayList.add(tableAnchors.get(randomInt));
					} else {
						randomCount++;
					}
				}
			}

		}
		// A new adapter wraps displayList on every rebuild.
		adapter = new AnchorListAdapter2(getActivity(), displayList, false);
		listView.setAdapter(adapter);
	}

	private void requestHotRooms(final int pageNum) {
		SignedHttpClient httpClient = new SignedHttpClient();
		httpClient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("page", pageNum);

		httpClient.get("http://api.liveshow.example/v2/main/getHotRoom", params,
				new BaseJsonHttpResponseHandler<MoreTypeResultInfo>() {

					@Override
					protected MoreTypeResultInfo parseResponse(
							String rawJsonData, boolean isFailure)
							throws Throwable {
						return parseInfo(rawJsonData, isFailure);
					}

					public void onStart() {
						super.onStart();
					};

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse,
							MoreTypeResultInfo response) {
						handleSuccess(statusCode, headers, rawJsonResponse,
								response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							MoreTypeResultInfo errorResponse) {
						handleFailure(statusCode, headers, throwable,
								rawJsonData, errorResponse);
					}

					protected MoreTypeResultInfo parseInfo(
							String rawJsonData, boolean isFailure) {
						// On malformed JSON the parser shows a toast and returns null, which
						// handleSuccess treats as no new rows with load more still enabled.
						Gson gson = new GsonBuilder().create();
						MoreTypeResultInfo result = null;
						try {
							result = gson.fromJson(rawJsonData,
									MoreTypeResultInfo.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							ToastUtil.show(getActivity(), "数据解析异常，请重试");
						}
						return result;
					}

					public void handleSuccess(int statusCode,
							Header[] headers, String rawJsonResponse,
							MoreTypeResultInfo result) {
						// hasMore stays true unless the server reports a non-200 code, so a 200
						// response with no hot rooms leaves load more enabled.
						boolean hasMore = true;
						if (result != null && result.getCode() == 200
								&& result.getData() != null
								&& result.getData().getHot() != null
								&& result.getData().getHot().size() > 0) {

							displayList.addAll(result.getData().getHot());
							if (adapter != null) {
								adapter.notifyDataSetChanged();
								// The page advances only when an adapter exists to show the
								// appended rows.
								page++;
							}
						} else if (result != null && result.getCode() != 200) {
							hasMore = false;
							ToastUtil.show(getActivity(),
									"服务器异常   code = " + result.getCode() + "  "
											+ result.getMessage());
						}

						if (refreshLayout != null) {
							refreshLayout.refreshComplete();
							refreshLayout.loadMoreComplete(hasMore);

						}

					}

					public void handleFailure(int statusCode,
							Header[] headers, Throwable throwable,
							String rawJsonData,
							MoreTypeResultInfo errorResponse) {

						if (refreshLayout != null) {
							refreshLayout.refreshComplete();
							// After a failure load more stays enabled, so the same page can be
							// requested again.
							refreshLayout.loadMoreComplete(true);

						}
					}
				});
	}

	@Override
	public void onResume() {

		super.onResume();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Detaches the cached rootView from its old parent so that onCreateView can hand it to a
		// new container.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.left_btn:
			getActivity().finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 移除置顶排名的数据，防止出现重复数据
	 * */
	private void removeTopAnchor() {

		// The first top anchor is removed from the table only when it is flagged as pinned
		// (getIsTop equal to 1); ArrayList.remove matches it by equals.
		if (topAnchors.size() > 0) {
			if (topAnchors.get(0).getIsTop() == 1) { // 排名0的主播是置顶主播
				tableAnchors.remove(topAnchors.get(0));
			}
		}
	}

}
