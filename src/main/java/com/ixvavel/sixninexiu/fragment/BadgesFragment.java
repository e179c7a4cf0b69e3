/*
 * Shows the user's badges in a ViewPager under a two-tab header. Anchors (userType 1) get an
 * anchor-badge page and a user-badge page; other users get a single user-badge page with the tab
 * menu hidden. onCreate reads userType and a BadgesData object from the arguments, onCreateView
 * builds the views and pager once, and onViewCreated then hands the badge lists to the page
 * fragments. selectTab keeps label color, underline and pager position in step; tab clicks and
 * page swipes both go through it, and currentTab stops a swipe from selecting the same tab twice.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.BadgesData;
import com.ixvavel.sixninexiu.bean.TaskBadge;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

import java.util.List;

public class BadgesFragment extends ReceiverFragment implements View.OnClickListener {

    private String tag = "PersonalBadgesFragment";

    private View rootView;

    private ViewPager badgesPager;
    private AnchorBadgesFragment anchorFragment;
    private AnchorBadgesFragment userFragment;
    private Fragment[] fragments = new Fragment[2];
    private String[] tabTitles;  // tab名称列表

    private RelativeLayout anchorTab;
    private RelativeLayout userTab;
    private TextView anchorTabText;
    private TextView userTabText;
    private View anchorLine;
    private View userLine;
    private static final int TAB_ANCHOR = 0;    //主播徽章
    private static final int TAB_USER = 1;  //用户徽章
    private int currentTab;

    private Dialog loadingDialog;

    private LinearLayout menuLayout;


    private int userType = 0;   //0-普通用户   1-主播
    private BadgesData badgesData;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only when the host activity has an intent; otherwise userType stays 0
        // and badgesData stays null, which bindBadges reports as a server data error.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                userType = bundle.getInt("userType", 0);
                badgesData = (BadgesData) bundle.getSerializable("badgesData");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once and reused because onDestroyView detaches rootView from its old parent, so
        // the page fragments are created only on the first onCreateView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ns_badges_main, container, false);
            initViews(rootView);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after initViews has created the page fragments that bindBadges writes to, and runs
        // on every view creation, so the same data is set again when the view is reused.
        bindBadges(badgesData);
    }

    private void initViews(View view) {
        // Must run after rootView is assigned, because it looks views up through the field, not
        // the parameter.
        bindBackButton();

        menuLayout = (LinearLayout) view.findViewById(R.id.ll_horizontal_menu);
        anchorTab = (RelativeLayout) view.findViewById(R.id.rl_anchor_badges);
        userTab = (RelativeLayout) view.findViewById(R.id.rl_user_badges);
        anchorTabText = (TextView) view.findViewById(R.id.tv_anchor_badges);
        userTabText = (TextView) view.findViewById(R.id.tv_user_badges);
        anchorLine = view.findViewById(R.id.anchor_badges_line);
        userLine = view.findViewById(R.id.user_badges_line);
        anchorTab.setOnClickListener(this);
        userTab.setOnClickListener(this);

        badgesPager = (ViewPager) view.findViewById(R.id.badges_viewPager);
        badgesPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only anchors have two pages to swipe between. selectTab sets currentTab before
                // setCurrentItem, so this check skips the callback raised by its own page change.
                if (userType == 1) {
                    if (currentTab != position) {
                        selectTab(position);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        anchorFragment = new AnchorBadgesFragment();
        // Both pages are AnchorBadgesFragment instances and differ only in the list bindBadges
        // gives them.
        userFragment = new AnchorBadgesFragment();

        // The array always holds two fragments, but the adapter exposes only tabTitles.length of
        // them, so a normal user sees just index 0, anchorFragment.
        fragments[TAB_ANCHOR] = anchorFragment;
        fragments[TAB_USER] = userFragment;
        if (userType == 1) {
            tabTitles = new String[]{"主播徽章", "用户徽章"};
        } else {
            tabTitles = new String[]{"用户徽章"};
            // With a single page the tab header is hidden, leaving the pager as the only content.
            menuLayout.setVisibility(View.GONE);
        }

        BadgesPagerAdapter myPagerAdapter = new BadgesPagerAdapter(getChildFragmentManager());
        badgesPager.setAdapter(myPagerAdapter);

        // Position 0 is the anchor tab for anchors and the only user-badge page for everyone else.
        selectTab(TAB_ANCHOR);
    }


    public void selectTab(int position) {
        // At most one label gets the selected color; for a position other than 0 or 1 both keep
        // the normal color.
        anchorTabText.setTextColor(position == TAB_ANCHOR ? getResources().getColor(R.color.badges_tab_selectcolor) : getResources().getColor(R.color.badges_tab_nomalcolor));
        userTabText.setTextColor(position == TAB_USER ? getResources().getColor(R.color.badges_tab_selectcolor) : getResources().getColor(R.color.badges_tab_nomalcolor));

        // currentTab is set before setCurrentItem so onPageSelected finds it already matching.
        currentTab = position;
        updateTabIndicator(position);
        badgesPager.setCurrentItem(position);
    }

    /**
     * 更新当前TAB选中效果
     *
     * @param currentTab
     */
    @SuppressLint("NewApi")
    public void updateTabIndicator(int currentTab) {
        // Shows the chosen tab's underline sized to its label and hides the other one, e.g. a 60
        // px label plus dip2px(8) of 16 px gives a 76 px line; any other position changes neither
        // line.
        switch (currentTab) {
            case TAB_ANCHOR: {
                ViewGroup.LayoutParams layoutParams = anchorLine.getLayoutParams();
                layoutParams.width = CommonUtils.getTextWidth(anchorTabText, anchorTabText.getText().toString()) + CommonUtils.dip2px(getActivity(), 8.0F);
                anchorLine.setVisibility(View.VISIBLE);
                anchorLine.setLayoutParams(layoutParams);
                userLine.setVisibility(View.INVISIBLE);
                break;
            }
            case TAB_USER: {
                ViewGroup.LayoutParams layoutParams = userLine.getLayoutParams();
                layoutParams.width = CommonUtils.getTextWidth(userTabText, userTabText.getText().toString()) + CommonUtils.dip2px(getActivity(), 8.0F);
                userLine.setVisibility(View.VISIBLE);
                userLine.setLayoutParams(layoutParams);
                anchorLine.setVisibility(View.INVISIBLE);
                break;
            }
            default:
                break;
        }
    }

    private void bindBackButton() {

        View badges_title_layout = rootView.findViewById(R.id.badges_title_layout);
        if (getActivity() != null) {
            badges_title_layout.setBackgroundColor(getActivity().getResources().getColor(R.color.white_bg));
        }

        ImageView btn = (ImageView) rootView.findViewById(R.id.left_btn);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // Closes the whole host activity, not just this fragment.
                  getActivity().finish();
            }
        });
        TextView tv = (TextView) rootView.findViewById(R.id.title);
        tv.setVisibility(View.VISIBLE);
        tv.setText(getActivity().getResources().getString(R.string.my_badges));
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_anchor_badges:
                selectTab(TAB_ANCHOR);
                break;
            case R.id.rl_user_badges:
                selectTab(TAB_USER);
                break;
            default:
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean flag) {
        super.setUserVisibleHint(flag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the cached rootView lets onCreateView return it again inside a new container.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    /**
     * 更新徽章信息
     */
    public void showBadges(List<TaskBadge> userBadges, String errorInfo) {
        // Sends one list and message to the visible pages: anchors get the same data on both
        // pages, other users have only the anchorFragment page. bindBadges calls it with a null
        // list and a message to report missing data.
        if (userType == 1) {
            anchorFragment.setData(userBadges, errorInfo);
            userFragment.setData(userBadges, errorInfo);
        } else {
            anchorFragment.setData(userBadges, errorInfo);
        }
    }

    private void bindBadges(BadgesData badgesData) {
        if (badgesData == null) {
            showBadges(null, "服务端数据异常！");
            return;
        }
        // Anchors get anchor badges on page 0 and user badges on page 1; other users get user
        // badges in anchorFragment because it backs their only page. The empty string means no
        // error message.
        if (userType == 1) {
            anchorFragment.setData(badgesData.getAnchorBadgeList(), "");
            userFragment.setData(badgesData.getUserBadgeList(), "");
        } else {
            anchorFragment.setData(badgesData.getUserBadgeList(), "");
        }
    }


    public class BadgesPagerAdapter extends FragmentPagerAdapter {
        public BadgesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes tabTitles directly; the pager asks only for positions below getCount(),
            // which is the same array length.
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the pre-built instances; FragmentPagerAdapter asks for an item only when the
            // child FragmentManager has no fragment attached for that position.
            return fragments[position];
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ViewGroup parent = (ViewGroup) container.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            super.destroyItem(container, position, object);
        }
    }


}
