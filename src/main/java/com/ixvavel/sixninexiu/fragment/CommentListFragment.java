/*
 * Loads the comments of one dynamic page by page into a ListView that sits inside a host detail
 * fragment, and reports the list's height to that host after each change. The host supplies the
 * ids, the shared pull-to-refresh layout and itself through setParams before the view exists. The
 * first load runs in onActivityCreated, and later refreshes or page loads come from the host
 * calling loadComments. Tapping a row forwards that comment to the DynamicActionListener as a
 * reply target, and addComment inserts a just-posted comment at the top.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.ixvavel.sixninexiu.common.listener.DynamicActionListener;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.AppInitHelper;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 动态详情的评论页：按页读取一条动态的评论，点某条评论回复它。刷新和高度由宿主
 * AnchorDynamicDetailFragment 控制（与喜欢页 AnchorDynamicPraiseFragment 同样的做法）。
 */
public class CommentListFragment extends Fragment {

	/**
	 * 评论页和喜欢页在一个不滚动的 ViewPager 里，页高随列表变：列表高度变了告诉宿主
	 */
	public interface ScrollOffsetListener {
		void onTabReset(int curTab);

		/**
		 * As sent from this fragment, scrollHeight is the list height from
		 * CommonUtils.getListViewHeight, or 0 when there are no comments.
		 */
		void onTabScrolled(int curTab, int scrollHeight);
	}

	/** 评论页在宿主里的页号（宿主打开时先显示评论页） */
	private static final int TAB = 1;

	private SignedHttpClient httpClient;
	private AppInitHelper utils;
	private View rootView;
	private long dynamicId;
	private int type;
	/**
	 * Next page to request. A refresh resets it to 0, and it advances only after a non-empty page.
	 */
	private int page = 0;
	private String ownerUid;
	/**
	 * Backing list for CommentAdapter; the row position in the click handler indexes straight into
	 * it.
	 */
	private List<CommentData> comments = new ArrayList<CommentData>();
	private CommentAdapter commentAdapter;
	private LinearLayout noDataLayout;
	private ListView commentListView;
	private PtrClassicFrameLayout refreshLayout;
	private AnchorDynamicDetailFragment host;
	private DynamicActionListener listener;

	/**
	 * 在创建视图前调用；评论按 dynamicId 和动态的 type 读取。宿主总是先显示评论页，所以评论页不论 toPage 都自己先读一次
	 */
	public void setParams(AnchorDynamicDetailFragment host, AppInitHelper utils, PtrClassicFrameLayout refreshLayout,
			long dynamicId, int type, int mode) {
		// The shared refresh layout is kept only to end its refreshing state when a request
		// finishes. It may be null, which both callbacks check.
		this.host = host;
		this.utils = utils;
		this.refreshLayout = refreshLayout;
		this.dynamicId = dynamicId;
		this.type = type;
	}

	public void setListener(DynamicActionListener listener) {
		this.listener = listener;
	}

	/**
	 * 动态发布者：发布者点自己的评论不弹回复框
	 */
	public void setOwnerUid(String ownerUid) {
		this.ownerUid = ownerUid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ns_dynamic_comment_layout, container, false);
			// httpClient is created here, so loadComments does nothing until the view exists.
			httpClient = new SignedHttpClient();
			commentListView = (ListView) rootView.findViewById(R.id.listview);
			noDataLayout = (LinearLayout) rootView.findViewById(R.id.no_data);
			commentListView.setFocusable(false);
			// The adapter is built now but is set on the list only when the first rows arrive, in
			// addComment or onSuccess.
			commentAdapter = new CommentAdapter(getActivity(), comments, utils, 1);
			commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CommentData comment = comments.get(position);
					// Nothing happens without a listener or a logged-in user.
					if (listener == null || NineShowApplication.mUserBase == null) {
						return;
					}
					String myUid = NineShowApplication.mUserBase.getUid() + "";
					// Both uids are compared as strings so numeric and string ids match. Both
					// tests must hold for the tap to be ignored.
					if (myUid.equals(comment.getUid() + "") && myUid.equals(ownerUid)) {
						return;
					}
					listener.onReplyTo(comment);
				}
			});
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// By this point the activity exists, so the getActivity check in loadComments passes;
		// every activity creation triggers a refresh.
		loadComments(true);
	}

	/**
	 * 刚发出的评论放在最前面
	 */
	public void addComment(CommentData comment) {
		// Before the view is created there is no adapter, so the comment is dropped.
		if (comment == null || commentAdapter == null) {
			return;
		}
		noDataLayout.setVisibility(View.GONE);
		comments.add(0, comment);
		if (commentListView.getAdapter() == null) {
			commentListView.setAdapter(commentAdapter);
		} else {
			commentAdapter.notifyDataSetChanged();
		}
		// The host gets the new list height so it can resize the page to fit the longer list.
		host.onTabScrolled(TAB, CommonUtils.getListViewHeight(commentListView));
	}

	/**
	 * refresh 从第 0 页重读；否则读下一页接在后面
	 */
	public void loadComments(final boolean refresh) {
		// If the host calls this before the view exists, it returns without sending a request.
		if (getActivity() == null || httpClient == null) {
			return;
		}
		if (refresh) {
			page = 0;
		}
		RequestParams params = new RequestParams();
		params.put("id", dynamicId);
		params.put("type", type);
		params.put("page", page);
		if (NineShowApplication.mUserBase != null) {
			params.put("token", NineShowApplication.mUserBase.getToken());
		}
		httpClient.get("https://api.liveshow.example/dynamic/comment/getCommentList", params,
				new BaseJsonHttpResponseHandler<AnchorDetailPraiseResult>() {

					@Override
					protected AnchorDetailPraiseResult parseResponse(String rawJsonData, boolean isFailure) {
						Gson gson = new GsonBuilder().create();
						AnchorDetailPraiseResult result = null;
						try {
							result = gson.fromJson(rawJsonData, AnchorDetailPraiseResult.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						return result;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							AnchorDetailPraiseResult response) {
						if (refreshLayout != null) {
							refreshLayout.refreshComplete();
						}
						if (host == null || getActivity() == null) {
							return;
						}
						List<CommentData> data = response != null ? response.getData() : null;
						// A non-empty page 0 replaces the list, and later pages append. For
						// example, if page 0 returns 10 rows, page becomes 1 and the next
						// load-more appends page 1's rows.
						if (data != null && data.size() > 0) {
							if (page == 0) {
								comments.clear();
							}
							comments.addAll(data);
							noDataLayout.setVisibility(View.GONE);
							if (commentListView.getAdapter() == null) {
								commentListView.setAdapter(commentAdapter);
							} else {
								commentAdapter.notifyDataSetChanged();
							}
							page++;
							// The host's pending flag is cleared only when rows actually arrived.
							host.setCommentLoadPending(false);
							host.onTabScrolled(TAB, CommonUtils.getListViewHeight(commentListView));
						} else if (page == 0) {
							comments.clear();
							commentAdapter.notifyDataSetChanged();
							noDataLayout.setVisibility(View.VISIBLE);
							host.onTabScrolled(TAB, 0);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
							AnchorDetailPraiseResult errorResponse) {
						if (refreshLayout != null) {
							refreshLayout.refreshComplete();
						}
						CommonUtils.showToast("网络连接超时，请重试");
					}
				});
	}
}
