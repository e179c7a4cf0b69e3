/*
 * Runs a zodiac betting game room. onCreate turns away anchor accounts and users below a wealth
 * threshold. A successful HTTP room entry then opens a chat connection and a game connection, and
 * both feed one Handler. Chat lines update the chat list, audience tab, moderation flags, gift
 * effects and the balances held on NineShowApplication.mUserBase. Game lines drive a countdown
 * timer, the bet panel, the ZodiacView wheel and a ten-entry result history; a round's winner
 * messages reach the chat only once the wheel reports it has stopped. exitRoom marks the room as
 * left, so the next onPause releases both connections.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.GameRecordAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.EnterRoomResultInfo;
import com.ixvavel.sixninexiu.bean.GameMessage;
import com.ixvavel.sixninexiu.bean.GameUserInfo;
import com.ixvavel.sixninexiu.bean.RedPacket;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.bean.ZodiacGiftInfo;
import com.ixvavel.sixninexiu.bean.ZodiacHistoryInfos;
import com.ixvavel.sixninexiu.bean.ZodiacHistoryItem;
import com.ixvavel.sixninexiu.bean.ZodiacPositionEntity;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsReporter;
import com.ixvavel.sixninexiu.common.util.AppInitHelper;
import com.ixvavel.sixninexiu.common.util.BetPanelController;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.CountdownTimer;
import com.ixvavel.sixninexiu.common.util.FaceHost;
import com.ixvavel.sixninexiu.common.util.FloatingGiftMessenger;
import com.ixvavel.sixninexiu.common.util.GameConnection;
import com.ixvavel.sixninexiu.common.util.GiftMarqueeController;
import com.ixvavel.sixninexiu.common.util.OccupySeatManager;
import com.ixvavel.sixninexiu.common.util.GiftViewManager;
import com.ixvavel.sixninexiu.common.util.LiveChatManager;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.LuckyGiftHelper;
import com.ixvavel.sixninexiu.common.util.RedPacketController;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.common.util.UserListManager;
import com.ixvavel.sixninexiu.setting.EffectSettingManager;
import com.ixvavel.sixninexiu.broadcast.EventBus;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.socket.ChatClient;
import com.ixvavel.sixninexiu.lib.socket.GameClient;
import com.ixvavel.sixninexiu.lib.view.ZodiacView;
import com.ixvavel.sixninexiu.login.LoginErrorHandler;
import com.ixvavel.sixninexiu.view.ResizeLayout;
import com.ixvavel.sixninexiu.view.TextViewRunway;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the tabs, toggles and popups, and as the FaceHost that the child
 * chat, viewer and more fragments and several helper classes call back into for room data, the
 * user list and layout changes.
 */
public class ZodiacFragment extends Fragment implements View.OnClickListener,FaceHost{

    private static String TAG = "ZodiacFragment";
    /**
     * handleBackKey posts this message after the first back press. When it arrives DELAY_EXIT_HINT
     * (2000) ms later it clears exitHintShown, so a second press exits only inside that window.
     */
    private static final int MSG_EXIT_HINT = 5001;
    private static final int DELAY_EXIT_HINT = 2000;

    private String logTag = "ZodiacFragment";
    /**
     * Set by exitRoom. onPause tears down the chat connection, game connection and countdown only
     * when this is true, so an ordinary pause leaves them running.
     */
    private boolean leftRoom = false;
    /**
     * True from the moment a posted setChatVisible runs until a posted restoreChatLayout runs;
     * isChatVisible reports it.
     */
    private boolean chatVisible = false;
    /**
     * Fixed room id, sent as the rid parameter of the enter request and returned by getRoomId.
     */
    private String roomId = "99001";
    /**
     * Assigned only inside handleEnterRoomResult after a successful entry. Until then it is null,
     * and the chat ban cases and several FaceHost methods read it.
     */
    private UserListManager userListManager = null;


    /**
     * Icon resource ids. The 104 result handler indexes this array with the inner wheel position
     * to fill one icon of the round summary message.
     */
    private int[] outerBetIcons = new int[]{R.drawable.zodiac_bets_horse,
            R.drawable.zodiac_bets_dog, R.drawable.zodiac_bets_horse, R.drawable.zodiac_bets_dog};
    /**
     * Twelve icon resource ids. The 104 result handler indexes this array with the outer wheel
     * position to fill the second icon of the round summary.
     */
    private int[] innerBetIcons = new int[]{R.drawable.zodiac_bets_dragon, R.drawable.zodiac_bets_big,
            R.drawable.zodiac_bets_mouse, R.drawable.zodiac_bets_sheep, R.drawable.zodiac_bets_snake,
            R.drawable.zodiac_bets_rabbit, R.drawable.zodiac_bets_tiger, R.drawable.zodiac_bets_small,
            R.drawable.zodiac_bets_monkey, R.drawable.zodiac_bets_cattle, R.drawable.zodiac_bets_chichen, R.drawable.zodiac_bets_pig};
    /**
     * Fourteen icon ids handed to GameRecordAdapter when the history popup opens with records.
     */
    private int[] historyIcons = new int[]{R.drawable.zodiac_bets_mouse, R.drawable.zodiac_bets_cattle,
            R.drawable.zodiac_bets_tiger, R.drawable.zodiac_bets_rabbit, R.drawable.zodiac_bets_dragon,
            R.drawable.zodiac_bets_snake, R.drawable.zodiac_bets_horse, R.drawable.zodiac_bets_sheep,
            R.drawable.zodiac_bets_monkey, R.drawable.zodiac_bets_chichen, R.drawable.zodiac_bets_dog,
            R.drawable.zodiac_bets_pig, R.drawable.zodiac_bets_big, R.drawable.zodiac_bets_small};

    private static final int MSG_UNUSED = 6666;

    /**
     * Both are obtained, initialised with messageHandler and connected in handleEnterRoomResult.
     * Every chat line and game line therefore lands in the same handler, told apart only by
     * msg.what.
     */
    private LiveChatManager liveChatManager;
    private GameConnection gameConnection;
    /**
     * Outer pager with three pages. Tabs 0 and 1 both sit on page 0, inside the chat fragment's
     * own inner pager; tabs 2 and 3 map to pages 1 and 2.
     */
    public ViewPager pager;
    /**
     * Backing store for ZodiacPagerAdapter. initViews fills slots 0 to 2, and the adapter's count
     * of three means getItem is asked only for those.
     */
    private Fragment[] pages = new Fragment[4];
    private LiveChatFragment chatTabFragment;
    private ViewerTabFragment viewerTabFragment;

    private LiveMoreFragment moreTabFragment;
    private ViewStub inputStub;
    private ViewStub luckDrawStub;
    private LinearLayout tabIndicatorLayout;
    private FrameLayout redPacketContainer, groupGiftContainer;
    private TextView chatTab;
    private TextView giftTab;
    private TextView audienceTab;
    private TextView moreTab;
    private View tabIndicator;
    private ViewStub giftShowStub;
    private GiftViewManager giftViewManager;
    private int screenWidth;
    /**
     * Logical tab 0 to 3 rather than a pager page. Several callers check it for 0 or 1 to decide
     * whether the chat list is on screen.
     */
    private int currentTab;
    /**
     * Zero until the first updateTabColors call copies screenWidth into it. indicatorOffset
     * divides it into four equal tab slots.
     */
    private int tabWidth;
    /**
     * Passed with screenWidth to the floating gift and floating text animations as the area they
     * move across.
     */
    private int videoHeight;
    private TextViewRunway marqueeView, runwayView;
    private GiftMarqueeController giftMarqueeController;
    private OccupySeatManager giftReceiveNotifier;
    private LuckyGiftHelper luckyGiftHelper;
    private FloatingGiftMessenger floatingGiftMessenger;
    private LinearLayout runwayContainer;
    private Dialog loadingDialog;
    private EffectSettingManager effectSwitch;
    /**
     * Previous logical tab. updateTabColors uses it as the start of an indicator animation and
     * then overwrites it.
     */
    private int selectedTab;
    private RedPacketController redPacketController;
    private boolean exitHintShown;
    TranslateAnimation tabSlideAnimation;
    /**
     * Pixel x at which the last indicator animation ended. The next updateTabIndicator animates
     * from here to the new offset.
     */
    private int indicatorPosition = 0;
    /**
     * Its layout params are swapped by setChatVisible (no anchor, height 0) and restoreChatLayout
     * (placed below the tab indicator).
     */
    private View chatPositionLayout;
    private RelativeLayout rootLayout;
    private LinearLayout historyEmptyView;

