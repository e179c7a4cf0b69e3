/*
 * Hosts the shop screen: a title bar whose back button finishes the activity, and a ViewPager of
 * five child pages driven by a tab strip. onCreateView wires the pager and fills the fragments
 * list that the adapter reads from, reusing any page fragments this instance already holds. An
 * optional "toPage" extra in the launching intent is kept as pendingPage and applied in onResume
 * after a short delay, then cleared.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.lib.indicator.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城fragment
 */
public class ShopFragment extends BaseFragment{
	
	private TextView titleView;

	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;

	private CarListFragment propFragment;
	private ShopVipFragment vipFragment;
	private ShopNobelFragment guardFragment;
	private ShopPropFragment carFragment;
	private ShopAccountFragment numberFragment;
	private List<Fragment> fragments;

	private ShopPagerAdapter pagerAdapter;

	private int pendingPage=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =super.onCreateView(inflater, container, savedInstanceState);
		initViews(view);
		viewPager = (ViewPager) view.findViewById(R.id.shop_viewPager);
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.shop_moretab_indicator);
		pagerAdapter = new ShopPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// With five pages, a limit of 5 keeps every other page retained instead of destroyed as
		// the user swipes.
		viewPager.setOffscreenPageLimit(5);
		tabStrip.setViewPager(viewPager);
		tabStrip.setTabTextColors(R.color.public_selece_textcolor,R.color.livehall_tab_text_unselected);
		tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.livehall_tab_textsize));
		tabStrip.setTextSelectSize(getResources().getDimensionPixelSize(R.dimen.livehall_tab_textselect_size));
		// Every callback body is empty, so page changes trigger nothing here.
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int index) {

			}
		});
		Activity activity = getActivity();
		Intent intent = activity!=null?activity.getIntent():null;
		// The extras carry both the start page and the arguments for the guard page.
		Bundle bundle = intent.getExtras();
		// The order of the adds must match titles in ShopPagerAdapter, since getItem maps position
		// n to fragments.get(n).
		fragments = new ArrayList<Fragment>();
		// An instance built earlier is reused when the view is recreated on the same fragment.
		if(vipFragment==null){
			vipFragment = new ShopVipFragment();
		}
		fragments.add(vipFragment);
		//守护
		if(guardFragment==null){
			guardFragment = new ShopNobelFragment();
		}
		if(bundle!=null){
			// 0 is both the default and the VIP tab, so an absent extra means no jump.
			pendingPage=bundle.getInt("toPage",0);
			// The whole extras bundle becomes the guard page's arguments.
			guardFragment.setArguments(bundle);
		}
		fragments.add(guardFragment);
		//座驾
		if(propFragment==null){
			propFragment = new CarListFragment();
		}
		fragments.add(propFragment);
		//道具
		if(carFragment==null){
			carFragment = new ShopPropFragment();
		}
		fragments.add(carFragment);
		//靓号
		if(numberFragment==null){
			numberFragment = new ShopAccountFragment();
		}
		fragments.add(numberFragment);
		return view;
	}

	private void initViews(View v) {
		titleView = (TextView) v.findViewById(R.id.title);
		titleView.setText("商城");
		v.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
				if(activity!=null){
					activity.finish();
				}
			}
		});
		v.findViewById(R.id.title_bottom_splite_view).setVisibility(View.GONE);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
		if(pendingPage!=0){
			// Runs 400 ms later; resetting to 0 keeps later resumes from moving the pager again
			// unless onCreateView sets a new value.
			contentView.postDelayed(new Runnable() {
				@Override
				public void run() {
					viewPager.setCurrentItem(pendingPage);
					pendingPage = 0;
				}
			}, 400);
		}
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.shop_layout, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public String getPageName() {
		return "";
	}


	/**
	 * Page count and titles come from titles, so getItem's cases and the fragments list must
	 * change together with it.
	 */
	public class ShopPagerAdapter extends FragmentStatePagerAdapter{

		private String[] titles = {"VIP", "守护", "座驾", "道具", "靓号"};

		public ShopPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public String[] getTitles(){
			return titles;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int pos) {
			// Positions outside 0 to 4 yield null.
			Fragment fragment = null;
			switch (pos) {
			case 0:
				fragment = fragments.get(0);
				break;
			case 1:
				fragment = fragments.get(1);
				break;
			case 2:
				fragment = fragments.get(2);
				break;
			case 3:
				fragment = fragments.get(3);
				break;
			case 4:
				fragment = fragments.get(4);
				break;
			default:
				break;
			}
			return fragment;
		}

	}

}
