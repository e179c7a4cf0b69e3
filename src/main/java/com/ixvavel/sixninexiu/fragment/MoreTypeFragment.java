/*
 * Hosts eight channel tabs in a ViewPager with a sliding tab strip, opening on the tab picked by
 * the int channelType argument. The argument is mapped to a tab index: 7 becomes 0 and every other
 * value gains one. The pager and strip are built once, cached in contentView, and the pager is
 * moved to that index. ChannelPagerAdapter creates a fresh TypePageFragment for each page and
 * passes the string channel id at that position as the page's own channelType argument.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.lib.indicator.PagerSlidingTabStrip;

public class MoreTypeFragment extends Fragment implements View.OnClickListener {
    private View contentView;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private ChannelPagerAdapter pagerAdapter;
    private View backButton;
    /**
     * Parallel to ChannelPagerAdapter.titles. getItem reads channelIds[position] for every
     * position below titles.length, so both arrays must keep the same length and order.
     */
    private String[] channelIds = {"0", "3", "1", "2", "16", "17", "4", "15"};
    /**
     * Tab index derived from channelType. For example, type 2 becomes 3, type 7 becomes 0, and
     * type 4 becomes 5.
     */
    private int selectedIndex;

    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built only on the first call; later calls return the cached view without reading the
        // arguments again.
        if (contentView == null) {
            // Map the home channel type to a tab position; type 7 is the first tab
            selectedIndex = getArguments().getInt("channelType");
            if (selectedIndex == 7) {
                selectedIndex = 0;
            } else {
                selectedIndex = selectedIndex + 1;
            }
            contentView = inflater.inflate(R.layout.ns_channel_moretype, null);
            backButton = contentView.findViewById(R.id.left_btn);
            viewPager = (ViewPager) contentView.findViewById(R.id.moretab_viewPager);
            tabStrip = (PagerSlidingTabStrip) contentView.findViewById(R.id.moretab_indicator);

            // The child fragment manager nests the page fragments under this fragment.
            pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager);
            tabStrip.setUnderlineColor(R.color.transparent);
            tabStrip.setTabTextColors(R.color.public_selece_textcolor, R.color.livehall_tab_text_unselected);
            tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.livehall_tab_textsize));
            tabStrip.setTextSelectSize(getResources().getDimensionPixelSize(R.dimen.livehall_tab_textselect_size));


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

            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // getActivity returns null once the fragment is detached, so finish is only
                    // called while it is attached.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
            // Indexes 0–7 move the pager; any other value leaves it on its initial page.
            switch (selectedIndex) {
                case 0:
                    //默认选中广场
                    viewPager.setCurrentItem(0);
                    break;
                case 1:
                    //默认选中歌唱
                    viewPager.setCurrentItem(1);
                    break;
                case 2:
                    //默认选中脱口秀
                    viewPager.setCurrentItem(2);
                    break;
                case 3:
                    //默认选中舞蹈
                    viewPager.setCurrentItem(3);
                    break;
                case 4:
                    //默认选中PK
                    viewPager.setCurrentItem(4);
                    break;
                case 5:
                    //默认选中新人
                    viewPager.setCurrentItem(5);
                    break;
                case 6:
                    //默认选中特色
                    viewPager.setCurrentItem(6);
                    break;
                case 7:
                    //默认选中乐器
                    viewPager.setCurrentItem(7);
                    break;
            }
        }
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached view from its old parent so onCreateView can return it again.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Does nothing until onCreateView has created the pager, because viewPager is null before
     * that.
     */
    public void selectPage(int page) {
        if (viewPager != null) {
            viewPager.setCurrentItem(page);
        }
    }

    public class ChannelPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The count of titles sets getCount, and each index also picks the matching entry in
         * channelIds.
         */
        private String[] titles = new String[]{"广场", "歌唱", "脱口秀", "舞蹈", "PK", "新人", "特色", "乐器"};

        public ChannelPagerAdapter(FragmentManager fm) {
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
            // A new TypePageFragment is built on each call. Its channel id is passed as a String,
            // unlike the int channelType this fragment receives; position 3, for example, gets
            // "2".
            Fragment fragment = new TypePageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("channelType", channelIds[position]);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
