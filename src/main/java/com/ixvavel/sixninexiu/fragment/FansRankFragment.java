/*
 * Shows a room's fan ranking as two swipeable lists, one for the day and one for the month, with
 * two text tabs and a sliding tab strip above them. onCreateView inflates the layout once and
 * wires the views through initViews and setupPager. onActivityCreated then calls loadRankData,
 * which reads "rid" from the arguments, fetches and parses both rankings, and binds them through
 * bindAdapters. Pager position 0 always means the day list and position 1 the month list, and
 * updateTabs, toggleEmptyView and onClick all rely on that order. The firstLoad flag keeps the
 * shared no-data layout hidden until the first successful reply.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.FansRankAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.FaceHost;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.indicator.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粉丝排行榜的fragment页面
 *
 */
@SuppressLint("SimpleDateFormat")
public class FansRankFragment extends ReceiverFragment implements View.OnClickListener {
	private ListView dayListView;
	private ListView monthListView;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private TextView nowTab;
	private TextView monthTab;
	private Activity  activity;
	private FaceHost helper;
	private View fansView;
	private String roomId;
	private Dialog loadingDialog;
	private Context context;
	private LinearLayout fansLayout;
	private LinearLayout noDataLayout;
	private int tabWidth;
	private View loadingLayout;
	/**
	 * Stays true until a successful reply is parsed, so page changes before that do not show the
	 * no-data layout.
	 */
	private boolean firstLoad = true;
	private List<UserBase> dayFans;
	private List<UserBase> monthFans;
	private FansRankAdapter dayAdapter;
	private FansRankAdapter monthAdapter;
	private ArrayList<ListView> pages;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(fansView == null){
			fansView = inflater.inflate(R.layout.mblive_more_fans, null);
			initViews(fansView);
		}
		return fansView;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadRankData();

	}

	private void initViews(final View view){
		// Asking the parent not to intercept touches lets the inner lists scroll instead of an
		// enclosing container; returning false leaves the event to the child views.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				view.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		 activity = getActivity();
		 this.context =  activity;
		 fansLayout = (LinearLayout) view.findViewById(R.id.ll_fans);
		ViewGroup.LayoutParams params = fansLayout.getLayoutParams();
		// The ranking area is set to three fifths of the screen height; on a 1920 px tall screen
		// that is 1152 px.
		params.height = (NineShowApplication.getScreenHeight(context))*3/5;
		fansLayout.setLayoutParams(params);
		viewPager = (ViewPager) view.findViewById(R.id.mblive_fans_pager);
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.ns_song_tab);
		tabStrip.setShouldExpand(true);
		tabStrip.setTabTextColors(R.color.public_selece_textcolor, R.color.text_color_navigate);
		tabStrip.setTextSize(activity.getResources().getDimensionPixelSize(R.dimen.livehall_tab_textsize));
		tabStrip.setIndicatorPadding(NineShowApplication.getScreenWidth(NineShowApplication.applicationContext)/10);
		loadingLayout = view.findViewById(R.id.loading_layout);
		// Both lists are inflated from the same layout and are not attached here; the pager
		// adapter adds and removes them as pages.
		monthListView = (ListView) LayoutInflater.from(context).inflate(R.layout.mb_live_fans_listview, null);
		dayListView = (ListView) LayoutInflater.from(context).inflate(R.layout.mb_live_fans_listview, null);
		noDataLayout =  (LinearLayout) view.findViewById(R.id.mb_live_fans_nodata);
		noDataLayout.setVisibility(View.GONE);
		nowTab = (TextView) view.findViewById(R.id.mblive_fans_now);
		nowTab.setOnClickListener(this);
		monthTab = (TextView) view.findViewById(R.id.mblive_fans_month);
		monthTab.setOnClickListener(this);

		setupPager();
		// Highlights the day tab at start, matching the pager's initial page 0.
		updateTabs(0);
	}


	private void loadRankData() {
		// Requires the arguments to contain "rid"; the day and month lists are replaced on each
		// call, so the adapters must be rebound afterwards.
		roomId = getArguments().getString("rid");
		dayFans  = new ArrayList<>();
		monthFans = new ArrayList<>();
		SignedHttpClient client = new SignedHttpClient();
		RequestParams params = new RequestParams();
		params.put("rid", roomId);
		client.get("http://api.liveshow.example/room/getroomfans", params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						loadingLayout.setVisibility(View.GONE);
						ToastUtil.show(NineShowApplication.applicationContext, "获取粉丝排行榜信息失败!");
					}

					@Override
					public void onStart() {
						super.onStart();
						
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						JSONObject json = null;
						try {
							json = new JSONObject(responseString);
							final String code = json.optString("code");
							// The code is compared as a string, so a numeric 200 in the JSON also
							// matches once optString converts it.
							if (!"200".equals(code)) {
								loadingLayout.setVisibility(View.GONE);
								ToastUtil.show(NineShowApplication.applicationContext, "获取信息失败!错误代码:"+code);
								return;
							}else{
								JSONObject dataJson = json.optJSONObject("data");
								// A missing "day" array throws JSONException, which the catch
								// below reports as a load failure. A missing "month" array goes
								// through optJSONArray and is simply skipped.
								JSONArray pSons = dataJson.getJSONArray("day");
								if (pSons != null) {
									for (int i = 0; i < pSons.length(); i++) {
										UserBase fans = parseUserBase(pSons.getJSONObject(i));
										dayFans.add(fans);
									}
								}
								JSONArray mJsons = dataJson.optJSONArray("month");
								if (mJsons != null) {
									for (int i = 0; i < mJsons.length(); i++) {
										UserBase fans = parseUserBase(mJsons.getJSONObject(i));
										monthFans.add(fans);
									}
								}
								loadingLayout.setVisibility(View.GONE);
								firstLoad = false;
								// Adapters are built only after both lists are filled, and the
								// no-data layout is then updated for whichever page is showing.
								bindAdapters();
								toggleEmptyView(viewPager.getCurrentItem());
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadingLayout.setVisibility(View.GONE);
							ToastUtil.show(NineShowApplication.applicationContext, "获取粉丝排行榜信息失败!");
						}
					}
		});
		
	}

	private void bindAdapters() {
		dayAdapter = new FansRankAdapter(context, dayFans);
		monthAdapter = new FansRankAdapter(context, monthFans);
		dayListView.setAdapter(dayAdapter);
		monthListView.setAdapter(monthAdapter);
	}
	private void setupPager(){
		pages = new ArrayList<>();
		// The order here fixes the page indexes: day list at 0 and month list at 1.
		pages.add(dayListView);
		pages.add(monthListView);
        viewPager.setAdapter(new PagerAdapter() {
			private final String[] titles = { "点歌", "已点歌"};
			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return pages.size();
			}
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(pages.get(position));
			}
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}
			
		});
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Updating on every scroll step moves the tab highlight and indicator to the page
				// at the left edge while the user drags.
				updateTabs(position);
			}

			@Override
			public void onPageSelected(int position) {
				// Skipped until the first reply arrives, so the no-data layout is not shown over
				// an empty list that is still loading.
				if(!firstLoad){
					toggleEmptyView(position);
				}
			}
		});
        tabStrip.setViewPager(viewPager);
        // The strip gets its own listener that also updates the tabs on scroll.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				updateTabs(position);
			}

			@Override
			public void onPageSelected(int position) {
			}
		});
	}
	private void updateTabs(int position) {
		// Computed once on first use as screen width minus 60 dp; for example, 1080 px at density
		// 3 gives 1080 - 180 = 900.
		if(tabWidth == 0){
			tabWidth = (NineShowApplication.getScreenWidth(NineShowApplication.applicationContext)-CommonUtils.dip2px(context, 60.0F));
		}
		// The selected tab gets the highlight color and the other tab the hint color.
		nowTab.setTextColor(position == 0 ?context.getResources().getColor(R.color.mb_liveroom_head_desc_bg) : context.getResources().getColor(R.color.chat_input_hint));
		monthTab.setTextColor(position == 1 ?context.getResources().getColor(R.color.mb_liveroom_head_desc_bg) : context.getResources().getColor(R.color.chat_input_hint));
		updateIndicatorPadding(position);
	}
	@SuppressLint("NewApi")
	public void updateIndicatorPadding(int position) {
		int index = 0;
		switch (position) {
		case 0:
			index = CommonUtils.getTextWidth(nowTab, nowTab.getText().toString());
			break;

		case 1:
			index = CommonUtils.getTextWidth(monthTab, monthTab.getText().toString());
			break;

		default:
			break;
		}
		// The indicator padding is the selected tab's text width minus 30; text 120 px wide gives
		// 90. Any position other than 0 or 1 leaves the width at 0, so the padding becomes -30.
		tabStrip.setIndicatorPadding(index-30);
	}
	@Override
	public void onClick(View v) {
		// Switching the pager page triggers the page listeners, which recolor the tabs and update
		// the no-data layout.
		switch (v.getId()) {
		case R.id.mblive_fans_now:
			viewPager.setCurrentItem(0);
			break;
		case R.id.mblive_fans_month:
			viewPager.setCurrentItem(1);
			break;
		}
		
	}

	private UserBase parseUserBase(JSONObject json) {
		// Missing fields fall back to the org.json defaults of 0 for numbers and an empty string
		// for text.
		UserBase base = new UserBase();
		base.setUid(json.optLong("uid"));
		base.setTotalprice(json.optLong("totalprice"));
		base.setNickname(json.optString("nickname"));
		base.setHeadimage120(json.optString("headimage120"));
		base.setWealth(json.optLong("wealth"));
		base.setWealthlevel(json.optInt("wealth_level"));
		base.setStar(json.optInt("star"));
		base.setFamilyBadge(json.optString("familyBadge"));
		base.setMemberType(json.optInt("memberType"));
		return base;		
	}

public void getBroadcastManager(){
		// The dialog is created and shown only once; hideLoading dismisses it but keeps the
		// reference, so later calls here show nothing.
		if (loadingDialog == null && context!=null) {
			loadingDialog = CommonUtils.createLoadingDialog(context, "加载中...", false);
			loadingDialog.show();
		}
	}

	public void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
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

	}
	private void toggleEmptyView(int position){
		// One no-data layout serves both pages, and its visibility follows the list at the given
		// position; any other position leaves it unchanged.
		switch (position) {
		case 0:
			if (dayFans.isEmpty()) {
				noDataLayout.setVisibility(View.VISIBLE);
			}else{
				noDataLayout.setVisibility(View.GONE);
			}
			break;
		case 1:
			if (monthFans.isEmpty()) {
				noDataLayout.setVisibility(View.VISIBLE);
			}else{
				noDataLayout.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}
	
}
