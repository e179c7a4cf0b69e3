/*
 * Builds a bottom popup for live-room PK contests and keeps its views in step with server state.
 * It has four pages (qualifying match, PK invites, PK records and rankings), and their order
 * depends on layoutMode. The constructor inflates and binds every page once and starts the first
 * data loads; show() then displays the popup and broadcasts events through EventBus. Clicks and
 * page selections send signed HTTP GET requests, and the Gson-parsed responses update the views
 * directly in their callbacks. One Handler runs three one-second timers keyed by message what
 * values 1, 2 and 3. The public start, reset and show methods switch the views between the idle,
 * sending, matching and countdown states.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AdvertiseActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.adapter.PkListAdapter;
import com.ixvavel.sixninexiu.adapter.PkRecordAdapter;
import com.ixvavel.sixninexiu.adapter.RankListAdapter;
import com.ixvavel.sixninexiu.bean.AnchorPKlevel;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.PKData;
import com.ixvavel.sixninexiu.bean.PKListBean;
import com.ixvavel.sixninexiu.bean.PKRecord;
import com.ixvavel.sixninexiu.bean.PkCheckAnchorResult;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.broadcast.EventBus;
import com.ixvavel.sixninexiu.adapter.FacePagerAdapter;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.magicindicator.FragmentContainerHelper;
import com.ixvavel.sixninexiu.lib.magicindicator.MagicIndicator;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.UIUtil;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.ixvavel.sixninexiu.view.ExpandListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

/**
 * Serves as the click listener for the tab labels, the rule text and the start and cancel buttons.
 * It is also the PkListAdapter callback target, so accept and refuse actions on invite rows come
 * back into respondToInvite.
 */
public class PkCompetitionWindow implements View.OnClickListener, PkListAdapter.PkListAdapterListener {
	/**
	 * Runs three independent timers chosen by msg.what: 1 counts the remaining PK time down, while
	 * 2 and 3 count matching time and invite-sending time up. Each tick re-posts the same what
	 * after 1000 ms, and removeMessages for that what stops it. The no-argument Handler binds to
	 * the looper of the thread that constructs the window, so construction must happen on the main
	 * thread for these view updates.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// PK剩余时间倒计时
				if (countdownSeconds > 0) {
					// The invite page and the qualifying page show the same countdown. Example:
					// startQualifyingTimer(3) stores 2, so the texts show 2, then 1, and the next
					// tick finds 0 and resets.
					countdownText.setText(CommonUtils.formatTime(countdownSeconds));
					qualifyCountdownText.setText(CommonUtils.formatTime(countdownSeconds));
					countdownSeconds--;
					countdownHandler.sendEmptyMessageDelayed(1, 1000);
				} else {
					// At zero the countdown rows are hidden, the start buttons return and the
					// match timer is stopped. The loop ends because nothing is re-posted.
					resetCountdownViews();
					resetMatchState(true);
				}
				break;

			case 2:
				// 匹配中计时
				if (matchSeconds > 0) {
					// Shows elapsed matching time: after startMatchTimer(0) the first tick shows 1
					// second, the next shows 2, and so on.
					matchTimerText.setText("正在匹配...  " + CommonUtils.formatTime(matchSeconds));
					matchSeconds++;
					countdownHandler.sendEmptyMessageDelayed(2, 1000);

				} else {
					resetCountdownViews();
					resetMatchState(true);
				}
				break;
			case 3:
				// 发起PK中计时
				if (pkSendSeconds > 0) {
					// Counts up like message 2, so startPkSendTimer(0) shows 1 second first. Only
					// removeMessages(3), called in startPkSendTimer, hideSendingInvite or
					// dismissPopup, ends this loop.
					sendingInviteText.setText("正在发起PK...  " + CommonUtils.formatTime(pkSendSeconds));
					pkSendSeconds++;
					countdownHandler.sendEmptyMessageDelayed(3, 1000);
				} else {
					// Reached only if pkSendSeconds is not positive when a tick arrives; it resets
					// the shared countdown views and the match views.
					resetCountdownViews();
					resetMatchState(true);
				}
				break;
			}

		}
	};

	// PK赛
	private EditText roomIdEdit1, roomIdEdit2, roomIdEdit3;
	/**
	 * Read only when the all-anchors target is checked: checked gives request type 2, unchecked
	 * gives type 3.
	 */
	private CheckBox onlyModeCheckBox;
	private RadioButton time15Radio, time30Radio, targetAllRadio, targetSomeoneRadio;
	private RadioGroup timeRadioGroup;
	private RadioGroup targetRadioGroup;
	private Button startPkButton, cancelPkButton;
	private TextView pkRuleText, sendingInviteText;

	private View anchorView;
	private Context context;
	/**
	 * Three fifths of the screen height in pixels, using integer arithmetic: a 1920-pixel screen
	 * gives 1920 * 3 / 5 = 1152. It also serves as the height threshold above which the popup is
	 * rebuilt.
	 */
	private int popupHeight;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	/**
	 * Chooses the page order in setupTabs, where any value other than MODE_ONE gives the MODE_TWO
	 * order. It also decides which index counts as the invite page in onPageSelected and
	 * selectCompetitionPage.
	 */
	private int layoutMode = MODE_ONE;

	/**
	 * The same list instance is handed to PkListAdapter, so loadPkList refills it in place and
	 * only has to notify the adapter.
	 */
	private List<PKListBean.DataBean.PklistBean> pkList = new ArrayList<>();

	private PkListAdapter inviteAdapter;
	private ListView messageListView;

	private Button startMatchButton, cancelMatchButton;
	private TextView matchTimerText, countdownText, qualifyCountdownText;
	private LinearLayout countdownLayout, targetInputLayout, checkboxLayout, buttonsLayout, qualifyCountdownLayout,
			matchButtonsLayout;

	private TextView tab0Label, tab1Label, tab2Label, tab3Label;
	private TextView rankNumText, ruleText;

	private FrameLayout emptyFrame;
	private ExpandListView rankListView;

	private ImageView rankBadgeImage, levelStarImage;
	private ScrollView rootScroll;

	private RankListAdapter rankAdapter;
	/**
	 * Handed to RankListAdapter on the first successful rank load; later loads clear and refill
	 * this same list.
	 */
	private List<AnchorPKlevel.DataBean.AnchorRankBean> rankItems;

	private ListView recordListView;
	/**
	 * Page number of the last requested record page. It is reset to 1 on refresh and incremented
	 * before each load-more request.
	 */
	private int recordPage = 1;
	private PkRecordAdapter recordAdapter;
	private PtrClassicFrameLayout recordRefreshLayout;
	private View recordEmptyView;
	private RadioGroup rankingTabGroup;

	/**
	 * Value sent as the duration parameter, 15 by default. TimeCheckedListener sets it, and
	 * sendPkInvite sets it again from the radios.
	 */
	private int pkDuration = 15;

	private int countdownSeconds; // PK剩余时间倒计时
	private int matchSeconds; // 匹配计时
	private int pkSendSeconds; // 发起PK计时
	TranslateAnimation slideAnimation;

