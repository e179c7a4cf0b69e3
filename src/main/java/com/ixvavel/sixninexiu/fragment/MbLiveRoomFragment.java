/*
 * Drives the chat and interaction layer laid over a live-room video. It inflates one cached
 * layout, wires its buttons and lazily inflated stubs to helper managers, and draws the public
 * chat list, viewer strip, gift effects, hearts, danmu, unread banner and panels. Socket events
 * reach handleRoomMessage, which parses each line into a ChatMessage, offers it to the chat
 * through appendChatMessage's filter, and then acts on it by message id, updating roomInfo, the
 * logged-in user's balances and the views. setViewPager must run before onCreateView, and
 * setChatListener before setRoomInfo, which builds the managers that need room data. UI callbacks,
 * HTTP callbacks, worker threads and the main handler all share state such as chatUsers, roomInfo,
 * the lock flags and the heart counters.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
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
import com.ixvavel.sixninexiu.activity.AdvertiseActivity;
import com.ixvavel.sixninexiu.activity.FeedbackActivity;
import com.ixvavel.sixninexiu.activity.ServiceCenterActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.ChatMessageAdapter;
import com.ixvavel.sixninexiu.adapter.ShareGridAdapter;
import com.ixvavel.sixninexiu.adapter.ViewerListAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.ActivityInformation;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.DanmuItem;
import com.ixvavel.sixninexiu.bean.DynamicAnchorInfo;
import com.ixvavel.sixninexiu.bean.GuardEntity;
import com.ixvavel.sixninexiu.bean.HtmlUserInfo;
import com.ixvavel.sixninexiu.bean.MBUserBaseResult;
import com.ixvavel.sixninexiu.bean.PKAnchorInfo;
import com.ixvavel.sixninexiu.bean.PKBlackHouse;
import com.ixvavel.sixninexiu.bean.RedPacket;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.RoomSystemMessage;
import com.ixvavel.sixninexiu.bean.ShareAdvertise;
import com.ixvavel.sixninexiu.bean.ShareInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.setting.EffectSettingManager;
import com.ixvavel.sixninexiu.broadcast.EventBus;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsReporter;
import com.ixvavel.sixninexiu.common.util.AppUtil;
import com.ixvavel.sixninexiu.common.util.BlacklistHelper;
import com.ixvavel.sixninexiu.common.util.ActivityPosterController;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.DimenUtil;
import com.ixvavel.sixninexiu.common.util.EggDrawHelper;
import com.ixvavel.sixninexiu.common.util.FaceHost;
import com.ixvavel.sixninexiu.common.util.FirstChargeManager;
import com.ixvavel.sixninexiu.common.util.FloatingGiftMessenger;
import com.ixvavel.sixninexiu.common.util.GameConnection;
import com.ixvavel.sixninexiu.common.util.GiftMarqueeController;
import com.ixvavel.sixninexiu.common.util.GiftPanelManager;
import com.ixvavel.sixninexiu.common.util.GiftViewManager;
import com.ixvavel.sixninexiu.common.util.InputManager;
import com.ixvavel.sixninexiu.common.util.LatelyPrivateChatManager;
import com.ixvavel.sixninexiu.common.util.LiveChatManager;
import com.ixvavel.sixninexiu.common.util.LiveEditHelper;
import com.ixvavel.sixninexiu.common.util.LiveState;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.LuckyGiftHelper;
import com.ixvavel.sixninexiu.common.util.PanelManager;
import com.ixvavel.sixninexiu.common.util.PkCompetitionWindow;
import com.ixvavel.sixninexiu.common.util.PkManager;
import com.ixvavel.sixninexiu.common.util.PkResultManager;
import com.ixvavel.sixninexiu.common.util.PrivateChatManager;
import com.ixvavel.sixninexiu.common.util.RedPacketController;
import com.ixvavel.sixninexiu.common.util.RobotUtil;
import com.ixvavel.sixninexiu.common.util.RoomViewManager;
import com.ixvavel.sixninexiu.common.util.ShareHelper;
import com.ixvavel.sixninexiu.common.util.OccupySeatManager;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.common.util.UserListManager;
import com.ixvavel.sixninexiu.common.util.WebViewInterface;
import com.ixvavel.sixninexiu.game.MySharedPrefs;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.socket.ChatClient;
import com.ixvavel.sixninexiu.lib.view.widget.HorizontalListView;
import com.ixvavel.sixninexiu.lib.view.widget.PeriscopeLayout;
import com.ixvavel.sixninexiu.lib.view.widget.RoundProgressBar;
import com.ixvavel.sixninexiu.pay.ZhifuActivity;
import com.ixvavel.sixninexiu.service.LuckDrawDownLoadService;
import com.ixvavel.sixninexiu.view.ShareAlerDialog;
import com.ixvavel.sixninexiu.view.TextViewRunway;
import com.ixvavel.sixninexiu.view.XCDanmuView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Passes itself as the FaceHost to managers such as InputManager, GiftPanelManager, PanelManager
 * and OccupySeatManager. Several of its overrides return null, false or 0, or have empty bodies.
 */
