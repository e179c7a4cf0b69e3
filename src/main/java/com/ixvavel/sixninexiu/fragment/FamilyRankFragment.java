/*
 * Shows a family leaderboard screen with three ranking kinds, chosen from a drop-down popup under
 * the top button. Kind 0 fills four pager pages (day, week, month, super) from one Gson-parsed
 * response, while kinds 1 and 2 each fill a single list parsed by hand with parseFamily.
 * loadRankData posts to the rank endpoint, toggles the loading view and sends the response text to
 * the binder for that kind. Each binder first switches which views are visible. The popup is built
 * in onActivityCreated, after onCreateView has found topButton, and it reuses lists already loaded
 * before it fetches again.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.FamilyRankAdapter;
import com.ixvavel.sixninexiu.bean.Family;
import com.ixvavel.sixninexiu.bean.FamilyRank;
import com.ixvavel.sixninexiu.bean.FamilyRankData;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.indicator.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyRankFragment extends BaseFragment {
	private LinearLayout typeLayout;
	private View loadingView;
	private TextView topButton;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	/**
	 * Pages of the ViewPager in tab order; its index lines up with pageTitles, so both must keep
	 * the same length.
	 */
	private List<ListView> pageViews;
	private ListView popupListView,dayList,weekList,monthList,allList,consumeList,anchorList;
	private PopupWindow popupWindow;
	private RankPopupAdapter popupAdapter;
	/**
	 * The popup position is also the type string sent to the server: positions 0, 1 and 2 map to
	 * types "0", "1" and "2" in the popup click handler.
	 */
	private String[] popupTitles = { "家族消费榜", "主播榜排名", "富豪成员榜" };
	private String[] pageTitles = { "日榜", "周榜", "月榜", "超级榜" };
	/**
	 * These hold the last parsed lists; the popup handler checks consumeFamilies and
	 * anchorFamilies for emptiness to decide whether to refetch.
	 */
	private ArrayList<Family> dayFamilies = new ArrayList<Family>(), weekFamilies = new ArrayList<Family>(),
			monthFamilies = new ArrayList<Family>(), allFamilies = new ArrayList<Family>(),
			consumeFamilies = new ArrayList<Family>(), anchorFamilies = new ArrayList<Family>();
	/**
	 * Starts as an empty object rather than null, so picking the first popup item rebinds from it
	 * instead of calling the server.
	 */
	private FamilyRankData rankData = new FamilyRankData();
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		pageViews = new ArrayList<ListView>();
		initViews(view);
		// The first load is always type 0, so the pager is what shows first.
		loadRankData("0");
		return view;
	}

	/**
	 * 加载家族排行榜数据
	 * @param type 排行榜类型，0为家族消费榜，1为主播榜排名，2为富豪成员榜
	 */
	private void loadRankData(final String type) {
		SignedHttpClient client = new SignedHttpClient();
		// The type is appended raw to the query string with URL encoding turned off on the client,
		// so the value must already be URL-safe, as "0" to "2" are.
		String url = "http://api.live.example/family/family/getFamilyRank?type="+type;
		client.setURLEncodingEnabled(false);

		client.post(url, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if(loadingView!=null){
					loadingView.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if(loadingView!=null){
					loadingView.setVisibility(View.GONE);
				}
				// Any type other than "0" or "1" goes to the anchor binder, so "2" and unexpected
				// values alike fill anchorList.
				if(type.equals("0")){
					Gson gson = new GsonBuilder().create();
					FamilyRank result = null;
					// A body Gson cannot parse leaves result null; bindRankData still switches to
					// the pager but leaves the four lists as they were.
					try {
						result = gson.fromJson(responseString, FamilyRank.class);
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
					bindRankData(result);
				}else if(type.equals("1")){
					bindConsumeList(responseString);
				}else {
					bindAnchorList(responseString);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
								  Throwable throwable) {
				if(loadingView!=null){
					loadingView.setVisibility(View.GONE);
				}
				// No binder runs on failure, so the visible views stay as they were.
				CommonUtils.showToast("网络连接超时，请重试");
			}
		});
	}

	/**
	 * 绑定家族排行榜数据
	 */
	private void bindRankData(FamilyRank result) {
		// Visibility is switched before the null checks, so the pager shows even for an empty or
		// failed parse.
		showRankTabs();
		if (result != null) {
			rankData = result.getData();
			if (rankData == null) {
				// Null data returns early with rankData now null, so the next pick of the first
				// popup item requests type 0 again.
				return;
			}
			dayFamilies = rankData.getDay();
			weekFamilies= rankData.getWeek();
			monthFamilies = rankData.getMonth();
			allFamilies =rankData.getAll();

			// getActivity() is null once the fragment is detached; the lists are still stored, but
			// no adapter is built then.
			if (getActivity() != null) {
				FamilyRankAdapter adapter = new FamilyRankAdapter(getActivity(), dayFamilies);
				dayList.setAdapter(adapter);
				FamilyRankAdapter adapter1 = new FamilyRankAdapter(getActivity(), weekFamilies);
				weekList.setAdapter(adapter1);
				FamilyRankAdapter adapter2 = new FamilyRankAdapter(getActivity(), monthFamilies);
				monthList.setAdapter(adapter2);
				FamilyRankAdapter adapter3 = new FamilyRankAdapter(getActivity(), allFamilies);
				allList.setAdapter(adapter3);
			}
		}
	}

	/**
	 * 绑定主播榜排名数据
	 */
	private void bindConsumeList(String result) {
		showConsumeTab();
		// A fresh list replaces the old one before parsing, so a bad body leaves consumeFamilies
		// empty and the next popup pick for this kind fetches again.
		consumeFamilies = new ArrayList<Family>();
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// getJSONArray throws when "data" is missing or not an array, and the catch keeps
				// the entries parsed so far, so a bad third item leaves two entries.
				JSONArray array = jsonObject.getJSONArray("data");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject2 = array.getJSONObject(i);
						Family family = parseFamily(jsonObject2);
						consumeFamilies.add(family);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The adapter is set even when the list is empty, which clears what the list view showed.
		if (getActivity() != null) {
			FamilyRankAdapter adapter = new FamilyRankAdapter(getActivity(), consumeFamilies);
			consumeList.setAdapter(adapter);
		}
	}

	/**
	 * 绑定富豪成员榜数据
	 */
	private void bindAnchorList(String result) {
		showAnchorTab();
		// Same flow as bindConsumeList, but it fills anchorFamilies and anchorList.
		anchorFamilies = new ArrayList<Family>();
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray array = jsonObject.getJSONArray("data");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject2 = array.getJSONObject(i);
						Family family = parseFamily(jsonObject2);
						anchorFamilies.add(family);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (getActivity() != null) {
			FamilyRankAdapter adapter = new FamilyRankAdapter(getActivity(), anchorFamilies);
			anchorList.setAdapter(adapter);
		}
	}

	/**
	 * 初始化布局组件
	 */
	private void initViews(View view) {
		typeLayout = (LinearLayout) view.findViewById(R.id.family_rank_type_view);
		loadingView = view.findViewById(R.id.loading_layout);
		// Hidden until a request starts; onStart shows it and both result callbacks hide it.
		loadingView.setVisibility(View.GONE);
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.family_rank_indicator);
		viewPager = (ViewPager) view.findViewById(R.id.family_rankviewpager);
		topButton = (TextView) view.findViewById(R.id.family_rank_topbtn);
		bindTopButton();

		// The four pages are inflated with no parent and are attached only by the pager adapter's
		// instantiateItem.
		dayList = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.family_rank_list, null);
		weekList = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.family_rank_list, null);
		monthList = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.family_rank_list, null);
		allList = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.family_rank_list, null);
		// consumeList and anchorList are found by the same id, so both fields hold one ListView
		// and the adapter set last is the one it shows.
		consumeList = (ListView) view.findViewById(R.id.lv_rank_listview);
		anchorList = (ListView) view.findViewById(R.id.lv_rank_listview);

		pageViews.add(dayList);
		pageViews.add(weekList);
		pageViews.add(monthList);
		pageViews.add(allList);

		// Pages are fixed views kept in pageViews. instantiateItem adds the stored view and
		// returns it as its key, isViewFromObject compares by identity, and destroyItem removes
		// the view without discarding it.
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public CharSequence getPageTitle(int position) {
				return pageTitles[position];
			}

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
		});
		tabStrip.setShouldExpand(true);
		tabStrip.setViewPager(viewPager);
		tabStrip.setTabTextColors(R.color.public_selece_textcolor, R.color.family_tab_text_unselected);
		tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.livehall_tab_textsize));
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {

				} else if (position == 1) {

				} else if (position == 2) {

				} else if (position == 3) {

				} else {
					ToastUtil.show(getActivity(), "页面错误");
				}
			}
		});
	}

	/**
	 * 点击顶部按钮时显示或隐藏PopupWindow
	 */
	public void bindTopButton() {
		topButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// popupWindow stays null until onActivityCreated runs setupPopup, and taps before
				// that do nothing.
				if (popupWindow != null) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					} else {
						// The width is reset to the button's current width on each show, since at
						// setup time the button may not have been measured yet.
						popupWindow.setWidth(topButton.getWidth());
						popupWindow.showAsDropDown(topButton);
					}
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Popup setup reads topButton, which initViews assigned during onCreateView.
		setupPopup();
	}

	/**
	 * 初始化popupWindow
	 */
	private void setupPopup() {
		final View pop = getActivity().getLayoutInflater().inflate(R.layout.family_rank_poplayout, null);
		popupWindow = new PopupWindow(pop, topButton.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		// The background drawable, together with outside-touchable, lets a tap outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupListView = (ListView) pop.findViewById(R.id.family_rank_pop_listview);
		popupAdapter = new RankPopupAdapter(getActivity(), popupTitles);
		popupListView.setAdapter(popupAdapter);
		popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The button label shows the chosen kind; for example, tapping position 1 sets it
				// to the second title and shows the consume list.
				topButton.setText(popupTitles[position]);
				switch (position) {
				case 0:
					// rankData is null only after a type 0 response whose data was null, and then
					// type 0 is requested again. Only the day page is rebound here; the other
					// three pages keep their adapters.
					if (rankData != null) {
						FamilyRankAdapter dayadapter = new FamilyRankAdapter(getActivity(), rankData.getDay());
						dayList.setAdapter(dayadapter);
						showRankTabs();
					}else {
						loadRankData("0");
					}
					break;
				case 1:
					// Cached lists are reused only when non-empty, so an empty list, from no data
					// or a failed parse, triggers a new request for that type.
					if (consumeFamilies != null&&consumeFamilies.size()!=0) {
						FamilyRankAdapter adapter = new FamilyRankAdapter(getActivity(), consumeFamilies);
						consumeList.setAdapter(adapter);
						showConsumeTab();
					}else{
						loadRankData("1");
					}
					break;
				case 2:
					if (anchorFamilies != null&&anchorFamilies.size()!=0) {
						FamilyRankAdapter adapter = new FamilyRankAdapter(getActivity(), anchorFamilies);
						anchorList.setAdapter(adapter);
						showAnchorTab();
					}else {
						loadRankData("2");
					}
					break;
				default:
					break;
				}
				// Dismissed after every choice, including one that started a request.
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 展示日榜、周榜、月榜和超级榜
	 */
	public void showRankTabs() {
		// Shows the pager and typeLayout and hides the single list; the two single-list methods do
		// the reverse for their own list.
		viewPager.setVisibility(View.VISIBLE);
		consumeList.setVisibility(View.GONE);
		anchorList.setVisibility(View.GONE);
		typeLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * 展示主播榜排名列表
	 */
	public void showConsumeTab() {
		viewPager.setVisibility(View.GONE);
		consumeList.setVisibility(View.VISIBLE);
		typeLayout.setVisibility(View.GONE);
	}
	/**
	 * 展示富豪成员榜列表
	 */
	public void showAnchorTab() {
		viewPager.setVisibility(View.GONE);
		anchorList.setVisibility(View.VISIBLE);
		typeLayout.setVisibility(View.GONE);
	}
	/**
	 * Feeds the popup's title rows; getItem returns null, so the click handler indexes popupTitles
	 * by position instead.
	 */
	class RankPopupAdapter extends BaseAdapter {
		Context context;
		String[] items;

		public RankPopupAdapter(Context context, String[] items) {
			super();
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			PopupItemHolder holder = null;
			// Rows are recycled: a row is inflated and its TextView cached in the tag only when
			// convertView is null, and otherwise the cached holder is reused.
			if (convertView == null) {
				holder = new PopupItemHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.family_rank_popitem, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.family_rank_poptext);
				convertView.setTag(holder);
			} else {
				holder = (PopupItemHolder) convertView.getTag();
			}
			holder.titleView.setText(items[arg0]);
			return convertView;
		}
	}

	class PopupItemHolder {
		TextView titleView;
	}

	/**
	 * 解析家族数据
	 * @return  解析后的家族数据
	 */
	public Family parseFamily(JSONObject json1) {
		// optString and optInt give default values for missing keys, so a sparse entry still
		// yields a Family and never throws.
		Family family = new Family();
		family.setFbackground(json1.optString("fbackground"));
		family.setFid(json1.optString("fid"));
		family.setFname(json1.optString("fname"));
		family.setFbadge(json1.optString("fbadge"));
		family.setNickname(json1.optString("nickname"));
		family.setMembernum(json1.optInt("membernum"));
		family.setAnchornum(json1.optInt("anchornum"));

		return family;
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.rank_family, null);
	}

	@Override
	public String getPageName() {
		return "家族排行榜";
	}
}