	private LinearLayout competitionLayout, closeLayout;
	/**
	 * Created in initPopup, and again in show() only if the current window is taller than
	 * popupHeight.
	 */
	private PopupWindow popupWindow;

	private ViewPager rankingPager;

	/**
	 * 标题
	 */
	String[] tabTitles;
	/**
	 * Fixed-size list view over tabTitles, read by the indicator adapter and rebuilt each time
	 * setupTabs runs.
	 */
	List<String> tabTitleList;

	/**
	 * 视图
	 */
	private View qualifyingView;
	private View competitionView;
	private View recordView;
	private View rankingView;

	private ViewPager mainPager;
	/**
	 * Pages in display order, filled by setupTabs; the PagerAdapter in bindPopupViews reads it by
	 * position.
	 */
	private ArrayList<View> pageViews;
	/**
	 * Number of room IDs in the last invite, sent as pknum. It stays 0 when inviting all anchors.
	 */
	private int pkInviteCount = 0;

	/**
	 * Inflates every view and starts the first record and rank requests before show() is ever
	 * called, so later public calls can reach the views. context is later cast to Activity, so it
	 * must be one.
	 */
	public PkCompetitionWindow(Context context, View anchorView, int layoutMode) {
		this.context = context;
		this.anchorView = anchorView;
		// Computed before initPopup, which sizes the window with it.
		popupHeight = NineShowApplication.getScreenHeight(context) * 3 / 5;
		this.layoutMode = layoutMode;
		initPopup();
	}