    private RoomInfo roomInfo;
    /**
     * Height reported by ResizeLayout when the soft keyboard opens. It is reset to 0 when the
     * keyboard hides, unless the lucky-gift panel was up and was closed instead.
     */
    private int keyboardHeight;
    private RelativeLayout videoRoot;

    private ImageView effectsToggle, historyButton;
    private LayoutInflater inflater;
    private ListView historyListView;
    private PopupWindow instructionPopup;
    private ImageView countdownDescription;
    private ImageView countdownTens;
    private ImageView countdownOnes;

    private int audienceCount;

    /**
     * Created on the first startCountdown call and restarted on later calls. One listener
     * therefore serves every round.
     */
    private CountdownTimer countdownTimer;
    /**
     * Marks that the draw phase has begun for the current countdown. The first tick inside the
     * last 18 seconds with this false stops betting and starts the wheel; later ticks skip that
     * step.
     */
    private boolean countdownPaused;
    /**
     * 本轮开奖消息集合
     */
    private List<ChatMessage> betMessages;
    /**
     * 外圈位置实体集合
     */
    private List<ZodiacPositionEntity> outerPositions;
    /**
     * 内圈位置实体集合
     */
    private List<ZodiacPositionEntity> innerPositions;
    /**
     * False while the wheel spins. The ZodiacView finish callback or a 111 resync sets it true,
     * and only then does the countdown forward the remaining seconds to the bet panel.
     */
    private boolean resultShown;
    private BetPanelController betController = null;
    private GameRecordAdapter historyAdapter;
    /**
     * Newest result first, cut back to ten entries on every 104 result, and replaced wholesale by
     * a successful loadBetRecords response.
     */
    private ArrayList<ZodiacHistoryItem> historyItems = new ArrayList<>();
   /**
    * Set by showHistory when the popup opens with no records. While an adapter exists, a 104
    * result that sees it true switches the popup from the empty view to the list.
    */
   private boolean historyEmpty = false;
    /**
     * Written inside the loadBetRecords parseResponse. An empty body leaves it at the previous
     * response, and that value is returned as the result.
     */
    private  ZodiacHistoryInfos historyInfos;

