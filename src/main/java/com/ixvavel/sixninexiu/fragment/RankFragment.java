/*
 * Shows three leaderboards in one fragment: star anchors, rich users and gifts. The user picks a
 * board from a popup under the title button and pages through its periods with a
 * NoScrollViewPager. loadRank and loadGiftRank fetch JSON with signed POST requests, parse it into
 * RankBean and Gift lists, and bind it into pages inflated once. The star and rich boards share
 * four period pages; the gift board has two. The fields mode, currentTab and
 * tabSel0/tabSel1/tabSel2 track the board and tab on screen. Rich and gift data load only on first
 * display, guarded by needLoadRich and needLoadGift.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.GiftListAdapter;
import com.ixvavel.sixninexiu.adapter.RankListAdapter2;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.Anchor;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.Gift;
import com.ixvavel.sixninexiu.bean.RankBean;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsReporter;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜
 */
public class RankFragment extends Fragment implements OnClickListener {

	// 排行榜模式
	/** 注意，按大类型归类 **/
	private final int boardArtist = 0; // 明星排行榜
	private final int boardRich = 1; // 富商排行榜
	private final int boardGift = 2; // 礼物排行榜
	private final int periodCurrent = 0; // 本期
	private final int periodPrevious = 1; // 上期
	/**
	 * These tab indexes are final ints with constant initializers, so they are compile-time
	 * constants, which lets onHeadClick use them as case labels in its switch on currentTab.
	 */
	private final int tabDayIndex = 0; // 排行榜日榜
	private final int tabWeekIndex = 1; // 排行榜周榜
	private final int tabMonthIndex = 2; // 排行榜月榜
	private final int tabTotalIndex = 3; // 排行榜总榜
	// 排行榜当前模式
	private final int modeArtist = 0; // 明星
	private final int modeRich = 1; // 富豪
	private final int modeGift = 2; // 礼物
	/**
	 * The board now on screen, set only at the end of showArtistBoard, showRichBoard and
	 * showGiftBoard. onPageSelected, updateTabStyleCurrent, the list click handlers and
	 * onHeadClick all branch on it, and loadRank checks it before drawing rich data.
	 */
	private int mode = modeArtist;
	/**
	 * Index of the page shown in the pager: 0 to 3 on the star and rich boards, 0 or 1 on the gift
	 * board. onHeadClick reads it to choose the period list for a tapped top-three head.
	 */
	private int currentTab = 0; // 当前页
	/**
	 * needLoadRich and needLoadGift start true so the first visit to those boards fetches data;
	 * each is cleared after a parsed response, and later visits bind from the cached lists.
	 */
	private boolean needLoadRich = true, needLoadGift = true, needLoadArtist = true; // 是否需要加载新数据

	/**
	 * Remembered tab per board: tabSel0 for star, tabSel1 for rich, tabSel2 for gift.
	 * updateTabStyle writes the current board's value, and each show method returns the pager to
	 * it.
	 */
	private int tabSel0 = 0; // 明星
	private int tabSel1 = 0; // 富商
	private int tabSel2 = 0; // 礼物

	/**
	 * Collects the twelve top-three head views of the day, week, month and total pages, three per
	 * page, so bindPageClicks can register this fragment as their click listener in one loop.
	 */
	private List<CircularImageView> headViews = new ArrayList<CircularImageView>();
	private List<ListView> listViews = new ArrayList<ListView>();

