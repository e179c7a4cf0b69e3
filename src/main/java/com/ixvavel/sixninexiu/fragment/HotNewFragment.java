/*
 * Builds the home hot tab: an ad carousel header above an expandable list of anchor groups, filled
 * from three HTTP endpoints. onCreateView inflates the view once, starts the ad and main-page
 * requests, and wires pull-to-refresh and load-more. A main-page response fills the source lists;
 * rebuildLists then draws random subsets into the group lists, and bindAdapter puts a new adapter
 * on them. Load-more appends hot pages to hotList and groupHot. A scheduled task and the
 * main-thread handler share adIndex to move the carousel, and a double-click broadcast scrolls the
 * list to the top and refreshes it.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.AdPagerAdapter;
import com.ixvavel.sixninexiu.adapter.LiveGroupAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.AdvertiseInfo;
import com.ixvavel.sixninexiu.bean.AdvertiseResultInfo;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.MoreTypeResultInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ixvavel.sixninexiu.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

/*
 * 首页热门
 */
public class HotNewFragment extends ReceiverFragment implements View.OnClickListener {

	// 广告轮播控件
	private CustomViewPager adPager;
	/**
	 * Ads from the last non-empty ad response; AutoScrollTask is only scheduled when this list has
	 * entries.
	 */
	private List<AdvertiseInfo> adList = new ArrayList<AdvertiseInfo>();
	/**
	 * One dot view per ad, created by setupDots; selectDot indexes into it, so it must not run
	 * before setupDots.
	 */
	private View[] adDots;

	// 推荐列表中的置顶主播，666房间列表中的pin主播
	private AnchorInfo topAnchor, pinnedAnchor;

	// 刷新控件
	private PtrClassicFrameLayout refreshLayout;
	private ExpandableListView expandableList;
	// 自定义适配器
	private LiveGroupAdapter groupAdapter;
	// header
	private View adHeader;
	private LinearLayout dotContainer;
	/**
	 * 加载loading
	 */
	private View loadingView;
	private View rootView;
	
	/**
	 * Set only when a main-page response carries data; zero means nothing has loaded yet. Both the
	 * refresh handler and onResume compare it against 120000 ms.
	 */
	private long lastLoadTime;
	
