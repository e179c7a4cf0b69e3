/*
 * Fetches nothing itself: it hosts two pages in a ViewPager under a title bar, with two tappable
 * tab headers and an underline beneath the selected one. initViews routes the back button, both
 * tab clicks and pager swipes into selectTab. selectTab is the single place that recolors the
 * labels, stores selectedTab, resizes and shows the matching underline through updateIndicator,
 * and moves the pager. The inflated root is cached in rootView, so later onCreateView calls return
 * the same tree without running initViews again.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.view.widget.RippleImageButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的守护
 */
public class GuardTabFragment extends ReceiverFragment {
	
	/**
	 * 守护我的 我的守护
	 */
	private TextView	guardMeLabel, myGuardLabel;
	
	private View		guardMeLine, myGuardLine;
	
	private ViewPager		contentPager;
	
	private GuardSubscribeFragment	guardMeFragment;
	
	private MyGuardFragment			myGuardFragment;
	
	private List<Fragment> fragments;
	
	private RippleImageButton backButton;
	
	private int selectedTab;
	
	private TextView titleView;
	
	private View rootView;
	
	private RelativeLayout guardMeTab;
	
	private RelativeLayout myGuardTab;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate and wire the views only once; later calls reuse the cached tree with its
		// listeners, adapter and fragments.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.myguard_layout, container, false);
			initViews(rootView);
		}
		return rootView;

	}

	private void initViews(View rootView) {
		
		guardMeLabel = (TextView) rootView.findViewById(R.id.tv_guard_me);

		myGuardLabel = (TextView) rootView.findViewById(R.id.tv_my_guard);

		guardMeLine = rootView.findViewById(R.id.guard_me_line);

		myGuardLine = rootView.findViewById(R.id.my_guard_line);

		guardMeTab = (RelativeLayout) rootView.findViewById(R.id.rl_guard_me);

		myGuardTab = (RelativeLayout) rootView.findViewById(R.id.rl_my_guard);

		contentPager = (ViewPager) rootView.findViewById(R.id.content_viewpager);

		backButton = (RippleImageButton) rootView.findViewById(R.id.left_btn);
		
		titleView = (TextView) rootView.findViewById(R.id.title);

		titleView.setText("守护");
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		});

		myGuardTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(0);
			}
		});

		guardMeTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(1);
			}
		});

		// The pager shows pages in this list's order: index 0 is guardMeFragment and index 1 is
		// myGuardFragment.
		fragments = new ArrayList<Fragment>();
		guardMeFragment = new GuardSubscribeFragment();
		myGuardFragment = new MyGuardFragment();
		fragments.add(guardMeFragment);
		fragments.add(myGuardFragment);
        contentPager.setAdapter(new GuardPagerAdapter(getFragmentManager(),fragments));
        // A swipe reports the new page here, and selectTab then calls setCurrentItem with that
        // same index; ViewPager fires onPageSelected only when the item changes, so this does not
        // loop.
        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				selectTab(arg0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}});

		// Start on index 0 so that one label is colored and one underline is sized before the user
		// interacts.
		selectTab(0);

	}
	
	

	/**
	 * Index 0 colors myGuardLabel as selected and index 1 colors guardMeLabel; the other label
	 * gets the normal color. It must run after initViews, because it reads the labels, lines and
	 * pager directly.
	 */
	public void selectTab(int index) {

		myGuardLabel.setTextColor(index == 0 ? getResources().getColor(R.color.public_selece_textcolor) : getResources().getColor(R.color.live_tab_title_normal));
		guardMeLabel.setTextColor(index == 1 ? getResources().getColor(R.color.public_selece_textcolor) : getResources().getColor(R.color.live_tab_title_normal));

		selectedTab = index;
		updateIndicator(index);
		contentPager.setCurrentItem(index);
	}
	
	@SuppressLint("NewApi")
	public void updateIndicator(int index) {
		// Only one underline is visible at a time. Its width is its label's measured text width
		// plus CommonUtils.dip2px(getActivity(), 8), so it follows the label text. Indexes other
		// than 0 and 1 leave both lines unchanged.
		switch (index) {
			case 0:
				ViewGroup.LayoutParams layoutParams = myGuardLine.getLayoutParams();
				layoutParams.width = CommonUtils.getTextWidth(myGuardLabel, myGuardLabel.getText().toString())
						+ CommonUtils.dip2px(getActivity(), 8);
				myGuardLine.setVisibility(View.VISIBLE);
				guardMeLine.setVisibility(View.INVISIBLE);
				myGuardLine.setLayoutParams(layoutParams);
				break;
			case 1:
				ViewGroup.LayoutParams param = guardMeLine.getLayoutParams();
				param.width = CommonUtils.getTextWidth(guardMeLabel, guardMeLabel.getText().toString())
						+ CommonUtils.dip2px(getActivity(), 8);
				myGuardLine.setVisibility(View.INVISIBLE);
				guardMeLine.setVisibility(View.VISIBLE);
				guardMeLine.setLayoutParams(param);
				break;
		}
	}

	/**
	 * Serves the fragment list passed in by position, so that list's size and order set the page
	 * count and order.
	 */
	public class GuardPagerAdapter extends FragmentPagerAdapter {
		
		private List<Fragment> fragments;
		

		public GuardPagerAdapter(FragmentManager fm, List<Fragment> frags) {
			super(fm);
			this.fragments = frags;
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}

		@Override
		public Fragment getItem(int index) {
			return this.fragments.get(index);
		}

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
	}

	

}
