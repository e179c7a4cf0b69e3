/*
 * Drives a mobile live room. It resolves the room from its arguments and enters it through
 * LiveState. It then either plays the anchor's stream in an IjkVideoView or shows an empty-room
 * child, and connects LiveChatManager. A child chat fragment, added once under CHAT_TAG, receives
 * the room info, every chat message through chatHandler, and taps from the more-menu drawer. That
 * child calls back through MbLiveRoomFragmentView to restart the stream, show or hide a second PK
 * player, resize the video area and open the drawer. The entered and destroyed flags make entry
 * happen once and stop late callbacks from touching a dead fragment.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ijkplayer.widget.media.IjkVideoView;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MBLiveRoomActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.EnterRoomResultInfo;
import com.ixvavel.sixninexiu.bean.PKAnchorInfo;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.common.util.EnterRoomCallback;
import com.ixvavel.sixninexiu.common.util.LiveChatManager;
import com.ixvavel.sixninexiu.common.util.LiveState;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvavel.sixninexiu.setting.EffectSettingManager;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 手机直播间的播放页（MBLiveRoomActivity 的 "CLASSFRAMENT"）：参数 "bundle" 中 "mb_anchor" 为主播
 * （AnchorInfo），可另带 "roomId"、"roomType"。进入房间后播放主播的流，上面叠放聊天层
 * MbLiveRoomFragment，并把聊天服务器的每条消息交给它；主播未开播时显示 EmptyLiveRoomFragment。
 */
public class MbLiveRoomFragment2 extends Fragment implements MbLiveRoomFragmentView, View.OnClickListener {
	private static final String TAG = "MbLiveRoomFragment2";
	private static final String CHAT_TAG = "mb_liveroom_chat";

	/**
	 * Parallel to MORE_MENU_NAMES by index. Each icon's resource id also serves as the item id
	 * that is passed to the chat layer.
	 */
	private static final int[] MORE_MENU_ICONS = {R.drawable.live_more_broadcast, R.drawable.live_more_song,
			R.drawable.live_more_guard, R.drawable.live_more_edit, R.drawable.live_more_charge,
			R.drawable.live_more_shop, R.drawable.live_more_service, R.drawable.ns_live_more_netchek};
	private static final String[] MORE_MENU_NAMES = {"喇叭", "点歌", "守护", "修改昵称", "充值", "商城", "客服中心", "网络诊断"};

	private AnchorInfo anchorInfo;
	private String roomId;
	private int roomType;
	private RoomInfo roomInfo;

	private View rootView;
	private IjkVideoView videoView;
	private IjkVideoView pkVideoView;
	private View pkVideoLayout;
	private ImageView posterImage;
	private View emptyLayout;
	private LinearLayout drawerLayout;
	private MbLiveRoomFragment chatFragment;
	private EffectSettingManager effectSettingManager;
	private String streamUrl;
	/**
	 * Set before the first enterRoom, so a later onActivityCreated on the same instance does not
	 * enter the room again.
	 */
	private boolean entered = false;
	/**
	 * Set first in onDestroy. The async callbacks and chatHandler check it before touching views
	 * or the chat layer.
	 */
	private boolean destroyed = false;

