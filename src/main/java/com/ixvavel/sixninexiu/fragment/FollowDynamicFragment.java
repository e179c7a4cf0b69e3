package com.ixvavel.sixninexiu.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.DynamicAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.Dynamic;
import com.ixvavel.sixninexiu.bean.DynamicCommentSimple;
import com.ixvavel.sixninexiu.bean.DynamicNewCount;
import com.ixvavel.sixninexiu.bean.DynamicResultInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.AppInitHelper;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

/**
 * Shows the dynamics of followed anchors, loaded page by page. A header with the count of new
 * messages is shown above the list when that count is above zero.
 */
public class FollowDynamicFragment extends BaseFragment {
	private AppInitHelper imageLoader;

	private static final int CORE_POOL_SIZE = 2;
	private static final int MAX_POOL_SIZE = 20;
	private static final long KEEP_ALIVE_SECONDS = 30L;// 内核池，最大执行线程，空闲回收最大时间

	private ScheduledExecutorService scheduler;
	private ThreadPoolExecutor threadPool;

	private View rootView;
	private ListView listView;
	private View noDataView;
	private View loadingView;
	private TextView emptyText;
	private PtrClassicFrameLayout refreshLayout;
	private SpannableStringBuilder emptyMessage;
	private List<Dynamic> dynamics = new ArrayList<Dynamic>();
	private int currentPage;

