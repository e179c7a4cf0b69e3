/*
 * Runs a live room screen with several anchors, playing up to three video streams and reacting to
 * a chat socket. Entry follows a fixed chain. onActivityCreated builds the views and calls
 * requestEnterRoom, whose result goes to handleEnterRoomResult, which loads the anchor list. When
 * that load succeeds, refreshStreams starts playback and, on its first run only, opens the chat
 * connection and creates the input, gift and red packet helpers. Chat lines then arrive through
 * the handler, which updates counters, effects, balances and the anchor list, and re-runs
 * refreshStreams when anchors change mics. mAnchorList, the per-mic volume list mMicSequence and
 * the three players are shared by all of these paths; exitRoom ends the room, and onPause or
 * onDestroy release players and the connection.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ijkplayer.widget.media.IjkVideoView;
import com.lib.player.RtmpUrlUtils;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.EnterRoomInputPwdActivity;
import com.ixvavel.sixninexiu.activity.LiveRoomActivity;
import com.ixvavel.sixninexiu.adapter.DeluxeAnchorAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.AnchorNotification;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.DeluxePKDateInfo;
import com.ixvavel.sixninexiu.bean.DeluxePKDateResultInfo;
import com.ixvavel.sixninexiu.bean.DeluxeRoomAnchorInfo;
import com.ixvavel.sixninexiu.bean.DeluxeRoomGetPwdResult;
import com.ixvavel.sixninexiu.bean.EnterRoomResultInfo;
import com.ixvavel.sixninexiu.bean.MicMuteResultInfo;
import com.ixvavel.sixninexiu.bean.RedPacket;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.broadcast.LocalBroadcastManager;
import com.ixvavel.sixninexiu.broadcast.EventBus;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsReporter;
import com.ixvavel.sixninexiu.common.util.JsonArrayUtil;
import com.ixvavel.sixninexiu.common.util.BulletManager;
import com.ixvavel.sixninexiu.common.util.ChatInputManager;
import com.ixvavel.sixninexiu.common.util.LiveChatManager;
import com.ixvavel.sixninexiu.common.util.UserListManager;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.GiftDialogManager;
import com.ixvavel.sixninexiu.common.util.FloatingGiftMessenger;
import com.ixvavel.sixninexiu.common.util.GiftMarqueeController;
import com.ixvavel.sixninexiu.common.util.GiftPanelManager;
import com.ixvavel.sixninexiu.common.util.GiftViewManager;
import com.ixvavel.sixninexiu.common.util.GuidePopup;
import com.ixvavel.sixninexiu.common.util.LuckyGiftHelper;
import com.ixvavel.sixninexiu.common.util.FaceHost;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.NetworkWatcher;
import com.ixvavel.sixninexiu.common.util.OccupySeatManager;
import com.ixvavel.sixninexiu.common.util.DeluxePkWindow;
import com.ixvavel.sixninexiu.common.util.PlayerLoadingManager;
import com.ixvavel.sixninexiu.common.util.RedPacketController;
import com.ixvavel.sixninexiu.common.util.RoomEnterStats;
import com.ixvavel.sixninexiu.common.util.RoomGameManager;
import com.ixvavel.sixninexiu.common.util.RoomState;
import com.ixvavel.sixninexiu.common.util.ShareHelper;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.setting.EffectSettingManager;
import com.ixvavel.sixninexiu.data.MessageCenter;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.socket.ChatClient;
import com.ixvavel.sixninexiu.view.ResizeLayout;
import com.ixvavel.sixninexiu.view.TextViewRunway;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Hosts the room's views and is the single listener for all three players, for the local close
 * broadcast and for the FaceHost methods that the chat, audience and more pages and the gift and
 * input helpers call back into. Most small getters near the end hand those helpers the fragment's
 * own views and state.
 */