public class MbLiveRoomFragment extends ReceiverFragment implements
		View.OnClickListener, FaceHost {

	/**
	 * Puts the room id and type into the argument bundle, so onCreate can read them back after the
	 * framework recreates the fragment.
	 */
	public static MbLiveRoomFragment newInstance(String roomId,
			int roomType) {
		MbLiveRoomFragment mFragment = new MbLiveRoomFragment();
		Bundle bundle = new Bundle();
		bundle.putString("roomId", roomId);
		bundle.putInt("roomType", roomType);
		mFragment.setArguments(bundle);
		return mFragment;
	}

	private String roomId;
	/**
	 * Starts as the value passed to newInstance and is overwritten in setRoomInfo with roomInfo's
	 * type. findViews runs before that, so button visibility follows the type given to the
	 * factory.
	 */
	private int roomType;
	/**
	 * Inflated once and reused by every later onCreateView call, so findViews and initController
	 * run only on the first view creation of this instance.
	 */
	private View chatView;

	private ListView chatListView;
	private ChatMessageAdapter publicChatAdapter; // 公聊
	public RoomInfo roomInfo;
	public UserListManager mUserListManager;
	public EffectSettingManager chatClient;
	private BlacklistHelper roomActionManager;
	/**
	 * Backing list of the viewer strip adapter. It is refilled from the user-list response,
	 * stripped of stealth users and extended with robot users; message 1001 and message 2 then add
	 * or remove single viewers through the adapter.
	 */
	private List<UserBase> chatUsers = new ArrayList<UserBase>();

	private LatelyPrivateChatManager latelyPrivateChatManager;

	private PrivateChatManager privateChatManager;

	private InputManager inputManager;

	private ImageView privateChatButton;
	private ImageView screenModeButton;
	private ImageView privateChatFlag;
	private View moreFunctionButton;

	private ViewStub inputLayoutStub;
	private ViewStub occupySeatStub;
	private ViewStub privateChatStub;
	private ViewStub latelyPrivateChatStub;
	private ViewStub webViewStub;
	private ViewStub giftNumInputStub; // 自定义礼物输入
	private ViewStub pkCompetitionStub;
	private ViewStub lockViewStub;

	private LiveEditHelper moreMenuManager;
	private PkCompetitionWindow pkCompetitionWindow;
	private GiftViewManager giftViewManager; // 礼物showgift逻辑
	private FloatingGiftMessenger groupGiftManager;
	private HorizontalListView viewerListView;
	private ViewerListAdapter viewerAdapter;

	GiftMarqueeController systemMessageManager;
	private ViewStub showGiftStub;
	private ViewStub floatContentStub;

	private RoomViewManager roomViewManager;

	private View footerView;
	private View memberFooterView;
	private View giftButton; // 送礼物
	private View sofaButton;
	private View chatButton; // 聊天
	private View shareButton;

	public AnchorInfo anchorInfo;
	private UserBase anchorUser;
	private GiftPanelManager giftPanelManager;

	private PeriscopeLayout heartPeriscope; // 点赞动画
	private XCDanmuView danmuView;
	public RelativeLayout heartLayout;
	private TextView heartNumText; // 点赞总数
	private RoundProgressBar heartProgress; // 点赞环形进度条
	private WebView activityWebView;
	TextViewRunway giftMarquee, runwayMarquee;
	LinearLayout broadcastLayout;

	private OccupySeatManager sofaManager;
	public PopupWindow.OnDismissListener dismissListener;
	private PanelManager panelManager;

	public boolean webViewInitialized = false;
	private boolean webViewShown = false;
	/**
	 * The what code of the heart progress ticker in handler. Message 55 and the heart count
	 * listener post it, and case 55 first removes any pending ticks.
	 */
	private static final int HEART_TICK_MESSAGE = 4000;
	/**
	 * True only until the first applyScreenMode call, so the room type picks the initial screen
	 * mode just once. Later type changes do not switch the mode.
	 */
	private boolean screenModeInitialized = true;
	/**
	 * False while a share-data request is in flight, so repeated taps on share do not send a
	 * second request. It becomes true again after a parsed success or any failure.
	 */
	private boolean shareReady = true;
	/**
	 * Set by the panel openers. The back key and the back broadcast each use one press to hide the
	 * panel and clear this flag.
	 */
	private boolean panelOpen = false;
	private boolean fullScreen = false;

	/**
	 * userListLoaded and robotsMerged coordinate two asynchronous sources of viewers. Whichever of
	 * the user-list response and the robot load finishes second appends robotUsers to chatUsers,
	 * and robotsMerged stops the other path from appending them again.
	 */
	private boolean userListLoaded = false;
	private boolean robotsMerged = false;
	private ArrayList<UserBase> robotUsers;

	private FirstChargeManager firstChargeManager;
	private ImageView firstChargeImage; // 首充送钻石
	private AnimationDrawable firstChargeAnimation;

	private FrameLayout redPacketLayout; // 开宝箱弹窗
	private RedPacketController redPacketManager;
	private EggDrawHelper luckDrawManager;
	private ViewStub luckDrawStub;
	private ImageView posterImage;
	private View lockView;
	private TextView lockText;
	/**
	 * Set when the user taps the unread banner and cleared by handler message 6 two seconds later.
	 * While it is set, appendChatMessage scrolls to the newest line instead of showing the banner
	 * again as the list scrolls down.
	 */
	private boolean lockedByUser = false;
	/**
	 * True during the banner's slide-out animation. It keeps scrolls and taps from starting a
	 * second hide, and updateUnreadCount skips redrawing the banner text.
	 */
	private boolean lockViewHiding = false;

	public MbLiveRoomFragmentView chatEventListener;
	private FrameLayout groupGiftFrame;

	private ViewPager viewPager;

	/**
	 * Value of the heart progress ring. Each HEART_TICK_MESSAGE adds one, case 55 resets it to 0,
	 * and the ticker stops once it passes 100.
	 */
	private int heartCount = 0;
	/**
	 * Shown as the heart total and parsed with Integer.parseInt when the heart button is tapped,
	 * so it has to stay numeric. It reads "5" until the server or the user list manager sends a
	 * count.
	 */
	private String heartText = "5";
	private View pkAnchorInfoView;
	private ActivityPosterController activityPosterManager;
	private PkManager pkManager;
	private PkResultManager pkResultManager;
	/**
	 * Set in onDestroy and cleared in onCreateView. Red-packet creation, PK result display and the
	 * love tip check it, so they do nothing while the fragment is torn down.
	 */
	private boolean destroyed = false;

	private final int MSG_CODE_GIFT = 1;
	private final int MSG_CODE_PRIVATE = 2;
	/**
	 * Posted by message 99 with a 5 s delay; handler case 3 then shows the love tip.
	 */
	private final int MSG_CODE_LOCK = 3; // 显示愛心提示
	/**
	 * While true, the unread banner is up and appendChatMessage only counts new lines instead of
	 * scrolling. LOCK_UNREAD_LIMIT is how many rows from the end the user may scroll back before a
	 * new line raises the banner.
	 */
	private boolean chatLocked = false;
	private final int LOCK_UNREAD_LIMIT = 6;

	/**
	 * Returns the host activity, which is null while the fragment is not attached.
	 */
	@Override
	public Context getContext() {
		return getHostActivity();
	}

	/**
	 * Relies on newInstance having set the arguments; the bundle b is read without a null check.
	 */
	@Override
	public void onCreate(@Nullable Bundle bundle) {
		super.onCreate(bundle);
		Bundle b = getArguments();
		roomId = b.getString("roomId");
		roomType = b.getInt("roomType");
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// 初始化聊天fragment数据
		if (chatView == null) {
			// Runs on first creation only. Later calls return the cached tree, so views and
			// controllers built here outlive view re-creation.
			chatView = inflater.inflate(R.layout.mb_liveroom_chat_layout, null);
			findViews();
			initController();
		}
		// Cleared on every view creation, so the guards that check destroyed let work through
		// again after a re-attach.
		destroyed = false;
		return chatView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Set first, so socket messages that arrive during teardown skip red-packet and PK result
		// creation. The first-charge animation is stopped and released only if it is still
		// running.
		destroyed = true;
		if (giftPanelManager != null) {
			giftPanelManager.release();
		}
		if (luckDrawManager != null) {
			luckDrawManager.release();
		}
		if (firstChargeAnimation != null) {
			if (firstChargeAnimation.isRunning()) {
				firstChargeAnimation.stop();
				firstChargeAnimation = null;
			}
		}
		super.onDestroy();
	}

	@Override
	public boolean shouldRegisterReceiver() {
		return true;
	}

	/**
	 * Adds the broadcast actions that onReceive handles. The receiver is registered because
	 * shouldRegisterReceiver returns true.
	 */
	@Override
	public void addFilterActions(IntentFilter filter) {
		super.addFilterActions(filter);
		filter.addAction("action_mblive_back");// 返回键
		filter.addAction("action_hide_background_view");// 隐藏送礼物按钮和聊天
		filter.addAction("action_show_background_view");// 显示送礼物按钮和聊天
		filter.addAction("action_show_chat_and_footer_view");// 显示聊天和底部view
		filter.addAction("action_hide_audience_view");
		filter.addAction("action_hide_footer_and_show_clickbg");// 隐藏底部的view 未点击区域显示暗灰色
		filter.addAction("action_hide_chat_and_footer_view");// 隐藏聊天和底部view
		filter.addAction("action_attention_success");//关注成功
		filter.addAction("action_click_luck");//彩蛋点击
		filter.addAction("action_refersh");//刷新
	}

	@Override
	public void onReceive(String action, int eventType, Bundle p3) {
		super.onReceive(action, eventType, p3);
		LogUtil.log("onReceive", "action   = " + action.toString());
		// Back action: closes any luck draw first, then hides the open panel and returns. This
		// branch runs only when panelOpen is true, so the ternary sets it to false.
		if ("action_mblive_back".equals(action)) {
			// 返回键
			if (luckDrawManager != null) {
				luckDrawManager.close();
			}
			if (panelOpen) {
				panelOpen = !panelOpen ? true : false;
				if (panelManager != null) {
					panelManager.hide();
				}
				return;
			}

		} else if ("action_show_chat_and_footer_view".equals(action)) {
			// 显示聊天和底部view
			setChatVisible(true);
		} else if ("action_hide_chat_and_footer_view".equals(action)) {
			// 隐藏聊天和底部view
			setChatVisible(false);
		} else if ("action_hide_background_view".equals(action)) {
			// 隐藏送礼物按钮和聊天
			setChatVisible(false);
			hideBackgroundViews();
		} else if ("action_show_background_view".equals(action)) {
			// 显示送礼物按钮和聊天
			setChatVisible(true);
			showBackgroundViews();
		} else if ("action_hide_audience_view".equals(action)) {
			if (panelManager != null) {
				panelManager.hide();
			}
		} else if ("action_hide_footer_and_show_clickbg".equals(action)) {
			// 隐藏底部的view 未点击区域显示暗灰色
			hideFooter();
			// Shows the float-click overlay, so a tap on the dimmed area restores the footer
			// through the vv_float_click case of onClick.
			setFloatClickVisible(true);
		} else if ("action_attention_success".equals(action)) {
			//关注成功
			if(roomViewManager != null) {
				roomViewManager.onFollowed(roomInfo);
			}
			roomInfo.setIsfollow(true);

		} else if ("action_click_luck".equals(action)) {
			//彩蛋点击
			onLuckDrawClick();
		} else if ("action_refersh".equals(action)) {
			//刷新
			if(roomId.equals("666") || ( roomInfo != null && roomInfo.getRoomType() == 8) ) {
				// Only for the room id "666" or type 8 rooms: marks the voice-mic anchor as
				// followed and redraws the room header from roomInfo.
				roomInfo.getVoiceMicInfo().setIsFollow(1);
				roomViewManager.refreshRoom(roomInfo);
			}
		}
	}

	/**
	 * Must be called before onCreateView, because findViews hands this pager to the viewer strip
	 * as its outer pager.
	 */
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	/**
	 * 获取观众列表
	 */
	private void loadUserList() {
		// Starts a fresh load. robotsMerged is reset and robotUsers emptied, so robots are
		// appended to the new list at most once.
		robotsMerged = false;
		if (robotUsers != null) {
			robotUsers.clear();
		}
		// Sends rid, os "1", page 0, and the login token when a user is logged in. URL encoding of
		// the parameters is turned off.
		SignedHttpClient httpClient = new SignedHttpClient();
		httpClient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("rid", roomId);
		params.put("os", "1");
		params.put("page", 0);
		if (NineShowApplication.mUserBase != null)
			params.put("token", NineShowApplication.mUserBase.getToken());

		httpClient.get("http://api.liveroom.example/live/userlist/getLiveRoomUserList", params,
				new BaseJsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, String rawJsonData,
										  Object response) {
						handleFailure(statusCode, headers, throwable, rawJsonData,
								(MBUserBaseResult) response);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String rawJsonResponse, Object response) {
						handleSuccess(statusCode, headers, rawJsonResponse,
								(MBUserBaseResult) response);
					}

					@Override
					protected Object parseResponse(
							String rawJsonData, boolean isFailure)
							throws Throwable {
						return this.parseResult(rawJsonData, isFailure);
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					protected MBUserBaseResult parseResult(
							String arg0, boolean arg1) throws Throwable {

						// Malformed JSON is logged and becomes null, which handleSuccess ignores,
						// leaving the previous list on screen.
						Gson mGson = new GsonBuilder().create();
						MBUserBaseResult mBase = null;
						try {
							mBase = (MBUserBaseResult) mGson.fromJson(arg0,
									MBUserBaseResult.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							mBase = null;
						}
						return mBase;
					}

					public void handleSuccess(int statusCode, Header[] headers,
										  String rawJsonResponse, MBUserBaseResult response) {

						if (null != response) {

							// Only a code 200 reply that carries a user array replaces chatUsers.
							// Any other reply leaves the list and the adapter untouched.
							if (response.getCode() == 200
									&& response.getData() != null
									&& response.getData().getUser() != null) {
								chatUsers.clear();
								chatUsers.addAll(response.getData().getUser());

								// Stealth users are removed before robots are appended, so robot
								// entries are never filtered out.
								removeStealthUsers();

								userListLoaded = true;

								// If the robot load finished first, its message 0 found
								// userListLoaded false and did nothing, so the robots are merged
								// here instead.
								if (robotUsers != null && robotUsers.size() > 0) {
									robotsMerged = true;
									chatUsers.addAll(robotUsers);
								}

								// Builds a new adapter over the same chatUsers list on each
								// successful load, replacing any adapter created by handler
								// message 0.
								viewerAdapter = new ViewerListAdapter(
										getHostActivity(), chatUsers);
								viewerListView.setAdapter(viewerAdapter);

							}
						}

					}

					public void handleFailure(int statusCode, Header[] headers,
										  Throwable throwable, String rawJsonData,
										  MBUserBaseResult response) {
					}
				});
	}

	/**
	 * Picks a subset of count robot users on a worker thread and stores it in robotUsers. Message
	 * 0 is posted to the main handler only when the subset is non-empty, and it is merged there if
	 * the user list has already loaded.
	 */
	private void loadRobotUsers(final int count) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				RobotUtil robotUserLoader = new RobotUtil(
						getActivity());
				robotUsers = robotUserLoader.getRobotUserSubset(count);
				if (robotUsers != null && robotUsers.size() > 0) {
					handler.sendEmptyMessage(0);
				}
			}
		});
		thread.start();
	}

	private boolean sofaShown;

	/**
	 * Returns false when no sofa manager exists, otherwise whatever hide reports. sofaShown is
	 * cleared whenever a manager is present.
	 */
	private boolean closeSofaPanel() {
		if (sofaManager == null) {
			return false;
		}
		sofaShown = false;
		return sofaManager.hide();
	}

	/**
	 * 初始化聊天Fragment的控制器
	 */
	private void initController() {
		// Anchor info is fetched for every room except the id "666"; openAnchorPanel and
		// openRoomInfoPanel pass it on.
		if ((roomId != null) && !roomId.equals("666")) {
			loadAnchorInfo(roomId);
		}
		// Needs giftMarquee, which findViews fills, so findViews must run before this method.
		systemMessageManager = new GiftMarqueeController(giftMarquee,
				getActivity(), this);
		roomActionManager = new BlacklistHelper();
		// The adapter has to exist before loadUserList and loadSystemMessages. appendChatMessage
		// drops a message when it finds no adapter and only creates a new one.
		publicChatAdapter = new ChatMessageAdapter(getActivity(), this);

		// 设置聊天的adapter
		chatListView.setAdapter(publicChatAdapter);
		chatListView.setOverScrollMode(View.OVER_SCROLL_NEVER); // 尝试解决顶部出现阴影
		chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// Reaching the last row while the banner is up counts as reading everything.
				// lockViewHiding keeps every further scroll event from restarting the hide
				// animation.
				if (chatLocked
						&& (firstVisibleItem + visibleItemCount == totalItemCount)) { // 滚动到底部
					if (!lockViewHiding) {
						hideLockView();
					}
				}
			}
		});

		loadUserList();

		// 查看用户信息
		viewerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// A logged-in user tapping a listed viewer opens the room info panel. Guests get
				// the login dialog and no stats event. A logged-in tap past the end of chatUsers
				// opens nothing but is still counted.
				if (!CommonUtils.isFastDoubleClick()) {
					if (arg2 < chatUsers.size() && NineShowApplication.mUserBase != null) {
						openRoomInfoPanel();
					} else if(NineShowApplication.mUserBase == null){
						CommonUtils.showLoginDialog(getActivity(), getResources()
								.getString(R.string.live_login_audience));
						return;
					}

					StatsReporter.onEvent("90028");
				}
			}
		});
		// This local EffectSettingManager is replaced in setRoomInfo by the listener's instance.
		// Gift effect checks made before room info arrives use this one.
		chatClient = new EffectSettingManager(getActivity());
		loadSystemMessages();

	}

	/**
	 * Adds each app-wide system message to the chat as id -8, carrying its id in type. Id -8 skips
	 * the numeric type check in appendChatMessage, so any system message id is accepted.
	 */
	private void loadSystemMessages() {
		List<RoomSystemMessage> list = NineShowApplication
				.getRoomSystemMessageList();
		ChatMessage msg = null;
		for (RoomSystemMessage systemMessage : list) {
			msg = new ChatMessage();
			msg.setMsgId(-8);
			msg.setContent(systemMessage.getTitle());
			msg.setActivityUrl(systemMessage.getUrl());
			msg.setType("" + systemMessage.getId());
			appendChatMessage(msg);
		}
	}

	/**
	 * 聊天Fragment的布局findViewById
	 */
	private void findViews() {
		// Resolves views and builds the managers that need only views. The managers that need room
		// data are built later in setRoomInfo.
		RelativeLayout rootView = (RelativeLayout) chatView
				.findViewById(R.id.rszl_root);
		roomViewManager = new RoomViewManager(this, getActivity(), chatView);
		giftMarquee = (TextViewRunway) chatView.findViewById(R.id.ns_live_gift_marquee);
		broadcastLayout =  (LinearLayout) chatView.findViewById(R.id.ll_broadcast_layout);
		runwayMarquee = (TextViewRunway) broadcastLayout.findViewById(R.id.runway);
		chatListView = (ListView) chatView.findViewById(R.id.lv_chat_list);
		viewerListView = (HorizontalListView) chatView
				.findViewById(R.id.hlv_viewer_list);
		// Gives the strip the outer pager and turns off its own scrolling.
		viewerListView.setOutViewPager(viewPager);
		viewerListView.setCanScroll(false);
		// 礼物
		giftButton = chatView.findViewById(R.id.iv_mb_liveroom_gift);
		// 占座
		sofaButton = chatView.findViewById(R.id.iv_mb_liveroom_sofa);
		// 分享按钮
		shareButton = chatView.findViewById(R.id.iv_mb_liveroom_share);
		// 聊天按钮
		chatButton = chatView.findViewById(R.id.iv_mb_liveroom_chat);
		// 私聊对话
		privateChatButton = (ImageView) chatView
				.findViewById(R.id.iv_mb_liveroom_privatechat);
		// 开启或关闭全屏
		screenModeButton = (ImageView) chatView.findViewById(R.id.iv_mb_liveroom_screenmod);

		// Room type 6 hides the full-screen toggle and presets the half-screen icon; every other
		// type shows the toggle.
		if (roomType == 6) {
			screenModeButton.setVisibility(View.GONE);
			screenModeButton.setImageResource(R.drawable.mb_live_btn_halfscreen);
		} else {
			screenModeButton.setVisibility(View.VISIBLE);
		}

		// Type 8 rooms and the room id "666" also lose the sofa and private chat buttons.
		if (roomType == 8 || roomId.equals("666")) {
			sofaButton.setVisibility(View.GONE);
			privateChatButton.setVisibility(View.GONE);
		}
		privateChatFlag = (ImageView) chatView
				.findViewById(R.id.mb_privatechat_flag);
		// 更多功能
		moreFunctionButton = chatView
				.findViewById(R.id.iv_mb_liveroom_more_function);
		moreFunctionButton.setOnClickListener(this);
		giftButton.setOnClickListener(this);
		sofaButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		chatButton.setOnClickListener(this);
		privateChatButton.setOnClickListener(this);
		screenModeButton.setOnClickListener(this);

		// Covers the area outside the input. Tapping it runs the vv_float_click case in onClick.
		floatClickView = chatView.findViewById(R.id.vv_float_click);
		floatClickView.setOnClickListener(this);

		// The stubs stay uninflated here and are handed to the managers and methods that use them;
		// showActivityWebView and showLockView inflate theirs on first use.
		inputLayoutStub = (ViewStub) chatView
				.findViewById(R.id.vs_input_layout);
		occupySeatStub = (ViewStub) chatView
				.findViewById(R.id.live_occupyseat_stub);
		latelyPrivateChatStub = (ViewStub) chatView
				.findViewById(R.id.live_lately_privatechat_stub);
		privateChatStub = (ViewStub) chatView
				.findViewById(R.id.live_privatechat_stub);
		webViewStub = (ViewStub) chatView.findViewById(R.id.viewstub_webview);

		giftNumInputStub = (ViewStub) chatView
				.findViewById(R.id.giftnum_input_stub);

		pkCompetitionStub = (ViewStub) chatView
				.findViewById(R.id.live_pk_competition_stub);

		lockViewStub = (ViewStub) chatView.findViewById(R.id.vs_lock_layout);
		// 礼物
		groupGiftFrame = (FrameLayout) chatView
				.findViewById(R.id.ns_groupgiftview);
		groupGiftManager = new FloatingGiftMessenger(rootView, groupGiftFrame);

		showGiftStub = (ViewStub) chatView.findViewById(R.id.vs_showgift_layout);
		// Receives roomInfo as it stands when findViews runs. setRoomInfo later assigns the field
		// but does not rebuild this manager.
		giftViewManager = new GiftViewManager(getHostActivity(), showGiftStub, roomInfo);
		footerView = chatView.findViewById(R.id.ll_footer);
		memberFooterView = chatView.findViewById(R.id.ll_mb_liveroom_footer);
		luckDrawStub = (ViewStub) chatView
				.findViewById(R.id.mblive_luckdraw_stub);

		floatContentStub = (ViewStub) chatView
				.findViewById(R.id.vs_content_float);

		// Hiding the input also hides the float-click overlay.
		inputManager = new InputManager(getActivity(), inputLayoutStub, this,
				new InputManager.OnHideListener() {

					@Override
					public void hide() {
						setFloatClickVisible(false);

					}
				});

		// When the input appears, the footer is restored 60 ms later through the main handler.
		// onExpandedChanged copies the input's expanded state into listExpanded, which the
		// float-click tap reads.
		inputManager.setStateListener(new InputManager.OnStateListener() {

			@Override
			public void onShown() {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						showFooter();
					}
				}, 60L);
			}

			@Override
			public void onExpandedChanged(boolean inputShowing) {
				listExpanded = inputShowing;
			}
		});

		// 点赞
		heartProgress = (RoundProgressBar) chatView
				.findViewById(R.id.heart_progress);
		heartLayout = (RelativeLayout) chatView.findViewById(R.id.rl_heart_layout);
		heartLayout.setOnClickListener(this);
		heartNumText = (TextView) chatView.findViewById(R.id.heart_num_tv);
		heartNumText.setText(heartText);
		heartPeriscope = (PeriscopeLayout) chatView.findViewById(R.id.heart2);
		// Sizes the heart burst area to half the screen height, for example 960 px on a 1920 px
		// tall screen.
		ViewGroup.LayoutParams params2 = heartPeriscope.getLayoutParams();
		params2.height = NineShowApplication
				.getScreenHeight(NineShowApplication.applicationContext) / 2;
		heartPeriscope.setLayoutParams(params2);

		// 弹幕
		danmuView = (XCDanmuView) chatView.findViewById(R.id.rl_liveroom_danmu);

		// 首充
		firstChargeImage = (ImageView) chatView.findViewById(R.id.iv_firstCharge);
		firstChargeImage.setOnClickListener(this);

		// Guests always see the animated first-charge badge. A logged-in user whose isCharge is 0
		// sees it unless the date stored under their uid is today and showFirstCharge is false.
		// Users with any other isCharge get it hidden.
		if (NineShowApplication.mUserBase == null) {
			firstChargeImage.setVisibility(View.VISIBLE);
			firstChargeImage.setImageResource(R.drawable.first_charge_anim);
			firstChargeAnimation = (AnimationDrawable) firstChargeImage
					.getDrawable();
			firstChargeAnimation.start();
		} else if (NineShowApplication.mUserBase != null) {
			if (NineShowApplication.mUserBase.getIsCharge() == 0) {
				String firstChargeTime = MySharedPrefs.read(
						NineShowApplication.applicationContext,
						""+ NineShowApplication.mUserBase.getUid(),
						"ChargeGuideHitData");
				if (CommonUtils.getCurrentDate().equals(firstChargeTime)
						&& !NineShowApplication.showFirstCharge) {
					firstChargeImage.setVisibility(View.GONE);
					if (firstChargeAnimation != null) {
						if (firstChargeAnimation.isRunning()) {
							firstChargeAnimation.stop();

						}
					}
				} else {
					firstChargeImage.setVisibility(View.VISIBLE);
					firstChargeImage.setImageResource(R.drawable.first_charge_anim);
					firstChargeAnimation = (AnimationDrawable) firstChargeImage
							.getDrawable();
					firstChargeAnimation.start();
				}
			} else {
				firstChargeImage.setVisibility(View.GONE);
				if (firstChargeAnimation != null) {
					if (firstChargeAnimation.isRunning()) {
						firstChargeAnimation.stop();

					}
				}
			}
		}


		firstChargeManager = new FirstChargeManager(getActivity());

		// 开宝箱
		redPacketLayout = (FrameLayout) chatView
				.findViewById(R.id.fl_redpacket);
		// 活动海报
		posterImage = (ImageView) chatView
				.findViewById(R.id.iv_activity_poster);
		posterImage.setOnClickListener(this);

		if(roomId.equals("666")) {
			posterImage.setVisibility(View.GONE);
		}

		pkAnchorInfoView = chatView
				.findViewById(R.id.pk_anchorinfo);
		// Sizes the PK anchor info view to the 4:3 video height minus 25 dp. With a 1080 px wide
		// screen at density 3 that is 810 - 75 = 735 px.
		ViewGroup.LayoutParams params3 = pkAnchorInfoView.getLayoutParams();
		params3.height = NineShowApplication.getScreenWidth(getActivity()) * 3
				/ 4
				- CommonUtils.dip2px(getHostActivity(), 25.0F);
		pkAnchorInfoView.setLayoutParams(params3);

	}

	@Override
	public UserListManager getUserListManager() {
		return mUserListManager;
	}

	@Override
	public void setGiftTarget(UserBase user) {
		refreshUserPanel(user);
	}

	/**
	 * Uses INVISIBLE rather than GONE, so the list and footer keep their layout space. Returns
	 * early if the views have not been found yet.
	 */
	public void setChatVisible(boolean value) {
		if (chatListView == null || memberFooterView == null) {
			return;
		}

		if (value) {
			chatListView.setVisibility(View.VISIBLE);
			memberFooterView.setVisibility(View.VISIBLE);
		} else {
			chatListView.setVisibility(View.INVISIBLE);
			memberFooterView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 显示底部的view
	 */
	private void showFooter() {
		// Restores only a footer that hideFooter made GONE, and then also hides the float-click
		// overlay. A footer made INVISIBLE by setChatVisible is left as it is.
		if (memberFooterView != null && memberFooterView.getVisibility() == View.GONE) {
			memberFooterView.setVisibility(View.VISIBLE);
			setFloatClickVisible(false);
		}
	}

	private void hideFooter() {
		if (memberFooterView != null && memberFooterView.getVisibility() == View.VISIBLE) {
			memberFooterView.setVisibility(View.GONE);
		}
	}

	@Override
	public void setUserTarget(UserBase target) {
		if (mUserListManager != null) {
			mUserListManager.setChatTarget(target);
		}
		refreshUserPanel(target);
	}

	/**
	 * Synchronized because socket handling and setup both reach it. trimMessages runs on the
	 * adapter before every add.
	 */
	public synchronized void appendChatMessage(ChatMessage msg) {

		if (publicChatAdapter != null) {
			publicChatAdapter.trimMessages();
		}

		// Filters by message id. Listed ids pass, and 1000 and 1001 pass unless the sender uses a
		// stealth card. Every other id is kept out of the chat, though handleRoomMessage still
		// acts on it.
		switch (msg.getMsgId()) {
		case -8:
		case -7:
		case -5:
		case -4:
		case -1:
		case 3:// 进入房间
		case 8:
		case 9:
		case 11:
		case 14:// 设置管理
		case 15:// 取消设置管理
		case 16:// 禁止发言
		case 17:// 取消禁止发言
		case 18:// 踢出房间
		case 23:
		case 26:
		case 34:
		case 90:
		case 1100:
			break;
		case 1000:// 调试消息
		case 1001:// 用户进入
			if (msg.getStealthCard() != 1) {
				break;
			}
			// 使用隐身卡的时候不要提示用户进入房间
			return;
		default:
			return;
		}

		// Gift messages (id 8) for four specific gift ids never appear in the chat.
		if (8 == msg.getMsgId()
				&& (msg.getGid() == 2000084 || msg.getGid() == 2000085
						|| msg.getGid() == 2000086 || msg.getGid() == 2000240)) {
			return;
		}
		// A message other than -8 that carries a type must have type 1 to 6, while an empty type
		// passes. For example type "3" is kept and type "7" is dropped.
		if (-8 != msg.getMsgId() && !TextUtils.isEmpty(msg.getType())) {
			int type = Integer.valueOf(msg.getType());
			switch (type) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				break;

			default:
				return;
			}
		}
		// With no adapter, a new one is created but this message is not added to it.
		if (publicChatAdapter == null) {
			LogUtil.log("MBLiveChatFragment", "publicChatAdapter 被销毁");
			publicChatAdapter = new ChatMessageAdapter(getActivity(), this);
		} else {
			publicChatAdapter.addMessage(msg);
			// Raises the banner when the user has scrolled back far enough, otherwise follows the
			// newest line. With 50 lines after the add, a last visible position of 40 is at most
			// 44, so the banner shows; at 47 the list scrolls to row 49.
			if (!chatLocked) {
				if (chatListView.getLastVisiblePosition() <= publicChatAdapter
						.getCount() - LOCK_UNREAD_LIMIT
						&& !lockedByUser) {
					showLockView();
				} else {
					CommonUtils.scrollListToPosition("MBLiveFragment",
							chatListView, publicChatAdapter.getCount() - 1);
				}
			} else {
				// While the banner is up, each new line only raises the unread count.
				updateUnreadCount();
			}
		}
	}

	@Override
	public void onUserLeft() {
	}

	@Override
	public void onChatStateChanged(boolean enabled) {
	}

	/**
	 * In type 8 rooms the follow target is the voice-mic uid, otherwise the artist uid. On success
	 * the same test picks which follow flag is set.
	 */
	public void followAnchor(final RoomInfo info, String token) {
		SignedHttpClient httpClient = new SignedHttpClient();
		httpClient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		if (info != null && info.getRoomType() == 8) {
			params.put("followuid", info.getVoiceMicInfo().getMicUid());
		} else {
			params.put("followuid", info.getArtistuid());
		}
		params.put("identify", 1);
		params.put("token", token);
		httpClient.get("http://api.liveroom.example/user/subscribeFollow", params,
				new BaseJsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Object response) {
						handleFailure(statusCode, headers, throwable, rawJsonData,
								(BaseResultInfo) response);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Object response) {
						handleSuccess(statusCode, headers, rawJsonResponse,
								(BaseResultInfo) response);
					}

					@Override
					protected Object parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						return this.parseResult(rawJsonData, isFailure);
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					protected BaseResultInfo parseResult(String responseBody,
							boolean isFailure) throws Throwable {
						Gson mGson = new GsonBuilder().create();
						BaseResultInfo result = null;
						try {
							result = mGson.fromJson(responseBody,
									BaseResultInfo.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							result = null;
						}
						return result;
					}

					public void handleSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, BaseResultInfo response) {
						// Results are dropped once the activity is gone or finishing. Codes 4403,
						// 4404 and 4405 get fixed messages.
						if (response != null && getActivity() != null
								&& !getActivity().isFinishing()) {
							if (response.getCode() == 200) {
								if (info != null && info.getRoomType() == 8) {
									info.getVoiceMicInfo().setIsFollow(1);
								} else {
									info.setIsfollow(true);
								}
								if (roomViewManager != null) {
									roomViewManager.onFollowed(info);
								}
								ToastUtil.show(getActivity(), "关注成功！");
							} else if (4403 == response.getCode()) {
								ToastUtil.show(getActivity(), "不是主播，无法关注！");
							} else if (4404 == response.getCode()) {
								ToastUtil.show(getActivity(),
										"用户在您的黑名单列表，无法关注！");
							} else if (4405 == response.getCode()) {
								ToastUtil.show(getActivity(),
										"您被对方拉黑了，无法关注！");
							} else {
								// For any other code the server message is shown, or, if it is
								// empty, a generic text with the code, for example code 5000 gives
								// "关注失败！ 错误码 = 5000".
								String message = response.getMessage();
								String tip = TextUtils.isEmpty(message)
										? "关注失败！ 错误码 = " + response.getCode()
										: message;
								ToastUtil.show(getActivity(), tip);
							}
						}
					}

					public void handleFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							BaseResultInfo response) {
						ToastUtil.show(getActivity(), "网络连接超时，请重试");
					}
				});
	}

	@Override
	public void closeRoom() {
		// Finishes the activity first, then closes the sofa, private-chat list and private chat,
		// releases danmu and gift views, dismisses the gift panel, clears chat caches and stops
		// PK.
		if(getActivity()!=null) {
			getActivity().finish();
		}
		LiveState.enterInProgress = false;

		closeSofaPanel();
		closeTopPanel();
		closePrivateChat();
		if (danmuView != null) {
			danmuView.release();
		}
		if (giftViewManager != null) {
			giftViewManager.release();
		}
		if (giftPanelManager != null) {
			giftPanelManager.dismiss();
		}

		if (publicChatAdapter != null) {
			publicChatAdapter.clearCaches();
		}

		if (pkManager != null) {
			pkManager.stop();
		}

		// A null token removes every pending callback and message, which also ends the heart
		// ticker loop and any delayed lock reset.
		handler.removeCallbacksAndMessages(null);

		EventBus.getInstance().sendBroadcast("action_closeing_liveroom",
				1048581, null);
		EventBus.getInstance().sendBroadcast("action_refersh_badge", 1048581, null);
	}

	@Override
	public void onInputShown() {
	}

	@Override
	public boolean isPanelVisible() {
		return false;
	}

	@Override
	public LiveChatFragment getChatFragment() {
		return null;
	}

	@Override
	public Activity getHostActivity() {
		return getActivity();
	}

	@Override
	public View getContentView() {
		return getView();
	}

	@Override
	public android.support.v4.app.Fragment getHostPage() {
		return this;
	}

	@Override
	public View getPopupAnchor() {
		return chatView;
	}

	@Override
	public void onLeaveRoom() {
		closeRoom();
	}

	@Override
	public GameConnection getGameConnection() {
		return null;
	}

	@Override
	public int getInputHeight() {
		return 0;
	}

	@Override
	public LuckyGiftHelper getLuckyGiftHelper() {
		return null;
	}

	/**
	 * Depends on mUserListManager, which is created only in setRoomInfo. getChatUsers below has
	 * the same dependency.
	 */
	@Override
	public UserBase getCurrentUser() {
		return mUserListManager.getCurrentUser();
	}

	@Override
	public UserBase getSelfUser() {
		return null;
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
	public ViewPager getViewPager() {
		return null;
	}

	@Override
	public ViewStub getLuckDrawStub() {
		return luckDrawStub;
	}

	@Override
	public ArrayList<UserBase> getChatUsers() {
		return mUserListManager.getUsers();
	}

	@Override
	public UserBase getLoginUser() {
		return NineShowApplication.mUserBase;
	}

	/**
	 * Hides the recent private-chat list and shows the chat again. Returns the hide result, or
	 * false if that list was never created.
	 */
	@Override
	public boolean closeTopPanel() {
		if (latelyPrivateChatManager == null) {
			return false;
		}
		boolean active = latelyPrivateChatManager.hide();
		setChatVisible(true);
		return active;
	}

	@Override
	public void closePrivateChat() {
		if (privateChatManager != null) {
			privateChatManager.hide();
			setChatVisible(true);
		}
	}

	/**
	 * Copies content, nickname, the 120 avatar url and wealth level into a danmu item keyed by the
	 * current time in milliseconds.
	 */
	public void showDanmu(ChatMessage chatMsg) {
		DanmuItem item = new DanmuItem();
		item.key = "" + System.currentTimeMillis();
		item.postContent = chatMsg.getContent();
		item.posterName = chatMsg.getNickname();
		item.posterAvatarUrl = chatMsg.getAvatarUrl120();
		item.wealthlevel = chatMsg.getSrclevel();
		danmuView.addDanmu(item);
	}
	/**
	 * 消息处理
	 */
	public void handleRoomMessage(Message message) {
		// Received lines are parsed, offered to the chat and then handled by id. Connection state
		// changes appear in the chat as id 1000 lines.
		switch (message.what) {
		case ChatClient.MSG_LINE_RECEIVED:// 聊天消息
			ChatMessage msg = new ChatMessage();
			String data = (String) message.obj;
			if (!"".equals(data)) {
				msg.parseJson(data);

				// 排除重复进入房间
				if (!(msg.getMsgId() == 1001 && msg.getUid() < 10000000)) {
					appendChatMessage(msg);
				}

				switch (msg.getMsgId()) {
				// A positive roomcount updates the audience number. The leaving uid is removed
				// from the viewer strip, and a toast appears when it is the artist, except in the
				// room "666".
				case 2:// 用户退出
					final JSONObject logoutJson = msg.getJsonObj();
					int number = logoutJson.optInt("roomcount");
					if (number > 0 && roomViewManager != null && getActivity() !=null && !getActivity().isFinishing()){
						roomInfo.setUsercount(number);
						roomViewManager.updateUsercount(roomInfo.getUsercount(),roomInfo.getRoomType());
					}
					if(viewerAdapter != null) {
						viewerAdapter.removeViewer(msg.getUid());
					}

					if (!roomId.equals("666") &&roomInfo != null && msg.getUid() == roomInfo.getArtistuid()) {
						CommonUtils.showToast("主播下播了，去别的房间看看吧。");

					}

					break;
				case 4:// 私聊推送
					// The recent list only receives messages addressed to the logged-in user. The
					// unread flag goes up when the message belongs to a conversation other than
					// the open one, or to the open one while its view is hidden; the message is
					// then passed to privateChatManager.
					if (NineShowApplication.mUserBase != null
							&& msg.getDstuid() == NineShowApplication.mUserBase.getUid()
							&& latelyPrivateChatManager != null) {
						latelyPrivateChatManager.onMessage(msg);
					}
					if (privateChatManager != null) {
						String key = privateChatManager.getUidKey(msg);
						if (!TextUtils.isEmpty(key)) {
							String prevKey = privateChatManager.getCurrentKey();
							if (!key.equals(prevKey)) {
								if (privateChatFlag != null)
									privateChatFlag.setVisibility(View.VISIBLE);
							} else {
								if (!privateChatManager.isVisible()) {
									if (privateChatFlag != null)
										privateChatFlag.setVisibility(View.VISIBLE);
								}
							}
						}

						privateChatManager.onMessage(msg);
					}
					break;

				case 8:// 用户送礼
					// With gift effects on, the message is queued for the gift display and the
					// display slots are refreshed from its description. Outside type 8 rooms a
					// floating gift is also drawn over a width by 3/4 width area, for example 1080
					// by 810.
					if (chatClient.isGiftEffectEnabled()) {

						LogUtil.log("MBLiveGiftViewManager","添加到消息队列  chatMsg = "+giftViewManager.getQueue().describe(msg));
						giftViewManager.getQueue().enqueue(msg);
						updateGiftSlots(giftViewManager.getQueue().describe(msg));
						if (roomInfo == null || roomInfo.getRoomType() == 8) {

						} else {
							groupGiftManager.showFloatingGift(msg, NineShowApplication
											.getScreenWidth(getActivity()),
									NineShowApplication.getScreenWidth(getActivity()) * 3 / 4);
						}

					}
					// 更新钻石和金币值
					if (NineShowApplication.mUserBase != null) {
						if (NineShowApplication.mUserBase.getUid() == msg
								.getUid()) {
							NineShowApplication.mUserBase.setMoney(msg
									.getMoney());
							NineShowApplication.mUserBase.setTokencoin(msg
									.getTokencoin());
							giftPanelManager.refreshCoins();
						} else if (NineShowApplication.mUserBase.getUid() == msg
								.getDstuid()) {
							NineShowApplication.mUserBase.setMoney(msg
									.getDstmoney());
							NineShowApplication.mUserBase.setTokencoin(msg
									.getDsttokencoin());
							giftPanelManager.refreshCoins();
						}

					}
					// 更新主播的热度值
					if (roomInfo != null) {
						roomInfo.setHotprice(msg.getHotprice());
					}
					if (roomInfo != null && roomInfo.getRoomType() == 8) {
						if (roomViewManager != null) {
							roomViewManager.updateHotPrice(roomInfo
									.getHotprice());
						}
					}
					if (msg.getDstuid() == roomInfo.getArtistuid()&&msg.getGid()!=2000084&&msg.getGid()!=2000085&&msg.getGid()!=2000086) {
						if (roomViewManager != null) {
							roomViewManager.updateHotPrice(roomInfo
									.getHotprice());
						}
					}

					break;
				case 9:// 大额礼物
					// Win effects run only for a multiplier of at least 500 and only when the win
					// runway setting is on.
					if (msg.getWin_beishu() >= 500 && chatClient.isWinRunwayOn()) {
						groupGiftManager.showWinEffect(groupGiftFrame,
								msg.getWin_beishu());

					}
					break;
				case 11:// 心跳提示
					startHeartAnimation(msg.getGiftCount());
					break;
				case 12:// 全站广播
					groupGiftManager.showBroadcast(broadcastLayout, runwayMarquee, msg, this);
					break;
				case 13:// 弹幕
					// Danmu also redraws the header's hot price from roomInfo.
					showDanmu(msg);

					if (roomViewManager != null) {
						roomViewManager.updateHotPrice(roomInfo.getHotprice());
					}
					break;
				case 14:// 设置管理
					// Manager level changes apply only when the logged-in user is the target. Ban
					// and unban messages in the next cases use the same test and toggle
					// speakBanned.
					if (NineShowApplication.mUserBase != null
							&& NineShowApplication.mUserBase.getUid() == msg.getDstuid()) {
						NineShowApplication.mUserBase.setManagerLevel(1);
					}
					break;
				case 15:// 取消设置管理
					if (NineShowApplication.mUserBase != null
							&& NineShowApplication.mUserBase.getUid() == msg.getDstuid()) {
						NineShowApplication.mUserBase.setManagerLevel(0);
					}
					break;
				case 16:// 禁止发言
					if (NineShowApplication.mUserBase != null
							&& NineShowApplication.mUserBase.getUid() == msg.getDstuid()) {
						CommonUtils.showToast("您被禁言");
						mUserListManager.speakBanned = true;
					}
					break;
				case 17:// 取消禁止发言
					if (NineShowApplication.mUserBase != null
							&& NineShowApplication.mUserBase.getUid() == msg.getDstuid()) {
						CommonUtils.showToast("您被解除禁言");
						mUserListManager.speakBanned = false;
					}
					break;
				case 18:// 踢出房间
					// Uids are compared as strings. If the logged-in user is the target, the room
					// closes; otherwise the message's uid is removed from the viewer strip.
					if (NineShowApplication.mUserBase != null
							&& ("" + NineShowApplication.mUserBase.getUid()).equals("" + msg.getDstuid())) {
						CommonUtils.showToast("您被踢出房间");
						closeRoom();
						break;
					}
					if (viewerAdapter != null) {
						viewerAdapter.removeViewer(msg.getUid());
					}
					break;
				case 19:
					// Code 2 means the account logged in elsewhere and closes the room. Code 200
					// is ignored, and any other code also closes the room with the code in the
					// toast.
					final int code = msg.getCode();
					switch (code) {
					case 2:
						ToastUtil.show(
								getActivity(), "您的帐号在其他地方登录了，直播间连接已断开。");
						closeRoom();
						break;
					case 200:
						break;
					default:
						ToastUtil.show(getActivity(), "账号异常，请重新登陆   code = " + code);
						closeRoom();
						break;
					}
					break;
				case 23:// 占座座驾动画
					if (sofaManager != null) {
						if (sofaManager != null) {
							// A stealth state of 1 passes an empty avatar url, so the seat
							// animation does not show the real avatar.
							if (1 == msg.getStealthState()) {
								// 对方开启隐身后礼物里的名称和头像都不显示真实的
								sofaManager.onSeatTaken(msg.getGid(), msg.getNickname(),
										"", msg.getGiftCount());
							} else {
								sofaManager.onSeatTaken(msg.getGid(), msg.getNickname(),
										msg.getAvatarUrl120(), msg.getGiftCount());
							}
						}
					}

					break;
				case 24:// 钻石更新（坐骑送礼）
					// Updates money and tokencoin only for the entry in updateUsers that matches
					// the logged-in uid.
					if (NineShowApplication.mUserBase != null) {
						if (msg.getUpdateUsers() != null) {
							for (UserBase user : msg.getUpdateUsers()) {
								if (NineShowApplication.mUserBase.getUid() == user
										.getUid()) {
									NineShowApplication.mUserBase.setMoney(user
											.getMoney());
									NineShowApplication.mUserBase
											.setTokencoin(user.getTokencoin());
								}
							}
						}
					}
					break;
				case 25:// 系统消息
					systemMessageManager.showMessage(msg);
					break;
				case 31:// 主播粉丝数变化
					// Stores the new fan count. A positive count also redraws the header's user
					// count.
					if (roomInfo != null) {
						roomInfo.setFans_count(msg.getAttCount());
					}
					if (getActivity() != null && !getActivity().isFinishing()
							&& msg.getAttCount() > 0 && roomViewManager != null) {
						roomViewManager.updateUsercount(roomInfo.getUsercount(), roomInfo.getRoomType());
					}
					break;

				case 36:
					if (giftPanelManager != null) {
						giftPanelManager.showGiftCount(msg.getGid(),
								msg.getGiftCount());
					}
					break;

				case 45:
				// Both ids only broadcast that the sounds room list should refresh.
				case 50:
					EventBus.getInstance().sendBroadcast("action_sounds_room_list");
					break;
				case 46:

					LogUtil.warn("up ---------");
					// Switches playback to the stream at video_linedown plus anchorRid, reapplies
					// the current screen mode to the video layout, refreshes the room list and
					// reloads anchor info for that rid.
					String down = msg.getVideo_linedown() + msg.getAnchorRid();
					chatEventListener.playStreamFresh(down);
					chatEventListener.animateVideoLayout(fullScreen, screenModeButton, true);
					EventBus.getInstance().sendBroadcast("action_sounds_room_list");
					loadAnchorInfoAndUpdate("" + msg.getAnchorRid());
					break;
				case 47: // 当前房间的视频流断开

					// Acts only when the message rid equals the current voice-mic rid. It then
					// reloads anchor info for the room's own rid and asks the listener to rebind
					// its back button.
					if (roomInfo != null && roomInfo.getVoiceMicInfo() != null &&
							!TextUtils.isEmpty(msg.getRid()) &&
							Integer.parseInt(msg.getRid()) == roomInfo.getVoiceMicInfo().getMicRid()){
						loadAnchorInfoAndUpdate("" + roomInfo.getRid());
						chatEventListener.bindBackButton();
					}
					EventBus.getInstance().sendBroadcast("action_sounds_room_list");
					break;
				case 49:

					Log.e("MBLiveRoomLiveFragment","房间状态变化 ChatMessage   data  == " + data);
					// 刷新房间状态提示
					if (msg.getOn_off() == 0) {
						ToastUtil.show(getActivity(), "房间已关闭");

						//刷新主播播放列表
						EventBus.getInstance().sendBroadcast("action_sounds_room_list");
						closeRoom();
					}
    				break;

				case 55: // 点赞总数
					// Stops the running ticker, resets the ring to 0 and shows loverCount. The
					// ticker restarts only when isGetLover is 1, which is also the default when
					// the JSON is missing.
					this.handler.removeMessages(HEART_TICK_MESSAGE);
					JSONObject heartJson = msg.getJsonObj();
					int isGetLover = 1; // 开启点赞
					heartCount = 0;
					if (heartJson != null) {
						heartText = ""
								+ heartJson.optInt("loverCount");
						isGetLover = heartJson.optInt("isGetLover");
					}
					if(heartProgress!=null)
						heartProgress.setProgress(heartCount);
					setHeartText(heartText);
					if (isGetLover == 1) {
						Message msgNew = handler.obtainMessage();
						msgNew.what = HEART_TICK_MESSAGE;
						handler.sendMessage(msgNew);
					}
					break;
				case 71: // 开红包
					RedPacket redPacket = new RedPacket();
					// The countdown is shortened by 2. The first packet stores it on roomInfo and
					// creates the controller, unless the fragment is destroyed; later packets
					// update the existing controller.
					redPacket.setRedbag_downtime(msg.getRedbag_downtime() - 2);
					redPacket.setRedbag_key(msg.getRedbag_key());
					redPacket.setRedbag_count(msg.getRedbag_count());
					redPacket.setRedbag_status(msg.getRedbag_status());
					if (redPacketManager == null) {
						if (!destroyed) {
							roomInfo.setRedbag(redPacket);
							redPacketManager = new RedPacketController(getActivity(),
									redPacketLayout, roomInfo);
						}
					} else {
						redPacketManager.update(redPacket);
					}
					break;
				case 79: // 刷新活动海报
					// Poster stages are not applied in type 8 rooms.
					if (activityPosterManager != null && roomInfo.getRoomType() != 8) {
						activityPosterManager.updateStage(msg.getCurGeneration());
					}
					break;
				case 94: // pk状态
					// is_pk 1 starts PK with its data. is_pk 2 stops it, hides the PK video and
					// shows the result while the fragment is alive.
					if (msg.getIs_pk() == 1) { // pk开始
						pkManager.showPk(msg.getmPkData());
					} else if (msg.getIs_pk() == 2) { // pk结束
						pkManager.stop();
						chatEventListener.hidePkVideo();
						if (!destroyed) {
							pkResultManager.showResult(msg.getPkresult());
						}
					}
					break;
				case 95://pk 更新pk倒计时
					pkManager.updateTimer(msg
							.getTimer_num());
					break;
				case 96: // 刷新pk票数
					// The PK vote total is keyed by the anchor uid as a string.
					pkManager.updatePrice(msg
							.getPkPriceAnchorUid()
							+ "", msg.getPkPrice());
					break;
				case 97: // 开始黑名单倒计时 解除黑名单
					// Save types 1 and 2 clear the black-house state when saveRid is this room,
					// and remove that rid from the PK result manager. Types 3 and 4 set blackHouse
					// from bhouse's status ("1" gives 1, anything else 0). The header is rebound
					// only while attached.
					if (msg.getSaveType() == 1
							|| msg.getSaveType() == 2) {
						if (!TextUtils.isEmpty(msg
								.getSaveRid())) {
							if (msg.getSaveRid().equals(
									roomInfo
											.getRid()
											+ "")) {
								roomInfo
										.setBlackHouse(0);
								roomInfo.setBhouse(null);
							}
							pkResultManager.removeBlackHouse(msg.getSaveRid() + "");
							if (isAdded()) {
								if (roomViewManager != null) {
									roomViewManager.bindRoom(roomInfo);
								}
							}
						}
					} else if (msg.getSaveType() == 3
							|| msg.getSaveType() == 4) {
						// 开始
						PKBlackHouse bhouse = msg
								.getBhouse();
						if ("1".equals(bhouse
								.getStatus())) {
							roomInfo.setBlackHouse(1);
						} else {
							roomInfo.setBlackHouse(0);
						}
						roomInfo.setBhouse(bhouse);
						if (isAdded()) {
							if (roomViewManager != null) {
								roomViewManager.bindRoom(roomInfo);
							}
						}
					}
					break;
				case 98: // 大额礼物飞屏
					// Same 500 multiplier threshold as message 9. A positive hot price in the
					// message also updates the header.
					if (msg.getWin_beishu() >= 500 && chatClient.isWinRunwayOn()) {
						groupGiftManager.showWinFloat(msg);
					}

					if (msg.getHotprice() > 0 && roomViewManager != null) {
						roomViewManager.updateHotPrice(msg.getHotprice());
					}
					break;
				case 99: // 显示send愛心
					// Only in signed rooms. A score of 20 with love level 0 tries to show the love
					// tip and schedules MSG_CODE_LOCK after 5 s; any positive love level is stored
					// instead.
					if (roomInfo.getSigned() == 1) {
						if (msg.getScore() == 20
								&& msg.getLoveLevel() == 0) {
							if (roomViewManager != null) {
								if (roomViewManager.tryShowLoveTip(destroyed)) {
									handler.sendEmptyMessageDelayed(
											MSG_CODE_LOCK, 5000);
								}
							}
						} else if (msg.getLoveLevel() > 0) {
							roomInfo.setLoveLevel(msg.getLoveLevel());
						}
					}
					break;
				case 1001:// 用户进入房间
					// When the entry is the logged-in user's own, it refreshes wealth level,
					// manager level, balances, dan and grade, and stores love level, score and
					// guard data on roomInfo. A score of 20 with love level 0 resets the love
					// state.
					if (NineShowApplication.mUserBase != null && NineShowApplication.mUserBase.getUid() == msg.getUid()) {
						NineShowApplication.mUserBase.setWealthlevel(CommonUtils.getWealthLevel(Long.valueOf(msg.getWealth())));
						NineShowApplication.mUserBase.setManagerLevel(msg.getManagerLevel());
						NineShowApplication.mUserBase.setMoney(msg.getMoney());
						NineShowApplication.mUserBase.setTokencoin(msg.getTokencoin());
						NineShowApplication.mUserBase.setDan(msg.getDan());
						NineShowApplication.mUserBase.setGrade(msg.getGrade());
						roomInfo.setLoveLevel(msg.getLoveLevel());
						roomInfo.setScore(msg.getScore());
						roomInfo.setGuardId(msg.getGuardId());
						roomInfo.setGuardLevel(msg.getGuardLevel());
						if (roomInfo.getScore() == 20 && roomInfo.getLoveLevel() == 0) {
							if (roomViewManager != null) {
								roomViewManager.resetLoveState();
							}
						}

					}
					if (msg.getRoomcount() > 0 && roomViewManager != null && getActivity() !=null && !getActivity().isFinishing()) {
						roomInfo.setUsercount(msg.getRoomcount());
						roomViewManager.updateUsercount(roomInfo.getUsercount(),roomInfo.getRoomType());
					}


					// Only real uids (at least 10000000) without a stealth card join the viewer
					// strip.
					if (msg.getUid() >= 10000000 && viewerAdapter != null && msg.getStealthCard() != 1) {
						viewerAdapter.addViewer(msg);
					}

					break;
				case 1100:// 更新在房间的人数
					if (msg.getRoomcount() > 0 && roomViewManager != null && getActivity() !=null && !getActivity().isFinishing()){
						roomInfo.setUsercount(msg.getRoomcount());
						roomViewManager.updateUsercount(roomInfo.getUsercount(),roomInfo.getRoomType());
					}
					break;
				case 1101:// 全站直播状态
					// Unlike 1100, the count here is read from the raw JSON's roomcount field.
					final JSONObject json = msg.getJsonObj();
					int roomCount = json.optInt("roomcount");
					if (roomCount > 0 && roomViewManager != null && getActivity() !=null && !getActivity().isFinishing()) {
						roomInfo.setUsercount(roomCount);
						roomViewManager.updateUsercount(roomInfo.getUsercount(),roomInfo.getRoomType());
					}
					break;
				case 3001:// 禁止发言
					// Code 3 means sending too fast and code 8 means banned; any other code is
					// reported as sensitive words.
					if (msg.getCode() == 3) {
						ToastUtil.show(getActivity(), "您说话太快了,我想静静了～");
					} else if (msg.getCode() == 8) {
						ToastUtil.show(getActivity(),"您已经被禁言了。");
					} else {
						ToastUtil.show(getActivity(), "发送内容包含敏感词");
					}
					break;
				case 4001:// 发送消息后code
					switch (msg.getCode()) {
					case 1:
						ToastUtil.show(getActivity(), "您已被禁言!");
						break;
					case 2:
						ToastUtil.show(getActivity(), "发送失败，发送内容疑似广告!");
						break;
					case 3:
						// Code 3 asks whether to unblock the current chat target, then calls
						// setBlacklistState with 0 and that user's uid.
						CommonUtils.showConfirmDialog(getActivity(), "确定", "取消",
								"对方已被您拉黑，是否将其从黑名单内移出？", 1,
								new CommonUtils.ConfirmCallback() {

									@Override
									public void confirm(String param) {
										FloatingGiftMessenger.setBlacklistState(
												0,
												Long.valueOf(getCurrentUser()
														.getUid()).longValue(), null);

									}

									@Override
									public void cancle() {
									}
								});
						break;
					case 4:
						ToastUtil.show(getActivity(), "你已被对方拉黑！");
						break;
					case 8:
						ToastUtil.show(getActivity(), "发送失败，发送内容包含敏感词！");
						break;
					default:
						ToastUtil.show(getActivity(), "聊天信息异常！code = " + msg.getCode());
						break;
					}
					break;
				default:
					break;
				}
			}
			break;
		case ChatClient.MSG_CONNECTED:// 连接成功，发送成功登陆消息
			Log.i("ChatClient", "聊天服务器连接成功");
			// Logs in through the chat manager as soon as the socket connects. Status lines use id
			// 1000, so appendChatMessage accepts them.
			LiveChatManager.getInstance().login();
			ChatMessage connectSuccess = new ChatMessage();
			connectSuccess.setMsgId(1000);
			connectSuccess.setContent("聊天服务器连接成功");
			appendChatMessage(connectSuccess);

			break;
		case ChatClient.MSG_CONNECTING:// 连接聊天服务器
			Log.i("ChatClient", "正在连接聊天服务器...");
			ChatMessage connecting = new ChatMessage();
			connecting.setMsgId(1000);
			connecting.setContent("正在连接聊天服务器...");
			appendChatMessage(connecting);

			break;

		case ChatClient.MSG_DISCONNECTED:// 断开连接
			Log.i("ChatClient", "网络异常，聊天服务器连接断开");
			ChatMessage disconnect = new ChatMessage();
			disconnect.setMsgId(1000);
			disconnect.setContent("网络异常，聊天服务器连接断开");
			appendChatMessage(disconnect);

			break;
		default:
			break;
		}
	}

	public void stopChatClient() {
		// Only hides the PK video through the listener; no chat connection is touched here.
		if(chatEventListener != null){
			chatEventListener.hidePkVideo();
		}

	}

	@Override
	public boolean isOverlayShown() {
		return false;
	}

	@Override
	public void onOverlayChanged(boolean visible) {
	}

	/**
	 * Mirrors the input's expanded state from onExpandedChanged; the float-click tap expands or
	 * collapses the input to match it.
	 */
	boolean listExpanded;
	View floatClickView;

	/**
	 * 房间信息就绪后初始化各控制器
	 */
	public void setRoomInfo(RoomInfo roomInfo) {
		// A null roomInfo is ignored. Each non-null call rebuilds the user list, gift panel and PK
		// managers, while the sofa, private-chat and red-packet managers are kept once created.
		if (roomInfo != null) {
			this.roomInfo = roomInfo;
			// Requires setChatListener to have run, since the listener supplies the effect
			// settings used for gifts and win effects.
			chatClient = chatEventListener.getEffectSettingManager();
			if (danmuView != null) {
				danmuView.prepare();
			}
			mUserListManager = new UserListManager(getActivity(),
					LiveChatManager.getInstance(), this, true);
			// The user list manager reports heart totals here. The text and ring update, and a
			// ticker starts when isGetLover is 1.
			mUserListManager.setHeartCountListener(new UserListManager.HeartCountListener() {
				@Override
				public void onHeartCount(String text, int isGetLover) {
					heartText = text;
					heartProgress.setProgress(heartCount);
					heartNumText.setText(heartText);
					if (isGetLover == 1) {
						Message msgNew = handler.obtainMessage();
						msgNew.what = HEART_TICK_MESSAGE;
						handler.sendMessage(msgNew);
					}
				}
			});
			if (this.roomInfo.isbanspeek()) {
				mUserListManager.speakBanned = true;
			}
			// In type 8 rooms the anchor is the voice-mic uid, otherwise the artist uid. The user
			// list manager and the gift panel both target this anchorUser.
			if (this.roomInfo.getRoomType() == 8) {
				anchorUser = new UserBase(Long.valueOf(this.roomInfo.getVoiceMicInfo().getMicUid()).longValue(),
						this.roomInfo.getNickname());
			} else {
				anchorUser = new UserBase(Long.valueOf(this.roomInfo.getArtistuid()).longValue(),
						this.roomInfo.getNickname());
			}
			mUserListManager.setAnchor(anchorUser);
			// The header is reset before it is bound to the new room.
			roomViewManager.reset();
			roomViewManager.bindRoom(this.roomInfo);
			giftPanelManager = new GiftPanelManager(getActivity(), chatView,
					this.roomInfo, giftNumInputStub, this);
			giftPanelManager.setTarget(anchorUser);
			// Shows the chat again when the gift panel closes; showGiftPanel attaches it.
			dismissListener = new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					setChatVisible(true);
				}
			};
			if (sofaManager == null) {
				sofaManager = new OccupySeatManager(getActivity(), occupySeatStub,
						this.roomInfo, this, 1);
			}
			if (latelyPrivateChatManager == null) {
				latelyPrivateChatManager = new LatelyPrivateChatManager(
						getActivity(), roomId, latelyPrivateChatStub, this);
				// The recent private-chat list defaults to the artist uid, including in type 8
				// rooms.
				UserBase anchor = new UserBase(this.roomInfo.getArtistuid(),
						this.roomInfo.getNickname());
				anchor.setHeadimage120(this.roomInfo.getHeadimage());
				anchor.setWealthlevel(CommonUtils.getWealthLevel(Long.valueOf(this.roomInfo.getWealth())));
				latelyPrivateChatManager.setTarget(anchor);
			}
			if (privateChatManager == null) {
				privateChatManager = new PrivateChatManager(getActivity(),
						privateChatStub, this);
			}
			// Adopts the room's type. applyScreenMode acts only on its first call, so a later
			// setRoomInfo does not change the screen mode.
			roomType = this.roomInfo.getRoomType();
			applyScreenMode(roomType);
			if (this.roomInfo != null && this.roomInfo.getRedbag() != null
					&& redPacketManager == null) {
				redPacketManager = new RedPacketController(getActivity(),
						redPacketLayout, this.roomInfo);
			}
			// Only the first activity entry drives the poster, and only outside type 8 rooms.
			if (this.roomInfo != null && this.roomInfo.getActivity() != null
					&& this.roomInfo.getActivity().size() > 0
					&& this.roomInfo.getRoomType() != 8) {
				ActivityInformation information = (ActivityInformation) this.roomInfo
						.getActivity().get(0);
				if (information != null) {
					if (activityPosterManager == null) {
						activityPosterManager = new ActivityPosterController(
								getActivity(), this.roomInfo, posterImage);
					}
					activityPosterManager.loadActivity(information,
							this.roomInfo.getActivity_version());
				}
			}
			// Rebuilt on every call, replacing any earlier PK managers.
			pkManager = new PkManager(getActivity(), pkAnchorInfoView, this,
					this.roomInfo);
			pkResultManager = new PkResultManager(getActivity(), this,
					this.roomInfo);
		}
	}

	/**
	 * 送礼物
	 */
	@Override
	public void showGiftPanel() {
		// Requires setRoomInfo to have created giftPanelManager. The chat is hidden here and
		// dismissListener restores it.
		giftPanelManager.show();
		giftPanelManager.setDismissListener(dismissListener);
		setChatVisible(false);
	}

	public void setFloatClickVisible(boolean value) {
		if (floatClickView != null) {
			if (value) {
				floatClickView.setVisibility(View.VISIBLE);
			} else {
				floatClickView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onChatBroadcast(String txt) {
		// Guests get the login dialog. Logged-in users get a disabled send button and, if txt is
		// non-empty, the target label set to it.
		if (NineShowApplication.mUserBase == null) {
			CommonUtils.showLoginDialog(getActivity(), getResources()
					.getString(R.string.live_login_audience));
		} else if (inputManager != null) {
			inputManager.setSendEnabled(false);
			if (!TextUtils.isEmpty(txt)) {
				inputManager.setTargetLabel(txt);
			}
		}
	}

	@Override
	public void openPrivateChatList() {
		// Creates the recent list lazily and clears the unread flag before hiding the chat and
		// showing the list.
		if (latelyPrivateChatManager == null && getActivity() != null) {
			latelyPrivateChatManager = new LatelyPrivateChatManager(
					getActivity(), roomId, latelyPrivateChatStub, this);
		}
		if (privateChatFlag != null)
			privateChatFlag.setVisibility(View.GONE);
		setChatVisible(false);
		latelyPrivateChatManager.show();
	}

	@Override
	public void openPrivateChat(UserBase user) {
		if (latelyPrivateChatManager != null) {
			latelyPrivateChatManager.setTarget(user);
			latelyPrivateChatManager.hide();
		}
		if (privateChatManager == null && getActivity() != null) {
			privateChatManager = new PrivateChatManager(getActivity(),
					privateChatStub, this);
		}
		setChatVisible(false);
		// Marks the conversation as read before it opens.
		user.setUnRead(0);
		privateChatManager.openWith(user);
	}

	public void openMoreMenu() {
		if (chatEventListener != null) {
			chatEventListener.openDrawer();
		}
	}

	/**
	 * 弹出占位info
	 */
	public void openSofaPanel() {
		// Creates the manager lazily if setRoomInfo has not. sofaShown lets the back key close it
		// through onSofaClosed.
		if (sofaManager == null && getActivity() != null && roomInfo != null) {
			sofaManager = new OccupySeatManager(getActivity(), occupySeatStub,
					roomInfo, this,1);
		}
		sofaManager.show();
		sofaShown = true;
	}

	/**
	 * Menu items are identified by their drawable ids. Most branches require login and log a stats
	 * event.
	 */
	public void onMoreMenuItem(int id) {
		switch (id) {
		case R.drawable.live_more_broadcast:
			if (NineShowApplication.mUserBase == null) {
				CommonUtils.showLoginDialog(getActivity(),
						getResources().getString(R.string.live_login_broadcast));
			} else {
				inputManager.showBroadcastInput();
				setFloatClickVisible(true);
			}
			StatsReporter.onEvent("90032");
			break;

		case R.drawable.live_more_charge:
			if (NineShowApplication.mUserBase == null) {
				CommonUtils.showLoginDialog(getActivity(),
						getResources().getString(R.string.live_login_more));
			} else {
				startActivity(new Intent(getActivity(),
						ZhifuActivity.class));
			}
			StatsReporter.onEvent("90041");
			break;

		case R.drawable.live_more_guard:
			openAnchorPanel();  //守护排行
			StatsReporter.onEvent("90034");
			break;

		case R.drawable.live_more_edit:
			if (NineShowApplication.mUserBase == null) {
				CommonUtils.showLoginDialog(getActivity(),
						getResources().getString(R.string.live_login_more));
			} else {
				if (moreMenuManager == null) {
					moreMenuManager = new LiveEditHelper(this);
				}
				moreMenuManager.show(2);
				setChatVisible(false);
				hideBackgroundViews();
			}
			StatsReporter.onEvent("90030");
			break;
		case R.drawable.live_more_shop:
			if (NineShowApplication.mUserBase == null) {
				CommonUtils.showLoginDialog(getActivity(),
						getResources().getString(R.string.live_login_more));
			} else {
				Intent intent = new Intent(getActivity(),
						SubPageActivity.class);
				intent.putExtra("CLASSFRAMENT", ShopFragment.class);
				startActivity(intent);
			}
			StatsReporter.onEvent("90029");
			break;
		case R.drawable.live_more_service:
			startActivity(new Intent(getActivity(),
					ServiceCenterActivity.class));
			StatsReporter.onEvent("90033");
			break;
		case R.drawable.ns_live_more_netchek:
			if (roomInfo != null) {
				Intent intent = new Intent(getHostActivity(), FeedbackActivity.class);// 意见反馈带房间id
				intent.putExtra("intoType", 1);
				intent.putExtra("roomId", "" + roomInfo.getRid());
				intent.putExtra("chatIp", roomInfo.getG_ip());
				String url = roomInfo.getVideo_domain();
				if (!TextUtils.isEmpty(url) && url.indexOf("://") >= 0
						&& url.indexOf("com:") >= url.indexOf("://") + 3) {
					intent.putExtra("videoIp", url.substring(
							url.indexOf("://") + 3, url.indexOf("com:"))
							+ "com");
				}
				startActivity(intent);
			}
			break;


		case R.drawable.live_more_song:
			// Song requests are refused for type 6 rooms and for rooms with status 0, then need
			// login and a loaded room before the panel opens.
			if (roomInfo != null && roomInfo.getRoomType() == 6) {
				ToastUtil.show(getActivity(),
						"亲，主播正在使用手机直播，暂时没法儿接受点歌呢");
				return;
			} else if (roomInfo != null && roomInfo.getStatus() == 0) {
				ToastUtil.show(getActivity(),
						"亲，主播还没有开播呢，暂时没法儿接受点歌呢");
				return;
			}
			if (!NineShowApplication.mAccountManager.isLoggedIn()) {
				CommonUtils.showLoginDialog(getActivity(),
						getString(R.string.live_login_more));
				return;
			}
			if (roomId != null && !roomId.equals("") && roomInfo != null){
				openMoreMenuPanel();
			} else {
				ToastUtil.show(getActivity(), "数据尚未获取完整，您暂时无法使用该功能");
			}
			StatsReporter.onEvent("90031");
			break;
		default:
			break;
		}
	}

	public boolean handleBackKey(int keyCode, KeyEvent event) {
		// Back is consumed in this order: collapse the input (restoring the footer), close the
		// sofa, hide the panel. Returns false when none applied, so the caller handles it.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (inputManager != null) {
				boolean collapsed = inputManager.collapse();
				if (collapsed) {
					memberFooterView.setVisibility(View.VISIBLE);
					return true;
				}
			}
			if (sofaShown) {
				onSofaClosed();
				return true;
			}
			if (panelOpen) {
				panelOpen = !panelOpen ? true : false;
				if (panelManager != null) {
					panelManager.hide();
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void onRankChanged(int rank) {
	}

	@Override
	public void onCloseFooter() {
	}

	@Override
	public void showAudienceTab() {
	}

	public void toggleChatInput(boolean show) {
		// Opening shows the overlay, hides the footer and sets the chat target to uid 0 named
		// "所有人" with the label "主播". Closing collapses the input and restores a GONE footer.
		if (show) {
			setFloatClickVisible(true);
			hideFooter();
			if (inputManager != null) {
				inputManager.setSendEnabled(false);
				onUserChangedHook(new UserBase(0L, "所有人"));
				inputManager.setTargetLabel("主播");
			}
		} else {
			if (inputManager != null) {
				inputManager.collapse();
			}
			if (memberFooterView != null && memberFooterView.getVisibility() == View.GONE) {
				memberFooterView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 按全屏或半屏模式调整聊天列表高度
	 *
	 */
	public void resizeChatList(boolean fullscreen) {
		// Full screen uses the fixed chat height. Half screen fills what remains below the 4:3
		// video: with a 1920 by 1080 screen, video 810, margins 100 and 20, footer 150 and status
		// bar 60, the list gets 1920 - 1080 - 60 = 780 px.
		int videoHeight = NineShowApplication.getScreenWidth(getActivity()) * 3
				/ 4;
		float videoMarginTop = getResources().getDimension(
				R.dimen.mb_live_video_margin_top);
		float chatHeight = getResources().getDimension(
				R.dimen.mb_live_chat_height);
		ViewGroup.LayoutParams params = chatListView.getLayoutParams();
		if (fullscreen) {
			params.height = (int) chatHeight;
		} else {
			float chatMarginTop = getResources().getDimension(
					R.dimen.mb_live_chat_margin_top);
			int footerHeight = footerView.getHeight();
			params.height = (int) (videoHeight + videoMarginTop + chatMarginTop + footerHeight);
			params.height = NineShowApplication
					.getScreenHeight(getActivity())
					- params.height
					- NineShowApplication
							.getStatusBarHeight(getActivity());
		}
		chatListView.setLayoutParams(params);
	}

	public void openMoreMenuPanel() {
		// Panel 1 is the more-menu panel. The PanelManager is created lazily and shared with the
		// other panel openers.
		panelOpen = true;
		if (panelManager == null) {
			panelManager = new PanelManager(getActivity(),
					floatContentStub, this,getActivity().getSupportFragmentManager());
		}
		panelManager.show(1, null);
	}

	/**
	 * 主播信息
	 * @param RoomId
	 */
	public void loadAnchorInfo(String RoomId) {
		// Stores the anchor only on a code 200 reply with data; parse failures become null and are
		// ignored.
		if (!TextUtils.isEmpty(RoomId)) {
			SignedHttpClient httpClient = new SignedHttpClient();
			httpClient.setURLEncodingEnabled(false);
			RequestParams params = new RequestParams();
			params.put("rid", RoomId);
			httpClient.get("http://api.liveroom.example/v2/room_userlist/getAnchorInfo", params,
					new BaseJsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Object response) {
							handleFailure(statusCode, headers, throwable,
									rawJsonData, (DynamicAnchorInfo) response);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								Object response) {
							handleSuccess(statusCode, headers, rawJsonResponse,
									(DynamicAnchorInfo) response);
						}

						@Override
						protected Object parseResponse(
								String rawJsonData, boolean isFailure)
								throws Throwable {
							return this.parseResult(rawJsonData, isFailure);
						}

						@Override
						public void onStart() {
							super.onStart();
						}

						protected DynamicAnchorInfo parseResult(
								String responseBody, boolean isFailure) {

							Gson mGson = new GsonBuilder().create();
							DynamicAnchorInfo mRoomList = null;
							try {
								mRoomList = mGson.fromJson(responseBody,
										DynamicAnchorInfo.class);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								mRoomList = null;
							}
							return mRoomList;
						}

						public void handleSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								DynamicAnchorInfo response) {
							if (null != response) {
								if (response.getCode() == 200
										&& response.getData() != null) {
									anchorInfo = response.getData();
								}
							}
						}

						public void handleFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								DynamicAnchorInfo response) {
							throwable.printStackTrace();
						}

					});
		}
	}

	public void loadAnchorInfoAndUpdate(String RoomId) {
		// Applies the result on the UI thread. It copies the voice-mic nickname, follow flag and
		// uid from the response and the rid from the argument, refreshes the header, and moves the
		// gift and chat target to the new anchor uid.
		if (!TextUtils.isEmpty(RoomId)) {
			final String rid = RoomId;
			SignedHttpClient httpClient = new SignedHttpClient();
			httpClient.setURLEncodingEnabled(false);
			RequestParams params = new RequestParams();
			params.put("rid", RoomId);
			httpClient.get("http://api.liveroom.example/v2/room_userlist/getAnchorInfo", params,
					new BaseJsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Object response) {
							handleFailure(statusCode, headers, throwable,
									rawJsonData, (DynamicAnchorInfo) response);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								Object response) {
							handleSuccess(statusCode, headers, rawJsonResponse,
									(DynamicAnchorInfo) response);
						}

						@Override
						protected Object parseResponse(
								String rawJsonData, boolean isFailure)
								throws Throwable {
							return this.parseResult(rawJsonData, isFailure);
						}

						@Override
						public void onStart() {
							super.onStart();
						}

						protected DynamicAnchorInfo parseResult(
								String responseBody, boolean isFailure) {

							Gson mGson = new GsonBuilder().create();
							DynamicAnchorInfo mRoomList = null;
							try {
								mRoomList = mGson.fromJson(responseBody,
										DynamicAnchorInfo.class);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								mRoomList = null;
							}
							return mRoomList;
						}

						public void handleSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								final DynamicAnchorInfo response) {
							if (null != response) {
								if (response.getCode() == 200
										&& response.getData() != null) {
									// Integer.parseInt requires the returned uid and the rid
									// argument to be numeric.
									getActivity().runOnUiThread(new Runnable() {
										public void run() {
											anchorInfo = response.getData();
											roomInfo.getVoiceMicInfo()
													.setMicNickname(
															anchorInfo
																	.getNickname());
											roomInfo.getVoiceMicInfo()
													.setIsFollow(
															anchorInfo
																	.getIsfollow());
											roomInfo.getVoiceMicInfo()
													.setMicUid(
															Integer.parseInt(anchorInfo
																	.getUid()));
											roomInfo.getVoiceMicInfo()
													.setMicRid(
															Integer.parseInt(rid));
											roomViewManager
													.refreshRoom(roomInfo);
											anchorUser
													.setUid(Integer
															.parseInt(anchorInfo
																	.getUid()));
											setUserTarget(anchorUser);
										}
									});
								}
							}
						}

						public void handleFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								DynamicAnchorInfo response) {
							throwable.printStackTrace();
						}

					});
		}
	}

	public void openGuardPanel(ArrayList<GuardEntity> entitys) {
		// Panel 2 receives the guard list as a serializable extra.
		panelOpen = true;
		if (panelManager == null) {
			panelManager = new PanelManager(getActivity(),
					floatContentStub, this,getActivity().getSupportFragmentManager());
		}
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("guardList", entitys);
		panelManager.show(2, mBundle);
	}

	/**
	 * Together with showBackgroundViews, toggles danmu and the group gift frame for overlays.
	 */
	private void hideBackgroundViews() {
		hideView(danmuView);
		hideView(groupGiftFrame);
	}

	private void showBackgroundViews() {
		showView(danmuView);
		showView(groupGiftFrame);
	}

	private void hideView(View anView) {
		// Hides only when DimenUtil.isShown reports the view as shown.
		if (DimenUtil.isShown(anView)) {
			anView.setVisibility(View.INVISIBLE);
		}
	}

	private void showView(View anView) {
		// Restores only views that are INVISIBLE, so a GONE view stays GONE.
		if (anView != null
				&& anView.getVisibility() == View.INVISIBLE) {
			anView.setVisibility(View.VISIBLE);
		}
	}

	private void openRoomInfoPanel() {
		// Panel 3 gets roomInfo, anchorInfo and robotUsers, any of which may still be null.
		panelOpen = true;
		if (panelManager == null) {
			panelManager = new PanelManager(getActivity(),
					floatContentStub, this,getActivity().getSupportFragmentManager());
		}
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("roomInfo", roomInfo);
		mBundle.putSerializable("anchorInfo", anchorInfo);
		mBundle.putSerializable("roomUserRobot", robotUsers);
		panelManager.show(3, mBundle);
	}


	/**
	 * 守护和排行
	 */
	private void openAnchorPanel() {
		// Needs room data and login. Managers open the user menu with level 2 and others with
		// level 3; the room "666" and type 8 rooms use menu type 6 with the voice-mic rid, others
		// type 4 with roomId.
		if (roomInfo == null || NineShowApplication.mUserBase == null) {
			CommonUtils.showLoginDialog(getActivity(),
					getResources().getString(R.string.live_login_sub));
			return;
		}
		if (roomId.equals("666") || roomInfo.getRoomType() == 8) {
			// 音乐房
			roomActionManager
					.showUserMenu(getActivity(),
							NineShowApplication.mUserBase.getManagerLevel() > 0 ? 2
									: 3,

							6, roomInfo,
									null, roomInfo.getVoiceMicInfo()
									.getMicRid()
									+ "", "", null,
							anchorInfo, null, this, 1);
			return;
		}
		roomActionManager.showUserMenu(getActivity(), NineShowApplication.mUserBase.getManagerLevel() > 0 ? 2 : 3,
				4, roomInfo, null, roomId, "", null, anchorInfo, null, this, 1);
	}


	private void openCoinPanel() {
		// Panel 4 receives the room id as rid.
		panelOpen = true;
		if (panelManager == null) {
			panelManager = new PanelManager(getActivity(),
					floatContentStub, this,getActivity().getSupportFragmentManager());
		}
		Bundle mBundle = new Bundle();
		mBundle.putString("rid", roomId);
		panelManager.show(4, mBundle);
	}

	private void removeStealthUsers() {
		// After a removal the next user shifts into index i, so i-- makes the loop check it. For
		// [A, S1, S2, B], removing S1 at 1 moves S2 to 1, which is then checked and removed.
		if (chatUsers.size() > 0) {
			for (int i = 0; i < chatUsers.size(); i++) {
				UserBase user = chatUsers.get(i);
				if (user.getStealthCard() == 1
						|| user.getStealthState() == 1) {
					chatUsers.remove(i);
					i--;
				}
			}
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.iv_mb_liveroom_chat:   // 公聊说话
				if (NineShowApplication.mUserBase == null) {
					CommonUtils.showLoginDialog(getActivity(), getResources()
							.getString(R.string.live_login_audience));
				} else {
					toggleChatInput(true);
					StatsReporter.onEvent("90022");
				}
				break;

			case R.id.iv_mb_liveroom_privatechat:   //私信视图
				if (NineShowApplication.mUserBase == null) {
					CommonUtils.showLoginDialog(getActivity(), getResources()
							.getString(R.string.live_login_audience));
				} else {
					privateChatFlag.setVisibility(View.GONE);
					openPrivateChatList();
					StatsReporter.onEvent("90023");
				}
				break;

			case R.id.iv_mb_liveroom_more_function:     //更多视图
				if (NineShowApplication.mUserBase == null) {
					CommonUtils.showLoginDialog(getActivity(), getResources()
							.getString(R.string.live_login_car));
				} else {
					openMoreMenu();
					StatsReporter.onEvent("90020");
				}
				break;

			case R.id.iv_mb_liveroom_screenmod:   //全屏

				// Flips the mode and animates the switch; the new mode picks the stats event.
				fullScreen = !fullScreen;
				updateScreenModeButton(true);
				if (fullScreen) {
					StatsReporter.onEvent("97001");
				} else {
					StatsReporter.onEvent("97002");
				}

				break;

			case R.id.iv_mb_liveroom_gift:   //礼物视图
				if (NineShowApplication.mUserBase == null) {
					CommonUtils.showLoginDialog(
							getActivity(),
							getResources().getString(R.string.live_login_gift));
				} else {
					if (roomInfo != null && giftPanelManager != null) {
						giftPanelManager.setTarget(anchorUser  );
						showGiftPanel();
					}
					StatsReporter.onEvent("90019");
				}
				break;

			case R.id.iv_mb_liveroom_share:   //分享视图
				// The dialog opens only when the room has a share url. New share data is requested
				// only when no request is in flight.
				if (roomInfo != null && roomInfo.getShare() != null
						&& !TextUtils.isEmpty(roomInfo.getShare().getUrl())  && getActivity() != null) {
					showShareDialog(getActivity());
					if (shareReady) {
						requestShareData();
					}
					StatsReporter.onEvent("90018");
				}
				break;

			case R.id.iv_mb_liveroom_sofa:     //占座
				if (NineShowApplication.mUserBase == null) {
					CommonUtils.showLoginDialog(getActivity(), getResources()
							.getString(R.string.live_login_car));
				} else {
					openSofaPanel();
					StatsReporter.onEvent("90024");
				}
				break;

			case R.id.ll_liveroom_liveinfo:      //主播信息info
			case R.id.iv_anchor_avatar:    //主播头像
			case R.id.iv_pk_punishment://解除黑名单
				if (!CommonUtils.isFastDoubleClick()) {
					// With no black-house penalty the anchor panel opens; otherwise the punishment
					// view is shown.
					if (roomInfo.getBlackHouse() == 0) {
						openAnchorPanel();
					} else {
						pkResultManager.showPunishment();
					}
				StatsReporter.onEvent("90015");
				}
				break;

			case  R.id.tv_add_attention:     //关注主播
				if (NineShowApplication.mUserBase == null) {
					CommonUtils.showLoginDialog(getActivity(),getResources().getString(R.string.live_login_sub));
				} else {
					// A room with isBlack 1 cannot be followed and shows a tip instead.
					if (roomInfo.getIsBlack() == 1) {
						CommonUtils.showToast(getResources().getString(R.string.blacktips_success));
						return;
					}
					followAnchor(roomInfo, NineShowApplication.mUserBase.getToken());
					StatsReporter.onEvent("90021");
				}
				break;

			case R.id.iv_lovefans:    //粉丝爱心
			case R.id.ll_lovefans_hint: //爱心提示

				if (NineShowApplication.mUserBase == null) {
					CommonUtils.showLoginDialog(getActivity(), getResources()
							.getString(R.string.live_login_sub));
				} else {
					if (roomViewManager != null) {
						roomViewManager.hideLoveTip();
					}
					// Panel 5 opens without setting panelOpen, as does panel 6 below.
					if (panelManager == null) {
						panelManager = new PanelManager(getActivity(),
								floatContentStub,
								this,getActivity().getSupportFragmentManager());
					}
					panelManager.show(5, null);

				}
				break;

			case R.id.ll_liveroom_coin:
				openCoinPanel();
				StatsReporter.onEvent("90025");
				break;

			case R.id.fl_souds_anchor_info: //上下滑 主播信息
				if (panelManager == null) {
					panelManager = new PanelManager(getActivity(),
							floatContentStub, this,getActivity().getSupportFragmentManager());
				}
				panelManager.show(6,
						null);
				break;

			case R.id.tv_liveroom_anchor_name:    //主播昵称
				if (!CommonUtils.isFastDoubleClick()) {
				openAnchorPanel();
			}
			break;

		case R.id.iv_sounds_attention:   //上下滑 关注主播
			if (NineShowApplication.mUserBase == null) {
				CommonUtils.showLoginDialog(getActivity(), getResources()
						.getString(R.string.live_login_sub));
			} else {
				if (roomInfo.getIsBlack() == 1) {
					CommonUtils.showToast(getResources().getString(
							R.string.blacktips_success));
					return;
				}
				followAnchor(roomInfo, NineShowApplication.mUserBase
						.getToken());
			}
			break;

		case  R.id.rl_heart_layout:   //点赞
			if(!CommonUtils.isFastDoubleClick()){
				if (!NineShowApplication.mAccountManager.isLoggedIn()) {
					CommonUtils.showLoginDialog(getHostActivity(),getResources().getString(R.string.live_login_more));
					return;
				}

				// Sends the current heart total parsed from heartText with the heart layout,
				// through the user list manager created in setRoomInfo.
				getUserListManager().sendHeart(Integer.parseInt(heartText), roomId, heartLayout);
				StatsReporter.onEvent("90001");
			}
			break;

		case R.id.iv_firstCharge:    //首充
			if (!NineShowApplication.mAccountManager.isLoggedIn()) {
				CommonUtils.showLoginDialog(getHostActivity(),getResources().getString(R.string.live_login_more));
				return;
			}
			if (firstChargeManager != null) {
				StatsReporter.onEvent("95111");
				// Only registers a callback. Once charged it hides the badge, stores today's date
				// under the user's uid (the value findViews compares) and clears showFirstCharge.
				firstChargeManager.setCallback(new FirstChargeManager.Callback() {

					@Override
					public void onCharged() {
						if (NineShowApplication.mUserBase != null) {
							firstChargeImage.setVisibility(View.GONE);
							if (firstChargeAnimation != null) {
								if (firstChargeAnimation.isRunning()) {
									firstChargeAnimation.stop();

								}
							}
							MySharedPrefs
									.write(NineShowApplication.applicationContext,
											""+ NineShowApplication.mUserBase
													.getUid(),
											"ChargeGuideHitData",
											CommonUtils.getCurrentDate());
							NineShowApplication.showFirstCharge = false;
						}
					}
				});
			}

			StatsReporter.onEvent("90026");
			break;
		case R.id.vv_float_click:
			if (inputManager != null) {
				// The tap expands or collapses the input to match listExpanded, and restores the
				// footer only when collapsing.
				if (listExpanded) {
					inputManager.expand();
				} else {
					inputManager.collapse();
				}
			}
			if (!listExpanded) {
				showFooter();
			}
			break;

		case R.id.iv_activity_poster: //直播间活动
			if (!NineShowApplication.mAccountManager.isLoggedIn()) {
				CommonUtils.showLoginDialog(getHostActivity(),getResources().getString(R.string.live_login_more));
				return;
			}

			if (roomInfo != null && roomInfo.getActivity() != null
					&& roomInfo.getActivity().size() > 0) {
				ActivityInformation temp = (ActivityInformation) roomInfo.getActivity()
						.get(0);
				// Open type 0 shows the first activity in the in-room web view; any other type
				// opens AdvertiseActivity with the poster url.
				if (temp.getOpenType() == 0) {
					showActivityWebView((ActivityInformation) roomInfo.getActivity()
							.get(0));
				} else {
					Intent intent = new Intent(getActivity(),
							AdvertiseActivity.class);
					intent.putExtra("url", temp.getPosterurl());
					getActivity().startActivity(intent);
				}
			}
			StatsReporter.onEvent("90027");
			break;
		default:
			break;
			}
	}


	public void applyScreenMode(int newRoomType) {
		// Acts on the first call only. Type 6 starts in full screen and all other types in half
		// screen, applied without animation.
		if (screenModeInitialized) {
			screenModeInitialized = !screenModeInitialized;
			switch (newRoomType) {
			case 0:
				fullScreen = false;
				break;
			case 5:
				fullScreen = false;
				break;
			case 6:
				fullScreen = true;
				break;
			default:
				fullScreen = false;
				break;
			}
			updateScreenModeButton(false);
		}
	}

	public void updateScreenModeButton(boolean isAnim) {
		// Requires chatEventListener, which animates the video layout; the chat list is resized
		// and the icon shows the opposite mode.
		chatEventListener.animateVideoLayout(fullScreen, screenModeButton, isAnim);
		resizeChatList(fullScreen);
		if (fullScreen) {
			screenModeButton.setImageResource(R.drawable.mb_live_btn_halfscreen);
		} else {
			screenModeButton.setImageResource(R.drawable.mb_live_btn_fullscreen);
		}
	}

	public void showActivityWebView(
			final ActivityInformation info) {
		final HtmlUserInfo hInfo = CommonUtils.getHtmlUser(roomId);
		CommonUtils.closeDialog(getHostActivity());
		// Inflates the stub once and sizes the web view to the space below the video minus 70 dp.
		// With 1920 by 1080 px, a 60 px status bar and density 3: 1920 - 810 - 60 - 210 = 840 px.
		if (!webViewInitialized) {
			webViewStub
					.setLayoutResource(R.layout.ns_mblive_room_activity_view);
			View webView = webViewStub.inflate();
			FrameLayout interceptTouch = (FrameLayout) webView
					.findViewById(R.id.interception_touch);
			activityWebView = (WebView) webView
					.findViewById(R.id.webview_activity);
			android.view.ViewGroup.LayoutParams lLayoutParams = activityWebView
					.getLayoutParams();
			lLayoutParams.height = NineShowApplication
					.getScreenHeight(getHostActivity())
					- NineShowApplication
							.getScreenWidth(getHostActivity())
					* 3
					/ 4
					- NineShowApplication
							.getStatusBarHeight(getHostActivity())
					- CommonUtils.dip2px(getActivity(), 70.0F);
			lLayoutParams.width = NineShowApplication
					.getScreenWidth(getActivity());
			activityWebView.setLayoutParams(lLayoutParams);
			// A tap outside the page closes the web view.
			interceptTouch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					hideActivityWebView();
				}
			});
			webViewInitialized = true;
		}

		WebSettings wSettings = activityWebView.getSettings();
		wSettings.setJavaScriptEnabled(true);
		wSettings.setDefaultTextEncodingName("UTF-8");
		wSettings.setUseWideViewPort(true);
		wSettings.setLoadWithOverviewMode(true);
		// Consumes long presses, so the web view's default long-press handling does not run.
		activityWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		if (activityWebView != null && info != null) {
			activityWebView.loadUrl(info.getPosterurl());
			// Every link navigation opens AdvertiseActivity instead of loading inside this view.
			activityWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (getActivity() != null) {
						Intent intent = new Intent(getActivity(),
								AdvertiseActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("title", "精彩活动");
						getActivity().startActivity(intent);
					}
					return true;
				}
			});

			// The JS interface is exposed as "myFun". Its share callback routes to shareAdvertise,
			// and its JS callback clears the background or closes the page.
			WebViewInterface wvi = new WebViewInterface(getActivity(), String.valueOf(hInfo.getRid()),
					2, hInfo,
					new WebViewInterface.UrlCallback() {
						@Override
						public void getUrl(String url) {
						}
					}, new WebViewInterface.ShareCallback() {
						@Override
						public void shareWebview(String uri) {
							shareAdvertise(uri);
						}
					});
			wvi.setJsCallBack(new WebViewInterface.JsCallBack() {
				@Override
				public void resetWebViewBackground() {
					activityWebView.setBackgroundColor(Color.TRANSPARENT);
				}

				@Override
				public void closeWebViewPage() {
					hideActivityWebView();
				}

			});
			activityWebView.addJavascriptInterface(wvi,
					"myFun");
		}
		// The stub's visibility change applies to the inflated view; hideActivityWebView undoes it
		// at the end of its animation.
		webViewShown = true;
		Animation animation = AnimationUtils.loadAnimation(
				NineShowApplication.applicationContext,
				R.anim.push_bottom_in);
		webViewStub.startAnimation(animation);
		webViewStub.setVisibility(View.VISIBLE);
	}

	public boolean hideActivityWebView() {
		// Returns true when it started the slide-out; webViewShown clears only when the animation
		// ends.
		if (webViewStub != null && webViewShown) {
			Animation alphaAnimationOut = AnimationUtils.loadAnimation(getActivity(),
					R.anim.push_bottom_out);
			alphaAnimationOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					webViewStub.setVisibility(View.GONE);
					webViewShown = false;
				}
			});
			activityWebView.startAnimation(alphaAnimationOut);
			return true;
		}
		return false;
	}

	/**
	 * 分享广告
	 *
	 * @param shatAdvertise
	 *            分享参数
	 */
	private void shareAdvertise(String shatAdvertise) {

		// Parses the JS share payload and opens the share board through handler. Malformed JSON is
		// logged and nothing opens.
		if (getActivity() == null || roomInfo == null) {
			return;
		}
		Gson agson = new GsonBuilder().create();
		try {
			final ShareAdvertise advertise = agson.fromJson(shatAdvertise,
					ShareAdvertise.class);
			handler.post(new Runnable() {

				@Override
				public void run() {
					ShareHelper.openShareBoard(getActivity(), advertise);
				}
			});
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startHeartAnimation(final int heartNum) {
		// Posts handler message 1 once per heart, 200 ms apart, from a worker thread; for example
		// 5 hearts add bursts over about one second.
		Thread mThread = new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < heartNum; i++) {
					handler.sendEmptyMessage(1);
					Random random = new Random();
					int randomTime = random.nextInt(201) + 100;
					try {
						Thread.sleep(200L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		mThread.start();
	}

	/**
	 * 开启PK 显示PK对应数据与效果
	 *
	 * @param pkAnchorInfo
	 */
	public void notifyPkAnchor(PKAnchorInfo pkAnchorInfo, String after) {

		// PK video display is delegated to the listener and skipped when none is set.
		if(chatEventListener != null){
			chatEventListener.showPkVideo(pkAnchorInfo , after);
		}
	}

	public void stopPkTimer() {
		if (pkManager != null){
			pkManager.stopTimer();
		}
	}

	@Override
	public void setHeartText(String text) {
		this.heartText = text;
		// Always stores the text, but updates the view only for non-empty text, so an empty value
		// leaves the old count visible.
		if (!TextUtils.isEmpty(heartText)) {
			heartNumText.setText(heartText);
		}
	}

	public void setChatListener(MbLiveRoomFragmentView listener) {
		chatEventListener = listener;
	}

	@Override
	public void onUserChanged(UserBase currentUser) {
	}

	@Override
	public void onUserChangedHook(UserBase revisedUser) {
		mUserListManager.setChatTarget(revisedUser);
	}

	@Override
	public void onChatRefresh() {
	}

	@Override
	public void onDefaultClick() {
	}

	public void refreshUserPanel(UserBase user) {
		if (giftPanelManager != null) {
			giftPanelManager.setTarget(user);
		}
	}

	@Override
	public void onSofaClosed() {
		if (sofaShown) {
			closeSofaPanel();
		}
	}

	/**
	 * Public no-argument constructor used when the framework recreates the fragment; arguments
	 * come from newInstance.
	 */
	public MbLiveRoomFragment() {
	}

	/**
	 * Main-thread handler for worker threads and delayed work: 0 merges robots, 1 adds a heart, 2
	 * stores share info, 3 shows the love tip, 6 clears lockedByUser, and HEART_TICK_MESSAGE
	 * advances the ring.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 合并机器人观众
				// Merges only after the user list has loaded and before loadUserList merged the
				// robots itself.
				if (userListLoaded && !robotsMerged) {
					chatUsers.addAll(robotUsers);
					if(viewerAdapter == null) {
						viewerAdapter = new ViewerListAdapter(
								getHostActivity(), chatUsers);
					}
					viewerAdapter.notifyDataSetChanged();
				}
				break;
			case 1:
				heartPeriscope.addHeart();// 显示心跳动画
				break;
			case 2:
				ShareInfo mShareInfo = (ShareInfo) msg.getData().getSerializable("shareinfo");
				roomInfo.setShare(mShareInfo);
				break;
			case 3:
				if (roomViewManager != null && getActivity() != null) {
					roomViewManager.showLoveTip(getActivity(), destroyed);
				}
				break;
			case 6:
				lockedByUser = false;
				break;
			case HEART_TICK_MESSAGE: // 点赞开始计时
				// Advances the ring once every 1200 ms. It sets the progress to 0 through 100, 101
				// ticks or about 121 s, and stops when heartCount reaches 101.
				if (heartCount > 100){
					return;
				}
				if(heartProgress != null) {
					heartProgress.setProgress(heartCount);
				}
				if(heartNumText != null) {
					heartNumText.setText(heartText);
				}

				heartCount++;
				Message msgNew = handler.obtainMessage();
				msgNew.what = HEART_TICK_MESSAGE;
				handler.sendMessageDelayed(msgNew, 1200);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The request is skipped without room data; the result goes to roomInfo and through message 2
	 * on the main handler.
	 */
	private void requestShareData() {
		if (roomInfo != null) {
			SignedHttpClient httpClient = new SignedHttpClient();
			RequestParams params = new RequestParams();
			params.put("rid", roomInfo.getRid());

			httpClient.get("http://api.liveroom.example/channel/follow/getShareData", params,
					new TextHttpResponseHandler() {

						@Override
						public void onStart() {
							// Cleared before the request goes out, so share taps during the
							// request do not send another.
							shareReady = false;
							super.onStart();
						}

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, String responseString) {
							if (responseString != null) {
								try {
									JSONObject json = new JSONObject(
											responseString);
									String code = json.optString("code");
									String message = json.optString("message");
									if ("200".equals(code)) {
										JSONObject data = json
												.optJSONObject("data");
										Gson mGson = new GsonBuilder().create();
										ShareInfo shareInfo = null;
										try {
											shareInfo = (ShareInfo) mGson
													.fromJson(data.toString(),
															ShareInfo.class);
											roomInfo.setShare(shareInfo);

											Message msg = Message.obtain();
											Bundle bundle = new Bundle();
											bundle.putSerializable("shareinfo",
													shareInfo);
											msg.setData(bundle);
											msg.what = 2;
											handler.sendMessage(msg);

											// Reset only after a parsed success. A non-200 code
											// shows the server message and leaves shareReady false
											// until a later failure resets it.
											shareReady = true;

										} catch (JsonSyntaxException e) {
											e.printStackTrace();
										}
									} else {
										CommonUtils.showToast(message.toString());

									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {
							// Any failure makes sharing requestable again.
							shareReady = true;

						}
					});
		}
	}

	/**
	 * Offers five targets that map in order to the WeChat friend, WeChat moments, QQ friend, QQ
	 * zone and Sina media. The dialog fills the screen width, is 190.5 dp tall and sits at the
	 * bottom.
	 */
	private void showShareDialog(final Activity activity) {
		final List<String> shareItems = new ArrayList<String>();
		shareItems.add("wx_frend");
		shareItems.add("wx_circle");
		shareItems.add("qq_frend");
		shareItems.add("qq_zone");
		shareItems.add("wb");
		final ShareAlerDialog dialog = new ShareAlerDialog(activity,
				R.style.share_dialog);
		dialog.show();
		dialog.getWindow().setLayout(
				NineShowApplication.getScreenWidth(activity),
				CommonUtils.dip2px(activity, 190.5f));
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.ns_share_dialog, null);
		window.setGravity(Gravity.BOTTOM);
		window.setContentView(contentView);// 设置弹出框加载的布局
		window.setWindowAnimations(R.style.bottomAnimation);
		GridView shareGrid = (GridView) contentView.findViewById(R.id.gv_share);
		TextView cahceText = (TextView) contentView.findViewById(R.id.tv_share_cache);
		final ShareGridAdapter adapter = new ShareGridAdapter(activity,shareItems);
		shareGrid.setAdapter(adapter);
		shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view , int position, long id) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// The tapped position indexes the same list the adapter shows; the dialog is
				// dismissed before the share starts.
				String shareItem = shareItems.get(position);
				if ("wx_frend".equals(shareItem)) {
					ShareHelper.shareRoomPlain(activity, SHARE_MEDIA.WEIXIN,
							roomInfo);
				} else if ("wx_circle".equals(shareItem)) {
					ShareHelper.shareRoomPlain(activity,
							SHARE_MEDIA.WEIXIN_CIRCLE, roomInfo);
				} else if ("qq_frend".equals(shareItem)) {
					ShareHelper.shareRoomPlain(activity, SHARE_MEDIA.QQ,
							roomInfo);
				} else if ("qq_zone".equals(shareItem)) {
					ShareHelper.shareRoomPlain(activity, SHARE_MEDIA.QZONE,
							roomInfo);
				} else if ("wb".equals(shareItem)) {
					ShareHelper.shareRoomPlain(activity, SHARE_MEDIA.SINA,
							roomInfo);
				}
			}
		});
		// 取消
		cahceText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	public void onLuckDrawClick() {
		// Without egg image data, a toast appears and the data is requested. If its resources are
		// missing, the download service starts. Otherwise the shared EggDrawHelper is set up once
		// with the stub, room id and balance, then shown.
		if(NineShowApplication.eggImageData!=null){
			if (AppUtil.isResourceMissing(NineShowApplication.eggImageData,getActivity())) {
				CommonUtils.showToast("系统繁忙，请稍候再试");
				ComponentName cn = new ComponentName(
						getActivity(), LuckDrawDownLoadService.class);
				Intent service = new Intent();
				service.setComponent(cn);
				getActivity().startService(service);

			} else {
				// Initialisation reads mUserBase's money, so this path expects a logged-in user.
				if (luckDrawManager == null) {
					luckDrawManager = EggDrawHelper.getInstance();
					luckDrawManager.init(getActivity(),getLuckDrawStub(),getRoomId());
					luckDrawManager.setMoney(NineShowApplication.mUserBase.getMoney());
				}
				luckDrawManager.show();
			}
		}else{
			CommonUtils.showToast("系统繁忙，请稍候再试");
			AppUtil.requestEggImageData(getActivity());
		}
		StatsReporter.onEvent("90107");
		StatsReporter.onEvent("90036");
	}

	public void showLockView() {
		// Does nothing unless attached. Sets the lock, counts the triggering line as the first
		// unread one and inflates the banner on first use.
		if (!isAdded()) {
			LogUtil.warn("MBLiveChatFragment showLockView getActivity  = "+getActivity());
			return;
		}

		chatLocked = true;
		unreadCount = 1;
		if (lockView == null) {
			lockViewStub.setLayoutResource(R.layout.ns_mb_lockview_layout);
			lockView = lockViewStub.inflate();
			lockText = (TextView) lockView.findViewById(R.id.tv_lock);
			lockView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap hides the banner, jumps to the newest line and blocks re-locking for 2
					// s through message 6, while the list settles at the bottom.
					if (!lockViewHiding) {
						lockedByUser = true;
						hideLockView();
						handler.sendEmptyMessageDelayed(6, 2000);
						CommonUtils.scrollListToPosition("MBLiveFragment",
								chatListView, publicChatAdapter.getCount() - 1);
					}
				}
			});
		}
		lockText.setText(getResources().getString(R.string.unread_msg, "" + unreadCount));
		lockView.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.lockview_bottom_in);
		lockView.startAnimation(anim);
	}

	public void hideLockView() {
		// The lock clears only when the slide-out ends, but unreadCount resets at once.
		if (lockView != null) {
			lockViewHiding = true;
			Animation anim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.lockview_bottom_out);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// chatLocked and lockViewHiding are released together, so scrolling during the
					// animation cannot start a second hide.
					lockView.setVisibility(View.GONE);
					chatLocked = false;
					lockViewHiding = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			lockView.startAnimation(anim);
		}
		unreadCount = 0;
	}

	private int unreadCount;

	public void updateUnreadCount() {
		// The count rises even when the banner is not redrawn, in the background or while hiding.
		unreadCount++;
		if (CommonUtils.isBackground() || lockViewHiding){

			return;
		}
		if (!isAdded()) {
			LogUtil.warn("MBLiveChatFragment updateLockView  getActivity  = "+getActivity());

			return;
		}

		if (lockView != null) {
			// Counts above 999 show as "999+", so the 1000th unread line reads "999+".
			if (unreadCount > 999) {
				lockText.setText(getResources().getString(R.string.unread_msg, "999+"));
			} else {
				lockText.setText(getResources().getString(R.string.unread_msg, ""
						+ unreadCount));
			}
		}
	}

    /**
     * Fills display slots in order. The first slot takes the gift if free; otherwise the second
     * slot takes it when its description differs from lastTarget and that slot is free. When both
     * are busy or it repeats lastTarget, nothing is started.
     */
    private void updateGiftSlots(String currentMsg) {
        if(giftViewManager!=null){
            if(!giftViewManager.firstSlotShowing){
                LogUtil.log("MBLiveGiftViewManager","1号展示位   开始消息");
                giftViewManager.showGiftTip(GiftViewManager.MSG_SLOT_FIRST, "");
            }else{
                if(TextUtils.isEmpty(giftViewManager.lastTarget) ||!giftViewManager.lastTarget.equals(currentMsg)) {
                    if(!giftViewManager.secondSlotShowing){
						LogUtil.log("MBLiveGiftViewManager","2号展示位   开始却消息");
						giftViewManager.showGiftTip(GiftViewManager.MSG_SLOT_SECOND, "");
                    }
                }
            }
        }
    }

}