    /**
     * Delegates to getHostActivity, which is getActivity(), so this returns null whenever the
     * fragment is not attached.
     */
    @Override
    public Context getContext() {
        return getHostActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (NineShowApplication.mUserBase != null && NineShowApplication.mUserBase.getIs_anchor() == 1) {
            ToastUtil.show(getActivity(), "主播不允许进入游戏房！");
            exitRoom();
        }
        else if(NineShowApplication.mUserBase == null || NineShowApplication.mUserBase.getWealth()<742000){
            ToastUtil.show(getActivity(), "六富以下不允许进入该房间！");
            exitRoom();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("DeluxeRoomLiveFragment", "onActivityCreated");
        effectSwitch=new EffectSettingManager(getActivity());
        initZodiacView(getView());
        initViews(getView());
        loadZodiacPositions();
        enterRoom();
        // Built after the views exist because it needs marqueeView; chat case 25 forwards messages
        // to it.
        giftMarqueeController = new GiftMarqueeController(marqueeView, getActivity(), this);
        AppInitHelper.init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("DeluxeRoomLiveFragment", "onCreateView");
        // Inflated without a parent; the framework attaches the returned view to the container
        // itself.
        View v = inflater.inflate(R.layout.ns_zadiac_layout, null);
        return v;
    }

    /**
     * Manages two gift display slots. If slot one is idle, slot one is triggered. If slot one is
     * busy, slot two is triggered only when the queued gift's description differs from the slot's
     * last target and slot two is idle. Example: slot one shows a gift whose lastTarget equals
     * data, so nothing more is triggered.
     */
    private void refreshGiftHint(String data) {
        if (giftViewManager != null) {
            if (giftViewManager.firstSlotShowing) {
                if (TextUtils.isEmpty(giftViewManager.lastTarget) || !giftViewManager.lastTarget.equals(data)) {
                    if (!giftViewManager.secondSlotShowing) {
                        LogUtil.log("MBLiveGiftViewManager", "2号展示位   开始却消息");
                        giftViewManager.showGiftTip(GiftViewManager.MSG_SLOT_SECOND, "");
                    }
                }
            } else {
                LogUtil.log("MBLiveGiftViewManager", "1号展示位   开始消息");
                giftViewManager.showGiftTip(GiftViewManager.MSG_SLOT_FIRST, "");
            }
        }
    }

    /**
     * Binds the room's views, wires the tabs and the pager, builds the three child fragments,
     * installs the keyboard listener and paints the initial tab state.
     */
    private void initViews(View view) {

        inputStub = (ViewStub) view.findViewById(R.id.vs_input_layout);
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        videoHeight = videoRoot.getHeight();
        rootLayout = (RelativeLayout) view.findViewById(R.id.ns_live_room_root);
        groupGiftContainer = (FrameLayout) view.findViewById(R.id.ns_groupgiftview);
        marqueeView = (TextViewRunway) view.findViewById(R.id.ns_live_gift_marquee);
        pager = (ViewPager) view.findViewById(R.id.moretab_viewPager);
        // A limit of 3 on a three-page pager keeps every page's fragment alive, so switching tabs
        // never rebuilds the chat list.
        pager.setOffscreenPageLimit(3);
        tabIndicatorLayout = (LinearLayout) view.findViewById(R.id.moretab_indicator);
        chatPositionLayout = view.findViewById(R.id.chat_position_layout);
        chatTab = (TextView) view.findViewById(R.id.tab_00);
        giftTab = (TextView) view.findViewById(R.id.tab_01);
        audienceTab = (TextView) view.findViewById(R.id.tab_02);
        moreTab = (TextView) view.findViewById(R.id.tab_03);
        tabIndicator = view.findViewById(R.id.tab_tag);
        floatingGiftMessenger = new FloatingGiftMessenger(videoRoot, groupGiftContainer);

        chatTab.setOnClickListener(this);
        giftTab.setOnClickListener(this);
        audienceTab.setOnClickListener(this);
        moreTab.setOnClickListener(this);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Converts a page to a logical tab. Page 0 takes the chat fragment's currentIndex,
                // so it yields tab 0 or 1 depending on its inner page; page 1 becomes tab 2 and
                // page 2 becomes tab 3.
                if (position == 0) {
                    currentTab = getChatFragment().currentIndex + position;
                } else {
                    currentTab = position + 1;
                }
                updateTabColors(currentTab);
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Each child fragment gets this fragment as its callback host before it goes into pages,
        // and the adapter returns these same instances rather than creating new ones.
        chatTabFragment = new LiveChatFragment();
        chatTabFragment.setChatType(2);
        chatTabFragment.setListener(this);
        pages[0] = chatTabFragment;
        viewerTabFragment = new ViewerTabFragment();
        viewerTabFragment.setListener(this);
        pages[1] = viewerTabFragment;
        moreTabFragment = new LiveMoreFragment();
        moreTabFragment.setRoomHelper(this);
        moreTabFragment.setAnchorMode(true);
        pages[2] = moreTabFragment;
        // Uses the child fragment manager, so the pages are owned by this fragment's lifecycle
        // rather than the activity's.
        pager.setAdapter(new ZodiacPagerAdapter(getChildFragmentManager()));
        runwayContainer = (LinearLayout) view.findViewById(R.id.live_broadcast_linear);
        runwayView = (TextViewRunway) runwayContainer.findViewById(R.id.runway);
        giftShowStub = (ViewStub) view.findViewById(R.id.vs_showgift_layout);
        giftViewManager = new GiftViewManager(getHostActivity(), giftShowStub, roomInfo);
        redPacketContainer = (FrameLayout) view.findViewById(R.id.fl_redpacket);
        countdownDescription = (ImageView) view.findViewById(R.id.countdown_description);
        countdownTens = (ImageView) view.findViewById(R.id.countdown_one);
        countdownOnes = (ImageView) view.findViewById(R.id.countdown_two);
        effectsToggle = (ImageView) view.findViewById(R.id.zodiac_effects);
        historyButton = (ImageView) view.findViewById(R.id.zodiac_history);
        view.findViewById(R.id.zodiac_instruction).setOnClickListener(this);
        historyButton.setOnClickListener(this);
        effectsToggle.setOnClickListener(this);
        // The icon mirrors the persisted gift effect setting. The zodiac_effects click flips both
        // the setting and the icon.
        if(effectSwitch.isGiftEffectEnabled()){
            effectsToggle.setImageResource(R.drawable.zodiac_open_effectse);
        }else {
            effectsToggle.setImageResource(R.drawable.zodiac_close_effects);
        }
        ResizeLayout layout = (ResizeLayout) view.findViewById(R.id.resizelayout);
        // Keyboard changes reshape the chat area only when tab 0 or 1 is showing, because only
        // then is the chat list on screen.
        layout.setOnKeyboardShowListener(new ResizeLayout.KeyboardListener() {
            @Override
            public void onKeyboardShowing() {
            }
            @Override
            public void onKeyboardShown(int height) {
                // While the lucky-gift panel is up, the keyboard height is not recorded and the
                // layout is not raised, so getKeyboardHeight keeps its earlier value.
                if (luckyGiftHelper == null || !luckyGiftHelper.panelShowing) {
                    keyboardHeight = height;
                    if (currentTab == 0 || currentTab == 1) {
                        setChatVisible(false);
                    }
                }
            }
            @Override
            public void onKeyboardHidden() {
                // If the lucky-gift panel is visible, a keyboard hide closes that panel and leaves
                // keyboardHeight and the chat layout untouched.
                if (luckyGiftHelper != null && luckyGiftHelper.panelView != null && luckyGiftHelper.panelView.isShown()) {
                    luckyGiftHelper.hidePanel();
                } else {
                    keyboardHeight = 0;
                    if (currentTab == 0 || currentTab == 1) {
                        // The layout is restored only when the chat input is also closed, so a
                        // raised chat stays in place while typing continues.
                        if (!chatTabFragment.isInputShowing()) {
                            restoreChatLayout();
                        }
                    }
                }
            }
        });
        // Paints colours and the indicator for the starting tab, which is 0 unless it was set
        // earlier.
        updateTabColors(currentTab);
        luckDrawStub = (ViewStub) view.findViewById(R.id.live_luckdraw_stub);
    }

    @SuppressLint("WrongViewCast")
    private void initZodiacView(View view) {
        videoRoot = (RelativeLayout) view.findViewById(R.id.ns_live_video_rela);
        videoRoot.setOnClickListener(this);
        zodiacView = (ZodiacView) view.findViewById(R.id.zodiacView);
        zodiacView.setZodiacFinish(new ZodiacView.ZodiacFinishListener() {
            @Override
            public void onZodiacFinish() {
                // Setting this lets the countdown start feeding the remaining seconds to the bet
                // panel on its next ticks.
                resultShown = true;

                // betMessages is null until the first 104 result, so a spin that ends before any
                // result adds nothing.
                if (betMessages != null && chatTabFragment != null) {
                    for (ChatMessage msg : betMessages) {
                        //展示本轮中奖生肖
                        if (msg.getMsgId() == -7) {
                            chatTabFragment.addMessage(msg);
                        }else {
                            //展示中奖用户
                            msg.setMsgId(-5);
                            chatTabFragment.addMessage(msg);
                            if (NineShowApplication.mUserBase != null && NineShowApplication.mUserBase.getUid() == msg.getUid()) {
                                msg.setMsgId(-6);
                                chatTabFragment.addMessage(msg);
                                NineShowApplication.mUserBase.setMoney(msg.getMoney());
                                NineShowApplication.mUserBase.setTokencoin(msg.getTokencoin());
                                betController.refreshBalance();//刷新下注界面
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Created without a looper argument, so it is bound to the looper of the thread that
     * constructs the fragment. Chat lines, game lines, both connect events and the back-key
     * timeout all arrive here.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ChatClient.MSG_LINE_RECEIVED:
                    String json = (String) msg.obj;
                    // Empty lines are skipped entirely; anything else is parsed into a ChatMessage
                    // before dispatch.
                    if (!"".equals(json)) {
                        LogUtil.info(logTag, "CHAT_MESSAGE  " + json);
                        ChatMessage chatMessage = new ChatMessage();
                        chatMessage.parseJson(json);
                        // An entry message (1001) from a uid below 10000000 is kept out of the
                        // chat list. It still falls through to the switch below, which updates the
                        // balance and the audience count.
                        if(chatMessage.getMsgId() == 1001 && chatMessage.getUid()<10000000){

                        }else {
                            chatTabFragment.addMessage(chatMessage);
                        }
                        switch (chatMessage.getMsgId()) {
                            case 2:
                                JSONObject jsonObject = chatMessage.getJsonObj();
                                // A leave message carries the new roomcount, which replaces the
                                // tab label. The viewer list only changes for uids of 10000000 and
                                // above, the same threshold used when viewers are added in case
                                // 1001.
                                audienceCount = jsonObject.optInt("roomcount");
                                Log.i("ZodiacFragment", "用户离房   观众数  == " + audienceCount);
                                audienceTab.setText("观众(" + audienceCount + ")");
                                if (chatMessage.getUid() >= 10000000) {
                                    viewerTabFragment.removeViewer(chatMessage);
                                }
                                break;
                            case 4:
                                // Unless tab 1 is showing, a red marker is drawn to the right of
                                // the gift tab label; updateTabColors clears it when tab 1 is
                                // selected. isAdded guards getResources, which needs an attached
                                // fragment.
                                if (currentTab != 1) {
                                    if (isAdded()) {
                                        giftTab.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ns_talk_red), null);
                                        giftTab.setCompoundDrawablePadding(20);
                                    }
                                }
                                break;
                            case 8: //礼物展示位
                                // With effects on, the gift is queued for the display slots,
                                // refreshGiftHint decides which slot to trigger, and a floating
                                // animation runs. With effects off, none of that happens, but the
                                // balance update below still does.
                                if(effectSwitch.isGiftEffectEnabled()){
                                    giftViewManager.getQueue().enqueue(chatMessage);
                                    refreshGiftHint(giftViewManager.getQueue().describe(chatMessage));
                                    floatingGiftMessenger.showFloatingGift(chatMessage, screenWidth, videoHeight);
                                }
                                // If the local user sent the gift, the sender fields become the
                                // balance. If the local user received it, the dst fields are used
                                // instead. Cases 13 and 21 repeat the same rule.
                                if (NineShowApplication.mUserBase != null) {
                                    if (NineShowApplication.mUserBase.getUid() == chatMessage.getUid()) { //是送礼的用户
                                        NineShowApplication.mUserBase.setMoney(chatMessage.getMoney());
                                        NineShowApplication.mUserBase.setTokencoin(chatMessage.getTokencoin());
                                        if(betController != null){
                                            betController.refreshBalance();//刷新下注界面
                                        }
                                    } else if (NineShowApplication.mUserBase.getUid() == chatMessage.getDstuid()) { //被送礼物的用户
                                        NineShowApplication.mUserBase.setMoney(chatMessage.getDstmoney());
                                        NineShowApplication.mUserBase.setTokencoin(chatMessage.getDsttokencoin());
                                        if(betController != null){
                                            betController.refreshBalance();//刷新下注界面
                                        }
                                    }
                                }
                                break;
                            case 9:
                                // Effect threshold is a multiplier of 500: win_beishu 499 shows
                                // nothing, and 500 shows the win effect, but only when gift
                                // effects are enabled.
                                if(chatMessage.getWin_beishu()>=500){
                                    //礼物特效
                                    if(effectSwitch.isGiftEffectEnabled()){
                                        floatingGiftMessenger.showWinEffect(rootLayout,chatMessage.getWin_beishu());
                                    }
                                }
                                break;
                            case 12:
                                // Broadcast messages scroll through the runway bar; this fragment
                                // is passed along as the host.
                                floatingGiftMessenger.showBroadcast(runwayContainer, runwayView, chatMessage, ZodiacFragment.this);
                                break;
                            case 13:
                                String content;
                                // The floating text is prefixed with "nickname:" when a nickname
                                // is present, e.g. nickname A and content hi give "A:hi";
                                // otherwise only the content is shown.
                                if (chatMessage.getNickname() != null) {
                                    content = chatMessage.getNickname() + ":" + chatMessage.getContent();
                                } else {
                                    content = chatMessage.getContent();
                                }
                                floatingGiftMessenger.showFloatingText(videoRoot, content, screenWidth, videoHeight);
                                if (NineShowApplication.mUserBase != null) {
                                    if (NineShowApplication.mUserBase.getUid() == chatMessage.getUid()) {
                                        NineShowApplication.mUserBase.setMoney(chatMessage.getMoney());
                                        NineShowApplication.mUserBase.setTokencoin(chatMessage.getTokencoin());
                                        if(betController != null){
                                            betController.refreshBalance();//刷新下注界面
                                        }
                                    } else if (NineShowApplication.mUserBase.getUid() == chatMessage.getDstuid()) {
                                        NineShowApplication.mUserBase.setMoney(chatMessage.getDstmoney());
                                        NineShowApplication.mUserBase.setTokencoin(chatMessage.getDsttokencoin());
                                        if(betController != null){
                                            betController.refreshBalance();//刷新下注界面
                                        }
                                    }
                                }
                                break;
                            case 16: //用户被禁言
                                if (NineShowApplication.mUserBase != null) {
                                    // Only the targeted user's own speakBanned flag changes; other
                                    // clients just see the chat line added above.
                                    if (NineShowApplication.mUserBase.getUid() == chatMessage.getDstuid()) { //被禁言的用户
                                        CommonUtils.showToast("您被禁言");
                                        userListManager.speakBanned = true;
                                    }
                                }
                                break;
                            case 17://用户被取消禁言
                                if (NineShowApplication.mUserBase != null) {
                                    if (NineShowApplication.mUserBase.getUid() == chatMessage.getDstuid()) { //被解除禁言的用户
                                        CommonUtils.showToast("您被解除禁言");
                                        userListManager.speakBanned = false;
                                    }
                                }
                                break;
                            case 18: //用户被踢出房间
                                // The kicked viewer is removed from everyone's list, and only the
                                // kicked user also leaves the room.
                                viewerTabFragment.onViewerKicked(chatMessage);
                                if (NineShowApplication.mUserBase != null) {
                                    if (NineShowApplication.mUserBase.getUid() == chatMessage.getDstuid()) { //被踢出的用户
                                        CommonUtils.showToast("您被踢出房间");
                                        exitRoom();
                                    }
                                }
                                break;
                            case 19:
                                // Chat login result. 200 does nothing, 2 means the account logged
                                // in elsewhere, and any other code leaves the room with the code
                                // appended to the toast, e.g. "code = 5".
                                int code = chatMessage.getCode();
                                if (code != 200) {
                                    if (code == 2) {
                                        ToastUtil.show(getActivity(), "您的帐号在其他地方登录了，直播间连接已断开。");
                                        exitRoom();
                                    } else {
                                        String error = "账号异常，请重新登陆   code = " + code;
                                        ToastUtil.show(getActivity(), error);
                                        exitRoom();
                                    }
                                }
                                break;
                            case 21:
                                String content1 = chatMessage.getContent();
                                // Unlike case 13, the floating text here never carries a nickname
                                // prefix; balances follow the same sender-or-receiver rule.
                                floatingGiftMessenger.showFloatingText(videoRoot, content1, screenWidth, videoHeight);
                                if (NineShowApplication.mUserBase != null) {
                                    if (NineShowApplication.mUserBase.getUid() == chatMessage.getUid()) {
                                        NineShowApplication.mUserBase.setMoney(chatMessage.getMoney());
                                        NineShowApplication.mUserBase.setTokencoin(chatMessage.getTokencoin());
                                        if(betController != null){
                                            betController.refreshBalance();//刷新下注界面
                                        }
                                    } else if (NineShowApplication.mUserBase.getUid() == chatMessage.getDstuid()) {
                                        NineShowApplication.mUserBase.setMoney(chatMessage.getDstmoney());
                                        NineShowApplication.mUserBase.setTokencoin(chatMessage.getDsttokencoin());
                                        if(betController != null){
                                            betController.refreshBalance();//刷新下注界面
                                        }
                                    }
                                }
                                break;
                            case 23:
                                // The seat notifier is only told when it exists. The local user's
                                // bet panel refreshes its balance from mUserBase, which this case
                                // does not change.
                                if (giftReceiveNotifier != null) {
                                    giftReceiveNotifier.onSeatTaken(chatMessage.getGid(), chatMessage.getNickname(), chatMessage.getAvatarUrl120(), chatMessage.getGiftCount());
                                }
                                if (NineShowApplication.mUserBase != null) {
                                    if (NineShowApplication.mUserBase.getUid() == chatMessage.getUid()) {
                                        if(betController != null){
                                            betController.refreshBalance();//刷新下注界面
                                        }
                                    }
                                }
                                break;
                            case 24:
                                // A batch of balance updates. Only the entry whose uid matches the
                                // local user is applied, and every matching entry triggers a
                                // refresh.
                                if (NineShowApplication.mUserBase != null && chatMessage.getUpdateUsers() != null) {
                                    List<UserBase> users = chatMessage.getUpdateUsers();
                                    for (UserBase user : users) {
                                        if (NineShowApplication.mUserBase.getUid() == user.getUid()) {
                                            NineShowApplication.mUserBase.setMoney(user.getMoney());
                                            NineShowApplication.mUserBase.setTokencoin(user.getTokencoin());
                                            if(betController != null){
                                                betController.refreshBalance();//刷新下注界面
                                            }
                                        }
                                    }
                                }
                                break;
                            case 25:
                                giftMarqueeController.showMessage(chatMessage);
                                break;
                            case 26: //LuckyProgress
                                // Lucky-gift progress opens only for the local user's own gifts,
                                // while case 36 updates any progress already shown.
                                if (NineShowApplication.mUserBase != null) {
                                    if (NineShowApplication.mUserBase.getUid() == chatMessage.getUid()) {
                                        if (luckyGiftHelper != null) {
                                            luckyGiftHelper.showProgress(chatMessage.getGid(), chatMessage.getGiftCount(),chatMessage.getGiftName());
                                        }
                                    }
                                }
                                break;
                            case 36:
                                if (luckyGiftHelper != null) {
                                    luckyGiftHelper.updateProgress(chatMessage.getGid(), chatMessage.getGiftCount());
                                }
                                break;
                            case 71:
                                // The first red packet of the session is stored on roomInfo and
                                // used to build the controller; every later one is passed to
                                // update instead.
                                RedPacket redPacket = new RedPacket();
                                redPacket.setRedbag_downtime(chatMessage.getRedbag_downtime());
                                redPacket.setRedbag_key(chatMessage.getRedbag_key());
                                redPacket.setRedbag_count(chatMessage.getRedbag_count());
                                redPacket.setRedbag_status(chatMessage.getRedbag_status());
                                if (redPacketController == null) {
                                    roomInfo.setRedbag(redPacket);
                                    redPacketController = new RedPacketController(getActivity(), redPacketContainer, roomInfo);
                                } else {
                                    redPacketController.update(redPacket);
                                }
                                break;
                            case 1001:
                                // For the local user, the wealth level is derived from the raw
                                // wealth via CommonUtils.getWealthLevel, and manager level and
                                // balances are overwritten. A roomcount of 0 or less keeps the old
                                // audience count, and stealth-card value 1 keeps the entrant out
                                // of the viewer list.
                                if (NineShowApplication.mUserBase != null && NineShowApplication.mUserBase.getUid() == chatMessage.getUid()) {
                                    NineShowApplication.mUserBase.setWealthlevel(CommonUtils.getWealthLevel(chatMessage.getWealth()));
                                    NineShowApplication.mUserBase.setManagerLevel(chatMessage.getManagerLevel());
                                    NineShowApplication.mUserBase.setMoney(chatMessage.getMoney());
                                    NineShowApplication.mUserBase.setTokencoin(chatMessage.getTokencoin());
                                }
                                if (chatMessage.getRoomcount() > 0) {
                                    audienceCount = chatMessage.getRoomcount();
                                    audienceTab.setText("观众(" + audienceCount + ")");
                                }
                                if (chatMessage.getUid() >= 10000000 && chatMessage.getStealthCard() != 1) {
                                    viewerTabFragment.addViewer(chatMessage);
                                }
                                break;
                            case 3001:
                                // Send rejection codes: 3 means sending too fast and 8 means
                                // muted. Every other code is reported as a sensitive-word
                                // rejection.
                                if (chatMessage.getCode() == 3) {
                                    ToastUtil.show(getActivity(), "您说话太快了,我想静静了～");
                                } else if (chatMessage.getCode() == 8) {
                                    ToastUtil.show(getActivity(), "您已经被禁言了。");
                                } else {
                                    ToastUtil.show(getActivity(), "发送内容包含敏感词");
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case GameClient.MSG_GAME_MESSAGE:
                    // One game line can hold several JSON objects separated by newlines, and each
                    // is parsed on its own. String.split drops trailing empty pieces, and Gson
                    // returns null for empty input, which the null check skips.
                    if (msg.obj != null && !"".equals(msg.obj)) {
                        Gson gson = new Gson();
                        LogUtil.info(logTag, "GAME_MESSAGE  " + msg.obj);
                        String str = (String) msg.obj;
                        String[] strs = str.split("\n");
                        for (String s : strs) {
                            GameMessage gameMessage = gson.fromJson(s, GameMessage.class);
                            if (gameMessage != null) {
                                switch (gameMessage.getMsghead().getMsgid()) {
                                    // Status 1 of message 100 starts a new round with 38 seconds:
                                    // the first 20 show the betting countdown, and the last 18 are
                                    // the draw, as split in startCountdown.
                                    case 100:
                                        switch (gameMessage.getMsgbody().getStatus()) {
                                            case 1:
                                                startCountdown(38);
                                                if (betController != null) {
                                                    betController.startBetting();
                                                }
                                                break;
                                        }
                                        break;
                                    case 102: //实时下注
                                        // Live bet totals go to the bet panel, which exists only
                                        // after room entry.
                                        if (betController != null) {
                                            betController.updateBets(gameMessage.getMsgbody());
                                        }
                                        break;
                                    case 104:
                                        // A round result. It records a history entry, maps the ids
                                        // to wheel positions, hands them to the wheel, and
                                        // prepares betMessages for the finish callback to show
                                        // later.
                                        ZodiacHistoryItem item = new ZodiacHistoryItem();
                                        item.setTime(gameMessage.getMsgbody().getTime());
                                        item.setOuter_id(gameMessage.getMsgbody().getOuter_id());
                                        item.setOuter_name(gameMessage.getMsgbody().getOuter_name());
                                        //外圈id为13 14 的时候不记录内圈结果
                                        if(gameMessage.getMsgbody().getOuter_id() != 13 && gameMessage.getMsgbody().getOuter_id() != 14){
                                            item.setInner_id(gameMessage.getMsgbody().getInner_id());
                                            item.setInner_name(gameMessage.getMsgbody().getInner_name());
                                        }

                                        // Newest first and at most ten entries: with ten stored,
                                        // an eleventh result is inserted at index 0 and the oldest
                                        // is removed from the end.
                                        historyItems.add(0, item);
                                        while (historyItems.size() > 10) {
                                            historyItems.remove(historyItems.size() - 1);
                                        }
                                        // historyAdapter is non-null only while a history popup
                                        // opened with records is still referenced, so at other
                                        // times only historyItems changes.
                                        if (historyAdapter != null) {
                                            if(historyEmpty){
                                                historyListView.setVisibility(View.VISIBLE);
                                                historyEmptyView.setVisibility(View.INVISIBLE);

                                            }
                                            historyAdapter.notifyDataSetChanged();
                                        }
                                        // Ids are mapped through the lists read from the raw
                                        // zodiac resource. With no match, the inner position stays
                                        // 0 and the outer stays 11, and if ids repeat, the last
                                        // matching entry wins.
                                        int innerPosition = 0;
                                        for (ZodiacPositionEntity position : innerPositions) {
                                            if (gameMessage.getMsgbody().getInner_id() == position.getId()) {
                                                innerPosition = position.getPosition();
                                            }
                                        }
                                        int outerPosition = 11;
                                        for (ZodiacPositionEntity position : outerPositions) {
                                            if (gameMessage.getMsgbody().getOuter_id() == position.getId()) {
                                                outerPosition = position.getPosition();
                                            }
                                        }
                                        zodiacView.setResult(innerPosition, outerPosition);
                                        if (betMessages == null) {
                                            betMessages = new ArrayList<>();
                                        }
                                        // Cleared on every result, so the finish callback replays
                                        // only the latest round.
                                        betMessages.clear();

                                        // Summary entry tagged -7. Its two gifts carry the inner
                                        // and outer names (null becomes empty) and icon resource
                                        // ids as their gid.
                                        ChatMessage message = new ChatMessage();
                                        message.setMsgId(-7);
                                        message.setContent("【系统消息】 本轮中奖生肖为 ");
                                        List<ZodiacGiftInfo> giftlist = new ArrayList<>();
                                        ZodiacGiftInfo innerGift = new ZodiacGiftInfo();
                                        innerGift.setMessage(gameMessage.getMsgbody().getInner_name() == null ? "" : gameMessage.getMsgbody().getInner_name());
                                        innerGift.setGid(outerBetIcons[innerPosition] + "");
                                        giftlist.add(innerGift);
                                        ZodiacGiftInfo outerGift = new ZodiacGiftInfo();
                                        outerGift.setMessage(gameMessage.getMsgbody().getOuter_name() == null ? "" : gameMessage.getMsgbody().getOuter_name());
                                        outerGift.setGid(innerBetIcons[outerPosition] + "");
                                        giftlist.add(outerGift);
                                        message.setGifts(giftlist);
                                        betMessages.add(message);

                                        for (GameUserInfo user : gameMessage.getMsgbody().getUsers()) {
                                            // 中奖金额按兰博基尼、小色孩、红玫瑰拆分展示
                                            long price = user.getAllPrice();
                                            // Example: allPrice 123456 gives 1 of the first gift
                                            // (123456 / 100000), 23 of the second ((23456) / 1000)
                                            // and 4.56 of the third (456 / 100.0). A part that
                                            // comes out as 0 is left out of the list.
                                            int lanbojiNum = (int) (price / 100000);
                                            int smallNum = (int) ((price % 100000) / 1000);
                                            float meiguiNum = (price % 1000) / 100.0f;
                                            List<ZodiacGiftInfo> gifts = new ArrayList<>();
                                            if(lanbojiNum>0){
                                                ZodiacGiftInfo lanboji = new ZodiacGiftInfo();
                                                lanboji.setMessage(lanbojiNum + "辆兰博基尼");
                                                lanboji.setGid("100024");
                                                gifts.add(lanboji);
                                            }
                                            if(smallNum>0){
                                                ZodiacGiftInfo small = new ZodiacGiftInfo();
                                                small.setMessage(smallNum + "个小色孩");
                                                small.setGid("2000214");
                                                gifts.add(small);
                                            }
                                            if(meiguiNum>0){
                                                ZodiacGiftInfo meigui = new ZodiacGiftInfo();
                                                meigui.setMessage(meiguiNum + "个红玫瑰");
                                                meigui.setGid("1");
                                                gifts.add(meigui);
                                            }
                                            ChatMessage luckUsers = new ChatMessage();
                                            luckUsers.setNickname(user.getNickname()==null?"":user.getNickname());
                                            luckUsers.setGifts(gifts);
                                            // GameUserInfo carries uid as a string, and
                                            // Long.parseLong needs it to be numeric; the finish
                                            // callback compares this value with the logged-in uid.
                                            luckUsers.setUid(Long.parseLong(user.getUid()));
                                            luckUsers.setMoney(user.getMoney());
                                            luckUsers.setTokencoin(user.getTokencoin());
                                            betMessages.add(luckUsers);
                                        }
                                        break;
                                    case 111:
                                        // State resync for result 0. Status 1 with lessTime 5
                                        // starts 23 s, leaving 5 s of betting before the 18 s
                                        // draw. Status 2 with lessTime 4 starts 16 s, all inside
                                        // the draw. Status 3 with lessTime -2 starts 4 s. In
                                        // statuses 2 and 3, resultShown and countdownPaused are
                                        // set first, so the wheel is not restarted and the bet
                                        // panel gets the seconds.
                                        if (gameMessage.getMsgbody().getResult() == 0) {
                                            switch (gameMessage.getMsgbody().getStatus()) {
                                                case 1:
                                                    if (gameMessage.getMsgbody().getLessTime() > 0) {
                                                        startCountdown(18 + gameMessage.getMsgbody().getLessTime());
                                                        if (betController != null) {
                                                            betController.startBetting();
                                                        }
                                                    }
                                                    break;
                                                case 2:
                                                    countdownDescription.setImageResource(R.drawable.zodiac_drawing);
                                                    if (betController != null) {
                                                        betController.stopBetting();
                                                    }
                                                    if (gameMessage.getMsgbody().getLessTime() > 0) {
                                                        resultShown = true;
                                                        countdownPaused = true;
                                                        startCountdown(gameMessage.getMsgbody().getLessTime() + 12);
                                                    }
                                                    break;
                                                case 3:
                                                    countdownDescription.setImageResource(R.drawable.zodiac_drawing);
                                                    if (betController != null) {
                                                        betController.stopBetting();
                                                    }
                                                    if (gameMessage.getMsgbody().getLessTime() > -6) {
                                                        resultShown = true;
                                                        countdownPaused = true;
                                                        startCountdown(gameMessage.getMsgbody().getLessTime() + 6);
                                                    }
                                                    break;
                                            }
                                        } else if (gameMessage.getMsgbody().getResult() == 2) {
                                            ToastUtil.show(getActivity(), "您的帐号在其他地方登录了，游戏连接已断开。");
                                            exitRoom();
                                        } else {//游戏异常，重新连接
                                            // Any other result drops the current connection and
                                            // re-initialises the one from
                                            // GameConnection.getInstance() with the same handler
                                            // and room, then connects again.
                                            if (gameConnection != null) {
                                                gameConnection.disconnect();
                                                gameConnection = GameConnection.getInstance();
                                                gameConnection.init(NineShowApplication.mUserBase, messageHandler, roomInfo);
                                                gameConnection.connect();
                                            }
                                        }
                                        break;
                                }
                            }
                        }
                    }
                    break;
                case ChatClient.MSG_CONNECTED:
                    // Chat login is sent only once the socket reports it is connected.
                    liveChatManager.login();
                    break;
                case GameClient.MSG_GAME_CONNECTED:
                    // A heartbeat goes out as soon as the game socket connects.
                    gameConnection.sendHeartbeat();
                    break;
                case MSG_EXIT_HINT:
                    exitHintShown = false;
                    break;
            }
        }
    };

    /***
     * 连接服务器
     */
    private void enterRoom() {
        SignedHttpClient client = new SignedHttpClient();
        RequestParams rp = new RequestParams();
        rp.put("rid", roomId);
        rp.put("mac", NineShowApplication.IMEIcode);
        if(NineShowApplication.mUserBase != null)
            rp.put("token", NineShowApplication.mUserBase.getToken());
        client.get("https://api.liveshow.example/v2/room_live/enterRoom", rp, new BaseJsonHttpResponseHandler<EnterRoomResultInfo>() {
            @Override
            protected EnterRoomResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.i("ZodiacFragment", "rawJsonData1" + rawJsonData);
                EnterRoomResultInfo resultInfo = null;
                Gson gson = new GsonBuilder().create();
                try {
                    resultInfo = gson.fromJson(rawJsonData, EnterRoomResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return resultInfo;
            }

            @Override
            public void onStart() {
                super.onStart();
                if (loadingDialog != null) {
                    loadingDialog.show();
                } else {
                    if (getActivity() != null) {
                        loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "初始化房间信息……", false);
                        loadingDialog.show();
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                  EnterRoomResultInfo response) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtil.show(getActivity(), "网络连接超时，请重试");
                exitRoom();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, EnterRoomResultInfo response) {
                LogUtil.log("ZodiacFragment", "statusCode=" + statusCode);
                if (response != null)
                    handleEnterRoomResult(response);
                else {
                    if (!TextUtils.isEmpty(rawJsonResponse)) {
                        LoginErrorHandler loginErrorHandler = new LoginErrorHandler();
                        loginErrorHandler.handleErrorResponse(getActivity(), rawJsonResponse);
                    }
                    exitRoom();
                }
            }
        });
    }

    /**
     * Only code 200 with neither a block nor a kick flag proceeds. The steps that follow are
     * ordered, because each helper is built from the ones before it: room info and counts, then
     * the chat and game connections, the user list manager, the lucky-gift helper, the red packet,
     * the bet panel and finally the history request.
     */
    private void handleEnterRoomResult(EnterRoomResultInfo response) {
        if (response.getCode() == 200) {
            RoomInfo roomInfo = response.getData();
            if (roomInfo.isIs_block()) {
                ToastUtil.show(getActivity(), "你已被封禁，请联系官方人员解禁");
                exitRoom();
            } else if (roomInfo.isIs_kicked()) {
                ToastUtil.show(getActivity(), "你已被踢出房间");
                exitRoom();
            } else {
                // The field is assigned only here; the local variable shadows it until this line,
                // so the failure branches never touch it.
                this.roomInfo = roomInfo;
                updateAudienceCount(roomInfo);
                chatTabFragment.initAdapters(NineShowApplication.mUserBase);
                viewerTabFragment.loadViewers();

                // Chat is initialised and connected before the game connection, and both report to
                // messageHandler.
                liveChatManager = LiveChatManager.getInstance();
                liveChatManager.init(NineShowApplication.mUserBase, messageHandler, roomInfo);
                liveChatManager.connectServer();

                gameConnection = GameConnection.getInstance();
                gameConnection.init(NineShowApplication.mUserBase, messageHandler, roomInfo);
                gameConnection.connect();


                // Built from liveChatManager, so it must come after the chat manager is
                // initialised.
                userListManager = new UserListManager(getActivity(), liveChatManager, this, true);
                // 如果主播开启了全体禁言，那么初始化后userListManager也会是禁言状态
                if (roomInfo.isbanspeek()) {
                    userListManager.speakBanned = true;
                }
                // 初始化lucky progress工具类
                luckyGiftHelper = new LuckyGiftHelper(this, pager, 2, inputStub);
                // The anchor built from artistuid and the nickname becomes the default target for
                // both chat and lucky gifts.
                UserBase u = new UserBase(Long.valueOf(roomInfo.getArtistuid()), roomInfo.getNickname());
                userListManager.setAnchor(u);
                luckyGiftHelper.setTargetUser(u);

                // A red packet already active at entry gets its controller here. Otherwise the
                // controller is first built by chat case 71.
                if (roomInfo != null && roomInfo.getRedbag() != null) {
                    if (redPacketController == null) {
                        redPacketController = new RedPacketController(getActivity(), redPacketContainer, roomInfo);
                    }
                }
                // Created on entry. openBetPanel also creates one lazily if none exists.
                betController = new BetPanelController(this);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // History is fetched last, after the loading dialog has been dismissed.
                loadBetRecords();
            }
        }
        //用户被拉入黑名单，无法进入房间
        else if (4401 == response.getCode()) {
            ToastUtil.show(getActivity(), "已在黑名单");
            exitRoom();
        }
        //用户已在房间内
        else if (4402 == response.getCode()) {
            ToastUtil.show(getActivity(), "已在房间中");
            exitRoom();
        }
        else if (4000 == response.getCode()) {
            ToastUtil.show(getActivity(), "网络异常，请检查网络连接");
            exitRoom();
        } else {
            // Fallback: the server message, or a default text when it is empty, is shown with the
            // code appended, e.g. code 5001 ends the toast with "错误码：5001".
            String errorMsg = response.getMessage();
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = "初始化信息失败，请重试";
            }
            ToastUtil.show(getActivity(), errorMsg + " 错误码：" + response.getCode());
            exitRoom();
        }
    }

    private void updateAudienceCount(RoomInfo roomInfo) {
        audienceCount = roomInfo.getUsercount();
        audienceTab.setText("观众(" + audienceCount + ")");
    }

    @Override
    public void updateTabColors(int currentTab) {
        if (tabWidth == 0) {
            tabWidth = screenWidth;
        }
        chatTab.setTextColor(currentTab == 0 ? getResources().getColor(R.color.public_selece_textcolor) : getResources().getColor(R.color.live_tab_title_normal));
        giftTab.setTextColor(currentTab == 1 ? getResources().getColor(R.color.public_selece_textcolor) : getResources().getColor(R.color.live_tab_title_normal));
        audienceTab.setTextColor(currentTab == 2 ? getResources().getColor(R.color.public_selece_textcolor) : getResources().getColor(R.color.live_tab_title_normal));
        moreTab.setTextColor(currentTab == 3 ? getResources().getColor(R.color.public_selece_textcolor) : getResources().getColor(R.color.live_tab_title_normal));
        animateIndicator(selectedTab, currentTab);
        selectedTab = currentTab;
        this.currentTab = currentTab;
        if (this.currentTab == 1) {
            giftTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        updateTabIndicator(currentTab);
    }

    @Override
    public void selectChatUser(UserBase user) {
        if (userListManager != null)
            userListManager.setChatTarget(user);
    }

    @Override
    public void selectGiftUser(UserBase user) {
        if (userListManager != null)
            userListManager.setChatTarget(user);
        if (luckyGiftHelper != null)
            luckyGiftHelper.setTargetUser(user);
    }

    @Override
    public void onInputChanged(String text) {

    }

    @Override
    public void resetLuckyGift() {
        luckyGiftHelper.reset();
    }

    @Override
    public ArrayList<UserBase> getUserList() {
        return userListManager.getUsers();
    }

    @Override
    public String getRoomId() {
        return roomId;
    }

    @Override
    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    @Override
    public UserBase getLoginUser() {
        return NineShowApplication.mUserBase;
    }

    @Override
    public boolean isGiftHidden() {
        return false;
    }

    @Override
    public ViewStub getLuckDrawStub() {
        return luckDrawStub;
    }

    public void setLuckDrawStub(ViewStub luckDrawStub) {
        this.luckDrawStub = luckDrawStub;
    }

    public void clearPendingState() {

    }

    /**
     * 物理键盘返回按钮的监听
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        boolean isConsume = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!exitHintShown) {
                exitHintShown = true;
                ToastUtil.show(getActivity(), "再按一次退出游戏房");
                messageHandler.sendEmptyMessageDelayed(MSG_EXIT_HINT, DELAY_EXIT_HINT);
            } else {
                exitRoom();
            }
            isConsume = false;
        }
        return isConsume;
    }

    @Override
    public UserListManager getUserListManager() {
        return userListManager;
    }

    @Override
    public UserBase getChatSelf() {
        // Null-safe variant: returns null before room entry.
        return userListManager == null ? null : userListManager.getChatSelf();
    }

    @Override
    public void onGiftClosed() {
    }

    @Override
    public void addChatUser(UserBase user) {
        userListManager.addChatUser(user);
    }

    @Override
    public LiveChatFragment getChatFragment() {
        return chatTabFragment;
    }

    @Override
    public void onPanelHidden() {
    }

    @Override
    public UserBase getChatCurrent() {
        return userListManager.getCurrentUser();
    }

    @Override
    public void removeChatUser(UserBase user) {
        userListManager.removeChatUser(user);
    }

    @Override
    public void exitRoom() {
        FragmentManager fragmentManager = getFragmentManager();
        leftRoom = true;
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 1) {
            Log.e(TAG, fragmentManager.getBackStackEntryCount() + "STACK");
            fragmentManager.popBackStack();
        } else {
            if (getActivity() != null)
                getActivity().finish();
        }
        EventBus.getInstance().sendBroadcast("action_closeing_liveroom", 1048581, null);
        EventBus.getInstance().sendBroadcast("action_refersh_badge", 1048581, null);
    }

    @Override
    public void onCustomMessage(String type) {
    }

    @Override
    public void onPause() {
        super.onPause();
        StatsReporter.onPageEnd("十二生肖");
        if (leftRoom) {
            if (liveChatManager != null) {
                liveChatManager.release();
            }
            if(gameConnection != null){
                gameConnection.disconnect();
            }
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatsReporter.onPageStart("十二生肖");
    }

    @Override
    public void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void showChatPage() {
        pager.setCurrentItem(0);
    }

    @Override
    public void showGiftPage() {
        pager.setCurrentItem(1);
    }

    @Override
    public boolean isChatMoreShown() {
        return chatTabFragment != null ? chatTabFragment.isOnSecondPage() : false;
    }

    /**
     * 设置聊天界面为高层
     */
    @Override
    public void setChatVisible(boolean flag) {
        pager.post(new Runnable() {
            @Override
            public void run() {
                if (!flag && (currentTab == 0 || currentTab == 1)) {
                    chatTabFragment.setToolbarVisible(false);
                }
                RelativeLayout.LayoutParams linearParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,0);
                chatPositionLayout.setLayoutParams(linearParam);
                runwayContainer.setBackgroundResource(R.color.ns_live_broadcast_bg);
                if (chatTabFragment != null) {
                    chatTabFragment.getViewPager().setBackgroundColor(getResources().getColor(R.color.ns_live_bg_trans));
                }
                pager.setBackgroundColor(getResources().getColor(R.color.ns_live_bg_trans));
                // Returning true consumes every touch, so the outer pager cannot be swiped while
                // the chat is raised.
                pager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                chatVisible = true;
            }
        });

    }

    /**
     * 恢复聊天界面为初始状态
     */
    @Override
    public void restoreChatLayout() {
        pager.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams linearParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,0);
                linearParam.addRule(RelativeLayout.BELOW,R.id.moretab_indicator);
                chatPositionLayout.setLayoutParams(linearParam);
                runwayContainer.setBackgroundColor(runwayContainer.getResources().getColor(R.color.ns_live_broadcast_bg));
                pager.setBackgroundColor(getResources().getColor(R.color.live_bg));
                if (chatTabFragment != null) {
                    chatTabFragment.getViewPager().setBackgroundColor(getResources().getColor(R.color.live_bg));
                }
                // Returning false hands touches back to the pager's own handling.
                pager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
                boolean chatOpened = currentTab == 0 || currentTab == 1;
                if (chatOpened && chatTabFragment != null) {
                    chatTabFragment.setToolbarVisible(true);
                    chatTabFragment.scrollToBottom();
                }
                chatVisible = false;
            }
        });

    }

    @Override
    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    @Override
    public View getRootView() {
        return getView();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public boolean isChatVisible() {
        return chatVisible;
    }

    /**
     * 获取ViewPager
     */
    @Override
    public ViewPager getViewPager() {
        return pager;
    }

    /**
     * 获取luckyGiftHelper
     */
    @Override
    public LuckyGiftHelper getLuckyGiftHelper() {
        return luckyGiftHelper;
    }

    @Override
    public void showHeartAnimation(int count) {
    }

    @Override
    public void toggleControlsVisibility() {
    }

    @Override
    public GameConnection getGameConnection() {
        return gameConnection;
    }

    @Override
    public void openBetPanel() {
        if (betController == null) {
            betController = new BetPanelController(this);
        }
        betController.show();
    }

    /**
     * 开始倒计时
     */
    private void startCountdown(int seconds) {
        if (countdownTimer == null) {
            countdownTimer = new CountdownTimer(seconds * 1000, 1000);
            countdownTimer.setListener(new CountdownTimer.CountdownListener() {
                @Override
                public void onCountdownTick(long millisUntilFinished) {
                    // 最后18秒为开奖阶段，此前显示下注倒计时
                    if ((millisUntilFinished - 18000) > 0) {
                        countdownPaused = false;
                        countdownDescription.setImageResource(R.drawable.zodiac_countdowning);
                        // Digits come from whole seconds above the 18 s mark; a 38 s round starts
                        // at 20, giving tens 2 and ones 0.
                        int tensDigit = (int) ((millisUntilFinished - 18000) / 1000) / 10;
                        int onesDigit = (int) ((millisUntilFinished - 18000) / 1000) % 10;
                        countdownTens.setVisibility(View.VISIBLE);
                        countdownOnes.setVisibility(View.VISIBLE);
                        setCountdownDigit(countdownTens, tensDigit);
                        setCountdownDigit(countdownOnes, onesDigit);
                    } else {
                        // Runs once per draw phase: countdownPaused blocks a repeat, and
                        // resultShown is cleared until the wheel's finish callback sets it again.
                        if (!countdownPaused) {
                            countdownPaused = true;
                            if (betController != null) {
                                betController.stopBetting();
                            }
                            countdownTens.setVisibility(View.GONE);
                            countdownOnes.setVisibility(View.GONE);
                            countdownDescription.setImageResource(R.drawable.zodiac_drawing);
                            resultShown = false;
                            zodiacView.startRotate();
                        } else {
                            if(resultShown){
                                if(betController != null){
                                    betController.updateCountdown((int) (millisUntilFinished / 1000));
                                }
                            }
                        }
                    }
                }

                @Override
                public void onCountdownFinish() {

                }
            });
            countdownTimer.start();
        } else {
            // Restarting reuses the listener above, so the countdownPaused and resultShown values
            // left by the caller stay in effect.
            countdownTimer.restart(seconds * 1000);
        }
    }

    /**
     * Assigned in initZodiacView and driven from two places: the countdown starts the spin, and
     * the 104 handler passes the result positions.
     */
    private ZodiacView zodiacView;

    /**
     * 加载生肖位置数据
     */
    private void loadZodiacPositions() {
        String json = CommonUtils.readStream(getResources().openRawResource(R.raw.zodiac));
        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                JSONObject gameObj = obj.optJSONObject("game");
                JSONArray inner = gameObj.optJSONArray("inner");
                innerPositions = new ArrayList<>();
                for (int i = 0; i < inner.length(); i++) {
                    JSONObject innerObj = inner.getJSONObject(i);
                    ZodiacPositionEntity position = new ZodiacPositionEntity();
                    position.setId(innerObj.optInt("id"));
                    position.setPosition(innerObj.optInt("position"));
                    innerPositions.add(position);
                }

                JSONArray outer = gameObj.optJSONArray("outer");
                outerPositions = new ArrayList<>();
                for (int i = 0; i < outer.length(); i++) {
                    JSONObject outerObj = outer.getJSONObject(i);
                    ZodiacPositionEntity position = new ZodiacPositionEntity();
                    position.setId(outerObj.optInt("id"));
                    position.setPosition(outerObj.optInt("position"));
                    outerPositions.add(position);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps digits 0 to 9 to their images; any other value leaves the current image unchanged.
     */
    private void setCountdownDigit(ImageView imageView, int digit) {
        switch (digit) {
            case 0:
                imageView.setImageResource(R.drawable.zodiac_countdown_zero);
                break;
            case 1:
                imageView.setImageResource(R.drawable.zodiac_countdown_one);
                break;
            case 2:
                imageView.setImageResource(R.drawable.zodiac_countdown_two);
                break;
            case 3:
                imageView.setImageResource(R.drawable.zodiac_countdown_three);
                break;
            case 4:
                imageView.setImageResource(R.drawable.zodiac_countdown_four);
                break;
            case 5:
                imageView.setImageResource(R.drawable.zodiac_countdown_five);
                break;
            case 6:
                imageView.setImageResource(R.drawable.zodiac_countdown_six);
                break;
            case 7:
                imageView.setImageResource(R.drawable.zodiac_countdown_seven);
                break;
            case 8:
                imageView.setImageResource(R.drawable.zodiac_countdown_eight);
                break;
            case 9:
                imageView.setImageResource(R.drawable.zodiac_countdown_nine);
                break;
        }
    }

    @Override
    public void showAudienceTab() {
        currentTab = 0;
        pager.setCurrentItem(0);
        getChatFragment().viewPager.setCurrentItem(1);
    }

    @Override
    public void onVolumeChanged(boolean state) {
    }

    @SuppressLint("NewApi")
    public void updateTabIndicator(int currentTab) {
        ViewGroup.LayoutParams params = tabIndicator.getLayoutParams();
        int width = 0;
        switch (currentTab) {
            case 0:
                width = CommonUtils.getTextWidth(chatTab, chatTab.getText().toString());
                break;
            case 1:
                width = CommonUtils.getTextWidth(giftTab, giftTab.getText().toString());
                break;
            case 2:
                width = CommonUtils.getTextWidth(audienceTab, audienceTab.getText().toString());
                break;
            case 3:
                width = CommonUtils.getTextWidth(moreTab, moreTab.getText().toString());
                break;
        }
        params.width = width + 8;
        tabIndicator.setLayoutParams(params);
        int indicatorX = indicatorOffset(currentTab, width);
        animateIndicator(indicatorPosition, indicatorOffset(currentTab, width));
        indicatorPosition=indicatorX;
    }

    /**
     * A 100 ms horizontal slide; setFillAfter keeps the indicator at the end position after the
     * animation finishes.
     */
    private void animateIndicator(int startX, int endX) {
        tabSlideAnimation = new TranslateAnimation(startX, endX, 0, 0);
        tabSlideAnimation.setDuration(100);// 设置动画持续时间
        tabSlideAnimation.setFillEnabled(true);
        tabSlideAnimation.setFillAfter(true);
        tabIndicator.startAnimation(tabSlideAnimation);
    }

    /**
     * Centres the indicator in the tab's quarter of tabWidth; the -4 cancels half of the 8 px
     * added to its width. Example: tabWidth 1080, tab 2, text width 100 gives 540 + 135 - 50 - 4 =
     * 621, so the 108 px bar spans 621 to 729, centred on 675.
     */
    public int indicatorOffset(int currentTab, int indicatorWidth) {

        // 指示条居中于当前TAB
        return tabWidth / 4 * currentTab + tabWidth / 8 - indicatorWidth / 2 - 4;
    }

    /**
     * Serves the fragments already built in pages. Its three titles fix the page count at three,
     * while tabs 0 and 1 share page 0.
     */
    public class ZodiacPagerAdapter extends FragmentPagerAdapter {
        private String[] tabTitles = {"聊天", "观众(10000)", "更多"};

        public ZodiacPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return pages[position];
        }
    }

    @Override
    public void showChatTab() {
        currentTab = 0;
        pager.setCurrentItem(0);

        getChatFragment().viewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_00:
                if (currentTab != 0) {
                    currentTab = 0;
                    pager.setCurrentItem(0);
                    getChatFragment().viewPager.setCurrentItem(0);
                }
                break;
            case R.id.tab_01:
                if (currentTab != 1) {
                    currentTab = 1;
                    pager.setCurrentItem(0);
                    getChatFragment().viewPager.setCurrentItem(1);
                }
                break;
            case R.id.tab_02:
                if (currentTab != 2) {
                    currentTab = 2;
                    getChatFragment().viewPager.setCurrentItem(1);
                    pager.setCurrentItem(1);
                }
                break;
            case R.id.tab_03:
                if (currentTab != 3) {
                    currentTab = 3;
                    getChatFragment().viewPager.setCurrentItem(1);
                    pager.setCurrentItem(2);
                }
                break;
            case R.id.ns_live_video_rela:
                onVideoClicked();
                break;
            case R.id.zodiac_instruction:
                showInstructions();
                break;
            case R.id.zodiac_effects:
                // Flips the persisted gift effect setting and its icon; chat cases 8 and 9 read
                // the setting on each message.
                if(effectSwitch.isGiftEffectEnabled()){
                    effectSwitch.setGiftEffectEnabled(false);
                    effectsToggle.setImageResource(R.drawable.zodiac_close_effects);
                }else {
                    effectSwitch.setGiftEffectEnabled(true);
                    effectsToggle.setImageResource(R.drawable.zodiac_open_effectse);
                }
                break;
            case R.id.zodiac_history:
                showHistory();
                break;
            case R.id.close:
                // The close button inside the instruction popup is routed here because
                // showInstructions sets this fragment as its listener.
                if (instructionPopup != null && instructionPopup.isShowing()) {
                    instructionPopup.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Tapping the video area closes the chat input only while tab 0 or 1 is showing.
     */
    private void onVideoClicked() {
        if (currentTab == 0 || currentTab == 1) {
            if(chatTabFragment.getInputManager().isShowing()){
                chatTabFragment.getInputManager().hide();
            }
        }
    }

    /**
     * The popup is built once and reused. Its transparent background drawable lets outside touches
     * dismiss it.
     */
    private void showInstructions() {
        if (instructionPopup == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.zodiac_instruction, null);
            instructionPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            instructionPopup.setTouchable(true);
            instructionPopup.setOutsideTouchable(true);
            instructionPopup.setFocusable(true);
            instructionPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            view.findViewById(R.id.close).setOnClickListener(this);
        }
        instructionPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * Builds a new history popup on each call, placed 113 dp below the top and centred. It dims
     * the activity window to alpha 0.39 until dismissed, and shows either the list of historyItems
     * or the empty view.
     */
    private void showHistory() {
        inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.zodiac_history, null);
        historyListView = (ListView) view.findViewById(R.id.zodiac_history_lv);
        historyEmptyView = (LinearLayout) view.findViewById(R.id.zodiac_history_nodata_rl);
        RelativeLayout historyView = (RelativeLayout) view.findViewById(R.id.zodiac_history_view);
        ImageView closeBtn = (ImageView) view.findViewById(R.id.btn_close);
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popup.setAnimationStyle(R.style.popShowZodiacHistoryAnimStyle);
        int px=CommonUtils.dip2px(getActivity(),113);
        popup.showAtLocation(getView(), Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, px);
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 0.39f;
        getActivity().getWindow().setAttributes(params);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full window opacity however the popup is dismissed.
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // Only the close button drops the adapter; after that, 104 results update
                // historyItems alone.
                if (historyAdapter != null) {
                    historyAdapter = null;
                }
            }
        });

        // historyEmpty records which view was chosen, so a result arriving while the popup is open
        // can swap the empty view for the list.
        if (historyItems != null && historyItems.size() > 0) {
            historyEmpty = false;
            historyListView.setVisibility(View.VISIBLE);
            historyEmptyView.setVisibility(View.INVISIBLE);
            historyAdapter = new GameRecordAdapter(getActivity(), historyItems, inflater, historyIcons);
            historyListView.setAdapter(historyAdapter);
        } else {
            historyEmpty = true;
            historyListView.setVisibility(View.INVISIBLE);
            historyEmptyView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fetches past results with no parameters. A 200 response replaces historyItems, with a null
     * list becoming empty; failures are only logged.
     */
    private void loadBetRecords() {
        SignedHttpClient client = new SignedHttpClient();
        RequestParams rp = new RequestParams();
        client.get("http://api.liveshow.example/game/bet/getBetRecord", rp, new BaseJsonHttpResponseHandler<ZodiacHistoryInfos>() {
            @Override
            protected ZodiacHistoryInfos parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // On failure, the body is not parsed and the handler receives null.
                if(isFailure){
                    return null;
                }
                if(!TextUtils.isEmpty(rawJsonData)){
                    Gson gson = new Gson();
                    // The parsed result is kept in historyInfos as well as returned to onSuccess.
                    historyInfos = gson.fromJson(rawJsonData,ZodiacHistoryInfos.class);
                    LogUtil.log("zodiac_history","size="+historyInfos.getData().size());
                }
                return historyInfos;
            }

            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ZodiacHistoryInfos response) {
                LogUtil.info("zodiac_history", "statusCode" + statusCode);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ZodiacHistoryInfos response) {
                // Any other code, or a null response, leaves historyItems as it was.
                if(response != null && response.getCode() == 200) {
                    historyItems = response.getData();
                    if(historyItems == null) {
                        historyItems = new ArrayList<>();
                    }
                }
            }
        });
    }


    @Override
    public void onUserSelected(UserBase user) {

    }
}