public class DeluxeRoomLiveFragment extends Fragment implements View.OnClickListener,
		LocalBroadcastManager.BroadcastListener, FaceHost, IMediaPlayer.OnCompletionListener,
		IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {
	private String TAG = "DeluxeRoomLiveFragment";
	/**
	 * Local handler message codes. The same handler also receives ChatClient.MSG_LINE_RECEIVED and
	 * MSG_CONNECTED, so these values must not collide with those.
	 */
	private static final int MSG_SHOW_ON_MIC = 5002;
	private static final int MSG_DISMISS_PK_POPUP = 5003;
	private static final int MSG_TOGGLE_MIC = 5004;
	private static final int MSG_HIDE_LOADING = 5005;
	/**
	 * A delay, not a message code. It debounces the mic-up, mic-toggle and PK-popup messages: each
	 * sender removes any pending message with the same code before posting a new one 3000 ms
	 * later, so only the last request in a burst runs.
	 */
	private static final int MSG_DELAY_MS = 3000;
	/**
	 * Length of the double-back window; MSG_EXIT_RESET clears exitPending after 2000 ms.
	 */
	private static final int DEFAULT_DELAY_MS = 2000;
	private static final int MSG_EXIT_RESET = 5001;
	private static final String EMPTY_STRING = "";

	public ViewPager pager;
	private View rankProgressWidthView;
	private ImageView nextRank;
	private ImageView progressRight;
	private TextView anchorName;
	private TextView anchorTime;
	private ImageView flywordShowImg;
	private ImageView landscapeBtn;
	private ImageView flywordBtn;
	private ImageView fullGiftBtn;
	private LinearLayout broadcastLayout;
	private TextView heartNumText;
	/**
	 * Running total of hearts from type 11 messages. It is only ever added to, never reset.
	 */
	private int mHeartCount;
	/**
	 * Stream URLs for the main, left and right players, built for the anchors on mics "0", "1" and
	 * "2" respectively.
	 */
	private String streamUrl1;
	private String streamUrl2;
	private String streamUrl3;
	private String roomId;
	private String isPlay;
	/**
	 * Read with Bundle.getInt, so a missing key yields 0, which is the value
	 * handleNotificationClick treats as a push launch.
	 */
	private int notificationtype;
	/**
	 * Last keyboard height reported by ResizeLayout while the input helper's panel was closed. It
	 * is reset to 0 when the keyboard hides and exposed through getKeyboardHeight.
	 */
	private int keyboardHeight;
	private EffectSettingManager settings;
	private GiftMarqueeController giftMarquee;
	private TextViewRunway giftMarqueeView;
	private TextViewRunway broadcastRunway;
	private DeluxePkWindow pkManager;
	private RoomInfo roomInfo;
	private AudioManager audioManager;
	/**
	 * Music-stream volume saved before muting so the sound button can restore it. It is also
	 * re-read when a volume key is pressed.
	 */
	private int volume;
	private Dialog loadingDialog;
	private UserBase currentUser;
	private ImageView currentRank;
	private ImageView progressLeft;
	private TextView rankProgressText;
	private NetworkWatcher networkWatcher;
	private View guidePicView;
	private ViewStub inputStub;
	private BroadcastReceiver closeReceiver;
	private BulletManager bulletManager;// 弹幕控制
	private IjkVideoView mainPlayer;
	private IjkVideoView leftPlayer;
	private IjkVideoView rightPlayer;
	private View clickView;
	private RelativeLayout rankProgressLayout;
	private TextView tabFirst;
	private TextView tabSecond;
	private TextView tabAudienceCount;
	private TextView tabThird;
	private OccupySeatManager occupySeatManager;
	private LuckyGiftHelper inputManager;// 发送消息控制
	private GiftPanelManager giftPanelManager;
	private GiftDialogManager giftDialogManager;
	private View liveButtons;
	private ImageView backBtn;
	private RelativeLayout rightBar;
	private RelativeLayout heartLayout;
	private LinearLayout fullscreenBtn;
	private FloatingGiftMessenger effectManager;
	private AudienceFragment audienceFragment;// 观众
	private LiveChatFragment chatFragment;// 聊天
	private LiveMoreFragment moreFragment;// 更多
	private ViewStub luckDrawStub;
	private int audienceCount;
	/**
	 * Top-level tab in the range 0 to 3. Tabs 0 and 1 are the two inner pages of the chat
	 * fragment, 2 is the audience page and 3 the more page. The outer pager has only three pages,
	 * so tabs 0 and 1 both map to pager page 0.
	 */
	private int currentTab;
	private ViewStub occupySeatStub;
	// 第一次按返回键后置为true，2秒内再按一次才退出
	private boolean exitPending;
	TranslateAnimation tabAnimation;
	private View tabIndicator;
	private ImageView micBtn;
	private LinearLayout sideLayoutTwo;
	private LinearLayout sideLayoutThree;
	private LinearLayout sideLayoutFour;
	private ViewStub loadingStub;
	private PlayerLoadingManager playerLoader;
	private UMShareAPI share;
	private ViewStub giftStub;
	private GiftViewManager giftViewManager;
	private FrameLayout redPacketLayout;
	private RedPacketController redPacketManager;
	/**
	 * Width shared by the four tabs. It is set to screenWidth on the first onTabSelected, and
	 * computeIndicatorX divides it into quarters.
	 */
	private int tabIndicatorWidth;
	private int currentTabIndex;
	/**
	 * Uids of the anchors last placed on mics 0, 1 and 2. The mic-up handler compares an incoming
	 * uid against these to tell a mic switch from a new anchor.
	 */
	private String anchorUid1;
	private String anchorUid2;
	private String anchorUid3;
	private PopupWindow pkPopup;
	private View chatPositionLayout;
	private RelativeLayout mVideoLayout;
	/**
	 * Captured in initViews. videoHeight is three quarters of screenWidth (for example 1080 gives
	 * 810) and is passed to the floating effects as the video area's height.
	 */
	private int screenWidth;
	private int videoHeight;
	private LiveChatManager chatConnection;
	private RelativeLayout roomRoot;
	private FrameLayout mFrameedGiftGroup;
	private LinearLayout anchorInfoLayout;

	private boolean activityFinishing = false;
	public boolean chatShown = false;
	// 直播间聊天操作管理类
	private UserListManager chatManager = null;
	/**
	 * False while a fade animation of the controls runs. toggleControlsVisibility ignores taps
	 * until onAnimationEnd sets it back to true.
	 */
	private boolean controlsIdle = true;
	/**
	 * Whether the control buttons are currently shown. It flips as soon as a fade starts, not when
	 * the fade ends.
	 */
	private boolean controlsVisible = true;
	private Fragment[] mFragments = new Fragment[4];
	private final int msgPlayStream = 100;
	/**
	 * True while sound is audible. A click on the sound button with mute true zeros the music
	 * stream; a click with it false restores the saved volume.
	 */
	private boolean mute = true;
	// 横屏时为false，不显示礼物特效
	private boolean showEffects = true;
	/**
	 * X offset the tab indicator was last animated to; used as the start of the next slide.
	 */
	private int lastIndicatorX = 0;
	private boolean landscape = false;
	/**
	 * Gates only the floating text of type 13 messages. flywordBtn toggles it, and returning to
	 * portrait resets it to true.
	 */
	private boolean mFlywordShow = true;
	/**
	 * Per-mic volume for mics 0 to 2, applied to the main, left and right players by
	 * onPlayerSwitchHelper. The default [1, 0, 0] leaves only the main stream audible. Mic status
	 * messages and fetchMicMuteState overwrite entries in place by index, so the size stays at
	 * three.
	 */
	private List<Integer> mMicSequence = new ArrayList<>();
	/**
	 * Whether the left and right renders are shown; refreshStreams plays or stops those two
	 * players to match.
	 */
	private boolean isShowMic = false;
	/**
	 * Anchors currently in the room, each tagged with a mic string. The room user list requests
	 * fill it, and mic-up, switch and leave messages reorder or shrink it. Lookups by mic take the
	 * first match.
	 */
	private List<DeluxeRoomAnchorInfo> mAnchorList = new ArrayList<>();
	private Map<String, String> streamerid_flag_8 = new HashMap<>();

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the fragment. It serves both the local timer messages and the line and connect events that
	 * the chat connection posts once refreshStreams hands it to init.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 100:
					playMainStream(streamUrl1);
					break;
				// Closes the double-back window opened by handleKeyDown, so a later back press
				// starts over.
				case MSG_EXIT_RESET:
					exitPending = false;
					break;
				// Runs 3000 ms after the last mic-up message. The uid is compared as a decimal
				// string against the three known mic uids. An unknown uid is treated as a new
				// anchor and goes to onAnchorMicUp; a known one is moving between mics and goes to
				// onAnchorMicSwitch.
				case MSG_SHOW_ON_MIC: {
					ChatMessage micMessage = (ChatMessage) msg.obj;
					Log.e(TAG, "上麦  uid = " + micMessage.getUid());
					if (!("" + micMessage.getUid()).equals(anchorUid1) && !("" + micMessage.getUid()).equals(anchorUid2)
							&& !("" + micMessage.getUid()).equals(anchorUid3)) {
						onAnchorMicUp(micMessage.getUid(), micMessage.getMicIndex());
						break;
					}
					onAnchorMicSwitch(micMessage.getUid(), micMessage.getMicIndex());
					break;
				}
				case MSG_DISMISS_PK_POPUP:
					if (pkPopup != null) {
						pkPopup.dismiss();
					}
					break;
				// Second half of the mic button, run 3000 ms after the last click. A shown state
				// replays every stream through updatePlaybackUrls; a hidden state hides the side
				// renders once more.
				case MSG_TOGGLE_MIC:
					if ((Boolean) msg.obj) {
						Log.e(TAG, "显示麦序 = ");
						updatePlaybackUrls();
						break;
					}
					Log.e(TAG, "隐藏麦序 = ");
					showMainRenderOnly();
					break;
				// Posted 500 ms after any player reports its first rendered frame. It hides the
				// placeholder stub and the loading animation.
				case MSG_HIDE_LOADING:
					loadingStub.setVisibility(View.GONE);
					playerLoader.hide();
					break;
				// One raw chat line. An empty string is dropped. Every parsed message goes to the
				// chat page except type 1001 from uids below 10000000. The switch on the message
				// id then applies that type's side effects.
				case ChatClient.MSG_LINE_RECEIVED: {
					ChatMessage chatMessage = new ChatMessage();
					String data = (String) msg.obj;
					if (!"".equals(data)) {
						chatMessage.parseJson(data);
						if (chatMessage.getMsgId() != 1001 || chatMessage.getUid() >= 10000000L) {
							chatFragment.addMessage(chatMessage);
						}
						switch (chatMessage.getMsgId()) {
							// A user entered. For the current user, the local wealth level,
							// manager level and balances are refreshed from the message. The
							// audience count changes only for a positive roomcount. The audience
							// list and seat manager hear of the entry only for uids of at least
							// 10000000 without stealth card 1.
							case 1001:
								if (currentUser != null && currentUser.getUid() == chatMessage.getUid()) {
									currentUser.setWealthlevel(CommonUtils.getWealthLevel(Long.valueOf(chatMessage.getWealth())));
									currentUser.setManagerLevel(chatMessage.getManagerLevel());
									currentUser.setMoney(chatMessage.getMoney());
									currentUser.setTokencoin(chatMessage.getTokencoin());
								}
								if (chatMessage.getRoomcount() > 0) {
									audienceCount = chatMessage.getRoomcount();
									tabAudienceCount.setText("观众(" + audienceCount + ")");
								}
								if (chatMessage.getUid() >= 10000000L && chatMessage.getStealthCard() != 1) {
									audienceFragment.onUserEnter(chatMessage);
									if (occupySeatManager != null) {
										occupySeatManager.onUserEvent(0, chatMessage);
									}
								}
								break;
							// A user left. roomcount is read with optInt, so a missing field shows
							// 0. The audience list and seat manager are told only for uids of at
							// least 10000000.
							case 2:
								JSONObject jsonObj = chatMessage.getJsonObj();
								audienceCount = jsonObj.optInt("roomcount");
								Log.i(TAG, "用户离房   观众数  == " + audienceCount);
								tabAudienceCount.setText("观众(" + audienceCount + ")");
								if (chatMessage.getUid() >= 10000000L) {
									audienceFragment.onUserLeave(chatMessage);
									if (occupySeatManager != null) {
										occupySeatManager.onUserEvent(1, chatMessage);
									}
								}
								break;
							// Marks the chat tab with a red dot while the user is on another tab;
							// onTabSelected removes the dot when tab 1 is chosen.
							case 4:
							case 35:
								// 不在公聊页时显示红点
								if (currentTab != 1) {
									tabSecond.setCompoundDrawablesWithIntrinsicBounds(null, null,
											getResources().getDrawable(R.drawable.ns_talk_red), null);
								}
								break;
							// The anchor progress bar moves only for gifts sent to the room's
							// artist uid, and never for the three excluded gift ids. Effects run
							// only when enabled in settings and in portrait. The global user's
							// balance is then copied from the sender fields if the current user
							// sent the gift, or from the dst fields if they received it.
							case 8:// 送礼物
								if (chatMessage.getDstuid() == roomInfo.getArtistuid() && chatMessage.getGid() != 2000084
										&& chatMessage.getGid() != 2000085 && chatMessage.getGid() != 2000086) {
									updateWealthProgress(chatMessage.getDstcredit());
									updateRankIcons(CommonUtils.getAnchorLevel("" + chatMessage.getDstcredit()));
								}

								if (settings.isGiftEffectEnabled() && showEffects) {// 礼物动画
									giftViewManager.getQueue().enqueue(chatMessage);
									handleGiftShow(giftViewManager.getQueue().describe(chatMessage));
									effectManager.showFloatingGift(chatMessage, screenWidth, videoHeight);
								}

								if (currentUser != null) {
									if (currentUser.getUid() == chatMessage.getUid()) {
										// 自己在送礼后，更新用户的余额信息
										NineShowApplication.mUserBase.setMoney(chatMessage.getMoney());
										NineShowApplication.mUserBase.setTokencoin(chatMessage.getTokencoin());
									} else if (currentUser.getUid() == chatMessage.getDstuid()) {
										NineShowApplication.mUserBase.setMoney(chatMessage.getDstmoney());
										NineShowApplication.mUserBase.setTokencoin(chatMessage.getDsttokencoin());
									}
								}
								break;
							case 9:// 中奖跑道
								// A multiple of 499 is ignored. At 500 or above, the effect still
								// needs the win runway setting on and portrait mode.
								if (chatMessage.getWin_beishu() >= 500 && settings.isWinRunwayOn() && showEffects) {// 倍数在500倍以上的情况下才显示
									effectManager.showWinEffect(roomRoot, chatMessage.getWin_beishu());
								}
								break;
							case 11://显示爱心数
								// Hearts add to the running total. From 100000 upward the text
								// switches to units of ten thousand with one decimal: 123456 gives
								// 123456 / 10000 = 12 and (123456 % 10000) / 1000 = 3, shown as
								// 12.3W. The decimal is truncated, not rounded.
								int heartCount = chatMessage.getGiftCount();
								mHeartCount += heartCount;
								if (mHeartCount >= 100000) {
									int hundredThousands = mHeartCount / 10000;
									int thousand = (mHeartCount % 10000) / 1000;
									heartNumText.setText(hundredThousands + "." + thousand + "W");
								} else {
									heartNumText.setText("" + mHeartCount);
								}

								break;

							case 12:// 广播
								// Shows the broadcast runway, then applies the same
								// sender-or-receiver balance update used for gifts.
								effectManager.showBroadcast(broadcastLayout, broadcastRunway, chatMessage, DeluxeRoomLiveFragment.this);
								if (currentUser != null) {
									if (currentUser.getUid() == chatMessage.getUid()) {
										NineShowApplication.mUserBase.setMoney(chatMessage.getMoney());
										NineShowApplication.mUserBase.setTokencoin(chatMessage.getTokencoin());
									} else if (currentUser.getUid() == chatMessage.getDstuid()) {
										NineShowApplication.mUserBase.setMoney(chatMessage.getDstmoney());
										NineShowApplication.mUserBase.setTokencoin(chatMessage.getDsttokencoin());
									}
								}
								break;
							case 13:// 小喇叭
								// When a nickname is present it prefixes the content with a colon.
								// The floating text appears only while mFlywordShow is true, but
								// the balance update runs either way.
								String msg1 = chatMessage.getNickname() != null ? chatMessage.getNickname() + ":" + chatMessage.getContent()
										: chatMessage.getContent();

								if (mFlywordShow) {
									effectManager.showFloatingText(mVideoLayout, msg1, screenWidth, videoHeight);
								}
								if (currentUser != null) {
									if (currentUser.getUid() == chatMessage.getUid()) {
										NineShowApplication.mUserBase.setMoney(chatMessage.getMoney());
										NineShowApplication.mUserBase.setTokencoin(chatMessage.getTokencoin());
									} else if (currentUser.getUid() == chatMessage.getDstuid()) {
										NineShowApplication.mUserBase.setMoney(chatMessage.getDstmoney());
										NineShowApplication.mUserBase.setTokencoin(chatMessage.getDsttokencoin());
									}
								}
								break;
							case 14:// 设置管理员
								// Every anchor whose uid matches the target is marked as a
								// manager, and the audience list is told too. Case 15 below does
								// the reverse with "0".
								for (int j = 0; j < mAnchorList.size(); j++) {
									if (Long.valueOf(mAnchorList.get(j).getUid()) == chatMessage.getDstuid()) {
										mAnchorList.get(j).setManagerlevel("1");
									}
								}
								audienceFragment.onManagerAdded(chatMessage);
								break;
							case 15:// 解除管理员
								for (int j = 0; j < mAnchorList.size(); j++) {
									if (Long.valueOf(mAnchorList.get(j).getUid()) == chatMessage.getDstuid()) {
										mAnchorList.get(j).setManagerlevel("0");
									}
								}
								audienceFragment.onManagerRemoved(chatMessage);
								break;
							case 16:// 禁言
								// Only the targeted user reacts, by setting speakBanned on the
								// chat manager. refreshStreams sets the same flag when the room
								// reports a ban, and message 17 clears it.
								if (currentUser != null) {
									if (currentUser.getUid() == chatMessage.getDstuid()) {
										CommonUtils.showToast("您被禁言");
										chatManager.speakBanned = true;
									}
								}
								break;
							case 17:// 解除禁言
								if (currentUser != null) {
									if (currentUser.getUid() == chatMessage.getDstuid()) {
										CommonUtils.showToast("您被解除禁言");
										chatManager.speakBanned = false;
									}
								}
								break;

							// The audience list drops the kicked user. If that user is the current
							// one (uids compared as decimal strings), the room is left.
							case 18:// 踢出房间
								audienceFragment.onUserKicked(chatMessage);
								if (currentUser != null && (currentUser.getUid() + EMPTY_STRING).equals((chatMessage.getDstuid() + EMPTY_STRING))) {
									CommonUtils.showToast("您被踢出房间");
									exitRoom();
								}
								break;
							case 19:
								// Connection status from the server. Code 2 reports a login
								// elsewhere and leaves; 200 needs nothing; any other code is shown
								// in a toast and the room is left.
								int code = chatMessage.getCode();
								switch (code) {
									case 2:
										ToastUtil.show(getActivity(), "您的帐号在其他地方登录了，直播间连接已断开。");
										exitRoom();
										break;
									case 200:

										break;
									default:

										ToastUtil.show(getActivity(), "账号异常，请重新登录   code = " + code);
										exitRoom();
										break;
								}
								break;

							case 21:
								// The type string picks the action. "1" shows the content as
								// floating text regardless of mFlywordShow; "2" copies the
								// message's balances into the global user; "3" moves the anchor
								// progress bar. Other types do nothing.
								if ("1".equals(chatMessage.getType())) {
									String gamemsg = chatMessage.getContent();
									effectManager.showFloatingText(mVideoLayout, gamemsg, screenWidth, videoHeight);
								} else if ("2".equals(chatMessage.getType())) {
									NineShowApplication.mUserBase.setMoney(chatMessage.getMoney());
									NineShowApplication.mUserBase.setTokencoin(chatMessage.getTokencoin());
								} else if ("3".equals(chatMessage.getType())) {
									updateWealthProgress(chatMessage.getDstcredit());
									updateRankIcons(CommonUtils.getAnchorLevel("" + chatMessage.getDstcredit()));

								}
								break;
							case 23:
								// A seat was taken. The seat manager, if created, shows the taker,
								// and the anchor progress moves to the message's dst credit.
								if (occupySeatManager != null) {
									occupySeatManager.onSeatTaken(chatMessage.getGid(), chatMessage.getNickname(),
											chatMessage.getAvatarUrl120(), chatMessage.getGiftCount());
								}
								updateWealthProgress(chatMessage.getDstcredit());
								updateRankIcons(CommonUtils.getAnchorLevel("" + chatMessage.getDstcredit()));
								break;
							case 25:
								giftMarquee.showMessage(chatMessage);
								break;
							// Applies only to the logged-in user's own messages: both the input
							// helper and the gift panel show progress for the named gift.
							case 26:
								if (NineShowApplication.mUserBase != null
										&& NineShowApplication.mUserBase.getUid() == chatMessage.getUid()) {
									if (inputManager != null) {
										inputManager.showProgress(chatMessage.getGid(), chatMessage.getGiftCount(),
												chatMessage.getGiftName());
									}
									if (giftPanelManager != null) {
										giftPanelManager.showProgress(chatMessage.getGid(), chatMessage.getGiftCount(),
												chatMessage.getGiftName());
									}
								}
								break;
							case 36:
								if (inputManager != null) {
									inputManager.updateProgress(chatMessage.getGid(), chatMessage.getGiftCount());
								}
								if (giftPanelManager != null) {
									giftPanelManager.showGiftCount(chatMessage.getGid(), chatMessage.getGiftCount());
								}
								break;
							// PK switched off shows the end image, returns the chat tabs to mode 0
							// and dismisses the PK window, but only when a window exists. PK
							// switched on shows the start image and fetches the rank, whose
							// response creates the window. Either way the popup is dismissed 3000
							// ms after the last such message.
							case 38://直播间pk模式ChatMessage
								Log.e(TAG, "房间pk模式ChatMessage   data  == " + data);
								if (chatMessage.getSwitchPk() == 0) {
									Log.e(TAG, "PK模式已关闭");
									if (pkManager != null) {
										showPkPopup(chatMessage.getSwitchPk());
										chatFragment.setTabMode(0);
										pkManager.dismiss();
									}
								} else if (chatMessage.getSwitchPk() == 1) {
									Log.e(TAG, "PK模式已开启");
									showPkPopup(chatMessage.getSwitchPk());
									fetchPkRank();
								}
								Message msg38 = new Message();
								msg38.what = MSG_DISMISS_PK_POPUP;
								msg38.obj = chatMessage;
								handler.removeMessages(MSG_DISMISS_PK_POPUP);
								handler.sendMessageDelayed(msg38, MSG_DELAY_MS);
								break;
							// Reloads the anchor list without restarting playback or redrawing the
							// anchor panel.
							case 45:
								Log.e(TAG, "ChatMessage   data  == " + data);
								fetchRoomUserList();
								break;
							// Deferred through MSG_SHOW_ON_MIC. A second mic-up within 3000 ms
							// replaces the first, so only the last one is applied.
							case 46://房间上麦ChatMessage
								Log.e(TAG, "ChatMessage   data  == " + data);
								Message msg46 = new Message();
								msg46.what = MSG_SHOW_ON_MIC;
								msg46.obj = chatMessage;
								handler.removeMessages(MSG_SHOW_ON_MIC);
								handler.sendMessageDelayed(msg46, MSG_DELAY_MS);
								break;
							// The leaving anchor's player is stopped and the anchor is removed
							// from the list.
							case 47://房间下麦ChatMessage
								Log.e(TAG, "ChatMessage   data  == " + data);
								removeAnchorByUid(chatMessage.getUid());
								break;

							// Replaces the status of one mic. A non-numeric index is logged and
							// ignored, and an index outside 0 to size-1 is ignored. All three
							// volumes are then re-applied; for example, index 1 with status 1 sets
							// the left player to full volume.
							case 48://麦位状态ChatMessage
								Log.e(TAG, "ChatMessage   data  == " + data);
								if (!TextUtils.isEmpty(chatMessage.getMicIndex())) {
									try {
										int micIndex = Integer.parseInt(chatMessage.getMicIndex());
										Integer micStatus = Integer.valueOf(chatMessage.getMicStatus());
										if (micIndex >= 0 && micIndex < mMicSequence.size()) {
											mMicSequence.remove(micIndex);
											mMicSequence.add(micIndex, micStatus);
										}
									} catch (NumberFormatException e) {
										Log.e(TAG, "麦位状态数据异常 data  == " + data);
									}
									for (int i = 0; i < mMicSequence.size() && i < 3; i++) {
										onPlayerSwitchHelper(i, mMicSequence.get(i));
									}
								}
								break;
							// A closed room clears the anchors, which also releases all players,
							// before the room is left.
							case 49://房间状态变化ChatMessage
								Log.e(TAG, "房间状态变化 ChatMessage   data  == " + data);
								if (chatMessage.getOn_off() == 0) {
									// 已关闭
									ToastUtil.show(getActivity(), "房间已关闭");
									clearAnchors();
									exitRoom();
								}
								break;
							case 51:
								Log.e(TAG, "ChatMessage   data  == " + data);
								break;

							// Only logs the love count. optInt gives 0 when the field is missing,
							// and a null JSON object also gives 0.
							case 55://爱心增加
								JSONObject josnObj55 = chatMessage.getJsonObj();
								int loverCount = josnObj55 != null ? josnObj55.optInt("loverCount") : 0;
								Log.i(TAG, "爱心增加   爱心数  == " + loverCount);
								break;
							// Offers to move the viewer to another room. On confirm, this room is
							// left first. Type "0" enters directly; types "1", "3" and "4" first
							// ask the server whether a password is needed; any other type only
							// leaves. Cancel does nothing.
							case 56://转移观众
								JSONObject josnObj56 = chatMessage.getJsonObj();
								final String rooomId = josnObj56.optString("rid");
								final String room_type = josnObj56.optString("room_type");
								Log.e(TAG, "转移观众   房间号  == " + rooomId + "房间类型  == " + room_type);
								CommonUtils.showConfirmDialog(getActivity(), "去瞅瞅", "还是不去了", rooomId + "房间精彩活动开始了，赶快来围观吧!", 1,
										new CommonUtils.ConfirmCallback() {
											@Override
											public void confirm(String string) {
												exitRoom();
												if ("0".equals(room_type)) {
													CommonUtils.enterLiveRoom(getActivity(), 0, rooomId, 1, "");
												} else if ("1".equals(room_type) || "3".equals(room_type) || "4".equals(room_type)) {
													checkRoomPassword(rooomId);
												}
											}

											@Override
											public void cancle() {
											}
										});
								break;
							case 59:
								if (roomInfo != null) {
									roomInfo.setSendType(chatMessage.getSendType());
								}
								break;

							// The first red packet is stored in roomInfo and the controller is
							// built from it; later packets update the existing controller.
							case 71:// 红包
								RedPacket redPacket = new RedPacket();
								redPacket.setRedbag_downtime(chatMessage.getRedbag_downtime());
								redPacket.setRedbag_key(chatMessage.getRedbag_key());
								redPacket.setRedbag_count(chatMessage.getRedbag_count());
								redPacket.setRedbag_status(chatMessage.getRedbag_status());

								if (redPacketManager == null) {
									roomInfo.setRedbag(redPacket);
									redPacketManager = new RedPacketController(getActivity(), redPacketLayout, roomInfo);
								} else {
									redPacketManager.update(redPacket);
								}
								break;

							default:
								break;
						}
					}
					break;
				}
				// The socket is up, so the chat connection logs in with the user and room it was
				// given in init.
				case ChatClient.MSG_CONNECTED:
					chatConnection.login();
					break;
				default:
					break;
			}
		}

	};

	/**
	 * True until refreshStreams has run once. That first run also opens the chat connection and
	 * creates the helpers; later runs only restart playback and refresh the panel.
	 */
	private boolean firstInit = true;

	@Override
	public Context getHostContext() {
		return getHostActivity();
	}

	/**
	 * Marks the app as inside a live room and registers the close receiver before calling super.
	 * The receiver routes the close action to onReceive, and onDestroy unregisters it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		RoomState.inLiveRoom = true;
		NineShowApplication.roomType = "DeluxeRoomLiveFragment";
		Log.e(TAG, "onCreate");

		if (needsCloseReceiver()) {
			closeReceiver = EventBus.getInstance().getBroadcastManager().createReceiver(this);

			//注册接收动作
			IntentFilter filter = new IntentFilter();
			addCloseActions(filter);
			EventBus.getInstance().getBroadcastManager().registerReceiver(closeReceiver, filter);
		}

		super.onCreate(savedInstanceState);
	}

	/**
	 * Reads roomId, isPlay and notificationtype from the arguments, binds all views, then enters
	 * the room. When the main player view is missing, a toast is shown and nothing else starts: no
	 * enter request, marquee or network watcher.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e(TAG, "onActivityCreated");

		share = UMShareAPI.get(getActivity());

		audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		settings = new EffectSettingManager(getActivity());
		roomId = getArguments().getString("roomId");
		isPlay = getArguments().getString("isPlay");
		notificationtype = getArguments().getInt("notificationtype");
		handleNotificationClick(getArguments());
		currentUser = NineShowApplication.mUserBase;
		initViews(getView());
		if (mainPlayer == null) {
			ToastUtil.show(getActivity(), "视频加载失败，请重新进房试试！");
		} else {
			requestEnterRoom();
			giftMarquee = new GiftMarqueeController(giftMarqueeView, getActivity(), this);
			if (getActivity() != null) {
				networkWatcher = new NetworkWatcher(getActivity());
			}

			RoomEnterStats.record();
		}
	}

	/**
	 * Does work only for a push launch (type 0) whose notification is still unclicked. Every
	 * stored anchor notification is then marked clicked and cancelled, using its uid as the
	 * notification id. The unread count drops to 0, the message center is marked read for a
	 * logged-in user, and a refresh broadcast goes out.
	 */
	private void handleNotificationClick(Bundle arguments) {
		if (notificationtype == 0) {// 来自推送唤起
			AnchorNotification anchorNotification = (AnchorNotification) arguments.getSerializable("notification");
			if (anchorNotification != null && TextUtils.equals(anchorNotification.getClicked(), "false")) {
				NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
				if (NineShowApplication.anchorNotifications != null) {
					for (AnchorNotification notification : NineShowApplication.anchorNotifications) {
						notification.setClicked("true");
						notificationManager.cancel(Integer.valueOf(notification.getUid()));
					}
					NineShowApplication.unreadAnchors = 0;
				}
				if (NineShowApplication.mUserBase != null) {
					MessageCenter.getInstance(getActivity()).markAllRead();
				}
				EventBus.getInstance().sendBroadcast("action_refersh_message_center", 1048581, null);
			}
		}
	}

	/**
	 * Inflates without a parent and resets the mic volumes to [1, 0, 0], so a recreated view
	 * starts with only the main stream audible.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e(TAG, "onCreateView");

		View v = inflater.inflate(R.layout.ns_deluxeroom_live_layout, null);
		mMicSequence.clear();
		mMicSequence.add(1);
		mMicSequence.add(0);
		mMicSequence.add(0);
		return v;
	}

	/**
	 * 根据礼物展示位的状态请求显示或停止礼物展示
	 */
	private void handleGiftShow(String s) {
		// Slot 1 starts whenever it is idle. When slot 1 is busy, slot 2 starts only if slot 2 is
		// idle and the new description differs from giftViewManager.lastTarget (or no target is
		// recorded). Otherwise no slot is started here.
		if (giftViewManager != null) {
			if (giftViewManager.firstSlotShowing) {
				if (TextUtils.isEmpty(giftViewManager.lastTarget) || !giftViewManager.lastTarget.equals(s)) {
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
	 * Builds the view tree in a fixed order. The video area and players come first because later
	 * helpers take mVideoLayout. The screen width is read before the tabs and guide picture that
	 * use it. The three page fragments are created before the pager adapter. A final onTabSelected
	 * draws the indicator.
	 */
	private void initViews(View view) {

		initVideoLayout(view);
		initPlayers(view);

		inputStub = (ViewStub) view.findViewById(R.id.vs_input_layout);
		screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		videoHeight = screenWidth * 3 / 4;

		roomRoot = (RelativeLayout) view.findViewById(R.id.ns_live_room_root);
		clickView = view.findViewById(R.id.view_click);
		clickView.setOnClickListener(this);
		mFrameedGiftGroup = (FrameLayout) view.findViewById(R.id.ns_groupgiftview);
		giftMarqueeView = (TextViewRunway) view.findViewById(R.id.ns_live_gift_marquee);
		anchorInfoLayout = (LinearLayout) view.findViewById(R.id.ns_live_anchorInfo);
		effectManager = new FloatingGiftMessenger(mVideoLayout, mFrameedGiftGroup);

		pager = (ViewPager) view.findViewById(R.id.moretab_viewPager);
		// Keeps all three pages alive, so the chat, audience and more fragments keep their state
		// when swiped away.
		pager.setOffscreenPageLimit(3);
		chatPositionLayout = view.findViewById(R.id.chat_position_layout);
		tabFirst = (TextView) view.findViewById(R.id.tab_00);
		tabSecond = (TextView) view.findViewById(R.id.tab_01);
		tabAudienceCount = (TextView) view.findViewById(R.id.tab_02);
		tabThird = (TextView) view.findViewById(R.id.tab_03);
		tabIndicator = view.findViewById(R.id.tab_tag);
		tabFirst.setOnClickListener(this);
		tabSecond.setOnClickListener(this);
		tabAudienceCount.setOnClickListener(this);
		tabThird.setOnClickListener(this);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					currentTab = getChatFragment().currentIndex + position;
				} else {
					currentTab = position + 1;
				}
				onTabSelected(currentTab);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		occupySeatStub = (ViewStub) view.findViewById(R.id.live_occupyseat_stub);
		loadingStub = (ViewStub) view.findViewById(R.id.player_loading_stub);//mainPlayer的占位图
		// Created once, when both the loader and an activity are available; isPlay is passed
		// through to the loading placeholder.
		if (playerLoader == null && getActivity() != null) {
			playerLoader = new PlayerLoadingManager(this, loadingStub, isPlay);
			playerLoader.show();
		}

		// The chat, audience and more fragments fill slots 0 to 2 of mFragments, which the pager
		// adapter returns by position.
		chatFragment = new LiveChatFragment();
		chatFragment.setChatType(1);
		chatFragment.setListener(this);
		mFragments[0] = chatFragment;

		audienceFragment = new AudienceFragment();
		audienceFragment.setRoomSource((FaceHost) this, 1);
		mFragments[1] = audienceFragment;

		moreFragment = new LiveMoreFragment();
		moreFragment.setPanelType(1);
		moreFragment.setRoomHelper(this);
		mFragments[2] = moreFragment;
		pager.setAdapter(new RoomPagerAdapter(getChildFragmentManager()));

		liveButtons = view.findViewById(R.id.ns_live_btns);
		backBtn = (ImageView) view.findViewById(R.id.ns_live_back_btn);
		rightBar = (RelativeLayout) view.findViewById(R.id.rel_1_right);
		heartLayout = (RelativeLayout) view.findViewById(R.id.rel_heart);
		sideLayoutTwo = (LinearLayout) view.findViewById(R.id.rel_2);
		sideLayoutThree = (LinearLayout) view.findViewById(R.id.rel_3);

		micBtn = (ImageView) view.findViewById(R.id.ns_live_mic_btn);
		sideLayoutFour = (LinearLayout) view.findViewById(R.id.rel_4);
		fullscreenBtn = (LinearLayout) view.findViewById(R.id.ns_fullscreen_but);

		currentRank = (ImageView) view.findViewById(R.id.ns_live_current_rank);
		rankProgressLayout = (RelativeLayout) view.findViewById(R.id.ns_live_progress_layout);
		progressLeft = (ImageView) view.findViewById(R.id.ns_live_rank_progress_left);
		rankProgressText = (TextView) view.findViewById(R.id.ns_live_rank_progress_center_text);
		rankProgressWidthView = view.findViewById(R.id.ns_live_rank_progress_center_width);
		nextRank = (ImageView) view.findViewById(R.id.ns_live_next_rank);
		progressRight = (ImageView) view.findViewById(R.id.ns_live_rank_progress_right);
		anchorName = (TextView) view.findViewById(R.id.ns_live_anchor_name);
		anchorTime = (TextView) view.findViewById(R.id.ns_live_anchor_time);

		heartNumText = (TextView) view.findViewById(R.id.ns_live_heart_num);
		broadcastLayout = (LinearLayout) view.findViewById(R.id.live_broadcast_linear);
		broadcastRunway = (TextViewRunway) broadcastLayout.findViewById(R.id.runway);
		//礼物展示动画布局
		giftStub = (ViewStub) view.findViewById(R.id.vs_showgift_layout);
		giftViewManager = new GiftViewManager(getHostActivity(), giftStub, roomInfo);
		redPacketLayout = (FrameLayout) view.findViewById(R.id.fl_redpacket);

		backBtn.setOnClickListener(this);
		view.findViewById(R.id.ns_live_heart).setOnClickListener(this);

		flywordShowImg = (ImageView) view.findViewById(R.id.ns_live_close_btn);

		view.findViewById(R.id.ns_live_share_btn).setOnClickListener(this);

		flywordShowImg.setOnClickListener(this);
		view.findViewById(R.id.ns_live_volume).setOnClickListener(this);
		// 刚进来的时候，根据系统音量控制声音按钮显示状态
		volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// A music volume above 0 means sound is on, so mute starts true with the mute icon; a
		// silent stream starts with mute false and the volume icon.
		if (volume > 0) {
			mute = true;
			flywordShowImg.setImageResource(R.drawable.ns_live_mute1);
		} else {
			mute = false;
			flywordShowImg.setImageResource(R.drawable.ns_live_volume1);
		}
		landscapeBtn = (ImageView) view.findViewById(R.id.ns_live_landscape);
		flywordBtn = (ImageView) view.findViewById(R.id.ns_live_flyword);
		fullGiftBtn = (ImageView) view.findViewById(R.id.ns_live_fullgift_btn);

		// Applies the render change at once; showing all renders also restarts every stream
		// through refreshStreams. It then posts MSG_TOGGLE_MIC with the new state, so repeated
		// clicks within 3000 ms leave only the last state pending.
		micBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowMic) {
					isShowMic = false;
					showMainRenderOnly();
				} else {
					isShowMic = true;
					showAllRenders();
					refreshStreams();
				}

				Message msg = new Message();
				msg.what = MSG_TOGGLE_MIC;
				msg.obj = isShowMic;
				handler.removeMessages(MSG_TOGGLE_MIC);
				handler.sendMessageDelayed(msg, MSG_DELAY_MS);
			}
		});
		// Returns to portrait. The video area gets 75% of the display height measured while still
		// in landscape: on a 1920 by 1080 screen, 1080 gives 810, the same as initVideoLayout's
		// three quarters of the portrait width. Fullscreen is cleared and floating text is turned
		// back on.
		landscapeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//重置视频播放器的高和宽
				int vHeight = (int) (getActivity().getWindowManager().getDefaultDisplay().getHeight() * 0.75f);
				mVideoLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, vHeight));
				// 恢复竖屏
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				landscape = false;
				mFlywordShow = true;
				updateFullscreenUi();
			}
		});
		// Flips mFlywordShow. The open icon is shown while floating text is off, and the close
		// icon while it is on.
		flywordBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mFlywordShow) {
					mFlywordShow = !mFlywordShow;
					flywordBtn.setImageResource(R.drawable.ns_live_flyword_open);
				} else {
					mFlywordShow = !mFlywordShow;
					flywordBtn.setImageResource(R.drawable.ns_live_flyword_close);
				}

			}
		});
		fullGiftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NineShowApplication.mUserBase != null) {
					giftPanelManager.show();
				} else {
					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
				}
			}
		});

		((ResizeLayout) view.findViewById(R.id.resizelayout)).setOnKeyboardShowListener(new ResizeLayout.KeyboardListener() {
			@Override
			public void onKeyboardShowing() {

			}

			@Override
			public void onKeyboardShown(int keyboardHeight1) {
				// 判断输入键盘是否在显示，如果在显示则不调整
				if (inputManager == null || !inputManager.panelShowing) {
					keyboardHeight = keyboardHeight1;
					if (currentTab == 0 || currentTab == 1) {
						showChatInputLayout(false);
					}
				}
			}

			@Override
			public void onKeyboardHidden() {

				if (inputManager != null && inputManager.panelView != null && inputManager.panelView.isShown()) {
					inputManager.hidePanel();
				} else {
					keyboardHeight = 0;
					if (currentTab == 0 || currentTab == 1) {
						if (!chatFragment.isInputShowing()) {
							restoreChatLayout();
						}
					}
				}
			}
		});

		// On first build currentTab is still 0, so this colours the first tab and places the
		// indicator under it.
		onTabSelected(currentTab);
		luckDrawStub = (ViewStub) view.findViewById(R.id.live_luckdraw_stub);

		showGuidePicIfNeeded();
	}

	/**
	 * Shows the one-time guide only while the app flag is set, sizing two images as fractions of
	 * screen width out of 720. On a 1080 screen, 1080 * 395 / 720 = 592 and 1080 * 257 / 720 =
	 * 385. The flag is cleared even when no activity is available, so the guide is not offered
	 * again.
	 */
	private void showGuidePicIfNeeded() {
		if (NineShowApplication.isShowDeluxeGuidePic() && getActivity() != null) {
			guidePicView = LayoutInflater.from(getActivity()).inflate(R.layout.live_room_guide_pic, null);
			((ImageView) guidePicView.findViewById(R.id.deluxePic)).setVisibility(View.VISIBLE);
			((ImageView) guidePicView.findViewById(R.id.guidePicGift1)).setVisibility(View.INVISIBLE);
			((ImageView) guidePicView.findViewById(R.id.guidePicGift2)).setVisibility(View.INVISIBLE);

			//调整第三张礼物的宽度
			ImageView guidePicGift3 = ((ImageView) guidePicView.findViewById(R.id.guidePicGift3));
			RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) guidePicGift3.getLayoutParams();
			layoutParams3.width = (screenWidth * 395 / 720);
			guidePicGift3.setLayoutParams(layoutParams3);

			//调整第四张礼物的宽度
			ImageView guidePicGift4 = ((ImageView) guidePicView.findViewById(R.id.guidePicGift4));
			RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) guidePicGift4.getLayoutParams();
			layoutParams4.width = (screenWidth * 257 / 720);
			guidePicGift4.setLayoutParams(layoutParams4);
			GuidePopup.show(getActivity(), guidePicView);

		}
		NineShowApplication.setShowDeluxeGuidePic(false);

	}

	private void updatePlaybackUrls() {
		switch (mAnchorList.size()) {
			case 0://主播下麦时
				break;

			case 1:
				DeluxeRoomAnchorInfo anchorInfo = getAnchorByMic("0");
				if (settings.getVideoLine() == 1) {
					streamUrl1 = RtmpUrlUtils.changeVideoLine(anchorInfo.getVideo_linedown(), RtmpUrlUtils.QNIU_PATH_HOST) + buildStreamUrl(anchorInfo);
				} else {
					streamUrl1 = anchorInfo.getVideo_linedown() + buildStreamUrl(anchorInfo);
				}
				anchorUid1 = anchorInfo.getUid();
				playMainStream(streamUrl1);
				break;
			case 2:
				DeluxeRoomAnchorInfo anchorInfo1 = getAnchorByMic("0");
				DeluxeRoomAnchorInfo anchorInfo2 = getAnchorByMic("1");
				if (settings.getVideoLine() == 1) {
					streamUrl1 = RtmpUrlUtils.changeVideoLine(anchorInfo1.getVideo_linedown(), RtmpUrlUtils.QNIU_PATH_HOST) + buildStreamUrl(anchorInfo1);
					streamUrl2 = RtmpUrlUtils.changeVideoLine(anchorInfo2.getVideo_linedown(), RtmpUrlUtils.QNIU_PATH_HOST) + buildStreamUrl(anchorInfo2);
				} else {
					streamUrl1 = anchorInfo1.getVideo_linedown() + buildStreamUrl(anchorInfo1);
					streamUrl2 = anchorInfo2.getVideo_linedown() + buildStreamUrl(anchorInfo2);
				}

				anchorUid1 = anchorInfo1.getUid();
				anchorUid2 = anchorInfo2.getUid();
				Log.i(TAG, "rtmpUrl01 == " + streamUrl1);
				Log.i(TAG, "rtmpUrl02 == " + streamUrl2);
				Log.i(TAG, "rtmpUrl03 == " + streamUrl3);
				playMainStream(streamUrl1);
				playLeftStream(streamUrl2);
				break;

			default:
				DeluxeRoomAnchorInfo anchorInfo11 = getAnchorByMic("0");
				DeluxeRoomAnchorInfo anchorInfo22 = getAnchorByMic("1");
				DeluxeRoomAnchorInfo anchorIfo33 = getAnchorByMic("2");
				if (settings.getVideoLine() == 1) {
					streamUrl1 = RtmpUrlUtils.changeVideoLine(anchorInfo11.getVideo_linedown(), RtmpUrlUtils.QNIU_PATH_HOST) + buildStreamUrl(anchorInfo11);
					streamUrl2 = RtmpUrlUtils.changeVideoLine(anchorInfo22.getVideo_linedown(), RtmpUrlUtils.QNIU_PATH_HOST) + buildStreamUrl(anchorInfo22);
					streamUrl3 = RtmpUrlUtils.changeVideoLine(anchorIfo33.getVideo_linedown(), RtmpUrlUtils.QNIU_PATH_HOST) + buildStreamUrl(anchorIfo33);
				} else {
					streamUrl1 = anchorInfo11.getVideo_linedown() + buildStreamUrl(anchorInfo11);
					streamUrl2 = anchorInfo22.getVideo_linedown() + buildStreamUrl(anchorInfo22);
					streamUrl3 = anchorIfo33.getVideo_linedown() + buildStreamUrl(anchorIfo33);
				}

				anchorUid1 = anchorInfo11.getUid();
				anchorUid2 = anchorInfo22.getUid();
				anchorUid3 = anchorIfo33.getUid();
				Log.i(TAG, "rtmpUrl01 == " + streamUrl1);
				Log.i(TAG, "rtmpUrl02 == " + streamUrl2);
				Log.i(TAG, "rtmpUrl03 == " + streamUrl3);

				playMainStream(streamUrl1);
				playLeftStream(streamUrl2);
				playRightStream(streamUrl3);
				break;
		}
	}

	/**
	 * Sizes the video area before any player or effect uses it: full width, and three quarters of
	 * the width in height.
	 */
	@SuppressLint("WrongViewCast")
	private void initVideoLayout(View parent) {
		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		// 视频区域高度为屏幕宽度的3/4
		int vHeight = (int) (width * 0.75f);
		mVideoLayout = (RelativeLayout) parent.findViewById(R.id.ns_live_video_rela);
		ViewGroup.LayoutParams videoLayoutParams = mVideoLayout.getLayoutParams();
		videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		videoLayoutParams.height = vHeight;
		mVideoLayout.setLayoutParams(videoLayoutParams);
	}

	/**
	 * Returns the list itself, not a copy, so callers see later updates.
	 */
	public List<DeluxeRoomAnchorInfo> getAnchorList() {

		return mAnchorList;
	}

	/**
	 * Landscape shows the three fullscreen buttons and hides the portrait controls and anchor
	 * info. It turns gift and win effects off through showEffects, and fades the controls 3000 ms
	 * later if they are still visible and no fade is running. Portrait restores the controls and
	 * resets the gift panel.
	 */
	private void updateFullscreenUi() {
		if (landscape) {
			landscapeBtn.setVisibility(View.VISIBLE);
			flywordBtn.setVisibility(View.VISIBLE);
			fullGiftBtn.setVisibility(View.VISIBLE);
			showEffects = false;
			backBtn.setVisibility(View.GONE);

			getView().findViewById(R.id.ns_live_close_btn).setVisibility(View.GONE);
			getView().findViewById(R.id.ns_live_volume).setVisibility(View.GONE);
			getView().findViewById(R.id.ns_live_share_btn).setVisibility(View.GONE);
			getView().findViewById(R.id.ns_live_mic_btn).setVisibility(View.GONE);
			anchorInfoLayout.setVisibility(View.GONE);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (controlsIdle && controlsVisible) {
						toggleControlsVisibility();
					}

				}
			}, 3000);
		} else {
			landscapeBtn.setVisibility(View.GONE);
			flywordBtn.setVisibility(View.GONE);
			fullGiftBtn.setVisibility(View.GONE);
			showEffects = true;
			getView().findViewById(R.id.ns_live_close_btn).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.ns_live_mic_btn).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.ns_live_volume).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.ns_live_share_btn).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.ns_live_anchorInfo).setVisibility(View.VISIBLE);
			anchorInfoLayout.setVisibility(View.VISIBLE);

			giftPanelManager.reset();
		}
	}

	/**
	 * The side players start invisible. All three share this fragment's info, error and completion
	 * callbacks, so onInfo reacts to whichever player renders first.
	 */
	private void initPlayers(View view) {
		mainPlayer = (IjkVideoView) view.findViewById(R.id.fl_playerview);
		leftPlayer = (IjkVideoView) view.findViewById(R.id.fl_playerview_left);
		rightPlayer = (IjkVideoView) view.findViewById(R.id.fl_playerview_right);
		leftPlayer.setVisibility(View.INVISIBLE);
		rightPlayer.setVisibility(View.INVISIBLE);
		mainPlayer.setOnInfoListener(this);
		mainPlayer.setOnErrorListener(this);
		mainPlayer.setOnCompletionListener(this);
		leftPlayer.setOnInfoListener(this);
		leftPlayer.setOnErrorListener(this);
		leftPlayer.setOnCompletionListener(this);
		rightPlayer.setOnInfoListener(this);
		rightPlayer.setOnErrorListener(this);
		rightPlayer.setOnCompletionListener(this);
	}

	/**
	 * Only toggles render views. It does not stop the side players; refreshStreams and the stop
	 * methods do that.
	 */
	private void showMainRenderOnly() {
		mainPlayer.setVisibleRenderView(true);
		leftPlayer.setVisibleRenderView(false);
		rightPlayer.setVisibleRenderView(false);
	}

	private void showAllRenders() {
		mainPlayer.setVisibleRenderView(true);
		leftPlayer.setVisibleRenderView(true);
		rightPlayer.setVisibleRenderView(true);
	}

	/**
	 * 播放主视频
	 * @param rtmpUrl
	 */
	private void playMainStream(String rtmpUrl) {
		// An empty URL leaves the room, since the main stream is required. Otherwise any stream
		// already playing is stopped before the new path is set and started.
		if (TextUtils.isEmpty(rtmpUrl)) {
			ToastUtil.show(getActivity(), "播放地址数据异常!");
			exitRoom();
		} else if (mainPlayer != null) {
			if (mainPlayer.isPlaying()) {
				mainPlayer.stopPlayback();
			}
			mainPlayer.setVideoPath(rtmpUrl);
			mainPlayer.start();
		}
	}

	/**
	 * Unlike the main stream, an empty URL here only shows a toast. The render is made visible
	 * before playback restarts; playRightStream follows the same steps.
	 */
	private void playLeftStream(String rtmpUrl) {
		if (TextUtils.isEmpty(rtmpUrl)) {
			ToastUtil.show(getActivity(), "播放地址数据异常!");
		} else if (leftPlayer != null) {
			leftPlayer.setVisibleRenderView(true);
			if (leftPlayer.isPlaying()) {
				leftPlayer.stopPlayback();
			}
			leftPlayer.setVideoPath(rtmpUrl);
			leftPlayer.start();
		}
	}

	private void playRightStream(String rtmpUrl) {
		if (TextUtils.isEmpty(rtmpUrl)) {
			ToastUtil.show(getActivity(), "播放地址数据异常!");
		} else if (rightPlayer != null) {
			rightPlayer.setVisibleRenderView(true);
			if (rightPlayer.isPlaying()) {
				rightPlayer.stopPlayback();
			}
			rightPlayer.setVideoPath(rtmpUrl);
			rightPlayer.start();
		}
	}

	/**
	 * Each stop method also hides that player's render view and does nothing once the player has
	 * been released and set to null.
	 */
	private void stopLeftPlayer() {
		if (leftPlayer != null) {
			leftPlayer.stopPlayback();
			leftPlayer.setVisibleRenderView(false);
		}
	}

	private void stopMainPlayer() {
		if (mainPlayer != null) {
			mainPlayer.stopPlayback();
			mainPlayer.setVisibleRenderView(false);
		}
	}

	private void stopRightPlayer() {
		if (rightPlayer != null) {
			rightPlayer.stopPlayback();
			rightPlayer.setVisibleRenderView(false);
		}
	}

	/**
	 * Removes a pending MSG_TOGGLE_MIC first, so a delayed updatePlaybackUrls cannot restart
	 * players that are being torn down. Each player is stopped, released and set to null. A second
	 * call finds all three null and does nothing further.
	 */
	private void releasePlayers() {
		handler.removeMessages(MSG_TOGGLE_MIC);
		stopMainPlayer();
		stopLeftPlayer();
		stopRightPlayer();

		if (mainPlayer != null) {
			mainPlayer.release(true);
			mainPlayer = null;
		}
		if (rightPlayer != null) {
			rightPlayer.release(true);
			rightPlayer = null;
		}
		if (leftPlayer != null) {
			leftPlayer.release(true);
			leftPlayer = null;
		}
	}

	/**
	 * 按麦位把麦序状态传给对应的播放器
	 */
	private void onPlayerSwitchHelper(int position, int status) {
		// Uses the mic status directly as the left and right volume: 1 plays at full volume and 0
		// silences that player. Positions above 2 are ignored.
		switch (position) {
			case 0:
				if (mainPlayer != null) {
					mainPlayer.setVolume(status, status);
				}
				break;
			case 1:
				if (leftPlayer != null) {
					leftPlayer.setVolume(status, status);
				}
				break;
			case 2:
				if (rightPlayer != null) {
					rightPlayer.setVolume(status, status);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Colours the chosen tab and clears the chat tab's red dot when tab 1 is chosen. It then
	 * resizes and slides the indicator through updateTabIndicator.
	 */
	@Override
	public void onTabSelected(int position) {
		if (tabIndicatorWidth == 0) {
			tabIndicatorWidth = screenWidth;
		}
		tabFirst.setTextColor(position == 0 ? getResources().getColor(R.color.public_selece_textcolor) : getResources().getColor(R.color.live_tab_title_normal));
		tabSecond.setTextColor(position == 1 ? getResources().getColor(R.color.public_selece_textcolor) : getResources().getColor(R.color.live_tab_title_normal));
		tabAudienceCount.setTextColor(position == 2 ? getResources().getColor(R.color.public_selece_textcolor) : getResources().getColor(R.color.live_tab_title_normal));
		tabThird.setTextColor(position == 3 ? getResources().getColor(R.color.public_selece_textcolor) : getResources().getColor(R.color.live_tab_title_normal));
		animateTabIndicator(currentTabIndex, position);
		currentTabIndex = position;
		currentTab = position;
		if (currentTab == 1) {
			tabSecond.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			tabSecond.setCompoundDrawablePadding(20);
		}
		updateTabIndicator(position);

	}

	public void releaseExtras() {

	}

	@Override
	public void onCompletion(IMediaPlayer mp) {

	}

	/**
	 * Returning false reports each player error as unhandled; nothing here retries or leaves the
	 * room.
	 */
	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		return false;
	}

	/**
	 * Only the first rendered frame matters: the loading cover is hidden 500 ms later. Returning
	 * false leaves the info unhandled.
	 */
	@Override
	public boolean onInfo(IMediaPlayer mp, int what, int arg2) {
		switch (what) {
			case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
				handler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 500);
				break;
			default:
				break;
		}

		return false;
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
	}

	/**
	 * Tab clicks keep the two pagers in step. Tabs 0 and 1 show outer page 0 and pick the chat
	 * fragment's inner page. Tabs 2 and 3 set the inner page to 1 and then show outer pages 1 and
	 * 2. Clicking the current tab does nothing.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_back:
				exitRoom();
				break;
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
			case R.id.view_click:
				toggleControlsVisibility();
				break;

			case R.id.ns_live_back_btn:
				exitRoom();
				break;
			// Enters landscape fullscreen. The video area fills its parent, the window goes
			// fullscreen and the orientation is forced to landscape before updateFullscreenUi
			// hides the portrait controls.
			case R.id.ns_live_volume:// 切换到横屏全屏
				mVideoLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				landscape = true;
				updateFullscreenUi();
				flywordBtn.setImageResource(R.drawable.ns_live_flyword_close);
				break;
			case R.id.ns_live_heart:
				heartNumText.setVisibility(View.VISIBLE);
				break;

			case R.id.ns_live_share_btn://分享
				if (roomInfo != null && roomInfo.getShare() != null) {
					String url = roomInfo.getShare().getUrl();
					if (!TextUtils.isEmpty(url) && getActivity() != null) {
						ShareHelper.showRoomShareDialog(roomInfo, getActivity());
					}

				}
				break;

			// With mute true, the current volume is saved and the music stream set to 0; otherwise
			// the saved volume is put back. This changes the device's music stream, not just the
			// players.
			case R.id.ns_live_close_btn:// 关闭声音
				if (mute) {
					mute = !mute;
					flywordShowImg.setImageResource(R.drawable.ns_live_volume1);
					volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				} else {

					mute = !mute;
					flywordShowImg.setImageResource(R.drawable.ns_live_mute1);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
				}
				break;

			default:
				break;

		}
	}

	/**
	 * Sends the room id, the device code and, for a logged-in user, the token. A network failure,
	 * or a response that fails to parse into null, leaves the room; a parsed response goes to
	 * handleEnterRoomResult. The loading dialog is created on first use and reused afterwards.
	 */
	private void requestEnterRoom() {
		SignedHttpClient networkClient = new SignedHttpClient();
		RequestParams params = new RequestParams();
		params.put("rid", roomId);//房间id
		params.put("mac", NineShowApplication.IMEIcode);

		if (currentUser != null) {
			params.put("token", currentUser.getToken());
		}
		networkClient.get("https://api.liveshow.example/v2/room_live/enterRoom", params, new BaseJsonHttpResponseHandler<EnterRoomResultInfo>() {

			@Override
			protected EnterRoomResultInfo parseResponse(String rawResponse, boolean isFailure) throws Throwable {
				Gson gson = new GsonBuilder().create();
				EnterRoomResultInfo enterRoomResultInfo = null;
				try {
					enterRoomResultInfo = gson.fromJson(rawResponse, EnterRoomResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return enterRoomResultInfo;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawResponse,
								  EnterRoomResultInfo enterRoomResultInfo) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				ToastUtil.show(getActivity(), "网络连接超时，请重试!");
				exitRoom();
			}

			@Override
			public void onSuccess(int statusCode, Header[] arg1, String arg2, EnterRoomResultInfo enterRoomResultInfo) {
				if (enterRoomResultInfo != null) {
					handleEnterRoomResult(enterRoomResultInfo);
				} else {
					exitRoom();
				}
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

		});
	}

	/**
	 * 获取房间主播列表
	 */
	public void fetchRoomUserList() {
		// Merges the user and follow arrays into mAnchorList inside parseResponse, using only a
		// body with code 200, and returns null. Neither callback refreshes playback or the panel.
		SignedHttpClient networkClient = new SignedHttpClient();
		RequestParams params = new RequestParams();
		params.put("rid", roomId);

		if (currentUser != null) {
			params.put("token", currentUser.getToken());
		}
		networkClient.get("https://api.liveshow.example/grandroom/getRoomUserList", params, new BaseJsonHttpResponseHandler<EnterRoomResultInfo>() {

			@Override
			protected EnterRoomResultInfo parseResponse(String rawResponse, boolean isFailure) throws Throwable {
				JSONObject response = new JSONObject(rawResponse);
				if (200 == response.optInt("code")) {
					JSONArray userArray = response.getJSONObject("data").getJSONArray("user");
					JSONArray followArray = response.getJSONObject("data").getJSONArray("follow");
					JsonArrayUtil.parseUsers(mAnchorList, userArray);
					JsonArrayUtil.parseFollows(mAnchorList, followArray);
				}
				return null;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawResponse,
								  EnterRoomResultInfo enterRoomResultInfo) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] arg1, String arg2, EnterRoomResultInfo enterRoomResultInfo) {

			}

			@Override
			public void onStart() {
				super.onStart();
			}

		});
	}

	/**
	 * 获取房间主播列表，完成后刷新播放
	 */
	public void fetchRoomUserListWithProgress() {
		// Parses into mAnchorList the same way. Success also dismisses the loading dialog, resets
		// the mic volumes, asks for the real mute states when any anchor exists, shows the
		// first-visit tip once and restarts playback through refreshStreams. Failure leaves the
		// room.
		SignedHttpClient networkClient = new SignedHttpClient();
		RequestParams params = new RequestParams();
		params.put("rid", roomId);

		if (currentUser != null) {
			params.put("token", currentUser.getToken());
		}
		networkClient.get("https://api.liveshow.example/grandroom/getRoomUserList", params, new BaseJsonHttpResponseHandler<EnterRoomResultInfo>() {

			@Override
			protected EnterRoomResultInfo parseResponse(String rawResponse, boolean isFailure) throws Throwable {

				LogUtil.info("-----17来看-----" + rawResponse);
				JSONObject response = new JSONObject(rawResponse);
				if (200 == response.optInt("code")) {
					JSONArray userArray = response.getJSONObject("data").getJSONArray("user");
					JSONArray followArray = response.getJSONObject("data").getJSONArray("follow");
					JsonArrayUtil.parseUsers(mAnchorList, userArray);
					JsonArrayUtil.parseFollows(mAnchorList, followArray);
				}
				return null;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawResponse,
								  EnterRoomResultInfo enterRoomResultInfo) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				ToastUtil.show(getActivity(), "网络连接超时，请重试!!!");
				exitRoom();
			}

			@Override
			public void onSuccess(int statusCode, Header[] arg1, String arg2, EnterRoomResultInfo enterRoomResultInfo) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				// The defaults are set before fetchMicMuteState is sent, so its later response
				// overwrites them rather than the other way round.
				mMicSequence.clear();
				mMicSequence.add(1);
				mMicSequence.add(0);
				mMicSequence.add(0);
				// 拉麦序列
				if (mAnchorList.size() > 0) {
					fetchMicMuteState();
				}
				if (NineShowApplication.isFirstIntoDeluxe()) {
					ToastUtil.show(getActivity(), "豪华房多个视频展示需要更高的网络环境哦~");
					NineShowApplication.setFirstIntoDeluxe(false);
				}
				refreshStreams();
			}

			@Override
			public void onStart() {
				super.onStart();
				if (loadingDialog != null) {
					loadingDialog.show();
				} else if (getActivity() != null) {
					loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "获取多麦主播信息……", false);
					loadingDialog.show();
				}
			}

		});
	}

	/**
	 * 麦序静音信息
	 */
	public void fetchMicMuteState() {
		// Applies the first three entries of the server's list as mic volumes, in order. Extra
		// entries are ignored, and failures or unparsable responses change nothing.
		SignedHttpClient networkClient = new SignedHttpClient();
		RequestParams params = new RequestParams();
		params.put("rid", roomId);

		networkClient.get("http://www.liveshow.example/room/user_activity_mic/get_audio_mute", params, new BaseJsonHttpResponseHandler<MicMuteResultInfo>() {

			@Override
			protected MicMuteResultInfo parseResponse(String rawResponse, boolean isFailure) throws Throwable {
				Gson gson = new GsonBuilder().create();
				MicMuteResultInfo enterRoomResultInfo = null;
				try {
					enterRoomResultInfo = gson.fromJson(rawResponse, MicMuteResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return enterRoomResultInfo;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawResponse,
								  MicMuteResultInfo enterRoomResultInfo) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] arg1, String arg2, MicMuteResultInfo enterRoomResultInfo) {
				if (enterRoomResultInfo != null && enterRoomResultInfo.getData() != null) {
					for (int i = 0; i < enterRoomResultInfo.getData().size(); i++) {
						if (i < 3) {
							mMicSequence.remove(i);
							mMicSequence.add(i, Integer.valueOf(enterRoomResultInfo.getData().get(i)));
							onPlayerSwitchHelper(i, mMicSequence.get(i));
						}
					}
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}

		});
	}

	/**
	 * pk等级
	 */
	private void fetchPkRank() {
		// Each success creates a new PK window from the rank data and sets the chat tab mode to
		// the PK on/off flag. A failed or empty response leaves any earlier window in place.
		SignedHttpClient networkClient = new SignedHttpClient();
		RequestParams params = new RequestParams();
		params.put("rid", roomId);

		networkClient.get("http://api.liveshow.example/grandroompk/getGrandRoomPkRank", params, new BaseJsonHttpResponseHandler<DeluxePKDateResultInfo>() {

			@Override
			protected DeluxePKDateResultInfo parseResponse(String rawResponse, boolean isFailure) throws Throwable {
				Gson gson = new GsonBuilder().create();
				DeluxePKDateResultInfo enterRoomResultInfo = null;
				try {
					enterRoomResultInfo = gson.fromJson(rawResponse, DeluxePKDateResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return enterRoomResultInfo;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawResponse,
								  DeluxePKDateResultInfo enterRoomResultInfo) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] arg1, String arg2, DeluxePKDateResultInfo enterRoomResultInfo) {
				if (enterRoomResultInfo != null && enterRoomResultInfo.getData() != null) {
					DeluxePKDateInfo resultInfo = enterRoomResultInfo.getData();
					pkManager = new DeluxePkWindow(DeluxeRoomLiveFragment.this, resultInfo);
					chatFragment.setTabMode(resultInfo.getOn_off());
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}

		});
	}

	/**
	 * Restarts playback from mAnchorList. One anchor plays mic "0"; two or more play mics "0" to
	 * "2", starting the side players only when isShowMic is set and stopping them otherwise. Both
	 * branches then refresh the anchor panel and chat adapters. A missing main player leaves the
	 * room instead.
	 */
	public void refreshStreams() {
		if (mainPlayer == null) {
			ToastUtil.show(getActivity(), "视频加载失败");
			exitRoom();
			return;
		}
		// After the first run, only playback, the panel and the chat adapters are refreshed.
		if (!firstInit) {
			switch (mAnchorList.size()) {
				case 0:
					break;

				case 1:
					DeluxeRoomAnchorInfo anchorInfo1 = getAnchorByMic("0");
					if (settings.getVideoLine() == 1) {
						streamUrl1 = RtmpUrlUtils.changeVideoLine(anchorInfo1.getVideo_linedown(), RtmpUrlUtils.QNIU_PATH_HOST)
								+ buildStreamUrl(anchorInfo1);
					} else {
						streamUrl1 = anchorInfo1.getVideo_linedown() + buildStreamUrl(anchorInfo1);
					}
					anchorUid1 = anchorInfo1.getUid();
					playMainStream(streamUrl1);
					if (isShowMic)
						showAllRenders();
					else
						showMainRenderOnly();

					break;
				default:
					DeluxeRoomAnchorInfo anchorInfo = getAnchorByMic("0");
					DeluxeRoomAnchorInfo anchorInfo_1 = getAnchorByMic("1");
					DeluxeRoomAnchorInfo anchorInfo_2 = getAnchorByMic("2");
					if (settings.getVideoLine() == 1) {
						streamUrl1 = RtmpUrlUtils.changeVideoLine(anchorInfo.getVideo_linedown(), RtmpUrlUtils.QNIU_PATH_HOST) + buildStreamUrl(anchorInfo);
						streamUrl2 = RtmpUrlUtils.changeVideoLine(anchorInfo_1.getVideo_linedown(), RtmpUrlUtils.QNIU_PATH_HOST) + buildStreamUrl(anchorInfo_1);
						streamUrl3 = RtmpUrlUtils.changeVideoLine(anchorInfo_2.getVideo_linedown(), RtmpUrlUtils.QNIU_PATH_HOST) + buildStreamUrl(anchorInfo_2);
					} else {
						streamUrl1 = anchorInfo.getVideo_linedown() + buildStreamUrl(anchorInfo);
						streamUrl2 = anchorInfo_1.getVideo_linedown() + buildStreamUrl(anchorInfo_1);
						streamUrl3 = anchorInfo_2.getVideo_linedown() + buildStreamUrl(anchorInfo_2);
					}

					anchorUid1 = anchorInfo.getUid();
					anchorUid2 = anchorInfo_1.getUid();
					anchorUid3 = anchorInfo_2.getUid();
					Log.i(TAG, "rtmpUrl01 == " + streamUrl1);
					Log.i(TAG, "rtmpUrl02 == " + streamUrl2);
					Log.i(TAG, "rtmpUrl03 == " + streamUrl3);

					playMainStream(streamUrl1);
					if (isShowMic) {
						showAllRenders();
						playLeftStream(streamUrl2);
						playRightStream(streamUrl3);
					} else {
						Log.i(TAG, "isShowMic == stopNative");
						showMainRenderOnly();
						stopLeftPlayer();
						stopRightPlayer();
					}
					break;
			}

			updateWealthPanel();
			chatFragment.initAdapters(currentUser);

		} else {
			switch (mAnchorList.size()) {
				case 0:
					break;
				case 1:
					DeluxeRoomAnchorInfo anchorInfo1 = getAnchorByMic("0");
					if (settings.getVideoLine() == 1) {
						streamUrl1 = RtmpUrlUtils.changeVideoLine(anchorInfo1.getVideo_linedown(), RtmpUrlUtils.QNIU_PATH_HOST)
								+ buildStreamUrl(anchorInfo1);
					} else {
						streamUrl1 = anchorInfo1.getVideo_linedown() + buildStreamUrl(anchorInfo1);
					}
					anchorUid1 = anchorInfo1.getUid();
					playMainStream(streamUrl1);
					if (isShowMic)
						showAllRenders();
					else
						showMainRenderOnly();

					break;
				default:
					DeluxeRoomAnchorInfo anchorInfo = getAnchorByMic("0");
					DeluxeRoomAnchorInfo anchorInfo_1 = getAnchorByMic("1");
					DeluxeRoomAnchorInfo anchorInfo_2 = getAnchorByMic("2");
					if (settings.getVideoLine() == 1) {
						streamUrl1 = RtmpUrlUtils.changeVideoLine(anchorInfo.getVideo_linedown(), RtmpUrlUtils.QNIU_PATH_HOST) + buildStreamUrl(anchorInfo);
						streamUrl2 = RtmpUrlUtils.changeVideoLine(anchorInfo_1.getVideo_linedown(), RtmpUrlUtils.QNIU_PATH_HOST) + buildStreamUrl(anchorInfo_1);
						streamUrl3 = RtmpUrlUtils.changeVideoLine(anchorInfo_2.getVideo_linedown(), RtmpUrlUtils.QNIU_PATH_HOST) + buildStreamUrl(anchorInfo_2);
					} else {
						streamUrl1 = anchorInfo.getVideo_linedown() + buildStreamUrl(anchorInfo);
						streamUrl2 = anchorInfo_1.getVideo_linedown() + buildStreamUrl(anchorInfo_1);
						streamUrl3 = anchorInfo_2.getVideo_linedown() + buildStreamUrl(anchorInfo_2);
					}

					anchorUid1 = anchorInfo.getUid();
					anchorUid2 = anchorInfo_1.getUid();
					anchorUid3 = anchorInfo_2.getUid();
					Log.i(TAG, "rtmpUrl01 == " + streamUrl1);
					Log.i(TAG, "rtmpUrl02 == " + streamUrl2);
					Log.i(TAG, "rtmpUrl03 == " + streamUrl3);

					playMainStream(streamUrl1);
					if (isShowMic) {
						showAllRenders();
						playLeftStream(streamUrl2);
						playRightStream(streamUrl3);
					} else {
						Log.i(TAG, "isShowMic == stopNative");
						showMainRenderOnly();
						stopLeftPlayer();
						stopRightPlayer();
					}
					break;
			}
			updateWealthPanel();
			chatFragment.initAdapters(currentUser);
			// 第一次进入时建立聊天连接并初始化各管理类
			chatConnection = LiveChatManager.getInstance();
			// The handler is handed over before connectServer, because the connect and line events
			// arrive through it. chatManager must exist before its ban flag and anchor are set
			// below.
			chatConnection.init(currentUser, handler, roomInfo);
			chatConnection.connectServer();
			chatManager = new UserListManager(getActivity(), chatConnection, this, true);
			chatManager.setOnMessageListener(new UserListManager.OnMessageListener() {
				@Override
				public void onMessage(String messageText, int color) {
				}
			});
			// Starts the session muted when the room reports a ban; messages 16 and 17 change the
			// flag later.
			if (roomInfo.isbanspeek()) {
				chatManager.speakBanned = true;
			}
			firstInit = false;
			bulletManager = new BulletManager(this);
			inputManager = new LuckyGiftHelper(this, pager, 1, inputStub);
			giftPanelManager = new GiftPanelManager(this, mVideoLayout);

			if (roomInfo != null && roomInfo.getRedbag() != null && redPacketManager == null) {
				redPacketManager = new RedPacketController(getActivity(), redPacketLayout, roomInfo);
			}
			UserBase ub;
			// The anchor on mic "0" becomes the default chat target; without one, the room's
			// artist uid and nickname are used.
			DeluxeRoomAnchorInfo anchorInfo3 = getCurrentAnchor();
			if (anchorInfo3 != null) {
				ub = new UserBase(Long.valueOf(anchorInfo3.getUid()), anchorInfo3.getNickname());
			} else {
				ub = new UserBase(Long.valueOf(roomInfo.getArtistuid()), roomInfo.getNickname());
			}

			chatManager.setAnchor(ub);
			fetchPkRank();

		}
	}

	/**
	 * Returns the first anchor with the given mic string, or a new empty info when none matches.
	 * Callers that must know whether the mic is occupied check mAnchorList.contains on the result.
	 */
	private DeluxeRoomAnchorInfo getAnchorByMic(String micId) {
		for (int i = 0; i < mAnchorList.size(); i++) {
			if (micId.equals(mAnchorList.get(i).getMic())) {
				return mAnchorList.get(i);
			}
		}
		return new DeluxeRoomAnchorInfo();
	}

	/**
	 * 处理进房结果
	 */
	private void handleEnterRoomResult(EnterRoomResultInfo enterRoomResultInfo) {
		// For code 200 with an activity present, the block and kick flags are checked first. Only
		// then is the room info stored, the seat manager created, the anchors loaded and the
		// audience list refreshed. With no activity a 200 result does nothing. Each known error
		// code shows its own toast and leaves. An unknown code shows the server message, or a
		// default text when that is empty, followed by the code.
		if (enterRoomResultInfo.getCode() == 200) {
			RoomInfo data = enterRoomResultInfo.getData();
			if (getActivity() != null) {
				if (data.isIs_block()) {// 判断是否被封号
					ToastUtil.show(getActivity(), "你已被封禁，请联系官方人员解禁");
					exitRoom();
				} else if (data.isIs_kicked()) {// 判断是否被禁止进入房间
					ToastUtil.show(getActivity(), "你已被踢出房间");
					exitRoom();
				} else {
					this.roomInfo = data;
					if (occupySeatManager == null) {
						occupySeatManager = new OccupySeatManager(getActivity(), occupySeatStub, data, this, 4);
					}
					if (controlsVisible) {
						showBackgroundViews();
					}
					if (mainPlayer == null) {
						ToastUtil.show(getActivity(), "视频加载失败");
						exitRoom();
					} else {

						fetchRoomUserListWithProgress();
						audienceFragment.refresh();
					}
				}
			}
		} else if (4401 == enterRoomResultInfo.getCode()) {
			ToastUtil.show(getActivity(), "已在黑名单");
			exitRoom();
		} else if (4402 == enterRoomResultInfo.getCode()) {
			ToastUtil.show(getActivity(), "已在房间中");
			exitRoom();
		} else if (4000 == enterRoomResultInfo.getCode()) {
			ToastUtil.show(getActivity(), "网络异常，请检查网络连接");
			exitRoom();
		} else if (5000 == enterRoomResultInfo.getCode()) {
			ToastUtil.show(getActivity(), "密码错误");
			exitRoom();
		} else if (5001 == enterRoomResultInfo.getCode()) {
			ToastUtil.show(getActivity(), "需要输入密码");
			exitRoom();
		} else if (5002 == enterRoomResultInfo.getCode()) {
			ToastUtil.show(getActivity(), "房间已过期");
			exitRoom();
		} else {
			String message = enterRoomResultInfo.getMessage();
			if (TextUtils.isEmpty(message)) {
				message = "初始化信息失败，请重试";
			}
			ToastUtil.show(getActivity(), message + " 错误码：" + enterRoomResultInfo.getCode());
			exitRoom();
		}
	}

	/**
	 * Reflects the mic "0" anchor. With none, the name shows a no-anchor text and the progress
	 * hides. Otherwise the progress stays visible only for identity "2", whose credit sets the
	 * rank icons. The audience count is reset from roomInfo, and the controls fade out after 3000
	 * ms if they are still idle and visible.
	 */
	private void updateWealthPanel() {
		DeluxeRoomAnchorInfo mic1Anchor = getAnchorByMic("0");

		if (!mAnchorList.contains(mic1Anchor)) {
			anchorName.setText("暂无主播");
			rankProgressLayout.setVisibility(View.INVISIBLE);
		} else {
			rankProgressLayout.setVisibility(View.VISIBLE);
			if ("2".equals(mic1Anchor.getIdentity())) {
				updateRankIcons(CommonUtils.getAnchorLevel(mic1Anchor.getCredit()));
			} else {
				anchorName.setText(mic1Anchor.getNickname());
				rankProgressLayout.setVisibility(View.INVISIBLE);
			}
			anchorName.setText(mic1Anchor.getNickname());
			updateWealthProgress(mic1Anchor.getWealth());
		}

		anchorTime.setVisibility(View.GONE);
		audienceCount = roomInfo.getUsercount();
		tabAudienceCount.setText("观众(" + audienceCount + ")");
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (controlsIdle && controlsVisible) {
					toggleControlsVisibility();
				}
			}
		}, 3000);
	}

	/**
	 * A tap first closes an open chat input on tabs 0 and 1. Otherwise, when no fade is running,
	 * the controls fade out or in over 500 ms. controlsIdle stays false until the animation ends,
	 * so taps during a fade are ignored. Hiding also hides the seat panel and showing re-shows it.
	 * The back button stays hidden in landscape.
	 */
	@Override
	public void toggleControlsVisibility() {
		if (currentTab == 0 && chatFragment.getInputManager().isShowing()) {
			chatFragment.getInputManager().hide();
		} else if (currentTab == 1 && chatFragment.getInputManager().isShowing()) {
			chatFragment.getInputManager().hide();
		} else if (controlsIdle) {
			controlsIdle = false;
			if (controlsVisible) {
				// 淡出并隐藏控制按钮
				AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
				animation.setDuration(500L);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						backBtn.setVisibility(View.GONE);
						anchorInfoLayout.setVisibility(View.GONE);
						rightBar.setVisibility(View.GONE);
						sideLayoutTwo.setVisibility(View.GONE);
						sideLayoutThree.setVisibility(View.GONE);
						sideLayoutFour.setVisibility(View.GONE);
						fullscreenBtn.setVisibility(View.GONE);
						heartLayout.setVisibility(View.GONE);
						controlsIdle = true;
					}
				});
				liveButtons.startAnimation(animation);
				hideOccupySeat();
				controlsVisible = false;
			} else {
				// 淡入并显示控制按钮
				AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
				animation.setDuration(500L);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						anchorInfoLayout.setVisibility(View.VISIBLE);
						rightBar.setVisibility(View.VISIBLE);
						sideLayoutTwo.setVisibility(View.VISIBLE);
						sideLayoutThree.setVisibility(View.VISIBLE);
						sideLayoutFour.setVisibility(View.VISIBLE);
						if (landscape) {
							backBtn.setVisibility(View.GONE);
						} else {
							backBtn.setVisibility(View.VISIBLE);
						}
						fullscreenBtn.setVisibility(View.VISIBLE);
						heartLayout.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						controlsIdle = true;
					}
				});
				liveButtons.startAnimation(animation);
				showBackgroundViews();
				controlsVisible = true;
			}
		}
	}

	@Override
	public void setChatUser(UserBase base) {
		if (chatManager != null) {
			chatManager.setChatTarget(base);
		}
	}

	/**
	 * Pushes one selected user to the chat manager, the input helper and the gift panel, skipping
	 * any that are not yet created.
	 */
	@Override
	public void setTargetUser(UserBase base) {
		if (chatManager != null) {
			chatManager.setChatTarget(base);
		}
		if (inputManager != null) {
			inputManager.setTargetUser(base);
		}
		if (giftPanelManager != null) {
			giftPanelManager.setTarget(base);
		}
	}

	/**
	 * 显示占座信息
	 */
	private void showBackgroundViews() {
		// Creates the seat manager lazily once both an activity and room info exist, then shows
		// it.
		if (occupySeatManager == null) {
			if (getActivity() != null && roomInfo != null) {
				occupySeatManager = new OccupySeatManager(getActivity(), occupySeatStub, roomInfo, this, 4);
			}
		}
		if (occupySeatManager != null) {
			occupySeatManager.show();
		}
	}

	private boolean hideOccupySeat() {
		return occupySeatManager == null ? false : occupySeatManager.hide();
	}

	@Override
	public void openInputPanel() {
		if (inputManager != null) {
			inputManager.showInput();
		}
	}

	/**
	 * The dialog manager is built on first use and kept for later calls.
	 */
	public void showGiftDialog() {
		if (giftDialogManager == null) {
			giftDialogManager = new GiftDialogManager(this);
		}
		if (giftDialogManager != null) {
			giftDialogManager.show();
		}
	}

	public void showBullet() {
		if (bulletManager != null) {
			bulletManager.show();
		}
	}

	@Override
	public ArrayList<UserBase> getChatUsers() {
		return chatManager.getUsers();
	}

	@Override
	public String getRoomId() {
		return roomId;
	}

	@Override
	public RoomInfo getRoomInfo() {
		return roomInfo;
	}

	/**
	 * Returns null rather than the empty placeholder when mic "0" is free.
	 */
	public DeluxeRoomAnchorInfo getCurrentAnchor() {
		DeluxeRoomAnchorInfo info = getAnchorByMic("0");
		return !mAnchorList.contains(info) ? null : info;
	}

	@Override
	public UserBase getCurrentUser() {
		return currentUser;
	}

	@Override
	public ViewStub getLuckDrawStub() {
		return luckDrawStub;
	}

	public void setLuckDrawStub(ViewStub luckDrawStub) {
		this.luckDrawStub = luckDrawStub;
	}

	/**
	 * Shows the given level and the next one; for example, level 5 shows the icons for 5 and 6.
	 */
	private void updateRankIcons(int level) {
		CommonUtils.setLevelIcon("" + level, currentRank);
		CommonUtils.setLevelIcon("" + (level + 1), nextRank);
	}

	private void updateWealthIcons(int level) {
		CommonUtils.setWealthLevelIcon("" + level, currentRank);
		CommonUtils.setWealthLevelIcon("" + (level + 1), nextRank);
	}

	@Override
	public void showHeartAnimation(int count) {
		if (getActivity() != null) {
			effectManager.showHeart(getActivity(), (RelativeLayout) getView().findViewById(R.id.heartLayout), rankProgressText.getHeight(), count);
		}
	}

	/**
	 * The bar's filled width is the text width scaled by progress over the whole step. With a 200
	 * px text, remain 300 and progress 100, it is 200 / 400 * 100 = 50. The left cap lights when
	 * any progress exists, and the right cap only when remain is exactly 1. If both values are
	 * zero, the float division yields NaN and the int cast turns it into 0.
	 */
	private void updateWealthProgress(String wealth) {
		long remain = CommonUtils.getUpgradeRemain(wealth);
		long progress = CommonUtils.getUpgradeProgress(wealth);
		rankProgressText.setText("升级还差" + remain + "九币");
		if (progress == 0L) {
			progressLeft.setImageResource(R.drawable.ns_live_progress_left_nor);
		} else {
			progressLeft.setImageResource(R.drawable.ns_live_progress_left_pre);
		}
		if (remain == 1L) {
			progressRight.setImageResource(R.drawable.ns_live_progress_right_pre);
		} else {
			progressRight.setImageResource(R.drawable.ns_live_progress_right_nor);
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rankProgressWidthView.getLayoutParams();
		layoutParams.width = (int) ((rankProgressText.getWidth() + 0.0F) / (remain + progress) * progress);
		rankProgressWidthView.setLayoutParams(layoutParams);
	}

	/**
	 * 处理按键，返回键需连按两次才退出；返回 true 时按键再交给系统（如音量键）
	 */
	public boolean handleKeyDown(int keyCode) {
		// Back hides the guide first, then either opens the 2000 ms window or, on a second press,
		// leaves unless the activity is already finishing; back is never passed on. Volume keys
		// read the stream volume before the system applies the key: volume down at 1 or below sets
		// mute false, and volume up sets it true. All other keys go to the system.
		boolean passToSystem = false;
		if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (guidePicView != null && guidePicView.getVisibility() == View.VISIBLE) {
					guidePicView.setVisibility(View.GONE);
				}
				if (!exitPending) {
					exitPending = true;
					ToastUtil.show(getActivity(), "再按一次退出直播间");
					handler.sendEmptyMessageDelayed(MSG_EXIT_RESET, DEFAULT_DELAY_MS);
				} else if (!activityFinishing) {
					exitRoom();
				}
			} else {
				passToSystem = true;
			}
		} else {
			volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && volume <= 1) {
				mute = false;
				flywordShowImg.setImageResource(R.drawable.ns_live_volume1);
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				mute = true;
				flywordShowImg.setImageResource(R.drawable.ns_live_mute1);
			}
			passToSystem = true;
		}
		return passToSystem;
	}

	/**
	 * Forwards every result to the share API; result code 20 also reloads the user and re-enters
	 * the room.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (getActivity() != null) {
			share.onActivityResult(requestCode, resultCode, data);
			if (resultCode == 20) {
				reloadUserAfterResult();
			}

		}

	}

	/**
	 * Drops the chat connection, takes the current global user and repeats the enter request.
	 */
	private void reloadUserAfterResult() {
		if (chatConnection != null) {
			chatConnection.release();
		}
		currentUser = NineShowApplication.mUserBase;
		requestEnterRoom();
	}

	@Override
	public UserListManager getChatManager() {
		return chatManager;
	}

	@Override
	public UserBase getFirstChatTarget() {
		return chatManager.getFirstTarget();
	}

	@Override
	public void setFirstChatTarget(UserBase mUserBase) {
		chatManager.setFirstTarget(mUserBase);
	}

	@Override
	public UserBase getSecondChatTarget() {
		return chatManager.getSecondTarget();
	}

	@Override
	public void setSecondChatTarget(UserBase mUserBase) {
		chatManager.setSecondTarget(mUserBase);
	}

	/**
	 * Pops this fragment when the back stack has more than one entry. Otherwise it finishes the
	 * activity and sets activityFinishing, which makes onPause release the players and chat. In
	 * both cases pending mic-up work is cancelled and the gift views are released, then the
	 * closing and badge-refresh actions are broadcast.
	 */
	@Override
	public void exitRoom() {
		RoomState.inLiveRoom = false;
		FragmentManager manager = getFragmentManager();
		if (manager != null && manager.getBackStackEntryCount() > 1) {
			manager.popBackStack();
		} else {

			activityFinishing = true;
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
		if (handler != null) {
			handler.removeMessages(MSG_SHOW_ON_MIC);
		}
		if (giftViewManager != null) {
			giftViewManager.release();
		}

		EventBus.getInstance().sendBroadcast("action_closeing_liveroom", 1048581, null);
		EventBus.getInstance().sendBroadcast("action_refersh_badge", 1048581, null);
	}

	@Override
	public void receiveData(String data) {
	}

	/**
	 * Stops the network watcher. Players, chat and extras are released here only when exitRoom
	 * finished the activity; otherwise they are left until onDestroy.
	 */
	@Override
	public void onPause() {
		super.onPause();
		StatsReporter.onPageEnd("活动直播间fragment");
		if (networkWatcher != null) {
			networkWatcher.stop();
		}
		if (activityFinishing) {
			releasePlayers();
			if (chatConnection != null) {
				chatConnection.release();
			}
			releaseExtras();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatsReporter.onPageStart("活动直播间fragment");
		if (networkWatcher != null) {
			networkWatcher.start();
		}
	}

	/**
	 * Stops the player for the leaving anchor's mic ("0" main, "1" left, "2" right), removes only
	 * the first match and refreshes the panel. An unknown uid changes nothing.
	 */
	public void removeAnchorByUid(long uid) {
		if (mAnchorList != null) {
			for (int i = 0; i < mAnchorList.size(); i++) {
				if (Long.valueOf(mAnchorList.get(i).getUid()).longValue() == uid) {
					if (!TextUtils.isEmpty(mAnchorList.get(i).getMic())) {
						String mic = mAnchorList.get(i).getMic();
						if ("0".equals(mic)) {
							stopMainPlayer();
						} else if ("1".equals(mic)) {
							stopLeftPlayer();
						} else if ("2".equals(mic)) {
							stopRightPlayer();
						}
					}
					mAnchorList.remove(i);
					updateWealthPanel();
					return;
				}
			}
		}
	}

	/**
	 * Empties the list and releases all three players. After this, refreshStreams finds no main
	 * player and leaves the room.
	 */
	public void clearAnchors() {
		mAnchorList.clear();
		updateWealthPanel();
		releasePlayers();
	}

	/**
	 * 新主播上麦
	 */
	public void onAnchorMicUp(long uid, String micIndex) {
		// Whoever holds the target mic is dropped first. If the new anchor is already in the list,
		// it is moved to the end with the new mic and playback restarts. If it is not in the list,
		// or the mic is empty, the full list is fetched again.
		Log.i(TAG, "uid  == " + uid + "   micindex == " + micIndex);
		mAnchorList.remove(getAnchorByMic(micIndex));
		if (!TextUtils.isEmpty(micIndex)) {
			DeluxeRoomAnchorInfo info = new DeluxeRoomAnchorInfo();
			int index = -1;
			for (int i = 0; i < mAnchorList.size(); i++) {
				if (Long.valueOf(mAnchorList.get(i).getUid()).longValue() == uid) {
					info = mAnchorList.get(i);
					index = i;
					break;
				}
			}
			if (index >= 0) {
				mAnchorList.remove(index);
				info.setMic("" + micIndex);
				mAnchorList.add(info);
				refreshStreams();
				return;
			}
			fetchRoomUserListWithProgress();
			return;
		}
		fetchRoomUserListWithProgress();
	}

	/**
	 * 已在麦上的主播切换麦位
	 */
	public void onAnchorMicSwitch(long uid, String micIndex) {
		// Swaps mics: the anchor now on the target mic takes the mover's old mic. For example,
		// with A on "0" and B on "1", A switching to "1" leaves B on "0" and A on "1". When the
		// target mic is free, the old mic goes to the empty placeholder and is discarded. An
		// unknown uid or empty mic falls back to a full reload.
		Log.i(TAG, "uid  == " + uid + "   micindex == " + micIndex);
		if (!TextUtils.isEmpty(micIndex)) {
			DeluxeRoomAnchorInfo info = new DeluxeRoomAnchorInfo();
			int index = -1;
			for (int i = 0; i < mAnchorList.size(); i++) {
				if (Long.valueOf(mAnchorList.get(i).getUid()).longValue() == uid) {
					info = mAnchorList.get(i);
					index = i;
					break;
				}
			}
			if (index >= 0) {
				getAnchorByMic("" + micIndex).setMic(info.getMic());
				mAnchorList.remove(index);
				info.setMic("" + micIndex);
				mAnchorList.add(info);
				refreshStreams();
				return;
			}
			fetchRoomUserListWithProgress();
			return;
		}
		fetchRoomUserListWithProgress();
	}

	/**
	 * Releases in order the loading dialog, the players, the chat connection, the chat manager,
	 * the input helper and the close receiver registered in onCreate. It then clears the room type
	 * set there.
	 */
	@Override
	public void onDestroy() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}

		releasePlayers();
		if (chatConnection != null) {
			chatConnection.release();
		}
		if (chatManager != null) {
			chatManager.release();
		}
		if (inputManager != null) {
			inputManager.release();
		}
		if (closeReceiver != null) {
			EventBus.getInstance().getBroadcastManager().unregisterReceiver(closeReceiver);
		}
		NineShowApplication.roomType = "";
		super.onDestroy();
	}

	@Override
	public void onLiveStop() {
	}

	@Override
	public void onChatReset() {
	}

	@Override
	public LiveChatFragment getChatFragment() {
		return chatFragment;
	}

	/**
	 * 输入键盘弹出时调整聊天区域
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void showChatInputLayout(final boolean chatShown) {
		// Posted to the pager, so it runs on a later pass of the main thread's queue. It collapses
		// the chat placeholder, makes the pager and chat backgrounds transparent, swallows pager
		// touches so pages cannot be swiped while typing, and disables the chat tabs. Passing
		// false also hides the chat toolbar on tabs 0 and 1.
		pager.post(new Runnable() {
			@Override
			public void run() {
				if (!chatShown) {
					if (currentTab == 0 || currentTab == 1) {
						chatFragment.setToolbarVisible(false);
					}
				}
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0);
				chatPositionLayout.setLayoutParams(params);
				broadcastLayout.setBackgroundResource(R.color.ns_live_broadcast_bg);
				if (chatFragment != null) {
					chatFragment.getViewPager().setBackgroundColor(getResources().getColor(R.color.ns_live_bg_trans));
				}
				pager.setBackgroundColor(getResources().getColor(R.color.ns_live_bg_trans));
				pager.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				// The parameter shadows the field, so the outer instance is named explicitly.
				DeluxeRoomLiveFragment.this.chatShown = true;
				if (getChatFragment() != null) {
					getChatFragment().setTabsEnabled(false);
				}
			}
		});
	}

	private boolean shouldShowGift(ChatMessage chatMessage) {
		if (chatMessage.getResType() == 1) {
			// 连击数小于50
			if (chatMessage.getGiftCount() < 50) {
				// 如果这是个组合礼物就按以下逻辑判定
				if (chatMessage.getIsGroup() == 1) {
					// 组合礼物成员数位于99-187之间
					if (chatMessage.getStreamerNum() >= 99
							&& chatMessage.getStreamerNum() < 188) {
						String flag = streamerid_flag_8.get("" + chatMessage.getStreamerId());
						if (TextUtils.isEmpty(flag) || "0".equals(flag)) {// 可以展示动画
							streamerid_flag_8.put("" + chatMessage.getStreamerId(), "1");
							return true;
						} else {// 无需展示动画
							return false;
						}
					}
					if (chatMessage.getStreamerNum() >= 188) {
						String flag = streamerid_flag_8.get("" + chatMessage.getStreamerId());
						if (TextUtils.isEmpty(flag) || "0".equals(flag) || "1".equals(flag)) {// 可以展示动画
							streamerid_flag_8.put("" + chatMessage.getStreamerId(), "2");
							return true;
						} else {// 无需展示动画
							return false;
						}
					}
				} else {
					return false;
				}
			} else {
				return true;
			}

		} else {
			return true;
		}
		return false;
	}

	/**
	 * Builds a new focusable popup on each call and centres it on the fragment's view. Type 1
	 * shows the start image and anything else the end image; the handler dismisses it after 3000
	 * ms.
	 */
	public void showPkPopup(int istype) {
		View convertView = LayoutInflater.from(getHostActivity()).inflate(R.layout.ns_live_showpkpic_layout, null);
		pkPopup = new PopupWindow(convertView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pkPopup.setTouchable(true);
		pkPopup.setOutsideTouchable(true);
		pkPopup.setFocusable(true);
		pkPopup.setBackgroundDrawable(new ColorDrawable(0x000000));
		pkPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				pkPopup.dismiss();
			}
		});
		ImageView imageview_pk = (ImageView) convertView.findViewById(R.id.iv_showpk_icon);
		if (istype == 1) {
			// 开始
			imageview_pk.setImageResource(R.drawable.pk_star);
		} else {
			// 结束
			imageview_pk.setImageResource(R.drawable.pk_end);
		}
		pkPopup.showAtLocation(getContentView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * 输入键盘收起时恢复聊天区域
	 */
	@Override
	public void restoreChatLayout() {
		// Undoes showChatInputLayout. The placeholder goes back below the tab indicator, the
		// backgrounds return to the room colour, pager touches pass through again, and the chat
		// tabs and toolbar come back.
		pager.post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0);
				params.addRule(RelativeLayout.BELOW, R.id.moretab_indicator);
				chatPositionLayout.setLayoutParams(params);
				broadcastLayout.setBackgroundColor(broadcastLayout.getResources().getColor(R.color.ns_live_broadcast_bg));
				pager.setBackgroundColor(getResources().getColor(R.color.live_bg));
				if (chatFragment != null) {
					chatFragment.getViewPager().setBackgroundColor(getResources().getColor(R.color.live_bg));
				}
				pager.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
				if (currentTab == 0 || currentTab == 1) {
					if (chatFragment != null)
						chatFragment.setToolbarVisible(true);
				}
				chatShown = false;
				if (getChatFragment() != null) {
					getChatFragment().setTabsEnabled(true);
				}
			}
		});
	}

	@Override
	public int getKeyboardHeight() {
		return keyboardHeight;
	}

	@Override
	public View getContentView() {
		return getView();
	}

	@Override
	public Activity getHostActivity() {
		return getActivity();
	}

	@Override
	public View getParentView() {
		return getView();
	}

	@Override
	public View getRoomView() {
		return getView();
	}

	@Override
	public ViewGroup getRootLayout() {
		return roomRoot;
	}

	@Override
	public String getRoomCallback() {
		return roomId;
	}

	@Override
	public GiftPanelManager getGiftPanel() {
		return giftPanelManager;
	}

	@Override
	public ChatInputManager getChatPanel() {
		return chatFragment != null ? chatFragment.getInputManager() : null;
	}

	@Override
	public void setSelectedUser(UserBase user) {
		setTargetUser(user);
	}

	@Override
	public void showChatPanel() {
		showFirstChatPage();
	}

	@Override
	public void showSoftInput() {
		openInputPanel();
	}

	@Override
	public boolean isChatInputShown() {
		return chatShown;
	}

	@Override
	public boolean isChatPanelOpen() {
		if (chatFragment != null) {
			return chatFragment.isInputShowing();
		}
		return false;
	}

	public void setChatInputShown(Boolean isShowChat) {
		this.chatShown = isShowChat;
	}

	@Override
	public ViewPager getViewPager() {
		return pager;
	}

	@Override
	public LuckyGiftHelper getInputManager() {
		return inputManager;
	}

	@Override
	public RoomGameManager getToolManager() {
		return null;
	}

	@Override
	public void onExtraAction() {

	}

	@Override
	public void showSecondChatPage() {

		currentTab = 0;
		pager.setCurrentItem(0);
		getChatFragment().viewPager.setCurrentItem(1);
	}

	@Override
	public void showFirstChatPage() {
		currentTab = 0;
		pager.setCurrentItem(0);
		getChatFragment().viewPager.setCurrentItem(0);
	}

	/**
	 * The activity is captured before the request because the only caller leaves this room first;
	 * the response uses that reference to start the next screen. Password status "1" opens the
	 * password screen. Any other value opens a new live room activity hosting this fragment class.
	 * Both pass isPlay "1" and room type 1.
	 */
	private void checkRoomPassword(final String rid) {
		final Activity activity = getActivity();
		SignedHttpClient networkClient = new SignedHttpClient();
		RequestParams params = new RequestParams();
		params.put("rid", rid);
		params.put("mac", NineShowApplication.IMEIcode);
		if (NineShowApplication.mUserBase != null) {
			params.put("token", NineShowApplication.mUserBase.getToken());
		}
		networkClient.get("https://api.liveshow.example/room/checkUserInitRoomPassword", params, new BaseJsonHttpResponseHandler<DeluxeRoomGetPwdResult>() {
			@Override
			protected DeluxeRoomGetPwdResult parseResponse(String rawResponse, boolean isFailure) throws Throwable {
				Gson gson = new GsonBuilder().create();
				DeluxeRoomGetPwdResult enterRoomResultInfo = null;
				try {
					enterRoomResultInfo = gson.fromJson(rawResponse, DeluxeRoomGetPwdResult.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return enterRoomResultInfo;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawResponse,
								  DeluxeRoomGetPwdResult result) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				ToastUtil.show(getActivity(), "网络连接超时，请重试");
			}

			@Override
			public void onSuccess(int statusCode, Header[] arg1, String arg2, DeluxeRoomGetPwdResult result) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (result != null) {
					String password_status = result.getData().getPassword();
					if ("1".equals(password_status)) {// 需要输入密码
						Intent intent = new Intent(activity, EnterRoomInputPwdActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("roomId", rid);
						bundle.putString("isPlay", "1");
						bundle.putInt("roomType", 1);
						intent.putExtra("bundle", bundle);
						activity.startActivity(intent);
					} else {
						Intent intent = new Intent(activity, LiveRoomActivity.class);
						intent.putExtra("CLASSFRAMENT", DeluxeRoomLiveFragment.class);
						Bundle bundle = new Bundle();
						bundle.putString("roomId", rid);
						bundle.putString("isPlay", "1");
						bundle.putInt("roomType", 1);
						intent.putExtra("bundle", bundle);
						activity.startActivity(intent);
					}
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				if (loadingDialog != null) {
					loadingDialog.show();
				} else if (getActivity() != null) {
					loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "获取房间信息……", false);
					loadingDialog.show();
				}
			}
		});
	}

	/**
	 * Adds the one action that onReceive handles. Because needsCloseReceiver returns true,
	 * onCreate always registers the receiver.
	 */
	public void addCloseActions(IntentFilter intentFilter) {
		intentFilter.addAction("action_gotoclose_liveroom");
	}

	public boolean needsCloseReceiver() {
		return true;
	}

	@Override
	public void onReceive(String intentName, int tagId, Bundle params) {
		if ("action_gotoclose_liveroom".equals(intentName)) {
			exitRoom();
		}

	}

	public void showPkPanel() {
		if (pkManager != null) {
			pkManager.show();
		}
	}

	public void hidePkPanel() {
		if (pkManager != null) {
			pkManager.dismiss();
		}
	}

	/**
	 * 多麦主播列表（聊天页的"多麦"按钮）：房间里的主播，麦序 0、1、2 在前；点一行展开它的送礼、私聊菜单
	 */
	public void showMultiMicList() {
		// Does nothing without an activity or anchors. The adapter gets a copy of the list but
		// shares the anchor objects. Tapping a row expands it and collapses every other row;
		// tapping an expanded row collapses all of them.
		if (getActivity() == null || mAnchorList.isEmpty()) {
			return;
		}
		ListView micList = new ListView(getActivity());
		micList.setBackgroundColor(getResources().getColor(R.color.live_bg));
		final DeluxeAnchorAdapter micAdapter = new DeluxeAnchorAdapter(this, new ArrayList<DeluxeRoomAnchorInfo>(mAnchorList));
		micList.setAdapter(micAdapter);
		micList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				for (int i = 0; i < micAdapter.getAnchors().size(); i++) {
					DeluxeRoomAnchorInfo info = micAdapter.getAnchors().get(i);
					info.setVisiable(i == position && !info.isVisiable());
				}
				micAdapter.notifyDataSetChanged();
			}
		});
		PopupWindow micPopup = new PopupWindow(micList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		micPopup.setOutsideTouchable(true);
		micPopup.setBackgroundDrawable(new ColorDrawable(0x000000));
		micPopup.showAtLocation(getContentView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * The path part after the base URL: video_flow when set, otherwise the room id.
	 */
	private String buildStreamUrl(DeluxeRoomAnchorInfo anchorInfo) {
		return TextUtils.isEmpty(anchorInfo.getVideo_flow()) ? anchorInfo.getRid() : anchorInfo.getVideo_flow();
	}

	@Override
	public void onPlayerToggled(boolean b) {

	}

	/**
	 * Sizes the indicator to the chosen tab's text width plus 8 pixels, then slides it in 100 ms
	 * from its last x to the new one.
	 */
	@SuppressLint("NewApi")
	public void updateTabIndicator(int index) {
		ViewGroup.LayoutParams mLayoutParams = tabIndicator.getLayoutParams();
		int tabWidth = 0;
		switch (index) {
			case 0:
				tabWidth = CommonUtils.getTextWidth(tabFirst, tabFirst.getText().toString());
				break;
			case 1:
				tabWidth = CommonUtils.getTextWidth(tabSecond, tabSecond.getText().toString());
				break;
			case 2:
				tabWidth = CommonUtils.getTextWidth(tabAudienceCount, tabAudienceCount.getText().toString());
				break;
			case 3:
				tabWidth = CommonUtils.getTextWidth(tabThird, tabThird.getText().toString());
				break;
			default:
				break;
		}
		mLayoutParams.width = tabWidth + 8;
		tabIndicator.setLayoutParams(mLayoutParams);
		int nextX = computeIndicatorX(index, tabWidth);
		animateTabIndicator(lastIndicatorX, computeIndicatorX(index, tabWidth));
		lastIndicatorX = nextX;
	}

	/**
	 * Fill-after keeps the indicator at the end position, since a translate animation does not
	 * move the view itself.
	 */
	private void animateTabIndicator(int lastX, int nextX) {
		tabAnimation = new TranslateAnimation(lastX, nextX, 0, 0);
		tabAnimation.setDuration(100);
		tabAnimation.setFillEnabled(true);
		tabAnimation.setFillAfter(true);
		tabIndicator.startAnimation(tabAnimation);

	}

	/**
	 * Places the indicator under quarter nextIndex of tabIndicatorWidth. The quarter start plus an
	 * eighth gives the centre; from that, half the text width and half the extra 8 pixels are
	 * subtracted. With 720 px, tab 2 and text 80: 180 * 2 + 90 - 40 - 4 = 406.
	 */
	public int computeIndicatorX(int nextIndex, int tabWidth) {
		int textCenterX = (tabIndicatorWidth / 4) * (nextIndex + 1) - (tabWidth / 2);
		return (tabIndicatorWidth / 4) * nextIndex + tabIndicatorWidth / 8 - (tabWidth / 2) - 4;
	}

	@Override
	public void onUidClicked(String uid) {

	}

	@Override
	public void onUserUpdated(UserBase base) {

	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public void onLockChanged() {
	}

	@Override
	public void onExtraClosed() {

	}

	/**
	 * Three pages, with the count taken from sTitles. Each position returns the prebuilt fragment
	 * in mFragments, so the adapter never creates fragments itself.
	 */
	public class RoomPagerAdapter extends FragmentPagerAdapter {
		private String[] sTitles = { "聊天", "观众(10000)", "更多" };

		public RoomPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return sTitles[position];
		}

		@Override
		public int getCount() {
			return sTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments[position];
		}

	}
}
