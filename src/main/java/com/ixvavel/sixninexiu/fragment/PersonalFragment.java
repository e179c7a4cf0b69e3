/*
 * Builds the personal tab screen. The header shows avatar, nickname, wallet text, wealth level
 * icon and a horizontal badge strip. Below it sits a non-swipeable three-page pager driven by
 * three tab buttons. On each resume the header is redrawn from the shared
 * NineShowApplication.mUserBase, the settings marker is refreshed, the last tab is reselected, and
 * a user-info request starts whose success copies server fields into mUserBase and redraws.
 * Logged-in users fetch their own badges, which reach the views through messageHandler; logged-out
 * users see cached badge URLs or trigger a system-badge fetch that fills that cache.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.EditUserInfoActivity;
import com.ixvavel.sixninexiu.activity.NewerTaskActivity;
import com.ixvavel.sixninexiu.activity.SettingActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.BadgeListAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.Badge;
import com.ixvavel.sixninexiu.bean.BadgesData;
import com.ixvavel.sixninexiu.bean.BadgesResult;
import com.ixvavel.sixninexiu.bean.TaskBadge;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.bean.UserInfoResult;
import com.ixvavel.sixninexiu.broadcast.EventBus;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.AccountManager;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.view.widget.HorizontalListView;
import com.ixvavel.sixninexiu.login.AccountChangeListener;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.login.LoginErrorHandler;
import com.ixvavel.sixninexiu.pay.ZhifuActivity;
import com.ixvavel.sixninexiu.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Also serves as click listener for every header and tab view bound in bindViews, and through
 * ReceiverFragment receives the badge-refresh broadcast handled in onReceive.
 */
public class PersonalFragment extends ReceiverFragment implements View.OnClickListener {
	
	/**
	 * Inflated once and kept across view re-creation; onDestroyView detaches it from its old
	 * parent so onCreateView can return the same tree again.
	 */
	private View rootView;
	
	private TextView tvPersonalCenter;
	private TextView attentionText;
	private TextView historyText;
	
	private View personalCenterLine,personalAttentionLine,personalHistoryLine;
	
	private NoScrollViewPager viewPager;
	private LoginErrorHandler loginErrorHandler;
	
	/**
	 * Pager pages indexed by tab position 0 to 2; the adapter's getItem returns these instances
	 * instead of creating new ones, so they must be filled before setAdapter is called.
	 */
	private Fragment[] fragments = new Fragment[3];
    private PersonalCenterFragment personalInfoFragment;
    private AttentionFragment attentionFragment;
    private HistoryFragment historyFragment;

	private TextView nickNameText;
	
	/**
	 * Wallet formatting thresholds used by updateUserInfoViews: amounts from TEN_THOUSAND up to
	 * and including HUNDRED_MILLION are shown in units of ten thousand, larger ones in units of a
	 * hundred million.
	 */
	public static final long TEN_THOUSAND = 10000;
	public static final long HUNDRED_MILLION = 100000000;

	private TextView goldText;
	private ImageView avatarView;

	private ImageView levelIcon;

	private AccountChangeListener accountListener;

	private RelativeLayout historyLayout;
	private RelativeLayout attentionLayout;
	private RelativeLayout personalCenterLayout;

	private View settingFlag;
	/**
	 * Last selected tab; onResume reselects it so title colors, underline and pager page come back
	 * after the screen is left and reopened.
	 */
	private int currentTab;
	
	private static final int DEFAULT_TAB = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginErrorHandler = new LoginErrorHandler();
		// Registered with the application-wide account manager, so login and logout elsewhere
		// redraw this header.
		accountListener = new AccountChangeListener() {
			@Override
			public void onAccountChanged() {
				// Reads the AccountManager login flag rather than mUserBase to choose between the
				// logged-out placeholder and the wallet and level views.
				if (!AccountManager.isLoggedIn) {
					showLoggedOutState();
				} else {
					updateUserInfoViews();
				}
			}
		};
		NineShowApplication.getManager().addListener(accountListener);
		