	/**
	 * Read from the host activity's intent in initViews; when true, the back arrow is shown and
	 * finishes the activity on click.
	 */
	private boolean showBackBtn = false;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

	}

	/**
	 * Builds the whole view tree only on the first call and returns the cached rootView
	 * afterwards, so pages, adapters and loaded lists survive view recreation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is null only before the first build; onDestroyView detaches it but keeps the
		// reference.
		if (rootView == null) {
			rootView = inflater.inflate(
								R.layout.ns_rank, container, false);

			// The page lists must exist before initViews, which appends the inflated pages to
			// them.
			dayPages = new ArrayList<RelativeLayout>();
			giftPages = new ArrayList<RelativeLayout>();

			initViews(rootView);
			// Must run after initViews, because headViews is empty until initViews fills it.
			bindPageClicks();
			// Requests the star board. Its success handler binds all four pages and calls
			// showArtistBoard(0), which sets the title, tab labels and mode.
			loadRank("0");
			// Built after initViews; the title click listener set there checks popupWindow for
			// null, so a tap before this line does nothing.
			initPopup();
		}

		// 重设默认值
		tabSel0 = 0;
		tabSel1 = 0;
		tabSel2 = 0;
		updateTabStyle(currentTab, mode);
		viewPager.setCurrentItem(currentTab);
		return rootView;
	}

	// 从父布局中移除缓存的根视图
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A view can only be attached to one parent. Detaching the cached rootView lets the next
		// onCreateView return it to a new container without an IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
	}

	/**
	 * Registers this fragment as the click listener of every collected head view; onClick then
	 * dispatches by view id.
	 */
	private void bindPageClicks() {
		for (int n = 0; n < headViews.size(); n++) {
			headViews.get(n).setOnClickListener(this);
		}
	}

	private ImageView titleBack;
	private TextView titleButton;
	private ListView popListView;
	private RankPopupAdapter popAdapter;
	private PopupWindow popupWindow;
	private NoScrollViewPager viewPager;
	private RelativeLayout dayPage, weekPage, monthPage, superPage, giftPage, giftPage2;
	private TextView tabDay, tabWeek, tabMonth, tabTotal;
	/**
	 * rootView is the cached root inflated from ns_rank. line2 and line3 are dividers hidden on
	 * the gift board, which has only two tabs.
	 */
	private View line2, line3, rootView;
	private ImageView headerImage;
	private boolean pagesReady;
	private RankPagerAdapter rankPagerAdapter, giftPagerAdapter;
	private TranslateAnimation slideAnim;
	private int tempIndexA, tempIndexB;

	// 当日排行榜
	private LinearLayout dayTwoLayout, dayOneLayout, dayThreeLayout,
		dayTopLayout;
	private ListView dayList;
	// 头像
	private CircularImageView dayOneHead, dayTwoHead, dayThreeHead;
	// 昵称
	private TextView dayOneName, dayTwoName, dayThreeName;
	// 贡献值
	private TextView dayOneMoney, dayTwoMoney, dayThreeMoney;
	private TextView daySpareText;

	// 周排行榜
	private LinearLayout weekTwoLayout, weekOneLayout, weekThreeLayout,
		weekTopLayout;
	private ListView weekList;
	// 头像
	private CircularImageView weekOneHead, weekTwoHead, weekThreeHead;
	// 昵称
	private TextView weekOneName, weekTwoName, weekThreeName;
	// 贡献值
	private TextView weekOneMoney, weekTwoMoney, weekThreeMoney;
	private TextView weekSpareText;

	// 月排行榜
	private LinearLayout monthTwoLayout, monthOneLayout, monthThreeLayout,
		monthTopLayout;
	private ListView monthList;
	// 头像
	private CircularImageView monthOneHead, monthTwoHead, monthThreeHead;
	// 昵称
	private TextView monthOneName, monthTwoName, monthThreeName;
	// 贡献值
	private TextView monthOneMoney, monthTwoMoney, monthThreeMoney;
	private TextView monthSpareText;

	// 总排行榜
	private LinearLayout superTwoLayout, superOneLayout, superThreeLayout,
		superTopLayout;
	private ListView superList;
	// 头像
	private CircularImageView superOneHead, superTwoHead, superThreeHead;
	// 昵称
	private TextView superOneName, superTwoName, superThreeName;
	// 贡献值
	private TextView superOneMoney, superTwoMoney, superThreeMoney;
	private TextView superSpareText;

	// 礼物排行 本期
	private LinearLayout giftTwoLayout, giftOneLayout, giftThreeLayout,
		giftTopLayout;
	private CircularImageView giftOneHead, giftTwoHead, giftThreeHead;
	private TextView giftOneName, giftTwoName, giftThreeName;
	private TextView giftOneMoney, giftTwoMoney, giftThreeMoney;

	// 礼物排行 上期
	private LinearLayout gift2TwoLayout, gift2OneLayout, gift2ThreeLayout,
		gift2TopLayout;
	private CircularImageView gift2OneHead, gift2TwoHead, gift2ThreeHead;
	private TextView gift2OneName, gift2TwoName, gift2ThreeName;
	private TextView gift2OneMoney, gift2TwoMoney, gift2ThreeMoney;

	/**
	 * Pages handed to the pager adapters. dayPages holds day, week, month and total, in tab-index
	 * order, and serves both the star and rich boards. giftPages holds the current and previous
	 * gift pages.
	 */
	private List<RelativeLayout> dayPages;
	private List<RelativeLayout> giftPages;

	/**
	 * Index of the board last picked in the popup: 0 star, 1 rich, 2 gift. bindAnchorTop3 uses it
	 * to choose whether the text under each name is the room id or the account number.
	 */
	private int sortType; // 当前排行榜类型

	private ListView giftList, giftList2;
	private View loadingView;

	/**
	 * Per-period anchor lists, filled by loadRank from response keys "1" to "4" for day, week,
	 * month and total.
	 */
	private RankBean richRanks = new RankBean(); // 富豪排行榜
	private RankBean artistRanks = new RankBean(); // 明星排行榜
	/**
	 * receivedGifts is filled from response key "2" and shown on the previous-period page.
	 * sentGifts is filled from key "1" and shown on the current-period page.
	 */
	private ArrayList<Gift> receivedGifts = new ArrayList<Gift>(); // 上期
	private ArrayList<Gift> sentGifts = new ArrayList<Gift>(); // 本期

	/**
	 * Titles for the four period pages of the star and rich boards; the order must match dayPages.
	 */
	private String[] timeTabTitles = { "日榜", "周榜", "月榜", "总榜" }; // 明星 富豪
	/**
	 * periodTitles labels the two gift pages. boardTitles supplies both the popup rows and the
	 * title text, so a popup position equals a board index.
	 */
	private String[] periodTitles = { "本期", "上期" }, boardTitles = { "明星排行榜", "富豪排行榜", "礼物排行榜" };

	/**
	 * Binds every view reference, inflates the six rank pages and wires the pager. It must run
	 * before any bind or show method, since they write into these fields without null checks.
	 */
	private void initViews(View rootView) {
		loadingView = rootView.findViewById(R.id.loading_layout);
		// The fragment may be detached; in that case showBackBtn keeps its default false.
		if (getActivity() != null) {
			showBackBtn = getActivity().getIntent().getBooleanExtra("showBackBtn",
					false);
		}
		titleBack = (ImageView) rootView.findViewById(R.id.title_back);
		// The back arrow is visible only when the host activity asked for it; otherwise it also
		// gets no listener.
		if (showBackBtn) {
			titleBack.setVisibility(View.VISIBLE);
			titleBack.setOnClickListener(this);
		}
		rootView.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
		viewPager = (NoScrollViewPager) rootView.findViewById(R.id.rankviewpager);

		titleButton = (TextView) rootView.findViewById(R.id.rank_topbtn);
		// Needs titleButton assigned on the line above, because the listener is attached to it
		// directly.
		initTitleClick();
		// 当日排行榜
		dayPage = (RelativeLayout) LayoutInflater.from(this.getActivity())
				.inflate(R.layout.rank_list2, null);
		// All six pages inflate the same rank_list2 layout, so their child views share ids.
		// onClick relies on that by reading the podium slot from the id and the period from
		// currentTab.
		dayTwoLayout = (LinearLayout) dayPage.findViewById(R.id.rank_two);
		dayOneLayout = (LinearLayout) dayPage.findViewById(R.id.rank_one);
		dayThreeLayout = (LinearLayout) dayPage.findViewById(R.id.rank_three);
		dayTopLayout = (LinearLayout) dayPage.findViewById(R.id.rank_top_three);

		// Rows open a live room only on the star board; rich rows ignore taps.
		dayList = (ListView) dayPage.findViewById(R.id.lv_rank);
		dayList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// After detach there is no activity to start the room from.
				if (getActivity() == null) {
					return;
				}
				if (mode != modeArtist) {
					return;
				}
				// A row position is treated as continuing after the three header entries. Row 0
				// maps to list index 3, the fourth-ranked anchor, and row 2 to index 5.
				if (artistRanks.getDayRank() != null && artistRanks.getDayRank().size() >= 3) {
					AnchorInfo anchor = new AnchorInfo();
					anchor.setRid((artistRanks.getDayRank().get(position + 3)
							.getRoomId()));
					// status "1" from the response marks the anchor as live and becomes status 1;
					// any other value becomes 0.
					anchor.setStatus(artistRanks.getDayRank().get(position + 3)
							.getIsPlay().equals("1") ? 1 : 0);
					Bundle bundle = new Bundle();
					// The live room screen receives the anchor under the key "mb_anchor" through
					// CommonUtils.startLiveRoom.
					bundle.putSerializable("mb_anchor", anchor);
					CommonUtils.startLiveRoom(
							getActivity(),
							bundle);
				}

			}
		});
		listViews.add(dayList);
		// 当日榜头像
		dayTwoHead = (CircularImageView) dayPage
				.findViewById(R.id.rank_two_head);
		// The star and rich page heads are resized through CommonUtils.setViewSize; the gift page
		// heads are left at their layout size.
		CommonUtils.setViewSize(dayTwoHead, 45);
		// The heads are added in slot order two, one, three. bindPageClicks only needs the set of
		// views, not this order.
		headViews.add(dayTwoHead);
		dayTwoName = (TextView) dayPage.findViewById(R.id.rank_two_name);
		dayTwoMoney = (TextView) dayPage.findViewById(R.id.rank_two_money);

		dayOneHead = (CircularImageView) dayPage
				.findViewById(R.id.rank_one_head);
		CommonUtils.setViewSize(dayOneHead, 45);
		headViews.add(dayOneHead);
		dayOneName = (TextView) dayPage.findViewById(R.id.rank_one_name);
		dayOneMoney = (TextView) dayPage.findViewById(R.id.rank_one_money);

		dayThreeHead = (CircularImageView) dayPage
				.findViewById(R.id.rank_three_head);
		CommonUtils.setViewSize(dayThreeHead, 45);
		headViews.add(dayThreeHead);
		dayThreeName = (TextView) dayPage.findViewById(R.id.rank_three_name);
		dayThreeMoney = (TextView) dayPage.findViewById(R.id.rank_three_money);

		// 周排行榜
		weekPage = (RelativeLayout) LayoutInflater.from(this.getActivity())
				.inflate(R.layout.rank_list2, null);
		weekTwoLayout = (LinearLayout) weekPage.findViewById(R.id.rank_two);
		weekOneLayout = (LinearLayout) weekPage.findViewById(R.id.rank_one);
		weekThreeLayout = (LinearLayout) weekPage.findViewById(R.id.rank_three);
		weekTopLayout = (LinearLayout) weekPage.findViewById(R.id.rank_top_three);

		weekList = (ListView) weekPage.findViewById(R.id.lv_rank);
		// Same as the day handler but reads the week list, so the row at position p opens entry p
		// + 3 of the week ranking.
		weekList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (getActivity() == null) {
					return;
				}
				if (mode != modeArtist) {
					return;
				}
				if (artistRanks.getWeekRank() != null && artistRanks.getWeekRank().size() >= 3) {
					AnchorInfo anchor = new AnchorInfo();
					anchor.setRid((artistRanks.getWeekRank().get(position + 3)
							.getRoomId()));
					anchor.setStatus(artistRanks.getWeekRank().get(position + 3)
							.getIsPlay().equals("1") ? 1 : 0);
					Bundle bundle = new Bundle();
					bundle.putSerializable("mb_anchor", anchor);
					CommonUtils.startLiveRoom(
							getActivity(),
							bundle);
				}

			}
		});
		listViews.add(weekList);
		// 周排行榜头像
		weekTwoHead = (CircularImageView) weekPage
				.findViewById(R.id.rank_two_head);
		CommonUtils.setViewSize(weekTwoHead, 45);
		headViews.add(weekTwoHead);
		weekTwoName = (TextView) weekPage.findViewById(R.id.rank_two_name);
		weekTwoMoney = (TextView) weekPage.findViewById(R.id.rank_two_money);

		weekOneHead = (CircularImageView) weekPage
				.findViewById(R.id.rank_one_head);
		CommonUtils.setViewSize(weekOneHead, 45);
		headViews.add(weekOneHead);
		weekOneName = (TextView) weekPage.findViewById(R.id.rank_one_name);
		weekOneMoney = (TextView) weekPage.findViewById(R.id.rank_one_money);

		weekThreeHead = (CircularImageView) weekPage
				.findViewById(R.id.rank_three_head);
		CommonUtils.setViewSize(weekThreeHead, 45);
		headViews.add(weekThreeHead);
		weekThreeName = (TextView) weekPage.findViewById(R.id.rank_three_name);
		weekThreeMoney = (TextView) weekPage
				.findViewById(R.id.rank_three_money);

		// 月排行榜
		monthPage = (RelativeLayout) LayoutInflater.from(this.getActivity())
				.inflate(R.layout.rank_list2, null);
		monthTwoLayout = (LinearLayout) monthPage.findViewById(R.id.rank_two);
		monthOneLayout = (LinearLayout) monthPage.findViewById(R.id.rank_one);
		monthThreeLayout = (LinearLayout) monthPage
				.findViewById(R.id.rank_three);
		monthTopLayout = (LinearLayout) monthPage.findViewById(R.id.rank_top_three);

		monthList = (ListView) monthPage.findViewById(R.id.lv_rank);
		// Month variant of the row handler; the row at position p opens entry p + 3 of the month
		// ranking, on the star board only.
		monthList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (getActivity() == null) {
					return;
				}
				if (mode != modeArtist) {
					return;
				}
				if (artistRanks.getMonthRank() != null && artistRanks.getMonthRank().size() >= 3) {
					AnchorInfo anchor = new AnchorInfo();
					anchor.setRid((artistRanks.getMonthRank().get(position + 3)
							.getRoomId()));
					anchor.setStatus(artistRanks.getMonthRank().get(position + 3)
							.getIsPlay().equals("1") ? 1 : 0);
					Bundle bundle = new Bundle();
					bundle.putSerializable("mb_anchor", anchor);
					CommonUtils.startLiveRoom(
							getActivity(),
							bundle);
				}

			}
		});
		// Month page heads, resized and registered exactly like the day and week heads.
		monthTwoHead = (CircularImageView) monthPage
				.findViewById(R.id.rank_two_head);
		CommonUtils.setViewSize(monthTwoHead, 45);
		headViews.add(monthTwoHead);
		monthTwoName = (TextView) monthPage.findViewById(R.id.rank_two_name);
		monthTwoMoney = (TextView) monthPage.findViewById(R.id.rank_two_money);

		monthOneHead = (CircularImageView) monthPage
				.findViewById(R.id.rank_one_head);
		CommonUtils.setViewSize(monthOneHead, 45);
		headViews.add(monthOneHead);
		monthOneName = (TextView) monthPage.findViewById(R.id.rank_one_name);
		monthOneMoney = (TextView) monthPage.findViewById(R.id.rank_one_money);

		monthThreeHead = (CircularImageView) monthPage
				.findViewById(R.id.rank_three_head);
		CommonUtils.setViewSize(monthThreeHead, 45);
		headViews.add(monthThreeHead);
		monthThreeName = (TextView) monthPage
				.findViewById(R.id.rank_three_name);
		monthThreeMoney = (TextView) monthPage
				.findViewById(R.id.rank_three_money);

		// 总排行榜
		superPage = (RelativeLayout) LayoutInflater.from(this.getActivity())
				.inflate(R.layout.rank_list2, null);
		superTwoLayout = (LinearLayout) superPage.findViewById(R.id.rank_two);
		superOneLayout = (LinearLayout) superPage.findViewById(R.id.rank_one);
		superThreeLayout = (LinearLayout) superPage
				.findViewById(R.id.rank_three);
		superTopLayout = (LinearLayout) superPage.findViewById(R.id.rank_top_three);

		superList = (ListView) superPage.findViewById(R.id.lv_rank);
		// Total variant of the row handler; the row at position p opens entry p + 3 of the
		// all-time star ranking.
		superList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (getActivity() == null) {
					return;
				}
				if (mode != modeArtist) {
					return;
				}
				if (artistRanks.getSuperRank() != null && artistRanks.getSuperRank().size() >= 3) {
					AnchorInfo anchor = new AnchorInfo();
					anchor.setRid((artistRanks.getSuperRank().get(position + 3)
							.getRoomId()));
					anchor.setStatus(artistRanks.getSuperRank()
							.get(position + 3).getIsPlay().equals("1") ? 1 : 0);
					Bundle bundle = new Bundle();
					bundle.putSerializable("mb_anchor", anchor);
					CommonUtils.startLiveRoom(
							getActivity(),
							bundle);
				}

			}
		});
		listViews.add(superList);
		// 总排行榜头像
		superTwoHead = (CircularImageView) superPage
				.findViewById(R.id.rank_two_head);
		CommonUtils.setViewSize(superTwoHead, 45);
		headViews.add(superTwoHead);
		superTwoName = (TextView) superPage.findViewById(R.id.rank_two_name);
		superTwoMoney = (TextView) superPage.findViewById(R.id.rank_two_money);

		superOneHead = (CircularImageView) superPage
				.findViewById(R.id.rank_one_head);
		CommonUtils.setViewSize(superOneHead, 45);
		headViews.add(superOneHead);
		superOneName = (TextView) superPage.findViewById(R.id.rank_one_name);
		superOneMoney = (TextView) superPage.findViewById(R.id.rank_one_money);

		superThreeHead = (CircularImageView) superPage
				.findViewById(R.id.rank_three_head);
		CommonUtils.setViewSize(superThreeHead, 45);
		headViews.add(superThreeHead);
		superThreeName = (TextView) superPage
				.findViewById(R.id.rank_three_name);
		superThreeMoney = (TextView) superPage
				.findViewById(R.id.rank_three_money);

		// 礼物排行 本期
		giftPage = (RelativeLayout) LayoutInflater.from(this.getActivity())
				.inflate(R.layout.rank_list2, null);
		// The gift pages get no row listeners and their heads are not added to headViews, so
		// tapping a gift entry does nothing.
		giftTwoLayout = (LinearLayout) giftPage.findViewById(R.id.rank_two);
		giftOneLayout = (LinearLayout) giftPage.findViewById(R.id.rank_one);
		giftThreeLayout = (LinearLayout) giftPage.findViewById(R.id.rank_three);
		giftTopLayout = (LinearLayout) giftPage.findViewById(R.id.rank_top_three);

		giftList = (ListView) giftPage.findViewById(R.id.lv_rank);
		giftTwoHead = (CircularImageView) giftPage
				.findViewById(R.id.rank_two_head);
		giftTwoName = (TextView) giftPage.findViewById(R.id.rank_two_name);
		giftTwoMoney = (TextView) giftPage.findViewById(R.id.rank_two_money);
		giftOneHead = (CircularImageView) giftPage
				.findViewById(R.id.rank_one_head);
		giftOneName = (TextView) giftPage.findViewById(R.id.rank_one_name);
		giftOneMoney = (TextView) giftPage.findViewById(R.id.rank_one_money);
		giftThreeHead = (CircularImageView) giftPage
				.findViewById(R.id.rank_three_head);
		giftThreeName = (TextView) giftPage.findViewById(R.id.rank_three_name);
		giftThreeMoney = (TextView) giftPage
				.findViewById(R.id.rank_three_money);

		// 礼物排行 上期
		giftPage2 = (RelativeLayout) LayoutInflater.from(this.getActivity())
				.inflate(R.layout.rank_list2, null);
		// Second gift page, bound to receivedGifts under the previous-period tab.
		gift2TwoLayout = (LinearLayout) giftPage2.findViewById(R.id.rank_two);
		gift2OneLayout = (LinearLayout) giftPage2.findViewById(R.id.rank_one);
		gift2ThreeLayout = (LinearLayout) giftPage2
				.findViewById(R.id.rank_three);
		gift2TopLayout = (LinearLayout) giftPage2.findViewById(R.id.rank_top_three);

		giftList2 = (ListView) giftPage2.findViewById(R.id.lv_rank);
		gift2TwoHead = (CircularImageView) giftPage2
				.findViewById(R.id.rank_two_head);
		gift2TwoName = (TextView) giftPage2.findViewById(R.id.rank_two_name);
		gift2TwoMoney = (TextView) giftPage2.findViewById(R.id.rank_two_money);
		gift2OneHead = (CircularImageView) giftPage2
				.findViewById(R.id.rank_one_head);
		gift2OneName = (TextView) giftPage2.findViewById(R.id.rank_one_name);
		gift2OneMoney = (TextView) giftPage2.findViewById(R.id.rank_one_money);
		gift2ThreeHead = (CircularImageView) giftPage2
				.findViewById(R.id.rank_three_head);
		gift2ThreeName = (TextView) giftPage2
				.findViewById(R.id.rank_three_name);
		gift2ThreeMoney = (TextView) giftPage2
				.findViewById(R.id.rank_three_money);

		/*
		 * 当天，周，月，总排行榜及礼物排行榜的页面
		 */
		dayPages.add(dayPage);
		// Pager position equals tab index: 0 day, 1 week, 2 month, 3 total, which is the order
		// onPageSelected maps to currentTab.
		dayPages.add(weekPage);
		dayPages.add(monthPage);
		dayPages.add(superPage);
		// Position 0 is the current period and 1 the previous, matching periodTitles and the two
		// visible gift tabs.
		giftPages.add(giftPage);
		giftPages.add(giftPage2);

		// The same four tab views serve every board. updateTabTexts relabels or hides them, and
		// the click cases in onClick move the pager to their index.
		tabDay = (TextView) rootView.findViewById(R.id.rank_button01);
		tabDay.setOnClickListener(this);
		tabWeek = (TextView) rootView.findViewById(R.id.rank_button02);
		tabWeek.setOnClickListener(this);
		tabMonth = (TextView) rootView.findViewById(R.id.rank_button03);
		tabMonth.setOnClickListener(this);
		tabTotal = (TextView) rootView.findViewById(R.id.rank_button04);
		tabTotal.setOnClickListener(this);

		line2 = rootView.findViewById(R.id.line2);
		line3 = rootView.findViewById(R.id.line3);
		pagesReady = false;
		// Built once and reattached by showArtistBoard and showRichBoard, because showGiftBoard
		// swaps in another adapter.
		rankPagerAdapter = new RankPagerAdapter(dayPages, timeTabTitles);
		viewPager.setAdapter(rankPagerAdapter);
		// Keeps the tab highlight and currentTab in step when the page changes, whether by a tab
		// tap or a programmatic setCurrentItem.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int selctItem) {
				// On the star and rich boards the page index is copied into currentTab.
				// updateTabStyle also records it into that board's tabSel, so reopening the board
				// returns to this page.
				if (mode == modeArtist && artistRanks != null) {
					updateTabStyle(selctItem, mode);
					switch (selctItem) {
					case 0:
						currentTab = tabDayIndex;
						break;
					case 1:
						currentTab = tabWeekIndex;
						break;
					case 2:
						currentTab = tabMonthIndex;
						break;
					case 3:
						currentTab = tabTotalIndex;
						break;
					}
				} else if (mode == modeRich && richRanks != null) {
					updateTabStyle(selctItem, mode);
					switch (selctItem) {
					case 0:
						currentTab = tabDayIndex;
						break;
					case 1:
						currentTab = tabWeekIndex;
						break;
					case 2:
						currentTab = tabMonthIndex;
						break;
					case 3:
						currentTab = tabTotalIndex;
						break;
					}
				} else if (mode == modeGift) {
					updateTabStyle(selctItem, mode);
					switch (selctItem) {
					case 0:
						// 本期
						if (sentGifts != null) {
							currentTab = 0;
						}
						break;
					case 1:
						// 上期
						if (receivedGifts != null) {
							currentTab = 1;
						}
						break;
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	/**
	 * 明星 富商 前三名
	 */
	private void bindAnchorTop3(ArrayList<Anchor> sortList, CircularImageView twoHead, TextView twohead_name,
			TextView twohead_social, CircularImageView oneHead, TextView oneHead_name, TextView oneHead_social, CircularImageView threeHead, TextView threeHead_name,
			TextView threeHead_social, LinearLayout twoLayout, LinearLayout oneLayout, LinearLayout threeLayout) {
		// Fills the three podium slots from the first three anchors of a ranking; the arguments
		// come in slot order two, one, three. An empty or null list changes nothing. A slot is
		// only ever made visible here, never hidden again.
		if (sortList != null && sortList.size() > 0) {
			// 显示1号位信息
			oneLayout.setVisibility(View.VISIBLE);
			NineShowApplication.displayImage(oneHead, sortList.get(0).getAvatar120());
			oneHead_name.setText(sortList.get(0).getNickName());
			// sortType 0 (star) shows the room id under the name, and 1 (rich) shows the account
			// number. Any other value leaves the text as it was.
			if (sortType == 0) {
				oneHead_social.setText(sortList.get(0).getRoomId());
			} else if (sortType == 1) {
				oneHead_social.setText(sortList.get(0).getUserNum());
			}
			// 显示2号位信息
			if (sortList != null && sortList.size() > 1) {
				twoLayout.setVisibility(View.VISIBLE);
				NineShowApplication.displayImage(twoHead, sortList.get(1).getAvatar120());
				twohead_name.setText(sortList.get(1).getNickName());
				if (sortType == 0) {
					twohead_social.setText(sortList.get(1).getRoomId());
				} else if (sortType == 1) {
					twohead_social.setText(sortList.get(1).getUserNum());
				}
			}
			// 显示3号位信息
			if (sortList != null && sortList.size() > 2) {
				threeLayout.setVisibility(View.VISIBLE);
				NineShowApplication.displayImage(threeHead, sortList.get(2).getAvatar120());
				threeHead_name.setText(sortList.get(2).getNickName());
				if (sortType == 0) {
					threeHead_social.setText(sortList.get(2).getRoomId());
				} else if (sortType == 1) {
					threeHead_social.setText(sortList.get(2).getUserNum());
				}
			}
		}
	}

	/**
	 * 礼物排行 前三名
	 */
	private void bindGiftTop3(ArrayList<Gift> sortList, CircularImageView twoHead, TextView twohead_name,
			TextView twohead_social, CircularImageView oneHead, TextView oneHead_name, TextView oneHead_social, CircularImageView threeHead, TextView threeHead_name,
			TextView threeHead_social, LinearLayout twoLayout, LinearLayout oneLayout, LinearLayout threeLayout) {
		// Same podium layout for gifts: the gift icon, the receiver's name, and the gift count in
		// place of the id text.
		if (sortList != null && sortList.size() > 0) {
			// 显示1号位信息
			oneLayout.setVisibility(View.VISIBLE);
			NineShowApplication.displayImage(oneHead, sortList.get(0).getIconUrl());
			oneHead_name.setText(sortList.get(0).getReceiveName());

			oneHead_social.setText(sortList.get(0).getGiftCount());

			// 显示2号位信息
			if (sortList != null && sortList.size() > 1) {
				twoLayout.setVisibility(View.VISIBLE);
				NineShowApplication.displayImage(twoHead, sortList.get(1).getIconUrl());
				twohead_name.setText(sortList.get(1).getReceiveName());

				twohead_social.setText(sortList.get(1).getGiftCount());

			}
			// 显示3号位信息
			if (sortList != null && sortList.size() > 2) {
				threeLayout.setVisibility(View.VISIBLE);
				NineShowApplication.displayImage(threeHead, sortList.get(2).getIconUrl());
				threeHead_name.setText(sortList.get(2).getReceiveName());

				threeHead_social.setText(sortList.get(2).getGiftCount());

			}
		}
	}

	/**
	 * The selected tab gets common_color_11 text on a public_selece_textcolor background; every
	 * other tab gets public_selece_textcolor text on white_bg. The index is then stored in the
	 * tabSel field of the given board.
	 */
	private void updateTabStyle(int sel, int type) {
		if (type == modeArtist) {
			switch (sel) {
			case 0:
				tabDay.setTextColor(getResources().getColor(R.color.common_color_11));
				tabDay.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				tabWeek.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabWeek.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabMonth.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabMonth.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabTotal.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabTotal.setBackgroundColor(getResources().getColor(R.color.white_bg));
				break;
			case 1:
				tabDay.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabDay.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabWeek.setTextColor(getResources().getColor(R.color.common_color_11));
				tabWeek.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				tabMonth.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabMonth.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabTotal.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabTotal.setBackgroundColor(getResources().getColor(R.color.white_bg));
				break;
			case 2:
				tabDay.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabDay.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabWeek.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabWeek.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabMonth.setTextColor(getResources().getColor(R.color.common_color_11));
				tabMonth.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				tabTotal.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabTotal.setBackgroundColor(getResources().getColor(R.color.white_bg));
				break;
			case 3:
				tabDay.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabDay.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabWeek.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabWeek.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabMonth.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabMonth.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabTotal.setTextColor(getResources().getColor(R.color.common_color_11));
				tabTotal.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				break;

			default:
				break;
			}
			// Recorded even for an index outside 0 to 3, where no colors change.
			tabSel0 = sel;
		} else if (type == modeRich) {
			switch (sel) {
			case 0:
				tabDay.setTextColor(getResources().getColor(R.color.common_color_11));
				tabDay.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				tabWeek.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabWeek.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabMonth.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabMonth.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabTotal.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabTotal.setBackgroundColor(getResources().getColor(R.color.white_bg));
				break;
			case 1:
				tabDay.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabDay.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabWeek.setTextColor(getResources().getColor(R.color.common_color_11));
				tabWeek.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				tabMonth.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabMonth.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabTotal.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabTotal.setBackgroundColor(getResources().getColor(R.color.white_bg));
				break;
			case 2:
				tabDay.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabDay.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabWeek.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabWeek.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabMonth.setTextColor(getResources().getColor(R.color.common_color_11));
				tabMonth.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				tabTotal.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabTotal.setBackgroundColor(getResources().getColor(R.color.white_bg));
				break;
			case 3:
				tabDay.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabDay.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabWeek.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabWeek.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabMonth.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabMonth.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabTotal.setTextColor(getResources().getColor(R.color.common_color_11));
				tabTotal.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				break;

			default:
				break;
			}
			tabSel1 = sel;
		} else {
			switch (sel) {
			case 0:
				tabDay.setTextColor(getResources().getColor(R.color.common_color_11));
				tabDay.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				tabWeek.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabWeek.setBackgroundColor(getResources().getColor(R.color.white_bg));
				break;
			case 1:
				tabDay.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabDay.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabWeek.setTextColor(getResources().getColor(R.color.common_color_11));
				tabWeek.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				break;
			}
			tabSel2 = sel;
		}
	}

	/**
	 * 初始化title点击事件
	 */
	public void initTitleClick() {
		// Toggles the board popup. popupWindow stays null until initPopup runs, and until then
		// taps do nothing.
		titleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					} else {
						// Shown below the title button, shifted by 30 on the y axis.
						popupWindow.showAsDropDown(titleButton, 0, 30);
					}
				}
			}
		});
	}

	// 请求网络数据
	private void loadRank(final String type) {

		// A new client and empty params per request. type "0" picks the star endpoint, "1" the
		// rich endpoint, and any other value the gift endpoint. Only "0" and "1" results are
		// stored below.
		SignedHttpClient client = new SignedHttpClient();
		RequestParams params = new RequestParams();
		String url = type.equals("0") ? "http://api.livesite.example/rank/getartistrank"
				: type.equals("1") ? "http://api.livesite.example/rank/getrichrank"
				: "http://api.livesite.example/rank/getgiftrank";

		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// Shows the loading overlay; both onSuccess and onFailure hide it again.
				loadingView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  String responseString) {

				loadingView.setVisibility(View.GONE);
				if (responseString != null) {
					try {
						JSONObject json = new JSONObject(responseString);
						// "data" maps period keys "1" to "4" onto day, week, month and total
						// arrays. A missing key leaves that period's list empty rather than null.
						JSONObject objJson = json.getJSONObject("data");
						if (objJson != null) {

							ArrayList<Anchor> dayArray = new ArrayList<Anchor>();
							ArrayList<Anchor> weekArray = new ArrayList<Anchor>();
							ArrayList<Anchor> monthArray = new ArrayList<Anchor>();
							ArrayList<Anchor> superArray = new ArrayList<Anchor>();
							// 日排行榜
							if (objJson.has("1")) {
								JSONArray dayJson = objJson.getJSONArray("1");
								for (int n = 0; n < dayJson.length(); n++) {
									JSONObject obj = dayJson.getJSONObject(n);
									Anchor anchor = parseAnchor(obj);
									dayArray.add(anchor);
								}
							}

							// 周排行榜
							if (objJson.has("2")) {
								JSONArray weekJson = objJson.getJSONArray("2");
								for (int j = 0; j < weekJson.length(); j++) {
									JSONObject obj2 = weekJson.getJSONObject(j);
									Anchor anchor2 = parseAnchor(obj2);
									weekArray.add(anchor2);
								}
							}
							// 月排行榜
							if (objJson.has("3")) {
								JSONArray monthJson = objJson.getJSONArray("3");
								for (int k = 0; k < monthJson.length(); k++) {
									JSONObject obj3 = monthJson.getJSONObject(k);
									Anchor anchor3 = parseAnchor(obj3);
									monthArray.add(anchor3);
								}
							}
							// 总排行榜
							if (objJson.has("4")) {
								JSONArray superJson = objJson.getJSONArray("4");
								for (int l = 0; l < superJson.length(); l++) {
									JSONObject obj4 = superJson.getJSONObject(l);
									Anchor anchor4 = parseAnchor(obj4);
									superArray.add(anchor4);
								}
							}
							// Stores the star lists and draws all four pages at once, so switching
							// tabs needs no further request.
							if (type.equals("0")) {
								artistRanks.setDayRank(dayArray);
								artistRanks.setWeekRank(weekArray);
								artistRanks.setMonthRank(monthArray);
								artistRanks.setSuperRank(superArray);

								dayTopLayout.setVisibility(View.VISIBLE);
								bindAnchorTop3(artistRanks.getDayRank(), dayTwoHead, dayTwoName, dayTwoMoney,
										dayOneHead, dayOneName, dayOneMoney,
										dayThreeHead, dayThreeName, dayThreeMoney,
										dayTwoLayout, dayOneLayout, dayThreeLayout);
								// The third RankListAdapter2 argument is true for star lists here
								// and false for rich lists below.
								RankListAdapter2 adapter = new RankListAdapter2(getActivity(), artistRanks.getDayRank(), true);
								dayList.setAdapter(adapter);

								weekTopLayout.setVisibility(View.VISIBLE);
								bindAnchorTop3(artistRanks.getWeekRank(), weekTwoHead, weekTwoName, weekTwoMoney,
										weekOneHead, weekOneName, weekOneMoney,
										weekThreeHead, weekThreeName, weekThreeMoney,
										weekTwoLayout, weekOneLayout, weekThreeLayout);
								RankListAdapter2 adapter2 = new RankListAdapter2(getActivity(), artistRanks.getWeekRank(), true);
								weekList.setAdapter(adapter2);

								monthTopLayout.setVisibility(View.VISIBLE);
								bindAnchorTop3(artistRanks.getMonthRank(), monthTwoHead, monthTwoName, monthTwoMoney,
										monthOneHead, monthOneName, monthOneMoney,
										monthThreeHead, monthThreeName, monthThreeMoney,
										monthTwoLayout, monthOneLayout, monthThreeLayout);
								RankListAdapter2 adapter3 = new RankListAdapter2(getActivity(), artistRanks.getMonthRank(), true);
								monthList.setAdapter(adapter3);

								superTopLayout.setVisibility(View.VISIBLE);
								bindAnchorTop3(artistRanks.getSuperRank(), superTwoHead, superTwoName, superTwoMoney,
										superOneHead, superOneName, superOneMoney,
										superThreeHead, superThreeName, superThreeMoney,
										superTwoLayout, superOneLayout, superThreeLayout);
								RankListAdapter2 adapter4 = new RankListAdapter2(getActivity(), artistRanks.getSuperRank(), true);
								superList.setAdapter(adapter4);
								// showArtistBoard binds the same lists again, then sets the title,
								// tab labels, mode and page. A star response therefore always
								// leaves the star board on screen.
								needLoadArtist = false;
								showArtistBoard(0);
							}
							// Stores the rich lists. They are written into the same page views the
							// star board uses, but only while the rich board is shown.
							if (type.equals("1")) {
								richRanks.setDayRank(dayArray);
								richRanks.setWeekRank(weekArray);
								richRanks.setMonthRank(monthArray);
								richRanks.setSuperRank(superArray);
								// showRichBoard sets mode to modeRich right after starting this
								// request, so this check fails only if the user changed boards
								// before the response came.
								if (mode == modeRich) {

								dayTopLayout.setVisibility(View.VISIBLE);
								bindAnchorTop3(richRanks.getDayRank(), dayTwoHead, dayTwoName, dayTwoMoney,
										dayOneHead, dayOneName, dayOneMoney,
										dayThreeHead, dayThreeName, dayThreeMoney,
										dayTwoLayout, dayOneLayout, dayThreeLayout);
								RankListAdapter2 adapter = new RankListAdapter2(getActivity(), richRanks.getDayRank(), false);
								dayList.setAdapter(adapter);

								weekTopLayout.setVisibility(View.VISIBLE);
								bindAnchorTop3(richRanks.getWeekRank(), weekTwoHead, weekTwoName, weekTwoMoney,
										weekOneHead, weekOneName, weekOneMoney,
										weekThreeHead, weekThreeName, weekThreeMoney,
										weekTwoLayout, weekOneLayout, weekThreeLayout);
								RankListAdapter2 adapter2 = new RankListAdapter2(getActivity(), richRanks.getWeekRank(), false);
								weekList.setAdapter(adapter2);

								monthTopLayout.setVisibility(View.VISIBLE);
								bindAnchorTop3(richRanks.getMonthRank(), monthTwoHead, monthTwoName, monthTwoMoney,
										monthOneHead, monthOneName, monthOneMoney,
										monthThreeHead, monthThreeName, monthThreeMoney,
										monthTwoLayout, monthOneLayout, monthThreeLayout);
								RankListAdapter2 adapter3 = new RankListAdapter2(getActivity(), richRanks.getMonthRank(), false);
								monthList.setAdapter(adapter3);

								superTopLayout.setVisibility(View.VISIBLE);
								bindAnchorTop3(richRanks.getSuperRank(), superTwoHead, superTwoName, superTwoMoney,
										superOneHead, superOneName, superOneMoney,
										superThreeHead, superThreeName, superThreeMoney,
										superTwoLayout, superOneLayout, superThreeLayout);
								RankListAdapter2 adapter4 = new RankListAdapter2(getActivity(), richRanks.getSuperRank(), false);
								superList.setAdapter(adapter4);
								}
								// Cleared even when nothing was drawn; the next showRichBoard then
								// binds these cached lists instead of fetching again.
								needLoadRich = false;
							}
						} else {
							// An error reply is expected to carry its text under "message";
							// loadGiftRank reads "msg" instead.
							String msg = json.getString("message");
							CommonUtils.showToast(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}



			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {
				// Every transport failure produces the same timeout toast, whatever the status
				// code.
				loadingView.setVisibility(View.GONE);
				CommonUtils.showToast("网络连接超时");
			}
		});
	}

	// 礼物排行榜网络请求
	private void loadGiftRank(final String type) {

		// Always posts to the gift endpoint; the response fills both gift periods at once.
		SignedHttpClient client = new SignedHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.livesite.example/rank/getgiftrank";

		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				loadingView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  String responseString) {

				loadingView.setVisibility(View.GONE);
				if (responseString != null) {
					try {
						JSONObject json = new JSONObject(responseString);
						JSONObject objJson = json.getJSONObject("data");
						if (objJson != null) {

							// Key "2" fills receivedGifts for the previous-period page. The list
							// is cleared first so repeated loads do not append duplicates.
							if (objJson.has("2")) {
								JSONArray dayJson = objJson.getJSONArray("2");
								receivedGifts.clear();
								for (int n = 0; n < dayJson.length(); n++) {
									JSONObject obj = dayJson.getJSONObject(n);
									Gift gift = new Gift();
									// The icon address is built by placing the gift's gid between
									// a fixed prefix and ".png".
									gift.setIconUrl("http://static.livecdn.example/resource/mobile/image/gift/mgift" + obj.optString("gid")
											+ ".png");
									gift.setReceiveName(obj.optString("nickname"));
									gift.setCredit(obj.optString("wealthlevel"));
									gift.setGiftCount(obj.optString("giftnum"));
									gift.setGiftName(obj.optString("giftname"));
									gift.setValuse(obj.optString("value"));
									receivedGifts.add(gift);
								}
							}

							// Key "1" fills sentGifts for the current-period page, cleared first
							// in the same way.
							if (objJson.has("1")) {
								JSONArray weekJson = objJson.getJSONArray("1");
								sentGifts.clear();
								for (int j = 0; j < weekJson.length(); j++) {
									JSONObject obj2 = weekJson.getJSONObject(j);
									Gift gift = new Gift();
									gift.setIconUrl("http://static.livecdn.example/resource/mobile/image/gift/mgift" + obj2.optString("gid")
											+ ".png");
									gift.setReceiveName(obj2.optString("nickname"));
									gift.setCredit(obj2.optString("wealthlevel"));
									gift.setGiftCount(obj2.optString("giftnum"));
									gift.setGiftName(obj2.optString("giftname"));
									gift.setValuse(obj2.optString("value"));
									sentGifts.add(gift);
								}
							}
							// Both gift pages are bound on every successful response, whichever
							// page is showing.
							giftTopLayout.setVisibility(View.VISIBLE);
							bindGiftTop3(sentGifts, giftTwoHead, giftTwoName, giftTwoMoney,
									giftOneHead, giftOneName, giftOneMoney,
									giftThreeHead, giftThreeName, giftThreeMoney,
									giftTwoLayout, giftOneLayout, giftThreeLayout);
							GiftListAdapter adapter = new GiftListAdapter(
									getActivity(), sentGifts);
							giftList.setAdapter(adapter);

							gift2TopLayout.setVisibility(View.VISIBLE);
							bindGiftTop3(receivedGifts, gift2TwoHead, gift2TwoName, gift2TwoMoney,
									gift2OneHead, gift2OneName, gift2OneMoney,
									gift2ThreeHead, gift2ThreeName, gift2ThreeMoney,
									gift2TwoLayout, gift2OneLayout, gift2ThreeLayout);
							GiftListAdapter adapter2 = new GiftListAdapter(getActivity(), receivedGifts);
							giftList2.setAdapter(adapter2);
							// Later visits to the gift board bind the cached lists without a
							// request.
							needLoadGift = false;
						} else {
							// The gift endpoint's error text is read from "msg".
							String msg = json.getString("msg");
							CommonUtils.showToast(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {
				loadingView.setVisibility(View.GONE);
				CommonUtils.showToast("网络连接超时");
			}
		});
	}

	/**
	 * Builds an Anchor from one ranking entry. creditlevel and accountid default to "0" when
	 * absent; the other fields use optString, which returns an empty string for a missing key.
	 * Returns null only when a JSONException is thrown.
	 */
	public Anchor parseAnchor(JSONObject obj) {
		try {
			Anchor anchor = new Anchor();
			anchor.setNickName(obj.optString("nickname"));
			anchor.setRoomId(obj.has("rid") ? obj.getString("rid") : "0");
			anchor.setCredit(obj.has("creditlevel") ? obj
					.optString("creditlevel") : "0");
			anchor.setUserNum((obj.has("accountid") ? obj
					.optString("accountid") : "0"));
			anchor.setAvatar120(obj.optString("headimage120"));
			anchor.setWeath(obj.optString("wealthlevel"));
			anchor.setTotal(obj.optString("value"));
			anchor.setRoomId(obj.optString("rid"));
			// This status string is what the click handlers compare with "1" to mark an anchor as
			// live.
			anchor.setIsPlay(obj.optString("status"));
			anchor.setDetail(obj.optString("describle"));
			anchor.setUid(obj.optString("uid"));
			anchor.setPublicnotice(obj.optString("publicnotice"));
			return anchor;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 页面统计
	@Override
	public void onPause() {
		// Paired with onPageStart in onResume, so the stats reporter records how long the ranking
		// page was visible.
		super.onPause();
		StatsReporter.onPageEnd("排行榜");
	}

	// 页面统计
	@Override
	public void onResume() {
		super.onResume();
		StatsReporter.onPageStart("排行榜");
	}

	/**
	 * 初始化Popup window
	 */
	private void initPopup() {
		// Inflated from the activity, so this must run while the fragment is attached, as it does
		// in onCreateView.
		View popView = getActivity().getLayoutInflater().inflate(
				R.layout.rank_poplayout, null);
		popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		// PopupWindow relies on a background drawable to dismiss on outside touches, which
		// setOutsideTouchable asks for.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popListView = (ListView) popView.findViewById(R.id.rank_pop_listview);
		// One row per entry of boardTitles: 0 star, 1 rich, 2 gift.
		popAdapter = new RankPopupAdapter(getActivity(), boardTitles);
		popListView.setAdapter(popAdapter);
		popListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Set before the show method runs, so bindAnchorTop3 inside it already uses the
				// new board's id field.
				sortType = position;
				switch (position) {
				case 0:
					// 明星排行榜
					showArtistBoard(position);
					break;
				case 1:
					// 富豪排行榜
					showRichBoard(position);
					break;
				case 2:
					// 礼物排行榜 (本期, 上期)
					showGiftBoard(position);
					break;
				}
				// Dismissed after every pick, including the board already on screen, which is
				// rebound anyway.
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 根据板块更新Views, 避免代码冗余
	 *
	 * @param sel
	 */
	private void showArtistBoard(int sel) {
		// Star data is loaded at creation, so this only rebinds. The order matters: labels,
		// adapter, page binding, then mode, then tab style, because updateTabStyleCurrent reads
		// mode.
		updateTitle(sel);
		// 日榜, 周榜, 月榜, 总榜
		updateTabTexts(sel);
		// Reattaches the four-page adapter that showGiftBoard may have replaced.
		viewPager.setAdapter(rankPagerAdapter);

		// Rebinding is needed because the rich board writes into these same page views.
		bindAnchorTop3(artistRanks.getDayRank(), dayTwoHead, dayTwoName, dayTwoMoney,
				dayOneHead, dayOneName, dayOneMoney,
				dayThreeHead, dayThreeName, dayThreeMoney,
				dayTwoLayout, dayOneLayout, dayThreeLayout);
		RankListAdapter2 adapter = new RankListAdapter2(getActivity(), artistRanks.getDayRank(), true);
		dayList.setAdapter(adapter);

		bindAnchorTop3(artistRanks.getWeekRank(), weekTwoHead, weekTwoName, weekTwoMoney,
				weekOneHead, weekOneName, weekOneMoney,
				weekThreeHead, weekThreeName, weekThreeMoney,
				weekTwoLayout, weekOneLayout, weekThreeLayout);
		RankListAdapter2 adapter2 = new RankListAdapter2(getActivity(), artistRanks.getWeekRank(), true);
		weekList.setAdapter(adapter2);

		bindAnchorTop3(artistRanks.getMonthRank(), monthTwoHead, monthTwoName, monthTwoMoney,
				monthOneHead, monthOneName, monthOneMoney,
				monthThreeHead, monthThreeName, monthThreeMoney,
				monthTwoLayout, monthOneLayout, monthThreeLayout);
		RankListAdapter2 adapter3 = new RankListAdapter2(getActivity(), artistRanks.getMonthRank(), true);
		monthList.setAdapter(adapter3);

		bindAnchorTop3(artistRanks.getSuperRank(), superTwoHead, superTwoName, superTwoMoney,
				superOneHead, superOneName, superOneMoney,
				superThreeHead, superThreeName, superThreeMoney,
				superTwoLayout, superOneLayout, superThreeLayout);
		RankListAdapter2 adapter4 = new RankListAdapter2(getActivity(), artistRanks.getSuperRank(), true);
		superList.setAdapter(adapter4);

		// Example: star board left on the week tab (tabSel0 = 1). Returning here highlights the
		// week tab, sets currentTab to 1 and moves the pager to page 1.
		mode = modeArtist;
		updateTabStyleCurrent(currentTab, tabSel0);
		viewPager.setCurrentItem(tabSel0);
	}

	/**
	 * 根据板块更新Views, 避免代码冗余
	 *
	 * @param sel
	 */
	private void showRichBoard(int sel) {
		// The same page views as the star board, filled with rich lists and the non-star adapter
		// flag.
		updateTitle(sel);
		updateTabTexts(sel);
		viewPager.setAdapter(rankPagerAdapter);
		// First visit: loadRank("1") draws the pages later from its callback, because mode is
		// already modeRich when the response arrives. Later visits bind the cached lists directly.
		if (needLoadRich)
			loadRank("1");
		else {

			bindAnchorTop3(richRanks.getDayRank(), dayTwoHead, dayTwoName, dayTwoMoney,
					dayOneHead, dayOneName, dayOneMoney,
					dayThreeHead, dayThreeName, dayThreeMoney,
					dayTwoLayout, dayOneLayout, dayThreeLayout);
			RankListAdapter2 adapter = new RankListAdapter2(getActivity(), richRanks.getDayRank(), false);
			dayList.setAdapter(adapter);

			bindAnchorTop3(richRanks.getWeekRank(), weekTwoHead, weekTwoName, weekTwoMoney,
					weekOneHead, weekOneName, weekOneMoney,
					weekThreeHead, weekThreeName, weekThreeMoney,
					weekTwoLayout, weekOneLayout, weekThreeLayout);
			RankListAdapter2 adapter2 = new RankListAdapter2(getActivity(), richRanks.getWeekRank(), false);
			weekList.setAdapter(adapter2);

			bindAnchorTop3(richRanks.getMonthRank(), monthTwoHead, monthTwoName, monthTwoMoney,
					monthOneHead, monthOneName, monthOneMoney,
					monthThreeHead, monthThreeName, monthThreeMoney,
					monthTwoLayout, monthOneLayout, monthThreeLayout);
			RankListAdapter2 adapter3 = new RankListAdapter2(getActivity(), richRanks.getMonthRank(), false);
			monthList.setAdapter(adapter3);

			bindAnchorTop3(richRanks.getSuperRank(), superTwoHead, superTwoName, superTwoMoney,
					superOneHead, superOneName, superOneMoney,
					superThreeHead, superThreeName, superThreeMoney,
					superTwoLayout, superOneLayout, superThreeLayout);
			RankListAdapter2 adapter4 = new RankListAdapter2(getActivity(), richRanks.getSuperRank(), false);
			superList.setAdapter(adapter4);
		}

		// Set before the response can arrive, which is what makes loadRank's mode check pass for
		// this board.
		mode = modeRich;
		updateTabStyleCurrent(currentTab, tabSel1);
		viewPager.setCurrentItem(tabSel1);
	}

	/**
	 * 根据板块更新Views, 避免代码冗余
	 *
	 * @param sel
	 */
	private void showGiftBoard(int sel) {
		// Hides the month and total tabs and relabels the first two as current and previous period
		// before the pager switches to the gift pages.
		updateTitle(sel);
		updateTabTexts(sel);
		// 礼物
		if (needLoadGift)
			loadGiftRank("3");
		else {
			giftTopLayout.setVisibility(View.VISIBLE);
			bindGiftTop3(sentGifts, giftTwoHead, giftTwoName, giftTwoMoney,
					giftOneHead, giftOneName, giftOneMoney,
					giftThreeHead, giftThreeName, giftThreeMoney,
					giftTwoLayout, giftOneLayout, giftThreeLayout);
			GiftListAdapter adapter = new GiftListAdapter(getActivity(), sentGifts);
			giftList.setAdapter(adapter);

			gift2TopLayout.setVisibility(View.VISIBLE);
			bindGiftTop3(receivedGifts, gift2TwoHead, gift2TwoName, gift2TwoMoney,
					gift2OneHead, gift2OneName, gift2OneMoney,
					gift2ThreeHead, gift2ThreeName, gift2ThreeMoney,
					gift2TwoLayout, gift2OneLayout, gift2ThreeLayout);
			GiftListAdapter adapter2 = new GiftListAdapter(getActivity(), receivedGifts);
			giftList2.setAdapter(adapter2);
		}
		// A new two-page adapter is built on each visit to the gift board. The star and rich
		// boards reuse rankPagerAdapter.
		giftPagerAdapter = new RankPagerAdapter(giftPages, periodTitles);
		viewPager.setAdapter(giftPagerAdapter);

		mode = modeGift;
		// Restores the remembered gift tab (0 or 1) and makes it currentTab.
		updateTabStyleCurrent(currentTab, tabSel2);
		viewPager.setCurrentItem(tabSel2);
	}

	/**
	 * Highlights the tab at index selected, using the two-tab scheme on the gift board and the
	 * four-tab scheme otherwise, then stores selected in currentTab. It does not write any tabSel
	 * field.
	 */
	private void updateTabStyleCurrent(int sel, int selected) {
		if (mode == modeGift) {
			switch (selected) {
			case 0:
				tabDay.setTextColor(getResources().getColor(R.color.common_color_11));
				tabDay.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				tabWeek.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabWeek.setBackgroundColor(getResources().getColor(R.color.white_bg));
				break;
			case 1:
				tabDay.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabDay.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabWeek.setTextColor(getResources().getColor(R.color.common_color_11));
				tabWeek.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				break;
			}
		} else {
			switch (selected) {
			case 0:
				tabDay.setTextColor(getResources().getColor(R.color.common_color_11));
				tabDay.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				tabWeek.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabWeek.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabMonth.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabMonth.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabTotal.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabTotal.setBackgroundColor(getResources().getColor(R.color.white_bg));
				break;
			case 1:
				tabDay.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabDay.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabWeek.setTextColor(getResources().getColor(R.color.common_color_11));
				tabWeek.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				tabMonth.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabMonth.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabTotal.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabTotal.setBackgroundColor(getResources().getColor(R.color.white_bg));
				break;
			case 2:
				tabDay.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabDay.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabWeek.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabWeek.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabMonth.setTextColor(getResources().getColor(R.color.common_color_11));
				tabMonth.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				tabTotal.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabTotal.setBackgroundColor(getResources().getColor(R.color.white_bg));
				break;
			case 3:
				tabDay.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabDay.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabWeek.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabWeek.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabMonth.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabMonth.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabTotal.setTextColor(getResources().getColor(R.color.common_color_11));
				tabTotal.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				break;
			}
		}
		// The board switch leaves currentTab at the restored index even before the pager reports
		// the change.
		currentTab = selected;
	}

	/**
	 * Boards 0 and 1 show all four tabs and both dividers and restore the first two labels. Board
	 * 2 hides the month and total tabs and their dividers and relabels the first two.
	 */
	private void updateTabTexts(int sel) {
		switch (sel) {
		case 0:
			tabDay.setVisibility(View.VISIBLE);
			tabWeek.setVisibility(View.VISIBLE);
			tabMonth.setVisibility(View.VISIBLE);
			tabTotal.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
			line3.setVisibility(View.VISIBLE);
			tabDay.setText("日榜");
			tabWeek.setText("周榜");
			break;
		case 1:
			tabDay.setVisibility(View.VISIBLE);
			tabWeek.setVisibility(View.VISIBLE);
			tabMonth.setVisibility(View.VISIBLE);
			tabTotal.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
			line3.setVisibility(View.VISIBLE);
			tabDay.setText("日榜");
			tabWeek.setText("周榜");
			break;
		case 2:
			tabMonth.setVisibility(View.GONE);
			tabTotal.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			tabDay.setText("本期");
			tabWeek.setText("上期");
			break;
		}
	}

	/**
	 * Sets the title button to the board name; indexes outside 0 to 2 leave it unchanged.
	 */
	private void updateTitle(int sel) {
		if (titleButton != null) {
			switch (sel) {
			case 0:
				titleButton.setText(boardTitles[0]);
				break;
			case 1:
				titleButton.setText(boardTitles[1]);
				break;
			case 2:
				titleButton.setText(boardTitles[2]);
				break;
			}
		}
	}

	/**
	 * Serves pages built in advance instead of creating them: instantiateItem attaches a stored
	 * page and returns it as its own key.
	 */
	class RankPagerAdapter extends PagerAdapter {

		private List<RelativeLayout> pageViews;
		private String[] titles;

		public RankPagerAdapter(List<RelativeLayout> listViews, String[] sData) {

			this.pageViews = listViews;
			titles = sData;
		}

		@Override
		public CharSequence getPageTitle(int pos) {
			// Titles are indexed by page position; both uses pass a title array as long as the
			// page list (4 and 4, 2 and 2).
			return titles[pos];
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			// The key returned by instantiateItem is the page view itself, so identity comparison
			// is enough.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {

			return pageViews.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// The page is detached but kept in pageViews, with its bound data, for the next
			// instantiateItem.
			container.removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// A page must have no parent when added; destroyItem detaches it before the pager asks
			// for it again.
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}
	}

	// TOP3点击事件
	@Override
	public void onClick(View v) {
		// Because every period page reuses the same ids, the head id only gives the podium slot;
		// onHeadClick takes the period from currentTab.
		switch (v.getId()) {
			case R.id.title_back:
				if (getActivity() != null) {
					getActivity().finish();
				}
				break;
		// Slot two is list index 1, slot one index 0 and slot three index 2.
		case R.id.rank_two_head:
			onHeadClick(1);
			break;
		case R.id.rank_one_head:
			onHeadClick(0);
			break;
		case R.id.rank_three_head:
			onHeadClick(2);
			break;

		// The tab buttons only move the pager; onPageSelected then restyles the tabs and updates
		// currentTab.
		case R.id.rank_button01:
			viewPager.setCurrentItem(0);
			break;

		case R.id.rank_button02:
			viewPager.setCurrentItem(1);
			break;

		case R.id.rank_button03:
			viewPager.setCurrentItem(2);
			break;

		case R.id.rank_button04:
			viewPager.setCurrentItem(3);
			break;
		}
	}

	/**
	 * 前3点击进入房间
	 *
	 * @param index
	 */
	private void onHeadClick(int index) {
		// Heads open live rooms only on the star board; rich and gift heads ignore taps.
		if (mode == modeRich || mode == modeGift)
			return;
		// Example: on the month tab (currentTab 2), tapping the slot-three head opens entry 2 of
		// the month list if it has at least three entries.
		switch (currentTab) {
		case tabDayIndex:
			if (artistRanks.getDayRank() == null || artistRanks.getDayRank().size() == 0)
				break;
			if (artistRanks.getDayRank().size() > index)
				openAnchorRoom(artistRanks.getDayRank().get(index));
			break;
		case tabWeekIndex:
			if (artistRanks.getWeekRank() == null || artistRanks.getWeekRank().size() == 0)
				break;
			if (artistRanks.getWeekRank().size() > index)
				openAnchorRoom(artistRanks.getWeekRank().get(index));
			break;
		case tabMonthIndex:
			if (artistRanks.getMonthRank() == null || artistRanks.getMonthRank().size() == 0)
				break;
			if (artistRanks.getMonthRank().size() > index)
				openAnchorRoom(artistRanks.getMonthRank().get(index));
			break;

		case tabTotalIndex:
			if (artistRanks.getSuperRank() == null || artistRanks.getSuperRank().size() == 0)
				break;
			if (artistRanks.getSuperRank().size() > index)
				openAnchorRoom(artistRanks.getSuperRank().get(index));
			break;
		}
	}

	/**
	 * Opens the anchor's live room, passing the room id and live status in the same "mb_anchor"
	 * bundle the row handlers use.
	 */
	private void openAnchorRoom(Anchor anchor) {
		// A uid equal to the text "null" is skipped, as is a null anchor or a detached fragment.
		if (getActivity() == null || anchor == null || "null".equals(anchor.getUid()))
			return;
		// The room opens only when CommonUtils.checkUid accepts the uid.
		if (CommonUtils.checkUid(anchor.getUid())) {
			AnchorInfo info = new AnchorInfo();
			info.setRid(anchor.getRoomId());
			info.setStatus(anchor.getIsPlay().equals("1") ? 1 : 0);
			Bundle bundle = new Bundle();
			bundle.putSerializable("mb_anchor", info);
			CommonUtils.startLiveRoom(getActivity(),
					bundle);
		}
	}

	/**
	 * Lists the board names in the popup; the item click handler uses the row position directly as
	 * the board index.
	 */
	class RankPopupAdapter extends BaseAdapter {

		Context context;
		String[] items;

		public RankPopupAdapter(Context cont, String[] data) {
			this.context = cont;
			this.items = data;
		}

		@Override
		public int getCount() {

			return items.length;
		}

		@Override
		public Object getItem(int position) {

			// No data object is exposed; the item click handler works from the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard holder reuse: a new row is inflated only when convertView is null, and
			// otherwise its cached TextView is retitled.
			PopupViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new PopupViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.rank_popitem, null);
				viewHolder.titleView = (TextView) convertView
						.findViewById(R.id.rank_poptext);
				convertView.setTag(viewHolder);
			} else
				viewHolder = (PopupViewHolder) convertView.getTag();
			viewHolder.titleView.setText(this.items[position]);
			return convertView;
		}

		class PopupViewHolder {
			TextView titleView;
		}
	}
}
