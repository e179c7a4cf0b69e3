/*
 * Shows two pages in a ViewPager behind a pair of tab labels: page 0 holds a ManagerRoomFragment
 * under "我管理的直播间" and page 1 a MyManagerFragment under "我的管理员". Tab clicks and page swipes both
 * lead to selectTab, which recolors the labels, records the index, resizes and toggles an
 * underline, and moves the pager, so labels and pager stay in step whichever side starts the
 * change. The inflated root is kept in a field, so the views, listeners and child fragments are
 * set up once per fragment instance. The back button finishes the hosting activity.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.view.widget.RippleImageButton;

import java.util.ArrayList;
import java.util.List;

public class GuardManageFragment extends ReceiverFragment {
	private RippleImageButton backButton;
	private TextView titleView;
	private View rootView;
	private TextView myGuardTab;
	private TextView guardMeTab;
	private int selectedTab;
	private RelativeLayout myGuardLayout;
	private RelativeLayout guardMeLayout;
	private View myGuardLine;
	private View guardMeLine;
	private ViewPager viewPager;
	private List<Fragment> fragments;
	private MyManagerFragment guardMeFragment;
	private ManagerRoomFragment myGuardFragment;


	/**
	 * Inflates only on the first call; later calls return the cached root, so bindViews and its
	 * selectTab(0) do not run again and the pager is not reset to page 0.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.myguard_layout, container, false);
			this.bindViews(this.rootView);

		}
		return rootView;
	}

	private void bindViews(View rootView) {
		this.guardMeTab = ((TextView)rootView.findViewById(R.id.tv_guard_me));
		this.myGuardTab = ((TextView)rootView.findViewById(R.id.tv_my_guard));
		myGuardTab.setText("我管理的直播间");
		guardMeTab.setText("我的管理员");
		// The field names cross the ids here: myGuardLine holds the guard_me_line view and
		// guardMeLine the my_guard_line view, and updateIndicator relies on this pairing by
		// showing guardMeLine for tab 0.
		this.myGuardLine = rootView.findViewById(R.id.guard_me_line);
		this.guardMeLine = rootView.findViewById(R.id.my_guard_line);
		this.guardMeLayout = ((RelativeLayout)rootView.findViewById(R.id.rl_guard_me));
		this.myGuardLayout = ((RelativeLayout)rootView.findViewById(R.id.rl_my_guard));
		this.viewPager = ((ViewPager)rootView.findViewById(R.id.content_viewpager));
		this.backButton = ((RippleImageButton)rootView.findViewById(R.id.left_btn));
		this.titleView = ((TextView)rootView.findViewById(R.id.title));
		titleView.setText("管理");
		this.backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (GuardManageFragment.this.getActivity() != null) {
					GuardManageFragment.this.getActivity().finish();
				}
			}
		});
		this.myGuardLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GuardManageFragment.this.selectTab(0);
			}
		});
		this.guardMeLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GuardManageFragment.this.selectTab(1);
			}
		});
		// The add order fixes the page indices: index 0 must be myGuardFragment and index 1
		// guardMeFragment to match the 0 and 1 used by the tab listeners and selectTab.
		this.fragments = new ArrayList();
		guardMeFragment = new MyManagerFragment();
		myGuardFragment = new ManagerRoomFragment();
		this.fragments.add(myGuardFragment);
		this.fragments.add(guardMeFragment);
		this.viewPager.setAdapter(new GuardPagerAdapter(getFragmentManager(), this.fragments));
		this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// After a swipe, selectTab calls setCurrentItem with the page already showing, so
			// selectTab must stay harmless when called for the current page.
			public void onPageSelected(int position) {
				GuardManageFragment.this.selectTab(position);
			}
		});
		// Runs last because selectTab reads the labels, lines and pager assigned above.
		this.selectTab(0);

	}

	/**
	 * A tab value other than 0 or 1 leaves both labels in the normal color and makes
	 * updateIndicator change neither line.
	 */
	public void selectTab(int tab) {
		this.myGuardTab.setTextColor(tab == 0 ? this.getResources().getColor(R.color.public_selece_textcolor) : this.getResources().getColor(R.color.live_tab_title_normal));
		this.guardMeTab.setTextColor(tab == 1 ? this.getResources().getColor(R.color.public_selece_textcolor) : this.getResources().getColor(R.color.live_tab_title_normal));
		this.selectedTab = tab;
		updateIndicator(tab);
		this.viewPager.setCurrentItem(tab);
	}

	/**
	 * Sizes the shown underline to the selected label's measured text width plus
	 * CommonUtils.dip2px of 8, then shows that line and hides the other; if getTextWidth gives 120
	 * and dip2px gives 16, the line becomes 136 wide.
	 */
	@SuppressLint("NewApi")
	public void updateIndicator(int tab) {
		switch (tab) {
			default:
				break;
			case 0:
				ViewGroup.LayoutParams myGuardParams = this.guardMeLine.getLayoutParams();
				myGuardParams.width = (CommonUtils.getTextWidth(this.myGuardTab, this.myGuardTab.getText().toString()) + CommonUtils.dip2px(getActivity(), 8.0F));
				this.guardMeLine.setVisibility(View.VISIBLE);
				this.myGuardLine.setVisibility(View.INVISIBLE);
				// The edited params are set back so the new width is applied to the view.
				this.guardMeLine.setLayoutParams(myGuardParams);
				break;
			case 1:
				ViewGroup.LayoutParams guardMeParams = this.myGuardLine.getLayoutParams();
				guardMeParams.width = (CommonUtils.getTextWidth(this.guardMeTab, this.guardMeTab.getText().toString()) + CommonUtils.dip2px(getActivity(), 8.0F));
				this.guardMeLine.setVisibility(View.INVISIBLE);
				this.myGuardLine.setVisibility(View.VISIBLE);
				this.myGuardLine.setLayoutParams(guardMeParams);
				break;
		}
	}

	/**
	 * Serves pages straight from the list it is given; the list is held by reference, so its size
	 * and order when queried decide the page count and which fragment each index returns.
	 */
	public class GuardPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> listFragment;

		public GuardPagerAdapter(FragmentManager fragmentManager, List<Fragment> list) {
			super(fragmentManager);
			this.listFragment = list;
		}

		public int getCount() {
			return this.listFragment.size();
		}

		public Fragment getItem(int position) {
			return (Fragment)this.listFragment.get(position);
		}
	}
}