		// Starting at 0 makes the first loadBadges call for a logged-in user fetch that user's
		// badges.
		badgeLoaded = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates and binds; later calls return the same tree with its bound
		// views, adapter and pager state intact.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_personal, container,
					false);
			bindViews(rootView);
		}
		return rootView;
	}
	

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A view that still has a parent cannot be added to another container, so the retained
		// root is detached here before onCreateView hands it out again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
	}

	@Override
	public void onDestroy() {
		// Removing the listener stops the application-wide manager from calling into this fragment
		// after it is destroyed.
		if (accountListener != null) {
			NineShowApplication.getManager().removeListener(accountListener);
		}
		super.onDestroy();
	}

	private void bindViews(View rootView) {
		avatarView = (ImageView) rootView.findViewById(R.id.imageButton_personal_icon);
		nickNameText = (TextView) rootView.findViewById(R.id.textView_personal_userName);
		badgeLayout = rootView.findViewById(R.id.ll_badge_view);
		badgeList = (HorizontalListView) rootView.findViewById(R.id.hlv_badge_list);
		avatarView.setOnClickListener(this);
		rootView.findViewById(R.id.ll_username_layout).setOnClickListener(
				this);
		rootView.findViewById(R.id.rl_account_wealth).setOnClickListener(this);
		rootView.findViewById(R.id.rl_task).setOnClickListener(this);
		rootView.findViewById(R.id.bt_settting).setOnClickListener(this);
		
		// The badge strip starts hidden; updateBadgeView shows it only once there are badge URLs
		// to display.
		badgeLayout.setVisibility(View.GONE);
		badgeLayout.setOnClickListener(this);
		badgeList.setOnClickListener(this);
		
		
		goldText = (TextView) rootView.findViewById(R.id.tv_account_nine_wealth);
		levelIcon = (ImageView) rootView.findViewById(R.id.icon_user_level);
		settingFlag = rootView.findViewById(R.id.setting_flag);
		
		personalCenterLayout = (RelativeLayout) rootView.findViewById(R.id.rl_personal_center);
		attentionLayout = (RelativeLayout) rootView.findViewById(R.id.rl_attention);
		historyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_history);
		tvPersonalCenter = (TextView) rootView.findViewById(R.id.tv_personal_center);
		attentionText = (TextView) rootView.findViewById(R.id.tv_attention_date);
		historyText = (TextView) rootView.findViewById(R.id.tv_personal_history);
		personalCenterLine = rootView.findViewById(R.id.personal_center_line);
		personalAttentionLine = rootView.findViewById(R.id.personal_attention_line);
		personalHistoryLine = rootView.findViewById(R.id.personal_history_line);
		
		personalCenterLayout.setOnClickListener(this);
		attentionLayout.setOnClickListener(this);
		historyLayout.setOnClickListener(this);
		
		
		// Pages are hosted by the child fragment manager so they belong to this fragment; swiping
		// is turned off, so pages change only through the tab buttons.
		viewPager = (NoScrollViewPager) rootView.findViewById(R.id.personal_viewPager);
        personalInfoFragment = new PersonalCenterFragment();
        personalInfoFragment.setCallback(this);
        attentionFragment = new AttentionFragment();
        historyFragment = new HistoryFragment();
        
        fragments[0] =  personalInfoFragment;
        fragments[1] =  attentionFragment;
        fragments[2] =  historyFragment;
        
        viewPager.setAdapter(new PersonalPagerAdapter(getChildFragmentManager()));
        viewPager.setNoScroll(true);
        // A limit of 3 with three pages keeps every page alive while the others are shown.
        viewPager.setOffscreenPageLimit(3);
        // Must follow setAdapter, since selectTab moves the pager and sizes the underline for the
        // default tab.
        selectTab(DEFAULT_TAB);
	}
	
	/**
	 * Colors the chosen title, records the position, resizes the underline and moves the pager; a
	 * position outside 0 to 2 leaves all titles in the normal color and the underlines as they
	 * were.
	 */
	public void selectTab(int position) {
		tvPersonalCenter.setTextColor(position == 0 ? getResources().getColor(
				R.color.public_selece_textcolor) : getResources().getColor(
				R.color.live_tab_title_normal));
		
		attentionText.setTextColor(position == 1 ? getResources().getColor(
				R.color.public_selece_textcolor) : getResources().getColor(
				R.color.live_tab_title_normal));
		
		historyText.setTextColor(position == 2 ? getResources().getColor(
				R.color.public_selece_textcolor) : getResources().getColor(
				R.color.live_tab_title_normal));
		
		currentTab = position;
		
		updateTabIndicator(position);
		viewPager.setCurrentItem(position);
		
	}
	
	/**
	 * The adapter is created on first show over the shared badgeUrls list and later only notified,
	 * so callers must change badgeUrls in place rather than replace it.
	 */
	private void updateBadgeView(boolean visible) {
		if (visible) {
			badgeLayout.setVisibility(View.VISIBLE);
			if (badgeAdapter == null) {
				badgeAdapter = new BadgeListAdapter(getActivity(), badgeUrls);
				badgeList.setAdapter(badgeAdapter);
			} else {
				badgeAdapter.notifyDataSetChanged();
			}
		} else {
			badgeLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns the prebuilt fragments array; getCount comes from the title array, so titles and
	 * fragments must stay the same length and order.
	 */
	public class PersonalPagerAdapter extends FragmentPagerAdapter{
		
		private String[] pageTitles = {"个人中心","关注","历史"};

		public PersonalPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pageTitles[position];
		}

		@Override
		public int getCount() {
			return pageTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			ViewGroup parent = (ViewGroup) container.getParent();
            if (parent != null) {
            parent.removeAllViews();;
            }
			super.destroyItem(container, position, object);
		}

	}
	
	/**
	 * Sizes the underline of the selected tab to its title width and hides the others.
	 */
	@SuppressLint("NewApi")
	public void updateTabIndicator(int position) {
		ViewGroup.LayoutParams layoutParams;
		switch (position) {
		case 0:
			layoutParams = personalCenterLine.getLayoutParams();
			// Width is the measured title width plus 8 dp converted by dip2px; if that conversion
			// gives 24 px, a 120 px title gets a 144 px underline. Inactive lines use INVISIBLE so
			// they keep their layout space.
			layoutParams.width = CommonUtils.getTextWidth(tvPersonalCenter, tvPersonalCenter.getText().toString()) + CommonUtils.dip2px(getActivity(), 8);
			personalCenterLine.setVisibility(View.VISIBLE);
			personalAttentionLine.setVisibility(View.INVISIBLE);
			personalHistoryLine.setVisibility(View.INVISIBLE);
			personalCenterLine.setLayoutParams(layoutParams);
			break;
		case 1:
			layoutParams = personalAttentionLine.getLayoutParams();
			layoutParams.width = CommonUtils.getTextWidth(attentionText, attentionText.getText().toString()) + CommonUtils.dip2px(getActivity(), 8);
			personalCenterLine.setVisibility(View.INVISIBLE);
			personalAttentionLine.setVisibility(View.VISIBLE);
			personalHistoryLine.setVisibility(View.INVISIBLE);
			personalAttentionLine.setLayoutParams(layoutParams);
			break;
		case 2:
			layoutParams = personalHistoryLine.getLayoutParams();
			layoutParams.width = CommonUtils.getTextWidth(historyText, historyText.getText().toString()) + CommonUtils.dip2px(getActivity(), 8);
			personalCenterLine.setVisibility(View.INVISIBLE);
			personalAttentionLine.setVisibility(View.INVISIBLE);
			personalHistoryLine.setVisibility(View.VISIBLE);
			personalHistoryLine.setLayoutParams(layoutParams);
			break;
		default:
			break;
		}
	}
	
	
	

	@Override
	public void onResume() {
		super.onResume();
		// Draws from data already held in mUserBase at once; fetchUserInfo then refreshes the same
		// views when its request returns.
		refreshUserInfo();
		fetchUserInfo();
		getBroadcastManager();
		// Reselecting the stored tab restores title colors and underline after the view tree is
		// reattached.
		selectTab(currentTab);
		// Asks receivers of this action to refresh the message center each time the screen
		// resumes.
		EventBus.getInstance().sendBroadcast("action_refersh_message_center",1048581,null);
	}

	public void getBroadcastManager(){
		boolean onekeyIsUse = NineShowApplication.isUseOnekeyReister();
		boolean onekeyIsChange= NineShowApplication.isChangeOnekeyReisterPwd();
		// The marker shows only for a logged-in user who used one-key registration and has not yet
		// changed that password; otherwise it is INVISIBLE and keeps its space.
		if (NineShowApplication.mUserBase!=null&&onekeyIsUse&&!onekeyIsChange) {
			settingFlag.setVisibility(View.VISIBLE);
		}else{
			settingFlag.setVisibility(View.INVISIBLE);
		}
	}

	public void refreshUserInfo() {
		
		// Badges load first and separately from the header; loadBadges picks the logged-in or
		// logged-out path itself.
		loadBadges();
		
		if (NineShowApplication.mUserBase == null) {
			showLoggedOutState();
		} else {
			// Without an avatar URL the previous image is left in place.
			if (NineShowApplication.mUserBase.getAvatarUrl120() != null) {
				NineShowApplication.displayImage(avatarView, NineShowApplication.mUserBase.getAvatarUrl120());
			}
			nickNameText.setText(NineShowApplication.mUserBase.getNickname());
			updateUserInfoViews();
		}
	}
	
	private void loadBadges() {
		// Logged out: cached URLs are shown if present; otherwise the strip is hidden and system
		// badges are fetched, which only fill the cache, so they appear on a later call.
		if (NineShowApplication.mUserBase == null) {
			List<String> cachedUrlsList = CommonUtils.getCachedBadgeUrls();
			if (cachedUrlsList != null && cachedUrlsList.size() > 0) {
				badgeUrls.clear();
				badgeUrls.addAll(cachedUrlsList);
				updateBadgeView(true);
			} else {
				fetchSysBadges();
				updateBadgeView(false);
			}
		} else {
			// Logged in: a fetch happens only while badgeLoaded is 0; a successful fetch sets it
			// to 1, and onCreate and the badge-refresh broadcast reset it.
			if (badgeLoaded == 0) {
				fetchMyBadges();
			}
		}
	}


	private void updateUserInfoViews() {
		if (NineShowApplication.mUserBase != null) {
			String goldInfo = "";
			// The wallet text is built when either balance is non-negative; if both are negative
			// it is set to an empty string.
			if (NineShowApplication.mUserBase.getMoney() >= 0 || NineShowApplication.mUserBase.getTokencoin() >= 0) {
				String gold = "";
				String nineWealth = "";
				// E.g. money 25000 passes 2.5 to formatTenThousand, exactly 100000000 passes
				// 10000.0 to it, 300000000 passes 3.0 to formatHundredMillion, and 9999 is shown
				// as the plain number.
				if(NineShowApplication.mUserBase.getMoney()>=TEN_THOUSAND&&NineShowApplication.mUserBase.getMoney()<=HUNDRED_MILLION){
					gold = CommonUtils.formatTenThousand(NineShowApplication.mUserBase.getMoney()/(double)TEN_THOUSAND);
				}else if(NineShowApplication.mUserBase.getMoney()>HUNDRED_MILLION){
					gold = CommonUtils.formatHundredMillion(NineShowApplication.mUserBase.getMoney()/(double)HUNDRED_MILLION);
				}else {
					gold = NineShowApplication.mUserBase.getMoney()+"";
				}
				if(NineShowApplication.mUserBase.getTokencoin()>=TEN_THOUSAND&&NineShowApplication.mUserBase.getTokencoin()<=HUNDRED_MILLION){
					nineWealth = CommonUtils.formatTenThousand(NineShowApplication.mUserBase.getTokencoin()/(double)TEN_THOUSAND);
				}else if(NineShowApplication.mUserBase.getTokencoin()>HUNDRED_MILLION){
					nineWealth = CommonUtils.formatHundredMillion(NineShowApplication.mUserBase.getTokencoin()/(double)HUNDRED_MILLION);
				}else {
					nineWealth = NineShowApplication.mUserBase.getTokencoin()+"";
				}
				// Fills the two placeholders of the personal_nine_gold string, money first, then
				// token coins.
				goldInfo = getResources().getString(R.string.personal_nine_gold,gold, nineWealth);
			}
			goldText.setText(goldInfo);
			levelIcon.setVisibility(View.VISIBLE);
			levelIcon.setImageResource(CommonUtils.getWealthLevelIcon(NineShowApplication.mUserBase.getWealthlevel()));
		}
	}

	public void showLoggedOutState() {
		// Resets the header to its placeholder avatar, nickname text and wallet text and hides the
		// level icon; badge views are left unchanged.
		avatarView.setImageResource(R.drawable.icon_default_avatar);
		nickNameText.setText("登录/注册");
		levelIcon.setVisibility(View.GONE);
		// Only the wallet text is guarded by the attached check.
		if(isAdded()){
			goldText.setText("钱包空空");
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_settting:
			// Navigation clicks are dropped when CommonUtils reports a fast double click, so one
			// tap opens one screen; tab clicks further down skip this check.
			if (!CommonUtils.isFastDoubleClick()) {
				Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
				startActivity(settingIntent);
			}
			break;
		case R.id.imageButton_personal_icon:
		case R.id.ll_username_layout:
			if (!CommonUtils.isFastDoubleClick()) {
				// Logged-out users are sent to the login screen, logged-in users to the profile
				// editor.
				if (null == NineShowApplication.mUserBase && getActivity()!=null) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}else {
					openEditUserInfo();
				}
			}
			break;
		case R.id.rl_account_wealth:
			if (!CommonUtils.isFastDoubleClick()) {
				// Wallet, task and badge targets require login; the return ends the click after
				// starting LoginActivity.
				if (NineShowApplication.mUserBase == null) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
					return;
				}
				Intent intent = new Intent(getActivity(), ZhifuActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rl_task:
			if (!CommonUtils.isFastDoubleClick()) {
				if (NineShowApplication.mUserBase == null) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
					return;
				}
				openNewerTask();
			}
			break;
		case R.id.ll_badge_view:
		case R.id.hlv_badge_list:
			if (!CommonUtils.isFastDoubleClick()) {
				if (NineShowApplication.mUserBase == null) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
					return;
				}
				// Opens only after fetchMyBadges has stored data; SubPageActivity is told to host
				// BadgesFragment and receives the anchor flag and the loaded data in a bundle.
				if (badgesData != null) {
					Intent intent = new Intent(getActivity(), SubPageActivity.class);
					intent.putExtra("CLASSFRAMENT", BadgesFragment.class);
					Bundle bundle = new Bundle();
					bundle.putInt("userType", NineShowApplication.mUserBase.getIs_anchor());
					bundle.putSerializable("badgesData", badgesData);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			}
			
			break;
		case R.id.rl_personal_center:
			selectTab(0);
			break;
		case R.id.rl_attention:
			selectTab(1);
			break;
		case R.id.rl_history:
			selectTab(2);
			break;
		default:
			break;
		}
	}


	public void fetchUserInfo() {
		// Runs only while logged in; the client uses a 1000 ms timeout and has URL encoding turned
		// off.
		if (NineShowApplication.mUserBase != null) {
			SignedHttpClient httpClient = new SignedHttpClient();
			httpClient.setTimeout(1000);
			RequestParams params = new RequestParams();
			httpClient.setURLEncodingEnabled(false);
			httpClient.get("http://api.liveshow.example/user/getuserinfo", params, new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					
					if (responseString != null) {
						try {
						Gson gson = new Gson();
							UserInfoResult userInfoResult = gson.fromJson(responseString, UserInfoResult.class);
							if (userInfoResult!=null&&userInfoResult.getData()!=null) {
								// For code 4101 the returned token is handed to the account
								// manager, or a toast is shown when it is empty; the return skips
								// the redraw at the end of onSuccess.
								if (userInfoResult.getCode() == 4101) {
									if (!TextUtils.isEmpty(userInfoResult.getData().getToken())) {
										NineShowApplication.mAccountManager.updateToken(userInfoResult.getData().getToken());
									}else {
										ToastUtil.show(NineShowApplication.applicationContext,"token服务器异常");
									}
									return;
								}else {
									// Copies the listed fields into the existing mUserBase object
									// instead of replacing it, so fields not listed here, such as
									// nickname and avatar URL, keep their values.
									UserBase userBase = userInfoResult.getData();
									NineShowApplication.mUserBase.setMoney(userBase.getMoney());
									NineShowApplication.mUserBase.setWealth(userBase.getWealth());
									NineShowApplication.mUserBase.setTokencoin(userBase.getTokencoin());
									NineShowApplication.mUserBase.setNextlevelvalues(userBase.getNextlevelvalues());
									NineShowApplication.mUserBase.setStealthState(userBase.getStealthState());
									NineShowApplication.mUserBase.setStealthDueTime(userBase.getStealthDueTime());
									NineShowApplication.mUserBase.setWealthlevel(userBase.getWealthlevel());
									NineShowApplication.mUserBase.setRid(userBase.getRid());
									NineShowApplication.mUserBase.setIs_anchor(userBase.getIs_anchor());
									NineShowApplication.mUserBase.setVipId(userBase.getVipId());
									NineShowApplication.mUserBase.setPhone(userBase.getPhone());
									NineShowApplication.mUserBase.setIsCharge(userBase.getIsCharge());
									NineShowApplication.mUserBase.setIsCert(userBase.getIsCert());
									// Tells the center page to refresh after the copy.
									personalInfoFragment.getBroadcastManager();
								}
							}
						} catch (Exception e) {
							// Any parse or copy exception hands the raw response to the login
							// error handler.
							if (loginErrorHandler != null) {
								loginErrorHandler.handleErrorResponse(getActivity(), responseString);
							}
						}
					}
					// Redraws whether or not parsing worked, but only while attached, because
					// getResources on a detached fragment throws.
					if (isAdded()) {
						updateUserInfoViews();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
						// On failure the values already held in mUserBase are redrawn.
						if (isAdded()) {
							updateUserInfoViews();
						}
					}
			});
		}
	}

	public void openEditUserInfo() {
		Intent intent = new Intent(getActivity(), EditUserInfoActivity.class);
		startActivity(intent);
	}

	public void openNewerTask() {
		Intent intent = new Intent(getActivity(), NewerTaskActivity.class);
		startActivity(intent);
	}

	public void openLogin() {
		// Guarded because it can run from a network callback after the fragment has detached.
		if (getActivity() != null) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void setUserVisibleHint(boolean value) {
		super.setUserVisibleHint(value);
	}
	
	private void fetchMyBadges() {
		SignedHttpClient httpClient = new SignedHttpClient();
		RequestParams params = new RequestParams();
		httpClient.get("http://api.liveshow.example/ucenter/my/myBadge", params, new BaseJsonHttpResponseHandler<BadgesResult>() {
			
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BadgesResult errorResponse) {
				
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BadgesResult badgesResult) {
				// Stores the data, then posts message 0 so the badge views change on the handler's
				// thread; setting badgeLoaded to 1 stops further fetches until it is reset.
				if(badgesResult!=null&&badgesResult.getCode()==200&&badgesResult.getData()!=null){
					badgesData = badgesResult.getData();
					Message message = messageHandler.obtainMessage();
					message.what = 0;
					messageHandler.sendMessage(message);
					badgeLoaded = 1;
				}else if(badgesResult==null||badgesResult.getCode()==400||badgesResult.getCode()==4101){
					CommonUtils.clearLoginInfo();
					ToastUtil.show(NineShowApplication.applicationContext, "用户信息异常，请重新登录");
					openLogin();
				}
			}

			@Override
			protected BadgesResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				// Malformed JSON is logged and null is returned in place of a result.
				Gson gson = new GsonBuilder().create();
				BadgesResult discoveryResult = null;
				try {
					discoveryResult = gson.fromJson(rawJsonData, BadgesResult.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return discoveryResult;
			}
		});
	}
	
	
	/**
	 * Bound to the thread that creates the fragment; only what 0 is handled, rebuilding badgeUrls
	 * and then showing or hiding the strip.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case 0:
				if (hasBadges()) {
					updateBadgeView(true);
				} else {
					updateBadgeView(false);
				}
				break;
			default:
				break;
			}
		}
	};
	

	/**
	 * List backing the badge adapter; hasBadges and loadBadges rebuild it in place.
	 */
	List<String> badgeUrls = new ArrayList<String>();

	private View badgeLayout;

	private HorizontalListView badgeList;

	private BadgeListAdapter badgeAdapter;
	
	/**
	 * Badge data from the last successful fetchMyBadges, read by hasBadges and passed to the badge
	 * page.
	 */
	private BadgesData badgesData;

	/**
	 * Rebuilds the badge URL list from the loaded badge data; anchors get their anchor badges,
	 * everyone else their user badges.
	 */
	private boolean hasBadges() {
		boolean hasBadge = false;
		if (null != badgesData) {
			// Clearing happens only when data exists, so with null data the previous URLs stay and
			// false is returned.
			badgeUrls.clear();
			// Activity badge URLs go first unchanged; task badge URLs follow with a fixed query
			// suffix, e.g. 2 activity and 3 task badges give 5 URLs and a true result.
			List<Badge> sysList = badgesData.getActBageList();
			if (sysList != null && sysList.size() > 0) {
				for (int i = 0, size = sysList.size(); i < size; i++) {
					badgeUrls.add(sysList.get(i).getUrl());
				}
			}
			List<TaskBadge> myList;
			if (NineShowApplication.mUserBase != null && NineShowApplication.mUserBase.getIs_anchor() == 1) {
				myList = badgesData.getAnchorBadgeList();
			} else {
				myList = badgesData.getUserBadgeList();
			}
			if (myList != null && myList.size() > 0) {
				for (int i = 0, size = myList.size(); i < size; i++) {
					badgeUrls.add(myList.get(i).getUrl() + "?9696");
				}
			}
			if (badgeUrls.size() > 0) {
				hasBadge = true;
			}
		}
		return hasBadge;
	}
	
	/**
	 * 0 means the logged-in user's badges still need fetching, 1 means they were fetched.
	 */
	public int badgeLoaded = 0;

	/**
	 * Used only on the logged-out path; success writes the URL cache and nothing is shown from it
	 * until loadBadges runs again.
	 */
	private void fetchSysBadges() {
		SignedHttpClient httpClient = new SignedHttpClient();
		RequestParams params = new RequestParams();
		httpClient.get("http://api.liveshow.example/ucenter/my/sysBadge", params, new BaseJsonHttpResponseHandler<BadgesResult>() {

			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BadgesResult errorResponse) {
				
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BadgesResult badgesResult) {
				if(badgesResult!=null&&badgesResult.getCode()==200&&badgesResult.getData()!=null){
					cacheBadgeUrls(badgesResult.getData());
				}
			}

			@Override
			protected BadgesResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				Gson gson = new GsonBuilder().create();
				BadgesResult discoveryResult = null;
				try {
					discoveryResult = gson.fromJson(rawJsonData, BadgesResult.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return discoveryResult;
			}
		});
	}

	/**
	 * Builds the list in the same order and with the same suffix as hasBadges but always from the
	 * user badge list, then saves it for loadBadges to read while logged out.
	 */
	private void cacheBadgeUrls(BadgesData badgesData2) {
		List<String> urls = new ArrayList<String>();
		List<Badge> sysList = badgesData2.getActBageList();
		if (sysList != null && sysList.size() > 0) {
			for (int i = 0, size = sysList.size(); i < size; i++) {
				urls.add(sysList.get(i).getUrl());
			}
		}
		List<TaskBadge> myList = badgesData2.getUserBadgeList();
		if (myList != null && myList.size() > 0) {
			for (int i = 0, size = myList.size(); i < size; i++) {
				urls.add(myList.get(i).getUrl() + "?9696");
			}
		}
		CommonUtils.saveBadgeUrls(urls);
	}


	@Override
	public boolean shouldRegisterReceiver() {
		// Returning true makes ReceiverFragment register a receiver with the filter built in
		// addFilterActions.
		return true;
	}
	
	@Override
	public void addFilterActions(IntentFilter filter) {
		super.addFilterActions(filter);
		// Added on top of the base filter's actions so badge refresh requests reach onReceive.
		filter.addAction("action_refersh_badge");
	}

	@Override
	public void onReceive(String action, int state, Bundle bundle) {
		super.onReceive(action, state, bundle);
		if (action.equals("action_refersh_badge")) {
			// Resetting the flag lets loadBadges fetch again for a logged-in user; when logged out
			// it rereads the cache or fetches system badges.
			badgeLoaded = 0;
			loadBadges();
		}
	}
}