	private void initPopup() {
		// Called only from the constructor, where popupWindow is still null, so this branch always
		// builds the window.
		if (popupWindow == null || popupWindow.getHeight() > popupHeight) {
			View contentView = LayoutInflater.from(context).inflate(R.layout.mb_play_competition_layout, null);
			popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setHeight(popupHeight);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			// The transparent background drawable is set together with outside-touchable so that a
			// touch outside the popup can dismiss it.
			popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
			popupWindow.setAnimationStyle(R.style.bottomAnimation);
			popupWindow.update();
			// Any dismissal (the close row, an outside touch or dismissPopup) broadcasts an event
			// asking for the chat and footer views to be shown.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					EventBus.getInstance().sendBroadcast("action_show_chat_and_footer_view", 1048581, null);
				}
			});
		}
		// mainPager doubles as the flag that the views are already bound, so bindPopupViews runs
		// once per instance.
		if (mainPager == null) {
			bindPopupViews(popupWindow, popupWindow.getContentView());
		}

	}

	/**
	 * Rebuilds the window only when it is missing or taller than popupHeight, and binds views only
	 * if that has not yet happened. In the usual case it reuses the window built in the
	 * constructor.
	 */
	public void show() {
		if (popupWindow == null || popupWindow.getHeight() > popupHeight) {
			View contentView = LayoutInflater.from(context).inflate(R.layout.mb_play_competition_layout, null);
			popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setHeight(popupHeight);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
			popupWindow.setAnimationStyle(R.style.bottomAnimation);
			popupWindow.update();
		}
		if (mainPager == null) {
			bindPopupViews(popupWindow, popupWindow.getContentView());
		}
		// Gravity.BOTTOM with zero offsets pins the popup to the bottom of the window that holds
		// anchorView. The two broadcasts that follow ask other views to hide while it is open.
		popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		EventBus.getInstance().sendBroadcast("action_hide_background_view", 1048581, null);
		EventBus.getInstance().sendBroadcast("action_hide_mblive_close_btn", 1048581, null);
	}

	/**
	 * Wires the outer frame: the close row, the fixed content height, the four page views, the
	 * main pager and its indicator. Each page view is inflated only if it is still null. setupTabs
	 * must run after all four exist, because it adds them to pageViews, which the pager adapter
	 * reads.
	 */
	private void bindPopupViews(final PopupWindow popup, View contentView) {
		// 找到内容视图内控件
		mainPager = (ViewPager) contentView.findViewById(R.id.viewpager);

		competitionLayout = (LinearLayout) contentView.findViewById(R.id.ll_mb_competition);
		closeLayout = (LinearLayout) contentView.findViewById(R.id.mb_pk_competition_close);
		tab0Label = (TextView) contentView.findViewById(R.id.tab_00);
		tab1Label = (TextView) contentView.findViewById(R.id.tab_01);
		tab2Label = (TextView) contentView.findViewById(R.id.tab_02);
		tab3Label = (TextView) contentView.findViewById(R.id.tab_03);
		tab0Label.setOnClickListener(this);
		tab1Label.setOnClickListener(this);
		tab2Label.setOnClickListener(this);
		tab3Label.setOnClickListener(this);
		// Dismisses the popup captured at bind time, which fires its dismiss listener.
		closeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				}
			}
		});
		// Computed the same way as popupHeight, so the content layout matches the window height.
		int height = NineShowApplication.getScreenHeight(context) * 3 / 5;
		ViewGroup.LayoutParams layoutParams = competitionLayout.getLayoutParams();
		layoutParams.height = height;
		competitionLayout.setLayoutParams(layoutParams);
		// Each page setup also starts that page's first load: the qualifying page requests the
		// anchor rank and the record page requests page 1.
		if (null == qualifyingView) {
			qualifyingView = View.inflate(context, R.layout.mb_play_qualifying_layout, null);
			setupQualifyingTab(qualifyingView);
		}
		if (null == competitionView) {
			competitionView = View.inflate(context, R.layout.pk_competition_layout, null);
			setupCompetitionTab(competitionView);
		}
		if (null == recordView) {
			recordView = View.inflate(context, R.layout.pk_record_list, null);
			setupRecordTab(recordView);
		}
		if (null == rankingView) {
			rankingView = View.inflate(context, R.layout.pk_ranking_list, null);
			setupRankingTab(rankingView);
		}
		setupTabs();
		// 1、ViewPager的PagerAdapter
		PagerAdapter adapter = new PagerAdapter() {
			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
			}

			@Override
			public boolean isViewFromObject(View view, Object o) {
				return view == o;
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

		// 2、mainPager设置adapter
		mainPager.setAdapter(adapter);

		// 3、设置预加载窗口个数
		mainPager.setOffscreenPageLimit(4);

		// 4、设置默认当前页
		mainPager.setCurrentItem(0);

		// 5、页面选中监听
		mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Changing pages hides the soft keyboard, so it does not stay up from a room-ID
				// field on the invite page.
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(mainPager.getWindowToken(), 0);
				}
				// If the rank list has gained focus, it is made unfocusable and the qualifying
				// page is scrolled back to its top.
				if (rankListView != null && rankListView.isFocusable()) {
					rankListView.setFocusable(false);
					rootScroll.scrollTo(0, 0);
				}
				// Reloads the invite list each time the invite page is selected: index 1 in
				// MODE_ONE and index 0 in MODE_TWO, as set by setupTabs. The single & evaluates
				// both sides, which gives the same result as && here.
				if ((position == 1 & layoutMode == MODE_ONE)) {
					loadPkList();
				} else if (layoutMode == MODE_TWO && position == 0) {
					loadPkList();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// 6、设置Indicator
		MagicIndicator magicIndicator = (MagicIndicator) contentView.findViewById(R.id.magic_indicator);
		CommonNavigator commonNavigator = new CommonNavigator(context);
		commonNavigator.setAdapter(new CommonNavigatorAdapter() {
			@Override
			public int getCount() {
				// Title count follows tabTitleList, which setupTabs fills with four titles in the
				// same order as pageViews.
				return tabTitleList.size();
			}

			@Override
			public IPagerTitleView getTitleView(Context context, final int index) {
				// Clicking a title moves the main pager to that index. index is final, so each
				// click listener keeps its own position.
				SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
				simplePagerTitleView.setTextSize(10);
				simplePagerTitleView.setPadding(45, 0, 45, 0);
				simplePagerTitleView.setNormalColor(PkCompetitionWindow.this.context.getResources().getColor(R.color.grey_pure));
				simplePagerTitleView.setSelectedColor(PkCompetitionWindow.this.context.getResources().getColor(R.color.public_selece_textcolor_gray));
				simplePagerTitleView.setText(tabTitleList.get(index));
				simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mainPager.setCurrentItem(index);
					}
				});

				return simplePagerTitleView;
			}

			@Override
			public IPagerIndicator getIndicator(Context context) {
				LinePagerIndicator indicator = new LinePagerIndicator(context);
				indicator.setMode(2);
				indicator.setLineWidth(UIUtil.dip2px(context, 15));// 下划线长
				indicator.setLineHeight(UIUtil.dip2px(context, 2));// 下划线粗细
				indicator.setColors(PkCompetitionWindow.this.context.getResources().getColor(R.color.pk_ranking_list_tab_text_checked));
				return indicator;
			}
		});
		magicIndicator.setNavigator(commonNavigator);

		LinearLayout titleContainer = commonNavigator.getTitleContainer(); // must after setNavigator
		titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		// A ColorDrawable with no colour set draws nothing, so together with SHOW_DIVIDER_MIDDLE
		// it only adds a 10 dp gap between titles. The gap width comes from the overridden
		// getIntrinsicWidth.
		titleContainer.setDividerDrawable(new ColorDrawable() {
			@Override
			public int getIntrinsicWidth() {
				return UIUtil.dip2px(PkCompetitionWindow.this.context, 10);
			}
		});

		// 7、设置Indicator和ViewPager的关联
		final FragmentContainerHelper helper = new FragmentContainerHelper(magicIndicator);
		// The helper animates the indicator with an overshoot of tension 2 over 300 ms. It is fed
		// by a second page-change listener, separate from the one that hides the keyboard and
		// loads invites.
		helper.setInterpolator(new OvershootInterpolator(2.0f));
		helper.setDuration(300);
		mainPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				helper.handlePageSelected(position);
			}
		});
	}

	/**
	 * Fills pageViews, tabTitles and the four plain tab labels in the order chosen by layoutMode.
	 * Clearing first keeps the list at exactly four pages if this runs again.
	 */
	private void setupTabs() {
		if (pageViews == null) pageViews = new ArrayList<>();
		pageViews.clear();
		if (layoutMode == MODE_ONE) {
			tabTitles = new String[] { "PK排位赛", "PK赛", "PK记录", "PK排行榜", };
			tab0Label.setText("PK排位赛");
			tab1Label.setText("PK赛");
			tab2Label.setText("PK记录");
			tab3Label.setText("PK排行榜");
			pageViews.add(qualifyingView);
			pageViews.add(competitionView);
			pageViews.add(recordView);
			pageViews.add(rankingView);
		} else {
			tabTitles = new String[] { "PK赛", "PK记录", "PK排行榜", "PK排位赛", };
			tab0Label.setText("PK赛");
			tab1Label.setText("PK记录");
			tab2Label.setText("PK排行榜");
			tab3Label.setText("PK排位赛");
			pageViews.add(competitionView);
			pageViews.add(recordView);
			pageViews.add(rankingView);
			pageViews.add(qualifyingView);
		}
		// Arrays.asList gives a fixed-size view backed by tabTitles, so nothing can be added to
		// it.
		tabTitleList = Arrays.asList(tabTitles);
	}

	/**
	 * Wires pull-to-refresh to reload page 1 and load-more to fetch the next page, then starts the
	 * first load.
	 */
	private void setupRecordTab(View contentView) {
		recordEmptyView = contentView.findViewById(R.id.tv_pk_record_list_empty);
		recordRefreshLayout = (PtrClassicFrameLayout) contentView.findViewById(R.id.ptrpFrameLayout);
		recordListView = (ListView) contentView.findViewById(R.id.listview);
		// 设置刷新监听
		recordRefreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {

			@Override
			public void loadMore() {
				loadRecordPage(false);

			}
		});

		recordRefreshLayout.setPtrHandler(new PtrDefaultHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadRecordPage(true);
			}
		});
		// The adapter must exist before the first load completes, because the success callback
		// fills it and attaches it to the list.
		recordAdapter = new PkRecordAdapter(context);
		loadRecordPage(true);

	}

	/**
	 * Builds a two-page pager kept in step with a radio group. Checking a radio moves the pager to
	 * that radio's child index, and changing the page checks the radio at the new position. This
	 * needs the group's children to be RadioButtons in the same order as the pages.
	 */
	private void setupRankingTab(View contentView) {
		List<View> viewlist = new ArrayList<>();
		rankingPager = (ViewPager) contentView.findViewById(R.id.moretab_viewPager);
		rankingTabGroup = (RadioGroup) contentView.findViewById(R.id.rg_pk_ranking_list_tab);
		rankingTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
				// The checked button takes the checked text colour and every other child takes the
				// normal colour; each child is cast to RadioButton.
				RadioButton checked = (RadioButton) group.findViewById(checkedId);
				int indexOfChild = group.indexOfChild(checked);
				selectRankingPage(indexOfChild);
				checked.setTextColor(group.getContext().getResources().getColor(R.color.pk_ranking_list_tab_text_checked));
				for (int i = 0; i < group.getChildCount(); i++) {
					View child = group.getChildAt(i);
					if (child.getId() != checkedId) {
						RadioButton button = (RadioButton) child;
						button.setTextColor(group.getContext().getResources().getColor(R.color.pk_ranking_list_tab_text_normal));
					}
				}
			}
		});
		rankingPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				// Checking the radio calls back into the group listener, which then sets the pager
				// to the page it already shows.
				rankingTabGroup.check(rankingTabGroup.getChildAt(position).getId());
			}
		});
		rankingPager.setOffscreenPageLimit(1);
		// Both pages use the same layout and differ only in the third argument given to
		// RankingPageBuilder.
		viewlist.add(new RankingPageBuilder(context, R.layout.pk_this_week_ranking_list, 1).getView());
		viewlist.add(new RankingPageBuilder(context, R.layout.pk_this_week_ranking_list, 2).getView());
		FacePagerAdapter tabPagerAdapter = new FacePagerAdapter(viewlist);

		rankingPager.setAdapter(tabPagerAdapter);
	}

	/**
	 * Binds the invite page: the invite list and its empty view, the duration and target radio
	 * groups, three room-ID fields and the start and cancel buttons. Both group listeners are
	 * installed before the default selection is made, so the initial visibility and colours go
	 * through them.
	 */
	private void setupCompetitionTab(View contentView) {
		messageListView = (ListView) contentView.findViewById(R.id.listview_message);
		emptyFrame = (FrameLayout) contentView.findViewById(R.id.pk_list_empty);
		// The FrameLayout is shown in place of the list whenever the list has no adapter or an
		// empty one.
		messageListView.setEmptyView(emptyFrame);
		pkRuleText = (TextView) contentView.findViewById(R.id.cp_pk_rule);
		pkRuleText.setOnClickListener(this);
		time15Radio = (RadioButton) contentView.findViewById(R.id.pk_time_15min);
		time30Radio = (RadioButton) contentView.findViewById(R.id.pk_time_30min);
		targetAllRadio = (RadioButton) contentView.findViewById(R.id.pk_target_all);
		targetSomeoneRadio = (RadioButton) contentView.findViewById(R.id.pk_target_someone);
		countdownLayout = (LinearLayout) contentView.findViewById(R.id.ll_countdown);
		countdownText = (TextView) contentView.findViewById(R.id.tv_count_down_time);
		roomIdEdit1 = (EditText) contentView.findViewById(R.id.pk_to_room_1);
		roomIdEdit2 = (EditText) contentView.findViewById(R.id.pk_to_room_2);
		roomIdEdit3 = (EditText) contentView.findViewById(R.id.pk_to_room_3);
		targetInputLayout = (LinearLayout) contentView.findViewById(R.id.ll_select_pk_target);
		checkboxLayout = (LinearLayout) contentView.findViewById(R.id.ll_checkbox);
		onlyModeCheckBox = (CheckBox) contentView.findViewById(R.id.cb_only_mode);
		timeRadioGroup = (RadioGroup) contentView.findViewById(R.id.pk_time_layout);
		targetRadioGroup = (RadioGroup) contentView.findViewById(R.id.pk_target_layout);
		targetRadioGroup.setVisibility(View.VISIBLE);
		timeRadioGroup.setOnCheckedChangeListener(new TimeCheckedListener());
		targetRadioGroup.setOnCheckedChangeListener(new TargetCheckedListener());
		startPkButton = (Button) contentView.findViewById(R.id.bt_start_pk);
		startPkButton.setOnClickListener(this);
		cancelPkButton = (Button) contentView.findViewById(R.id.bt_cancel_pk);
		buttonsLayout = (LinearLayout) contentView.findViewById(R.id.ll_bts);
		buttonsLayout.setVisibility(View.VISIBLE);
		sendingInviteText = (TextView) contentView.findViewById(R.id.tv_sending_invite);
		sendingInviteText.setVisibility(View.GONE);
		cancelPkButton.setOnClickListener(this);
		setupRoomIdListeners();
		// Checking the specific-anchor target goes through TargetCheckedListener, which shows the
		// room-ID inputs and hides the only-mode checkbox.
		targetSomeoneRadio.setChecked(true);
		targetAllRadio.setChecked(false);

	}

	/**
	 * Binds the qualifying page in its idle state, with start shown and cancel and the timer
	 * hidden, then requests the anchor's rank data.
	 */
	private void setupQualifyingTab(View contentView) {
		startMatchButton = (Button) contentView.findViewById(R.id.bt_start_match);
		cancelMatchButton = (Button) contentView.findViewById(R.id.bt_match_cancel);
		matchTimerText = (TextView) contentView.findViewById(R.id.tv_matchi_timer);
		matchTimerText.setVisibility(View.GONE);
		startMatchButton.setVisibility(View.VISIBLE);
		cancelMatchButton.setVisibility(View.GONE);
		startMatchButton.setOnClickListener(this);
		cancelMatchButton.setOnClickListener(this);
		// 排行榜
		rankListView = (ExpandListView) contentView.findViewById(R.id.listView_rank);
		// Blocking descendant focus keeps the rank list's rows from taking focus inside the
		// ScrollView.
		rankListView.setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		qualifyCountdownText = (TextView) contentView.findViewById(R.id.quarlifying_count_down_time);
		qualifyCountdownLayout = (LinearLayout) contentView.findViewById(R.id.ll_qualifying_countdown);
		matchButtonsLayout = (LinearLayout) contentView.findViewById(R.id.ll_match_bts);
		rankNumText = (TextView) contentView.findViewById(R.id.tv_rank_num);
		rankBadgeImage = (ImageView) contentView.findViewById(R.id.iv_pk_rank_bage);
		levelStarImage = (ImageView) contentView.findViewById(R.id.iv_pk_level_star);
		ruleText = (TextView) contentView.findViewById(R.id.tv_pk_rule);
		rootScroll = (ScrollView) contentView.findViewById(R.id.root_scroll);
		rankItems = new ArrayList<>();
		loadAnchorRank();
		ruleText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// context is cast to Activity here, so the window must be built with an Activity
				// context; the click scrolls the page to its bottom.
				if (context != null) {
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							rootScroll.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				}
			}
		});
		rankListView.setDivider(null);
		rankListView.clearFocus();
		rootScroll.smoothScrollTo(0, 0);

	}

	/**
	 * Fetches the anchor's rank, dan, grade and star plus the rank list, and fills the qualifying
	 * header and list. Only a non-null response with code 200 changes anything; other codes and
	 * onFailure leave the views as they were.
	 */
	public void loadAnchorRank() {
		SignedHttpClient client = new SignedHttpClient();
		client.get("http://api.liveshow.example/live/roompk/getAnchorData", null, new BaseJsonHttpResponseHandler<AnchorPKlevel>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, AnchorPKlevel response) {
				if (response != null && response.getCode() == 200) {
					// String concatenation turns the returned value into text before setText.
					String anchorRank = "" + response.getData().getAnchorData().getAnchorRank();
					rankNumText.setText(anchorRank);
					rankItems.clear();
					// 徽章
					String badgeStr = "" + response.getData().getAnchorData().getAnchorDan().getDan()
							+ response.getData().getAnchorData().getAnchorDan().getGrade();
					// Dan and grade are joined as decimal text, not added: dan 3 and grade 2 give
					// "32", which parses to 32. A non-numeric part makes parseInt throw
					// NumberFormatException.
					int parseInt = Integer.parseInt(badgeStr);
					CommonUtils.setPkRankBadge(rankBadgeImage, parseInt);
					// 等级星
					String rankSTR = "" + response.getData().getAnchorData().getAnchorDan().getDan()
							+ response.getData().getAnchorData().getAnchorDan().getStar();
					// The same joining with the star count: dan 3 and star 4 give 34 for the
					// level-star image.
					int rank = Integer.parseInt(rankSTR);
					CommonUtils.setPkLevelStar(levelStarImage, rank);
					// 设置排行榜数据
					if (null == rankAdapter) {
						// rankItems was cleared above, so both branches leave it holding only this
						// response's entries. The adapter is created once and afterwards only
						// notified.
						rankItems.addAll(response.getData().getAnchorRank());
						rankAdapter = new RankListAdapter(context, rankItems);
						rankListView.setAdapter(rankAdapter);
					} else {
						rankItems.addAll(response.getData().getAnchorRank());
						rankAdapter.notifyDataSetChanged();
					}
					// Returns the qualifying page to its top after the list is refilled.
					rootScroll.scrollTo(0, 0);
				}

			}

			@Override
			protected AnchorPKlevel parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				AnchorPKlevel fromJson = null;
				Gson gson = new GsonBuilder().create();
				try {
					fromJson = gson.fromJson(rawJsonData, AnchorPKlevel.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					ToastUtil.show(context, "数据解析异常，请重试");
				}
				return fromJson;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					AnchorPKlevel errorResponse) {
			}
		});
	}

	@Override
	public void respondToInvite(String invitationId, boolean isAgree) {
		SignedHttpClient client = new SignedHttpClient();
		RequestParams params = new RequestParams();
		params.put("pkid", invitationId);
		String respondreUrl = isAgree ? "http://api.liveshow.example/live/roompk/acceptPkInvite"
				: "http://api.liveshow.example/live/roompk/refusedPk";
		client.get(respondreUrl, params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
				// For any parsed response, whatever its code, a toast reports the outcome and the
				// invite list reloads 2 s later through countdownHandler. dismissPopup clears that
				// handler, so it also cancels a pending reload.
				if (response != null) {
					if (response.getCode() == 200)
						ToastUtil.show(NineShowApplication.applicationContext, "操作成功!");
					else if (response.getCode() == 400) {
						ToastUtil.show(NineShowApplication.applicationContext, response.getMessage());

					} else {
						ToastUtil.show(NineShowApplication.applicationContext, "操作失败!" + response.getMessage());
					}
					countdownHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							loadPkList();
						}
					}, 2000);
				}
			}

			@Override
			protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				BaseResultInfo fromJson = null;
				Gson gson = new GsonBuilder().create();
				try {
					fromJson = gson.fromJson(rawJsonData, BaseResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					ToastUtil.show(context, "数据解析异常，请重试");
				}
				return fromJson;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					BaseResultInfo errorResponse) {
				ToastUtil.show(NineShowApplication.applicationContext, "网络连接失败!");
			}
		});
	}

	/**
	 * In MODE_ONE, moves to index 1, which setupTabs makes the invite page. In any other mode it
	 * moves to index 3, which is the qualifying page in the MODE_TWO order. Does nothing before
	 * the views are bound.
	 */
	public void selectCompetitionPage() {
		if (mainPager != null) {
			if (layoutMode == MODE_ONE) {
				mainPager.setCurrentItem(1);
			} else {
				mainPager.setCurrentItem(3);
			}
		}
	}

	/**
	 * For each of the three room-ID fields, losing focus with non-blank text sends that ID for
	 * validation. Clearing a field restores its normal background, replacing the _red background
	 * that checkAppointAnchor may have set.
	 */
	private void setupRoomIdListeners() {
		roomIdEdit1.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The text is trimmed here, so an ID made only of spaces is never checked.
				String roomIdStr1 = roomIdEdit1.getText().toString().trim();
				if (!hasFocus) {
					if (!TextUtils.isEmpty(roomIdStr1)) {
						checkAppointAnchor(roomIdEdit1, roomIdStr1, 1);
					}
				}
			}
		});

		roomIdEdit1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s)) {
					roomIdEdit1.setBackgroundResource(R.drawable.pk_enter_target_shape);
				}
			}
		});

		roomIdEdit2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String roomIdStr2 = roomIdEdit2.getText().toString().trim();
				if (!hasFocus) {
					if (!TextUtils.isEmpty(roomIdStr2)) {
						checkAppointAnchor(roomIdEdit2, roomIdStr2, 2);
					}
				}
			}
		});

		roomIdEdit2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s)) {
					roomIdEdit2.setBackgroundResource(R.drawable.pk_enter_target_shape);
				}
			}
		});

		roomIdEdit3.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String roomIdStr3 = roomIdEdit3.getText().toString().trim();
				if (!hasFocus) {
					if (!TextUtils.isEmpty(roomIdStr3)) {
						checkAppointAnchor(roomIdEdit3, roomIdStr3, 3);
					}
				}
			}
		});

		roomIdEdit3.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s)) {
					roomIdEdit3.setBackgroundResource(R.drawable.pk_enter_target_shape);
				}
			}
		});

	}

	/**
	 * Checks one room ID with the server and marks its field. Code 200 restores the normal
	 * background. Code 404 or 4001 shows the server message with the _red background. Any other
	 * code uses the _red background with the server message, or fallback text if the message is
	 * empty. A null response leaves the field unchanged. Replies may arrive in any order, so the
	 * last reply decides the field's look.
	 */
	private void checkAppointAnchor(final EditText editView, String rid, int i) {
		SignedHttpClient client = new SignedHttpClient();
		RequestParams params = new RequestParams();
		params.put("rid", rid);
		client.get("http://api.liveshow.example/live/roompk/checkAppointAnchor", params,
				new BaseJsonHttpResponseHandler<PkCheckAnchorResult>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String rawJsonResponse, PkCheckAnchorResult response) {
						if (response != null) {
							if (response.getCode() == 200) {
								editView.setBackgroundResource(R.drawable.pk_enter_target_shape);
							} else if (response.getCode() == 404 || response.getCode() == 4001) {
								ToastUtil.show(NineShowApplication.applicationContext,
										response.getMessage());
								editView.setBackgroundResource(R.drawable.pk_enter_target_shape_red);
							} else {
								editView.setBackgroundResource(R.drawable.pk_enter_target_shape_red);
								if (TextUtils.isEmpty(response.getMessage())) {
									ToastUtil.show(NineShowApplication.applicationContext, "房间ID状态异常");
								} else {
									ToastUtil.show(NineShowApplication.applicationContext,
											response.getMessage());
								}
							}
						}

					}

					@Override
					protected PkCheckAnchorResult parseResponse(String rawJsonData,
																boolean isFailure) throws Throwable {
						PkCheckAnchorResult fromJson = null;
						Gson gson = new GsonBuilder().create();
						try {
							fromJson = gson.fromJson(rawJsonData,
									PkCheckAnchorResult.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							ToastUtil.show(context, "数据解析异常，请重试");
						}
						return fromJson;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, String rawJsonData,
										  PkCheckAnchorResult errorResponse) {
						ToastUtil.show(context, "校验房间ID数据解析异常，请重试");

					}
				});

	}

	/**
	 * Handles the buttons and the rule link wired in the page setups. The four tab labels also
	 * register here, but no case matches their IDs, so clicking them does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_start_match:
			startMatch();
			break;
		case R.id.bt_match_cancel:
			cancelMatch();
			break;
		case R.id.bt_start_pk:
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(mainPager.getWindowToken(), 0);
			}
			// Clearing focus fires the focus listeners, so each non-blank ID is sent for
			// validation just before the invite request. The two kinds of request then run
			// independently.
			roomIdEdit1.clearFocus();
			roomIdEdit2.clearFocus();
			roomIdEdit3.clearFocus();
			sendPkInvite();

			break;
		case R.id.bt_cancel_pk:
			cancelPkInvite();
			break;
		case R.id.cp_pk_rule:
			// Opens the rules page in AdvertiseActivity, passing the page address and its titles
			// as extras.
			Intent intent = new Intent(context, AdvertiseActivity.class);
			intent.putExtra("url", "http://www.liveshow.example/activity/mobile_manual");
			intent.putExtra("title", "PK规则");
			intent.putExtra("advertiseMentTitle", "PK规则");
			context.startActivity(intent);
			break;
		}
	}

	/**
	 * Asks the server to withdraw the pending invite. Code 200 restores the start button and stops
	 * the sending timer. Code 400 only shows the server message, other codes change nothing, and a
	 * null response shows a failure toast.
	 */
	private void cancelPkInvite() {
		SignedHttpClient client = new SignedHttpClient();
		client.get("http://api.liveshow.example/live/roompk/calclePk", null, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
				if (response != null) {
					if (response.getCode() == 200) {
						startPkButton.setVisibility(View.VISIBLE);
						cancelPkButton.setVisibility(View.GONE);
						sendingInviteText.setVisibility(View.GONE);
						if (TextUtils.isEmpty(response.getMessage())) {
							ToastUtil.show(NineShowApplication.applicationContext, "取消成功");
						} else {
							ToastUtil.show(NineShowApplication.applicationContext, response.getMessage());

						}
						// hideSendingInvite removes message 3, which ends the elapsed-time label,
						// and also zeroes matchSeconds.
						hideSendingInvite();
					} else if (response.getCode() == 400) {
						ToastUtil.show(NineShowApplication.applicationContext, response.getMessage());
					}
				} else {
					ToastUtil.show(NineShowApplication.applicationContext, "取消失败!");
				}
			}

			@Override
			protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				BaseResultInfo fromJson = null;
				Gson gson = new GsonBuilder().create();
				try {
					fromJson = gson.fromJson(rawJsonData, BaseResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					ToastUtil.show(context, "数据解析异常，请重试");
				}
				return fromJson;
			}

			@Override
			public void onStart() {
				super.onStart();
				ToastUtil.show(NineShowApplication.applicationContext, "取消中...");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					BaseResultInfo errorResponse) {
				ToastUtil.show(context, "取消PK失败，请重试");
			}
		});

	}

	/**
	 * 发起pk
	 */
	private void sendPkInvite() {
		// Reads the target, only-mode and duration controls, checks the room IDs when a specific
		// target is chosen, then sends the invite. The IDs must be filled from the first field
		// onward without gaps: "A","","" and "A","B","" pass, while "","B","" and "A","","C" are
		// rejected with a toast.
		SignedHttpClient client = new SignedHttpClient();
		RequestParams params = new RequestParams();
		// Reset before counting, so pknum reflects only the fields filled in this call.
		pkInviteCount = 0;
		// Type 1 stays for the specific-room target and is replaced below only when the
		// all-anchors radio is checked.
		int targetType = 1;
		// Unlike the focus listener, these values are not trimmed, so a field holding only spaces
		// counts as filled here.
		String roomIdStr1 = roomIdEdit1.getText().toString();
		String roomIdStr2 = roomIdEdit2.getText().toString();
		String roomIdStr3 = roomIdEdit3.getText().toString();
		if (targetSomeoneRadio.isChecked()) {
			if (TextUtils.isEmpty(roomIdStr1) && TextUtils.isEmpty(roomIdStr2) && TextUtils.isEmpty(roomIdStr3)) {
				ToastUtil.show(NineShowApplication.applicationContext, "请输入房间ID!");
				return;
			}
			if (TextUtils.isEmpty(roomIdStr1)) {
				ToastUtil.show(NineShowApplication.applicationContext, "请按照顺序输入ID");
				return;
			} else if (!TextUtils.isEmpty(roomIdStr1) && TextUtils.isEmpty(roomIdStr2) && !TextUtils.isEmpty(roomIdStr3)) {
				ToastUtil.show(NineShowApplication.applicationContext, "请按照顺序输入ID");
				return;
			} else if ((!TextUtils.isEmpty(roomIdStr1) & !TextUtils.isEmpty(roomIdStr3)) && TextUtils.isEmpty(roomIdStr2)) {
				ToastUtil.show(NineShowApplication.applicationContext, "请按照顺序输入ID");
				return;
			}

			// Each filled field adds one parameter and one to the count: with "A","B","" the
			// request carries ridA, ridB and pknum 2.
			if (!TextUtils.isEmpty(roomIdStr1)) {
				params.put("ridA", roomIdStr1);
				pkInviteCount++;
			}
			if (!TextUtils.isEmpty(roomIdStr2)) {
				params.put("ridB", roomIdStr2);
				pkInviteCount++;
			}
			if (!TextUtils.isEmpty(roomIdStr3)) {
				params.put("ridC", roomIdStr3);
				pkInviteCount++;
			}

		}
		if (targetAllRadio.isChecked()) {
			// In all-anchors mode no room IDs are sent and pknum stays 0; the only-mode checkbox
			// gives type 2 when checked and 3 when not.
			targetType = onlyModeCheckBox.isChecked() ? 2 : 3;
		}
		// Reading the radios again keeps pkDuration in step with them even if no check-change
		// event fired. With neither radio checked, the previous value is kept.
		if (time15Radio.isChecked()) {
			pkDuration = 15;
		} else if (time30Radio.isChecked()) {
			pkDuration = 30;
		}
		params.put("pknum", pkInviteCount);
		params.put("duration", pkDuration);
		params.put("type", targetType);
		client.get("http://api.liveshow.example/live/roompk/sendPkInvite", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
				if (null != response) {
					if (response.getCode() == 200) {
						ToastUtil.show(context, "发起成功,请等待接受响应!");
						// On code 200 the page switches to the sending state and the elapsed timer
						// starts at 1 second. Any other code shows the server's message and code.
						startPkButton.setVisibility(View.GONE);
						cancelPkButton.setVisibility(View.VISIBLE);
						startPkSendTimer(0);
					} else {
						ToastUtil.show(context, response.getMessage() + "  错误代码:" + response.getCode());
					}
				}
			}

			@Override
			protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				BaseResultInfo fromJson = null;
				Gson gson = new GsonBuilder().create();
				try {
					fromJson = gson.fromJson(rawJsonData, BaseResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					ToastUtil.show(context, "发起PK数据解析异常，请重试");
				}
				return fromJson;
			}

			@Override
			public void onStart() {
				super.onStart();
				ToastUtil.show(NineShowApplication.applicationContext, "发起中...");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					BaseResultInfo errorResponse) {
				ToastUtil.show(context, "发起PK数据解析异常，请重试");
			}
		});

	}

	/**
	 * 清空房间输入
	 */
	private void clearRoomInputs() {
		// Setting empty text also triggers each field's afterTextChanged, which sets the same
		// normal background that the explicit calls below set again.
		roomIdEdit1.setText("");
		roomIdEdit2.setText("");
		roomIdEdit3.setText("");
		roomIdEdit1.setBackgroundResource(R.drawable.pk_enter_target_shape);
		roomIdEdit2.setBackgroundResource(R.drawable.pk_enter_target_shape);
		roomIdEdit3.setBackgroundResource(R.drawable.pk_enter_target_shape);

	}

	/**
	 * Called from the ranking radio listener; the null check allows calls made before
	 * setupRankingTab has run.
	 */
	public void selectRankingPage(int i) {
		if (rankingPager != null) {
			rankingPager.setCurrentItem(i);
		}
	}

	/**
	 * Loads one page of the anchor's PK records. A refresh resets to page 1 and re-enables
	 * load-more; a load-more advances the page before sending. So after a refresh, two load-mores
	 * request pages 2 and 3.
	 */
	public void loadRecordPage(final boolean isRefresh) {
		if (isRefresh) {
			recordPage = 1;
			recordRefreshLayout.setLoadMoreEnable(true);
		} else {
			recordPage++;
		}
		SignedHttpClient client = new SignedHttpClient();
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.add("page", "" + recordPage);
		client.get("http://api.liveshow.example/live/roompk/anchorPkRecord", params, new BaseJsonHttpResponseHandler<PKRecord>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, PKRecord response) {
				// Ends whichever spinner started this request before looking at the data.
				if (recordRefreshLayout != null) {
					if (isRefresh) {
						recordRefreshLayout.refreshComplete();
					} else {
						recordRefreshLayout.loadMoreComplete(true);
					}
				}
				recordEmptyView.setVisibility(View.GONE);
				if (response != null) {
					if (response.getCode() == 200) {
						// A present but empty list completes load-more with false and leaves the
						// shown records as they are. A null list falls to the else branch, which
						// hides the list and shows the empty view.
						if (response.getData() != null && response.getData().size() == 0) {
							recordRefreshLayout.loadMoreComplete(false);
						} else {

							List<PKRecord.PkRecordInfo> records = response.getData();
							if (records != null && records.size() != 0) {
								recordListView.setVisibility(View.VISIBLE);
								recordEmptyView.setVisibility(View.GONE);
							} else {
								recordListView.setVisibility(View.GONE);
								recordEmptyView.setVisibility(View.VISIBLE);
							}
							// The adapter is attached on the first page that returns data; later
							// pages only pass their data and isRefresh to it.
							if (recordListView.getAdapter() == null) {
								recordAdapter.setData(response.getData(), isRefresh);
								recordListView.setAdapter(recordAdapter);
							} else {
								recordAdapter.setData(response.getData(), isRefresh);
							}
						}
					}

				}

			}

			@Override
			protected PKRecord parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				PKRecord fromJson = null;
				Gson gson = new GsonBuilder().create();
				try {
					fromJson = gson.fromJson(rawJsonData, PKRecord.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return fromJson;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					PKRecord errorResponse) {
				// Both completion calls run whatever isRefresh was, and the empty view is shown
				// even when earlier pages are listed.
				ToastUtil.show(context, "网络连接超时，请重试");
				if (recordRefreshLayout != null) {
					recordRefreshLayout.refreshComplete();
					recordRefreshLayout.loadMoreComplete(true);
				}
				recordEmptyView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onStart() {
				super.onStart();
			}
		});

	}

	/**
	 * Stores the remaining PK time and shows the popup, without starting message 1;
	 * startQualifyingTimer does that. A null pkData keeps the previous value.
	 */
	public void showPkData(PKData pkData) {
		if (pkData != null) {
			countdownSeconds = pkData.getRemaintime();
		}
		show();

	}

	/**
	 * 开始匹配
	 */
	public void startMatch() {
		// Asks the server to start matching. Code 200 swaps start for cancel, shows the timer
		// label and starts message 2 at 1 second. Any other code, or a null response, only shows a
		// toast.
		SignedHttpClient client = new SignedHttpClient();
		client.get("http://api.liveshow.example/live/roompk/match", null, new BaseJsonHttpResponseHandler<BaseResultInfo>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
				if (response != null) {
					if (response.getCode() == 200) {
						startMatchButton.setVisibility(View.GONE);
						cancelMatchButton.setVisibility(View.VISIBLE);
						ToastUtil.show(NineShowApplication.applicationContext, "正在匹配中");
						matchTimerText.setVisibility(View.VISIBLE);
						startMatchTimer(0);
					} else {
						ToastUtil.show(NineShowApplication.applicationContext, "匹配失败 :" + response.getMessage());
					}
				} else {
					ToastUtil.show(NineShowApplication.applicationContext, "匹配失败");
				}
			}

			@Override
			protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				BaseResultInfo fromJson = null;
				Gson gson = new GsonBuilder().create();
				try {
					fromJson = gson.fromJson(rawJsonData, BaseResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					ToastUtil.show(context, "数据解析异常，请重试");
				}
				return fromJson;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					BaseResultInfo errorResponse) {
				ToastUtil.show(NineShowApplication.applicationContext, "网络请求失败!");
			}
		});

	}

	/**
	 * 取消匹配
	 */
	public void cancelMatch() {
		// On code 200, restores the start button and stops the match timer through
		// resetMatchState, which also repeats the button swap. Otherwise it only shows a toast.
		SignedHttpClient client = new SignedHttpClient();
		client.get("http://api.liveshow.example/live/roompk/cancelmatch", null, new BaseJsonHttpResponseHandler<BaseResultInfo>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
				if (response != null) {
					if (response.getCode() == 200) {
						startMatchButton.setVisibility(View.VISIBLE);
						cancelMatchButton.setVisibility(View.GONE);
						ToastUtil.show(NineShowApplication.applicationContext, "取消匹配成功");
						resetMatchState(true);
					} else {
						ToastUtil.show(NineShowApplication.applicationContext, "取消匹配失败 :" + response.getMessage());
					}
				} else {
					ToastUtil.show(NineShowApplication.applicationContext, "取消匹配失败");
				}
			}

			@Override
			protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				BaseResultInfo fromJson = null;
				Gson gson = new GsonBuilder().create();
				try {
					fromJson = gson.fromJson(rawJsonData, BaseResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					ToastUtil.show(context, "数据解析异常，请重试");
				}
				return fromJson;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					BaseResultInfo errorResponse) {
				ToastUtil.show(NineShowApplication.applicationContext, "网络请求失败!");
			}
		});

	}

	/**
	 * 获取邀请列表
	 */
	public void loadPkList() {
		// Reloads pending invites into pkList. Code 200 with a list replaces the contents and
		// attaches the adapter on first use. Code 400 empties the list, so the empty view shows.
		// Other codes and failures keep the list as it was.
		SignedHttpClient client = new SignedHttpClient();
		client.get("http://api.liveshow.example/live/roompk/getPkList", null, new BaseJsonHttpResponseHandler<PKListBean>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, PKListBean response) {
				if (null != response) {
					if (response.getCode() == 200 && response.getData().getPklist() != null) {

						pkList.clear();
						pkList.addAll(response.getData().getPklist());
						if (null == inviteAdapter) {
							// The adapter gets this window as its listener, which routes row
							// actions into respondToInvite.
							inviteAdapter = new PkListAdapter(context, pkList, PkCompetitionWindow.this);
							messageListView.setAdapter(inviteAdapter);
						} else {
							pkList.clear();
							pkList.addAll(response.getData().getPklist());
							inviteAdapter.notifyDataSetChanged();
						}
					} else if (response.getCode() == 400) {
						pkList.clear();
						// 清空列表
						if (null != inviteAdapter)
							inviteAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			protected PKListBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				PKListBean fromJson = null;
				Gson gson = new GsonBuilder().create();
				try {
					fromJson = gson.fromJson(rawJsonData, PKListBean.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					ToastUtil.show(context, "数据解析异常，请重试");
				}
				return fromJson;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					PKListBean errorResponse) {
				ToastUtil.show(NineShowApplication.applicationContext, "网络连接失败!请重试!");
			}
		});
	}

	/**
	 * 显示倒计时视图
	 */
	public void showInviteCountdown(PKData pkData) {
		// Switches the invite page and the qualifying page into the running-PK state: the
		// countdown rows are shown and the start, cancel and match buttons hidden. It sets the
		// seconds but does not start message 1.
		if (null != pkData) {
			countdownSeconds = pkData.getRemaintime();
		}
		countdownLayout.setVisibility(View.VISIBLE);
		buttonsLayout.setVisibility(View.GONE);
		sendingInviteText.setVisibility(View.GONE);
		qualifyCountdownLayout.setVisibility(View.VISIBLE);
		if (matchButtonsLayout != null)
			matchButtonsLayout.setVisibility(View.GONE);
	}

	/**
	 * 重置倒计时view
	 */
	public void resetCountdownViews() {
		// Reverses showInviteCountdown, and also restores the start-PK button and hides the cancel
		// button and the sending label. Message 1 calls it at zero, messages 2 and 3 call it when
		// their count is not positive, and resetPkState calls it.
		countdownLayout.setVisibility(View.GONE);
		buttonsLayout.setVisibility(View.VISIBLE);
		startPkButton.setVisibility(View.VISIBLE);
		cancelPkButton.setVisibility(View.GONE);
		sendingInviteText.setVisibility(View.GONE);
		qualifyCountdownLayout.setVisibility(View.GONE);
		if (matchButtonsLayout != null)
			matchButtonsLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 开始PK剩余时间倒计时
	 */
	public void startQualifyingTimer(int time) {
		// Removing pending message 1 first stops two tick loops from running at once, which would
		// make the count drop by two each second. The stored value is time - 1, so the first
		// number shown is one below the argument.
		countdownHandler.removeMessages(1);
		int t = time - 1;
		countdownSeconds = t;
		countdownHandler.sendEmptyMessage(1);
	}

	/**
	 * 开始匹配计时
	 */
	public void startMatchTimer(int time) {
		// Uses the same restart guard for message 2. The count starts at time + 1, so
		// startMatchTimer(0) first shows 1 second. The buttons are swapped here too, so calling it
		// alone also puts the page in the matching state.
		countdownHandler.removeMessages(2);
		matchSeconds = time + 1;
		countdownHandler.sendEmptyMessage(2);
		startMatchButton.setVisibility(View.GONE);
		cancelMatchButton.setVisibility(View.VISIBLE);

	}

	/**
	 * 重置匹配状态
	 *
	 * @param tag 是否同时恢复匹配按钮 true:是
	 */
	public void resetMatchState(boolean tag) {
		// Always stops message 2, hides the timer label and zeroes the count; tag only controls
		// the button swap.
		if (tag) {
			cancelMatchButton.setVisibility(View.GONE);
			startMatchButton.setVisibility(View.VISIBLE);
		}
		countdownHandler.removeMessages(2);
		matchTimerText.setVisibility(View.GONE);
		matchSeconds = 0;
	}

	/**
	 * 开始发起的计时
	 */
	public void startPkSendTimer(int time) {
		// Shows the sending label and restarts message 3 from time + 1.
		sendingInviteText.setVisibility(View.VISIBLE);
		countdownHandler.removeMessages(3);
		int t = time + 1;
		pkSendSeconds = t;
		countdownHandler.sendEmptyMessage(3);
	}

	/**
	 * 隐藏正在发起pk提示信息
	 */
	public void hideSendingInvite() {
		// Stops message 3 and hides the match label, zeroing matchSeconds without removing message
		// 2. A pending match tick then sees 0 and resets both the match views and the countdown
		// views.
		sendingInviteText.setVisibility(View.GONE);
		countdownHandler.removeMessages(3);
		matchTimerText.setVisibility(View.GONE);
		matchSeconds = 0;
	}

	/**
	 * 重置pk状态
	 */
	public void resetPkState() {
		// Sends the cancel request and resets the views at once, without waiting for the reply. If
		// the reply has code 200, cancelPkInvite's success handler applies the same button state
		// again.
		cancelPkInvite();
		resetCountdownViews();
		startPkButton.setVisibility(View.VISIBLE);
		cancelPkButton.setVisibility(View.GONE);
		sendingInviteText.setVisibility(View.GONE);

	}

	/**
	 * 关闭弹窗，处理不必要的事件
	 */
	public void dismissPopup() {
		// Removing all callbacks and messages stops the three timers and any pending invite-list
		// reload before the popup closes. Dismissing the popup then fires the dismiss listener set
		// in initPopup.
		if (countdownHandler != null) {
			countdownHandler.removeCallbacksAndMessages(null);
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

	}


	/**
	 * Keeps pkDuration and the radio text colours in step with the duration group; checked IDs
	 * other than the two radios are ignored.
	 */
	private class TimeCheckedListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
			if (time15Radio.getId() == checkedId) {
				pkDuration = 15;
				time15Radio.setTextColor(group.getContext().getResources().getColor(R.color.pk_ranking_list_tab_text_checked));
				time30Radio.setTextColor(group.getContext().getResources().getColor(R.color.pk_ranking_list_tab_text_normal));
			} else if (time30Radio.getId() == checkedId) {
				pkDuration = 30;
				time30Radio.setTextColor(group.getContext().getResources().getColor(R.color.pk_ranking_list_tab_text_checked));
				time15Radio.setTextColor(group.getContext().getResources().getColor(R.color.pk_ranking_list_tab_text_normal));
			}
		}
	}

	/**
	 * All-anchors shows the only-mode checkbox and hides the room-ID inputs, and specific-anchor
	 * does the reverse. sendPkInvite reads the radios directly, so this listener only changes
	 * visibility and colours.
	 */
	private class TargetCheckedListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
			if (targetAllRadio.getId() == checkedId) {
				checkboxLayout.setVisibility(View.VISIBLE);
				targetInputLayout.setVisibility(View.GONE);
				targetAllRadio.setTextColor(group.getContext().getResources().getColor(R.color.pk_ranking_list_tab_text_checked));
				targetSomeoneRadio.setTextColor(group.getContext().getResources().getColor(R.color.pk_ranking_list_tab_text_normal));
			} else if (targetSomeoneRadio.getId() == checkedId) {
				checkboxLayout.setVisibility(View.GONE);
				targetInputLayout.setVisibility(View.VISIBLE);
				targetSomeoneRadio.setTextColor(group.getContext().getResources().getColor(R.color.pk_ranking_list_tab_text_checked));
				targetAllRadio.setTextColor(group.getContext().getResources().getColor(R.color.pk_ranking_list_tab_text_normal));
			}
		}
	}
}