	/** 聊天服务器的消息（ChatHandler 发来）：转给聊天层 */
	private final Handler chatHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (!destroyed && chatFragment != null) {
				chatFragment.handleRoomMessage(msg);
			}
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments become an empty bundle, so anchorInfo and roomId may be null here;
		// enterRoom handles an empty roomId.
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		anchorInfo = (AnchorInfo) args.getSerializable("mb_anchor");
		roomId = args.getString("roomId");
		if (TextUtils.isEmpty(roomId) && anchorInfo != null) {
			roomId = anchorInfo.getRid();
		}
		// An explicit roomType argument wins; otherwise the anchor's own type is used if it is
		// non-zero, and 6 if not.
		roomType = args.getInt("roomType", anchorInfo != null && anchorInfo.getRoomType() != 0 ? anchorInfo.getRoomType() : 6);
		effectSettingManager = new EffectSettingManager(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.mb_liveroom_layout, container, false);
		videoView = (IjkVideoView) rootView.findViewById(R.id.mb_video_view);
		pkVideoView = (IjkVideoView) rootView.findViewById(R.id.mb_pk_video_view);
		pkVideoLayout = rootView.findViewById(R.id.fl_pk_video);
		posterImage = (ImageView) rootView.findViewById(R.id.iv_liveroom_poster);
		emptyLayout = rootView.findViewById(R.id.fl_liveroom_empty);
		drawerLayout = (LinearLayout) rootView.findViewById(R.id.ll_liveroom_drawer);
		rootView.findViewById(R.id.iv_liveroom_close).setOnClickListener(this);
		drawerLayout.setOnClickListener(this);
		buildMoreMenu(inflater);
		if (anchorInfo != null && !TextUtils.isEmpty(anchorInfo.getPhonehallposter())) {
			ImageLoader.getInstance().displayImage(anchorInfo.getPhonehallposter(), posterImage);
		}
		// The poster covers the video until the first frame renders. Returning false does not
		// claim the event.
		videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
					posterImage.setVisibility(View.GONE);
				}
				return false;
			}
		});
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A chat layer already restored by the child fragment manager is reused instead of adding
		// a second one.
		chatFragment = (MbLiveRoomFragment) getChildFragmentManager().findFragmentByTag(CHAT_TAG);
		if (chatFragment == null) {
			chatFragment = MbLiveRoomFragment.newInstance(roomId, roomType);
			// commitNow attaches the chat layer synchronously, so setChatListener and the enter
			// callback can use it straight away.
			getChildFragmentManager().beginTransaction().add(R.id.fl_liveroom_chat, chatFragment, CHAT_TAG).commitNow();
		}
		chatFragment.setChatListener(this);
		if (!entered) {
			entered = true;
			enterRoom();
		}
	}

	private void buildMoreMenu(LayoutInflater inflater) {
		for (int i = 0; i < MORE_MENU_ICONS.length; i++) {
			View item = inflater.inflate(R.layout.item_live_more_menu, drawerLayout, false);
			((ImageView) item.findViewById(R.id.iv_more_menu_icon)).setImageResource(MORE_MENU_ICONS[i]);
			((TextView) item.findViewById(R.id.tv_more_menu_name)).setText(MORE_MENU_NAMES[i]);
			// The icon resource id is captured as this item's id for onMoreMenuItem.
			final int id = MORE_MENU_ICONS[i];
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					drawerLayout.setVisibility(View.GONE);
					if (chatFragment != null) {
						chatFragment.onMoreMenuItem(id);
					}
				}
			});
			drawerLayout.addView(item);
		}
	}

	/**
	 * 进入房间：成功后把房间交给聊天层、连上聊天服务器，主播在播时开始播放。
	 */
	private void enterRoom() {
		if (TextUtils.isEmpty(roomId)) {
			ToastUtil.show(getActivity(), "房间信息有误");
			finish();
			return;
		}
		// enterInProgress is a shared static flag, cleared in both callbacks whether or not this
		// fragment is still alive.
		LiveState.enterInProgress = true;
		LiveState.enterRoom(roomId, new EnterRoomCallback() {
			@Override
			public void onSuccess(EnterRoomResultInfo result) {
				LiveState.enterInProgress = false;
				if (destroyed) {
					return;
				}
				// Room info reaches the chat layer before the chat connection starts, so the room
				// is already known when messages arrive.
				roomInfo = result.getData();
				chatFragment.setRoomInfo(roomInfo);
				if (isLive()) {
					streamUrl = buildStreamUrl(roomInfo);
					play(videoView, streamUrl);
				} else {
					showEmptyRoom();
				}
				LiveChatManager chat = LiveChatManager.getInstance();
				chat.init(NineShowApplication.mUserBase, chatHandler, roomInfo);
				chat.connectServer();
			}

			@Override
			public void onError(String code, String message) {
				LiveState.enterInProgress = false;
				LogUtil.log(TAG, "enterRoom " + code + " " + message);
				if (!destroyed) {
					ToastUtil.show(getActivity(), message);
					finish();
				}
			}
		});
	}

	/** 主播在播（房间状态 1） */
	private boolean isLive() {
		// Reads roomInfo, so this may only be called after a successful enter.
		return roomInfo.getStatus() == 1;
	}

	/** 拉流地址：视频域名 + 流名（没有流名时用房间号） */
	private static String buildStreamUrl(RoomInfo room) {
		String domain = room.getVideo_domain() == null ? "" : room.getVideo_domain();
		String flow = TextUtils.isEmpty(room.getVideo_flow()) ? String.valueOf(room.getRid()) : room.getVideo_flow();
		return domain.endsWith("/") ? domain + flow : domain + "/" + flow;
	}

	private void play(IjkVideoView player, String url) {
		player.setVideoPath(url);
		player.start();
	}

	private void showEmptyRoom() {
		videoView.stopPlayback();
		emptyLayout.setVisibility(View.VISIBLE);
		// The empty-room child is added only once. commitAllowingStateLoss lets this run from the
		// network callback even after the state has been saved.
		if (getChildFragmentManager().findFragmentById(R.id.fl_liveroom_empty) == null) {
			getChildFragmentManager().beginTransaction().add(R.id.fl_liveroom_empty, new EmptyLiveRoomFragment()).commitAllowingStateLoss();
		}
	}

	public RoomInfo getRoomInfo() {
		return roomInfo;
	}

	public MbLiveRoomFragment getChatFragment() {
		return chatFragment;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	/** 返回键：先关聊天层的输入框和面板，再关更多菜单；都没有时交给页面（退出房间） */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// An open more-menu drawer takes the back key first. Otherwise the chat layer's
		// handleBackKey result is returned, or false when there is no chat layer.
		if (keyCode == KeyEvent.KEYCODE_BACK && drawerLayout != null && drawerLayout.getVisibility() == View.VISIBLE) {
			drawerLayout.setVisibility(View.GONE);
			return true;
		}
		return chatFragment != null && chatFragment.handleBackKey(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_liveroom_close) {
			if (chatFragment != null) {
				// Closing goes through the chat layer when it exists, and the activity is finished
				// directly only without one.
				chatFragment.closeRoom();
			} else {
				finish();
			}
		} else if (v == drawerLayout) {
			drawerLayout.setVisibility(View.GONE);
		}
	}

	private void finish() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// isStopPlay is set on every resume, so the next onStop stops playback unless the flag is
		// cleared before leaving.
		if (getActivity() instanceof MBLiveRoomActivity) {
			((MBLiveRoomActivity) getActivity()).isStopPlay = true;
		}
		// Restarts playback that onStop stopped, but not while the empty-room view is showing.
		if (streamUrl != null && !videoView.isPlaying() && emptyLayout.getVisibility() != View.VISIBLE) {
			play(videoView, streamUrl);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// 从房间去商城等页面时（isStopPlay 为 false）继续播放
		if (!(getActivity() instanceof MBLiveRoomActivity) || ((MBLiveRoomActivity) getActivity()).isStopPlay) {
			videoView.stopPlayback();
		}
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		// Drops chat messages still queued so that none reach the chat layer after teardown.
		chatHandler.removeCallbacksAndMessages(null);
		// The chat connection is a singleton, released here so it does not outlive the room.
		LiveChatManager.getInstance().release();
		if (videoView != null) {
			videoView.release(true);
		}
		if (pkVideoView != null) {
			pkVideoView.release(true);
		}
		super.onDestroy();
	}

	// region MbLiveRoomFragmentView

	@Override
	public void playStreamFresh(String url) {
		// Replaces the stored stream URL, hides the empty-room view and restarts the main player
		// on the new URL.
		if (TextUtils.isEmpty(url) || videoView == null) {
			return;
		}
		streamUrl = url;
		emptyLayout.setVisibility(View.GONE);
		videoView.stopPlayback();
		play(videoView, url);
	}

	@Override
	public void animateVideoLayout(boolean fullScreen, ImageView screenModeButton, boolean animate) {
		if (rootView == null) {
			return;
		}
		View video = rootView.findViewById(R.id.fl_liveroom_video);
		ViewGroup.LayoutParams params = video.getLayoutParams();
		if (fullScreen) {
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			((FrameLayout.LayoutParams) params).topMargin = 0;
		} else {
			// Outside full screen the video is 3/4 of the screen width tall, so 1080 wide gives
			// 810. The casts assume the video container sits in a FrameLayout.
			params.height = NineShowApplication.getScreenWidth(getActivity()) * 3 / 4;
			((FrameLayout.LayoutParams) params).topMargin = (int) getResources().getDimension(R.dimen.mb_live_video_margin_top);
		}
		video.setLayoutParams(params);
	}

	@Override
	public void bindBackButton() {
		// Restarts the main stream from the stored room info, which is null until the room has
		// been entered.
		if (roomInfo != null) {
			playStreamFresh(buildStreamUrl(roomInfo));
		}
	}

	@Override
	public void showPkVideo(PKAnchorInfo pkAnchorInfo, String url) {
		if (pkVideoLayout == null || TextUtils.isEmpty(url)) {
			return;
		}
		pkVideoLayout.setVisibility(View.VISIBLE);
		play(pkVideoView, url);
	}

	@Override
	public void hidePkVideo() {
		// Only a visible PK player is stopped and hidden.
		if (pkVideoLayout != null && pkVideoLayout.getVisibility() == View.VISIBLE) {
			pkVideoView.stopPlayback();
			pkVideoLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void openDrawer() {
		if (drawerLayout != null) {
			drawerLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public EffectSettingManager getEffectSettingManager() {
		return effectSettingManager;
	}

	// endregion
}