	private DynamicAdapter adapter;
	private View headerView;
	private TextView newDynamicText;
	private DynamicFragment listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This changes the soft-input mode of the whole host activity window, not just this
		// fragment.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		scheduler = Executors.newSingleThreadScheduledExecutor();
		// With a bounded queue of 50, threads beyond the 2 core ones start only once 50 tasks are
		// waiting. Up to 20 threads run. Past that, the executor's default policy rejects new
		// tasks.
		ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(50);
		threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, queue);
		threadPool.allowCoreThreadTimeOut(true);

		imageLoader = AppInitHelper.getInstance();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and reused when the view is recreated, so the setup and the
		// first load run only once per fragment instance.
		if (null == rootView) {
			rootView = super.onCreateView(inflater, container, savedInstanceState);

			refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
			listView = (ListView) rootView.findViewById(R.id.subscribe_list);
			rootView.findViewById(R.id.title_bar).setVisibility(View.GONE);
			noDataView = rootView.findViewById(R.id.no_data);
			emptyText = (TextView) rootView.findViewById(R.id.no_data_text);
			loadingView = rootView.findViewById(R.id.loading_layout);
			emptyMessage = new SpannableStringBuilder("暂无信息，请先登录");
			// The text has 9 characters and the span covers indices 5 to 9. That colors only the
			// four characters after the comma.
			emptyMessage.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.public_selece_textcolor)), 5, "暂无信息，请先登录".length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

			refreshLayout.setLoadMoreEnable(true);

			headerView = inflater.inflate(R.layout.ns_attention_dynamic_head, null);
			newDynamicText = (TextView) headerView.findViewById(R.id.tv_new_dynamic);
			if (NineShowApplication.mUserBase == null) {
				noDataView.setVisibility(View.VISIBLE);
				emptyText.setText(emptyMessage);
				emptyText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtils.showLoginDialog(getActivity(), getString(R.string.anchor_dynamic_tips));
					}
				});
			} else {
				noDataView.setVisibility(View.GONE);
				bindBackButton();
				// currentPage is still 0 on first creation, so this loads the first page and
				// builds the adapter.
				loadDynamics(false, currentPage);
			}
			newDynamicText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SubPageActivity.class);
					intent.putExtra("CLASSFRAMENT", DynamicAboutMeFragment.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", "" + NineShowApplication.mUserBase.getUid());
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
					// Once the message page is opened, the header is dropped until the next count
					// request returns a count above zero.
					listView.removeHeaderView(headerView);
				}
			});

			refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
				@Override
				public void loadMore() {
					if(NineShowApplication.mUserBase == null && getActivity() != null){
						ToastUtil.show(getActivity(), "请先登录");
					}
					else loadDynamics(false, currentPage);
				}
			});

			refreshLayout.setPtrHandler(new PtrHandler() {
				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					if(NineShowApplication.mUserBase == null && getActivity() != null){
						ToastUtil.show(getActivity(), "请先登录");
					}
					else{
						// Resetting to page 0 makes the response replace the list and build a
						// fresh adapter instead of appending.
						currentPage = 0;
						bindBackButton();
						loadDynamics(true, currentPage);
					}
				}
			});
		}
		return rootView;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The kept view is detached from its old parent here so it can be attached again on the
		// next onCreateView.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
	}

	@Override
	public boolean shouldRegisterReceiver() {
		return true;
	}

	@Override
	public void addFilterActions(IntentFilter filter) {
		filter.addAction("android.dynamic.square.refersh");
		filter.addAction("com.nineshow.logout");
		filter.addAction("com.nineshow.login");
		filter.addAction("com.nineshow.dynamic.comment");
		filter.addAction("com.nineshow.dynamic.praise");
		filter.addAction("PhotoShareActivity");
	}

	@Override
	public void onReceive(String action, int resultCode, Bundle bundle) {
		LogUtil.log("onReceive", "onReceive = " + action + "1 = " + resultCode);
		if (null != bundle && null != adapter) {
			String uid = bundle.getString("uid");
			// Counter updates apply only to the adapter's current dynamic, and only when the
			// broadcast uid equals that dynamic's author uid.
			if (uid != null && null != adapter.getCurrentDynamic() && uid.equals(adapter.getCurrentDynamic().getInfo().getUid())) {
				if ("com.nineshow.dynamic.comment".equals(action)) {
					adapter.getCurrentDynamic().setReplynum(adapter.getCurrentDynamic().getReplynum() + 1);
					adapter.notifyDataSetChanged();
				} else if ("com.nineshow.dynamic.praise".equals(action)) {
					adapter.getCurrentDynamic().setUpnum(adapter.getCurrentDynamic().getUpnum() + 1);
					adapter.getCurrentDynamic().setIspraise(1);
					adapter.notifyDataSetChanged();
				} else if ("android.dynamic.square.refersh".equals(action)) {
					// This broadcast takes the current dynamic out of the list.
					dynamics.remove(adapter.getCurrentDynamic());
					adapter.notifyDataSetChanged();
				}
			}
		}
		if ("com.nineshow.login".equals(action)) {
			// Login and logout act only when the bundle carries isFresh = true and the login state
			// already matches the action.
			if (null != bundle && bundle.getBoolean("isFresh") && NineShowApplication.mUserBase != null) {
				noDataView.setVisibility(View.GONE);
				bindBackButton();
				currentPage = 0;
				loadDynamics(false, 0);
			}
		} else if ("com.nineshow.logout".equals(action)) {
			if (null != bundle && bundle.getBoolean("isFresh") && NineShowApplication.mUserBase == null) {
				noDataView.setVisibility(View.VISIBLE);
				emptyText.setText(emptyMessage);
				emptyText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtils.showLoginDialog(getActivity(), getString(R.string.anchor_dynamic_tips));
					}
				});

				dynamics.clear();
				listView.removeHeaderView(headerView);
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		} else if ("PhotoShareActivity".equals(action)) {
			// A shared photo triggers a full reload from page 0, as pull-to-refresh does.
			currentPage = 0;
			loadDynamics(true, currentPage);
		}
	}

	/**
	 * Requests the new-message count for the logged-in user. The uid and token are sent only when
	 * a user is present.
	 */
	protected void bindBackButton() {
		final SignedHttpClient httpClient = new SignedHttpClient();
		RequestParams params = new RequestParams();
		if (null != NineShowApplication.mUserBase) {
			params.put("uid", NineShowApplication.mUserBase.getUid());
			params.put("token", NineShowApplication.mUserBase.getToken());
		}

		final BaseJsonHttpResponseHandler<DynamicNewCount> handler = new BaseJsonHttpResponseHandler<DynamicNewCount>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			protected DynamicNewCount parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return parseCount(rawJsonData, isFailure);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData, DynamicNewCount response) {
				handleFailure(statusCode, headers, throwable, rawJsonData, response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonData, DynamicNewCount response) {
				handleSuccess(statusCode, headers, rawJsonData, response);
			}

			protected DynamicNewCount parseCount(String rawJsonData, boolean isFailure) {
				Gson gson = new GsonBuilder().create();
				DynamicNewCount result = null;
				try {
					result = gson.fromJson(rawJsonData, DynamicNewCount.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					ToastUtil.show(getActivity(), "数据解析异常，请重试");
				}
				return result;
			}

			public void handleFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData, DynamicNewCount response) {
				// Both indicators are completed, because this handler serves both pull-to-refresh
				// and load-more.
				refreshLayout.refreshComplete();
				refreshLayout.loadMoreComplete(true);
				loadingView.setVisibility(View.GONE);

			}

			public void handleSuccess(int statusCode, Header[] headers,
					String rawJsonData, DynamicNewCount response) {
				if (null != response && response.getCode() == 200) {

					if (null != response.getData()) {
						String count = response.getData().getCount();
						if (!TextUtils.isEmpty(count)) {
							int n = Integer.parseInt(count);
							if (n > 0) {
								// The adapter is removed first, then the header is removed and
								// added again. This keeps exactly one header, then the adapter is
								// set again so the list wraps it with the header.
								listView.setAdapter(null);
								listView.removeHeaderView(headerView);
								listView.addHeaderView(headerView);
								newDynamicText.setText(n + "条新消息");
								listView.setAdapter(adapter);
							} else {
								listView.removeHeaderView(headerView);
							}
						} else {
							listView.removeHeaderView(headerView);
						}
					} else {
						listView.removeHeaderView(headerView);
					}
				} else if (null != response) {
					ToastUtil.show(getActivity(), "服务器异常" + "   code = " + response.getCode() + "  "
							+ response.getMessage());
				}
			}
		};

		httpClient.get("https://api.liveshow.example/dynamic/dynamic/getWarnCommentCount", params, handler);
		httpClient.setThreadPool(threadPool);
		httpClient.setTimeout(8000);
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.ns_subscribe_layout, null,false);
	}

	public void setListener(DynamicFragment dynamicFragment) {
		listener = dynamicFragment;
	}

	public void addComment(DynamicCommentSimple comment) {
		if(adapter != null && comment != null && adapter.getComments() != null){
			// A new comment goes to the head of the adapter's comment list. Before an adapter
			// exists, the comment is ignored.
			adapter.getComments().add(0, comment);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public String getPageName() {
		return "关注主播动态";
	}

	/**
	 * Fetches one page of followed dynamics. isRefresh only affects which loading indicator is
	 * shown. Whether the list is replaced or appended depends on currentPage.
	 */
	private void loadDynamics(final boolean isRefresh, final int page) {
		SignedHttpClient httpClient = new SignedHttpClient();
		RequestParams params = new RequestParams();
		params.put("page", page);
		if (null != NineShowApplication.mUserBase) {
			params.put("token", NineShowApplication.mUserBase.getToken());
		}

		final BaseJsonHttpResponseHandler<DynamicResultInfo> handler = new BaseJsonHttpResponseHandler<DynamicResultInfo>() {

			@Override
			public void onStart() {
				super.onStart();
				// The full-screen loading view appears only for a first-page load that is not a
				// pull-to-refresh. Refresh and load-more show their own indicators.
				if((page == 0) && (!isRefresh)){	//不是刷新,是加载
					loadingView.setVisibility(View.VISIBLE);
				}else{
					loadingView.setVisibility(View.GONE);
				}
			}

			@Override
			protected DynamicResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return parseBody(rawJsonData, isFailure);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, DynamicResultInfo response) {
				handleFailure(statusCode, headers, throwable, rawJsonData, response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonData, DynamicResultInfo response) {
				handleSuccess(statusCode, headers, rawJsonData, response);
			}

			protected DynamicResultInfo parseBody(String rawJsonData, boolean isFailure) {
				Gson gson = new GsonBuilder().create();
				DynamicResultInfo result = null;
				try {
					result = gson.fromJson(rawJsonData, DynamicResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					ToastUtil.show(getActivity(), "数据解析异常，请重试");
				}
				return result;
			}

			public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, DynamicResultInfo response) {
				refreshLayout.refreshComplete();
				refreshLayout.loadMoreComplete(true);
				loadingView.setVisibility(View.GONE);
			}

			public void handleSuccess(int statusCode, Header[] headers, String rawJsonData, DynamicResultInfo response) {
				noDataView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				refreshLayout.refreshComplete();
				refreshLayout.loadMoreComplete(true);

				if (null != response && response.getCode() == 200) {
					if (null != response.getData()) {
						if (response.getData().size() == 0) {
							// An empty page shows the "no followed anchors" placeholder only when
							// no page has loaded yet. Otherwise it only reports that there is no
							// more data. This checks currentPage, not the requested page.
							if (currentPage == 0) {
								emptyText.setText("暂无关注主播");
								noDataView.setVisibility(View.VISIBLE);
								// The placeholder stops opening the login dialog once a user is
								// logged in.
								emptyText.setOnClickListener(null);
							}
							ToastUtil.show(getActivity(), "暂没有更多数据");
						} else {
							// The first page replaces the list and sets currentPage to 1, so the
							// next load-more asks for page 1. Example: refresh loads page 0 and
							// currentPage becomes 1. Load-more then loads page 1 and currentPage
							// becomes 2.
							if (currentPage == 0) {
								currentPage = 1;
								dynamics.clear();
								dynamics.addAll(response.getData());
								adapter = new DynamicAdapter(getActivity(), dynamics, imageLoader, true, listener, 1);
								listView.setAdapter(adapter);
							} else {
								dynamics.addAll(response.getData());
								if (null != adapter) {
									adapter.notifyDataSetChanged();
									// The page only advances when an adapter exists to show the
									// appended items.
									currentPage += 1;
								}
							}
						}
					}
				} else if (null != response) {
					ToastUtil.show(getActivity(), "服务器异常" + "   code = " + response.getCode() + "  " + response.getMessage());
				}
			}
		};

		httpClient.get("https://api.liveshow.example/dynamic/dynamic/getFollowDynamicList", params, handler);
		httpClient.setThreadPool(threadPool);
		httpClient.setTimeout(8000);
	}

}
