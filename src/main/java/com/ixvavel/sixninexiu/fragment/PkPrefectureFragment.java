/*
 * Shows a two-page PK area: one network fetch fills a ViewPager with a list page for PK rooms and
 * one for PK show rooms, and two tab buttons stay in sync with the pager through selectTab. The
 * root view is inflated once and cached, so the fetch runs once per fragment instance, and
 * onDestroyView detaches that cached root so it can be returned again. An optional start page
 * comes from the "pkIndex" intent extra and is applied by whichever of onResume's delayed task or
 * bindPrefecture runs after the adapter exists. A rank button opens a web page in
 * AdvertiseActivity.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AdvertiseActivity;
import com.ixvavel.sixninexiu.adapter.AnchorListAdapter2;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.PKPerfectureResult;
import com.ixvavel.sixninexiu.bean.PKPrefecture;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * PK专区
 */
public class PkPrefectureFragment extends Fragment implements OnClickListener {
	private View rootView;
	private View leftButton;
	private ViewPager pkViewPager;
	private TextView pkIngButton;
	private TextView pkExpertButton;
	/**
	 * Filled by addPage in call order, type 1 then type 2, so index 0 is the PK-room page and
	 * index 1 the show-room page; the pager adapter reads this list directly.
	 */
	private List<View> pageViews = new ArrayList<View>();
	private View loadingLayout;
	/**
	 * Set from the "pkIndex" intent extra (default 0). A non-zero value is applied once, after a
	 * delay in onResume() or when the pages are bound, and then reset to 0.
	 */
	private int pkIndex = 0;//0=pk进行中；1=高手榜，设置viewpaer选中位置
	private TextView rankButton;

	@SuppressLint("ResourceAsColor")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//0=pk进行中；1=高手榜
		if (getActivity()!=null){
			// Read on every onCreateView, even when the cached root is reused, so a new intent
			// extra is picked up when the view is rebuilt.
			Bundle extras = getActivity().getIntent().getExtras();
			if (extras!=null){
				pkIndex = extras.getInt("pkIndex", 0);
			}
		}
		// Inflated with a null parent so the same view can be handed back to a new container
		// later.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_pk_prefecture, null);
			leftButton = rootView.findViewById(R.id.left_btn);
			pkViewPager = (ViewPager) rootView.findViewById(R.id.pk_viewPager);
			pkIngButton = (TextView) rootView.findViewById(R.id.pk_ing_button);
			pkExpertButton = (TextView) rootView.findViewById(R.id.pk_expert_button);
			loadingLayout = rootView.findViewById(R.id.loading_layout);
			rankButton = (TextView) rootView.findViewById(R.id.tv_pk_rank);

			leftButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivity()!=null){
						getActivity().finish();
					}
				}
			});
			// The first tab starts highlighted because the pager shows item 0 by default once
			// pages exist.
			pkIngButton.setTextColor(getResources().getColor(R.color.common_color_11));
			pkIngButton.setSelected(true);
			rankButton.setOnClickListener(this);

			loadPrefectureData();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pkIndex!=0){
			// Waits 400 ms for layout; if the fetch has not bound pages yet (binding itself waits
			// 500 ms after success), pkIndex is left set for bindPrefecture.
			rootView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Pages not bound yet: bindPrefecture applies the index instead.
					if (pkViewPager.getAdapter() == null) return;
					pkViewPager.setCurrentItem(pkIndex);
					pkIndex=0;
				}
			}, 400L);;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached root is returned again from onCreateView, and Android refuses to add a view
		// that still has a parent, so it must be detached here.
		ViewGroup parentView = (ViewGroup) rootView.getParent();
		if (parentView != null) {
			parentView.removeView(rootView);
		}
	}

	/**
	 * 加载PK专区数据
	 */
	private void loadPrefectureData() {
		SignedHttpClient client = new SignedHttpClient();
		RequestParams params = new RequestParams();

		client.get("http://api.liveshow.example/anchorpk/pkShowList", params, new BaseJsonHttpResponseHandler<PKPerfectureResult>() {

			@Override
			public void onStart() {
				super.onStart();
				loadingLayout.setVisibility(View.VISIBLE);
			}

			@Override
			protected PKPerfectureResult parseResponse(String rawJsonData, boolean isFailure) {
				PKPerfectureResult prefecture = null;
				Gson gson = new GsonBuilder().create();
				try {
					prefecture = gson.fromJson(rawJsonData, PKPerfectureResult.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					ToastUtil.show(getActivity(), "数据解析异常，请重试");
				}
				return prefecture;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, PKPerfectureResult errorResponse) {
				loadingLayout.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, final PKPerfectureResult result) {
				// Rejects a missing result, a code other than 200, or missing data; the server
				// message is toasted only when a result exists.
				if (result == null || result.getCode() != 200 || result.getData() == null) {
					loadingLayout.setVisibility(View.GONE);
					if (result!=null)ToastUtil.show(getActivity(),"服务器异常   code = "+result.getCode()+"  "+result.getMessage());
					return;
				}
				// Binding is delayed 500 ms and skipped if the activity is gone or finishing by
				// then, since the fragment may have been detached meanwhile.
				rootView.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (getActivity() == null || getActivity().isFinishing())
							return;
						loadingLayout.setVisibility(View.GONE);
						bindPrefecture(result.getData());
					}
				}, 500L);
			}
		});

	}

	/**
	 * Null lists become empty ones so each page is still created and shows its no-data layout,
	 * keeping exactly two pages.
	 */
	private void bindPrefecture(PKPrefecture prefecture) {
		if (prefecture.getPkRoom() == null) {
			addPage(1, new ArrayList<AnchorInfo>());
		} else {
			addPage(1, prefecture.getPkRoom());
		}

		if (prefecture.getPkShowRoom() == null) {
			addPage(2, new ArrayList<AnchorInfo>());
		} else {
			addPage(2, prefecture.getPkShowRoom());
		}
		// Serves the prebuilt page views; instantiateItem returns the view itself as the key,
		// which is why isViewFromObject compares by identity.
		PagerAdapter adapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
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
		pkViewPager.setAdapter(adapter);
		pkViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// selectTab both restyles the buttons and moves the pager, so the extra's page is applied
		// here when the data arrives after onResume's delayed task.
		if (pkIndex != 0) {
			selectTab(pkIndex);
			pkIndex = 0;
		}
		// Tab buttons only get listeners once the pages exist, so taps before loading finishes do
		// nothing.
		pkIngButton.setOnClickListener(this);
		pkExpertButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.pk_ing_button:
				selectTab(0);
				break;
			case R.id.pk_expert_button:
				selectTab(1);
				break;
			case R.id.tv_pk_rank:
				// 跳转到PK排行榜
				Intent intent = new Intent(getActivity(), AdvertiseActivity.class);
				intent.putExtra("url", "http://www.liveshow-web.example/activity/mobile_manual");
				intent.putExtra("title", "PK排行榜");
				intent.putExtra("advertiseMentTitle", "PK排行榜");
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	public void selectTab(int position) {
		// The chosen tab gets common_color_11 and selected state, the other
		// public_selece_textcolor; a position other than 0 or 1 leaves both tabs unselected.
		pkIngButton.setTextColor(position==0?getResources().getColor(R.color.common_color_11):getResources().getColor(R.color.public_selece_textcolor));
		pkIngButton.setSelected(position==0);
		pkExpertButton.setTextColor(position==1?getResources().getColor(R.color.common_color_11):getResources().getColor(R.color.public_selece_textcolor));
		pkExpertButton.setSelected(position==1);
		pkViewPager.setCurrentItem(position);
	}

	private void addPage(int type, List<AnchorInfo> anchorInfoList) {
		View view = View.inflate(getActivity(), R.layout.pk_prefecture_list, null);
		ListView listView = (ListView) view.findViewById(R.id.lv_pkdata);
		View noDataLayout = view.findViewById(R.id.ll_noData);
		// An empty list shows the no-data layout, but the ListView still gets an adapter.
		if (anchorInfoList.size() > 0) {
			noDataLayout.setVisibility(View.GONE);
		} else {
			noDataLayout.setVisibility(View.VISIBLE);
		}
		// 两页使用不同参数的adapter
		AnchorListAdapter2 adapter = (type == 1 ? new AnchorListAdapter2(getActivity(), anchorInfoList, false) : new AnchorListAdapter2(getActivity(), anchorInfoList, true, true));
		listView.setAdapter(adapter);
		pageViews.add(view);
	}

}
