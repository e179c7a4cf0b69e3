/*
 * Shows a paged feed of anchors' dynamics in a pull-to-refresh list that needs no login.
 * loadDynamics loads every page: the first onCreateView and pull-down pass refresh=true, which
 * restarts at page 0 and replaces the list once that page arrives, while load-more asks for the
 * stored next page and appends to the list. The dynamics list is shared with the adapter, which is
 * built on the first successful response and later only notified. Broadcasts change the list in
 * place: a delete removes matching items, comment and praise raise counters on the adapter's
 * current item, and a publish reloads from page 0.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.DynamicAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.Dynamic;
import com.ixvavel.sixninexiu.bean.DynamicResultInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.AppInitHelper;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

/**
 * 动态广场：所有主播的动态，按页读取，不登录也能看。下拉从第 0 页重读，上拉读下一页；
 * 删除动态、评论、喜欢和发布的广播更新列表
 */
public class SquareFragment extends BaseFragment {

	private View rootView;
	private ListView listView;
	private View noDataView;
	private View loadingView;
	private TextView emptyText;
	private PtrClassicFrameLayout refreshLayout;
	private List<Dynamic> dynamics = new ArrayList<Dynamic>();
	/** 下一次要读的页 */
	private int page;
	private DynamicAdapter adapter;
	private DynamicFragment listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is cached for the fragment's life, so setup and the first load run only on
		// the first call; later calls return the same view.
		if (rootView == null) {
			rootView = super.onCreateView(inflater, container, savedInstanceState);
			rootView.findViewById(R.id.title_bar).setVisibility(View.GONE);
			refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
			listView = (ListView) rootView.findViewById(R.id.subscribe_list);
			noDataView = rootView.findViewById(R.id.no_data);
			emptyText = (TextView) rootView.findViewById(R.id.no_data_text);
			loadingView = rootView.findViewById(R.id.loading_layout);
			// Load-more asks for the stored page and appends; pull-down resets to page 0.
			refreshLayout.setLoadMoreEnable(true);
			refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
				@Override
				public void loadMore() {
					loadDynamics(false);
				}
			});
			refreshLayout.setPtrHandler(new PtrDefaultHandler() {
				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					loadDynamics(true);
				}
			});
			loadDynamics(true);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached view is detached from its old container, because a view can have only one
		// parent and returning it again from onCreateView would otherwise fail when it is
		// re-added.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.ns_subscribe_layout, null, false);
	}

	/**
	 * Must be set before the first successful response, because the listener is handed to the
	 * adapter only when the adapter is built.
	 */
	public void setListener(DynamicFragment dynamicFragment) {
		listener = dynamicFragment;
	}

	/**
	 * Null until the first successful response builds the adapter.
	 */
	public DynamicAdapter getAdapter() {
		return adapter;
	}

	@Override
	public String getPageName() {
		return "动态广场";
	}

	@Override
	public boolean shouldRegisterReceiver() {
		return true;
	}

	@Override
	public void addFilterActions(IntentFilter filter) {
		// Each action added here is handled in onReceive, and the strings must match the senders'
		// exactly.
		filter.addAction("android.dynamic.square.refersh");
		filter.addAction("com.nineshow.dynamic.comment");
		filter.addAction("com.nineshow.dynamic.praise");
		filter.addAction("PhotoShareActivity");
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		// A publish reloads before the null checks, so it works without a bundle and before any
		// adapter exists.
		if ("PhotoShareActivity".equals(action)) {
			loadDynamics(true);
			return;
		}
		if (bundle == null || adapter == null) {
			return;
		}
		if ("android.dynamic.square.refersh".equals(action)) {
			// A missing id reads as 0; every item with a matching id is removed, not only the
			// first.
			long dynamicid = bundle.getLong("dynamicid", 0);
			// Removing through the iterator avoids a ConcurrentModificationException that
			// list.remove inside a for-each loop would raise.
			for (Iterator<Dynamic> it = dynamics.iterator(); it.hasNext();) {
				if (it.next().getDynamicid() == dynamicid) {
					it.remove();
				}
			}
			adapter.notifyDataSetChanged();
			return;
		}
		// 详情页里的评论和喜欢：只改刚才打开的那条动态
		Dynamic current = adapter.getCurrentDynamic();
		String uid = bundle.getString("uid");
		// The event applies only when the bundle's uid equals the uid in the current item's info;
		// otherwise nothing changes.
		if (current == null || current.getInfo() == null || uid == null || !uid.equals(current.getInfo().getUid())) {
			return;
		}
		if ("com.nineshow.dynamic.comment".equals(action)) {
			// Counters change only locally, e.g. replynum 4 becomes 5; nothing is fetched again.
			current.setReplynum(current.getReplynum() + 1);
		} else if ("com.nineshow.dynamic.praise".equals(action)) {
			current.setUpnum(current.getUpnum() + 1);
			current.setIspraise(1);
		}
		adapter.notifyDataSetChanged();
	}

	private void loadDynamics(final boolean refresh) {
		if (refresh) {
			page = 0;
		}
		// The page asked for is frozen for the callbacks, so they compare against it even if page
		// changes before the reply, e.g. page 3, pull-down sets 0, requested is 0.
		final int requested = page;
		RequestParams params = new RequestParams();
		params.put("page", requested);
		if (NineShowApplication.mUserBase != null) {
			params.put("token", NineShowApplication.mUserBase.getToken());
		}
		new SignedHttpClient().get("https://api.liveshow.example/dynamic/dynamic/getDynamicList", params,
				new BaseJsonHttpResponseHandler<DynamicResultInfo>() {

					@Override
					public void onStart() {
						super.onStart();
						// The full loading view shows only for a first-page load before any
						// adapter exists; other loads rely on the pull-to-refresh indicators.
						loadingView.setVisibility(requested == 0 && adapter == null ? View.VISIBLE : View.GONE);
					}

					@Override
					protected DynamicResultInfo parseResponse(String rawJsonData, boolean isFailure) {
						// Malformed JSON gives null, which onSuccess drops without a message.
						Gson gson = new GsonBuilder().create();
						try {
							return gson.fromJson(rawJsonData, DynamicResultInfo.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							return null;
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonData, DynamicResultInfo response) {
						// The indicators are reset before the detached check so they stop even
						// when the fragment has left its activity.
						loadingView.setVisibility(View.GONE);
						refreshLayout.refreshComplete();
						refreshLayout.loadMoreComplete(true);
						if (getActivity() == null) {
							return;
						}
						// A non-200 code shows the server's code and message; the list and page
						// stay as they were.
						if (response == null || response.getCode() != 200) {
							if (response != null) {
								ToastUtil.show(getActivity(), "服务器异常   code = " + response.getCode() + "  " + response.getMessage());
							}
							return;
						}
						List<Dynamic> data = response.getData() != null ? response.getData() : new ArrayList<Dynamic>();
						// Clearing waits until page 0 actually succeeds, so a failed refresh keeps
						// the old items on screen.
						if (requested == 0) {
							dynamics.clear();
						}
						if (data.isEmpty()) {
							if (requested == 0) {
								emptyText.setText("还没有动态");
								noDataView.setVisibility(View.VISIBLE);
							} else {
								ToastUtil.show(getActivity(), "暂没有更多数据");
							}
						} else {
							noDataView.setVisibility(View.GONE);
							dynamics.addAll(data);
							// The page advances only when items arrive: after page 2 returns items
							// it becomes 3, while an empty page 2 leaves it at 2 so the next
							// load-more asks again.
							page = requested + 1;
						}
						if (adapter == null) {
							adapter = new DynamicAdapter(getActivity(), dynamics, AppInitHelper.getInstance(), true, listener, 1);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
							DynamicResultInfo response) {
						// A failure stops the indicators and keeps the list and page unchanged.
						loadingView.setVisibility(View.GONE);
						refreshLayout.refreshComplete();
						refreshLayout.loadMoreComplete(true);
						ToastUtil.show(getActivity(), "网络连接超时，请重试");
					}
				});
	}
}
