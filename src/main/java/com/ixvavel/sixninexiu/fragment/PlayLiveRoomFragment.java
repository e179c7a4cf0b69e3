/*
 * Runs the anchor's side of a live room. It binds the views, reads the room from the fragment
 * arguments, tells the server the room is live, pushes camera and microphone to an RTMP address
 * through the streaming library's MediaStreamingManager, and joins the room's chat socket. Socket
 * lines and timer events arrive as messages on mainHandler, whose switch routes message ids to the
 * chat list, viewer strip, gift effects, seat, red-packet, private-chat and PK helpers; all of
 * them share the one roomInfo object and update it in place. Streaming follows the library's state
 * callbacks: READY queues a start on streamHandler, STREAMING marks the push as live, and a
 * self-rescheduling heartbeat then reports the room every 80 seconds and warns the anchor once 170
 * seconds pass without one. bindViews must run before initRoom, and initRoom must build the
 * publish address before initStreaming reads it; closeRoom and onDestroy undo this work.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.GuardListAdapter;
import com.ixvavel.sixninexiu.adapter.ChatMessageAdapter;
import com.ixvavel.sixninexiu.adapter.ViewerListAdapter;
import com.ixvavel.sixninexiu.adapter.ShareGridAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.DanmuItem;
import com.ixvavel.sixninexiu.bean.DynamicAnchorInfo;
import com.ixvavel.sixninexiu.bean.GuardEntity;
import com.ixvavel.sixninexiu.bean.MBUserBaseResult;
import com.ixvavel.sixninexiu.bean.PKAnchorInfo;
import com.ixvavel.sixninexiu.bean.PKBlackHouse;
import com.ixvavel.sixninexiu.bean.PKStatusInfo;
import com.ixvavel.sixninexiu.bean.RedPacket;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.broadcast.EventBus;
import com.ixvavel.sixninexiu.common.AppSession;
import com.ixvavel.sixninexiu.common.LiveCountdownAnimator;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.AttentionHelper;
import com.ixvavel.sixninexiu.common.util.BeautyController;
import com.ixvavel.sixninexiu.common.util.PkResultManager;
import com.ixvavel.sixninexiu.common.util.ChatInputManager;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.FaceHost;
import com.ixvavel.sixninexiu.common.util.FloatingGiftMessenger;
import com.ixvavel.sixninexiu.common.util.GiftPanelManager;
import com.ixvavel.sixninexiu.common.util.InputManager;
import com.ixvavel.sixninexiu.common.util.LiveChatManager;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.PanelManager;
import com.ixvavel.sixninexiu.common.util.LuckyGiftHelper;
import com.ixvavel.sixninexiu.common.util.GiftViewManager;
import com.ixvavel.sixninexiu.common.util.OccupySeatManager;
import com.ixvavel.sixninexiu.common.util.PkCompetitionWindow;
import com.ixvavel.sixninexiu.common.util.PkManager;
import com.ixvavel.sixninexiu.common.util.PrivateChatManager;
import com.ixvavel.sixninexiu.common.util.LatelyPrivateChatManager;
import com.ixvavel.sixninexiu.common.util.RedPacketController;
import com.ixvavel.sixninexiu.common.util.ShareHelper;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.common.util.UserListManager;
import com.ixvavel.sixninexiu.common.util.BlacklistHelper;
import com.ixvavel.sixninexiu.common.util.ViewHelper;
import com.ixvavel.sixninexiu.common.util.DimenUtil;
import com.ixvavel.sixninexiu.constant.AppConstants;
import com.ixvavel.sixninexiu.lib.http.AsyncHttpClient;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.socket.ChatClient;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.lib.view.widget.HorizontalListView;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.setting.EffectSettingManager;
import com.ixvavel.sixninexiu.track.CameraPreviewFrameView;
import com.ixvavel.sixninexiu.view.ResizeLayout;
import com.ixvavel.sixninexiu.view.ShareAlerDialog;
import com.ixvavel.sixninexiu.view.XCDanmuView;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.http.DnspodFree;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.AudioSourceCallback;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingPreviewCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.SurfaceTextureCallback;
import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PlayLiveRoomFragment extends BaseFragment implements View.OnClickListener, FaceHost,
CameraPreviewFrameView.PreviewListener, AudioSourceCallback,
StreamStatusCallback, StreamingPreviewCallback, StreamingSessionListener, StreamingStateChangedListener, SurfaceTextureCallback {
	
	/**
	 * Message ids for the two handlers: MSG_RESET_CHAT_FLAG, MSG_HEARTBEAT and MSG_PK_FLAG_SHOW
	 * are handled by mainHandler, and MSG_TOGGLE_BEAUTY by streamHandler.
	 */
	private static final int MSG_RESET_CHAT_FLAG = 5001;
	private static final int MSG_HEARTBEAT = 5002;
	private static final int MSG_UNUSED_2000 = 2000;
	private static final int MSG_PK_FLAG_SHOW = 993;
	private static final int MSG_UNUSED_8195 = 8195;
	private static final int MSG_UNUSED_8196 = 8196;
	private static final int MSG_TOGGLE_BEAUTY = 8197;
	
	/**
	 * Start and stop messages for streamHandler. scheduleStartStreaming and scheduleStopStreaming
	 * queue them 50 ms ahead, each after clearing whatever was already pending.
	 */
	protected static final int MSG_START_STREAM = 8193;
	protected static final int MSG_STOP_STREAM = 8194;

	private PanelManager loveFansDialog;
	private PkResultManager blackHouseManager;
	private PkManager pkManager;
	private FrameLayout pkVideoContainer;
	private IjkVideoView mainVideoView;
	private IjkVideoView pkVideoView;
	private View pkVideoClickView;
	private ImageView pkCloseVideoButton;
	private ImageView pkVideoCloseView;
	private LinearLayout liveInfoLayout;
	private ImageView unusedIcon;
	private PKAnchorInfo pkAnchorInfo;
	private ImageView pkPunishmentIcon;
	private TextView pkRecordText;
	/**
	 * Wall-clock time of the last heartbeat request, compared against by the MSG_HEARTBEAT check.
	 * It stays 0 until the first sendHeartbeat call, which updateLiveState(0) schedules 10 seconds
	 * after a successful start.
	 */
	private long lastHeartbeatTime;
	/**
	 * Set when the streaming manager reports STREAMING and cleared in onPause. The heartbeat check
	 * sends a heartbeat only while this is true.
	 */
	private boolean streamingStarted;
	private ViewStub inputLayoutStub;
	private ViewStub countdownStub;
	private ViewStub floatContentStub;
	private InputManager inputLayerManager;
	private UserBase currentUser;
	/**
	 * Extra users appended after the server's viewer list, both in loadRoomUsers and in the
	 * handler's message 0 branch.
	 */
	private ArrayList<UserBase> cachedUsers;
	private SignedHttpClient httpClient;
	private String slogan;
	private String location;
	private String province;
	private double latitude;
	private double longitude;
	private boolean pkRunning;
	private EffectSettingManager effectSettingManager;
	private CircularImageView roomUserIcon;
	private ImageView roomUserBackButton;
	private ImageView roomUserLevel;
	private TextView roomUserName;
	private TextView roomUserId;
	private PopupWindow roomUserPopup;
	private ViewStub giftStub;
	private ViewStub guardListStub;
	private GiftViewManager giftViewManager;
	private LinearLayout coinLayout;
	private View clickMask;
	private CircularImageView anchorIcon;
	private ImageView anchorBackButton;
	private TextView anchorName;
	private TextView anchorWealth;
	private TextView anchorFans;
	private TextView anchorNotice;
	private ListView chatListView;
	private ChatMessageAdapter publicChatAdapter;
	private String unusedText;
	private int unusedCount;
	private String unusedTextB;
	private ViewerListAdapter roomUserAdapter;
	private HorizontalListView roomUserListView;
	private View liveInfoView;
	private TextView fansCountText;
	private TextView coinCountText;
	private View pkButton;
	private View moreFunctionButton;
	private View unusedView;
	private View chatButton;
	private View moreButton;
	private ImageView anchorAvatarView;
	private View footerLayout;
	private LiveCountdownAnimator giftAnimator;
	private MvRecordController recordManager;
	private ImageView privateChatButton;
	private ImageView privateChatFlag;
	private ImageView pkFlag;
	private LatelyPrivateChatManager giftPanelManager;
	private PrivateChatManager privateChatManager;
	private ViewStub privateChatStub;
	private ViewStub beautyStub;
	private ViewStub privateChatStubB;
	private AnchorInfo anchorInfo;
	private BlacklistHelper userPopupHelper;
	private StreamingProfile streamingProfile;
	/**
	 * Ordinal of the camera facing in use. It starts from chooseCameraFacing and CameraSwitchTask
	 * advances it modulo the camera count.
	 */
	private int cameraFacingIndex;
	private CameraStreamingSetting cameraSetting;
	/**
	 * Whether the beauty video filter is on. It starts true to match the filter set in
	 * initStreaming, and MSG_TOGGLE_BEAUTY flips it.
	 */
	private boolean beautyEnabled;
	private MicrophoneStreamingSetting microphoneSetting;
	private MediaStreamingManager streamingManager;
	private BeautyController beautyController;
	private ImageView beautyFaceButton;
	private ImageView beautyFilterButton;
	private View pkAnchorInfoView;
	private ViewStub giftNumStub;
	private PopupWindow unusedPopup;
	private LinearLayout attentionLayout;
	private TextView attentionText;
	private TextView reportText;
	private PopupWindow anchorPopup;
	private GiftPanelManager giftCountManager;
	private PopupWindow.OnDismissListener popupDismissListener;
	private OccupySeatManager occupySeatManager;
	private ViewStub occupySeatStub;
	private ViewStub pkCompetitionStub;
	private PkCompetitionWindow pkCompetitionManager;
	private TextView anchorNameText;
	private TextView addAttentionText;
	private FrameLayout rightButtonLayout;
	private ImageView loveFansButton;
	private RelativeLayout topLayer;
	private FrameLayout groupGiftLayout;
	private FrameLayout shootMvLayout;
	private FrameLayout redPacketLayout;
	private RedPacketController redPacketManager;
	private FloatingGiftMessenger groupGiftManager;
	private View pkInfoBar;
	private XCDanmuView danmuView;
	private View guardListLayout;
	private ListView guardListView;
	/**
	 * Room record from the fragment arguments. It is passed by reference to most helpers built in
	 * initRoom, and chat messages change its counts, hot price, follow flag, red packet and
	 * black-house fields in place.
	 */
	private RoomInfo roomInfo;
	private LiveChatManager roomUserLoader;
	private UserListManager roomUserManager = null;
	private AttentionHelper shareFollowHelper = new AttentionHelper();
	private List<UserBase> roomUsers = new ArrayList<UserBase>();
	/**
	 * Default push host and address. resolveVideoDomain and buildPublishUrl replace them from the
	 * room's video domain before initStreaming copies publishUrl into the streaming profile.
	 */
	String videoHost = "videoupws.streamhost.example";
	/**
	 * Room id as text, filled from roomInfo in initRoom. It is the rid in every request, and as
	 * streamRoomId it is the last path segment of the publish address.
	 */
	String roomId = "";
	String streamRoomId = "";
	String publishUrl = "rtmp://videoupws.streamhost.example/live";
	String streamApp = "live";
	String websiteUrl = "http://www.streamhost.example/";
	private boolean viewersRequested = false;
	/**
	 * roomUsersLoaded turns true once the server's viewer list has arrived. cachedUsersMerged
	 * records that cachedUsers were already appended, so the message 0 branch does not append them
	 * again.
	 */
	private boolean roomUsersLoaded = false;
	private boolean cachedUsersMerged = false;
	/**
	 * PK match status passed to every PkCompetitionWindow constructor. It holds 1 until
	 * loadPkStatus stores the server's value, so a window built before that response arrives gets
	 * 1.
	 */
	private int pkStatus = 1;
	private int pkRequestCount = 0;
	/**
	 * 170000 ms is the same 170-second window that the MSG_HEARTBEAT check uses.
	 */
	private final int heartbeatTimeoutMs = 170000;
	/**
	 * A single task instance, so switchCamera can remove a pending switch before it posts the task
	 * again.
	 */
	private CameraSwitchTask cameraSwitchTask = new CameraSwitchTask();
	private boolean chatTimeoutFlag = false;
	private boolean heartbeatFlag = false;
	private boolean unusedFlagA = false;
	private boolean unusedFlagB = false;
	private IntBuffer unusedBuffer = null;
	private int unusedIndex = 0;
	private int unusedIndexB = 0;
	private int[] unusedArray = null;
	/**
	 * Set when the seat panel is shown or hidden. onSofaClosed hides the seat panel only while
	 * this is true.
	 */
	private boolean pendingMorePopup = false;
	/**
	 * AttentionHelper calls this after a follow change. It returns early while the anchor popup's
	 * views are not built yet. Otherwise it sets the label and roomInfo's follow flag, so the next
	 * time the popup opens it shows the same state.
	 */
	private AttentionHelper.AttentionListener followListener = new AttentionHelper.AttentionListener() {
		@Override
		public void onAttentionChanged(boolean followed) {
			if(attentionText == null || anchorFans == null){
				return;
			}
			if (followed) {
				attentionText.setText("已关注");
				roomInfo.setIsfollow(true);
			} else {
				attentionText.setText("关注");
				roomInfo.setIsfollow(false);
			}
		}
	};
	/**
	 * Counter read from AppSession's level and written back to it. scheduleRoomStart raises it to
	 * 1 when it is still below 1.
	 */
	private int videoCount = 0;
	/**
	 * True from the READY state until onPause. onSingleTapUp forwards taps to the camera only
	 * while it holds.
	 */
	protected boolean streamReady = false;
	/**
	 * Last state reported to onStateChanged.
	 */
	private StreamingState streamingState = StreamingState.PREPARING;
	/**
	 * Whether the PK video's audio is on. The mute button passes this value to setPkVideoMuted, so
	 * a tap turns the sound off when it is on and on when it is off.
	 */
	private boolean pkSoundOn = true;

	/**
	 * Runs on the main looper and gets the chat socket's messages, because initRoom gives this
	 * handler to LiveChatManager. It also runs the heartbeat and flag timers. onDestroy removes
	 * every pending message, and closeRoom removes them and then nulls the field.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				// Appends cachedUsers once the server list has loaded, unless loadRoomUsers
				// already appended them. It builds the adapter if none exists yet.
				if (roomUsersLoaded && !cachedUsersMerged) {
					roomUsers.addAll(cachedUsers);
					if (roomUserAdapter == null) {
						roomUserAdapter = new ViewerListAdapter(getHostActivity(), roomUsers);
					}
					roomUserAdapter.notifyDataSetChanged();
				}
				break;
			case MSG_PK_FLAG_SHOW:
				// Counts the PK prompt and shows the dot on the PK button. Clicking the button
				// hides the dot again.
				pkRequestCount++;
				pkFlag.setVisibility(View.VISIBLE);
				break;
			case MSG_RESET_CHAT_FLAG:
				chatTimeoutFlag = false;
				break;
			case MSG_HEARTBEAT: {
				// the last heartbeat is considered alive for 170 seconds
				boolean inTime = System.currentTimeMillis() - lastHeartbeatTime < 170000L;
				// A heartbeat goes out only while streaming and in time, and sendHeartbeat then
				// schedules the next check itself, so this branch does not reschedule. Example:
				// the stream stops after a heartbeat at time t. The checks at t+80s and t+160s are
				// still in time and just reschedule, and the check at t+240s is past 170s and
				// warns.
				if (streamingStarted && inTime) {
					sendHeartbeat();
					break;
				}
				// Out of time: the dialog needs the fragment to be attached and visible. The toast
				// uses the application context, so it shows even when the fragment is not visible.
				if (!inTime) {
					if (isAdded() && isVisible()) {
						showExitDialog(getString(R.string.mb_stream_break));
					}
					ToastUtil.show(NineShowApplication.applicationContext, getString(R.string.mb_stream_break));
				}
				// The check keeps repeating every 80 seconds after a warning, and while the stream
				// has not reached STREAMING.
				mainHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT, 80000L);
				break;
			}
			case ChatClient.MSG_LINE_RECEIVED: {
				// Each text line from the socket is parsed into a ChatMessage. An empty line is
				// skipped entirely.
				ChatMessage chatMsg = new ChatMessage();
				String json = (String) message.obj;
				if (!"".equals(json)) {
					chatMsg.parseJson(json);
					// Message 1001 reaches the chat list only for uids of at least 10000000. Every
					// other id goes to addChatMessage, which applies its own filter by id, gift
					// and type.
					if (chatMsg.getMsgId() != 1001 || chatMsg.getUid() >= 10000000L) {
						addChatMessage(chatMsg);
					}
					// Besides the chat list, many ids update room state or a helper. Ids without a
					// case here only reach addChatMessage.
					switch (chatMsg.getMsgId()) {
					case 2: {
						// Message 2 carries the room count in its raw JSON, and a positive count
						// updates roomInfo and the header. The sender uid is removed from the
						// viewer strip and passed to the seat manager with event 1; entry message
						// 1001 passes event 0 instead.
						int roomCount = chatMsg.getJsonObj().optInt("roomcount");
						if (roomCount > 0 && fansCountText != null) {
							roomInfo.setUsercount(roomCount);
							if (isAdded()) {
								fansCountText.setText(getResources().getString(R.string.mb_liveroom_anchorinfo,
										"" + roomInfo.getUsercount()));
							}
						}
						if (roomUserAdapter != null) {
							roomUserAdapter.removeViewer(chatMsg.getUid());
						}
						if (occupySeatManager != null) {
							occupySeatManager.onUserEvent(1, chatMsg);
						}
						break;
					}
					case 4:
						// Private message. The dot and the recent-chat list change only when the
						// current user is the receiver. The open private-chat view is given every
						// such message.
						if (chatMsg.getDstuid() == NineShowApplication.mUserBase.getUid()) {
							if (giftPanelManager != null) {
								giftPanelManager.onMessage(chatMsg);
							}
							if (privateChatFlag != null) {
								privateChatFlag.setVisibility(View.VISIBLE);
							}
						}
						if (privateChatManager != null) {
							privateChatManager.onMessage(chatMsg);
						}
						break;
					case 8:
						// Gift. When gift effects are enabled the gift is queued for the animation
						// slots, announced through showGiftTip, and flown across a box as wide as
						// the screen and three quarters of that high; a 1080-pixel screen gives
						// 1080 by 810.
						if (effectSettingManager.isGiftEffectEnabled()) {
							LogUtil.log("MBLiveGiftViewManager", "添加到消息队列  chatMsg = "
									+ giftViewManager.getQueue().describe(chatMsg));
							giftViewManager.getQueue().enqueue(chatMsg);
							showGiftTip(giftViewManager.getQueue().describe(chatMsg));
							groupGiftManager.showFloatingGift(chatMsg, NineShowApplication.getScreenWidth(getActivity()),
									NineShowApplication.getScreenWidth(getActivity()) * 3 / 4);
						}
						// The message carries the balances of both sides. The current user's money
						// and token coins come from the sender fields if they sent the gift, or
						// from the dst fields if they received it, and the coin display is then
						// refreshed.
						if (NineShowApplication.mUserBase != null) {
							if (NineShowApplication.mUserBase.getUid() == chatMsg.getUid()) {
								NineShowApplication.mUserBase.setMoney(chatMsg.getMoney());
								NineShowApplication.mUserBase.setTokencoin(chatMsg.getTokencoin());
								giftCountManager.refreshCoins();
							} else if (NineShowApplication.mUserBase.getUid() == chatMsg.getDstuid()) {
								NineShowApplication.mUserBase.setMoney(chatMsg.getDstmoney());
								NineShowApplication.mUserBase.setTokencoin(chatMsg.getDsttokencoin());
								giftCountManager.refreshCoins();
							}
						}
						if (roomInfo != null) {
							roomInfo.setHotprice(chatMsg.getHotprice());
						}
						// Only gifts to this anchor move the header hot price and the seat credit,
						// and gift ids 2000084, 2000085 and 2000086 are left out of that. The hot
						// price on roomInfo is already set above for every gift.
						if (chatMsg.getDstuid() == roomInfo.getArtistuid()
								&& chatMsg.getGid() != 2000084 && chatMsg.getGid() != 2000085
								&& chatMsg.getGid() != 2000086) {
							updateHotprice(chatMsg.getHotprice());
							occupySeatManager.updateCredit(chatMsg.getDstcredit());
							occupySeatManager.updateCreditText(CommonUtils.formatNumber("" + chatMsg.getDstcredit()));
						}
						break;
					case 13:
						// Message 13 is shown as a danmu and also carries the new hot price, which
						// is written to roomInfo and the header.
						addDanmu(chatMsg);
						roomInfo.setHotprice(chatMsg.getHotprice());
						updateHotprice(roomInfo.getHotprice());
						break;
					case 16:
						// Speak ban (16) and unban (17) apply only when the target is the current
						// user. The flag lives on roomUserManager, which must already exist.
						if (currentUser != null && currentUser.getUid() == chatMsg.getDstuid()) {
							CommonUtils.showToast("您被禁言");
							roomUserManager.speakBanned = true;
						}
						break;
					case 17:
						if (currentUser != null && currentUser.getUid() == chatMsg.getDstuid()) {
							CommonUtils.showToast("您被解除禁言");
							roomUserManager.speakBanned = false;
						}
						break;
					case 18:
						if (roomUserAdapter != null) {
							roomUserAdapter.removeViewer(chatMsg.getUid());
						}
						break;
					case 19: {
						// Any code other than 200 closes the room. Code 2 shows the
						// logged-in-elsewhere text, and any other code shows the account-error
						// text with that code.
						int code = chatMsg.getCode();
						if (code != 200) {
							if (code == 2) {
								ToastUtil.show(getActivity(), "您的帐号在其他地方登录了，直播间连接已断开。");
								closeRoom();
								break;
							}
							ToastUtil.show(getActivity(), "账号异常，请重新登录   code = " + code);
							closeRoom();
						}
						break;
					}
					case 20:
						// Forced off by the site: the room is closed first, and the toast then
						// uses the activity.
						closeRoom();
						ToastUtil.show(getActivity(), "您已被网站管理者强制下播。");
						break;
					case 23:
						if (occupySeatManager != null) {
							if (occupySeatManager != null) {
								// Seat taken. A taker with stealth state 1 is shown with an empty
								// avatar address, and the credit from the message then updates the
								// seat panel.
								if (chatMsg.getStealthState() == 1) {
									occupySeatManager.onSeatTaken(chatMsg.getGid(), chatMsg.getNickname(), "",
											chatMsg.getGiftCount());
								} else {
									occupySeatManager.onSeatTaken(chatMsg.getGid(), chatMsg.getNickname(),
											chatMsg.getAvatarUrl120(), chatMsg.getGiftCount());
								}
							}
							occupySeatManager.updateCredit(chatMsg.getDstcredit());
							occupySeatManager.updateCreditText(CommonUtils.formatNumber("" + chatMsg.getDstcredit()));
						}
						break;
					case 31:
						if (roomInfo != null) {
							// Follower count update. The viewer header is rewritten as well, but
							// from the stored user count rather than from this message.
							roomInfo.setFans_count(chatMsg.getAttCount());
						}
						if (anchorFans != null) {
							anchorFans.setText(getResources().getString(R.string.mb_live_anchor_fans,
									"" + roomInfo.getFans_count()));
						}
						if (chatMsg.getAttCount() > 0 && fansCountText != null) {
							fansCountText.setText(getResources().getString(R.string.mb_liveroom_anchorinfo,
									"" + roomInfo.getUsercount()));
						}
						break;
					case 36:
						if (giftCountManager != null) {
							giftCountManager.showGiftCount(chatMsg.getGid(), chatMsg.getGiftCount());
						}
						break;
					case 71: {
						// Red packet. The first packet is stored on roomInfo and the controller is
						// built from roomInfo. Later packets go through update on the existing
						// controller.
						RedPacket packet = new RedPacket();
						packet.setRedbag_downtime(chatMsg.getRedbag_downtime());
						packet.setRedbag_key(chatMsg.getRedbag_key());
						packet.setRedbag_count(chatMsg.getRedbag_count());
						packet.setRedbag_status(chatMsg.getRedbag_status());
						if (redPacketManager == null) {
							roomInfo.setRedbag(packet);
							redPacketManager = new RedPacketController(getActivity(), redPacketLayout, roomInfo);
							break;
						}
						redPacketManager.update(packet);
						break;
					}
					case 92:
						// PK invitation events build the window if needed. Type 1 also shows the
						// PK dot and reloads the PK list, and types 1 to 3 all clear the
						// sending-invite state.
						if (pkCompetitionManager == null) {
							pkCompetitionManager = new PkCompetitionWindow(getHostActivity(), pkCompetitionStub, pkStatus);
						}
						if (chatMsg.getGepktype() == 1) {
							pkFlag.setVisibility(View.VISIBLE);
							pkCompetitionManager.hideSendingInvite();
							pkCompetitionManager.loadPkList();
							break;
						}
						if (chatMsg.getGepktype() == 2) {
							pkCompetitionManager.hideSendingInvite();
							break;
						}
						if (chatMsg.getGepktype() == 3) {
							pkCompetitionManager.hideSendingInvite();
						}
						break;
					case 93:
						if (pkCompetitionManager == null) {
							pkCompetitionManager = new PkCompetitionWindow(getHostActivity(), pkCompetitionStub, pkStatus);
						}
						// PK reply. Type 1 clears the sending state. Type 2 is a refusal, which
						// also toasts and resets the countdown views. Type 3 toasts a timeout. A
						// non-numeric type makes Integer.parseInt throw NumberFormatException.
						if (Integer.parseInt(chatMsg.getType()) == 1) {
							pkCompetitionManager.hideSendingInvite();
							break;
						}
						if (Integer.parseInt(chatMsg.getType()) == 2) {
							pkCompetitionManager.hideSendingInvite();
							ToastUtil.show(NineShowApplication.applicationContext, "PK申请被拒绝");
							pkCompetitionManager.resetCountdownViews();
							break;
						}
						if (Integer.parseInt(chatMsg.getType()) == 3) {
							ToastUtil.show(NineShowApplication.applicationContext, "PK申请超时,请重试");
						}
						break;
					case 94:
						// is_pk 1 starts a PK: the window shows the data and invite countdown,
						// PkManager shows both anchors, and the qualifying timer starts from
						// timer_num. is_pk 2 ends it: PkManager stops, the result shows while the
						// fragment is attached, and the header is redrawn for a possible black
						// house.
						if (chatMsg.getIs_pk() == 1) {
							if (pkCompetitionManager != null) {
								pkCompetitionManager.showPkData(chatMsg.getmPkData());
							}
							pkCompetitionManager.showInviteCountdown(chatMsg.getmPkData());
							pkManager.showPk(chatMsg.getmPkData());
							pkCompetitionManager.resetMatchState(false);
							pkCompetitionManager.startQualifyingTimer(chatMsg.getTimer_num());
							break;
						}
						if (chatMsg.getIs_pk() == 2) {
							pkManager.stop();
							if (!isDetached()) {
								blackHouseManager.showResult(chatMsg.getPkresult());
							}
							if (pkCompetitionManager != null) {
								pkCompetitionManager.showPkData(chatMsg.getmPkData());
							}
							pkCompetitionManager.dismissPopup();
							refreshRoomInfo();
						}
						break;
					case 95:
						// Timer tick for both PkManager and the window's countdown. The window is
						// built here if it does not exist yet.
						pkManager.updateTimer(chatMsg.getTimer_num());
						if (pkCompetitionManager == null) {
							pkCompetitionManager = new PkCompetitionWindow(getHostActivity(), pkCompetitionStub, pkStatus);
						}
						pkCompetitionManager.showInviteCountdown(chatMsg.getmPkData());
						pkCompetitionManager.startQualifyingTimer(chatMsg.getTimer_num());
						break;
					case 96:
						// Score update, keyed by the anchor uid as text.
						pkManager.updatePrice("" + chatMsg.getPkPriceAnchorUid(), chatMsg.getPkPrice());
						break;
					case 97:
						// Black-house events. Save types 1 and 2 release a room: this room's
						// fields are cleared only when saveRid matches its rid, and an empty
						// saveRid skips the rest, including the popup dismiss. Types 3 and 4 set
						// this room's state from status "1". The header is redrawn in both cases.
						if (chatMsg.getSaveType() != 1 && chatMsg.getSaveType() != 2) {
							if (chatMsg.getSaveType() == 3 || chatMsg.getSaveType() == 4) {
								PKBlackHouse blackHouse = chatMsg.getBhouse();
								if ("1".equals(blackHouse.getStatus())) {
									roomInfo.setBlackHouse(1);
								} else {
									roomInfo.setBlackHouse(0);
								}
								roomInfo.setBhouse(blackHouse);
								refreshRoomInfo();
							}
						} else {
							if (TextUtils.isEmpty(chatMsg.getSaveRid())) {
								break;
							}
							if (chatMsg.getSaveRid().equals("" + roomInfo.getRid())) {
								roomInfo.setBlackHouse(0);
								roomInfo.setBhouse(null);
							}
							blackHouseManager.removeBlackHouse("" + chatMsg.getSaveRid());
							refreshRoomInfo();
						}
						if (pkCompetitionManager != null) {
							pkCompetitionManager.dismissPopup();
						}
						break;
					case 1001:
						// Entry message. If it is the current user's own entry, their wealth
						// level, manager level, balances, dan and grade are refreshed from it.
						if (currentUser != null && currentUser.getUid() == chatMsg.getUid()) {
							currentUser.setWealthlevel(CommonUtils.getWealthLevel(Long.valueOf(chatMsg.getWealth())));
							currentUser.setManagerLevel(chatMsg.getManagerLevel());
							currentUser.setMoney(chatMsg.getMoney());
							currentUser.setTokencoin(chatMsg.getTokencoin());
							currentUser.setDan(chatMsg.getDan());
							currentUser.setGrade(chatMsg.getGrade());
						}
						if (chatMsg.getRoomcount() > 0 && fansCountText != null && getActivity() != null
								&& !getActivity().isFinishing()) {
							roomInfo.setUsercount(chatMsg.getRoomcount());
							fansCountText.setText(getResources().getString(R.string.mb_liveroom_anchorinfo,
									"" + roomInfo.getUsercount()));
						}
						// Only uids of at least 10000000 without a stealth card reach the viewer
						// strip and the seat manager.
						if (chatMsg.getUid() >= 10000000L && chatMsg.getStealthCard() != 1) {
							if (!roomUsers.contains(chatMsg) && roomUserAdapter != null) {
								roomUserAdapter.addViewer(chatMsg);
							}
							if (occupySeatManager != null) {
								occupySeatManager.onUserEvent(0, chatMsg);
							}
						}
						break;
					case 1100:
						// Room-count updates. The activity must exist and not be finishing before
						// the header is touched.
						if (chatMsg.getRoomcount() > 0 && fansCountText != null && getActivity() != null
								&& !getActivity().isFinishing()) {
							roomInfo.setUsercount(chatMsg.getRoomcount());
							fansCountText.setText(NineShowApplication.applicationContext.getResources()
									.getString(R.string.mb_liveroom_anchorinfo, "" + roomInfo.getUsercount()));
						}
						break;
					case 1101: {
						int roomCount = chatMsg.getJsonObj().optInt("roomcount");
						if (roomCount > 0 && fansCountText != null && getActivity() != null && !getActivity().isFinishing()) {
							roomInfo.setUsercount(roomCount);
							fansCountText.setText(getResources().getString(R.string.mb_liveroom_anchorinfo,
									"" + roomInfo.getUsercount()));
						}
						break;
					}
					case 3001:
						ToastUtil.show(getActivity(), "您已经触发了网站的底线，聊天失败。");
						break;
					default:
						break;
					}
				}
				break;
			}
			case ChatClient.MSG_CONNECTED:
				// The room login is sent once the socket reports it is connected.
				roomUserLoader.login();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns the host activity, so it is null while the fragment is detached.
	 */
	@Override
	public Context getContext() {
		return getHostActivity();
	}

	/**
	 * bindViews must run first, because initRoom and the helpers it builds use the views that
	 * bindViews finds.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindViews();
		initRoom();
	}


	/**
	 * Resumes camera and stream. The push itself restarts when the manager reports READY, which
	 * calls scheduleStartStreaming.
	 */
	@Override
	public void onResume() {
		super.onResume();
		streamingManager.resume();
		scheduleRoomStart();
	}

	/**
	 * Clears both ready flags before pausing. Taps are then ignored and heartbeat checks stop
	 * sending until the manager reports READY and STREAMING again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		streamReady = false;
		streamingStarted = false;
		streamingManager.pause();
	}

	/**
	 * Reads the room from the arguments, builds every helper and starts the network work. Inside
	 * the argument branch the order matters: resolveVideoDomain sets videoHost, buildPublishUrl
	 * turns it into publishUrl, and only after that does initStreaming copy publishUrl into the
	 * profile.
	 */
	private void initRoom() {
		danmuView.reset();
		currentUser = NineShowApplication.mUserBase;
		Bundle bundle = getArguments();
		if (bundle != null) {
			roomInfo = (RoomInfo) getArguments()
					.getSerializable("roominfo");
			roomId = roomInfo.getRid() + "";
			streamRoomId = roomId;
			slogan = bundle.getString("slogan");
			location = bundle.getString("location");
			province = bundle.getString("province");
			latitude = bundle.getDouble("latitude");
			longitude = bundle.getDouble("longitude");
			// The room shows the signed-in user's own avatar and nickname, replacing those from
			// the arguments.
			if (NineShowApplication.mUserBase != null) {
				roomInfo.setHeadimage(NineShowApplication.mUserBase
						.getAvatarUrl120());
				roomInfo.setNickname(NineShowApplication.mUserBase
						.getNickname());
			}
			loadAnchorInfo(roomId);
			resolveVideoDomain();
			buildPublishUrl();
			refreshRoomInfo();
		}

		initStreaming();
		loadPkStatus();
		inputLayerManager = new InputManager(getActivity(),
				inputLayoutStub, this, null);
		publicChatAdapter = new ChatMessageAdapter(getActivity(),
				this);
		chatListView.setAdapter(publicChatAdapter);

		giftAnimator = new LiveCountdownAnimator(getActivity(), countdownStub);

		recordManager = new MvRecordController(getActivity(),
				shootMvLayout, roomInfo, giftAnimator);

		httpClient = new SignedHttpClient();

		// Reports the room as live. A successful reply starts the heartbeat loop 10 seconds later.
		updateLiveState(0);
		// The chat manager is a shared instance. It receives mainHandler, so socket lines and the
		// connect event land in the switch above.
		roomUserLoader = LiveChatManager.getInstance();
		roomUserLoader.init(currentUser, mainHandler, roomInfo);
		roomUserLoader.connectServer();
		roomUserManager = new UserListManager(
				getActivity(), roomUserLoader, this, true);

		if (roomInfo != null && roomInfo.getRedbag() != null
				&& redPacketManager == null) {
			redPacketManager = new RedPacketController(getActivity(),
					redPacketLayout, roomInfo);
		}

		// A ban already set on the room carries over into the user manager's speak flag.
		if (roomInfo.isbanspeek()) {
			roomUserManager.speakBanned = true;
		}

		// The anchor as a UserBase is the default target for chat, gifts and recent private chat.
		UserBase base = new UserBase(Long.valueOf(roomInfo.getArtistuid()).longValue(),
				roomInfo.getNickname());
		roomUserManager.setAnchor(base);

		giftCountManager = new GiftPanelManager(getActivity(), contentView,
				roomInfo, giftNumStub,
				this);
		giftCountManager.setTarget(base);
		// Panels that hide the chat restore it through this listener when they are dismissed.
		popupDismissListener = new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setChatVisible(true);
			}
		};
		if (occupySeatManager == null) {
			occupySeatManager = new OccupySeatManager(
					getActivity(), occupySeatStub, roomInfo,
					this, 2);
		}

		if (giftPanelManager == null) {
			giftPanelManager = new LatelyPrivateChatManager(getActivity(),
					roomId, privateChatStub, this);
			base.setHeadimage120(roomInfo.getHeadimage());
			base.setWealthlevel(CommonUtils.getWealthLevel(Long.valueOf(roomInfo
					.getWealth())));
			giftPanelManager.setTarget(base);
		}
		if (privateChatManager == null) {
			privateChatManager = new PrivateChatManager(getActivity(),
					privateChatStubB, this);
		}
		userPopupHelper = new BlacklistHelper();

		loadRoomUsers();
		// Tapping a viewer opens the user menu. The double-click guard drops fast repeats, and the
		// index is checked against roomUsers. The anchor's own entry opens the anchor menu with
		// roomInfo and anchorInfo, which stays null until loadAnchorInfo succeeds. Any other entry
		// opens the menu with that user's record.
		roomUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(CommonUtils.isFastDoubleClick()){
					return;
				}
				if (position < roomUsers.size()) {
					if(roomInfo!= null && roomUsers.get(position).getUid() == roomInfo.getArtistuid()){
						userPopupHelper.showUserMenu(getActivity(), 1, 4, roomInfo,
								null, roomId, "", null, anchorInfo, null,
								PlayLiveRoomFragment.this, 2);
					}else{
						userPopupHelper.showUserMenu(getActivity(), 1, 5, null,
								roomUsers.get(position), roomId, "", null,
								null, null, PlayLiveRoomFragment.this, 2);
						LogUtil.log("MBPlayLiveFragment", "管理等级"+ roomUsers.get(position).getManagerLevel()+"::" + roomUsers.get(position).getNickname() );
					}
				}
			}

		});
		
		effectSettingManager = new EffectSettingManager(getActivity());
		videoCount = AppSession.getInstance().getLevel();
		rightButtonLayout.setVisibility(View.VISIBLE);
		loveFansButton.setVisibility(View.VISIBLE);
		
		beautyController = new BeautyController(getActivity(), beautyStub);
		// The slider level is split evenly over beauty, whiten and redden. For example, a level of
		// 1.5 sets each to 0.5, and the result goes straight to the streaming manager.
		beautyController.setLevelListener(new BeautyController.LevelListener() {
			@Override
			public void onLevelChanged(float level) {
				CameraStreamingSetting.FaceBeautySetting fbSetting = cameraSetting.getFaceBeautySetting();
				fbSetting.beautyLevel = level / 3.0f;
				fbSetting.whiten = level / 3.0f;
				fbSetting.redden = level / 3.0f;
				streamingManager.updateFaceBeautySetting(fbSetting);
			}
		});
		// PK helpers are built last, once roomInfo is set. The window takes whatever pkStatus
		// holds at this moment.
		pkManager = new PkManager(getActivity(), pkAnchorInfoView, this, roomInfo);
		blackHouseManager = new PkResultManager(getActivity(), this, roomInfo);
		pkCompetitionManager = new PkCompetitionWindow(getHostActivity(), pkCompetitionStub, pkStatus);
	}

	/**
	 * Uses INVISIBLE rather than GONE, so hiding the chat and footer keeps their space in the
	 * layout. Before bindViews has found both views, the call does nothing.
	 */
	public void setChatVisible(boolean visible) {
		if (chatListView != null && footerLayout != null) {
			if (visible) {
				chatListView.setVisibility(View.VISIBLE);
				footerLayout.setVisibility(View.VISIBLE);
				
			} else {
				chatListView.setVisibility(View.INVISIBLE);
				footerLayout.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void resolveVideoDomain(){
		if(roomInfo!= null && !TextUtils.isEmpty(roomInfo.getVideo_domain())){
			String domain = roomInfo.getVideo_domain();
			// strip the "rtmp://" scheme, the port and the path
			videoHost = domain.substring(7).split("[:/]")[0];
		}else{
			Toast.makeText(getActivity(), "开播失败，流地址异常", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * One second after resume, plays effect 2 of the countdown animator and raises the stored
	 * counter to 1 if it is still below 1. It needs getView() to be non-null when called.
	 */
	private void scheduleRoomStart() {
		getView().postDelayed(new Runnable() {
			@Override
			public void run() {
				giftAnimator.playEffect(2);
				if(videoCount < 1){
					videoCount++;
					AppSession.getInstance().setLevel(videoCount);
				}
			}
		},1000);
		
	}

	/**
	 * Picks a display slot for a queued gift. If slot one is free it starts slot one. If slot one
	 * is busy, slot two starts only when it is free and the gift text differs from slot one's last
	 * target. Otherwise nothing starts and the gift waits in the queue.
	 */
	private void showGiftTip(String content) {
		if (giftViewManager != null) {
			if (giftViewManager.firstSlotShowing) {
				if ((!TextUtils.isEmpty(giftViewManager.lastTarget) && giftViewManager.lastTarget
						.equals(content)) || giftViewManager.secondSlotShowing) {
				} else {
					LogUtil.log("MBLiveGiftViewManager", "2号展示位   开始却消息");
					giftViewManager.showGiftTip(GiftViewManager.MSG_SLOT_SECOND, "");
				}
			} else {
				LogUtil.log("MBLiveGiftViewManager", "1号展示位   开始消息");
				giftViewManager.showGiftTip(GiftViewManager.MSG_SLOT_FIRST, "");
			}
		}
	}

	/**
	 * Redraws the header from roomInfo, after loading and after PK or black-house events. With no
	 * black house the punishment icon hides, and a success count of 3 or more is shown. A
	 * one-digit count is padded with a space, so "5" shows as " 5" while "12" stays as it is.
	 */
	public void refreshRoomInfo() {
		if(roomInfo.getBlackHouse() == 0){
			pkPunishmentIcon.setVisibility(View.GONE);
			pkRecordText.setVisibility(View.GONE);
			if(roomInfo.getBhouse() != null && !TextUtils.isEmpty(roomInfo.getBhouse().getSuccnum())){
				if(Integer.valueOf(roomInfo.getBhouse().getSuccnum()) >= 3){
					pkRecordText.setVisibility(View.VISIBLE);
					if(Integer.valueOf(roomInfo.getBhouse().getSuccnum())>=10){
						pkRecordText.setText(roomInfo.getBhouse().getSuccnum());
					}else{
						pkRecordText.setText(" "+roomInfo.getBhouse().getSuccnum());
					}
				}
			}
		}else{
			pkPunishmentIcon.setVisibility(View.VISIBLE);

		}
		NineShowApplication.displayImage(anchorAvatarView,
				roomInfo.getHeadimage());
		coinCountText.setText(roomInfo.getHotprice() + "");
		fansCountText.setText(getResources().getString(R.string.mb_liveroom_anchorinfo,
				roomInfo.getUsercount() + ""));
		anchorNameText.setText(roomInfo.getNickname());
	}

	/**
	 * Loads the first page of viewers for this room. parseUserList returns null on bad JSON and
	 * onSuccess ignores a null response, so a failed or unparsable request leaves the strip
	 * unchanged.
	 */
	private void loadRoomUsers() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("rid", roomId);
		params.put("os", "1");
		params.put("page", 0);
		if(NineShowApplication.mUserBase != null){
			params.put("token", NineShowApplication.mUserBase.getToken());
		}
		client.get("http://api.showapi.example/live/userlist/getLiveRoomUserList",
				params, new BaseJsonHttpResponseHandler<MBUserBaseResult>() {
			
					@Override
					protected MBUserBaseResult parseResponse(
							String rawJsonData, boolean isFailure)
							throws Throwable {
						return parseUserList(rawJsonData, isFailure);
					}
					
					protected MBUserBaseResult parseUserList(String rawJsonData,
							boolean isFailure) {
						Gson roomInfoBuilder = new GsonBuilder().create();
						MBUserBaseResult roomInfo = null;
						try {
							roomInfo = roomInfoBuilder.fromJson(rawJsonData,
									MBUserBaseResult.class);
						} catch (JsonSyntaxException jse) {
							jse.printStackTrace();
						}
						return roomInfo;
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							MBUserBaseResult response) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, MBUserBaseResult response) {
						if (response != null) {
							// A good response replaces roomUsers, marks the list as loaded and
							// appends cachedUsers once. A new adapter is set on every success.
							if(response.getCode() == 200 && response.getData() != null && response.getData().getUser() != null){
								roomUsers.clear();
								roomUsers.addAll(response.getData().getUser());
								LogUtil.log("MBLCF", "roomUser.size=" + roomUsers.size());
								roomUsersLoaded = true;
								if (cachedUsers != null && cachedUsers.size() > 0) {
									cachedUsersMerged = true;
									roomUsers.addAll(cachedUsers);
								}
								roomUserAdapter = new ViewerListAdapter(getHostActivity(),
										roomUsers);
								roomUserListView.setAdapter(roomUserAdapter);
							}
						
						}
					}
				});
	}

	/**
	 * Finds the views, sets this fragment as their click listener and builds the helpers that only
	 * need views.
	 */
	private void bindViews() {
		chatListView = (ListView) contentView
				.findViewById(R.id.lv_chat_list);
		roomUserListView = (HorizontalListView) contentView
				.findViewById(R.id.hlv_viewer_list);
		anchorAvatarView = (ImageView) contentView
				.findViewById(R.id.iv_anchor_avatar);
		anchorAvatarView.setOnClickListener(this);
		pkPunishmentIcon = (ImageView) contentView.findViewById(R.id.iv_pk_punishment);
		pkPunishmentIcon.setOnClickListener(this);
		pkRecordText = (TextView) contentView.findViewById(R.id.tv_pk_record);
		liveInfoView = contentView.findViewById(R.id.ll_liveroom_liveinfo);
		liveInfoView.setOnClickListener(this);
		fansCountText = (TextView) contentView
				.findViewById(R.id.tv_anchor_fans);
		coinLayout = (LinearLayout) contentView
				.findViewById(R.id.ll_liveroom_coin);
		coinLayout.setOnClickListener(this);
		coinCountText = (TextView) contentView
				.findViewById(R.id.tv_anchor_coin);
		anchorNameText = (TextView) contentView
				.findViewById(R.id.tv_anchor_name);
		rightButtonLayout = (FrameLayout) contentView
				.findViewById(R.id.fl_right_button);
		addAttentionText = (TextView) contentView
				.findViewById(R.id.tv_add_attention);
		loveFansButton = (ImageView) contentView
				.findViewById(R.id.iv_lovefans);
		// The follow label and the fan-club button start hidden, and initRoom shows the button.
		addAttentionText.setVisibility(View.GONE);
		loveFansButton .setVisibility(View.GONE);
		loveFansButton.setOnClickListener(this);
		shootMvLayout = (FrameLayout) contentView
				.findViewById(R.id.fl_liveroom_shootmv);
		redPacketLayout = (FrameLayout) contentView
				.findViewById(R.id.fl_redpacket);
		pkButton = contentView.findViewById(R.id.iv_mb_liveroom_pk);
		privateChatButton = (ImageView) contentView.findViewById(R.id.iv_mb_liveroom_privatechat);
		privateChatFlag = (ImageView) contentView.findViewById(R.id.mb_privatechat_flag);
		pkFlag = (ImageView) contentView.findViewById(R.id.mb_pk_flag);
		// The PK dot stays hidden until an invitation or MSG_PK_FLAG_SHOW arrives.
		pkFlag.setVisibility(View.GONE);
		moreFunctionButton = contentView
				.findViewById(R.id.iv_mb_liveroom_more_function);
		moreButton = contentView.findViewById(R.id.iv_mb_playroom_more);
		chatButton = contentView.findViewById(R.id.iv_mb_liveroom_chat);
		beautyFaceButton = (ImageView) contentView.findViewById(R.id.iv_mb_liveroom_camera_beautyface);
		beautyFilterButton = (ImageView) contentView.findViewById(R.id.iv_mb_liveroom_camera_filter);
		beautyFaceButton.setOnClickListener(this);
		beautyFilterButton.setOnClickListener(this);
		chatButton.setOnClickListener(this);
		privateChatButton.setOnClickListener(this);
		moreFunctionButton.setOnClickListener(this);
		pkButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		contentView.findViewById(R.id.iv_mblive_close).setOnClickListener(this);
		topLayer = (RelativeLayout) contentView
				.findViewById(R.id.rl_mb_liveroom_top_layer);
		topLayer.setOnClickListener(this);
		clickMask = contentView.findViewById(R.id.click);
		clickMask.setOnClickListener(this);
		// The full-screen mask is visible while the keyboard or the filter panel is up. A tap on
		// it goes to onClick, which closes the input, the beauty panel and the mask.
		clickMask.setVisibility(View.GONE);
		floatContentStub = (ViewStub) contentView
				.findViewById(R.id.vs_content_float);
		inputLayoutStub = (ViewStub) contentView
				.findViewById(R.id.vs_input_layout);
		pkCompetitionStub = (ViewStub) contentView.findViewById(R.id.live_pk_competition_stub);
		occupySeatStub = (ViewStub) contentView.findViewById(R.id.live_occupyseat_stub);
		countdownStub = (ViewStub) contentView
				.findViewById(R.id.vs_play_live_countdown);
		privateChatStub = (ViewStub) contentView
				.findViewById(R.id.live_lately_privatechat_stub);
		beautyStub = (ViewStub) contentView
				.findViewById(R.id.vs_magic_layout);
		privateChatStubB = (ViewStub) contentView
				.findViewById(R.id.live_privatechat_stub);
		giftNumStub =  (ViewStub)contentView.findViewById(R.id.giftnum_input_stub);
		
		groupGiftLayout = (FrameLayout) contentView.findViewById(R.id.ns_groupgiftview);
		groupGiftManager = new FloatingGiftMessenger(topLayer, groupGiftLayout);

		giftStub = (ViewStub) contentView.findViewById(R.id.vs_showgift_layout);
		guardListStub = (ViewStub) contentView.findViewById(R.id.vs_guard_list_layout);
		giftViewManager = new GiftViewManager(getHostActivity(), giftStub, roomInfo);
		
		footerLayout = contentView.findViewById(R.id.ll_mb_liveroom_footer);
		pkAnchorInfoView = contentView.findViewById(R.id.mb_play_pk_anchorinfo);
		ViewGroup.LayoutParams layoutParams = pkAnchorInfoView.getLayoutParams();
		// The PK anchor area is three quarters of the screen width minus 25 dp. On a
		// 1080-pixel-wide screen at density 3 that is 810 - 75 = 735 pixels.
		layoutParams.height = NineShowApplication.getScreenWidth(getActivity()) * 3 /4 - CommonUtils.dip2px(getHostActivity(), 25.0f);
		pkAnchorInfoView.setLayoutParams(layoutParams);
		ResizeLayout rootLayout = (ResizeLayout) contentView
				.findViewById(R.id.rszl_root);
		// Keyboard shown: the mask appears and the footer is hidden. Keyboard hidden: the mask
		// goes away, and the footer comes back unless the private-chat view is open.
		rootLayout.setOnKeyboardShowListener(new ResizeLayout.KeyboardListener() {

			@Override
			public void onKeyboardShowing() {

			}

			@Override
			public void onKeyboardShown(int con) {
				if (clickMask != null) {
					clickMask.setVisibility(View.VISIBLE);
				}
				if (footerLayout != null) {
					footerLayout.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onKeyboardHidden() {
				if (clickMask != null) {
					clickMask.setVisibility(View.GONE);
				}
				if(privateChatManager != null && privateChatManager.isVisible()){
					if (footerLayout != null) {
						footerLayout.setVisibility(View.INVISIBLE);
					}
				}else if (footerLayout != null) {
					footerLayout.setVisibility(View.VISIBLE);
				}

			}

		});

		danmuView =(XCDanmuView) contentView
				.findViewById(R.id.rl_liveroom_danmu);
		initPkViews();
	}

	/**
	 * Builds the profile, camera and microphone settings and prepares the streaming manager on the
	 * preview views. publishUrl must be final by now, since it is copied here. setPublishUrl
	 * throws URISyntaxException for a malformed address, and that is only logged.
	 */
	public void initStreaming() {
		String streamUrl = "URL:" + publishUrl;
		streamingProfile = new StreamingProfile();
		if (streamUrl.startsWith("URL:")) {
			try {
				streamingProfile.setPublishUrl(streamUrl.substring("URL:"
						.length()));
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.show(getActivity(), "Invalid Publish Url");
		}
		// Audio at 44100 Hz and 96 * 1024 = 98304 bps. Video at 30 fps and 1000 * 1024 = 1024000
		// bps.
		StreamingProfile.AudioProfile audioProfile = new StreamingProfile.AudioProfile(44100, 96 * 1024);
		StreamingProfile.VideoProfile videoProfile = new StreamingProfile.VideoProfile(30, 1000 * 1024, 48);
		StreamingProfile.AVProfile avProfile = new StreamingProfile.AVProfile(videoProfile, audioProfile);
		// Bitrate-priority encoding with adaptive bitrate and the fps controller enabled. The RTMP
		// connect sends websiteUrl as pageUrl, and the push host is resolved through the resolvers
		// from createDnsManager.
		streamingProfile.setVideoQuality(21)
				.setAudioQuality(11)
				.setEncodingSizeLevel(1)
				.setEncoderRCMode(StreamingProfile.EncoderRCModes.BITRATE_PRIORITY)
				.setDnsManager(createDnsManager())
				.setAdaptiveBitrateEnable(true)
				.setFpsControllerEnable(true)
				.setRtmpOptions("pageUrl", websiteUrl)
				.setStreamStatusConfig(new StreamingProfile.StreamStatusConfig(3))
				.setSendingBufferProfile(new StreamingProfile.SendingBufferProfile(0.2f, 0.8f, 3.0f, 20 * 1000L));
		// The ordinal of the chosen facing seeds cameraFacingIndex, so CameraSwitchTask advances
		// from the camera actually in use.
		CameraStreamingSetting.CAMERA_FACING_ID cameraFacingId = chooseCameraFacing();
		cameraFacingIndex = cameraFacingId.ordinal();
		cameraSetting = new CameraStreamingSetting();
		cameraSetting.setCameraId(Camera.CameraInfo.CAMERA_FACING_BACK)
				.setContinuousFocusModeEnabled(true)
				.setRecordingHint(false)
				.setCameraFacingId(cameraFacingId)
				.setResetTouchFocusDelayInMs(3000)
				.setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
				.setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9)
				.setBuiltInFaceBeautyEnabled(true) // Using sdk built in face beauty algorithm
				.setFaceBeautySetting(new CameraStreamingSetting.FaceBeautySetting(1.0f, 1.0f, 0.8f)) // sdk built in face beauty settings
				.setVideoFilter(CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY); // set the beauty on startup
		// Matches the beauty filter set on the camera just above, so the first toggle turns the
		// filter off.
		beautyEnabled = true;
		microphoneSetting = new MicrophoneStreamingSetting();
		microphoneSetting.setBluetoothSCOEnabled(false);
		AspectFrameLayout afl = (AspectFrameLayout) contentView.findViewById(R.id.cameraPreview_afl);
		afl.setOnClickListener(this);
		afl.setShowMode(AspectFrameLayout.SHOW_MODE.FULL);
		CameraPreviewFrameView cameraPreviewFrameView = (CameraPreviewFrameView) contentView .findViewById(R.id.cameraPreview_surfaceView);
		cameraPreviewFrameView.setListener(this);
		
		// Hardware video and audio encoding. onRecordAudioFailedHandled switches to hardware video
		// only if audio recording fails.
		streamingManager = new MediaStreamingManager(getActivity(), afl, cameraPreviewFrameView, AVCodecType.HW_VIDEO_WITH_HW_AUDIO_CODEC);
		
		streamingManager.prepare(cameraSetting, microphoneSetting, null, streamingProfile);
		streamingManager.setStreamingStateListener(this);
		streamingManager.setSurfaceTextureCallback(this);
		streamingManager.setStreamingSessionListener(this);
		streamingManager.setStreamStatusCallback(this);
		
		// Hook for subclasses, empty here. It is also called on each tap that onSingleTapUp
		// forwards.
		onStreamingPrepared();
	}

	protected void onStreamingPrepared() {
	}

	/**
	 * Three resolvers in a fixed order: the DnspodFree resolver, the system's default resolver,
	 * then a resolver at a fixed address. If that address cannot be built, the third slot is null.
	 */
	private static DnsManager createDnsManager() {
		IResolver r0 = new DnspodFree();
		IResolver r1 = AndroidDnsServer.defaultResolver();
		IResolver r2;
		try {
			r2 = new Resolver(InetAddress.getByName("119.29.29.29"));
		} catch (IOException e) {
			e.printStackTrace();
			r2 = null;
		}
		return new DnsManager(NetworkInfo.normal, new IResolver[]{r0, r1, r2});
	}
	
	/**
	 * Prefers the third facing, then front, then back, checking each with hasCameraFacing.
	 */
	private CameraStreamingSetting.CAMERA_FACING_ID chooseCameraFacing() {
		if (CameraStreamingSetting.hasCameraFacing(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD)) {
			return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
		}
		if (CameraStreamingSetting.hasCameraFacing(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT)) {
			return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
		}
		return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
	}
	
	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.mb_fragment_playliveroom, null);
	}

	/**
	 * Dispatches clicks for every view that bindViews, initStreaming and initPkViews registered.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Without a signed-in user the login screen opens with request code 20. Otherwise the dot
		// is cleared and the recent-chat list opens.
		case R.id.iv_mb_liveroom_privatechat:
			if (NineShowApplication.mUserBase == null) {
				getActivity().startActivityForResult(new Intent(
						getActivity(), LoginActivity.class), 20);
				break;
			}
			privateChatFlag.setVisibility(View.GONE);
			showPrivateChat();
			// falls through: also close the input layer and beauty panel
		case R.id.click:
		case R.id.cameraPreview_afl:
		case R.id.rl_mb_liveroom_top_layer:
			// Taps on the mask, the preview or the top layer, and the private-chat path above,
			// close the input layer, the beauty panel and the mask.
			if (inputLayerManager != null) {
				inputLayerManager.collapse();
			}
			if(beautyController != null && beautyController.isShowing()){
				beautyController.hide();
			}
			if (clickMask != null) {
				clickMask.setVisibility(View.GONE);
			}
			break;
			
		// Toggles the PK video sound from its current state.
		case R.id.iv_pk_close_voide:
			setPkVideoMuted(pkSoundOn);
			break;
			
		case R.id.iv_mblive_close:
			showExitDialog(getString(R.string.mb_exit_play_live));
			break;
			 
		// Opens the input addressed to everyone: a user with uid 0 becomes the chat target and the
		// label reads "大家".
		case R.id.iv_mb_liveroom_chat:
			if (inputLayerManager != null) {
				inputLayerManager.setVisible(true);
				onUserChanged(new UserBase(0L, "所有人"));
				inputLayerManager.setTargetLabel("大家");
			}
			break;
		case R.id.iv_mb_liveroom_camera_beautyface:
			if(beautyController != null) {
				beautyController.showBeauty();
			}
			break;
		case R.id.iv_mb_playroom_more:
			if (moreButton != null) {
				ViewHelper.resetView(moreButton);
				showMorePopup(moreButton);
			}
			break;
		case R.id.iv_mb_liveroom_camera_filter:
			if(beautyController != null) {
				beautyController.showFilter();
				clickMask.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.iv_mb_liveroom_more_function:
			showOccupySeat();
			break;
		case R.id.iv_mb_liveroom_pk:
			// Only signed anchors, where is_anchor is not 0, can open the PK window.
			// NineShowApplication.mUserBase must be set here.
			if(NineShowApplication.mUserBase.getIs_anchor() == 0){
				ToastUtil.show(NineShowApplication.applicationContext, "成为签约主播才能使用该功能哦~");
				break;
			}
			pkFlag.setVisibility(View.GONE);
			if(pkCompetitionManager == null){
				pkCompetitionManager = new PkCompetitionWindow(getHostActivity(), pkCompetitionStub, pkStatus);
			}
			pkCompetitionManager.show();
			break;
		case R.id.iv_mb_liveroom_camera_switch:
			switchCamera();
			break;

		case R.id.iv_mb_liveroom_share:
			if (roomInfo != null) {
				if (roomInfo.getShare() != null && !TextUtils.isEmpty(roomInfo.getShare().getUrl())) {
					if (getActivity() != null) {
						showShareDialog(getActivity());
					}
				}
			}
			break;
		case R.id.ll_liveroom_liveinfo:
		case R.id.iv_anchor_avatar:
		case R.id.iv_pk_punishment:
			if(CommonUtils.isFastDoubleClick()){
				break;
			}
			// With no black house the anchor menu opens. Otherwise the punishment view shows. All
			// three views share this route.
			if(roomInfo.getBlackHouse() == 0){
				if (roomInfo != null && getActivity() != null) {
					userPopupHelper.showUserMenu(getActivity(), 1, 4, roomInfo, null,
						roomId, "", null, anchorInfo, null,
						PlayLiveRoomFragment.this, 2);
				}
			}else{
				blackHouseManager.showPunishment();
			}
			break;
		case R.id.iv_lovefans:
			if(loveFansDialog == null){
				loveFansDialog = new PanelManager(getActivity(),floatContentStub,this,getActivity().getSupportFragmentManager());
			}
			loveFansDialog.show(5, null);
			break;
		case R.id.ll_liveroom_coin:
			if (getActivity() != null) {
				openCoinPage();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Opens the ranking page for this room inside SubPageActivity, passing the fragment class and
	 * the room id. Chat is then disabled through CommonUtils.
	 */
	private void openCoinPage(){
		Intent intent = new Intent(getActivity(), SubPageActivity.class);
		intent.putExtra("CLASSFRAMENT", MbRankFragment.class);
		Bundle b = new Bundle();
		b.putString("roomId", roomId);
		intent.putExtra("bundle", b);
		getActivity().startActivity(intent);
		CommonUtils.setChatEnabled(getActivity(), false);
	}
	
	/**
	 * Pending handler messages go first, so no queued heartbeat or chat line runs against released
	 * helpers. The streaming manager is destroyed last, after super.onDestroy.
	 */
	@Override
	public void onDestroy() {
		if(mainHandler != null){
			mainHandler.removeCallbacksAndMessages(null);
		}
		if (roomUserLoader != null) {
			roomUserLoader.release();
		}

		if(giftCountManager != null){
			giftCountManager.release();
		}
		if(roomUserManager != null){
			roomUserManager.release();
		}
		super.onDestroy();
		
		if(pkCompetitionManager != null){
			pkCompetitionManager.dismissPopup();
		}

		streamingManager.destroy();
	}

	/**
	 * Handles only key code 4, Android's KEYCODE_BACK. It closes the guard list first, else the
	 * beauty panel, else asks whether to leave. It returns false in every case, so the caller
	 * still treats the key as unhandled.
	 */
	public boolean onKeyBack(int paramInt, KeyEvent paramKeyEvent) {
		if(paramInt != 4)
			return false;
		if (DimenUtil.isShown(guardListLayout)) {
			hideGuardList(getActivity());
		} else if(beautyController != null && beautyController.isShowing()){
			beautyController.hide();
		}else {
			showExitDialog(getString(R.string.mb_exit_play_live));
		}
		return false;
	}
	
	/**
	 * Leaves the room, or just pops a fragment when more than one is on the back stack.
	 */
	@Override
	public void closeRoom() {
		FragmentManager fragmentManager = getFragmentManager();
		// With more than one back-stack entry only the top fragment is popped, and the stream
		// keeps running.
		if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 1) {
			fragmentManager.popBackStack();
		} else {
			// Otherwise the room is reported off with type 1, the seat panel is hidden, the stream
			// stop is queued 50 ms ahead and the activity finishes. mainHandler then loses its
			// pending messages and is set to null.
			updateLiveState(1);
			hideGiftPanelInner();
			scheduleStopStreaming();
			
			if(giftViewManager != null){
				giftViewManager.release();
			}
			if (getActivity() != null) {
				getActivity().finish();
			}
			if(mainHandler != null){
				mainHandler.removeCallbacksAndMessages(null);
				mainHandler = null;
			}
			danmuView.release();
			// Broadcasts that the live room is closing, so other screens can react.
			EventBus.getInstance().sendBroadcast("action_closeing_liveroom", 1048581, null);
		}
	}

	@Override
	public UserListManager getUserListManager() {
		return roomUserManager;
	}

	@Override
	public void onChatRefresh() {

	}

	@Override
	public void onDefaultClick() {
		
	}

	@Override
	public void setChatOverlayMode(boolean isOverlay) {
		
	}

	/**
	 * Popups in this class are anchored on the fragment's root view.
	 */
	@Override
	public View getContentView() {
		return getView();
	}

	@Override
	public int getKeyboardHeight() {
		return 0;
	}

	@Override
	public RoomInfo getRoomInfo() {
		return roomInfo;
	}

	@Override
	public String getRoomId() {
		return roomId;
	}

	@Override
	public void startHeartAnimation(int giftCount) {

	}

	@Override
	public void setHeartText(String text) {
		
	}

	@Override
	public boolean isChatVisible() {
		return false;
	}

	@Override
	public void restoreChatLayout() {
		
	}

	@Override
	public ViewPager getViewPager() {
		return null;
	}

	/**
	 * Without a signed-in user, opens login with request code 20. Otherwise hides the chat, shows
	 * the gift panel, and sets the listener that restores the chat when the panel is dismissed.
	 */
	@Override
	public void showGiftPanel() {
		if(NineShowApplication.mUserBase == null){
			getActivity().startActivityForResult(new Intent(
					getActivity(), LoginActivity.class), 20);
		}else{
			setChatVisible(false);
			giftCountManager.show();
			giftCountManager.setDismissListener(popupDismissListener);
			if (NineShowApplication.mUserBase == null) {
				getActivity().startActivityForResult(new Intent(
						getActivity(), LoginActivity.class), 20);
			}
		}
	}
	
	/**
	 * Keeps the chat target and the gift target the same user. updateChatUser and
	 * syncUserToManagers both route here.
	 */
	public void updateCurrentUser(UserBase userBase) {
		if(roomUserManager != null){
			roomUserManager.setChatTarget(userBase);
		}
		if(giftCountManager != null){
			giftCountManager.setTarget(userBase);
		}
	}
	
	/**
	 * Builds the seat panel if needed, shows it in place of the chat, and sets pendingMorePopup so
	 * onSofaClosed hides it later.
	 */
	public void showOccupySeat() {
		if(occupySeatManager == null && getActivity() != null){
			occupySeatManager = new OccupySeatManager(getActivity(), occupySeatStub, roomInfo, PlayLiveRoomFragment.this, 2);
		}
		occupySeatManager.show();
		setChatVisible(false);
		pendingMorePopup = true;
	}
	
	/**
	 * Returns the seat manager's hide result, or false when there is no seat manager; the chat is
	 * shown again in the first case.
	 */
	private boolean hideGiftPanelInner() {
		boolean handled = false;
		if(occupySeatManager != null){
			pendingMorePopup = true;
			setChatVisible(true);
			handled = occupySeatManager.hide();
		}
		return handled;
	}

	@Override
	public ArrayList<UserBase> getUserList() {
		return roomUserManager.getUsers();
	}

	@Override
	public ViewStub getLuckDrawStub() {
		return null;
	}

	/**
	 * Hides the seat panel only if it was shown or hidden through this class.
	 */
	@Override
	public void onSofaClosed() {
		if(pendingMorePopup){
			hideGiftPanelInner();
		}
	}

	@Override
	public LuckyGiftHelper getInputManager() {
		return null;
	}

	@Override
	public void updateChatUser(UserBase user) {
		updateCurrentUser(user);
	}

	@Override
	public void syncUserToManagers(UserBase user) {
		updateCurrentUser(user);
	}

	@Override
	public UserBase getCurrentUser() {
		return currentUser;
	}

	@Override
	public void removeChatUser(UserBase user) {
		
	}

	/**
	 * Sets the chat target. It needs roomUserManager, which initRoom creates.
	 */
	@Override
	public void onUserChanged(UserBase user) {
		roomUserManager.setChatTarget(user);
	}

	@Override
	public ChatInputManager getChatInputHelper() {
		return null;
	}

	@Override
	public void onInputHidden() {

	}

	@Override
	public boolean isFullScreen() {
		return false;
	}

	@Override
	public LiveChatFragment getChatFragment() {
		return null;
	}

	@Override
	public UserBase getSelectedUser() {
		return null;
	}

	@Override
	public UserBase getMentionedUser() {
		return null;
	}

	@Override
	public void onGiftCountSelected(int count) {

	}

	@Override
	public void onGiftSent() {

	}

	@Override
	public void onGiftPanelHidden() {

	}

	@Override
	public void setInputEnabled(boolean enabled) {

	}

	@Override
	public Activity getHostActivity() {
		return getActivity();
	}

	/**
	 * Shows the input with an optional target label. An empty hint keeps the previous label.
	 */
	@Override
	public void showInputLayer(String hint) {
		if (inputLayerManager != null) {
			inputLayerManager.setVisible(true);
			if (!TextUtils.isEmpty(hint)) {
				inputLayerManager.setTargetLabel(hint);
			}
		}
		if (clickMask != null) {
			clickMask.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Synchronized on the fragment. Trims the adapter, then filters in three steps: by message id,
	 * by gift id, then by type. Only the listed ids pass, and 1001 passes unless the user holds
	 * stealth card 1. For example, a gift with id 2000085 passes the id step but is stopped by the
	 * gift step.
	 */
	public synchronized void addChatMessage(ChatMessage message) {
		if (publicChatAdapter != null) {
			publicChatAdapter.trimMessages();
		}
		switch (message.getMsgId()) {
		case -7:
		case -5:
		case -4:
		case -1:
		case 3:
		case 8:
		case 9:
		case 11:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 23:
		case 26:
		case 34:
		case 90:
		case 1100:
			break;
		case 1001:
			if (message.getStealthCard() != 1) {
				break;
			}
			return;
		default:
			return;
		}
		// gifts 2000084, 2000085, 2000086 and 2000240 are not shown in the chat list
		if (message.getMsgId() != 8 || message.getGid() != 2000084 && message.getGid() != 2000085
				&& message.getGid() != 2000086 && message.getGid() != 2000240) {
			// A non-empty type must be 1 to 6, and an empty type passes. Integer.valueOf throws on
			// a non-numeric type.
			if (!TextUtils.isEmpty(message.getType())) {
				switch (Integer.valueOf(message.getType())) {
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
			if (publicChatAdapter == null) {
				LogUtil.log("ChatFragment", "publicChatAdapter 被销毁");
				publicChatAdapter = new ChatMessageAdapter(getActivity(), this);
			} else {
				// Scrolls to the end so the newest line is visible.
				publicChatAdapter.addMessage(message);
				chatListView.setSelection(publicChatAdapter.getCount());
			}
		}
	}

	/**
	 * Builds the anchor popup once and refills it from roomInfo on every call. The click listeners
	 * are set again each time, replacing the earlier ones. The follow button needs a signed-in
	 * user and goes through AttentionHelper with followListener.
	 */
	public void showAnchorPopup() {
		if (anchorPopup == null) {
			View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.mb_live_roomanchor_pop, null);
			anchorIcon = (CircularImageView) view.findViewById(R.id.anchor_icon);
			anchorBackButton = (ImageView) view.findViewById(R.id.iv_back);
			anchorName = (TextView) view.findViewById(R.id.anchor_name);
			anchorWealth = (TextView) view.findViewById(R.id.anchor_wealth);
			anchorFans = (TextView) view.findViewById(R.id.anchor_fans);
			anchorNotice = (TextView) view.findViewById(R.id.anchor_notice);
			attentionLayout = (LinearLayout) view.findViewById(R.id.ll_attention);
			attentionText = (TextView) view.findViewById(R.id.tv_attention);
			reportText = (TextView) view.findViewById(R.id.tv_report);
			anchorPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			anchorPopup.setTouchable(true);
			anchorPopup.setOutsideTouchable(true);
			anchorPopup.setFocusable(true);
			anchorPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
			anchorPopup.setAnimationStyle(R.style.bottomAnimation);
			anchorPopup.update();
		}
		NineShowApplication.displayImage(anchorIcon, roomInfo.getHeadimage());
		anchorName.setText(roomInfo.getNickname());
		anchorWealth.setText(getResources().getString(R.string.mb_live_anchor_coin, roomInfo.getHotprice() + ""));
		anchorFans.setText(getResources().getString(R.string.mb_live_anchor_fans, roomInfo.getFans_count() + ""));
		if (!TextUtils.isEmpty(roomInfo.getPublicnotice())) {
			anchorNotice.setText(roomInfo.getPublicnotice());
		}
		attentionText.setText(roomInfo.isfollow() ? "已关注" : "关注");
		attentionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NineShowApplication.mUserBase == null) {
					getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
				} else if (roomInfo != null) {
					shareFollowHelper.changeAttention("" + roomInfo.getArtistuid(), attentionText,
							roomInfo.isfollow(), null, "已关注", "关注", followListener);
				} else {
					ToastUtil.show(getActivity(), "数据尚未获取完整，您暂时无法使用该功能");
				}
			}
		});
		anchorBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (anchorPopup != null) {
					anchorPopup.dismiss();
				}
			}
		});
		reportText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FloatingGiftMessenger.report(1, 1L);
			}
		});
		anchorPopup.showAtLocation(getContentView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Same pattern as the anchor popup: the popup is inflated once, then refilled on each call
	 * with the given user's avatar, wealth level icon, nickname and account id.
	 */
	public void showRoomUserPopup(UserBase user) {
		if (roomUserPopup == null) {
			View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.mb_live_roomuser_pop, null);
			roomUserIcon = (CircularImageView) view.findViewById(R.id.roomuser_icon);
			roomUserBackButton = (ImageView) view.findViewById(R.id.iv_back);
			roomUserLevel = (ImageView) view.findViewById(R.id.roomuser_level);
			roomUserName = (TextView) view.findViewById(R.id.roomuser_name);
			roomUserId = (TextView) view.findViewById(R.id.roomuser_id);
			roomUserPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			roomUserPopup.setTouchable(true);
			roomUserPopup.setOutsideTouchable(true);
			roomUserPopup.setFocusable(true);
			roomUserPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
			roomUserPopup.setAnimationStyle(R.style.bottomAnimation);
			roomUserPopup.update();
		}
		NineShowApplication.displayImage(roomUserIcon, user.getHeadimage120());
		CommonUtils.setWealthLevelIcon("" + user.getWealthlevel(), roomUserLevel);
		roomUserName.setText(user.getNickname());
		roomUserId.setText("靓号：" + user.getAccountid());
		roomUserBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (roomUserPopup != null) {
					roomUserPopup.dismiss();
				}
			}
		});
		roomUserPopup.showAtLocation(getContentView(), Gravity.BOTTOM, 0, 0);
	}

	// reports to the server that the room is still live, then checks again after 80 seconds
	public void sendHeartbeat() {
		// The time is stamped before the request goes out, so the 170-second window runs from the
		// attempt, not from a server reply. Without a signed-in user nothing is sent and no
		// further check is scheduled from here.
		lastHeartbeatTime = System.currentTimeMillis();
		if (NineShowApplication.mUserBase != null) {
			RequestParams params = new RequestParams();
			params.put("rid", roomId);
			// The signature is md5 of md5(uid followed by roomId as text) plus the fixed salt.
			// roomId is a String, so for uid 42 and room "100" the inner input is "42100".
			params.put("str", CommonUtils.md5(CommonUtils.md5(NineShowApplication.mUserBase.getUid() + roomId)
					+ "YOUR_SIGN_SALT"));
			httpClient.get("http://api.showapi.example/live/usermic/heartLive", params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					LogUtil.info("onSuccess responseString = " + responseString);
					if (!TextUtils.isEmpty(responseString)) {
						BaseResultInfo info = new Gson().fromJson(responseString, BaseResultInfo.class);
						// A reply code other than 200 shows the exit dialog with the server's
						// message. A failed request is only logged, and the next check still runs.
						if (info != null && info.getCode() != 200) {
							showExitDialog(info.getMessage());
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					LogUtil.info("onFailure responseString = " + responseString);
				}
			});
			mainHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT, 80000L);
		}
	}

	/**
	 * Both buttons close the room, so a failed start always ends in leaving.
	 */
	private void showStartFailDialog(String title, String content) {
		CommonUtils.showNoticeDialog(getActivity(), title, content, new CommonUtils.ConfirmCallback() {
			@Override
			public void confirm(String text) {
				closeRoom();
			}

			@Override
			public void cancle() {
				closeRoom();
			}
		});
	}

	/**
	 * Reports the room state together with the slogan and location from the arguments. Type 0
	 * comes from initRoom and its reply is read. Type 1 comes from closeRoom and its success reply
	 * is ignored.
	 */
	public void updateLiveState(final int type) {
		if (NineShowApplication.mUserBase != null) {
			RequestParams params = new RequestParams();
			params.put("rid", roomId);
			params.put("type", type);
			params.put("slogan", slogan);
			params.put("location", location);
			params.put("province", province);
			params.put("latitude", Double.valueOf(latitude));
			params.put("longitude", Double.valueOf(longitude));
			params.put("str", CommonUtils.md5(CommonUtils.md5(NineShowApplication.mUserBase.getUid() + roomId)
					+ "YOUR_SIGN_SALT"));
			httpClient.get("http://api.showapi.example/live/usermic/live", params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					if (type == 0) {
						try {
							BaseResultInfo info = new Gson().fromJson(responseString, BaseResultInfo.class);
							if (info != null) {
								// Code 200 starts the heartbeat loop 10 seconds later. A different
								// code, a null body or a parse exception shows the start-failure
								// dialog instead.
								if (info.getCode() == 200) {
									mainHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											sendHeartbeat();
										}
									}, 10000L);
								} else {
									showStartFailDialog("开播提醒", "上麦失败，" + info.getMessage());
								}
							} else {
								showStartFailDialog("开播提醒", "上麦失败，上麦数据异常，请重新开播");
								CommonUtils.showToast("上麦数据异常，请重新开播");
							}
						} catch (Exception e) {
							showStartFailDialog("开播提醒", "上麦失败，服务器数据异常，请重试");
							CommonUtils.showToast("服务器数据异常，请重试");
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// A network failure opens the start-failure dialog for either type, so the
					// room-off report from closeRoom can open it too.
					showStartFailDialog("开播提醒", "上麦失败，服务器忙，请重试");
					CommonUtils.showToast("服务器忙，请重试");
				}
			});
		}
	}

	public void buildPublishUrl() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("rtmp://").append(videoHost).append(":1935").append(File.separator).append(streamApp)
				.append(File.separator).append(streamRoomId);
		publishUrl = buffer.toString();
	}

	/**
	 * Only the cancle callback closes the room. confirm does nothing and leaves the anchor live.
	 */
	public void showExitDialog(String message) {
		CommonUtils.showConfirmDialog(getActivity(), getString(R.string.mb_exit_dialog_cancle), getString(R.string.ensure), message,
				AppConstants.DIALOG_EXIT, new CommonUtils.ConfirmCallback() {
			@Override
			public void confirm(String text) {
			}

			@Override
			public void cancle() {
				closeRoom();
			}
		});
	}

	public void updateHotprice(long hotprice) {
		coinCountText.setText("" + hotprice);
	}

	/**
	 * Centers the popup above the view, 15 pixels over its top edge. measure(0, 0) uses
	 * unspecified specs, so the content reports its natural size. Example: a view at x 100 and 80
	 * wide with a 200-wide popup gives x = 100 + 40 - 100 = 40.
	 */
	public void showCameraTips(View view) {
		if (getActivity() == null || getActivity().getLayoutInflater() == null)
			return;
		View tipsView = getActivity().getLayoutInflater().inflate(R.layout.pop_new_camera_tips, null, false);
		PopupWindow tipsWindow = new PopupWindow(tipsView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		tipsWindow.setFocusable(true);
		tipsWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		View popupContent = tipsWindow.getContentView();
		int[] position = new int[2];
		view.getLocationOnScreen(position);
		popupContent.measure(0, 0);
		int measuredWidth = popupContent.getMeasuredWidth();
		int measuredHeight = popupContent.getMeasuredHeight();
		tipsWindow.showAtLocation(view, Gravity.NO_GRAVITY, position[0] + view.getWidth() / 2 - measuredWidth / 2,
				position[1] - measuredHeight - 15);
	}

	/**
	 * A full-screen popup that any tap dismisses. Only the guide image is moved, so that it is
	 * horizontally centered over the given view.
	 */
	public void showGuide(View view) {
		if (getActivity() == null || getActivity().getLayoutInflater() == null)
			return;
		View guideView = getActivity().getLayoutInflater().inflate(R.layout.pop_new_camera_tips, null, false);
		final PopupWindow guideWindow = new PopupWindow(guideView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		guideWindow.setFocusable(true);
		View popupContent = guideWindow.getContentView();
		popupContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guideWindow.dismiss();
			}
		});
		int[] position = new int[2];
		view.getLocationOnScreen(position);
		View guideInfo = popupContent.findViewById(R.id.iv_guide_info);
		guideInfo.measure(0, 0);
		int measuredWidth = guideInfo.getMeasuredWidth();
		guideInfo.setX(position[0] + view.getWidth() / 2 - measuredWidth / 2);
		guideWindow.showAtLocation(view, Gravity.TOP, 0, 0);
	}

	/**
	 * The broadcast receiver is registered, and the actions below are added to the base filter.
	 */
	@Override
	public boolean shouldRegisterReceiver() {
		return true;
	}

	@Override
	public void addFilterActions(IntentFilter filter) {
		super.addFilterActions(filter);
		filter.addAction("action_gotoclose_liveroom");
		filter.addAction("action_hide_chat_and_footer_view");
		filter.addAction("action_show_background_view");
		filter.addAction("action_show_chat_and_footer_view");
		filter.addAction("action_hide_background_view");
		filter.addAction("action_hide_mblive_close_btn");
	}

	/**
	 * The background show and hide actions map to the same chat and footer visibility as the chat
	 * actions.
	 */
	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		if ("action_gotoclose_liveroom".equals(action)) {
			closeRoom();
		} else if ("action_show_chat_and_footer_view".equals(action)) {
			setChatVisible(true);
		} else if ("action_hide_chat_and_footer_view".equals(action)) {
			setChatVisible(false);
		} else if ("action_hide_background_view".equals(action)) {
			setChatVisible(false);
		} else if ("action_show_background_view".equals(action)) {
			setChatVisible(true);
		}
	}

	/**
	 * The danmu key is the current time in milliseconds as text, so two danmus added within the
	 * same millisecond share a key.
	 */
	public void addDanmu(ChatMessage message) {
		DanmuItem item = new DanmuItem();
		item.key = "" + System.currentTimeMillis();
		item.postContent = message.getContent();
		item.posterName = message.getNickname();
		item.posterAvatarUrl = message.getAvatarUrl120();
		danmuView.addDanmu(item);
	}
	
	/**
	 * Points the recent-chat list at the user and hides it, builds the private-chat view if
	 * needed, hides the chat, clears the user's unread count and opens the conversation.
	 */
	@Override
	public void openPrivateChat(UserBase user) {
		if (giftPanelManager != null) {
			giftPanelManager.setTarget(user);
			giftPanelManager.hide();
		}
		if(privateChatManager == null && getActivity() != null){
			privateChatManager = new PrivateChatManager(getActivity(), privateChatStubB, PlayLiveRoomFragment.this);
		}
		setChatVisible(false);
		user.setUnRead(0);
		privateChatManager.openWith(user);
	}

	/**
	 * Hides the private-chat view and restores the chat, but only when that view exists.
	 */
	@Override
	public void onGiftClosed() {
		if (privateChatManager != null) {
			privateChatManager.hide();
			setChatVisible(true);
		}
	}
	
	/**
	 * Builds the recent-chat list if needed, clears the dot, hides the chat and shows the list.
	 */
	@Override
	public void showPrivateChat() {
		if(giftPanelManager == null && getActivity() != null){
			giftPanelManager = new LatelyPrivateChatManager(getActivity(), roomId, privateChatStub, PlayLiveRoomFragment.this);
		}
		
		if (privateChatFlag!=null) {
			privateChatFlag.setVisibility(View.GONE);
		}
		setChatVisible(false);
		giftPanelManager.show();
	}
	
	/**
	 * Returns the list's hide result, or false when there is no list; the chat is shown again in
	 * the first case.
	 */
	@Override
	public boolean hidePrivateChat() {
		boolean handled = false;
		if (giftPanelManager!=null) {
			handled= giftPanelManager.hide();
			setChatVisible(true);
		}
		return handled;
	}

	@Override
	public String getPageName() {
		return "手机直播MBPlayLive";
	}

	/**
	 * Fetches anchor details for the room menus. anchorInfo is set only on code 200 with data, so
	 * menus opened earlier or after a failure get null.
	 */
	private void loadAnchorInfo(String rid) {
		if (TextUtils.isEmpty(rid)) {
			return;
		}
		SignedHttpClient client = new SignedHttpClient();
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("rid", rid);
		client.get("http://api.showapi.example/v2/room_userlist/getAnchorInfo", params,
				new BaseJsonHttpResponseHandler<DynamicAnchorInfo>() {
			@Override
			protected DynamicAnchorInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				LogUtil.info("anchorInfo", "rawJsonData=" + rawJsonData);
				Gson gson = new GsonBuilder().create();
				DynamicAnchorInfo info = null;
				try {
					info = gson.fromJson(rawJsonData, DynamicAnchorInfo.class);
				} catch (JsonSyntaxException jse) {
					jse.printStackTrace();
				}
				return info;
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					DynamicAnchorInfo response) {
				throwable.printStackTrace();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					DynamicAnchorInfo response) {
				if (response != null && response.getCode() == 200 && response.getData() != null) {
					anchorInfo = response.getData();
				}
			}
		});
	}

	/**
	 * Inflates the guard list once and sizes it to three quarters of the screen height; a
	 * 1920-pixel screen gives 1440. Each call slides it in, sets a new adapter for the given list
	 * and hides the chat.
	 */
	public void showGuardList(List<GuardEntity> list) {
		if (guardListLayout == null) {
			if (guardListStub == null) {
				guardListStub = (ViewStub) getView().findViewById(R.id.vs_guard_list_layout);
			}
			guardListStub.setLayoutResource(R.layout.live_guard_list_layout);
			guardListLayout = guardListStub.inflate();
			guardListView = (ListView) guardListLayout.findViewById(R.id.mbop_guard_list_lv);
			guardListLayout.findViewById(R.id.click_guard_list).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideGuardList(getActivity());
				}
			});
			LinearLayout listLayout = (LinearLayout) guardListLayout.findViewById(R.id.ll_guard_list_View);
			int height = NineShowApplication.getScreenHeight(getActivity()) * 3 / 4;
			ViewGroup.LayoutParams layoutParams = listLayout.getLayoutParams();
			layoutParams.height = height;
			listLayout.setLayoutParams(layoutParams);
		}
		guardListLayout.setVisibility(View.VISIBLE);
		guardListLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_games_bottom_in));
		GuardListAdapter guardAdapter = new GuardListAdapter(getActivity(), list, LayoutInflater.from(getActivity()));
		if (guardAdapter != null) {
			guardListView.setAdapter(guardAdapter);
		}
		setChatVisible(false);
	}

	/**
	 * The layout is set to GONE and the chat comes back only when the slide-out animation ends,
	 * not when it starts.
	 */
	private void hideGuardList(Context context) {
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.activity_games_bottom_out);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				guardListLayout.setVisibility(View.GONE);
				setChatVisible(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		guardListLayout.startAnimation(animation);
	}

	@Override
	public void notifyStreamStatusChanged(StreamingProfile.StreamStatus streamStatus) {
		LogUtil.log("notifyStreamStatusChanged " + streamStatus.toString());
	}

	@Override
	public boolean onPreviewFrame(byte[] data, int width, int height, int rotation, int fmt, long tsInNanoTime) {
		return false;
	}

	@Override
	public void onSurfaceCreated() {

	}
	
	@Override
	public void onSurfaceChanged(int width, int height) {

	}

	@Override
	public void onSurfaceDestroyed() {

	}

	/**
	 * Returns the camera texture unchanged, so frames are pushed without extra drawing.
	 */
	@Override
	public int onDrawFrame(int texId, int texWidth, int texHeight, float[] transformMatrix) {
		return texId;
	}

	@Override
	public void onAudioSourceAvailable(ByteBuffer byteBuffer, int size, long pts, boolean isEof) {
		LogUtil.info("onAudioSourceAvailable ----");
	}

	/**
	 * Forwards the tap position to the streaming manager only once the stream is READY, and
	 * reports the tap as handled.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (streamReady) {
			onStreamingPrepared();
			streamingManager.doSingleTapUp((int) e.getX(), (int) e.getY());
			return true;
		}
		return false;
	}

	@Override
	public boolean onZoomChanged(float factor) {
		return false;
	}

	/**
	 * When audio recording fails, switches to hardware video only and restarts the push. Returning
	 * true tells the manager this case was handled.
	 */
	@Override
	public boolean onRecordAudioFailedHandled(int code) {
		streamingManager.updateEncodingType(AVCodecType.HW_VIDEO_CODEC);
		streamingManager.startStreaming();
		return true;
	}
	
	/**
	 * The restart result is returned as this callback's handled flag.
	 */
	@Override
	public boolean onRestartStreamingHandled(int code) {
		return streamingManager.startStreaming();
	}

	/**
	 * Takes the first preview size that is at least 480 high, in list order; null for a null list
	 * or when none qualifies. Example: heights 240, 480 and 720 give the 480 size.
	 */
	@Override
	public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
		if (list == null) {
			return null;
		}
		for (Camera.Size size : list) {
			if (size.height >= 480) {
				return size;
			}
		}
		return null;
	}

	/**
	 * Records the state. READY arms the push through scheduleStartStreaming, and STREAMING sets
	 * the flag that the heartbeat check needs. The other states log or toast.
	 */
	@Override
	public void onStateChanged(StreamingState state, Object extra) {
		LogUtil.info("StreamingState streamingState:" + state + ",extra:" + extra);
		this.streamingState = state;
		switch (state){
			case READY:
				streamReady = true;
				scheduleStartStreaming();
				break;
			case CONNECTING:
				LogUtil.info("CONNECTING ----------");
				break;
			case STREAMING:
				streamingStarted = true;
				break;
			case OPEN_CAMERA_FAIL:
				// The toasts are posted with runOnUiThread, so they run on the main thread
				// whichever thread delivers the state.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.show(getActivity(),"相机开启失败.");
					}
				});
				break;
			case DISCONNECTED:
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.show(getActivity(),"视频流断开.正在重连");
						}
					});
				}
				break;
			case INVALID_STREAMING_URL:
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.show(getActivity(),"推流地址错误，请重新开播获取.");
						}
					});
				}
				break;
			case UNAUTHORIZED_STREAMING_URL:
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.show(getActivity(),"未经验证的地址，请联系客服。");
						}
					});
				}
				break;
			case CAMERA_SWITCHED:
				if (extra != null) {
					LogUtil.log("current camera id:" + (Integer) extra);
				}
				LogUtil.log( "camera switched");
				final int currentCamId = (Integer) extra;
				break;
			case TORCH_INFO:
				if (extra != null) {
					LogUtil.log( "isSupportedTorch=" + ((Boolean) extra).booleanValue());
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Handles stream start, stop and filter toggle on the main looper. Start runs on a new thread,
	 * while stop and the toggle run on the main thread.
	 */
	private Handler streamHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message message) {

			super.handleMessage(message);
			switch (message.what){

				case MSG_START_STREAM:
					new Thread(new Runnable() {
						@Override
						public void run() {
							LogUtil.info("开始推流  结果  =  res  " + streamingManager.startStreaming());
						}
					}).start();
					break;
				case MSG_STOP_STREAM:
					LogUtil.info("停止推流 ------res  = " + streamingManager.stopStreaming());
					break;
				case MSG_TOGGLE_BEAUTY:
					beautyEnabled = !beautyEnabled;
					streamingManager.setVideoFilterType(beautyEnabled ? CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY : CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_NONE);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Removing everything pending first means a start replaces a queued stop and a stop replaces a
	 * queued start, so only the last request within 50 ms takes effect.
	 */
	protected void scheduleStartStreaming() {
		streamHandler.removeCallbacksAndMessages(null);
		streamHandler.sendMessageDelayed(streamHandler.obtainMessage(MSG_START_STREAM), 50);
	}

	protected void scheduleStopStreaming() {
		streamHandler.removeCallbacksAndMessages(null);
		streamHandler.sendMessageDelayed(streamHandler.obtainMessage(MSG_STOP_STREAM), 50);
	}

	/**
	 * Shows a menu above the button, centered the same way as showCameraTips. Each item dismisses
	 * the menu before acting.
	 */
	public void showMorePopup(View view) {
		if (getActivity() == null || getActivity().getLayoutInflater() == null)
			return;
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_playroom_more_list, null);
		final PopupWindow menuWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		contentView.findViewById(R.id.tv_playroom_record).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (menuWindow != null) {
							menuWindow.dismiss();
						}
						// Recording is refused while a recording is running. Otherwise the item
						// hides a visible recorder, or asks the recorder to check the remaining
						// record count.
						if (!recordManager.recording) {
							if (recordManager.isVisible()) {
								recordManager.hide();
							} else {
								recordManager.checkRecordTimes();
							}
						} else {
							ToastUtil.show(getActivity(),"正在录制状态!");
						}
					}
				});
		contentView.findViewById(R.id.tv_playroom_reverse).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (menuWindow != null) {
							menuWindow.dismiss();
						}
						switchCamera();
						ToastUtil.show(getActivity(),"切换成功!");
					}
				});

		contentView.findViewById(R.id.tv_playroom_share).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (menuWindow != null) {
							menuWindow.dismiss();
						}
						if (roomInfo != null) {
							if (roomInfo.getShare() != null && !TextUtils.isEmpty(roomInfo.getShare().getUrl())) {
								if (getActivity() != null) {
									showShareDialog(getActivity());
								}
							}
						}
					}
				});
		menuWindow.setFocusable(true);
		menuWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		View contentView1 = menuWindow.getContentView();
		int[] position = new int[2];
		view.getLocationOnScreen(position);
		contentView1.measure(0, 0);
		int measuredWidth = contentView1.getMeasuredWidth();
		int measuredHeight = contentView1.getMeasuredHeight();
		menuWindow.showAtLocation(view, Gravity.NO_GRAVITY, position[0]
				+ view.getWidth() / 2 - measuredWidth / 2, position[1]
						- measuredHeight - 15);
	}
	
	/**
	 * Debounces camera switches: each tap cancels the pending switch and posts it 100 ms later, so
	 * taps within 100 ms of each other cause a single switch.
	 */
	private void switchCamera() {
		mainHandler.removeCallbacks(cameraSwitchTask);
		mainHandler.postDelayed(cameraSwitchTask, 100);
	}

	// PK
	private void initPkViews(){
		// The PK video area starts hidden. Its mute button, close button and click layer all route
		// to onClick.
		pkVideoContainer = (FrameLayout) contentView.findViewById(R.id.fl_pk_videoview);
		pkVideoView = (IjkVideoView) contentView.findViewById(R.id.ijk_pk_videoview);
		pkVideoClickView = contentView.findViewById(R.id.view_video_click);
		pkCloseVideoButton = (ImageView) contentView.findViewById(R.id.iv_pk_close_voide);
		pkVideoCloseView = (ImageView) contentView.findViewById(R.id.iv_pkvideo_close);
		
		pkCloseVideoButton.setOnClickListener(this);
		pkVideoCloseView.setOnClickListener(this);
		pkVideoClickView.setOnClickListener(this);
			
		pkVideoContainer.setVisibility(View.GONE);
	}

	public void resetPk() {
		if(pkManager != null){
			pkManager.reset();
		}
	}

	/**
	 * Does nothing unless the PK video is playing, so pkSoundOn and the icon change only during
	 * playback.
	 */
	public void setPkVideoMuted(boolean mute){
		if(pkVideoView != null && pkVideoView.isPlaying()){
			if(mute){
				pkVideoView.setVolume(0.0f, 0.0f);
				pkSoundOn = false;
				pkCloseVideoButton.setImageResource(R.drawable.pkvideo_close);
			}else{
				pkVideoView.setVolume(1.0f, 1.0f);
				pkSoundOn = true;
				pkCloseVideoButton.setImageResource(R.drawable.pkvideo_open);
			}
		}
	}

	/**
	 * Fetches the PK match status without parameters. On code 200 pkStatus takes the server value,
	 * which only PkCompetitionWindows built later receive. A parse error shows a toast and leaves
	 * pkStatus unchanged.
	 */
	public void loadPkStatus(){
		SignedHttpClient httpClient = new SignedHttpClient();
		httpClient.get("http://api.showapi.example/live/roompk/getPkMatchStatus", null, new BaseJsonHttpResponseHandler<PKStatusInfo>() {
			@Override
			protected PKStatusInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return parseStatus(rawJsonData,isFailure);
			}

			protected PKStatusInfo parseStatus(String rawJsonData,boolean isFailure){
				Gson roomInfoBuilder = new GsonBuilder().create();
				PKStatusInfo roomInfo = null;
				try {
					roomInfo = roomInfoBuilder.fromJson(rawJsonData, PKStatusInfo.class);
				} catch (JsonSyntaxException jse) {
					jse.printStackTrace();
					ToastUtil.show(NineShowApplication.applicationContext,"数据解析异常，请重试");
				}
				return roomInfo;
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, PKStatusInfo response) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, PKStatusInfo response) {
				if(response != null && response.getCode() == 200){
					pkStatus = response.getData().getStatus();
				}
			}
		});
	}

	/**
	 * Lists five share targets by key, in a fixed order. The grid position indexes the same list,
	 * so each tap maps back to its key and the matching SHARE_MEDIA target passed to ShareHelper.
	 */
	private void showShareDialog(final Activity context) {
		final List shareKeys = new ArrayList();

		shareKeys.add("wx_frend");
		shareKeys.add("wx_circle");
		shareKeys.add("qq_frend");
		shareKeys.add("qq_zone");
		shareKeys.add("wb");

		final ShareAlerDialog dialog = new ShareAlerDialog(context, R.style.share_dialog);
		dialog.show();
		// The dialog spans the full screen width and is 190.5 dp high. It is shown first, and its
		// window content and animation are replaced after that.
		dialog.getWindow().setLayout(NineShowApplication.getScreenWidth(context),
				CommonUtils.dip2px(context, 190.5f));
		dialog.setCanceledOnTouchOutside(true);

		Window window = dialog.getWindow();
		View inflate = LayoutInflater.from(context).inflate(R.layout.ns_share_dialog, null);

		window.setGravity(Gravity.BOTTOM);
		window.setContentView(inflate);
		window.setWindowAnimations(R.style.bottomAnimation);
		GridView gvShare = (GridView) inflate.findViewById(R.id.gv_share);
		TextView tvShareCache = (TextView) inflate.findViewById(R.id.tv_share_cache);

		ShareGridAdapter shareAdapter = new ShareGridAdapter(context, shareKeys);
		gvShare.setAdapter(shareAdapter);

		gvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (dialog != null) {
					dialog.dismiss();
				}

				String key = (String) shareKeys.get(position);
				if ("wx_frend".equals(key)) {
					ShareHelper.shareRoomPlain(context, SHARE_MEDIA.WEIXIN, roomInfo);
				} else if ("wx_circle".equals(key)) {
					ShareHelper.shareRoomPlain(context, SHARE_MEDIA.WEIXIN_CIRCLE, roomInfo);
				} else if ("qq_frend".equals(key)) {
					ShareHelper.shareRoomPlain(context, SHARE_MEDIA.QQ, roomInfo);
				} else if ("qq_zone".equals(key)) {
					ShareHelper.shareRoomPlain(context, SHARE_MEDIA.QZONE, roomInfo);
				} else if ("wb".equals(key)) {
					ShareHelper.shareRoomPlain(context, SHARE_MEDIA.SINA, roomInfo);
				}
			}
		});

		tvShareCache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}

			}
		});

	}

	/**
	 * Advances cameraFacingIndex modulo the device's camera count and maps it to a facing. The
	 * BACK ordinal gives BACK, the FRONT ordinal gives FRONT, and any other value gives 3RD. With
	 * two cameras the index alternates between 0 and 1 on each run.
	 */
	private class CameraSwitchTask implements Runnable {

		@Override
		public void run() {
			cameraFacingIndex = (cameraFacingIndex + 1) % CameraStreamingSetting.getNumberOfCameras();
			CameraStreamingSetting.CAMERA_FACING_ID newId;
			if(cameraFacingIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK.ordinal()){
				newId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
			}else if(cameraFacingIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT.ordinal()){
				newId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
			}else{
				newId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
			}
			streamingManager.switchCamera(newId);
		}
	}
	
}
