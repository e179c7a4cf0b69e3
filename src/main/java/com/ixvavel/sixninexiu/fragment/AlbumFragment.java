/*
 * Lists the videos uploaded by the user whose uid is set, page by page, in a pull-to-refresh list
 * with load-more. The layout is inflated once and kept in rootView, and the first load starts
 * there. Pull-down and load-more both go through loadVideos, which resets or advances the shared
 * page counter and merges each response into the videos list that the adapter reads. The uid must
 * be set before the view is created, because the first request is sent from onCreateView.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.VideoListAdapter;
import com.ixvavel.sixninexiu.bean.AnchorVideoDatas;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 自己主页的“视频”页：自己上传的全部视频，每条带审核状态（他人主页的这一页是 AnchorVideoAuditFragment，只列审核完成的）
 */
public class AlbumFragment extends ReceiverFragment {

	private View rootView;
	private PtrClassicFrameLayout refreshLayout;
	private ListView listView;
	private View noDataLayout;
	private View loadingLayout;
	private VideoListAdapter adapter;
	/**
	 * Backing list handed to VideoListAdapter; onSuccess clears it or appends to it and then
	 * notifies the adapter.
	 */
	private List<AnchorVideoDatas.Video> videos = new ArrayList<AnchorVideoDatas.Video>();
	private String uid;
	/** 下一次请求的页码，首页为 0 */
	private int page = 0;

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view survives onDestroyView, which only detaches it, so later onCreateView
		// calls reuse it without reloading.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ns_anchorvideo_audit_layout, container, false);
			listView = (ListView) rootView.findViewById(R.id.listview);
			noDataLayout = rootView.findViewById(R.id.no_data);
			((TextView) rootView.findViewById(R.id.no_data_text)).setText("还没有上传视频");
			loadingLayout = rootView.findViewById(R.id.loading_layout);
			refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
			refreshLayout.setLoadMoreEnable(true);
			refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
				@Override
				public void loadMore() {
					loadVideos(false);
				}
			});
			refreshLayout.setPtrHandler(new PtrHandler() {
				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					loadVideos(true);
				}
			});
			loadingLayout.setVisibility(View.VISIBLE);
			loadVideos(true);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the cached root from its old parent lets the next onCreateView return it
		// again, since Android rejects adding a view that still has a parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
	}

	private void loadVideos(final boolean refresh) {
		// A refresh restarts from page 0, while load-more sends the current page, which onSuccess
		// advanced after the last non-empty page.
		if (refresh) {
			page = 0;
		}
		SignedHttpClient client = new SignedHttpClient();
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("page", page);
		params.put("sortType", 1);
		client.get("http://api.liveshow.example/dynamic/video/getVideos", params, new BaseJsonHttpResponseHandler<AnchorVideoDatas>() {
			@Override
			protected AnchorVideoDatas parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				try {
					return new Gson().fromJson(rawJsonData, AnchorVideoDatas.class);
				} catch (JsonSyntaxException e) {
					return null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, AnchorVideoDatas response) {
				refreshLayout.refreshComplete();
				loadingLayout.setVisibility(View.GONE);
				List<AnchorVideoDatas.Video> pageVideos = response == null || response.getData() == null ? null : response.getData().getVideo();
				// An empty or unparseable page counts as the end. For example, after pages 0 and 1
				// return videos, page is 2; if page 2 comes back empty, load-more is turned off
				// and page stays 2.
				boolean hasMore = pageVideos != null && pageVideos.size() > 0;
				refreshLayout.loadMoreComplete(hasMore);
				// Clearing only once the response arrives keeps the old rows on screen during a
				// refresh. An empty refresh still clears them and shows the no-data view.
				if (refresh) {
					videos.clear();
				}
				if (hasMore) {
					videos.addAll(pageVideos);
					page++;
				}
				// The adapter is created lazily on the first response, and only while an activity
				// is attached; if none is attached, a later response creates it.
				if (adapter == null && getActivity() != null) {
					adapter = new VideoListAdapter(getActivity(), videos, 1);
					listView.setAdapter(adapter);
				} else if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				noDataLayout.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, AnchorVideoDatas errorResponse) {
				refreshLayout.refreshComplete();
				// Passing true keeps load-more enabled after a failure so the same page can be
				// retried, since page was not advanced.
				refreshLayout.loadMoreComplete(true);
				loadingLayout.setVisibility(View.GONE);
				CommonUtils.showToast("网络连接超时，请重试");
			}
		});
	}
}
