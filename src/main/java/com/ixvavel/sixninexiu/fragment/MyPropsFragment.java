/*
 * Fetches the user's props from the server and splits them into car, VIP and gift lists plus a
 * combined list. Each list is shown as a page in a four-page ViewPager, with matching tab labels
 * and a sliding indicator. onCreateView finds the views and then starts the request in
 * bindBackButton; its success handler fills the lists and calls getBroadcastManager, which builds
 * the pages and adapters. onClick, onPageSelected and updateTabs share currentTab and selectedTab
 * to keep the tabs, the pager and the indicator in step. An "action_refersh" broadcast runs the
 * request again, and using a prop through propUseListener adjusts the VIP and combined lists in
 * place.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.MyPropsAdapter;
import com.ixvavel.sixninexiu.bean.MyProps;
import com.ixvavel.sixninexiu.bean.MyPropsResult;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MyPropsFragment extends BaseFragment implements View.OnClickListener {

	private View loadingView;
	private TextView tabAllView;
	private TextView tabCarView;
	private TextView tabPrerogativeView;
	private TextView tabGiftView;
	private View indicatorView;
	/**
	 * Pixel width of tabContainer, read on the first updateTabs call; while the container has not
	 * been laid out it stays 0 and is read again on the next call.
	 */
	private int indicatorWidth;
	private TextView	titleView;

	/**
	 * 当前页面
	 */
	private int	selectedTab	= 0;
	private LinearLayout		tabContainer;
	TranslateAnimation			tabIndicatorAnim;

	/**
	 * Tab that onClick compares against so that taps on the page already shown are ignored;
	 * onPageSelected also updates it.
	 */
	private int							currentTab	= 0;

	/**
	 * Rebuilt on every successful load: handleSuccess clears it, and getBroadcastManager then adds
	 * four pages in the order all, car, VIP, gift.
	 */
	private List<View>					pageViews	= new ArrayList<View>();
	private ViewPager					propsPager;
	/**
	 * allProps holds the same objects as the three typed lists, so a change to one entry shows on
	 * both the typed page and the combined page.
	 */
	private List<MyProps>				allProps	= new ArrayList<MyProps>();
	private List<MyProps>				carProps	= new ArrayList<MyProps>();
	private List<MyProps>				vipProps	= new ArrayList<MyProps>();
	private List<MyProps>				giftProps	= new ArrayList<MyProps>();
	MyPropsAdapter						allPropsAdapter;
	MyPropsAdapter						carPropsAdapter;
	MyPropsAdapter						vipPropsAdapter;
	MyPropsAdapter						giftPropsAdapter;

	/**
	 * Only the combined and VIP adapters get this listener. On a use it finds the first VIP entry
	 * with stock type 13. A count above 1 drops by one (3 becomes 2), while a count of 1 or less
	 * removes that object from both the VIP and the combined list. Both adapters are then
	 * refreshed.
	 */
	private MyPropsAdapter.PropUseListener	propUseListener	= new MyPropsAdapter.PropUseListener() {

		@Override
		public void onPropUsed() {
			if (vipProps.size() > 0) {
				for (int i = 0; i < vipProps.size(); i++) {
					MyProps props = vipProps.get(i);
					if (props.getStocktype() == 13) {
						if (props.getNum() > 1) {
							props.setNum(props.getNum() - 1);
						} else {
							vipProps.remove(props);
							allProps.remove(props);
						}

						break;
					}
				}
			}
			if (vipPropsAdapter != null) {
				vipPropsAdapter.notifyDataSetChanged();
			}

			if (allPropsAdapter != null) {
				allPropsAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// The base class builds the layout from createView's myprops_layout; every lookup below
		// depends on it.
		View view = super.onCreateView(inflater, container, savedInstanceState);

		initTitleBar(view);

		propsPager = (ViewPager) view.findViewById(R.id.myprops_viewpager);
		loadingView = view.findViewById(R.id.loading_layout);
		tabAllView = (TextView) view.findViewById(R.id.myprop_tab_all);
		tabCarView = (TextView) view.findViewById(R.id.myprop_tab_car);
		tabPrerogativeView = (TextView) view.findViewById(R.id.myprop_tab_prerogative);
		tabGiftView = (TextView) view.findViewById(R.id.myprop_tab_gift);
		tabContainer = (LinearLayout) view.findViewById(R.id.ll_view);
		indicatorView = view.findViewById(R.id.iv_index);
		// Called last so that loadingView, the tabs and the pager exist before the request's
		// onStart and result handlers touch them.
		bindBackButton();

		return view;
	}

	/**
	 * 绑定数据
	 */
	private void getBroadcastManager() {
		// If getActivity() returns null, no pages or adapters are built.
		if (null == getActivity()) {
			return;
		}
		// Each page inflates the same list layout. Its ll_noData block is shown when that page's
		// list is empty and hidden otherwise, and this is decided once, when the page is built.
		View	all = View.inflate(getActivity(), R.layout.ns_myprops_listview, null);
		ListView allListView = (ListView) all.findViewById(R.id.myprops_listview);
		LinearLayout ll = (LinearLayout) all.findViewById(R.id.ll_noData);
		if (allProps.size() > 0) {
			ll.setVisibility(View.GONE);
		} else {
			ll.setVisibility(View.VISIBLE);
		}
		allPropsAdapter = new MyPropsAdapter(getActivity(), allProps, propUseListener);
		allListView.setAdapter(allPropsAdapter);
		allPropsAdapter.notifyDataSetChanged();

		View carView = View.inflate(getActivity(), R.layout.ns_myprops_listview, null);
		ListView carListView = (ListView) carView.findViewById(R.id.myprops_listview);
		LinearLayout llCar = (LinearLayout) carView.findViewById(R.id.ll_noData);
		if (carProps.size() > 0) {
			llCar.setVisibility(View.GONE);
		} else {
			llCar.setVisibility(View.VISIBLE);
		}
		// The car and gift adapters get no use listener, so propUseListener reacts only to the
		// combined and VIP pages.
		carPropsAdapter = new MyPropsAdapter(getActivity(), carProps, null);
		carListView.setAdapter(carPropsAdapter);

		View vipView = View.inflate(getActivity(), R.layout.ns_myprops_listview, null);
		ListView vipListView = (ListView) vipView.findViewById(R.id.myprops_listview);

		LinearLayout llVip = (LinearLayout) vipView.findViewById(R.id.ll_noData);
		if (vipProps.size() > 0) {
			llVip.setVisibility(View.GONE);
		} else {
			llVip.setVisibility(View.VISIBLE);
		}
		vipPropsAdapter = new MyPropsAdapter(getActivity(), vipProps, propUseListener);
		vipListView.setAdapter(vipPropsAdapter);
		View giftView = View.inflate(getActivity(), R.layout.ns_myprops_listview, null);
		ListView giftListView = (ListView) giftView.findViewById(R.id.myprops_listview);
		LinearLayout llGift = (LinearLayout) giftView.findViewById(R.id.ll_noData);
		if (giftProps.size() > 0) {
			llGift.setVisibility(View.GONE);
		} else {
			llGift.setVisibility(View.VISIBLE);
		}
		giftPropsAdapter = new MyPropsAdapter(getActivity(), giftProps, null);
		giftListView.setAdapter(giftPropsAdapter);
		
		pageViews.add(all);
		pageViews.add(carView);
		pageViews.add(vipView);
		pageViews.add(giftView);

		// The pages are the prebuilt views themselves: instantiateItem attaches the stored view
		// and returns it as the key, and isViewFromObject matches by identity.
		PagerAdapter pageAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(pageViews.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pageViews.get(position));
				return pageViews.get(position);
			}
		};
		propsPager.setCurrentItem(0);
		propsPager.setAdapter(pageAdapter);
		// A limit of 4 keeps all four pages attached instead of removing and re-adding them on
		// swipes.
		propsPager.setOffscreenPageLimit(4);
		propsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// On selection only the combined and car pages are refreshed; the VIP and gift pages
			// change only through propUseListener or a reload.
			@Override
			public void onPageSelected(int position) {
				updateTabs(position);
				currentTab = position;
				if (currentTab == 0 && allPropsAdapter != null) {
					allPropsAdapter.notifyDataSetInvalidated();
					allPropsAdapter.notifyDataSetChanged();
				}
				if (currentTab == 1 && carPropsAdapter != null) {
					carPropsAdapter.notifyDataSetInvalidated();
					carPropsAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		tabAllView.setOnClickListener(this);
		tabCarView.setOnClickListener(this);
		tabPrerogativeView.setOnClickListener(this);
		tabGiftView.setOnClickListener(this);
	}

	private void initTitleBar(View view) {
		titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText("我的道具");
		view.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		});
		view.findViewById(R.id.title_bottom_splite_view).setVisibility(View.GONE);
	}

	/**
	 * 网络请求，绑定数据
	 */
	public void bindBackButton() {

		// URL encoding is turned off before the GET. The response is parsed by parseBody rather
		// than by the handler's default parser.
		SignedHttpClient httpClient = new SignedHttpClient();
		httpClient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		httpClient.get("http://api.liveshow.example/user/myStock", params, new BaseJsonHttpResponseHandler<MyPropsResult>() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					MyPropsResult response) {
				handleFailure(statusCode, headers, throwable, rawJsonData, response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, MyPropsResult response) {
				handleSuccess(statusCode, headers, rawJsonResponse, response);
			}

			@Override
			protected MyPropsResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return parseBody(rawJsonData, isFailure);
			}

			// loadingView must already be assigned, which onCreateView ensures by starting the
			// request last.
			@Override
			public void onStart() {
				loadingView.setVisibility(View.VISIBLE);
				super.onStart();
			}

			// Malformed JSON yields null plus a toast. handleSuccess then only hides the loading
			// view, because its server-error toast is shown only for non-null responses.
			protected MyPropsResult parseBody(final String rawJsonData, final boolean isFailure) {
				Gson gson = new GsonBuilder().create();
				MyPropsResult taskResult = null;
				try {
					taskResult = gson.fromJson(rawJsonData, MyPropsResult.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					ToastUtil.show(getActivity(), "数据解析异常，请重试");
				}

				return taskResult;
			}

			public void handleSuccess(final int statusCode, final Header[] headers, final String rawJsonResponse,
					final MyPropsResult response) {
				loadingView.setVisibility(View.GONE);
				// Accepts only code 200 with data present. Otherwise a non-null response shows its
				// code and message in a toast, and the current pages stay as they were.
				if (response != null && response.getCode() == 200 && response.getData() != null) {
					allProps.clear();
					carProps.clear();
					vipProps.clear();
					giftProps.clear();
					pageViews.clear();
					carProps.addAll(response.getData().getCarlist());
					vipProps.addAll(response.getData().getViplist());
					giftProps.addAll(response.getData().getGiftlist());
					// The VIP list is filtered before it is copied into allProps, so the removed
					// entry is also kept off the combined page; the combined order is car, then
					// VIP, then gift.
					removeExpiredProp(vipProps);
					allProps.addAll(carProps);
					allProps.addAll(vipProps);
					allProps.addAll(giftProps);
					getBroadcastManager();

				} else {
					if (response != null) {

						ToastUtil
								.show(getActivity(), "服务器异常   code = " + response.getCode() + "  " + response.getMessage());
					}
				}
			}

			public void handleFailure(final int statusCode, final Header[] headers, final Throwable error,
					final String responseBody, final MyPropsResult errorResponse) {
				loadingView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 选择状态更换
	 */
	private void updateTabs(int i) {
		// The container width is split into four equal slots, one per tab.
		if (indicatorWidth == 0) {
			indicatorWidth = tabContainer.getWidth();
		}
		tabAllView.setTextColor(i == 0 ? getActivity().getResources().getColor(R.color.public_selece_textcolor) : getActivity()
				.getResources().getColor(R.color.text_color_title));
		tabCarView.setTextColor(i == 1 ? getActivity().getResources().getColor(R.color.public_selece_textcolor) : getActivity()
				.getResources().getColor(R.color.text_color_title));
		tabPrerogativeView.setTextColor(i == 2 ? getActivity().getResources().getColor(R.color.public_selece_textcolor) : getActivity()
				.getResources().getColor(R.color.text_color_title));
		tabGiftView.setTextColor(i == 3 ? getActivity().getResources().getColor(R.color.public_selece_textcolor) : getActivity()
				.getResources().getColor(R.color.text_color_title));
		animateIndicator(selectedTab, i);
		selectedTab = i;
	}

	/**
	 * 底部滚动条
	 */
	private void animateIndicator(int selected, int targetSelected) {
		// The indicator slides between slot offsets. For example, a 720 px container moving from
		// tab 1 to tab 3 goes from 180 to 540 px. Fill-after keeps it at the target once the 100
		// ms run ends.
		tabIndicatorAnim = new TranslateAnimation(indicatorWidth * selected / 4, indicatorWidth * targetSelected / 4, 0,
				0);
		tabIndicatorAnim.setDuration(100);
		tabIndicatorAnim.setFillEnabled(true);
		tabIndicatorAnim.setFillAfter(true);
		indicatorView.startAnimation(tabIndicatorAnim);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.myprop_tab_all:
				// A tap on the tab already shown does nothing; any other tap moves the pager and
				// updates the labels and the indicator.
				if (currentTab != 0) {
					currentTab = 0;
					propsPager.setCurrentItem(currentTab);
					updateTabs(currentTab);
				}
				break;
			case R.id.myprop_tab_car:
				if (currentTab != 1) {
					currentTab = 1;
					propsPager.setCurrentItem(currentTab);
					updateTabs(currentTab);
				}
				break;
			case R.id.myprop_tab_prerogative:
				if (currentTab != 2) {
					currentTab = 2;
					propsPager.setCurrentItem(currentTab);
					updateTabs(currentTab);
				}
				break;
			case R.id.myprop_tab_gift:
				if (currentTab != 3) {
					currentTab = 3;
					propsPager.setCurrentItem(currentTab);
					updateTabs(currentTab);
				}
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected View createView(LayoutInflater inflater) {

		return inflater.inflate(R.layout.myprops_layout, null);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public String getPageName() {
		return "";
	}

	@Override
	public boolean shouldRegisterReceiver() {
		return true;
	}

	@Override
	public void addFilterActions(IntentFilter intentFilter) {
		// Registers the refresh action. When it arrives, onReceive runs the request again, which
		// rebuilds all pages from the new data.
		intentFilter.addAction("action_refersh");
	}

	@Override
	public void onReceive(String action, int type, Bundle data) {
		if (action.equals("action_refersh")) {
			bindBackButton();
		}
	}

	/**
	 * Removes only the first VIP entry with stock type 13 and a count of 0, then stops, so a
	 * second such entry stays. Stopping right after remove(i) also avoids skipping the element
	 * that shifts into index i.
	 */
	private void removeExpiredProp(List<MyProps> vipProps) {
		for (int i = 0; i < vipProps.size(); i++) {
			MyProps props = vipProps.get(i);
			if (props.getStocktype() == 13 && props.getNum() == 0) {
				vipProps.remove(i);
				break;
			}
		}
	}


}
