/*
 * Builds the personal-center tab. It inflates a menu layout once, binds each row's icon and title
 * from parallel arrays, and sends row clicks to feature screens, with most rows going to login
 * when no user is signed in. All row state is read from the static NineShowApplication.mUserBase.
 * onResume re-reads it for the anchor-only rows and the live entry, and it refreshes the stealth
 * row and the unread-message dot when needRefresh is set. The stealth row issues a signed GET that
 * flips the status, resets the toggle from the response, and on success asks the callback to
 * reload user info.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AdvertiseActivity;
import com.ixvavel.sixninexiu.activity.ContractActivity;
import com.ixvavel.sixninexiu.activity.MessageCenterActivity;
import com.ixvavel.sixninexiu.activity.ServiceCenterActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.pay.ZhifuActivity;
import com.ixvavel.sixninexiu.view.MyToggleButton;

import org.apache.http.Header;
import org.json.JSONObject;

public class PersonalCenterFragment extends ReceiverFragment implements View.OnClickListener {
	private View rootView;

	private View dynamicLayout;

	/**
	 * The toggle both shows the current stealth state and is read by onClick to decide which
	 * request toggleStealth sends; stealthDueText shows remaining days or a renewal prompt.
	 */
	private MyToggleButton stealthToggle;
	private TextView stealthDueText;
	
	/**
	 * One row serves two purposes, "my live" for anchors or "apply for contract" for certified
	 * users, so its icon, title and hint are rewritten in refreshLiveEntry rather than bound once.
	 */
	private View liveLayout;
	private ImageView liveIcon;
	private TextView liveTitle;
	private TextView liveHint;

	/**
	 * iconIds and titles are parallel and indexed by the idx passed to bindMenuItem (0 to 7), so
	 * the string array must have at least eight entries in the same order.
	 */
	private int[] iconIds;
	private String[] titles;

	/**
	 * Set from outside the fragment and consumed once by onResume, which clears it before
	 * refreshing.
	 */
	public static boolean needRefresh = false;

	/**
	 * Static, so it refers to the dot of the most recently built view; refreshMsgFlag skips work
	 * while it is still null.
	 */
	private static View newMsgFlag;
	/**
	 * Stays null until setCallback is called; the stealth success handlers dereference it without
	 * a check.
	 */
	PersonalFragment callback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached and reused on later calls; onDestroyView detaches it from
		// its old parent so it can be returned again here.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.personal_user_center, container, false);

			initResources();
			initViews(rootView);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared before refreshing so a single request to refresh triggers exactly one refresh.
		if (needRefresh) {
			needRefresh = false;
			getBroadcastManager();
			refreshMsgFlag();
		}
		// Checked on every resume because the signed-in user or anchor status can change while the
		// fragment is kept alive.
		if (NineShowApplication.mUserBase != null
				&& NineShowApplication.mUserBase.getIs_anchor() == 1) {
			dynamicLayout.setVisibility(View.VISIBLE);
		} else {
			dynamicLayout.setVisibility(View.GONE);
		}

		refreshLiveEntry();
	}

	private void initResources() {
		// Order matters: index 0 dynamic, 1 message center, 2 pay, 3 shop, 4 props, 5 noble, 6
		// manage, 7 service, matching the idx values in initViews.
		iconIds = new int[] { R.drawable.icon_personal_my_dynamic, R.drawable.icon_personal_message_center, R.drawable.icon_personal_charge_center,
				R.drawable.icon_personal_shop_center, R.drawable.icon_personal_car_center, R.drawable.icon_personal_my_noble, R.drawable.icon_personal_manager,
				R.drawable.icon_personal_service_center };
		titles = getResources().getStringArray(R.array.personal_center_item_tilte);
	}

	private void initViews(View parent) {
		dynamicLayout = parent.findViewById(R.id.layout_personal_dynamic);
		bindMenuItem(dynamicLayout, 0);

		View msgLayout = parent.findViewById(R.id.layout_message_center);
		bindMenuItem(msgLayout, 1);
		// The unread dot lives inside the message row, so it is looked up from that row rather
		// than from the root.
		newMsgFlag = msgLayout.findViewById(R.id.iv_new_msg_flag);

		bindMenuItem(parent.findViewById(R.id.layout_personal_pay), 2);
		bindMenuItem(parent.findViewById(R.id.layout_shop_center), 3);
		bindMenuItem(parent.findViewById(R.id.layout_myProps), 4);

		bindMenuItem(parent.findViewById(R.id.layout_my_noble_center), 5);

		bindMenuItem(parent.findViewById(R.id.layout_manage), 6);

		// The stealth row is not passed through bindMenuItem; only its click handling and its text
		// and toggle views are set up here.
		initStealthItem(parent.findViewById(R.id.layout_my_stealth));

		liveLayout = parent.findViewById(R.id.layout_my_live);
		// liveLayout must be assigned first, since initLiveEntry dereferences it immediately.
		initLiveEntry();
		
		bindMenuItem(parent.findViewById(R.id.layout_personal_service), 7);

		// The problem-center row stays in the layout but is always hidden.
		parent.findViewById(R.id.layout_problem_center).setVisibility(View.GONE);
	}
	
	private void initLiveEntry(){
		CommonUtils.applyTouchFeedback(liveLayout);
		liveLayout.setOnClickListener(this);
		liveIcon = (ImageView) liveLayout.findViewById(R.id.iv_left_icon);
		// Placeholder icon; refreshLiveEntry below replaces it or hides the row.
		liveIcon.setImageResource(R.drawable.icon_personal_contract);
		liveTitle = (TextView) liveLayout.findViewById(R.id.iv_cell_title);
		liveHint = (TextView) liveLayout.findViewById(R.id.tv_cell_hint);
		
		refreshLiveEntry();
	}
	
	private void  refreshLiveEntry(){
		
		// The anchor test comes before the certification test, so a user with both flags sees "my
		// live"; a signed-in user with neither flag, or no user, gets the row hidden.
		if(NineShowApplication.mUserBase == null){
			liveLayout.setVisibility(View.GONE);
		}else if (NineShowApplication.mUserBase.getIs_anchor() == 1) {
			liveLayout.setVisibility(View.VISIBLE);
			liveTitle.setText("我的直播");
			liveIcon.setImageResource(R.drawable.icon_personal_my_live);
			liveHint.setText("");
		} else if (1 == NineShowApplication.mUserBase.getIsCert()) {
			liveLayout.setVisibility(View.VISIBLE);
			liveTitle.setText("申请签约");
			liveIcon.setImageResource(R.drawable.icon_personal_contract);
			liveHint.setText("签约立享首页推荐");
		} else {
			liveLayout.setVisibility(View.GONE);
		}
		
	}

	public void setCallback(PersonalFragment callback) {
		this.callback = callback;
	}

	/**
	 * Each row must contain iv_left_icon and iv_cell_title views; an idx beyond the arrays throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void bindMenuItem(View menuItem, int idx) {
		CommonUtils.applyTouchFeedback(menuItem);
		menuItem.setOnClickListener(this);
		((ImageView) menuItem.findViewById(R.id.iv_left_icon)).setImageResource(iconIds[idx]);
		((TextView) menuItem.findViewById(R.id.iv_cell_title)).setText(titles[idx]);
	}

	private void initStealthItem(View stealthItem) {
		CommonUtils.applyTouchFeedback(stealthItem);
		stealthItem.setOnClickListener(this);
		
		stealthDueText = (TextView) stealthItem.findViewById(R.id.tv_stealthduetime);
		stealthToggle = (MyToggleButton) stealthItem.findViewById(R.id.mytogglebutton);
		// Renders the stealth row once at build time; later updates come from onResume when
		// needRefresh is set.
		getBroadcastManager();
	}

	/**
	 * Maps the user's stealth state to the row: state 1 means toggle on with remaining days, state
	 * 2 means toggle off with remaining days, state 3 means toggle off with a renewal prompt, and
	 * anything else, or no user, means toggle off with no text.
	 */
	public void getBroadcastManager() {
		if (NineShowApplication.mUserBase == null) {
			stealthDueText.setVisibility(View.GONE);
			stealthToggle.setGiftStatus(false);
		}else if (NineShowApplication.mUserBase.getStealthState() == 1) {//隐身中
			stealthToggle.setGiftStatus(true);
			// A due time of zero or less means no expiry is known, and the days label is hidden.
			if (NineShowApplication.mUserBase.getStealthDueTime() > 0) {
				if(remainingDays(NineShowApplication.mUserBase.getStealthDueTime())<= 0){
					stealthDueText.setVisibility(View.GONE);
				}else{
					stealthDueText.setVisibility(View.VISIBLE);
					stealthDueText.setText("有效期：" + remainingDays(NineShowApplication.mUserBase.getStealthDueTime()) + "天");
				}
			} else {
				stealthDueText.setVisibility(View.GONE);
			}
		} else if (NineShowApplication.mUserBase.getStealthState() == 2) {//买未使用状态
			stealthDueText.setVisibility(View.VISIBLE);
			
			// Here the label is hidden only for a negative result, so a remainingDays of 0 still
			// displays "0天", unlike state 1, which hides on 0.
			if (remainingDays(NineShowApplication.mUserBase.getStealthDueTime())<0) {
				stealthDueText.setVisibility(View.GONE);
			} else {
				stealthDueText.setText("有效期：" + remainingDays(NineShowApplication.mUserBase.getStealthDueTime()) + "天");
			}
			stealthToggle.setGiftStatus(false);
		} else if (NineShowApplication.mUserBase.getStealthState() == 3) {
			stealthDueText.setVisibility(View.VISIBLE);
			stealthDueText.setText("已过期,点击续费");
			stealthToggle.setGiftStatus(false);
		} else {
			stealthDueText.setVisibility(View.GONE);
			stealthToggle.setGiftStatus(false);
		}
	}

	public void refreshMsgFlag() {
		if (newMsgFlag != null) {
			// The dot is visible when the combined count is positive; INVISIBLE keeps its space in
			// the row when hidden.
			int newMsgCount = NineShowApplication.unreadAnchors + NineShowApplication.unreadActivities;
			if (newMsgCount <= 0) {
				newMsgFlag.setVisibility(View.INVISIBLE);
			} else {
				newMsgFlag.setVisibility(View.VISIBLE);
			}
		}
	}
	


	/**
	 * The expiry is compared against the current time in seconds, cast to int, and divided by
	 * 86400 with truncation toward zero, plus one. For example, 90000 s left gives 1 + 1 = 2, 3600
	 * s left gives 0 + 1 = 1, -3600 s gives 0 + 1 = 1, and -100000 s gives -1 + 1 = 0.
	 */
	public int remainingDays(long expiryTimestamp) {

		int restLifetime = (int) (expiryTimestamp - System.currentTimeMillis() / 1000);

		return restLifetime / 24 / 3600 + 1;
	}

	@Override
	public void onClick(View v) {
		// Drops rapid repeat taps so one tap cannot launch a screen or stealth request twice.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		// Every branch builds intents from the host activity, so clicks arriving while detached
		// are ignored.
		if (getActivity() == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.layout_personal_dynamic:// 我的动态
			if (NineShowApplication.mUserBase != null) {
				Intent intentDonghui = new Intent(getActivity(), SubPageActivity.class);
				intentDonghui.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
				Bundle data = new Bundle();
				data.putString("uid", NineShowApplication.mUserBase.getUid() + "");
				intentDonghui.putExtras(data);
				getActivity().startActivity(intentDonghui);
				
			}
			
			break;
		case R.id.layout_message_center:
			startActivity(new Intent(getActivity(), MessageCenterActivity.class));
			// Counters are zeroed when the center opens, but the dot itself changes only on the
			// next refreshMsgFlag call from resume or a broadcast.
			NineShowApplication.unreadAnchors = 0;
			NineShowApplication.unreadActivities = 0;
			break;
		// Branch order mirrors refreshLiveEntry: anchor first, then certified; the final else
		// opens ContractActivity.
		case R.id.layout_my_live:
			if(NineShowApplication.mUserBase == null){
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}else if(NineShowApplication.mUserBase.getIs_anchor() == 1){//签约
				Intent intentBangDing = new Intent(getActivity(), AdvertiseActivity.class);
				// The web page receives uid and token as query parameters; noShare is passed along
				// with the title to AdvertiseActivity.
				intentBangDing.putExtra("url", "http://www.liveshow.example/mobileapp/mobile_result?" + "uid=" + NineShowApplication.mUserBase.getUid()
						+ "&token=" + NineShowApplication.mUserBase.getToken());
				intentBangDing.putExtra("advertiseMentTitle", "我的直播");
				intentBangDing.putExtra("noShare", true);
				getActivity().startActivity(intentBangDing);
			}else if(NineShowApplication.mUserBase.getIsCert() == 1){//申请签约
				Intent intentBangDing = new Intent(getActivity(), AdvertiseActivity.class);
				intentBangDing.putExtra("url", "http://www.liveshow.example/mobileapp/mobile_apply?" + "uid=" + NineShowApplication.mUserBase.getUid()
						+ "&token=" + NineShowApplication.mUserBase.getToken());
				intentBangDing.putExtra("advertiseMentTitle", "申请签约");
				intentBangDing.putExtra("noShare", true);
				startActivity(intentBangDing);
				
			}else{
				startActivity(new Intent(getActivity(), ContractActivity.class));
			}
			break;
		case R.id.layout_personal_pay:
			if (NineShowApplication.mUserBase == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				startActivity(new Intent(getActivity(), ZhifuActivity.class));
			}
			break;
		case R.id.layout_shop_center:
			if (NineShowApplication.mUserBase == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				openShopCenter();
			}
			break;
		case R.id.layout_myProps:
			if (NineShowApplication.mUserBase == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				openProps();
			}
			break;
		
		case R.id.layout_my_noble_center:
			if (NineShowApplication.mUserBase == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				openNobleCenter();
			}
			
			break;
		case R.id.layout_manage:
			if (NineShowApplication.mUserBase == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				openManage();
			}
			break;
		case R.id.layout_my_stealth:
			if (NineShowApplication.mUserBase == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				// Passes the toggle's current on/off display; this branch guarantees mUserBase is
				// non-null, which toggleStealth relies on.
				toggleStealth(stealthToggle.getStatus());
			}
			break;
		case R.id.layout_personal_service:
			startActivity(new Intent(getActivity(), ServiceCenterActivity.class));
			break;
		}
	}

	/**
	 * Decides from the server-side stealth state plus the displayed toggle: state 1 with the
	 * toggle on requests leaving stealth, and state 2 with the toggle off asks for confirmation
	 * and then requests entering stealth. Other combinations only reset the toggle or offer the
	 * shop.
	 */
	public void toggleStealth(boolean currentState) {

		if (NineShowApplication.mUserBase.getStealthState() == 1) {
			if (currentState) {
				SignedHttpClient client = new SignedHttpClient();
				RequestParams params = new RequestParams();

				// switchs 0 leaves stealth; the success toast announces the online state.
				params.put("switchs", 0);

				params.put("mac", NineShowApplication.IMEIcode);

				if (NineShowApplication.mUserBase != null) {
					params.put("token", NineShowApplication.mUserBase.getToken());
				}

				client.get("http://api.liveshow.example/user/userstatus", params, new TextHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						// A null body leaves the toggle as it was, with no toast.
						if (responseString != null) {
							try {
								JSONObject jsonObject = new JSONObject(responseString);
								// Success is the string code "200"; any other code puts the toggle
								// back on and shows the server's message.
								if (jsonObject.optString("code").equals("200")) {
									CommonUtils.showToast("进入在线状态");
									// Reloads user info through the callback so mUserBase's
									// stealth state catches up with the switch.
									callback.fetchUserInfo();
									stealthToggle.setGiftStatus(false);
								} else {
									stealthToggle.setGiftStatus(true);
									CommonUtils.showToast(jsonObject.optString("message"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								// A body that fails to parse is treated like a refusal and
								// restores the toggle.
								stealthToggle.setGiftStatus(true);
								CommonUtils.showToast("状态切换失败，请重试");
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						// On transport failure the toggle returns to on, matching the unchanged
						// stealth state.
						stealthToggle.setGiftStatus(true);
						CommonUtils.showToast("网络连接超时");
					}
				});
			}
		} else if (NineShowApplication.mUserBase.getStealthState() == 2) {
			if (currentState) {
				// A card bought but unused with the toggle showing on is simply shown as off,
				// without any request.
				stealthToggle.setGiftStatus(false);
			} else {
				CommonUtils.showConfirmDialog(getActivity(), " 隐身状态消费不进入榜单", 1, false, new CommonUtils.ConfirmCallback() {
					@Override
					public void confirm(String editTextStr) {
						SignedHttpClient client = new SignedHttpClient();
						RequestParams params = new RequestParams();

						// switchs 1 enters stealth; success turns the toggle on and reloads user
						// info.
						params.put("switchs", 1);

						params.put("mac", NineShowApplication.IMEIcode);

						if (NineShowApplication.mUserBase != null) {
							params.put("token", NineShowApplication.mUserBase.getToken());
						}

						client.get("http://api.liveshow.example/user/userstatus", params, new TextHttpResponseHandler() {
							@Override
							public void onStart() {
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers, String responseString) {

								LogUtil.log("--vivo--" + responseString);
								if (responseString != null) {
									try {
										JSONObject jsonObject = new JSONObject(responseString);
										if (jsonObject.optString("code").equals("200")) {
											stealthToggle.setGiftStatus(true);
											CommonUtils.showToast("进入隐身状态");
											callback.fetchUserInfo();
										} else {
											stealthToggle.setGiftStatus(false);
											CommonUtils.showToast(jsonObject.optString("message"));
										}
									} catch (Exception e) {
										e.printStackTrace();
										stealthToggle.setGiftStatus(false);
										CommonUtils.showToast("状态切换失败，请重试");
									}
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
								stealthToggle.setGiftStatus(false);
								CommonUtils.showToast("网络连接超时");
							}
						});
					}

					@Override
					public void cancle() {
						// Dismissing the dialog keeps the card unused and the toggle off.
						stealthToggle.setGiftStatus(false);
					}
				});
			}
		} else {
			// Covers expired or missing cards and any unknown state: no request is sent, and the
			// user is offered the shop instead.
			if (currentState) {
				stealthToggle.setGiftStatus(false);
			} else {
				CommonUtils.showConfirmDialog(getActivity(), "您的隐身卡没购买或者已经到期了，现在就去商城购买吧", 3, new CommonUtils.ConfirmCallback() {
					@Override
					public void confirm(String editTextStr) {

						stealthToggle.setGiftStatus(false);

						Intent intentShop = new Intent(getActivity(), SubPageActivity.class);
						intentShop.putExtra("CLASSFRAMENT", ShopFragment.class);
						Bundle data = new Bundle();
						// toPage is read by ShopFragment inside SubPageActivity to choose the page
						// it opens on.
						data.putInt("toPage", 3);
						intentShop.putExtras(data);
						startActivity(intentShop);
					}

					@Override
					public void cancle() {
						stealthToggle.setGiftStatus(false);
					}
				});
			}
		}

	}

	/**
	 * Each open method launches SubPageActivity with the fragment class to host passed under the
	 * "CLASSFRAMENT" extra.
	 */
	public void openShopCenter() {
		Intent intentShop = new Intent(getActivity(), SubPageActivity.class);
		intentShop.putExtra("CLASSFRAMENT", ShopFragment.class);
		startActivity(intentShop);
	}

	public void openProps() {
		Intent intentProps = new Intent(getActivity(), SubPageActivity.class);
		intentProps.putExtra("CLASSFRAMENT", MyPropsFragment.class);
		startActivity(intentProps);
	}


	public void openNobleCenter() {
		Intent intentNoble = new Intent(getActivity(), SubPageActivity.class);
		intentNoble.putExtra("CLASSFRAMENT", GuardTabFragment.class);
		startActivity(intentNoble);
	}

	public void openManage() {
		Intent intentNoble = new Intent(getActivity(), SubPageActivity.class);
		intentNoble.putExtra("CLASSFRAMENT", GuardManageFragment.class);
		startActivity(intentNoble);
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the cached rootView lets onCreateView hand the same view to a new container
		// without a second parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (null != parent) {
			parent.removeView(rootView);
		}
	}

	@Override
	public boolean shouldRegisterReceiver() {
		return true;
	}

	@Override
	public void addFilterActions(IntentFilter filter) {
		super.addFilterActions(filter);
		filter.addAction("action_refersh_message_center");
	}

	@Override
	public void onReceive(String action, int flag, Bundle data) {
		super.onReceive(action, flag, data);
		// Another component broadcasts this action when unread counts change, and the dot is
		// recomputed from the application counters.
		if (action.equals("action_refersh_message_center")) {
			refreshMsgFlag();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public String getPageName() {
		return "个人中心tab";
	}
}
