/*
 * Shows a city list with an A–Z index bar and a button that locates the device through the Baidu
 * location SDK. onCreateView builds the view once and loads the city names from CityDataHelper
 * into quickDataList. bindBackButton then sorts that list, attaches the adapter, and links the
 * index bar and list scrolling in both directions. Pressing relocate starts the LocationClient;
 * the first callback that carries a province stores it in NineShowApplication and finishes the
 * activity. onDestroy stops the client and closes the helper.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.CityListAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.QuickData;
import com.ixvavel.sixninexiu.db.CityDataHelper;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.view.QuickIndexbarView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 城市选择页面
 *
 */
public class CityChooseFragment extends BaseFragment implements View.OnClickListener {
	private TextView cityTv;
	private ProgressBar loadingBar;
	private TextView relocateTv;
	private QuickIndexbarView indexBar;
	private TextView indexWordTv;
	private ListView cityList;
	public  LocationClient locationClient;
	public  CityLocationListener locationListener;
	private CityDataHelper cityDataHelper;
	private  ArrayList<String> cityNames;
	private Handler handler = new Handler();
	/**
	 * Initial of the top visible row, kept so the index bar is only updated when that initial
	 * changes.
	 */
	private String currentLetter;
	/**
	 * A letter's position in this array is the index passed to indexBar.setChangeIndex.
	 */
	private String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z" };
	/**
	 * One row per city name. It is sorted in bindBackButton before the adapter receives it, and
	 * index-bar touches search it.
	 */
	ArrayList<QuickData> quickDataList = new ArrayList<QuickData>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.ns_anchor_city_position, null, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// contentView outlives view destruction, so the view, location client and city rows are
		// built only on the first call; later calls return the cached view.
		if(contentView == null){
			contentView = super.onCreateView(inflater, container, savedInstanceState);
			// Without an activity no view is returned and none of the fields below are set.
			if (getActivity() == null) {
				return null;
			}
			locationClient = new LocationClient(NineShowApplication.applicationContext);
			locationListener = new CityLocationListener();
			locationClient.registerLocationListener(locationListener);
			initLocationOption();
			((TextView) contentView.findViewById(R.id.title)).setText("更改城市");
			cityTv = (TextView) contentView.findViewById(R.id.show_city_tv);
			relocateTv = (TextView) contentView
					.findViewById(R.id.again_location_tv);
			relocateTv.setOnClickListener(this);
			indexBar = (QuickIndexbarView) contentView
					.findViewById(R.id.quick_indexbar_view);
			cityList = (ListView) contentView
					.findViewById(R.id.quick_listview_noSwipe);
			indexWordTv = (TextView) contentView.findViewById(R.id.index_word);
			loadingBar = (ProgressBar) contentView
					.findViewById(R.id.loading_morepage_progress);
			// Stays hidden until onClick starts a relocation.
			loadingBar.setVisibility(View.GONE);
			cityDataHelper = new CityDataHelper(getActivity());
			cityNames = cityDataHelper.getCityNames();
			// Cleared first so a rebuild never duplicates rows.
			quickDataList.clear();
			for (int i = 0; i < cityNames.size(); i++) {
				quickDataList.add(new QuickData(cityNames.get(i)));
			}
			// Must run after quickDataList is filled, because it sorts that list and hands it to
			// the adapter.
			bindBackButton();
		}
		return contentView;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (locationClient != null) {
			// Stops the repeating location requests set up by setScanSpan(5000).
			locationClient.stop();
		}
		cityDataHelper.close();
	}
	private void bindBackButton() {
		indexBar.setmTouchIndexListener(new QuickIndexbarView.TouchIndexListener() {
			@Override
			public void onTouchIndex(String indexWord) {
				showIndexWord(indexWord);
				// Linear scan for the first row whose pinyin starts with the touched letter; if
				// none matches, the list does not move. For example, touching C selects the first
				// row after every A and B row, provided the sort groups rows by initial.
				for (int i = 0; i < quickDataList.size(); i++) {
					if (indexWord.equals(quickDataList.get(i).getPinyin()
							.charAt(0)
							+ "")) {
						cityList.setSelection(i);
						break;
					}
				}
			}

			@Override
			public void onShowChanged(boolean isShow) {
				LogUtil.log("isShow", "isShow"+isShow);
				if (isShow) {
					indexBar.setBackgroundResource(R.drawable.city_first_letter_shape);
				} else {
					indexBar.setBackgroundResource(R.drawable.city_first_letter_shape_transparent);
				}
			}
		});
		cityList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Guards against firstVisibleItem pointing past the data, for example when the
				// list is empty.
				if (quickDataList != null
						&& quickDataList.size() > firstVisibleItem) {
					String pinyin = quickDataList.get(firstVisibleItem)
							.getPinyin().charAt(0)
							+ "";
					if (!pinyin.equals(currentLetter)) {
						currentLetter = pinyin;
						// Maps the initial to its position in letters; an initial outside A–Z
						// leaves the bar unchanged.
						for (int i = 0; i < letters.length; i++) {
							if (currentLetter.equals(letters[i])) {
								indexBar.setChangeIndex(i);
							}
						}
					}
				}

			}
		});
		// Asks for the JDK's legacy merge sort, which does not throw when a comparator breaks the
		// ordering contract, before QuickData's natural ordering is applied.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		Collections.sort(quickDataList);
		if(getActivity()!=null){
			CityListAdapter cityListAdapter = new CityListAdapter(getActivity(), quickDataList);
			cityList.setAdapter(cityListAdapter);
		}
	}

	protected void showIndexWord(String indexWord) {
		indexWordTv.setVisibility(View.VISIBLE);
		indexWordTv.setText(indexWord);
		// Drops any pending hide, so quick successive touches keep the letter visible until 500 ms
		// after the last touch.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				indexWordTv.setVisibility(View.GONE);
			}
		}, 500);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.again_location_tv:
			// A tap while the client is already running is ignored.
			if (!locationClient.isStarted()) {
				locationClient.start();
				loadingBar.setVisibility(View.VISIBLE);
				cityTv.setVisibility(View.GONE);
			}
			break;
		}
	}
	public class CityLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			// A callback without a province leaves the client running and the loading bar shown,
			// so the next scan five seconds later is awaited.
			if (location != null && location.getProvince() != null && getActivity() != null) {
				String province = location.getProvince();
				cityTv.setVisibility(View.VISIBLE);
				cityTv.setText(province);
				loadingBar.setVisibility(View.GONE);
				// Stores the province for other screens, finishes the hosting activity and sets
				// isChangeCity so the change can be detected.
				NineShowApplication.province = province;
				getActivity().finish();
				NineShowApplication.isChangeCity = true;
				ToastUtil.show(getActivity(), "定位成功" + province);
				// Stops further scans once a province has been accepted.
				locationClient.stop();
			}
		}
	}
	
	private void initLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式 高精度，低功耗， 仅设备
		option.setCoorType("gcj02");// 返回国测局坐标(gcj02)
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		// Address data is required because the listener reads getProvince().
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
	}

	@Override
	public String getPageName() {
		return "城市选择";
	}
}
