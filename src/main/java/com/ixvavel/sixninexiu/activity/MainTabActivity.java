/*
 * Hosts the app's five-tab main screen on a fragment tab host, where each tab is built from a
 * fragment class, an icon and a label held at the same index in three parallel arrays. Startup
 * runs through the setContentView hook. It fetches user info, routes push extras from the launch
 * intent, may show a first-run guide, the daily sign-in screen or a one-key registration dialog,
 * and then builds the tabs and the bottom login bar in initView. Every login path ends in a
 * LoginRequest callback that hides the login bar once the account manager reports a login. Shared
 * global state in NineShowApplication is read and written throughout. A Handler repeats a speed-IP
 * refresh every five minutes until onDestroy clears it. Browser VIEW intents and new intents are
 * turned into live-room launches.
 */
package com.ixvavel.sixninexiu.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.lib.player.RtmpUrlUtils;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.AnchorNotification;
import com.ixvavel.sixninexiu.bean.SignGiftInfo;
import com.ixvavel.sixninexiu.bean.SignInfoNew;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.bean.UserInfoResult;
import com.ixvavel.sixninexiu.broadcast.EventBus;
import com.ixvavel.sixninexiu.setting.EffectSettingManager;
import com.ixvavel.sixninexiu.config.PushSettings;
import com.ixvavel.sixninexiu.common.AppSession;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsReporter;
import com.ixvavel.sixninexiu.common.util.AppInitializer;
import com.ixvavel.sixninexiu.common.util.BindDialogUtils;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.CommonUtils.ConfirmCallback;
import com.ixvavel.sixninexiu.common.util.GuidePopup;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.ServiceStarter;
import com.ixvavel.sixninexiu.common.util.SignManager;
import com.ixvavel.sixninexiu.common.util.SignManager.SignInfoCallback;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.constant.AppConstants;
import com.ixvavel.sixninexiu.fragment.AnchorListFragment;
import com.ixvavel.sixninexiu.fragment.AttentionFragment;
import com.ixvavel.sixninexiu.fragment.AttentionFragment2;
import com.ixvavel.sixninexiu.fragment.DiscoveryFragment;
import com.ixvavel.sixninexiu.fragment.DynamicFragment;
import com.ixvavel.sixninexiu.fragment.LiveHallFragment;
import com.ixvavel.sixninexiu.fragment.MbLiveRoomFragment2;
import com.ixvavel.sixninexiu.fragment.PersonalFragment;
import com.ixvavel.sixninexiu.fragment.PersonalHomePageFragment;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.login.BaiduLogin;
import com.ixvavel.sixninexiu.login.BaiduLogin.BaiduLoginCallback;
import com.ixvavel.sixninexiu.login.ErrorCode;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.login.LoginEntryActivity;
import com.ixvavel.sixninexiu.login.LoginErrorHandler;
import com.ixvavel.sixninexiu.login.LoginRequest;
import com.ixvavel.sixninexiu.login.ThirdPartyLogin;
import com.ixvavel.sixninexiu.login.ThirdPartyLogin.OAuthCallback;
import com.ixvavel.sixninexiu.view.JXFragmentTabHost;
import com.ixvavel.sixninexiu.view.PropertiesConfig;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 主界面：直播、动态、手机直播、发现、我的五个标签页的入口
 */
@SuppressLint("NewApi")
public class MainTabActivity extends BaseActivity implements OnClickListener, BaiduLoginCallback, OAuthCallback {
	/**
	 * Created in onCreate; onActivityResult forwards results to it so that OAuth flows started
	 * from this activity can finish.
	 */
	private UMShareAPI umShareAPI;
	public static final String ACTIVITY_TAG = "MainTabActivity";

	/**
	 * Stays null until initView runs, which is why refershTabView and onReceive check it first.
	 */
	private JXFragmentTabHost mTabHost;

	/**
	 * Tag of the first tab, which is its label; the tab-0 click listener uses it to find the
	 * LiveHallFragment.
	 */
	private String tag;

	/**
	 * Parallel with mImageViewArray and mTextviewArray: index i in all three describes the same
	 * tab. initView loops over this array's length and indexes the other two, and the click
	 * listeners hard-code indices 0 to 4, so order and length must stay in step.
	 */
	private Class fragmentArray[] = { LiveHallFragment.class, DynamicFragment.class, AnchorListFragment.class,
			DiscoveryFragment.class, PersonalFragment.class };
	private int mImageViewArray[] = { R.drawable.ns_maintab_livehall_btn, R.drawable.ns_maintab_dynamic_btn,
			R.drawable.ns_maintab_mobile_live_btn, R.drawable.ns_maintab_discovery_btn,
			R.drawable.ns_maintab_personalcenter_btn, };

	/**
	 * Labels also serve as tab tags; refreshPersonalInfo finds the personal fragment by
	 * mTextviewArray[4], so changing a label changes that lookup.
	 */
	private String mTextviewArray[] = { "直播", "动态", "手机直播", "发现", "我的" };
	private LayoutInflater layoutInflater;
	/**
	 * The one-key registration dialog. Its own buttons, the onekeyRegister callbacks and a
	 * successful register call all dismiss it.
	 */
	private Dialog dialog;
	/**
	 * Set in setContentView before getUserInfo runs, because that request's parse-failure path
	 * calls it.
	 */
	private LoginErrorHandler mTokenHelper;
	private BindDialogUtils boundDialogUtils;
	private PushManager pushManager;
	/**
	 * Nickname and 120-size avatar URL suggested by the server in getOneKeyRegistryDate; the
	 * dialog shows them and onekeyRegister sends them back.
	 */
	private String nickname;
	private String headimage;
	private List<SignGiftInfo> gInfts;
	/**
	 * Self-reference set only near the end of setContentView and cleared in onDestroy; its null
	 * checks gate the one-key dialog and the push re-enable in onStart.
	 */
	public MainTabActivity activity;

