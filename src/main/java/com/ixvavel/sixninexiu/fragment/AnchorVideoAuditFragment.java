/*
 * Lists one user's videos in a pull-to-refresh list with paging, showing a spinner on the first
 * load and a no-data panel when the first page is empty. loadVideos builds a signed GET, Gson
 * turns the reply into AnchorVideoDatas, and the success handler either replaces the list on page
 * 0 or appends to it. The uid comes from setUid, or from the logged-in user when none was set. The
 * page field is shared by the refresh, load-more and reply code and holds the next page number to
 * request.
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
import com.ixvavel.sixninexiu.adapter.VideoListAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.AnchorVideoDatas;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AnchorVideoAuditFragment extends BaseFragment {

	private PtrClassicFrameLayout refreshLayout;
	private ListView listView;
	private View rootView;
	private View loadingLayout;
	private TextView noDataText;
	private View noDataLayout;
	private VideoListAdapter videoAdapter;
	private String uid;
	/**
	 * Backing list handed to VideoListAdapter. First-page results clear and refill it, and later
	 * pages append to it, so the adapter picks up changes through notifyDataSetChanged.
	 */
	private List videos = new ArrayList();
	/**
	 * Next page index to request. While it is 0, the next reply replaces the list instead of
	 * extending it.
	 */
	private int page = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused when the view is created again, so the loaded rows
		// survive.
		if(rootView == null){
			rootView = super.onCreateView(inflater, container, savedInstanceState);
			initViews(rootView);
		}
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the cached view from its old container, so returning it again from onCreateView
		// does not fail because it still has a parent.
		ViewGroup p = (ViewGroup) rootView.getParent();
		if(p != null){
			p.removeView(rootView);
		}
	}

	@Override
	public void addFilterActions(IntentFilter filter) {}

	@Override
	public boolean shouldRegisterReceiver() {
		return false;
	}

	@Override
	public void onReceive(String action, int code, Bundle intent) {}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.ns_anchorvideo_audit_layout, null, false);
	}
	
	@Override
	public String getPageName() {
		return "审核完成";
	}
	
	private void initViews(View rootView) {
		refreshLayout = (PtrClassicFrameLayout) rootView
				.findViewById(R.id.ptrpFrameLayout);
		listView = (ListView) rootView.findViewById(R.id.listview);
		refreshLayout.setLoadMoreEnable(true);
		noDataLayout = (LinearLayout)rootView.findViewById(R.id.no_data);
		noDataText = (TextView)rootView.findViewById(R.id.no_data_text);
		loadingLayout = rootView.findViewById(R.id.loading_layout);
		refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
			@Override
			public void loadMore() {
				// Sends the current page value, which the last successful reply advanced, so this
				// fetches the following page.
				loadVideos(false);
			}
		});
		refreshLayout.setPtrHandler(new PtrHandler() { //刷新
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Resetting to 0 sends the reply down the first-page branch, which clears and
				// rebuilds the list.
				page = 0;
				loadVideos(false);
			}
		});
	}
	
	public void setUid(String uid){
		this.uid = uid;
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		page = 0;
		loadVideos(true);
	}
	
	public void loadVideos(final boolean ashShowLoading) {
		if(ashShowLoading){
			// A call that shows the spinner always starts from page 0, whatever earlier paging
			// did.
			page = 0;
		}
		SignedHttpClient httpClient = new SignedHttpClient();
		httpClient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		// An explicit uid wins. With none set, the logged-in user's uid is sent, and if nobody is
		// logged in the empty uid is sent as is.
		if(TextUtils.isEmpty(uid) && NineShowApplication.mUserBase != null){
			params.put("uid", NineShowApplication.mUserBase.getUid());
		}else{
			params.put("uid", uid);
		}
		params.put("page", page);
		params.put("type", 1);
		params.put("sortType", 1);
		String url = "http://api.liveshow.example/dynamic/video/getVideos";
		httpClient.get(url, params, new BaseJsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if(ashShowLoading){
					loadingLayout.setVisibility(View.VISIBLE);
				}
			}
			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure)
					throws Throwable {
				return parseVideos(rawJsonData, isFailure);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData, Object response) {
				handleVideoFailure(statusCode, headers, throwable, rawJsonData,
						(AnchorVideoDatas) response);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, Object response) {
				handleVideoSuccess(statusCode, headers, rawJsonResponse,
						(AnchorVideoDatas) response);
			}
			
			protected AnchorVideoDatas parseVideos(String rawJsonData, boolean isFailure) {
				Gson gson = new GsonBuilder().create();
				try {
					AnchorVideoDatas compareDatas = gson.fromJson(rawJsonData,
							AnchorVideoDatas.class);
					return compareDatas;
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					return null;
				}
			}
			
			public void handleVideoSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, AnchorVideoDatas response){
				 // Both pull indicators are released on every reply, so the layout can accept
				 // another refresh or load-more.
				 if(refreshLayout != null){
		        	refreshLayout.refreshComplete();
		        	refreshLayout.loadMoreComplete(true);
				 }
	        	loadingLayout.setVisibility(View.GONE);
	        	noDataLayout.setVisibility(View.GONE);
	        	
				// Trace: a first reply with 10 videos sets page to 1, and a load-more then
				// requests page 1 and on success moves page to 2. An empty first page leaves page
				// at 0 and shows the no-data panel.
				if(page == 0){ //加载首页的数据
		        	if(response != null && response.getData() != null && response.getData().getVideo() != null 
		        			&& response.getData().getVideo().size() > 0 && getActivity() != null){
		        		page =1;
		        		videos.clear();
		        		videos.addAll(response.getData().getVideo());
		        		// A new adapter is created on each first-page load, bound to the same
		        		// shared list.
		        		videoAdapter = new VideoListAdapter(getActivity(), videos, 0);
		        		listView .setAdapter(videoAdapter);
		        	}else{
			        	noDataLayout.setVisibility(View.VISIBLE);
			        	noDataText.setText("暂无数据");
		        	}
				}else{  //加载更多
					if(response != null && response.getData() != null
							&& response.getData().getVideo() != null && response.getData().getVideo().size() != 0){
						if(response != null && response.getData() != null && response.getData() != null
			        			&& response.getData().getVideo() != null && response.getData().getVideo().size() != 0){
				        		// page only advances when rows came back, so an empty load-more
				        		// asks for the same page next time.
				        		page += 1;
								// Rows are only appended once a first page has created the
								// adapter.
								if(videoAdapter != null){
									videos.addAll(response.getData().getVideo());
									videoAdapter.notifyDataSetChanged();
								}
			        	}
					}else{
						// Reached on an empty or unparsable load-more reply. page stays unchanged.
						ToastUtil.show(getActivity(), "没有更多数据啦！");
					}
				}
			}
			
			public void handleVideoFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					AnchorVideoDatas errorResponse){
				throwable.printStackTrace();
				// Failure leaves page and the list as they were, so pulling again repeats the same
				// request.
				if(refreshLayout != null){
					refreshLayout.refreshComplete();
					refreshLayout.loadMoreComplete(true);
				}
				loadingLayout.setVisibility(View.GONE);
				CommonUtils.showToast("网络连接超时，请重试");
			}
		});
	}
}