	// 网络请求线程池
	ThreadPoolExecutor threadPool;
	/**
	 * The queue holds 50 tasks, and ThreadPoolExecutor adds threads beyond the 2 core ones only
	 * when that queue is full, up to 20.
	 */
	private static final int CORE_POOL_SIZE = 2;
	private static final int MAX_POOL_SIZE = 20;
	private static final long KEEP_ALIVE_SECONDS = 30L;
	//轮播定时器
	private ScheduledExecutorService autoScrollExecutor;
	//玉,推荐,新秀,pk,热门
	private ArrayList<AnchorInfo> excelList = new ArrayList<>();
	private ArrayList<AnchorInfo> recommendList = new ArrayList<>();
	/**
	 * Scratch lists that every rebuildLists call clears and refills; shownList also filters later
	 * load-more pages.
	 */
	private ArrayList<AnchorInfo> remainingHotList = new ArrayList<>();
	private ArrayList<AnchorInfo> displayedList = new ArrayList<>();
	private ArrayList<AnchorInfo> excludeList = new ArrayList<>();
	private ArrayList<AnchorInfo> shownList = new ArrayList<>();
	private ArrayList<AnchorInfo> newList = new ArrayList<>();
	private ArrayList<AnchorInfo> pkAnchorList = new ArrayList<>();
	private ArrayList<AnchorInfo> pkShowList = new ArrayList<>();
	/**
	 * Grows with each load-more page and is cleared by a main-page reload.
	 */
	private ArrayList<AnchorInfo> hotList = new ArrayList<>();
	/**
	 * 各分组显示的主播列表
	 */
	private List<AnchorInfo> groupExcel = new ArrayList<>();
	private List<AnchorInfo> groupRecommend = new ArrayList<>();
	private List<AnchorInfo> groupNew = new ArrayList<>();
	private List<AnchorInfo> groupHot = new ArrayList<>();
	/**
	 * Hot anchors not in the excel, recommend or new source lists; subtractAnchors replaces this
	 * reference with a new list.
	 */
	private List<AnchorInfo> hotRemaining = new ArrayList<>();
	/**
	 * Used only to find pinnedAnchor.
	 */
	private ArrayList<AnchorInfo> room666List = new ArrayList<>();
	//已从玉，推荐，新秀，热门列表中选取的索引
	List<Integer> pickedExcel = new ArrayList<Integer>();
	List<Integer> pickedRecommend = new ArrayList<Integer>();
	List<Integer> pickedNew = new ArrayList<Integer>();
	List<Integer> pickedHot = new ArrayList<Integer>();
	/**
	 * Page number passed to loadHotRoom. A full reload resets it to 1, and only an appended
	 * non-empty page advances it.
	 */
	private int pageNo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because one exists here, the null or shut-down check in onCreateView fails on the first
		// view, so the first scheduling happens when ads load. That check only matters after
		// onDestroyView has shut this executor down.
		autoScrollExecutor = Executors.newSingleThreadScheduledExecutor();
		BlockingQueue<Runnable> threadPoolQueue = new ArrayBlockingQueue<Runnable>(
				50);
		// Idle threads, the core ones too, are ended after 30 seconds.
		threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
				KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, threadPoolQueue);
		threadPool.allowCoreThreadTimeOut(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView survives view destruction, so views, requests and listeners are set up only on
		// the first call. Later calls return the same view after onDestroyView has detached it
		// from its parent.
		if(rootView == null){
		rootView = inflater.inflate(R.layout.ns_livehall_mainpage_list, container,
				false);
		refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
		expandableList = (ExpandableListView) rootView.findViewById(R.id.expand_listview);
		expandableList.setOnScrollListener(new PauseOnScrollListener(NineShowApplication.mImageLoader, false, false));
		refreshLayout.setLoadMoreEnable(true);
		refreshLayout.setAutoLoadMoreEnable(true);
		//加载数据loading
		loadingView = rootView.findViewById(R.id.loading_layout);
		adHeader = inflater.inflate(R.layout.ns_livehall_ad_viewpager, null);
		//顶部广告轮播控件
		adPager = (CustomViewPager) adHeader.findViewById(R.id.pager);
		// The container is cast to ViewPager, so this fragment must be hosted in one or the cast
		// throws.
		adPager.setmPager((ViewPager) container);
		dotContainer = (LinearLayout) adHeader.findViewById(R.id.dot_layout);
		// The header is added here, before bindAdapter calls setAdapter.
		expandableList.addHeaderView(adHeader);
		// The ad and main-page requests run at the same time, and each one's success hides
		// loadingView.
		loadAdvertise();
		pageNo = 1;//热门数据加载第一页
		//加载直播主界面数据
		loadMainPage(false);
		// Requests page pageNo; the value only moves on once a page has been appended.
		refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
			@Override
			public void loadMore() {
				//热门直播请求
				loadHotRoom(pageNo);
			}
		});
		refreshLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// Within two minutes of the last load no request is made; message 2 ends the
				// refresh and reshuffles the current data. Example: a pull 90 s after loading
				// reshuffles, while a pull after 150 s resets pageNo and reloads.
				if (System.currentTimeMillis() - lastLoadTime > 120000L) {
					//加载直播主界面数据
					Log.i("HotNewFragment","下拉重新刷新");
					pageNo = 1;
					refreshLayout.loadMoreComplete(true);
					loadMainPage(true);
				} else {
					try {
						Log.i("HotNewFragment","随机筛选刷新");
						Message msg = handler.obtainMessage();
						msg.what = 2;
						handler.sendMessage(msg);
					} catch (Exception e) {
					}
				}
			}
		});
		}
		// Runs only after onDestroyView shut the executor down; scrolling restarts only if ads are
		// already loaded.
		if (autoScrollExecutor == null || autoScrollExecutor.isShutdown()) {
			autoScrollExecutor = Executors.newSingleThreadScheduledExecutor();
			if (adList.size() > 0)
				autoScrollExecutor.scheduleAtFixedRate(new AutoScrollTask(), 2L, 5L, TimeUnit.SECONDS);
		}
		return rootView;
	}

	/**
	 * 刷新间隔   (2分钟) 
	 */
	private final int refreshIntervalMs = 1000*60*2;
	/**
	 * Current carousel position. AutoScrollTask increments it, and onPageSelected sets it; the dot
	 * shown is adIndex modulo the ad count.
	 */
	private int adIndex = 0;

	
	/**
	 * Created on the main thread. Message 1 animates the pager to adIndex, coming from the
	 * executor thread, and message 2 ends a pull refresh and reshuffles the groups.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adPager.setCurrentItem(adIndex, true);
				break;
			case 2:
				refreshLayout.refreshComplete();
				//重新生成列表
				rebuildLists();
				break;
			}
		};
	};

	@Override
	public void onResume() {
		LogUtil.log("expandableListView  第一条显示条目 == "+expandableList.getFirstVisiblePosition());
		// A refresh is scheduled only after a first load (lastLoadTime non-zero), more than two
		// minutes since it, and with the list still near the top (first visible position below 4);
		// refreshLayout.autoRefresh() then runs one second later.
		if (lastLoadTime != 0
				&& System.currentTimeMillis() - lastLoadTime > 120000L
				&& rootView != null && expandableList != null && expandableList.getFirstVisiblePosition() < 4) {
			rootView.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshLayout.autoRefresh();
				}
			}, 1000);
		}
		super.onResume();
	}

	/**
	 * isLoadMore is true only for pull-to-refresh. It decides whether the response ends the
	 * refresh animation or hides the full-screen loading view.
	 */
	private void loadMainPage(final boolean isLoadMore) {
		new SignedHttpClient().get("http://api.liveshow.example/v2/main",
				new RequestParams(), new BaseJsonHttpResponseHandler() {

					protected MoreTypeResultInfo parseInfo(String responseBody,
							boolean isFailure) {
						// A parse error shows a toast and returns null; handleSuccess then matches
						// neither branch and only resets the loading state.
						Gson gson = new GsonBuilder().create();
						MoreTypeResultInfo data = null;
						try {
							data = gson.fromJson(responseBody,
									MoreTypeResultInfo.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							ToastUtil.show(getActivity(), "数据解析异常，请重试");
						}
						return data;
					}

					@Override
					protected Object parseResponse(String responseBody,
							boolean isFailure) throws Throwable {
						return parseInfo(responseBody, isFailure);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String responseBody,
							Object errorResponse) {

						handleFailure(statusCode, headers, throwable,
								responseBody, (MoreTypeResultInfo) errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseBody, Object response) {
						handleSuccess(statusCode, headers, responseBody,
								(MoreTypeResultInfo) response);
					}

					public void handleSuccess(int statusCode,
							Header[] headers, String rawData,
							MoreTypeResultInfo data) {
						if (isLoadMore) {
							if (refreshLayout != null) {
								refreshLayout.refreshComplete();
							}
						} else {
							loadingView.setVisibility(View.GONE);
						}
						if (data != null && data.getCode() == 200) {
							if (data.getData() != null) {
								// Only a response with a data body restarts the two-minute window.
								lastLoadTime = System.currentTimeMillis();
								// success
								 excelList.clear();
								 recommendList.clear();
								 newList.clear();
								 pkAnchorList.clear();
								 pkShowList.clear();
								 hotList.clear();
								room666List.clear();
								// Filled before the excel block because findPinnedAnchor reads
								// room666List. When excelRecommend is null the lookup is skipped,
								// and pinnedAnchor keeps its earlier value.
								if(data.getData().getRoom666() != null){
									room666List.addAll(data.getData().getRoom666());
								}
								//玉列表
								if(data.getData().getExcelRecommend() != null){
									excelList.addAll(data.getData().getExcelRecommend());
									//找到pin的AnchorInfo
									findPinnedAnchor();
								}
								//推荐列表 
								if(data.getData().getRecommend() != null){
									// When recommend is null, findTopAnchor is skipped and
									// topAnchor keeps its earlier value.
									recommendList.addAll(data.getData().getRecommend());
									//找到置顶的AnchorInfo
									findTopAnchor();
								}
								//新秀列表
								if(data.getData().getNewRecommend() != null){
									newList.addAll(data.getData().getNewRecommend());
								}
								//pk明星列表
							    if(data.getData().getPkAnchor() != null){
								   	pkAnchorList.addAll(data.getData().getPkAnchor());
							    }
							    //pk秀列表
								if(data.getData().getPkShow() != null){
									pkShowList.addAll(data.getData().getPkShow());
								}
							    //热门列表
								if(data.getData().getHot() != null){
									hotList.addAll(data.getData().getHot());
								}
								// 重新生成列表
								rebuildLists();
							} else {
								ToastUtil.show(getActivity(), "暂无数据");
							}
						} else if (data != null && data.getCode() != 200) {
							// error
							ToastUtil.show(getActivity(), "服务器异常" + "   code = "
									+ data.getCode() + "  "
									+ data.getMessage());
						}

					}

					public void handleFailure(int statusCode,
							Header[] headers, Throwable throwable,
							String rawData, MoreTypeResultInfo data) {
						// Failure ends a running refresh and hides the loading view, whichever
						// mode started the request.
						if (refreshLayout != null) {
							refreshLayout.refreshComplete();
						}
						loadingView.setVisibility(View.GONE);
					}

					@Override
					public void onStart() {
						super.onStart();
						if (isLoadMore) {
							loadingView.setVisibility(View.GONE);
						} else {
							loadingView.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the cached rootView lets the next onCreateView return it to a new parent.
		// Shutting down the executor and clearing handler messages stops pending scroll and
		// refresh work.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		if (autoScrollExecutor != null && !autoScrollExecutor.isShutdown())
			autoScrollExecutor.shutdownNow();
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
	}

	/**
	 * 从666房间列表里查找房间类型为8的pin主播
	 */
	private void findPinnedAnchor(){
		// Linear scan with the first match winning. Example: room types [3, 8, 8] give the entry
		// at index 1; no match or an empty list gives null.
		if(room666List.size() != 0){
			for (int i = 0; i < room666List.size(); i++) {
				if(room666List.get(i).getRoomType() == 8){
					pinnedAnchor = room666List.get(i);
					return;
				}
			}
			pinnedAnchor = null;
		}else{
			pinnedAnchor = null;
		}
	}
	

	/**
	 * 从推荐列表里查找是否有置顶主播
	 */
	private void findTopAnchor() {
		// Same first-match scan over recommendList using isTop == 1; no match leaves topAnchor
		// null.
		if(recommendList.size() != 0){  //推荐列表
			for (int i = 0; i < recommendList.size(); i++) {
				if(recommendList.get(i).getIsTop() == 1){
					topAnchor = recommendList.get(i);
					return;
				}
			}
			topAnchor = null;
		}else{
			topAnchor = null;
		}
	}

	
	// 热门直播，加载更多
	private void loadHotRoom(final int page) {
		SignedHttpClient httpClient = new SignedHttpClient();
		// Turns off URL encoding of the request for this client.
		httpClient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("page", page);
		httpClient.get("http://api.liveshow.example/v2/main/getHotRoom", params,
				new BaseJsonHttpResponseHandler() {

					protected MoreTypeResultInfo parseInfo(String responseBody,
							boolean isFailure) {
						Gson gson = new GsonBuilder().create();
						MoreTypeResultInfo data = null;
						try {
							data = gson.fromJson(responseBody,
									MoreTypeResultInfo.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							ToastUtil.show(getActivity(), "数据解析异常，请重试");
						}
						return data;
					}

					@Override
					protected Object parseResponse(String responseBody,
							boolean isFailure) throws Throwable {
						return parseInfo(responseBody, isFailure);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String responseBody,
							Object errorResponse) {
						handleFailure(statusCode, headers, throwable,
								responseBody, (MoreTypeResultInfo) errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseBody, Object response) {
						handleSuccess(statusCode, headers, responseBody,
								(MoreTypeResultInfo) response);
					}

					public void handleSuccess(int statusCode,
							Header[] headers, String rawData,
							MoreTypeResultInfo data) {
						boolean success = true;
						loadingView.setVisibility(View.GONE);
						if (data != null && data.getCode() == 200) {
							// Only non-empty pages are used. hotList gets the whole page so later
							// reshuffles see it. groupHot gets the page minus shownList by uid, so
							// anchors already shown in the excel, recommend or new groups are not
							// repeated.
							if (data.getData() != null && data.getData().getHot() != null && data.getData().getHot().size() > 0){
								hotList.addAll(data.getData().getHot());
					            groupHot.addAll(subtractAnchors(data.getData().getHot(), shownList));
					            if(groupAdapter != null){
					            	groupAdapter.notifyDataSetChanged();
					            	// pageNo advances only when an adapter exists; an empty page
					            	// leaves it unchanged and success stays true.
					            	pageNo++;
					            }
							}
						} else if (data != null && data.getCode() != 200) {
							// error
							success = false;
							ToastUtil.show(getActivity(), "服务器异常" + "   code = "
									+ data.getCode() + "  "
									+ data.getMessage());
						}

						if (refreshLayout != null) {
							refreshLayout.refreshComplete();
							refreshLayout.loadMoreComplete(success);
						}
					}

					public void handleFailure(int statusCode,
							Header[] headers, Throwable throwable,
							String rawData, MoreTypeResultInfo data) {
						if (refreshLayout != null) {
							refreshLayout.refreshComplete();
							// A transport failure passes true to loadMoreComplete and does not
							// change pageNo.
							refreshLayout.loadMoreComplete(true);
						}
						loadingView.setVisibility(View.GONE);
					}

					@Override
					public void onStart() {
						super.onStart();
					}
				});
		httpClient.setThreadPool(threadPool);
		httpClient.setTimeout(8000);// 设置超时时间8秒
	}

	
	// 加载顶部轮播广告
	private void loadAdvertise() {
		SignedHttpClient httpClient = new SignedHttpClient();

		httpClient.get("http://api.liveshow.example/channel/main/ad", new RequestParams(),
				new BaseJsonHttpResponseHandler() {

					protected AdvertiseResultInfo parseInfo(
							String responseBody, boolean isFailure) {
						Gson gson = new GsonBuilder().create();
						AdvertiseResultInfo data = null;
						try {
							data = gson.fromJson(responseBody,
									AdvertiseResultInfo.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							ToastUtil.show(getActivity(), "数据解析异常，请重试");
						}
						return data;
					}

					@Override
					protected Object parseResponse(String responseBody,
							boolean isFailure) throws Throwable {
						return parseInfo(responseBody, isFailure);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String responseBody,
							Object errorResponse) {
						handleFailure(statusCode, headers, throwable,
								responseBody,
								(AdvertiseResultInfo) errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseBody, Object response) {
						handleSuccess(statusCode, headers, responseBody,
								(AdvertiseResultInfo) response);
					}

					public void handleSuccess(int statusCode,
							Header[] headers, String rawData,
							AdvertiseResultInfo data) {
						// An empty ad list removes the whole header and returns, so no dots are
						// built and no auto-scroll is started.
						loadingView.setVisibility(View.GONE);
						if (data != null && data.getCode() == 200) {
							if (data.getData() != null
									&& data.getData().size() > 0) {
								adList.clear();
								adList.addAll(data.getData());
							} else {
								expandableList.removeHeaderView(adHeader);
								return;
							}
							// success
							if (adList == null || adList.size() == 0
									|| getActivity() == null) {
								return;
							}
							// The new adapter gets the same adList instance, and the dots are
							// rebuilt to match its size.
							adPager.setAdapter(new AdPagerAdapter(adList, getActivity()));
							setupDots(dotContainer, adList.size());
							adPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

								@Override
								public void onPageSelected(int position) {
									adIndex = position;
									if(adList.size() != 0){
										// The modulo maps any pager position onto a dot. Example:
										// 3 ads at position 7 select dot 1.
										selectDot(position % adList.size());									
									}
								}

								@Override
								public void onPageScrolled(int position,
										float positionOffset, int positionOffsetPixels) {
								}

								@Override
								public void onPageScrollStateChanged(
										int state) {
								}
							});
							// The first step comes after 2 s, then one every 5 s, as long as the
							// executor has not been shut down.
							if (autoScrollExecutor != null
									&& !autoScrollExecutor.isShutdown())
								autoScrollExecutor.scheduleAtFixedRate(
										new AutoScrollTask(),
										2L, 5L,
										TimeUnit.SECONDS);

						} else if (data != null) {
							// error

							ToastUtil.show(getActivity(), "服务器异常" + "   code = "
									+ data.getCode() + "  "
									+ data.getMessage());
						}

					}

					public void handleFailure(int statusCode,
							Header[] headers, Throwable throwable,
							String rawData, AdvertiseResultInfo data) {
						// An ad failure also ends any running refresh and load-more.
						if (refreshLayout != null) {
							refreshLayout.refreshComplete();
							refreshLayout.loadMoreComplete(true);
						}
						loadingView.setVisibility(View.GONE);
					}

					@Override
					public void onStart() {
						super.onStart();
					}
				});

		httpClient.setThreadPool(threadPool);
		httpClient.setTimeout(8000);// 设置超时时间8秒
	}

	/**
	 * 重新生成列表
	 * 调整列表顺序规则
	 */
	private void rebuildLists() {
		//玉：显示2个，不足时从推荐、热门里随机补位
		//推荐：显示6个（有置顶时随机5个再加置顶），不足时从热门（排除玉、推荐、新秀）里随机补齐
		//新秀：显示4个，不足时从剩余热门里随机补齐
		//热门：显示未在以上分组中出现的热门主播
		
		//清除所有列表所有显示的对象
		groupExcel.clear();
		groupRecommend.clear();
		groupNew.clear();
		groupHot.clear();
		hotRemaining.clear();
		
		pickedExcel.clear();
		pickedRecommend.clear();
		pickedNew.clear();
		pickedHot.clear();
		shownList.clear();
		excludeList.clear();
		displayedList.clear();
		remainingHotList.clear();
		
		//从要显示的热门和推荐里面 排除置顶
		if(topAnchor !=null){
			hotList.remove(topAnchor);
			recommendList.remove(topAnchor);
		}
		
		//剔除玉，推荐，新秀的数据对象
		excludeList.addAll(excelList);
		excludeList.addAll(recommendList);
		excludeList.addAll(newList);
		//热门显示列表排除 excelList，recommendList，newList的剩余数据
		hotRemaining = subtractAnchors(hotList, excludeList);
		
		Random random = new Random();
		int targetIndex ;
		int addCount = 0;//重复抽中时追加的抽取次数
		//1.处理玉列表
		if (excelList.size() >= 2) {
			for (int i = 0; i < 2 + addCount;i++) {
				targetIndex = random.nextInt(excelList.size());
				if (!pickedExcel.contains(targetIndex)) {
					pickedExcel.add(targetIndex);
					groupExcel.add(excelList.get(targetIndex));
				} else {
					addCount++;
				}
			}
		} else if (excelList.size() == 1) {  //显示玉列表一条数据   
			groupExcel.addAll(excelList);
			//玉列表如果只有一条      随机从推荐列表添加一条数据
			if (recommendList.size() >= 1) {
				for (int i = 0; i < 1 + addCount;i++) {
					targetIndex = random.nextInt(recommendList.size());
					if (!pickedRecommend.contains(targetIndex)) {
						pickedRecommend.add(targetIndex);
						groupExcel.add(recommendList.get(targetIndex));
					} else {
						addCount++;
					}
				}
			} else {   //或随机从热门列表添加一条数据
				// Only used when recommend is empty. pickedHot holds indices into hotList here.
				if (hotList.size() >= 1) {
					for (int i = 0; i < 1 + addCount;i++) {
						targetIndex = random.nextInt(hotList.size());
						if (!pickedHot.contains(targetIndex)) {
							pickedHot.add(targetIndex);
							groupExcel.add(hotList.get(targetIndex));
						} else {
							addCount++;
						}
					}
				}
			}
		} else {    //显示玉列表0条数据   
			//如果推荐列表超过两条   随机从推荐列表取两条
			if(recommendList.size() >= 2){
				for (int i = 0; i < 2 + addCount;i++) {
					targetIndex = random.nextInt(recommendList.size());
					if (!pickedRecommend.contains(targetIndex)) {
						pickedRecommend.add(targetIndex);
						groupExcel.add(recommendList.get(targetIndex));
					} else {
						addCount++;
					}
				}
			}else if(recommendList.size() == 1){  //推荐列表只有1条,随机从热门列表取一条数据
				groupExcel.addAll(recommendList);
				// The only recommend anchor is marked as used so the recommend group leaves it
				// out.
				pickedRecommend.add(0);
				if (hotList.size() >= 1) {
					for (int i = 0; i < 1 + addCount;i++) {
						targetIndex = random.nextInt(hotList.size());
						if (!pickedHot.contains(targetIndex)) {
							pickedHot.add(targetIndex);
							groupExcel.add(hotList.get(targetIndex));
						} else {
							addCount++;
						}
					}
				}
			}else{  //随机从热门列表取数据
				//如果热门列表有两条以上数据
				if (hotList.size() >= 2) {
					for (int i = 0; i < 2 + addCount;i++) {
						targetIndex = random.nextInt(hotList.size());
						if (!pickedHot.contains(targetIndex)) {
							pickedHot.add(targetIndex);
							groupExcel.add(hotList.get(targetIndex));
						} else {
							addCount++;
						}
					}
				}
			}
		}
		// Reset so that repeats in the excel group do not lengthen the recommend loop.
		addCount = 0;
		//2.处理推荐列表
		int pickRecommendCount;
		// Five when a top anchor exists, since it is added at the head later; the group totals six
		// either way.
		if(topAnchor == null){
			pickRecommendCount = 6;
		}else{
			pickRecommendCount = 5;
		}
		// Available means recommend anchors not already taken by the excel group. Example: 9
		// recommend, 1 taken, 6 wanted gives 8 > 6, so 6 are drawn at random. Indices the excel
		// group took count as repeats.
		if (recommendList.size() - pickedRecommend.size() > pickRecommendCount) {
			//如果推荐剩余数多于显示数  则从推荐里随机
			for (int i = 0; i < pickRecommendCount + addCount; i++) {
				targetIndex = random.nextInt(recommendList.size());
				if (!pickedRecommend.contains(targetIndex)) {
					pickedRecommend.add(targetIndex);
					groupRecommend.add(recommendList.get(targetIndex));
				} else {
					addCount++;
				}
			}
		} else if (recommendList.size() - pickedRecommend.size() < pickRecommendCount) {
			//如果推荐剩余数小于显示数  则从热门里随机补齐
			//先直接加入推荐列表    
			groupRecommend.addAll(recommendList);
			//去掉已被玉分组选取的推荐主播
			if (pickedRecommend.size() > 0) {
				for (int i = 0; i < pickedRecommend.size(); i++) {
					groupRecommend.remove(recommendList.get(pickedRecommend.get(i)));
				}
			}
			// 从热门里补齐
			pickedHot.clear();
			hotRemaining.removeAll(groupExcel);
			for (int i = 0; i < pickRecommendCount + addCount - (recommendList.size() - pickedRecommend.size()); i++) {
				if(hotRemaining.size() > pickRecommendCount - (recommendList.size() - pickedRecommend.size())){
					targetIndex = random.nextInt(hotRemaining.size());
					if (!pickedHot.contains(targetIndex)) {
						pickedHot.add(targetIndex);
						groupRecommend.add(hotRemaining.get(targetIndex));
					} else {
						addCount++;
					}
				}
			}
		} else {
			// 如果推荐剩余数与显示数相等   则不随机直接显示
			groupRecommend.addAll(recommendList);
			//去掉已被玉分组选取的推荐主播
			if (pickedRecommend.size() > 0) {
				for (int i = 0; i < pickedRecommend.size(); i++) {
					groupRecommend.remove(recommendList.get(pickedRecommend.get(i)));
				}
			}
		}
		
		if(topAnchor != null){
			// 如果有置顶，获取之后要插到列表第一个
			groupRecommend.add(0, topAnchor);
		}
		// The pin is moved or inserted to the front. If the random picks did not include it, the
		// group holds three entries.
		if(pinnedAnchor != null){
			// 如果有pin，获取之后要插到列表第一个
			if(groupExcel.contains(pinnedAnchor)){
				groupExcel.remove(pinnedAnchor);
			}
			groupExcel.add(0, pinnedAnchor);
		}
		displayedList.addAll(groupExcel);
		displayedList.addAll(groupRecommend);
		// Hot anchors not in the excel or recommend groups, matched by uid; these are the only
		// fill candidates for the new group.
		remainingHotList.addAll(subtractAnchors(hotList, displayedList)); 
			
		addCount = 0;
		//3.处理新秀列表
		int pickNewCount = 4;
		// Four or more new anchors: 4 are drawn at random. Between one and three: all are shown,
		// and the rest is filled from remainingHotList only while that list is longer than the
		// shortfall. Example: 1 new anchor needs 3 more and more than 3 candidates. An empty
		// newList leaves the group empty.
		if (newList.size() >= pickNewCount) {
			// 如果新秀主播数不少于pickNewCount，则随机取pickNewCount个
			for (int i = 0; i < pickNewCount + addCount; i++) {
				targetIndex = random.nextInt(newList.size());
				if (!pickedNew.contains(targetIndex)) {
					pickedNew.add(targetIndex);
					groupNew.add(newList.get(targetIndex));
				} else {
					addCount++;
				}
			}
		} else if (newList.size() >= 1) {
			// 如果新秀主播数小于pickNewCount，则全部展示
			// 先直接加入新秀列表
			groupNew.addAll(newList);
			// 剩余的从热门（排除玉、推荐分组）里面随机补齐
			pickedHot.clear();
			for (int i = 0; i < pickNewCount + addCount - newList.size(); i++) {
				if(remainingHotList.size() > pickNewCount - newList.size()){
					targetIndex = random.nextInt(remainingHotList.size());
					if (!pickedHot.contains(targetIndex)) {
						pickedHot.add(targetIndex);
						groupNew.add(remainingHotList.get(targetIndex));
					} else {
						addCount++;
					}
				}
			}
		}
		
		//记录已经显示的列表，最后处理热门
		shownList.addAll(groupExcel);
		shownList.addAll(groupRecommend);
		shownList.addAll(groupNew);
		// groupHot is replaced by a new list here, so bindAdapter has to build an adapter on the
		// new references.
		groupHot = subtractAnchors(hotList, shownList);
		bindAdapter();
	}
	
	/**
	 * 两个List集合相减（按uid比较）
	 * @param ListA
	 * @param ListB
	 * @return ListA去除ListB的剩余部分
	 */
	private ArrayList<AnchorInfo> subtractAnchors(ArrayList<AnchorInfo> ListA, ArrayList<AnchorInfo> ListB){
		// Copies ListA, then for each ListB entry removes the first copy entry with an equal uid,
		// keeping ListA's order. Example: uids A [1, 2, 2, 3] minus B [2] give [1, 2, 3]. Each
		// ListB uid must be non-null, since equals is called on it.
		ArrayList<AnchorInfo> resultList = new ArrayList<>();
		ArrayList<AnchorInfo> LngList, shtList;
		LngList = ListA;
		shtList = ListB;
		resultList.addAll(LngList);
		AnchorInfo ahchor;
		for (int i = 0; i < shtList.size(); i++) {
			ahchor = shtList.get(i);
			for (int j = 0; j < resultList.size(); j++) {
				if(ahchor.getUid().equals(resultList.get(j).getUid())){
					resultList.remove(resultList.get(j));
					break;
				}
			}
		}
		return resultList;
	}

	/**
	 * 构建分组列表adapter，并设置分组标题点击跳转
	 */
	private void bindAdapter() {
		// A new adapter each time; every group is expanded and the indicator is hidden, so the
		// groups read as plain sections.
		groupAdapter = new LiveGroupAdapter(
				getActivity(), 
				groupExcel,
				groupRecommend,
				groupNew,
				pkAnchorList,
				pkShowList,
				groupHot);
		expandableList.setAdapter(groupAdapter);
		expandableList.setGroupIndicator(null);
		for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
			expandableList.expandGroup(i);
		}

		expandableList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// The channel type picks the extras. Every non-pk case sends the full
						// hotList as "table", plus a type-specific "table01". Type 4 sends an
						// empty "table01".
						int channelType = groupAdapter
								.getChannelType(groupPosition);
						Intent intent = new Intent(getActivity(),
								SubPageActivity.class);
						intent.putExtra("CLASSFRAMENT",
								HotNewFragment2.class);
						Bundle bundle = new Bundle();
						bundle.putInt("channelType", channelType);
						bundle.putSerializable("table", hotList);
						switch (channelType) {
						case 0:
							//向玉列表中加入pin主播
							if (pinnedAnchor != null){
								// This changes excelList itself, so until the next main-page load
								// clears it the pinned anchor is also a candidate in later
								// reshuffles.
								if(!excelList.contains(pinnedAnchor)){
									excelList.add(0, pinnedAnchor);
								}
							}
							bundle.putSerializable("table01",
									excelList);
							break;
						case 1:
							//向推荐列表中加入置顶主播
							if (topAnchor != null){
								// rebuildLists removes the top anchor from recommendList again, so
								// this insert does not reach the groups.
								if(!recommendList.contains(topAnchor)){
									recommendList.add(0, topAnchor);
								}
							}
							bundle.putSerializable("table01",
									recommendList);
							break;
						case 2:
							bundle.putSerializable("table01",
									newList);
							break;
						case 3:
							// The pk group opens its own page and returns early. pkIndex is 0 when
							// pk anchors exist, else 1.
							Intent intent2 = new Intent(getActivity(),
									SubPageActivity.class);
							intent2.putExtra(
									"CLASSFRAMENT",
									PkPrefectureFragment.class);
							if (pkAnchorList != null
									&& pkAnchorList.size() > 0)
								intent2.putExtra("pkIndex", 0);
							else
								intent2.putExtra("pkIndex", 1);
							startActivity(intent2);
							return true;
						case 4:
							bundle.putSerializable("table01",
									new ArrayList<>());
							break;
						}
						intent.putExtra("bundle", bundle);
						startActivity(intent);
						return true;
					}
				});
	}

	/**
	 * Runs on the executor thread. It only changes adIndex and sends message 1, so the pager is
	 * moved on the main thread. adIndex wraps to 0 at Integer.MAX_VALUE.
	 */
	private class AutoScrollTask implements Runnable {

		@Override
		public void run() {
			if (adIndex < Integer.MAX_VALUE)
				adIndex++;
			else
				adIndex = 0;
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.sendToTarget();
		}
	}

	/**
	 * A size of 0 keeps the old dots. Dots are inflated through the parent fragment's activity, so
	 * a parent fragment is required. The first dot starts selected.
	 */
	private void setupDots(LinearLayout container, int size) {
		if (size == 0) {
			return;
		}
		container.removeAllViews();
		adDots = new View[size];
		for (int i = 0; i < size; i++) {
			View dot = getParentFragment().getActivity().getLayoutInflater()
					.inflate(R.layout.ns_livehall_ad_dot, null);
			adDots[i] = dot;
			container.addView(dot);
		}
		selectDot(0);
	}

	/**
	 * Exactly one dot is selected when idx is in range; an out-of-range idx clears them all.
	 */
	private void selectDot(int idx) {

		for (int i = 0; i < adDots.length; i++) {
			if (i == idx) {
				adDots[i].setSelected(true);
			} else {
				adDots[i].setSelected(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// No view ids are handled.
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public String getPageName() {
		return "首页热门";
	}

	@Override
	public void setUserVisibleHint(boolean hidden) {
		super.setUserVisibleHint(hidden);
	}

	// 列表回到顶部并自动刷新
	public void getBroadcastManager() {
		// Ignored during a refresh. From a position of 6 or more the list first jumps to 6 so the
		// smooth scroll to the top stays short. Example: at 40 it jumps to 6, then animates to 0;
		// at 3 it does not scroll but still refreshes.
		if (refreshLayout != null && expandableList != null && !refreshLayout.isRefreshing()) {
			if (expandableList.getFirstVisiblePosition() >= 6) {
				expandableList.setSelection(6);
				expandableList.smoothScrollToPosition(0);
			}
			// refreshLayout.autoRefresh() is called 200 ms later, once the scroll has been started.
			expandableList.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshLayout.autoRefresh();
				}
			}, 200);
		}
	}

	@Override
	public boolean shouldRegisterReceiver() {
		return true;
	}

	@Override
	public void addFilterActions(IntentFilter filter) {
		super.addFilterActions(filter);
		filter.addAction("action_main_page_double_click");
	}

	@Override
	public void onReceive(String action, int resultCode, Bundle data) {
		super.onReceive(action, resultCode, data);
		// The main-page double-click broadcast scrolls the list to the top and refreshes it.
		if ("action_main_page_double_click".equals(action)) {
			// 首页双击
			getBroadcastManager();
		}
	}

}
