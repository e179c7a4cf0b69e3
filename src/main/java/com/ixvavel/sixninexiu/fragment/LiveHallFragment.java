/*
 * Shows a live-hall screen made of a title bar with a search entry and a four-tab pager whose
 * pages come from an inner adapter. onCreateView inflates the layout once, sets up the title bar,
 * then connects the ViewPager to the adapter and the tab strip. onResume and onDestroyView keep
 * the cached view and search entry usable when the view is created again. onResume relies on
 * searchLayout having been set by initTitleBar during onCreateView. The public page methods let a
 * host switch tabs or read the current one, and do nothing or return -1 before the view exists.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.common.stats.StatsReporter;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.indicator.PagerSlidingTabStrip;

public class LiveHallFragment extends ReceiverFragment implements
		View.OnClickListener {

	private View rootView;

	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private LivePagerAdapter pagerAdapter;
	private ImageView logoImage;
	private RelativeLayout searchLayout;

	@Override
	@SuppressLint("ResourceAsColor")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is built only once and reused on later view creation; onDestroyView() detaches it
		// from its old parent so it can be returned again.
		if (rootView == null) {
			// Inflated with no parent, so the view is not attached here; the fragment framework
			// attaches the returned view.
			rootView = inflater.inflate(R.layout.ns_livehall, null);
			initTitleBar();
			viewPager = (ViewPager) rootView.findViewById(R.id.moretab_viewPager);
			// With four pages, a limit of 4 keeps every page alive. From page 0, pages 1 to 3 are
			// at most 3 away, so each page is built once while the view lives.
			viewPager.setOffscreenPageLimit(4);
			tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.moretab_indicator);
			pagerAdapter = new LivePagerAdapter(getChildFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			tabStrip.setViewPager(viewPager);
			// Passes color resource ids rather than resolved colors, which is why the
			// ResourceAsColor lint check is suppressed on this method.
			tabStrip.setTabTextColors(R.color.public_selece_textcolor,R.color.livehall_tab_text_unselected);
			tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.livehall_tab_textsize));
			tabStrip.setTextSelectSize(getResources().getDimensionPixelSize(R.dimen.livehall_tab_textselect_size));
			// All three callbacks are empty, so tab changes trigger no extra work here.
			tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {

				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}
		return rootView;
	}

	private void initTitleBar() {
		final View titlebar = rootView.findViewById(R.id.live_hall_title_layout);
		// getActivity() is null when the fragment is not attached, and the background color is
		// skipped in that case.
		if(null != getActivity()){
			titlebar.setBackgroundColor(getActivity().getResources().getColor(R.color.white_bg));
		}
		((ImageView) rootView.findViewById(R.id.left_btn)).setVisibility(View.GONE);
		((ImageView) rootView.findViewById(R.id.nineshow_logo)).setVisibility(View.GONE);
		TextView rightTextView = (TextView) rootView.findViewById(R.id.rl_right_tv);
		rightTextView.setVisibility(View.VISIBLE);
		CommonUtils.initRightTextView(rightTextView, getActivity());
		TextView headTitleView = (TextView) rootView.findViewById(R.id.title);
		headTitleView.setVisibility(View.GONE);

		searchLayout = (RelativeLayout) rootView.findViewById(R.id.search_rl);
		searchLayout.setVisibility(View.VISIBLE);
		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), SubPageActivity.class);
				// A Class is Serializable, so the search fragment's class travels in the intent
				// under the "CLASSFRAMENT" key.
				intent.putExtra("CLASSFRAMENT", SearchFragment.class);
				startActivity(intent);
				// Stays disabled so repeated taps cannot open several search pages; onResume() turns it
				// back on.
				searchLayout.setEnabled(false);
				StatsReporter.onEvent("91100");
			}
		});
	}


	// Re-enable the search entry that was disabled when the search page was opened
	@Override
	public void onResume() {
		super.onResume();
		searchLayout.setEnabled(true);
	}

	// Detach the cached root view so it can be attached again on the next view creation
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The parent is null if the view was never attached, and then there is nothing to detach.
		ViewGroup parent = (ViewGroup)rootView.getParent();
		if(parent != null) {
			parent.removeView(rootView);
		}
	}

	@Override
	public void onClick(View view) {

	}


	/**
	 * Does nothing until onCreateView has created the pager.
	 */
	public void setCurrentPage(int pageIndex){
		if (viewPager!=null) {
			viewPager.setCurrentItem(pageIndex);
		}
	}

	/**
	 * Returns the current tab index, 0 to 3, or -1 before the pager and adapter exist.
	 */
	public int getBroadcastManager(){
		if (viewPager != null && pagerAdapter != null) {
			return viewPager.getCurrentItem();
		}
		return -1;
	}

	public class LivePagerAdapter extends FragmentStatePagerAdapter{

		private Fragment currentFragment;
		/**
		 * The order of these titles must match the cases in getItem. getCount takes its value from
		 * this array, so a new title without a matching case would make getItem return null.
		 */
		private String[] titles = {"热门", "关注", "频道", "同城"};
		public LivePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public String[] getTitles() {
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
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Each call builds a new fragment. FragmentStatePagerAdapter calls this only when it
			// holds no instance for that position.
			switch (position) {
				case 0:
					fragment = new HotNewFragment();
					break;
				case 1:
					fragment = new AttentionFragment2();
					break;
				case 2:
					fragment = new ChannelHomeFragment();
					break;
				case 3:
					Bundle bundle = new Bundle();
					fragment = new CityFragment();
					// The province code is read once, when the city page is created. A later
					// change to NineShowApplication.province reaches it only if the page is
					// created again.
					bundle.putInt("province", CommonUtils.getProvinceCode(NineShowApplication.province));
					fragment.setArguments(bundle);
					break;
				default:
					break;
			}
			return fragment;

		}
	}

}
