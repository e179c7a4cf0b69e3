/*
 * Lists the praise entries for one dynamic id, one server page at a time, in an expanding list
 * view. After each change it reports the list's measured height to the parent detail fragment
 * through onTabScrolled. The parent also supplies the refresh layout, the helper and the mode
 * through setParams, which must run before onCreateView because initViews passes the helper to the
 * adapter. With mode 0 the first page loads when the activity is created; in any other mode,
 * loading waits for a caller to invoke loadComments.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.CommentAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.AnchorDetailPraiseResult;
import com.ixvavel.sixninexiu.bean.CommentData;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.AppInitHelper;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.view.ExpandListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AnchorDynamicPraiseFragment extends Fragment {
	private SignedHttpClient httpClient;
	private AppInitHelper utils;

	private View rootView;
	/**
	 * Only mode 0 starts a load in onActivityCreated.
	 */
	private int mode = 0;
	private long dynamicId;
	/**
	 * 0 means the next non-empty response replaces the list; after that it is 1, and it rises by
	 * one for each appended page.
	 */
	private int page = 0;
	private List<CommentData> comments = new ArrayList<CommentData>();
	private CommentAdapter commentAdapter;
	private LinearLayout noDataLayout;
	private ListView commentListView;
	/**
	 * Belongs to the caller; this fragment only calls refreshComplete on it.
	 */
	private PtrClassicFrameLayout refreshLayout;
	private View loadingView;
	private AnchorDynamicDetailFragment listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (this.rootView == null) {
			this.rootView = inflater.inflate(
					R.layout.ns_live_anchor_dynamic_layout, container, false);
			initViews(rootView);
		}
		return this.rootView;
	}

	public void setParams(AnchorDynamicDetailFragment listener,
			AppInitHelper utils, PtrClassicFrameLayout refreshLayout,
			long dynamicId, int mode) {
		this.listener = listener;
		this.utils = utils;
		this.refreshLayout = refreshLayout;
		this.dynamicId = dynamicId;
		this.mode = mode;
	}

	/**
	 * If entries are already shown, the comment is inserted at the top. Otherwise the list is
	 * reset to just this comment and the adapter is attached, because an empty first load never
	 * attaches it. In both cases the new height is sent to the listener, which is called without a
	 * null check.
	 */
	public void prependComment(CommentData comment) {
		LogUtil.log("doPraiseTask", "开始更新数据");
		if (comment != null && commentAdapter != null) {
			if (comments.size() != 0) {
				noDataLayout.setVisibility(View.GONE);
				comments.add(0, comment);
				commentAdapter.notifyDataSetChanged();
				commentAdapter.notifyDataSetInvalidated();
				listener.onTabScrolled(0,
						CommonUtils.getListViewHeight(commentListView));
				LogUtil.log("doPraiseTask", "更新数据完成");

			} else {
				noDataLayout.setVisibility(View.GONE);
				comments.clear();
				comments.add(comment);
				commentListView.setAdapter(commentAdapter);
				listener.onTabScrolled(0,
						CommonUtils.getListViewHeight(commentListView));
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		page = 0;
		if (mode == 0) {
			loadComments(false);
		}
	}

	private void initViews(View rootView) {
		httpClient = new SignedHttpClient();
		// Looks up the view from the cached field, which was assigned just before this call, so it
		// matches the parameter.
		commentListView = (ExpandListView) this.rootView
				.findViewById(R.id.listview);
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.no_data);
		commentListView.setFocusable(false);
		commentAdapter = new CommentAdapter(getActivity(), comments, utils,
				0);
	}

	public void loadComments(final boolean refresh) {
		// A detached fragment sends no request, and page is left as it was.
		if (getActivity() == null) {
			return;
		}
		if (refresh) {
			page = 0;
		}
		RequestParams params = new RequestParams();
		params.put("id", dynamicId);
		params.put("page", page);
		if (NineShowApplication.mUserBase != null)
			params.put("token", NineShowApplication.mUserBase.getToken());

		String url = "https://api.liveshow.example/dynamic/praise/getPraiseList";
		httpClient.get(url, params,
				new BaseJsonHttpResponseHandler<AnchorDetailPraiseResult>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					protected AnchorDetailPraiseResult parseResponse(
							String rawJsonData, boolean isFailure) {
						LogUtil.log("AnchorDynamicLoveFragment",
								"123123rawJsonData" + rawJsonData);
						GsonBuilder builder = new GsonBuilder();
						Gson gson = builder.create();
						AnchorDetailPraiseResult detailPraiseResult = null;
						try {
							detailPraiseResult = gson.fromJson(rawJsonData,
									AnchorDetailPraiseResult.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						return detailPraiseResult;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse,
							AnchorDetailPraiseResult response) {
						LogUtil.log("AnchorDynamicFragment", "onSuccess"
								+ rawJsonResponse);
						if (refreshLayout != null) {
							refreshLayout.refreshComplete();
						}
						// Without a listener the response is dropped after the refresh indicator
						// stops, so page never advances.
						if(listener == null){
							return;
						}
						
						if (response != null && response.getData() != null) {
							if (response.getData().size() > 0) {
								// First page: replace the list, attach the adapter, clear the
								// parent's pending flag and report the new height.
								if (page == 0) {
									page = 1;
									comments.clear();
									noDataLayout.setVisibility(View.GONE);

									comments.addAll(response.getData());
									commentListView.setAdapter(commentAdapter);
									listener.setLovePageLoadPending(false);
									listener
											.onTabScrolled(0, CommonUtils
													.getListViewHeight(commentListView));

								} else {
									// Appends the page and reports the taller height; page
									// advances only here.
									if (commentAdapter != null) {
										comments.addAll(response.getData());
										commentAdapter.notifyDataSetChanged();
										listener.onTabScrolled(0, CommonUtils
												.getListViewHeight(commentListView));
										page++;
									}
								}
							} else {
								// An empty first page shows the no-data view with height 0, but
								// not during a refresh. Example: refresh resets page to 0, the
								// server returns an empty list, and the old entries stay visible.
								if (page == 0) {
									if (!refresh) {
										listener.onTabScrolled(0, 0);
										noDataLayout.setVisibility(View.VISIBLE);
									}
								}
							}
						} else {
							if (page == 0) {
								if (!refresh) {
									listener.onTabScrolled(0, 0);
									noDataLayout.setVisibility(View.VISIBLE);
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							AnchorDetailPraiseResult errorResponse) {
						// page is unchanged on failure, so the next call requests the same page.
						throwable.printStackTrace();
						if (refreshLayout != null) {
							refreshLayout.refreshComplete();
						}
						CommonUtils.showToast("网络连接超时，请重试");
					}
				});
	}

}
