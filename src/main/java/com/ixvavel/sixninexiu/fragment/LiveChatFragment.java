/*
 * Builds a two-page chat panel for a live room: page 0 lists public messages and page 1 lists
 * private ones, both inflated from the same layout and shown through a ViewPager. The host calls
 * setChatType and setListener before the view is created, because initViews reads chatType to
 * choose the header widgets and hands the listener to the input manager. initAdapters then seeds
 * each list with one placeholder message. addMessage sorts incoming messages into the two lists by
 * message id and refreshes the matching adapter. Page swipes, header taps and touches on the
 * message area call back into the FaceHost listener, which holds the selected user, the private
 * chat target and the input panel.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.ChatMessageAdapter2;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.stats.StatsReporter;
import com.ixvavel.sixninexiu.common.util.AppInitHelper;
import com.ixvavel.sixninexiu.common.util.ChatInputManager;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.FaceHost;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.view.waveview.WaveView;

import java.util.ArrayList;
import java.util.List;

public class LiveChatFragment extends Fragment implements OnClickListener {
	private static final String TAG = "LiveChatFragment";
	public ViewPager viewPager;
	/**
	 * Each list is capped in addMessage: once it holds 100 entries it is cleared before the next
	 * add, so it always holds between 1 and 100 messages after an add.
	 */
	private List<ChatMessage> publicMessages = new ArrayList<ChatMessage>();// 公聊消息队列
	private List<ChatMessage> privateMessages = new ArrayList<ChatMessage>();// 私聊消息队列
	private View rootView;

	private ChatMessageAdapter2 publicAdapter;
	private ChatMessageAdapter2 privateAdapter;

	private ListView publicListView;
	private ListView privateListView;
	private RelativeLayout page0View;
	private List<RelativeLayout> pageViews = new ArrayList<RelativeLayout>();
	private ChatInputManager inputManager;
	private WaveView waveViewPage0;
	private RelativeLayout page1View;
	private WaveView waveViewPage1;
	private FrameLayout flHearPage0;
	private FrameLayout flHearPage1;
	private TextView cumTextPage0;
	private TextView cumTextPage1;
	private TextView titleTextPage0;
	private TextView titleTextPage1;
	private ImageView tabIconPage0;
	private ImageView tabIconPage1;
	private AppInitHelper chatHelper;

	/**
	 * Index of the selected pager page; it is updated only when a listener is set, and
	 * isOnSecondPage compares it against 0.
	 */
	public int currentIndex;
	private FrameLayout toolBottomPage1;
	private FrameLayout toolBottomPage0;
	/**
	 * Read once in initViews: 0 shows the audience header with the running total, 1 and 2 show a
	 * tab icon and title. In onClick, 1 opens the multi-mic list and 2 opens the bet panel.
	 */
	private int chatType;

	private FaceHost listener;
	/**
	 * Last total passed to updateProgress, kept so the audience list opened in onClick can show
	 * it.
	 */
	private int cumulativeValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.ns_chat_layout, container, false);
		initViews(rootView);
		return rootView;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public void setListener(FaceHost listener) {
		this.listener = listener;
	}

	/**
	 * Both pages come from the same layout resource, so their child views share ids; each page's
	 * widgets are looked up on its own inflated root, never on rootView.
	 */
	private void initViews(View rootView) {
		pageViews.clear();
		viewPager = (ViewPager) rootView.findViewById(R.id.chat_viewpager);
		// The listener is passed here, so it must already be set through setListener; otherwise
		// the input manager is built with a null listener.
		inputManager = new ChatInputManager(getActivity(), rootView, listener);
		page0View = (RelativeLayout) getActivity().getLayoutInflater().inflate(
				R.layout.live_chat_list, null);
		waveViewPage0 = (WaveView) page0View.findViewById(R.id.wave_view);
		flHearPage0 = (FrameLayout) page0View.findViewById(R.id.fl_hear);
		toolBottomPage0 = (FrameLayout) page0View
				.findViewById(R.id.fl_tool_bottom);
		cumTextPage0 = (TextView) page0View.findViewById(R.id.tv_hear_cum);
		titleTextPage0 = (TextView) page0View.findViewById(R.id.tv_yazhu_title);
		tabIconPage0 = (ImageView) page0View.findViewById(R.id.iv_tab_type);
		publicListView = (ListView) page0View.findViewById(R.id.live_chat_list);

		page1View = (RelativeLayout) getActivity().getLayoutInflater().inflate(
				R.layout.live_chat_list, null);
		waveViewPage1 = (WaveView) page1View.findViewById(R.id.wave_view);
		flHearPage1 = (FrameLayout) page1View.findViewById(R.id.fl_hear);
		toolBottomPage1 = (FrameLayout) page1View
				.findViewById(R.id.fl_tool_bottom);
		cumTextPage1 = (TextView) page1View.findViewById(R.id.tv_hear_cum);
		titleTextPage1 = (TextView) page1View.findViewById(R.id.tv_yazhu_title);
		tabIconPage1 = (ImageView) page1View.findViewById(R.id.iv_tab_type);
		privateListView = (ListView) page1View.findViewById(R.id.live_chat_list);

		// Any chatType other than 0, 1 or 2 leaves the layout's default visibility and text
		// unchanged.
		if (chatType == 0) {// 主聊天室
			flHearPage0.setVisibility(View.VISIBLE);
			cumTextPage0.setVisibility(View.VISIBLE);
			tabIconPage0.setVisibility(View.GONE);
			titleTextPage0.setVisibility(View.GONE);

			flHearPage1.setVisibility(View.VISIBLE);
			cumTextPage1.setVisibility(View.VISIBLE);
			tabIconPage1.setVisibility(View.GONE);
			titleTextPage1.setVisibility(View.GONE);
		} else if (chatType == 1) {// 多麦
			flHearPage0.setVisibility(View.GONE);
			cumTextPage0.setVisibility(View.GONE);
			tabIconPage0.setVisibility(View.VISIBLE);
			titleTextPage0.setVisibility(View.VISIBLE);

			flHearPage1.setVisibility(View.GONE);
			cumTextPage1.setVisibility(View.GONE);
			tabIconPage1.setVisibility(View.VISIBLE);
			titleTextPage1.setVisibility(View.VISIBLE);

			titleTextPage0.setText("多麦");
			titleTextPage1.setText("多麦");
			tabIconPage0.setImageResource(R.drawable.iv_tab_mic);
			tabIconPage1.setImageResource(R.drawable.iv_tab_mic);
		} else if (chatType == 2) {// 押注
			flHearPage0.setVisibility(View.GONE);
			cumTextPage0.setVisibility(View.GONE);
			tabIconPage0.setVisibility(View.VISIBLE);
			titleTextPage0.setVisibility(View.VISIBLE);

			flHearPage1.setVisibility(View.GONE);
			cumTextPage1.setVisibility(View.GONE);
			tabIconPage1.setVisibility(View.VISIBLE);
			titleTextPage1.setVisibility(View.VISIBLE);

			titleTextPage0.setText("押注");
			titleTextPage1.setText("押注");
			tabIconPage0.setImageResource(R.drawable.iv_tab_yazhu);
			tabIconPage1.setImageResource(R.drawable.iv_tab_yazhu);
		}

		// Both pages register the same handler; onClick tells the views apart only by id, so a tap
		// on either page's header does the same thing.
		flHearPage0.setOnClickListener(this);
		flHearPage1.setOnClickListener(this);
		tabIconPage0.setOnClickListener(this);
		tabIconPage1.setOnClickListener(this);

		pageViews.add(page0View);
		pageViews.add(page1View);
		// The pager reuses the two views inflated above instead of inflating new ones. destroyItem
		// detaches a page and instantiateItem attaches the same instance again, so list state and
		// scroll position survive swipes. isViewFromObject compares by identity because the page
		// object is the view itself.
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(pageViews.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pageViews.get(position));
				return pageViews.get(position);
			}
		});

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Nothing runs here until a listener is set, including the update of currentIndex.
				if(listener != null){
					currentIndex = arg0;
					LogUtil.log("chat_viewpager", "currentIndex" + currentIndex);
					listener.onChatPageSelected(currentIndex);
					// Page 0 points the input at the listener's selected user. Page 1 makes that
					// user the private chat target. A selected user with uid 0 is replaced by a
					// UserBase built from the room's artist uid and nickname, for example an
					// artist uid of "123" becomes Long 123.
					if (currentIndex == 0) {
						if(getInputManager() != null && listener.getSelectedUser() != null){
							getInputManager().setChatTarget(listener.getSelectedUser());
						}
					}else {
						if(listener.getSelectedUser() != null){
							if (listener.getSelectedUser().getUid() == 0) {
								listener.setPrivateChatUser(new UserBase(Long.valueOf(listener.getRoomInfo().getArtistuid()), listener.getRoomInfo().getNickname()));
							}else {
								listener.setPrivateChatUser(listener.getSelectedUser());
							}
							if (getInputManager() != null) {
								getInputManager().setChatTarget(listener.getPrivateChatUser());
							}
						}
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

		// While the input panel is open, a touch on the message area is consumed and never reaches
		// the list. The root layout is told to stop its ancestors from intercepting, and the soft
		// keyboard is hidden. When the panel is closed, interception is allowed again and the
		// touch passes through because false is returned.
		page0View.findViewById(R.id.click).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (listener.isInputPanelOpen()) {
					listener.getRootLayout().requestDisallowInterceptTouchEvent(true);
					CommonUtils.hideSoftInput(getActivity());
					// 如果键盘正在显示,则只隐藏键盘
					if (!isKeyboardShown()) {
						listener.closeInputPanel();
					}
					return true;
				} else {
					listener.getRootLayout().requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
		});
		
		// Same handling as page 0, so a touch on either page dismisses the input the same way.
		page1View.findViewById(R.id.click).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (listener.isInputPanelOpen()) {
					listener.getRootLayout().requestDisallowInterceptTouchEvent(true);
					CommonUtils.hideSoftInput(getActivity());
					// 如果键盘正在显示,则只隐藏键盘
					if (!isKeyboardShown()) {
						listener.closeInputPanel();
					}
					return true;
				} else {
					listener.getRootLayout().requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
		});
		chatHelper = AppInitHelper.getInstance();

	}

	/**
	 * Uses INVISIBLE rather than GONE, so the bottom tool area keeps its space in the layout when
	 * hidden.
	 */
	public void setToolbarVisible(boolean visible) {
		if (toolBottomPage0 != null) {
			toolBottomPage0.setVisibility(visible ? View.VISIBLE
					: View.INVISIBLE);
		}
		if (toolBottomPage1 != null) {
			toolBottomPage1.setVisibility(visible ? View.VISIBLE
					: View.INVISIBLE);
		}
	}

	private boolean pkMode = false;
	/**
	 * Mode 1 switches both headers to the PK list tab and sets pkMode, which onClick reads. Any
	 * other mode restores the multi-mic tab, whatever chatType is. The header views are used
	 * without null checks, so this needs onCreateView to have run.
	 */
	public void setTabMode(int mode) {
		if (mode == 1) {
			pkMode = true;
			flHearPage0.setVisibility(View.GONE);
			cumTextPage0.setVisibility(View.GONE);
			tabIconPage0.setVisibility(View.VISIBLE);
			titleTextPage0.setVisibility(View.VISIBLE);

			flHearPage1.setVisibility(View.GONE);
			cumTextPage1.setVisibility(View.GONE);
			tabIconPage1.setVisibility(View.VISIBLE);
			titleTextPage1.setVisibility(View.VISIBLE);

			titleTextPage0.setText("榜单");
			titleTextPage1.setText("榜单");
			tabIconPage0.setImageResource(R.drawable.iv_tab_pk);
			tabIconPage1.setImageResource(R.drawable.iv_tab_pk);
		}else {
			pkMode = false;
			flHearPage0.setVisibility(View.GONE);
			cumTextPage0.setVisibility(View.GONE);
			tabIconPage0.setVisibility(View.VISIBLE);
			titleTextPage0.setVisibility(View.VISIBLE);

			flHearPage1.setVisibility(View.GONE);
			cumTextPage1.setVisibility(View.GONE);
			tabIconPage1.setVisibility(View.VISIBLE);
			titleTextPage1.setVisibility(View.VISIBLE);

			titleTextPage0.setText("多麦");
			titleTextPage1.setText("多麦");
			tabIconPage0.setImageResource(R.drawable.iv_tab_mic);
			tabIconPage1.setImageResource(R.drawable.iv_tab_mic);
		}
	}
	
	/**
	 * The null check on each wave view also guards its counter text, since both are set together
	 * in initViews; calls made before the view exists only record the total.
	 */
	public void updateProgress(int process, int cumulativeValue) {
		this.cumulativeValue = cumulativeValue;
		if (waveViewPage0 != null) {
			waveViewPage0.setProgress(process);
			cumTextPage0.setText("" + cumulativeValue);
		}

		if (waveViewPage1 != null) {
			waveViewPage1.setProgress(process);
			cumTextPage1.setText("" + cumulativeValue);
		}
	}

	/**
	 * 根据 userBase 是否为空设置公聊和私聊的默认提示消息
	 *
	 */
	public void initAdapters(UserBase userBase) {
		// Without an activity no string resources can be read, so the call does nothing, and the
		// old lists and adapters stay as they were.
		if(getActivity() != null){
			ChatMessage publicChatMsg = new ChatMessage();
			ChatMessage privatechatMag = new ChatMessage();
			if (publicMessages != null) {
				this.publicMessages.clear();
			}
			if (this.privateMessages != null) {
				this.privateMessages.clear();
			}
			// Placeholder ids pair up with the routing in addMessage: with no user, public gets -1
			// and private gets -3; with a user, public gets -4 and private gets -2. That keeps -3
			// and -2 in the private list and -1 and -4 in the public list if they come through
			// addMessage.
			if (userBase == null) {
				publicChatMsg.setMsgId(-1);
				publicChatMsg.setContent(getActivity().getString(
						R.string.live_chat_item_text_default3));
				publicMessages.add(publicChatMsg);
			} else {
				publicChatMsg.setContent(getActivity().getString(
						R.string.live_chat_item_text_default1));
				publicChatMsg.setMsgId(-4);
				publicMessages.add(publicChatMsg);
			}

			if (userBase == null) {
				privatechatMag.setMsgId(-3);
				privatechatMag.setContent(getActivity().getString(
						R.string.live_chat_item_text_default2));
				privateMessages.add(privatechatMag);
			} else {
				privatechatMag.setContent(getActivity().getString(
						R.string.live_chat_item_text_default1));
				privatechatMag.setMsgId(-2);
				privateMessages.add(privatechatMag);
			}
			// The last argument tells the adapter which list it draws: false for public, true for
			// private.
			publicAdapter = new ChatMessageAdapter2(getActivity(), publicMessages, chatHelper,
					getView(), listener, false);
			privateAdapter = new ChatMessageAdapter2(getActivity(), privateMessages, chatHelper,
					getView(), listener, true);

			publicListView.setAdapter(publicAdapter);
			privateListView.setAdapter(privateAdapter);

		}

	}

	/**
	 * 更新数据源
	 * 
	 * @param message
	 */
	public synchronized void addMessage(ChatMessage message) {
		// If either list is missing, both are recreated and rebound, and the incoming message is
		// dropped because the method returns.
		if (publicMessages == null || privateMessages == null) {
			LogUtil.log("ChatFragment", "publicChatMsg 被销毁");
			publicMessages = new ArrayList<ChatMessage>();
			privateMessages = new ArrayList<ChatMessage>();
			publicAdapter = new ChatMessageAdapter2(getActivity(), publicMessages, chatHelper,
					getView(), listener, false);
			privateAdapter = new ChatMessageAdapter2(getActivity(), privateMessages, chatHelper,
					getView(), listener, true);
			if (publicListView != null && privateListView != null) {
				publicListView.setAdapter(publicAdapter);
				privateListView.setAdapter(privateAdapter);
			}
			return;
		} else {
			// Lists without list views mean the view is gone; the message is dropped and a
			// low-memory toast asks the user to restart the app.
			if (publicListView == null || privateListView == null) {
				LogUtil.log("ChatFragment", "publicListView 被销毁");
				ToastUtil
						.show(getContext(),
								"你的手机内存空间不足，为了不影响你的娱乐体验，请关闭软件后重新启动");
				return;
			}
		}

		// Routing by message id: the private ids are appended to the private list and the method
		// returns. 1001 falls through to the public path unless its stealth card value is 1. The
		// listed public ids fall through as well, and any other id is ignored.
		switch (message.getMsgId()) {
		case -6:
		case -3:
		case -2:
		case 4:
		case 35:// 私聊消息
			// With 100 messages already in the list, the 101st add first clears it, leaving that
			// message as the only entry.
			if (privateMessages != null && privateMessages.size() >= 100) {
				privateMessages.clear();
			}
			privateMessages.add(message);
			if (privateAdapter == null) {
				LogUtil.log("ChatFragment", "privateChatAdapter 被销毁");
				privateAdapter = new ChatMessageAdapter2(getActivity(), privateMessages,
						chatHelper, getView(), listener, true);
				privateListView.setAdapter(privateAdapter);
			}
			privateAdapter.notifyDataSetChanged();
			CommonUtils.scrollListToPosition("ChatFragment", privateListView,
					privateMessages.size() - 1);
			return;
		case 1001:
			if (message.getStealthCard() == 1) {
				return;
			}
			break;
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
		case 1100:// 公聊消息
			break;
		default:
			return;
		}

		// The && operators bind tighter than ||, so only id 8 carrying one of the four listed gid
		// values is kept out of the public list; every other id passes.
		if (message.getMsgId() != 8 || message.getGid() != 2000084 && message.getGid() != 2000085
				&& message.getGid() != 2000086 && message.getGid() != 2000240) {
			// A non-empty type must parse to a value from 1 to 6 or the message is dropped; an
			// empty or null type passes. A non-numeric type makes Integer.valueOf throw
			// NumberFormatException.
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
			if (publicMessages != null && publicMessages.size() >= 100) {
				publicMessages.clear();
			}
			publicMessages.add(message);
			if (publicAdapter == null) {
				LogUtil.log("ChatFragment", "publicChatAdapter 被销毁");
				publicAdapter = new ChatMessageAdapter2(getActivity(), publicMessages,
						chatHelper, getView(), listener, false);
				publicListView.setAdapter(publicAdapter);
			}
			publicAdapter.notifyDataSetChanged();
			// Scrolls to the index of the message just added, so the newest public message is
			// always the one shown.
			CommonUtils.scrollListToPosition("ChatFragment", publicListView,
					publicMessages.size() - 1);
		}
	}

	/**
	 * Unlike getInputManager, this does not recreate the manager, so it relies on initViews having
	 * run.
	 */
	public boolean isInputShowing() {
		return inputManager.isShowing();
	}

	/**
	 * Rebuilds the manager on demand from the saved rootView and the current listener when the
	 * field is null.
	 */
	public ChatInputManager getInputManager() {
		if(inputManager != null ){
			return inputManager;
		}
		LogUtil.log("LiveChatFragment", "inputManager  被回收 ");
		inputManager = new ChatInputManager(getActivity(), rootView, listener);
		return inputManager;
	}

	public boolean isKeyboardShown() {
		return inputManager != null && inputManager.isSoftInputShown();
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	public boolean isOnSecondPage() {
		return currentIndex != 0;
	}

	/**
	 * Posting delays setSelection until the list has handled the pending data change, so it lands
	 * on the true last row.
	 */
	public void scrollToBottom() {
		if (publicListView != null && publicListView.getAdapter() != null
				&& publicMessages != null) {
			publicListView.post(new Runnable() {
				public void run() {
					publicListView.setSelection(publicMessages.size() - 1);
				}
			});
		}
		if (privateListView != null && privateListView.getAdapter() != null
				&& privateMessages != null) {
			privateListView.post(new Runnable() {

				@Override
				public void run() {
					privateListView.setSelection(privateMessages.size() - 1);
				}
			});
		}
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	/**
	 * 输入时（键盘或输入面板开着）锁住公聊/私聊两页的左右滑动，收起后恢复。需在 onCreateView 之后调用。
	 */
	public void setTabsEnabled(boolean enabled) {
		if (viewPager == null) {
			return;
		}
		if (enabled) {
			// A null listener gives the pager back its normal touch handling; the listener set
			// otherwise returns true for every event, so swipes never reach the pager.
			viewPager.setOnTouchListener(null);
		} else {
			viewPager.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_hear://听众列表
			// Both header actions ask for login first and do nothing else while the user is logged
			// out.
			if (!NineShowApplication.mAccountManager.isLoggedIn()) {
				CommonUtils.showLoginDialog(
						(Activity) getContext(),
						NineShowApplication.applicationContext.getResources().getString(
								R.string.live_login_gift));
			}else {
				if(listener.getAudienceHelper() != null) {
					// Both page header views are passed along with the stored total, so the
					// audience list can work with either page's header.
					listener.getAudienceHelper().showAudienceList(flHearPage0, flHearPage1, cumulativeValue, listener.getRoomId());
				}
				StatsReporter.onEvent("90001");
			}
			break;
		case R.id.iv_tab_type://多麦或押注
			if (!NineShowApplication.mAccountManager.isLoggedIn()) {
				CommonUtils.showLoginDialog(
						(Activity) getContext(),
						NineShowApplication.applicationContext.getResources().getString(
								R.string.live_login_audience));
			}else {
				// These branches cast the listener to DeluxeRoomLiveFragment, so they need the
				// object passed to setListener to be one. The bet panel branch uses only the
				// FaceHost interface.
				if (pkMode) {
					((DeluxeRoomLiveFragment) listener).showPkPanel();
				}else {
					if (chatType == 1) {
						((DeluxeRoomLiveFragment) listener).showMultiMicList();
					}else if (chatType == 2){
						listener.openBetPanel();
					}
				}
			}

			break;
		default:
			break;
		}
	}



}
