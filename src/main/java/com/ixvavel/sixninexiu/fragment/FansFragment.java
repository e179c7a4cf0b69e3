/*
 * Shows a two-page panel: page 0 lists anchors on the microphone queue, with a live countdown for
 * the first entry, and page 1 lists the room contribution ranking. Both lists are fetched over
 * HTTP once the host activity is created. The anchor list is fetched again whenever the
 * "action_sounds_room_list" broadcast arrives. Each successful response replaces nowList or
 * monthList, binds a fresh adapter and toggles a shared no-data layout. Tab clicks and pager
 * scrolls keep the tab label colors and the strip indicator in step, and each anchor row's follow
 * button calls followAnchor.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.FansRankAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.SoundsRoomRankInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.FaceHost;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.broadcast.EventBus;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.indicator.PagerSlidingTabStrip;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class FansFragment extends ReceiverFragment implements View.OnClickListener {

	private View loadingLayout;
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private TextView nowTab, monthTab;
	private ListView monthListView, nowListView;
	private FansRankAdapter fansAdapter;
	/**
	 * Contribution ranking rows for page 1; each successful loadRankList response clears and
	 * refills this list.
	 */
	private List<UserBase> monthList = new ArrayList<UserBase>();
	/**
	 * Anchor rows for page 0; loadAnchorList replaces this list wholesale, and countdownHandler
	 * decrements its first element's outtime in place.
	 */
	private List<SoundsRoomRankInfo.DataBean> nowList = new ArrayList<SoundsRoomRankInfo.DataBean>();
	/**
	 * Pages of the ViewPager in display order: index 0 is nowListView and index 1 is
	 * monthListView, matching the titles array in the pager adapter.
	 */
	private ArrayList<ListView> pageListViews;
	private String tabTitle;
	private FaceHost helper;
	private Dialog loadingDialog;
	private View rootView;
	private Context context;
	private int tabWidth;
	private Activity activity;
	private LinearLayout noDataLayout;
	private TextView noDataText;
	private LinearLayout fansLayout;
	/**
	 * Stays true until loadRankList succeeds; while it is true, selecting a page leaves the
	 * no-data layout untouched.
	 */
	private boolean firstLoad = true; //第一次加载月榜
	/**
	 * Adapter currently bound to nowListView; countdownHandler skips its tick while this is null.
	 */
	private RankAdapter rankAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in rootView, so a later view creation returns the same
		// hierarchy and listeners without inflating again.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.mblive_more_fans, null);
			initViews(rootView,inflater);
		}
		return rootView;
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both requests start here, after initViews has built the lists and list views their
		// callbacks write to.
		loadRankList();
		loadAnchorList();
	}

	private void initViews(View rootView,LayoutInflater inflater) {
		//阻止父布局拦截触摸事件
		rootView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Asking the parent not to intercept keeps enclosing scrollable views from taking
				// swipes meant for the pager; returning false lets the touch continue to normal
				// handling.
				rootView.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		// activity and context hold the same object, and later code uses both.
		context = activity = getActivity();
		fansLayout = (LinearLayout) rootView.findViewById(R.id.ll_fans);
		ViewGroup.LayoutParams params = fansLayout.getLayoutParams();
		// The panel takes three fifths of the screen height; for example, a 1920 px screen gives
		// 1920*3/5 = 1152 px.
		params.height = NineShowApplication.getScreenHeight(context)*3/5;
		fansLayout.setLayoutParams(params);
		viewPager = (ViewPager) rootView.findViewById(R.id.mblive_fans_pager);
		tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.ns_song_tab);
		tabStrip.setShouldExpand(true);
		tabStrip.setTabTextColors(R.color.public_selece_textcolor,R.color.text_color_navigate);
		tabStrip.setTextSize(activity.getResources().getDimensionPixelSize(R.dimen.livehall_tab_textsize));
		tabStrip.setIndicatorPadding(NineShowApplication.getScreenWidth(NineShowApplication.applicationContext)/10);
		loadingLayout = rootView.findViewById(R.id.loading_layout);
		// Each page is a separately inflated ListView with no parent, which the pager adapter
		// attaches and detaches.
		monthListView = (ListView) LayoutInflater.from(context).inflate(R.layout.mb_live_fans_listview, null);
		nowListView = (ListView) LayoutInflater.from(context).inflate(R.layout.mb_live_fans_listview, null);
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.mb_live_fans_nodata);
		noDataText = (TextView) rootView.findViewById(R.id.tv_nodata_content);
		noDataText.setText("暂无数据");
		noDataLayout.setVisibility(View.GONE);

		nowTab = (TextView) rootView.findViewById(R.id.mblive_fans_now);
		nowTab.setText("出场主播");
		nowTab.setOnClickListener(this);
		monthTab = (TextView) rootView.findViewById(R.id.mblive_fans_month);
		 monthTab.setText("房间贡献");
		monthTab.setOnClickListener(this);
		//headerView 放在 listview 里，随列表一起滚动
		View headView = inflater.inflate(R.layout.mblive_sounds_room_list_header,null);
		// With a header added, ListView wraps the adapter and passes header-free positions to
		// RankAdapter.getView, so position 0 there is the first anchor, not the header.
		nowListView.addHeaderView(headView);
		initViewPager();
		// Starting on page 0 colors the anchor tab as selected and sizes the indicator to its
		// label.
		updateTabColors(0);
	}
	
	private void initViewPager() {
		pageListViews = new ArrayList<ListView>();
		pageListViews.add(nowListView);
		pageListViews.add(monthListView);
		viewPager.setAdapter(new PagerAdapter() {
			// 标题数组
			private final String[] titles = { "出场主播","房间贡献"};

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Pages are the ListViews themselves, and instantiateItem returns them as keys, so
				// an identity comparison is enough.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return pageListViews.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages are never recreated; destroyItem only detaches the cached ListView, so
				// instantiateItem can add the same instance back later.
				container.removeView(pageListViews.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pageListViews.get(position));
				return pageListViews.get(position);
			}

		});

			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrolled(int position, float arg1, int arg2) {
					// During a drag, position is the page at the left edge, so the colors switch
					// as soon as that page changes rather than when the drag settles.
					updateTabColors(position);
				}

				@Override
				public void onPageSelected(int arg0) {
					// Until the contribution list has loaded, page changes show no empty state;
					// loadRankList applies it once the data arrives.
					if(!firstLoad){
						updateEmptyView(arg0);
					}

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			tabStrip.setViewPager(viewPager);
			// A second listener, on the strip, also recolors the tabs while scrolling.
			tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
				updateTabColors(position);
			}

			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	private void updateTabColors(int currentItem) {
		// tabWidth is computed only on the first call, as the screen width minus 60 dp converted
		// to pixels.
		if(tabWidth == 0){
			tabWidth = NineShowApplication.getScreenWidth(NineShowApplication.applicationContext)-(CommonUtils.dip2px(context, 60));
		}

		// The selected tab gets one color and the other tab the hint color; an index other than 0
		// or 1 leaves both tabs in the hint color.
		nowTab.setTextColor(currentItem == 0 ? context.getResources().getColor(R.color.mb_liveroom_head_desc_bg) : context.getResources().getColor(R.color.chat_input_hint));
		monthTab.setTextColor(currentItem == 1 ? context.getResources().getColor(R.color.mb_liveroom_head_desc_bg) : context.getResources().getColor(R.color.chat_input_hint));
		
		updateIndicator(currentItem);
	}
	@SuppressLint("NewApi")
	public void updateIndicator(int selectItem) {
		int padding = 0;
		switch (selectItem) {
		case 0:
			padding = CommonUtils.getTextWidth(nowTab,nowTab.getText().toString());
			break;
		case 1:
			padding = CommonUtils.getTextWidth(monthTab,monthTab.getText().toString());
			break;

		default:
			break;
		}
		tabStrip.setIndicatorPadding(padding-30);
	}
	@Override
	public void onClick(View v) {
		// Tab labels only change the pager page; the pager listeners then handle coloring and the
		// empty state.
		switch (v.getId()) {
		case R.id.mblive_fans_now:
			viewPager.setCurrentItem(0);
			break;
		case R.id.mblive_fans_month:
			viewPager.setCurrentItem(1);
			break;

		default:
			break;
		}
	}


	/**
	 * Missing keys fall back to the opt defaults: 0 for numbers and an empty string for text. The
	 * wealth level is read from the snake-case key "wealth_level".
	 */
	private UserBase parseUser(JSONObject object) {
		UserBase bean = new UserBase();
		bean.setUid(object.optLong("uid"));
		bean.setTotalprice(object.optLong("totalprice"));
		bean.setNickname(object.optString("nickname"));
		bean.setHeadimage120(object.optString("headimage120"));
		bean.setWealth(object.optLong("wealth"));
		bean.setWealthlevel(object.optInt("wealth_level"));
		bean.setStar(object.optInt("star"));
		bean.setFamilyBadge(object.optString("familyBadge"));
		bean.setMemberType(object.optInt("memberType"));
		return bean;
	}

	public void showLoading(){
        // A dialog is created and shown only when none exists yet and a context is available.
        if(((loadingDialog == null) &&
                (context!= null))){
            loadingDialog = CommonUtils.createLoadingDialog(context, "加载中...", false);
            loadingDialog.show();
        }
    }

    public void hideLoading(){
        // Only a dialog that is currently showing is dismissed, and the instance is kept.
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping pending messages stops the one-second countdown chain once the view is gone.
		if(countdownHandler != null) {
			countdownHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Both pages share one no-data layout, so it reflects only the list of the page passed in.
	 */
	private void updateEmptyView(int position) {
		switch (position) {
		case 0:
			if(nowList.isEmpty()){
				noDataLayout.setVisibility(View.VISIBLE);
			}else {
				noDataLayout.setVisibility(View.GONE);
			}
			break;
		case 1:
			if(monthList.isEmpty()){
				noDataLayout.setVisibility(View.VISIBLE);
			}else {
				noDataLayout.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	public void loadRankList() {
		String url = "http://api.9xiu.com/voiceroom/rankList";
		SignedHttpClient mClient = new SignedHttpClient();
		// The request carries no query parameters.
		RequestParams params = null;
		mClient.get(url, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				ToastUtil.show(NineShowApplication.applicationContext, "获取贡献值信息失败!");
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				// The list is emptied before the response is checked, so it stays empty for any
				// response that fails parsing or the code check.
				if(monthList ==null){
					monthList = new ArrayList<UserBase>();
				}else {
					monthList.clear();
				}
				try {
					UserBase bean;
					JSONObject object = new JSONObject(arg2);
					String code = object.optString("code");
					// The code is compared as a string; optString also turns a numeric 200 in the
					// JSON into "200".
					if("200".equals(code)){
						// getJSONArray throws JSONException when "data" is missing or is not an
						// array; the catch below handles that and shows the failure toast.
						JSONArray listArray = object.getJSONArray("data");
						if(listArray != null){
							for(int i = 0;i<listArray.length();i++){
								JSONObject obj = listArray.getJSONObject(i);
								bean = parseUser(obj);
								monthList.add(bean);
							}
						}
						loadingLayout.setVisibility(View.GONE);
						// Clearing firstLoad lets later page selections update the empty state.
						firstLoad = false;
						fansAdapter = new FansRankAdapter(context, monthList);
						monthListView.setAdapter(fansAdapter);
						// The empty state is applied to whichever page is on screen when the
						// response arrives.
						updateEmptyView(viewPager.getCurrentItem());
					}else{
						ToastUtil.show(NineShowApplication.applicationContext, "获取贡献值失败!错误代码:"+code);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(NineShowApplication.applicationContext, "获取贡献值信息失败!");
				}
			}
		});
	}

	/**
	 * 监听麦序信息更新广播
	 */
	@Override
	public boolean shouldRegisterReceiver() {
		return true;
	}

	@Override
	public void addFilterActions(IntentFilter intentFilter) {
		intentFilter.addAction("action_sounds_room_list");
	}

	@Override
	public void onReceive(String action, int resultCode, Bundle resultData) {
		// Each queue-update broadcast triggers a full refetch of the anchor list, which also
		// restarts the countdown.
		if (action.equals("action_sounds_room_list")) {
			loadAnchorList();
		}
	}

	private void loadAnchorList() {
		String url = "http://api.9xiu.com/voiceroom/anchorMicList";
		SignedHttpClient ssclient = new SignedHttpClient();

		ssclient.get(url, null, new BaseJsonHttpResponseHandler<SoundsRoomRankInfo>() {

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3,
								  SoundsRoomRankInfo arg4) {
				ToastUtil.show(getActivity(), "获取麦序信息出错,请重试!");
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2, SoundsRoomRankInfo mSoundsRankInfo) {
				// The callback ends without touching the views when the result is null or the
				// activity is finishing; parseResponse returns null for malformed JSON.
				if (mSoundsRankInfo == null || getActivity() == null
						|| getActivity().isFinishing()) {
					return;
				}
				if (mSoundsRankInfo.getCode() == 200){
					if(nowList ==null){
						nowList = new ArrayList<SoundsRoomRankInfo.DataBean>();
					}else {
						nowList.clear();
					}
					// The clear above empties only the previous list; nowList now refers to the
					// list inside the parsed response, which the adapter and the countdown then
					// share.
					nowList = mSoundsRankInfo.getData();
					rankAdapter = new RankAdapter(getActivity(),nowList);
					rankAdapter.notifyDataSetChanged();
					nowListView.setAdapter(rankAdapter);
					// The empty state is evaluated for page 0, whatever page is showing.
					updateEmptyView(0);
					// 只保留一个倒计时
					countdownHandler.removeMessages(1);
					// Without the removal, a refetch would start a second chain, and the first
					// entry would lose two seconds per second.
					countdownHandler.sendEmptyMessageDelayed(1,1000);
				} else {
					ToastUtil.show(getActivity(), "获取麦序信息出错 code ==" + mSoundsRankInfo.getCode());
				}
			}

			@Override
			protected SoundsRoomRankInfo parseResponse(String arg0, boolean arg1) throws Throwable {

				// Malformed JSON is caught and becomes a null result rather than a failure
				// callback.
				Gson mGson = new GsonBuilder().create();
				SoundsRoomRankInfo mQueueInfo = null;

				try {
					mQueueInfo = mGson.fromJson(arg0, SoundsRoomRankInfo.class);

				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}

				return mQueueInfo;
			}
		});
	}

	/**
	 * Message 1 decrements the first anchor's outtime by one each second and posts itself again
	 * while the value is still positive. For example, outtime 3 becomes 2, 1 and then 0 over three
	 * ticks, and the chain stops.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// No new tick is posted on this path, so an empty list or a missing adapter
					// ends the chain until the next loadAnchorList.
					if (nowList.isEmpty() || rankAdapter == null){
						break;
					}
					if (nowList.get(0).getOuttime()>0){
						long time = nowList.get(0).getOuttime();
						nowList.get(0).setOuttime((int) (time - 1));
						// Redrawing refreshes the remaining-time text, which only row 0 shows.
						rankAdapter.notifyDataSetChanged();
						countdownHandler.sendEmptyMessageDelayed(1,1000);
					}

					break;
				default:
					break;
			}
		}
	};

	/**
	 * Sends a follow request for the bean's uid with identify 1 and URL encoding turned off. On
	 * success it hides the given button, marks the bean as followed and, for tab 0, broadcasts
	 * "action_refersh". RankAdapter passes the row position as tab, so only following the first
	 * anchor sends that broadcast. Codes 4403 to 4405 get their own messages; other codes show the
	 * server message or a fallback that includes the code.
	 */
	public void followAnchor(final TextView v, final int tab,final SoundsRoomRankInfo.DataBean bean) {

		String url = "http://api.9xiu.com/user/subscribeFollow";
		SignedHttpClient sclient = new SignedHttpClient();
		sclient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("followuid", bean.getUid());
		params.put("identify", 1);

		sclient.get(url, params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {

			@Override
			public void onStart() {
				super.onStart();


			}

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, BaseResultInfo arg4) {
				onFollowFailed(arg0, arg1, arg2, arg3, arg4);

			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2, BaseResultInfo arg3) {
				onFollowSuccess(arg0, arg1, arg2, arg3);


			}

			protected BaseResultInfo parseFollowResult(String json, boolean isFailure) throws Throwable {
				Gson mGson = new GsonBuilder().create();
				BaseResultInfo mFollowInfo = null;

				try {
					mFollowInfo = mGson.fromJson(json, BaseResultInfo.class);

				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}

				return mFollowInfo;
			}

			@Override
			protected BaseResultInfo parseResponse(String arg0, boolean arg1) throws Throwable {

				// Delegating the parse turns a malformed body into a null result, which
				// onFollowSuccess ignores.
				return parseFollowResult(arg0, arg1);
			}

			/**
			 * 关注出错结果处理
			 */
			public void onFollowFailed(int arg0, Header[] arg1, Throwable arg2, String arg3, BaseResultInfo arg4) {
				// Every failure, whatever the status or exception, shows the same message.
				ToastUtil.show(getActivity(), "网络连接超时，请重试");
			}

			/**
			 * 关注结果处理
			 */
			public void onFollowSuccess(int arg0, Header[] arg1, String response, BaseResultInfo mFollowInfo) {

				if (mFollowInfo == null || getActivity() == null
						|| getActivity().isFinishing()) {
					return;
				}

				if (mFollowInfo.getCode() == 200) {
					ToastUtil.show(getActivity(), "关注成功！");
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								v.setVisibility(View.GONE);
							}
						});
					}
					// Marking the bean as followed keeps the button hidden when getView binds this
					// row again.
					bean.setIsFollow(1);
					if (tab == 0) {
						EventBus.getInstance().sendBroadcast("action_refersh");
					}
				} else if (4403 == mFollowInfo.getCode()) {
					ToastUtil.show(getActivity(), "不是主播，无法关注！");
				} else if (4404 == mFollowInfo.getCode()) {
					ToastUtil.show(getActivity(), "用户在您的黑名单列表，无法关注！");
				} else if (4405 == mFollowInfo.getCode()) {
					ToastUtil.show(getActivity(), "您被对方拉黑了，无法关注！");
				} else {

					String msg = mFollowInfo.getMessage();
					// A missing or empty server message is replaced by a generic text that
					// includes the code.
					if (TextUtils.isEmpty(msg)) {
						msg = "关注失败！ 错误码 = " + mFollowInfo.getCode();
					}
					ToastUtil.show(getActivity(), msg);
				}
			}
		});
	}

	/**
	 * Adapter for page 0 that keeps the list reference it is given rather than a copy, so in-place
	 * changes such as the countdown decrement appear after notifyDataSetChanged.
	 */
	private class RankAdapter extends BaseAdapter {
		private Context mContext;
		private List<SoundsRoomRankInfo.DataBean> data;

		public RankAdapter(Context context,List<SoundsRoomRankInfo.DataBean> mList) {
			mContext = context;
			data = mList;
		}

		@Override
		public int getCount() {
			return data !=null?data.size():0;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final SoundsRoomRankInfo.DataBean bean = data.get(position);
			RankViewHolder mHolder;
			// New rows inflate the layout and cache their child views in a holder stored as the
			// view's tag; recycled rows reuse that holder.
			if (view == null) {
				mHolder = new RankViewHolder();
				view = View.inflate(mContext, R.layout.mb_sounds_room_list_item, null);
				mHolder.rankCount = (TextView) view.findViewById(R.id.mb_rank_count);
				mHolder.avatar = (CircularImageView) view.findViewById(R.id.mb_rank_avatar);
				mHolder.nickname = (TextView) view.findViewById(R.id.mb_rank_nickname);
				mHolder.timeLeft = (TextView) view.findViewById(R.id.tv_time);
				mHolder.subscribeButton = (TextView) view.findViewById(R.id.mb_live_sounds_subscribe);

				view.setTag(mHolder);
			} else {
				mHolder = (RankViewHolder) view.getTag();
			}
			final RankViewHolder holder = mHolder;
			// The rank is 1-based: position 0 displays "1".
			mHolder.rankCount.setText(position + 1 + "");
			// Only the top row shows the remaining time, and only while its outtime is nonzero.
			if(position == 0 && bean.getOuttime() != 0){
				mHolder.timeLeft.setVisibility(View.VISIBLE);
				mHolder.timeLeft.setText("剩余时间: " + CommonUtils.formatTime(bean.getOuttime()));
			} else {
				mHolder.timeLeft.setVisibility(View.GONE);
			}
			// The avatar's tag holds the URL last loaded into it, so a recycled view reloads the
			// image only when the URL differs.
			if(mHolder.avatar.getTag() == null || !bean.getHeadimage().equals(mHolder.avatar.getTag())){
				NineShowApplication.displayImage(mHolder.avatar, bean.getHeadimage());
				mHolder.avatar.setTag(bean.getHeadimage());
			}
			mHolder.nickname.setText(bean.getNickname());
			if (bean.getIsFollow() == 0) {
				mHolder.subscribeButton.setVisibility(View.VISIBLE);
			}else {
				mHolder.subscribeButton.setVisibility(View.GONE);
			}

			// The listener is set again on each bind so it captures this row's position and bean,
			// not those of the row the view was recycled from.
			mHolder.subscribeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					followAnchor(holder.subscribeButton, position, bean);
				}
			});

			return view;
		}

		class RankViewHolder {
			TextView rankCount;
			CircularImageView avatar;
			TextView nickname;
			TextView timeLeft;
			TextView subscribeButton;
		}
	}
}
