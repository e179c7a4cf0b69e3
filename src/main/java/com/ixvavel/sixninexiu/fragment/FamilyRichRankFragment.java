/*
 * Shows one family's rich-member leaderboard as four pager pages (day, week, month, super). The
 * family id and badge come from the fragment arguments: the badge forms the title, and the id is
 * sent as the fid parameter of a single GET. onSuccess reads the richDay, richWeek, richMonth and
 * richAll arrays from the response's data object in that order. It turns each entry into a Family
 * with parseFamily, stores the lists in rankData and binds each list to its page. initViews
 * creates the pages and sets familyId, so it must run before the request starts.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.FamilyRichRankAdapter;
import com.ixvavel.sixninexiu.bean.Family;
import com.ixvavel.sixninexiu.bean.FamilyRankData;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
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

public class FamilyRichRankFragment extends BaseFragment {
	private View loadingView;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private List<ListView> pageViews;
	private ListView dayList, weekList, monthList, allList;
	private String[] pageTitles = { "日榜", "周榜", "月榜", "超级榜" };
	private FamilyRankData rankData = new FamilyRankData();
	private String familyId, familyBadge;
	private TextView titleView;
	private boolean weekLoaded = true, monthLoaded = true, allLoaded = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		pageViews = new ArrayList<ListView>();
		initViews(view);
		Log.i("getRankData", "onCreateView");
		// Runs after initViews, so familyId is set and onStart can use loadingView.
		loadRichRankData("0");
		return view;
	}
	/**
	 * 初始化布局组件
	 */
	private void initViews(View view) {
		// The arguments Bundle must be present, or the next line throws a NullPointerException; a
		// missing "fbadge" key gives null, which shows as the text null in the title.
		Bundle bundle = getArguments();
		familyId = bundle.getString("fid");
		familyBadge = bundle.getString("fbadge");
		view.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
		view.findViewById(R.id.title_bottom_splite_view).setVisibility(View.VISIBLE);
		loadingView = view.findViewById(R.id.loading_layout);
		loadingView.setVisibility(View.GONE);
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.family_rich_rank_indicator);
		viewPager = (ViewPager) view.findViewById(R.id.family_rich_rankviewpager);
		titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText(familyBadge + "富豪榜");
		// As in the family rank screen, the four pages are inflated with no parent and attached
		// only by the pager adapter.
		dayList = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.family_rank_list, null);
		weekList = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.family_rank_list, null);
		monthList = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.family_rank_list, null);
		allList = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.family_rank_list, null);

		pageViews.add(dayList);
		pageViews.add(weekList);
		pageViews.add(monthList);
		pageViews.add(allList);

		// The pager adapter works the same way as in the family rank screen: fixed pages from
		// pageViews, keyed by the view itself.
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
					if (weekLoaded) {
					}
				} else if (position == 2) {
					if (monthLoaded) {
					}
				} else if (position == 3) {
					if (allLoaded) {
					}
				} else {
					ToastUtil.show(getActivity(), "页面错误");
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 解析富豪排行榜数据
	 */
	public Family parseFamily(JSONObject json1) {
		Log.i("getRankData", "ParseRankData");
		Family family = new Family();
		try {
			// A missing or non-object "wlevel" throws here, so the remaining setters are skipped
			// and a Family with only default fields is returned.
			family.setLevel(json1.getJSONObject("wlevel").optInt("level"));
			family.setNickname(json1.optString("nickname"));
			family.setAvatar(json1.optString("headimage"));
			family.setIdentity(json1.optString("identity"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return family;
	}

	/**
	 * 加载家族富豪榜数据
	 */
	private void loadRichRankData(final String type) {
		SignedHttpClient client = new SignedHttpClient();
		String url = "http://api.live.example/family/family/richRankInfo";
		RequestParams params = new RequestParams();
		// Unlike the family rank list, this is a GET that sends fid as a parameter.
		params.put("fid", familyId);
		client.get(url, params, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// loadingView is used without a null check, so the request must not start before
				// initViews.
				loadingView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				loadingView.setVisibility(View.GONE);
				if(responseString!=null){

					try {
						JSONObject jsonObject = new JSONObject(responseString);
						// getJSONObject throws when "data" is missing or not an object, which
						// jumps to the catch and leaves all four pages unchanged.
						JSONObject dataObject = jsonObject.getJSONObject("data");
						boolean richDay = dataObject.optBoolean("richDay");
						boolean richWeek = dataObject.optBoolean("richWeek");
						boolean richMonth = dataObject.optBoolean("richMonth");
						if(dataObject!=null){
							ArrayList<Family> dayFamilies = new ArrayList<Family>();
							ArrayList<Family> weekFamilies = new ArrayList<Family>();
							ArrayList<Family> monthFamilies = new ArrayList<Family>();
							ArrayList<Family> allFamilies = new ArrayList<Family>();
							// Each array is optional; a missing key skips that page and leaves its
							// previous adapter in place.
							if (dataObject.has("richDay")) {
								JSONArray jsonArray = dataObject.getJSONArray("richDay");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject2 = jsonArray.getJSONObject(i);
									Family family = parseFamily(jsonObject2);
									dayFamilies.add(family);
									// rankData and the adapter are reset on each pass, so after
									// the loop the page shows every parsed entry. For example,
									// three entries build three adapters, and the last one holds
									// all three. An empty array builds none.
									rankData.setDay(dayFamilies);

									if(getActivity()!=null){
										FamilyRichRankAdapter adapter = new FamilyRichRankAdapter(getActivity(), rankData.getDay());
										dayList.setAdapter(adapter);
									}

								}
							}
							
							// A JSONException in any array stops the ones after it, so pages bound
							// earlier keep their new data and later pages keep the old.
							if (dataObject.has("richWeek")) {
								JSONArray jsonArray = dataObject.getJSONArray("richWeek");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject2 = jsonArray.getJSONObject(i);
									Family family = parseFamily(jsonObject2);
									weekFamilies.add(family);
									rankData.setWeek(weekFamilies);
									if(getActivity()!=null){
										FamilyRichRankAdapter adapter = new FamilyRichRankAdapter(getActivity(), rankData.getWeek());
										weekList.setAdapter(adapter);
									}
								}

							}
							
							if (dataObject.has("richMonth")) {
								JSONArray jsonArray = dataObject.getJSONArray("richMonth");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject2 = jsonArray.getJSONObject(i);
									Family family = parseFamily(jsonObject2);
									monthFamilies.add(family);
									rankData.setMonth(monthFamilies);
									if(getActivity()!=null){
										FamilyRichRankAdapter adapter = new FamilyRichRankAdapter(getActivity(), rankData.getMonth());
										monthList.setAdapter(adapter);
									}
								}

							}
							
							// The super page comes from "richAll" and is bound last.
							if (dataObject.has("richAll")) {
								Log.i("getRankData", "超级榜数据");
								JSONArray jsonArray = dataObject.getJSONArray("richAll");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject2 = jsonArray.getJSONObject(i);
									Family family = parseFamily(jsonObject2);
									allFamilies.add(family);
									rankData.setAll(allFamilies);
									if(getActivity()!=null){
										FamilyRichRankAdapter adapter = new FamilyRichRankAdapter(getActivity(), rankData.getAll());
										allList.setAdapter(adapter);
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}


				}


			}

			// A failure hides the loading view, leaves every page as it was and shows a message.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, 
			          Throwable throwable) {			
				loadingView.setVisibility(View.GONE);
				CommonUtils.showToast("网络连接超时，请重试");
			}

		});
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.rank_family_rich, null);
	}

	@Override
	public String getPageName() {
		return "家族富豪排行榜";
	}

	class RichRankItemHolder {
		TextView titleView;
	}
}