	private LinearLayout loginLayout;
	private ImageView login_baidu_iv, login_official_iv, login_qq_iv, login_weixin_iv;
	private AlertDialog signDialog;
	/**
	 * Drives the five-minute speed-IP loop; onDestroy removes its messages.
	 */
	private Handler speedIpHandler;

	public MainTabActivity() {
		super();
		this.dialog = null;
		this.gInfts = new ArrayList<SignGiftInfo>();

		this.activity = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On every device brand except the one named here, the decor view is padded by the status
		// bar height and the window is laid out edge to edge, so content starts just below the
		// status bar.
		if (!"Meizu".equals(CommonUtils.getDeviceBrand())) {
			getWindow().getDecorView().setPadding(0, NineShowApplication.getStatusBarHeight(this), 0, 0); // 全局设置
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		// Obtained before any login button can be tapped, since every OAuth call and
		// onActivityResult use this instance.
		umShareAPI = UMShareAPI.get(this); 
		checkSpeedIpNodeTask();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Lets the share library deliver OAuth results to this activity's callbacks. The login bar
		// is then re-synced for any request code, including a return from LoginActivity started
		// with code 20.
		umShareAPI.onActivityResult(requestCode, resultCode, data);
		if (NineShowApplication.mAccountManager.isLoggedIn() == true && loginLayout != null) {
			loginLayout.setVisibility(View.GONE);
		} else if (loginLayout != null) {
			loginLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The Handler is created on the thread that runs onCreate. The first message (what 0) is sent
	 * at once. Each time a message is handled, the setting is read again and the handler posts
	 * what 1 after 300000 ms. So toggling the setting takes effect on the next tick, and the loop
	 * runs until onDestroy removes every message.
	 */
	public void checkSpeedIpNodeTask() {
		final EffectSettingManager mEffectSettingManager = new EffectSettingManager(this);
		speedIpHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (mEffectSettingManager.isSpeedIpEnabled()) {
					RtmpUrlUtils.initSpeedWangSuIp();
				}
				// 300000 ms is five minutes; the handler reschedules itself, so each tick queues
				// exactly one more.
				this.sendEmptyMessageDelayed(1, 300000);
			}
		};
		speedIpHandler.sendEmptyMessage(0);
	}

	private void showOneKeyRegistryDialog() {
		// Called from a network callback through runOnUiThread, so the activity may be gone or
		// finishing by then; no dialog is built in that case.
		if (activity == null || (activity != null && activity.isFinishing())) {
			return;
		}
		dialog = new AlertDialog.Builder(activity).create();
		// The dialog is shown before its window content is replaced, so AlertDialog's own layout
		// has already been installed and the custom view then overrides it.
		dialog.show();
		// Tapping outside does not close it; only the close icon or one of the actions dismisses
		// it.
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		View view = LayoutInflater.from(activity).inflate(R.layout.ns_onekeyregist_dialog, null);
		window.setContentView(view);
		CircularImageView onkeyregist_icon = (CircularImageView) view.findViewById(R.id.iv_onkeyregist_icon);
		TextView nicknameView = (TextView) view.findViewById(R.id.tv_onkeyregist_nickname);
		Button button = (Button) view.findViewById(R.id.bt_onekeyregist);
		Button haveAccountButton = (Button) view.findViewById(R.id.bt_haveAccount);

		ImageView sinaLoginView = (ImageView) view.findViewById(R.id.iv_sina_login);
		ImageView qqLoginView = (ImageView) view.findViewById(R.id.iv_qq_login);
		ImageView closeView = (ImageView) view.findViewById(R.id.ns_onekeyregist_del);
		ImageView baiduLoginView = (ImageView) view.findViewById(R.id.iv_baidu_login);
		ImageView wxLoginView = (ImageView) view.findViewById(R.id.iv_wx_login);

		nicknameView.setText(nickname);
		// The default avatar is shown while loading and on failure; on success the image loader
		// places the loaded bitmap itself.
		ImageLoader.getInstance().displayImage(headimage, onkeyregist_icon, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				onkeyregist_icon.setImageResource(R.drawable.anthor_moren);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				onkeyregist_icon.setImageResource(R.drawable.anthor_moren);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			}
		});
		closeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialog != null) {
					dialog.dismiss();
				}

			}
		});
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends back the server's suggested nickname and avatar stored in the fields.
				onekeyRegister(nickname, headimage);

			}
		});
		haveAccountButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainTabActivity.this, LoginEntryActivity.class);
				startActivity(intent);
				if (dialog != null) {
					dialog.dismiss();
				}

			}
		});
		sinaLoginView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result arrives later in sinaCallBack, qqCallBack or wxLoginCallBack, which
				// all lead to thirdLogin. The dialog closes right away, not when the login
				// finishes, and no progress dialog is shown on this path.
				ThirdPartyLogin.startOAuth(umShareAPI, MainTabActivity.this, SHARE_MEDIA.SINA, MainTabActivity.this);
				if (dialog != null) {
					dialog.dismiss();
				}

			}
		});
		qqLoginView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ThirdPartyLogin.startOAuth(umShareAPI, MainTabActivity.this, SHARE_MEDIA.QQ, MainTabActivity.this);
				if (dialog != null) {
					dialog.dismiss();
				}

			}
		});
		baiduLoginView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes this activity as the BaiduLoginCallback, so the result goes to
				// baiduLoginCallBack and then thirdLogin.
				BaiduLogin.newInstance(MainTabActivity.this).login(MainTabActivity.this);
				if (dialog != null) {
					dialog.dismiss();
				}

			}
		});
		wxLoginView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UMShareAPI.get(MainTabActivity.this);
				ThirdPartyLogin.startOAuth(umShareAPI, MainTabActivity.this, SHARE_MEDIA.WEIXIN, MainTabActivity.this);
				if (dialog != null) {
					dialog.dismiss();
				}

			}
		});
	}
	@Override
	protected void onResumeFragments() {
		Log.i(ACTIVITY_TAG, "onResume");
		super.onResumeFragments();
	}
	@Override
	protected void onStart() {
		//推送开关为开启状态时，重新打开个推推送
		PushSettings settings = new PushSettings(getApplicationContext());
		// Push mode 0 means push is enabled; the manager is fetched lazily and push is turned back
		// on if it is off. This is skipped while the activity field is null, that is, before
		// setContentView sets it or after onDestroy clears it.
		if (settings.getPushMode()==0) {
			if (pushManager==null) {
				pushManager = PushManager.getInstance();
			}
			if (activity != null && !pushManager.isPushTurnedOn(activity)) {
				pushManager.turnOnPush(activity);   
			}
		}
		super.onStart();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(ACTIVITY_TAG, "onDestroy");
	}

	public void onDestroy() {
		super.onDestroy();
		// Removing every message stops the self-rescheduling speed-IP loop; without it the handler
		// would keep posting and keep a reference to this activity.
		if (speedIpHandler != null) {
			speedIpHandler.removeCallbacksAndMessages(null);
		}
		dismissProgressDialog();
		// Clears the account manager's pending-login flag so it does not outlive this screen.
		NineShowApplication.mAccountManager.setLoginPending(false);
		activity = null;
		Log.i(ACTIVITY_TAG, "onDestroy");
	}

	protected void onResume() {
		// Each resume may show the rating dialog and refreshes the personal tab's badge. It shows
		// the bind prompt to a logged-in one-key-registered user who has not changed the password
		// and has charged, then re-syncs the login bar.
		super.onResume();
		judgeRating();
		// Index 4 is the only tab refershTabView handles.
		refershTabView(4);
		if (NineShowApplication.mAccountManager.isLoggedIn() && NineShowApplication.isUseOnekeyReister()
				&& !NineShowApplication.isChangeOnekeyReisterPwd() && NineShowApplication.isCharged()) { // 一键注册用户的绑定弹框提示
			if (boundDialogUtils == null) {
				boundDialogUtils = new BindDialogUtils();
			}
			boundDialogUtils.showBindDialog(activity);
		}
		if (NineShowApplication.mAccountManager.isLoggedIn() == true && loginLayout != null) {
			loginLayout.setVisibility(View.GONE);
		} else if (loginLayout != null) {
			loginLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtil.log(ACTIVITY_TAG, "onSaveInstanceState");
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		// 实例化布局对象
		layoutInflater = LayoutInflater.from(this);
		// 实例化TabHost对象，得到TabHost
		mTabHost = (JXFragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before addTab; fragments are placed in the realtabcontent container.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		// 得到fragment的个数
		int count = fragmentArray.length;

		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			// Every tab indicator is forced to 54dp high, converted to pixels by
			// CommonUtils.dip2px.
			ViewGroup.LayoutParams layoutParams = mTabHost.getTabWidget().getChildAt(i).getLayoutParams();
			layoutParams.height = CommonUtils.dip2px(this, 54);
			mTabHost.getTabWidget().getChildAt(i).setLayoutParams(layoutParams);
			// These custom listeners replace the tab widget's own click handling, so each one must
			// switch the tab and mark it selected itself.
			if (i == 0) {
				tag = tabSpec.getTag();
				mTabHost.getTabWidget().getChildAt(i).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// From another tab, this just switches to the live tab. When the live tab
						// is already showing, it resets LiveHallFragment to page 0 and, if
						// getBroadcastManager() is not -1, broadcasts the double-click action and
						// reports a stat.
						if (mTabHost.getCurrentTab() != 0) {
							StatsReporter.onEvent("91005");
							mTabHost.setCurrentTab(0);
							mTabHost.getTabWidget().getChildAt(0).setSelected(true);
						} else {
							// findFragmentByTag returns null if the fragment has not been attached
							// yet, hence the check.
							LiveHallFragment liveHall = ((LiveHallFragment) getSupportFragmentManager().findFragmentByTag(tag));
							if (liveHall != null) {
								liveHall.setCurrentPage(0);
								if (liveHall.getBroadcastManager() != -1) {
									EventBus.getInstance().sendBroadcast("action_main_page_double_click");
									StatsReporter.onEvent("910011");
								}
							}
						}
					}
				});
			}
			// Tabs 1 to 4 react only when not already current; tapping the current tab again does
			// nothing.
			if (1 == i) {
				mTabHost.getTabWidget().getChildAt(i).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mTabHost.getCurrentTab() != 1) {
							StatsReporter.onEvent("91002");
							mTabHost.setCurrentTab(1);
							mTabHost.getTabWidget().getChildAt(1).setSelected(true);
						}
					}
				});
			}
			if (i == 2) {
				mTabHost.getTabWidget().getChildAt(i).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mTabHost.getCurrentTab() != 2) {
							StatsReporter.onEvent("91003");
							mTabHost.setCurrentTab(2);
							mTabHost.getTabWidget().getChildAt(2).setSelected(true);
						}
					}
				});
			}
			if (i == 3) {// 发现
				mTabHost.getTabWidget().getChildAt(i).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mTabHost.getCurrentTab() != 3) {
							StatsReporter.onEvent("91004");
							mTabHost.setCurrentTab(3);
							mTabHost.getTabWidget().getChildAt(3).setSelected(true);
						}
					}
				});
			}
			if (i == 4) {
				mTabHost.getTabWidget().getChildAt(i).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mTabHost.getCurrentTab() != 4) {
							StatsReporter.onEvent("91005");
							mTabHost.setCurrentTab(4);
							mTabHost.getTabWidget().getChildAt(4).setSelected(true);
						}
					}
				});
			}
		}

		// The bottom login bar; these views must exist in ns_maintab_activity, or the listeners
		// below throw.
		login_baidu_iv = (ImageView) findViewById(R.id.login_baidu_btn);
		login_official_iv = (ImageView) findViewById(R.id.login_nineshow_btn);
		login_qq_iv = (ImageView) findViewById(R.id.login_tencent_btn);
		login_weixin_iv = (ImageView) findViewById(R.id.login_wx_btn);
		loginLayout = (LinearLayout) findViewById(R.id.login_layout);

		login_baidu_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This Baidu path uses an inline callback: dialogDismiss hides the progress
				// dialog, and success goes to register instead of thirdLogin, so it also closes
				// the one-key dialog and uses a long toast.
				showProgressDialog();
				BaiduLogin.newInstance(MainTabActivity.this).login(new BaiduLoginCallback() {

					@Override
					public void dialogDismiss() {
						dismissProgressDialog();
					}

					@Override
					public void baiduLoginCallBack(String uid, String accessToken, String nickName, String imgUrl) {
						register(MainTabActivity.this, accessToken, nickName, "baidu", uid);
					}
				});
			}
		});

		login_official_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainTabActivity.this, LoginActivity.class);
				intent.putExtra("from", 2);
				// Request code 20; onActivityResult does not check it and re-syncs the login bar
				// for any result.
				startActivityForResult(intent, 20);
			}
		});

		login_qq_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The progress dialog is hidden in thirdLogin after qqCallBack, or in onCancel if
				// the user backs out.
				showProgressDialog();
				ThirdPartyLogin.startOAuth(umShareAPI, MainTabActivity.this, SHARE_MEDIA.QQ, MainTabActivity.this);
			}
		});

		login_weixin_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgressDialog();
				ThirdPartyLogin.startOAuth(umShareAPI, MainTabActivity.this, SHARE_MEDIA.WEIXIN, MainTabActivity.this);
			}
		});

		// The bar is hidden only when logged in; otherwise it keeps its visibility from the
		// layout.
		if (NineShowApplication.mAccountManager.isLoggedIn() == true) {
			loginLayout.setVisibility(View.GONE);
		}
		// After the update check, the launching intent is also handled as a possible browser deep
		// link.
		ServiceStarter.getInstance().checkUpdate(this, false, null);
		onBrowsableIntent(getIntent());
	}

	/**
	 * 给Tab按钮设置图标和文字
	 */
	private View getTabItemView(int index) {
		// Inflated with no parent; index must be valid in both mImageViewArray and mTextviewArray.
		View view = layoutInflater.inflate(R.layout.ns_maintab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		ImageView imageView_tag = (ImageView) view.findViewById(R.id.imageview_tag);
		imageView.setImageResource(mImageViewArray[index]);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);
		// A color state list, so the label color follows the tab's selected state.
		textView.setTextColor(getResources().getColorStateList(R.color.ns_maintab_text_color));
		// The badge starts hidden; refershTabView shows it for the personal tab when needed.
		imageView_tag.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onBackPressed() {
		// The exit work runs in the cancle callback, while confirm is empty and leaves the user on
		// this screen.
		CommonUtils.showConfirmDialog(this, getString(R.string.hall_cacle), getString(R.string.ensure), getString(R.string.Exit),
				AppConstants.DIALOG_EXIT, new ConfirmCallback() {

					@Override
					public void confirm(String value) {
					}

					@Override
					public void cancle() {
						// Exit steps: finish if not already finishing, clear notifications,
						// broadcast a refresh to the message center, and tell the account manager
						// the app is exiting. Any exception is reported to crash reporting instead
						// of crashing during exit.
						try {
							if (!isFinishing()) {
								MainTabActivity.this.finish();
							}
							NineShowApplication.clearNotifications();
							EventBus.getInstance().sendBroadcast("action_refersh_message_center",
									1048581, null);
							NineShowApplication.mAccountManager.onAppExit();
						} catch (Exception e) {
							CrashReport.postCatchedException(e);
						}
					}
				});
	}

	/**
	 * On success this closes the dialog, sets the one-key flags (used true, password changed
	 * false) that onResume and refershTabView read, and hides the login bar on the UI thread
	 * because the callback may run off it. On error the dialog is closed; on a network error it
	 * stays open.
	 */
	private void onekeyRegister(String nickname, String headerimg) {
		LoginRequest.oneKeyRegister(nickname, headerimg, new LoginRequest.LoginCallback() {

			@Override
			public void success(Object t) {
				if (dialog != null) {
					dialog.dismiss();
				}
				UserBase user = (UserBase) t;
				ToastUtil.show(MainTabActivity.this, "一键注册成功");
				NineShowApplication.setuseOnkeyRegist(true);
				NineShowApplication.setOnkeyRegisterChangePwd(false);
				StatsReporter.onEvent(getApplicationContext(), "94015");
				runOnUiThread(new Runnable() {
					public void run() {
						loginLayout.setVisibility(View.GONE);
					}
				});

			}

			@Override
			public void error(int code) {
				if (dialog != null) {
					dialog.dismiss();
				}
				ErrorCode.showError(MainTabActivity.this, code);
			}

			@Override
			public void neterror(int errorCode, String error) {
				ErrorCode.showErrorWithMessage(MainTabActivity.this, errorCode, error);
			}
		});
	}

	/**
	 * No-op before initView. Only index 4 has a case: its badge shows when a logged-in user came
	 * through one-key registration without changing the password, or when unreadAnchors plus
	 * unreadActivities is above zero. For example, counts 0 and 2 give 2, so the badge shows even
	 * when logged out.
	 */
	private void refershTabView(int index) {
		if (mTabHost != null) {
			ImageView imageView_tag = (ImageView) mTabHost.getTabWidget().getChildAt(index)
					.findViewById(R.id.imageview_tag);
			switch (index) {
			case 4:// 用户中心

				if (imageView_tag != null) {
					boolean isUseOneKeyRegistry = NineShowApplication.isUseOnekeyReister();
					boolean isChangeOneKeyRegistryPwd = NineShowApplication.isChangeOnekeyReisterPwd();
					int count = NineShowApplication.unreadAnchors + NineShowApplication.unreadActivities;
					if (((NineShowApplication.mAccountManager.isLoggedIn() == true) && (isUseOneKeyRegistry == true) && (isChangeOneKeyRegistryPwd == false))
							|| (count > 0)) {
						imageView_tag.setVisibility(View.VISIBLE);
					} else {
						imageView_tag.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Fetches the server's suggested nickname and avatar, stores them in the fields and shows the
	 * dialog on the UI thread; a null result shows nothing.
	 */
	private void getOneKeyRegistryDate() {
		LoginRequest.getOneKeyRegistryData(new LoginRequest.LoginCallback() {

			@Override
			public void success(Object t) {
				if (t != null) {
					UserBase user = (UserBase) t;
					nickname = user.getNickname();
					headimage = user.getAvatarUrl120();
					runOnUiThread(new Runnable() {
						public void run() {
							showOneKeyRegistryDialog();

						}
					});
				}

			}

			@Override
			public void error(int code) {
				ErrorCode.showError(MainTabActivity.this, code);
			}

			@Override
			public void neterror(int errorCode, String error) {
				ErrorCode.showErrorWithMessage(MainTabActivity.this, errorCode, error);
			}
		});
	}

	@Override
	public void baiduLoginCallBack(String uid, String accessToken, String nickName, String imgUrl) {
		thirdLogin(accessToken, nickName, "baidu", uid);
	}

	@Override
	public void dialogDismiss() {
		dismissProgressDialog();
	}

	/**
	 * Shared by the Baidu, QQ, Sina and WeChat callbacks.
	 */
	private void thirdLogin(String token, String nickName, String platform, String uid) {
		LoginRequest.thirdLogin(token, nickName, platform, uid, new LoginRequest.LoginCallback() {

			@Override
			public void success(Object t) {
				dismissProgressDialog();
				if (NineShowApplication.mAccountManager.isLoggedIn() == true && loginLayout != null) {
					loginLayout.setVisibility(View.GONE);
					refreshPersonalInfo();
				} else if (loginLayout != null) {
					loginLayout.setVisibility(View.VISIBLE);
				}

				// Stats are skipped entirely when disabled or when no platform was given.
				if (!CommonUtils.isStatsDisabled() && !TextUtils.isEmpty(platform)) {
					if (platform.equals("qq")) {
						StatsReporter.onEvent(getApplicationContext(), "94010");
					} else if (platform.equals("weixin")) {
						StatsReporter.onEvent(getApplicationContext(), "94011");
					} else if (platform.equals("baidu")) {
						StatsReporter.onEvent(getApplicationContext(), "94012");
					}
				}
				ToastUtil.show(MainTabActivity.this, "登录成功");
			}

			@Override
			public void error(int code) {
				dismissProgressDialog();
				ErrorCode.showError(MainTabActivity.this, code);
			}

			@Override
			public void neterror(int errorCode, String error) {
				dismissProgressDialog();
				ErrorCode.showErrorWithMessage(MainTabActivity.this, errorCode, error);
			}
		});

	}

	@Override
	public void wxLoginCallBack(String uid, String token, String nickName) {
		thirdLogin(token, nickName, "weixin", uid);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.e("TAG", "Main_onNewIntent 触发了");
		super.onNewIntent(intent);

		// Extras that hold no nested "bundle" return early and skip deep-link handling; with no
		// extras at all, only the deep link is checked. A nested bundle with pushOutActivity goes
		// to AdvertiseActivity, and otherwise opens a live room.
		if (intent!=null) {
			Bundle bundlenew = intent.getExtras();
			if (bundlenew!=null) {
				Bundle bundle = bundlenew.getBundle("bundle");
				if (bundle == null) {
					Log.e("TAG", "Main_onNewIntent 触发了       Bundle 为");
					return;
				} else {
					if (bundle.getBoolean("pushOutActivity")) {
						Log.e("TAG", "pushActivity触发");
						Intent intent2 = new Intent(this, AdvertiseActivity.class);
						Bundle bundle2 = new Bundle();
						bundle2.putBundle("bundle", bundle);
						intent2.putExtras(bundle2);
						startActivity(intent2);
					} else {
						Log.e("TAG", "liveroom触发");
						Intent intent2 = new Intent(this, MBLiveRoomActivity.class);
						AnchorNotification anchorNotification = (AnchorNotification) bundle.getSerializable("notification");
						// For notification room types 6 and 0, an AnchorInfo built from the
						// notification is put into the nested bundle as mb_anchor before the live
						// room starts; the status is set only when the notification has a
						// non-empty one.
						if (anchorNotification != null && (anchorNotification.getRoom_type() == 6 || anchorNotification.getRoom_type() == 0)) {
							AnchorInfo info = new AnchorInfo();
							info.setRid(anchorNotification.getRoomid());
							if (!TextUtils.isEmpty(anchorNotification.getStatus())) {
								info.setStatus(Integer.parseInt(anchorNotification.getStatus()));
							}
							info.setPhonehallposter(anchorNotification.getHostimage());
							info.setHeadimage120(anchorNotification.getHostimage());
							bundle.putSerializable("mb_anchor", info);
						}
						intent2.putExtra("bundle", bundlenew.getBundle("bundle"));
						intent2.putExtra("CLASSFRAMENT", MbLiveRoomFragment2.class);
						startActivity(intent2);
					}
				}
			}
			onBrowsableIntent(intent);
		}
		
	}

	/**
	 * Splits the whole URI string on "=". For example, "…?rid=123&type=6" gives three parts, so
	 * room_id is "123" (up to the "&") and room_type is 6. "…?rid=123" gives two parts and room_id
	 * "123". No "=" returns without launching. The room opens with status 1, and any exception
	 * from malformed input, such as a non-numeric type, is swallowed so nothing launches.
	 */
	private void onBrowsableIntent(Intent browsableIntent) {
		try {
			// ---------------在这处理内部跳转--------------------
			if (browsableIntent != null) {
				if (Intent.ACTION_VIEW.equals(browsableIntent.getAction())) { // 点击别的浏览器进入跳转
					Uri uri = browsableIntent.getData();
					if (uri != null) {
						String[] split = uri.toString().split("=");
						String room_id = "";
						int room_type = 0;

						if (split.length == 1) {
							return;
						} else if (split.length == 2) {
							// The second part is taken whole as the room id.
							room_id = split[1].substring(0, split[1].length());
						} else if (split.length >= 3) {
							room_id = split[1].substring(0, split[1].indexOf("&"));
							// The type stops at the next "&" if there is one; an empty type keeps
							// room_type at 0.
							String typePart = split[2].indexOf("&") >= 0 ? split[2].substring(0, split[2].indexOf("&")) : split[2];
							if (!TextUtils.isEmpty(typePart)) {
								room_type = Integer.valueOf(typePart);
							}
						}
						Intent intent = null;
						intent = new Intent(this, MBLiveRoomActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("roomType", room_type);
						bundle.putString("roomId", room_id);
						AnchorInfo anchorInfo = new AnchorInfo();
						anchorInfo.setRid(room_id);
						anchorInfo.setStatus(1);
						bundle.putSerializable("mb_anchor", anchorInfo);
						intent.putExtra("CLASSFRAMENT", MbLiveRoomFragment2.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sets or clears the translucent-status bit with a bitwise OR or AND-NOT, then re-applies the
	 * attributes; setContentView calls it with false on API 19 and above.
	 */
	@TargetApi(19)
	protected void setTranslucentStatus(boolean isTranslucentStatus) {
		Window window = getWindow();
		WindowManager.LayoutParams localLayoutParams = window.getAttributes();
		if (isTranslucentStatus) {
			localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		} else {
			localLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}
		window.setAttributes(localLayoutParams);
	}

	private void isShowSign() {
		// 签到操作：当天未弹过签到框时弹出
			String id = NineShowApplication.mUserBase != null? NineShowApplication.mUserBase.getUsername() : NineShowApplication.IMEIcode;
			String systime = CommonUtils.getCurrentDate();
			String preferTime = getSharedPreferences(id, 0).getString("date", "");
			// When the stored "date" differs from CommonUtils.getCurrentDate() or is missing, the
			// sign-in flow runs and today's value is written; a second launch the same day finds
			// equal strings and skips it. The date is written even if the flow ends up opening
			// nothing.
			if (TextUtils.isEmpty(preferTime) || !preferTime.equals(systime)) {
				startSignActivity();
				if (NineShowApplication.mUserBase == null) {
					CommonUtils.saveSharedPreference(this, NineShowApplication.IMEIcode, "date", CommonUtils.getCurrentDate());
				} else {
					CommonUtils.saveSharedPreference(this, NineShowApplication.mUserBase.getUsername(), "date", CommonUtils.getCurrentDate());
				}
			}
	}

	// 保存签到日期
	public void StoreSharedPreferences(String id, String signdata) {
		// Writes the same file and "date" key that isShowSign reads; commit writes synchronously.
		SharedPreferences.Editor editor = getSharedPreferences(id, 0).edit();
		editor.putString("date", signdata);
		editor.commit();
	}

	/**
	 * Uses the cached sign data on the user when present and opens SignNewActivity only if
	 * signStatus is not 1. Otherwise it fetches the data, caches it on the user if one is loaded,
	 * and applies the same check; a failed fetch shows nothing. Logged-out users always fetch.
	 */
	public void startSignActivity() {
		if (NineShowApplication.mUserBase != null && NineShowApplication.mUserBase.mSignDataNew != null) {
			if (NineShowApplication.mUserBase.mSignDataNew.getSignStatus() != 1) {
				Intent intent = new Intent(MainTabActivity.this, SignNewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("SignInfo", NineShowApplication.mUserBase.mSignDataNew);
				intent.putExtras(bundle);
				MainTabActivity.this.startActivity(intent);
			}
		} else {
			SignManager.getInstance().fetchSignInfo(new SignInfoCallback() {

				@Override
				public void onSuccess(SignInfoNew t) {
					if (t != null && t.data != null) {
						if (MainTabActivity.this != null) {
							if (NineShowApplication.mUserBase != null) {
								NineShowApplication.mUserBase.mSignDataNew = t.data;
							}
							if (t.data.getSignStatus() != 1) {
								Intent intent = new Intent(MainTabActivity.this, SignNewActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("SignInfo", t.data);
								intent.putExtras(bundle);
								MainTabActivity.this.startActivity(intent);
							}
						}
					}

				}

				@Override
				public void onFailure() {

				}
			});
		}
	}

	/**
	 * Runs only with a loaded user, with a 1000 ms timeout. Code 4101 means token refresh: the new
	 * token is stored, or a toast appears if it is empty. Any other code copies the listed fields
	 * onto the global user and persists them. Parse errors go to mTokenHelper, and a network
	 * failure is ignored.
	 */
	public void getUserInfo() {
		if (NineShowApplication.mUserBase != null) {
			SignedHttpClient client = new SignedHttpClient();
			client.setTimeout(1000);
			client.get("https://api.liveshow.example/user/getuserinfo", new RequestParams(), new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, String response) {
					if (response != null) {
						Gson gson = new Gson();
						try {
							UserInfoResult oUserRes = gson.fromJson(response, UserInfoResult.class);
							if (oUserRes != null) {
								if (oUserRes.getCode() == 4101) {

									if (!TextUtils.isEmpty(oUserRes.getData().getToken())) {
										NineShowApplication.mAccountManager.updateToken(oUserRes.getData().getToken());
									} else {
										ToastUtil.show(NineShowApplication.applicationContext, "token服务器异常");
									}

								} else {
									UserBase userinfo = oUserRes.getData();
									NineShowApplication.mUserBase.setMoney(userinfo.getMoney());
									NineShowApplication.mUserBase.setPhone(userinfo.getPhone());
									NineShowApplication.mUserBase.setNickname(userinfo.getNickname());
									// The avatar is overwritten only when the server sends one, so
									// an empty value keeps the current avatar.
									if (!TextUtils.isEmpty(userinfo.getHeadimage120())) {
										NineShowApplication.mUserBase.setAvatarUrl120(userinfo.getHeadimage120());
									}
									NineShowApplication.mUserBase.setWealth(userinfo.getWealth());
									NineShowApplication.mUserBase.setWealthlevel(userinfo.getWealthlevel());
									NineShowApplication.mUserBase.setTokencoin(userinfo.getTokencoin());
									NineShowApplication.mUserBase.setNextlevelvalues(userinfo.getNextlevelvalues());
									NineShowApplication.mUserBase.setWealthlevel(userinfo.getWealthlevel());

									NineShowApplication.mUserBase.setSex(userinfo.getSex());
									NineShowApplication.mUserBase.setStealthState(userinfo.getStealthState());
									NineShowApplication.mUserBase.setStealthDueTime(userinfo.getStealthDueTime());
									NineShowApplication.mUserBase.setRid(userinfo.getRid());
									NineShowApplication.mUserBase.setIs_anchor(userinfo.getIs_anchor());
									NineShowApplication.mUserBase.setVipId(userinfo.getVipId());
									NineShowApplication.mUserBase.setIsCharge(userinfo.getIsCharge());
									NineShowApplication.mUserBase.setCredit(userinfo.getCredit());
									NineShowApplication.mUserBase.setIsCert(userinfo.getIsCert());
									NineShowApplication.mAccountManager.saveUserInfo(NineShowApplication.mUserBase);
								}
							}
						} catch (Exception e) {
							if (mTokenHelper != null) {
								mTokenHelper.handleErrorResponse(MainTabActivity.this, response);
							}
						}
					}
				}

				public void onFailure(int arg0, Header[] arg1, String responseString, Throwable arg3) {

				}
			});
		}
	}

	@Override
	public void onClick(View v) {
	}

	private void showProgressDialog() {
		// Created lazily once and reused for every login attempt.
		if (mDialog == null) {
			mDialog = CommonUtils.createLoadingDialog(this, getResources().getString(R.string.login_logining), true);
		}
		mDialog.show();
	}

	private void dismissProgressDialog() {
		// Dismisses only when showing and not finishing, so repeated calls from several callbacks
		// are harmless.
		if (mDialog != null && mDialog.isShowing() && !isFinishing()) {
			mDialog.dismiss();
		}
	}

	private Dialog mDialog;

	/**
	 * Used only by the login bar's Baidu button. It differs from thirdLogin in that success hides
	 * the progress dialog after the stats, shows a long Toast on _context and closes the one-key
	 * dialog. The error paths cast _context to Activity and show only the error.
	 */
	private void register(final Context _context, String token, String nickName, final String platform, String uid) {
		LoginRequest.thirdLogin(token, nickName, platform, uid, new LoginRequest.LoginCallback() {

			@Override
			public void success(Object t) {
				if (NineShowApplication.mAccountManager.isLoggedIn() == true && loginLayout != null) {
					loginLayout.setVisibility(View.GONE);
					refreshPersonalInfo();
				} else if (loginLayout != null) {
					loginLayout.setVisibility(View.VISIBLE);
				}

				if (!CommonUtils.isStatsDisabled() && !TextUtils.isEmpty(platform)) {
					if (platform.equals("qq")) {
						StatsReporter.onEvent(getApplicationContext(), "94010");
					} else if (platform.equals("weixin")) {
						StatsReporter.onEvent(getApplicationContext(), "94011");
					} else if (platform.equals("baidu")) {
						StatsReporter.onEvent(getApplicationContext(), "94012");
					}
				}
				dismissProgressDialog();
				if (_context != null) {
					Toast.makeText(_context, "登录成功", Toast.LENGTH_LONG).show();
				}
				if (dialog != null) {
					dialog.dismiss();
				}
			}

			@Override
			public void error(int code) {
				ErrorCode.showError((Activity) _context, code);
			}

			@Override
			public void neterror(int errorCode, String error) {
				ErrorCode.showErrorWithMessage((Activity) _context, errorCode, error);
			}
		});
	}

	@Override
	protected void setContentView() {
		// Order matters here: the layout is set first, then the token helper (needed by
		// getUserInfo's error path), then push routing, then the self-reference, guide, sign-in,
		// flags, tabs, one-key offer and status bar.
		setContentView(R.layout.ns_maintab_activity);
		mTokenHelper = new LoginErrorHandler();
		getUserInfo();
		Bundle bundlenew = getIntent().getExtras();
		if (bundlenew!=null) {
			Bundle bundle = bundlenew.getBundle("bundle");
			if (bundle != null) {
				if (bundle.getBoolean("pushOutActivity")) {
					Intent intent = new Intent(this, AdvertiseActivity.class);
					Bundle bundle2 = new Bundle();
					bundle2.putBundle("bundle", bundle);
					intent.putExtras(bundle2);
					startActivity(intent);
				} else {
					// An "offline" app status enters the live room directly. Otherwise isPlay 0
					// opens the anchor's home page, with anchorId passed as uid, and any other
					// value enters the room; a missing int reads as 0.
					if ("offline".equals(bundle.getString("pushAppstatus"))) {
						CommonUtils.enterLiveRoom(this, bundle.getInt("roomType"), bundle.getString("roomId"), bundle.getInt("isPlay"), "");
					} else {
						if (bundle.getInt("isPlay") == 0) {
							Intent intent = new Intent(MainTabActivity.this, SubPageActivity.class);
							intent.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
							Bundle bundle2 = new Bundle();
							bundle2.putInt("roomType", bundle.getInt("roomType"));
							bundle2.putString("uid", bundle.getString("anchorId"));
							intent.putExtras(bundle2);
							startActivity(intent);
						} else {
							CommonUtils.enterLiveRoom(this, bundle.getInt("roomType"), bundle.getString("roomId"), bundle.getInt("isPlay"), "");// 进入房间
						}
					}
				}
			}
		}
		// Set only after push routing; the one-key dialog and onStart's push check rely on it
		// being non-null.
		activity = this;
		boolean isShow = showMainTabGuid();
		String registChannel = PropertiesConfig.getInstance().getProperty("RC");
		// Sign-in is offered when this is not the first use, a registration channel property is
		// set, or the user is logged in, and only if the guide was not shown this launch. So a
		// fresh install with no channel and no login skips it once.
		if ((!NineShowApplication.isFirstUsed() || !TextUtils.isEmpty(registChannel)
				|| NineShowApplication.mAccountManager.isLoggedIn()) && !isShow) {
			isShowSign();
		}
		// Cleared after the check above, so the next launch qualifies for sign-in.
		NineShowApplication.setFirstUsed(false);
		NineShowApplication.setIsAssignVerFirst(false);
		// Tabs and the login bar are built only after the guide and sign-in checks.
		initView();
		// A guest who is not shown the guide is offered one-key registration.
		if (!isShow && !NineShowApplication.mAccountManager.isLoggedIn()) {
			getOneKeyRegistryDate();
		}
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(false);
		}
	}

	@Override
	public void setBroadcastFilter(IntentFilter hintentFilter) {
		// These three actions are handled in onReceive.
		hintentFilter.addAction("com.nineshow.logining");
		hintentFilter.addAction("com.nineshow.login");
		hintentFilter.addAction("com.nineshow.maintabactivity");
	}

	@Override
	public boolean registerReceiver() {
		// Returning true opts this activity into receiving the filtered broadcasts.
		return true;
	}

	@Override
	public void onReceive(String act, int returncode, Bundle xbundle) {
		// The login prompt is shown only once the tabs exist. A login broadcast marks both
		// attention fragments to reload. The tab-host action shows the tabs after 500 ms when
		// hiddenOrShow is true and hides them at once otherwise; that action needs a non-null
		// xbundle.
		if ("com.nineshow.logining".equals(act)) {
			if (mTabHost == null || mTabHost.getTabWidget() == null || mTabHost.getTabWidget().getChildAt(0) == null) {
				return;
			}
			CommonUtils.showLoginDialog(MainTabActivity.this, getString(R.string.live_login_more));
		} else if ("com.nineshow.login".equals(act)) {
			// 登录成功：关注页下次显示时重新加载
			AttentionFragment2.needRefresh = true;
			AttentionFragment.refreshPending = true;
		} else if ("com.nineshow.maintabactivity".equals(act)) {
			if (mTabHost != null) {
				if (xbundle.getBoolean("hiddenOrShow")) {
					mTabHost.postDelayed(new Runnable() {

						@Override
						public void run() {
							mTabHost.setVisibility(View.VISIBLE);
						}
					}, 500);

				} else {
					mTabHost.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void sinaCallBack(String uid, String token, String nickName) {
		// Reaches thirdLogin with "sina", which has no stats event.
		thirdLogin(token, nickName, "sina", uid);
	}

	@Override
	public void qqCallBack(String uid, String token, String nickName) {
		thirdLogin(token, nickName, "qq", uid);
	}

	@Override
	public void onCancel() {
		// A cancelled OAuth flow only hides the progress dialog.
		dismissProgressDialog();
	}

	/**
	 * Refreshes only when the personal tab is current, finding the fragment by its label tag.
	 */
	private void refreshPersonalInfo() {
		if (mTabHost.getCurrentTab() == 4) {
			((PersonalFragment) getSupportFragmentManager().findFragmentByTag(mTextviewArray[4])).refreshUserInfo();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void judgeRating() {
		// The rating dialog appears whenever AppInitializer reports that a rating is due.
		if (AppInitializer.needRating()) {
			CommonUtils.showRatingDialog(this);
		}
	}

	/**
	 * Shown once: the session flag is cleared right after showing. The guide image's x is screen
	 * width / 10 minus 20dp; a 1080-pixel screen gives 108 minus dip2px(20). Returning true
	 * suppresses the sign-in screen and the one-key offer for this launch.
	 */
	private boolean showMainTabGuid() {
		boolean isShow = false;
		if (AppSession.getInstance().isShowMainTabGuide()) {
			View guiView = View.inflate(this, R.layout.guid_maintab_refresh_live, null);
			guiView.findViewById(R.id.iv_guide_content).setX(NineShowApplication.getScreenWidth(this) / 10 - CommonUtils.dip2px(this, 20f));
			GuidePopup.show(this, guiView);
			AppSession.getInstance().setShowMainTabGuide(false);
			isShow = true;
		}
		return isShow;
	}

}
