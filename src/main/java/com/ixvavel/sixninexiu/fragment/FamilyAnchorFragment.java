/*
 * Shows a family's anchors in a pull-to-refresh list, reading the family id from the fid argument.
 * loadAnchors fetches the first page, either as the initial load with a loading view or as a
 * pull-to-refresh, clearing the shared anchors list and building a new adapter. bindBackButton,
 * wired to load-more, appends the next page to the same list and notifies the existing adapter.
 * Both requests parse JSON into their handler's own loaded list, which onSuccess then merges.
 * pageIndex links them: the first-page load resets it to 1, and each parsed load-more page
 * advances it.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.AnchorListAdapter2;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.JsonArrayUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyAnchorFragment extends BaseFragment {


	private View rootView;
	private PtrClassicFrameLayout refreshLayout;
	private ListView listView;
	/**
	 * Number of pages held; load-more sends pageIndex * 14 as the page parameter, so after the
	 * first load (pageIndex 1) it asks for 14, then 28.
	 */
	private int pageIndex= 0;
	/**
	 * Set from the fid argument each time loadAnchors runs; bindBackButton reuses it.
	 */
	private String familyId;
	private AnchorListAdapter2 adapter;
	/**
	 * Backing list shared with the adapter; first-page loads clear and refill it, and load-more
	 * pages append to it.
	 */
	private List<AnchorInfo> anchors;
	private SignedHttpClient httpClient;
	private View loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view comes from BaseFragment's onCreateView; the lookups below need it to
		// contain ptrpFrameLayout, listview and loading_layout.
		rootView=super.onCreateView(inflater, container, savedInstanceState);
		refreshLayout=(PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
		listView = (ListView) rootView.findViewById(R.id.listview);
		httpClient = new SignedHttpClient();
		loadingView = rootView.findViewById(R.id.loading_layout);
		// The initial load passes false, so loadingView is shown instead of the pull-to-refresh
		// header.
		loadAnchors(false);
		refreshLayout.setLoadMoreEnable(true);
		refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler(){

			@Override
			public void loadMore() {
				// Load-more fetches the next page through bindBackButton.
				bindBackButton();
			}
		});
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Pull-to-refresh reloads the first page and replaces the list.
				loadAnchors(true);
			}
		});




		return rootView;
	}
	/**
	 * Requests page 0 for the family; isFresh is true for a pull-to-refresh and false for the
	 * initial load. getArguments() must be non-null here.
	 */
	private void loadAnchors(final boolean isFresh) {

		httpClient.setURLEncodingEnabled(false);
		RequestParams params2 = new RequestParams();
		// Also stores the argument in familyId, so load-more requests use the same family.
		params2.put("fid", familyId = getArguments().getString("fid"));
		params2.put("page", "0");
		String url = "http://api.showhost.example/family/family/getFamilyAnchors";

		httpClient.get(url, params2,
				new BaseJsonHttpResponseHandler<BaseResultInfo>() {
					private final List<AnchorInfo> loaded = new ArrayList<AnchorInfo>();

					@Override
					public void onStart() {
						super.onStart();
						// Both paths clear anchors before the response arrives, so the list stays
						// empty while loading; only the initial load shows loadingView.
						if (isFresh) {
							loadingView.setVisibility(View.GONE);
							if (anchors != null) {
								anchors.clear();
							}
						} else {
							loadingView.setVisibility(View.VISIBLE);
							if (anchors != null) {
								anchors.clear();
							}
						}
						// The adapter is told about the clear before any data comes back, and
						// anchors is created on first use so that onSuccess can add to it.
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						if (anchors == null) {
							anchors = new ArrayList<AnchorInfo>();
						}
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonData,
										   BaseResultInfo response) {
						if (isFresh) {
							if (refreshLayout != null){
								refreshLayout.refreshComplete();
								refreshLayout.loadMoreComplete(true);
							}
						} else {
							loadingView.setVisibility(View.GONE);
						}

						// pageIndex is reset to 1 before the attachment check, so paging restarts
						// at offset 14 even if this result is discarded.
						pageIndex = 1;
						if (getActivity() == null)
							return;
						anchors.addAll(loaded);
						// A new adapter is built on every first-page load; load-more notifies
						// through this adapter field.
						adapter = new AnchorListAdapter2(
								getActivity(), anchors, false);
						listView.setAdapter(adapter);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResultInfo response) {
						throwable.printStackTrace();
						CommonUtils
								.showToast("网络连接超时，请重试");
						loadingView.setVisibility(View.GONE);
						if (isFresh && refreshLayout != null) {
							refreshLayout.refreshComplete();
						}
					}

					@Override
					protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
						try {
							JSONObject jsonObj = new JSONObject(
									rawJsonData);
							int code = jsonObj.optInt("code");
							if (200 == code) {
								JSONArray msgArr = jsonObj
										.getJSONArray("data");
								if (msgArr.length() == 0){
									ToastUtil.show(getActivity(), "暂时没有主播哦~");
								}else{
									JsonArrayUtil.appendAnchorList(
											loaded, msgArr);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return null;
					}


				});
	}
	/**
	 * Fetches the next page at offset pageIndex * 14 for familyId and appends it to anchors.
	 */
	private void bindBackButton() {
		httpClient.setURLEncodingEnabled(false);
		RequestParams params2 = new RequestParams();
		params2.put("fid", familyId);
		params2.put("page", pageIndex * 14);
		String url = "http://api.showhost.example/family/family/getFamilyAnchors";
		httpClient.get(url, params2, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
			private final List<AnchorInfo> loaded = new ArrayList<AnchorInfo>();

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonData,
								   BaseResultInfo response) {
				
				if (refreshLayout != null){
					refreshLayout.refreshComplete();
					refreshLayout.loadMoreComplete(true);
				}
				// response is non-null only when parseResponse read a code-200 data array, so
				// pageIndex advances only then; an empty array still advances it.
				if (response != null) {
					if (getActivity() != null)
						getActivity().runOnUiThread(
								new Runnable() {
									// Appends and notifies on the UI thread, because the list is
									// the one the ListView's adapter reads.
									public void run() {
										if (anchors != null)
											anchors.addAll(loaded);
										if (adapter != null)
											adapter.notifyDataSetChanged();
									}
								});

					pageIndex++;
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
								   BaseResultInfo response) {
				if (refreshLayout != null){
					refreshLayout.refreshComplete();
					refreshLayout.loadMoreComplete(true);
				}
				throwable.printStackTrace();
				CommonUtils
						.showToast("网络连接超时，请重试");
			}

			@Override
			protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				JSONArray msgArr;
				try {
					JSONObject jsonObj = new JSONObject(
							rawJsonData);
					int code = jsonObj.optInt("code");
					if (200 != code) {
						return null;
					}
					msgArr = jsonObj
							.getJSONArray("data");
				} catch (Exception e) {
					return null;
				}
				try {
					JsonArrayUtil.appendAnchorList(
							loaded, msgArr);
					return new BaseResultInfo();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

		});
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.family_anchor_layout, null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the root view from its current parent, if it has one.
		ViewGroup vg=(ViewGroup) rootView.getParent();
		if(null != vg)
			vg.removeView(rootView);
	}
}
