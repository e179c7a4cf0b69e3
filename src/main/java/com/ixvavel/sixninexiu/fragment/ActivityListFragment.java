/*
 * Shows a pull-to-refresh, expandable list of activities fetched page by page from a remote
 * endpoint, split into an ongoing group and an upcoming group. onCreateView builds the view once
 * and starts the first load; the refresh and load-more callbacks call loadActivities, whose
 * response handler sorts each page into the two shared lists and posts message 0 to uiHandler,
 * which, while attached to an activity, binds or refreshes the adapter and expands every group.
 * The page counter, the two lists and hasMore are shared by all requests, so a refresh must reset
 * page to startPage before loading.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.ActivityListAdapter;
import com.ixvavel.sixninexiu.bean.ActivitiesResult;
import com.ixvavel.sixninexiu.bean.ActivityInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ActivityListFragment extends ReceiverFragment {

	private View rootView;
	private View titleBar;
	private boolean showTitleBar = true;
	private TextView titleView;
	private PtrClassicFrameLayout refreshLayout;
	/**
	 * Next page number to request; it advances only after a response that carries at least one
	 * activity, and it is reset to startPage on pull-to-refresh.
	 */
	private int page = 0;
	private final int startPage = 0;
	private LinearLayout emptyView;
	private ExpandableListView activityList;
	private ActivityListAdapter adapter;
	private View loadingView;
	/**
	 * Holds the same list objects as ongoingActivities and upcomingActivities, so once they are
	 * added, filling those lists changes the groups the adapter shows without rebuilding this
	 * list.
	 */
	private ArrayList<ArrayList<ActivityInfo>> groups = new ArrayList<>();
	private ArrayList<ActivityInfo> ongoingActivities = new ArrayList<>();
	private ArrayList<ActivityInfo> upcomingActivities = new ArrayList<>();

	private boolean loadMoreEnabled = true;
	private int pageSize = 10;// 每页请求10条数据
	/**
	 * True while the last page came back full; it is passed to loadMoreComplete so the layout
	 * knows whether more can be loaded.
	 */
	private boolean hasMore = true;


	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				// 加载新数据

				if (getActivity() != null) {

					// The adapter is created on the first message and kept; later messages only
					// notify it, since it already refers to groups.
					if (adapter == null) {
						adapter = new ActivityListAdapter(getActivity(), groups);
						activityList.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}

					// Every group is expanded on each message, so a newly added group opens as
					// well.
					for (int i = 0; i < groups.size(); i++) {
						activityList.expandGroup(i);
					}
				}
				activityList.setGroupIndicator(null);

				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view tree is inflated and wired only on the first call; later calls return the
		// cached root without loading data again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ns_activitylist, container,
					false);

			titleBar = rootView.findViewById(R.id.message_title);
			titleBar.findViewById(R.id.left_btn).setVisibility(View.VISIBLE);
			titleBar.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(getActivity() != null){
						getActivity().finish();
					}
				}
			});
			// showTitleBar must be set through setShowTitleBar before the first onCreateView,
			// because it is read only here.
			if (showTitleBar) {
				titleBar.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
			} else {
				titleBar.setVisibility(View.GONE);
			}
			titleView = (TextView) rootView.findViewById(R.id.title);
			titleView.setText("活动中心");

			refreshLayout = (PtrClassicFrameLayout) rootView
					.findViewById(R.id.ptrpFrameLayout);
			// 设置PtrFrameLayout属性
			refreshLayout.setLoadMoreEnable(true);
			refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
				@Override
				public void loadMore() {
					// Requests the current page, which the previous successful load already
					// advanced.
					loadActivities(page, false);
				}
			});
			refreshLayout.setPtrHandler(new PtrHandler() {

				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					page = startPage;
					loadActivities(page, false);
				}
			});
			activityList = (ExpandableListView) rootView
					.findViewById(R.id.activity_list);
			emptyView = (LinearLayout) rootView
					.findViewById(R.id.ns_emptyview);
			loadingView = rootView.findViewById(R.id.loading_layout);
			 // The initial load passes showLoading true, so its handler hides loadingView instead
			 // of finishing the refresh layout.
			 loadActivities(page, true);
			
			
		}
		return rootView;
	}

	/**
	 * Fetches one page and, on success, merges it into the two groups; showLoading chooses whether
	 * the full-screen loading view or the pull-to-refresh header is shown and then finished.
	 */
	private void loadActivities(final int pageNum, final boolean showLoading) {
		SignedHttpClient httpClient = new SignedHttpClient();
		httpClient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.add("pagenum", pageNum + "");
		httpClient.get("http://api.liveshow.example/activity/activity_list/index",
				params, new TextHttpResponseHandler() {

					public void onStart() {
						super.onStart();
						if (showLoading) {
							loadingView.setVisibility(View.VISIBLE);
						}
					};

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {

						if (showLoading) {
							loadingView.setVisibility(View.GONE);
						} else {
							if (refreshLayout != null) {
								refreshLayout.refreshComplete();
							}
						}

						try {
							if (!TextUtils.isEmpty(responseString)) {
								ActivitiesResult result = null;

								result = new Gson().fromJson(responseString,
										ActivitiesResult.class);

								if (result != null && result.getCode() == 200) {

									ActivitiesResult.ActivitesData data = result.getData();
									if (data != null) {

										List<ActivityInfo> activities = data.getList();
										if (activities != null
												&& activities.size() > 0) {

											page++;

											// A first-page response replaces earlier data: both
											// lists are cleared before the new page is sorted in,
											// and a visible empty view is hidden.
											if (pageNum == startPage) {
												if (emptyView.getVisibility() == View.VISIBLE) {
													emptyView.setVisibility(View.INVISIBLE);
												}
												ongoingActivities.clear();
												upcomingActivities.clear();
											}

											for (int i = 0; i < activities
													.size(); i++) {

												// State 0 marks an upcoming activity; any other
												// state is treated as ongoing.
												if (activities.get(i)
														.getState() == 0) {
													upcomingActivities
															.add(activities
																	.get(i));
												} else {
													ongoingActivities
															.add(activities
																	.get(i));
												}
											}
											// The ongoing list goes in at index 0 so it comes
											// before the upcoming group; the contains check keeps
											// a list from being added twice when later pages
											// arrive.
											if (ongoingActivities.size() > 0) {
												if (!groups
														.contains(ongoingActivities)) {
													groups.add(
															0,
															ongoingActivities);
												}
											}

											if (upcomingActivities.size() > 0) {
												if (!groups
														.contains(upcomingActivities)) {
													groups
															.add(upcomingActivities);
												}
											}

											uiHandler.sendEmptyMessage(0);

											// A full page means more may follow: with pageSize 10,
											// a page of 10 keeps hasMore true, while a page of 7
											// sets it false.
											if (activities.size() == pageSize) {
												hasMore = true;
											} else {
												hasMore = false;
											}

										} else {
											// An empty first page shows the empty view; an empty
											// later page just ends paging.
											if (pageNum == startPage) {
												emptyView
														.setVisibility(View.VISIBLE);
											}
											hasMore = false;
										}

									} else {
										CommonUtils.showToast(result.getMessage());
									}

								} else {

									if (page == startPage) {
										emptyView.setVisibility(View.VISIBLE);
									}

									CommonUtils.showToast("获取活动数据失败！");
								}
							} else {
								CommonUtils.showToast("服务器数据异常,请稍后重试。");
							}
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.showToast("解析数据出错！");
						}

						refreshLayout.loadMoreComplete(hasMore);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

						if (showLoading) {
							loadingView.setVisibility(View.GONE);
						} else {
							if (refreshLayout != null) {
								refreshLayout.refreshComplete();
								refreshLayout.loadMoreComplete(hasMore);
							}
						}

						// A failed first-page request shows the empty view; hasMore is left
						// unchanged, so the load-more state stays as it was.
						if (pageNum == startPage) {
							// 头刷新 显示无数据界面
							emptyView.setVisibility(View.VISIBLE);
						}
						ToastUtil.show(getActivity(), "网络连接超时，请重试");
					}
				});
	}

	@Override
	public String getPageName() {
		return "活动中心";
	}

	/**
	 * Takes effect only if called before the view is first created.
	 */
	public void setShowTitleBar(boolean show) {
		this.showTitleBar = show;
	}

}
