/*
 * Builds the discovery tab: a search bar and seven list entries, each bound by index to an icon in
 * iconIds and a title in the discovery_item_tilte string array, with every click handled in one
 * onClick that starts the matching activity. onCreateView fills rootView, then sets up the title
 * bar, then the data arrays, then the views. initData must run before initViews because bindEntry
 * reads both arrays. onResume sets the anchor-only live entry and the first-pay hint from
 * NineShowApplication state, and it pairs with onPause for page statistics. Most entries send a
 * signed-out user (mUserBase null) to LoginActivity; the sign centre also shares a cached sign-in
 * result and a refetch flag with NineShowApplication.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.DeluxeRoomListActivity;
import com.ixvavel.sixninexiu.activity.FamilyActivity;
import com.ixvavel.sixninexiu.activity.GameActivity;
import com.ixvavel.sixninexiu.activity.MBPhoneLiveActivity;
import com.ixvavel.sixninexiu.activity.RankActivity;
import com.ixvavel.sixninexiu.activity.SignNewActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.SignDataNew;
import com.ixvavel.sixninexiu.bean.SignInfoNew;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsReporter;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.SignManager;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.login.LoginActivity;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the search bar and every entry, so all navigation is chosen
 * by view id in onClick.
 */
public class DiscoveryFragment extends Fragment implements View.OnClickListener{
	
	public String TAG = "DiscoveryFragment";

	private View rootView;

	private FrameLayout searchLayout;
	/**
	 * Kept as a field because onResume toggles it on every resume.
	 */
	private View liveButton;


	/**
	 * Loading dialog shown while openSignCentre fetches sign-in info; both fetch callbacks dismiss
	 * it only if it is still showing.
	 */
	private Dialog signDialog;
	/**
	 * Hint inside the activity-centre row; initViews fixes its text, while its visibility is reset
	 * on every onResume from isShowFirstPayGiftTips().
	 */
	private TextView firstPayHint;
	private TextView signHint;
	private ImageView entertainmentIcon;
    
    /**
     * Written by requestEntertainmentFlag's parser from data.flag; 0, which optInt also yields
     * when the key is absent, hides entertainmentIcon, and any other value shows it.
     */
    private int entertainmentFlag;

	/**
	 * Parallel arrays indexed by entry position 0 to 6 as passed to bindEntry; titles must hold at
	 * least seven strings, or bindEntry throws ArrayIndexOutOfBoundsException.
	 */
	private int[] iconIds;
	private String[] titles;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with no parent, so attaching it is left to the fragment's container after this
		// method returns.
		rootView = inflater.inflate(R.layout.ns_discovery, null, false);
		// initTitleBar looks views up in rootView, so it must follow the inflate; initData must
		// come before initViews, whose bindEntry calls index into iconIds and titles.
		initTitleBar();
		initData();
		initViews(rootView);
		return rootView;
	}

	private void initData() {
		//图标
		iconIds = new int[]{
			R.drawable.discovery_nine_live_icon,
			R.drawable.discovery_rank_icon,
			R.drawable.discovery_family,
			R.drawable.discovery_deluxeroom_icon,
			R.drawable.discovery_activities_icon,
			R.drawable.discovery_game_centre_icon,
			R.drawable.discovery_sign_centre_icon
		};
		//标题
		titles = getResources().getStringArray(R.array.discovery_item_tilte);
	}

	/**
	 * Binds each entry with a fixed index that picks both its icon and its title; for example,
	 * index 3 pairs discovery_deluxeroom_icon with titles[3].
	 */
	private void initViews(View root){
		searchLayout = (FrameLayout) root.findViewById(R.id.discovery_search_fl);
		searchLayout.setOnClickListener(this);
		liveButton = root.findViewById(R.id.discovery_mb_play_live);
		bindEntry(liveButton,0);
		//排行榜
		bindEntry(root.findViewById(R.id.discovery_rank),1);
		//家族公会
		bindEntry(root.findViewById(R.id.discovery_family),2);
		//豪华房
		bindEntry(root.findViewById(R.id.discovery_deluxeroom),3);
		//活动中心
		View activityCenterButton = root.findViewById(R.id.discovery_activity_centre);
		// The activity-centre and sign-centre rows each have their own tv_cell_hint; the sign hint
		// is always shown, while the first-pay hint's visibility is left to onResume.
		firstPayHint = (TextView)activityCenterButton.findViewById(R.id.tv_cell_hint);
		firstPayHint.setText("新手首充,即赠大礼包");
		bindEntry(activityCenterButton,4);
		//游戏中心
		bindEntry(root.findViewById(R.id.discovery_game_centre),5);
		//补签中心
		View signCenterButton = root.findViewById(R.id.discovery_sign_centre);
		signHint = (TextView)signCenterButton.findViewById(R.id.tv_cell_hint);
		signHint.setText("补签功能开启啦");
		signHint.setVisibility(View.VISIBLE);
		bindEntry(signCenterButton,6);
	}

	/**
	 * Each entry layout must contain iv_left_icon and iv_cell_title; the method adds touch
	 * feedback and routes the entry's clicks to this fragment's onClick.
	 */
	private void bindEntry(View v,int index){
		CommonUtils.applyTouchFeedback(v);
		v.setOnClickListener(this);
		 ((ImageView)v.findViewById(R.id.iv_left_icon)).setImageResource(iconIds[index]);
		((TextView)v.findViewById(R.id.iv_cell_title)).setText(titles[index]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts page timing under getPageName(); onPause ends it under the same name, so both
		// calls must keep using that method.
		StatsReporter.onPageStart(getPageName());
		// The live entry appears only for a signed-in user whose getIs_anchor() is 1; a signed-out
		// user or any other value hides it with GONE, so it takes no space.
		if(NineShowApplication.mUserBase != null && NineShowApplication.mUserBase.getIs_anchor() == 1){
			liveButton.setVisibility(View.VISIBLE);
		}else{
			liveButton.setVisibility(View.GONE);
		}
		if(NineShowApplication.isShowFirstPayGiftTips() ){
			firstPayHint.setVisibility(View.VISIBLE);
		}else{
			firstPayHint.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		StatsReporter.onPageEnd(getPageName());
	}

	/**
	 * Sets up the shared title bar: sets the title text, hides and disables the left button, and
	 * shows the shadow line.
	 */
	private void initTitleBar() {
		TextView title = (TextView) rootView.findViewById(R.id.title);
		title.setText("发现");
		ImageView leftBtn = (ImageView) rootView
				.findViewById(R.id.left_btn);
		leftBtn.setClickable(false);
		leftBtn.setVisibility(View.GONE);
		View shadowLine = rootView.findViewById(R.id.line_shadow);
		shadowLine.setVisibility(View.VISIBLE);
	}

	private void updateEntertainmentIcon() {
		if (entertainmentFlag == 0) {
			entertainmentIcon.setVisibility(View.GONE);
		} else {
			entertainmentIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs only when a user is signed in, sending the device code and the token. parseResponse
	 * stores data.flag in entertainmentFlag and always returns null, and onSuccess then applies
	 * that field through updateEntertainmentIcon; a parse exception is logged and leaves the
	 * previous flag in place.
	 */
	private void requestEntertainmentFlag() {
		if (NineShowApplication.mUserBase != null) {
			SignedHttpClient httpClient = new SignedHttpClient();
			RequestParams params = new RequestParams();
			params.put("mac", NineShowApplication.IMEIcode);
			params.put("token", NineShowApplication.mUserBase.getToken());
			httpClient.get("http://api.showhost.example/homepage/getDynamicFllowFlag", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResultInfo response) {
					com.umeng.socialize.utils.Log.d("DiscoveryFragment", "检查娱乐圈更新数据失败");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonData, BaseResultInfo response) {
					updateEntertainmentIcon();
					com.umeng.socialize.utils.Log.d("DiscoveryFragment",
							"检查娱乐圈更新数据成功   entertainmentFlag = " + entertainmentFlag);
				}

				@Override
				protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
					try {
						JSONObject data = new JSONObject(rawJsonData).getJSONObject("data");
						entertainmentFlag = data.optInt("flag");
						LogUtil.log("checkEntertainmentData",
								"rawJsonData" + rawJsonData + "::" + entertainmentFlag);
					} catch (Exception e) {
						com.umeng.socialize.utils.Log.d("DiscoveryFragment",
								"检查娱乐圈更新数据解析异常    Exception == " + e.toString());
					}
					return null;
				}

				@Override
				public void onStart() {
					super.onStart();
					if (getActivity() != null && !getActivity().isFinishing()) {
					}
				}
			});
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches rootView from its current parent, if it has one, when the fragment's view is
		// torn down.
		ViewGroup vg = (ViewGroup) rootView.getParent();
		if (null != vg) {
			vg.removeView(rootView);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive while the fragment has no activity are ignored, since every branch
		// needs getActivity() to build an Intent.
		if (getActivity() == null) return;
		switch (v.getId()) {
			case R.id.discovery_search_fl:
				Intent searchIntent = new Intent(getActivity(), SubPageActivity.class);
				// SubPageActivity is told which fragment to host through the fragment class passed
				// under CLASSFRAMENT.
				searchIntent.putExtra("CLASSFRAMENT", SearchFragment.class);
				startActivity(searchIntent);
				break;
			case R.id.discovery_mb_play_live:
				// A tap for which isFastDoubleClick() returns true is dropped, so the live page is
				// not started twice.
				if (CommonUtils.isFastDoubleClick()) {
					return;
				}
				openLivePage();
				break;
			case R.id.discovery_rank:
				StatsReporter.onEvent("93001");
				Intent rankIntent = new Intent(getActivity(),
						RankActivity.class);
				rankIntent.putExtra("showBackBtn",true);
				startActivity(rankIntent);
				break;
			// 家族
			case R.id.discovery_family:
				StatsReporter.onEvent("93004");
				// Family, deluxe room, activity centre, game centre and sign centre all send a
				// signed-out user to LoginActivity instead of the target; search and rank open
				// without a sign-in check.
				if (NineShowApplication.mUserBase == null) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							FamilyActivity.class);
					startActivity(intent);
				}
				break;
			// 豪华房大厅
			case R.id.discovery_deluxeroom:
				StatsReporter.onEvent("93005");
				if (NineShowApplication.mUserBase == null) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							DeluxeRoomListActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.discovery_activity_centre:
				// 我的活动中心
				if (NineShowApplication.mUserBase == null) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							SubPageActivity.class);
					// This branch hosts ActivityListFragment with isShowTitle set to true, unlike
					// openActivityCentre, which hosts AnchorListFragment.
					intent.putExtra("CLASSFRAMENT", ActivityListFragment.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("isShowTitle", true);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			break;
			case R.id.discovery_game_centre : {
				StatsReporter.onEvent("93002");
				if (NineShowApplication.mUserBase == null) {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else {
					Intent intent = new Intent(getActivity(), GameActivity
							.class);
					getActivity().startActivity(intent);
				}
				break;
			}

			case R.id.discovery_sign_centre:// 补签中心
				if (CommonUtils.isFastDoubleClick()) {
					return;
				}
				if (NineShowApplication.mUserBase == null) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				} else {
					openSignCentre();
				}
				break;
		}
	}

	/**
	 * Opens the sign page straight from the cached mSignDataNew unless the cache is empty or
	 * sign_getSignInfo_flag is set; otherwise it shows a loading dialog and fetches fresh data. A
	 * successful fetch (non-null data, code 200, activity still attached) caches the data, opens
	 * the page and clears the flag. A failed fetch sets the flag, so the next tap refetches
	 * instead of using the cache. Any other non-null result shows the server message, and a null
	 * result only dismisses the dialog.
	 */
	public void openSignCentre() {
		if (NineShowApplication.mUserBase != null && NineShowApplication.mUserBase.mSignDataNew != null && !NineShowApplication.sign_getSignInfo_flag) {
			openSignPage(NineShowApplication.mUserBase.mSignDataNew);
		} else {
			signDialog = CommonUtils.createLoadingDialog(getActivity(), "获取签到信息中..", true);
			signDialog.show();
			SignManager.getInstance().fetchSignInfo(new SignManager.SignInfoCallback() {
				@Override
				public void onSuccess(SignInfoNew sin) {
					if(signDialog.isShowing()){
						signDialog.dismiss();
					}
					if (sin != null) {
						if (sin.data != null && getActivity() != null && sin.getCode() == 200){
							if (NineShowApplication.mUserBase != null) {
								NineShowApplication.mUserBase.mSignDataNew = sin.data;
							}
							openSignPage(sin.data);
							NineShowApplication.sign_getSignInfo_flag = false;
						} else {
							ToastUtil
									.show(getActivity(),
											"签到失败,错误原因:"
													+ sin.getMessage());
						}
					}
				}
				@Override
				public void onFailure() {
					if(signDialog.isShowing()){
						signDialog.dismiss();
					}
					ToastUtil.show(getActivity(), "获取签到信息失败!");
					NineShowApplication.sign_getSignInfo_flag = true;
				}
			});
		}
	}

	/**
	 * Passes the sign data as a Serializable extra under SignInfo, so SignDataNew must stay
	 * Serializable for this call to compile.
	 */
	public void openSignPage(SignDataNew sin){
		Intent signIntent = new Intent(getActivity(),
				SignNewActivity.class);
		Bundle signBundle = new Bundle();
		signBundle.putSerializable("SignInfo", sin);
		signIntent.putExtras(signBundle);
		startActivity(signIntent);
	}

	/**
	 * Signed-out users go to LoginActivity; signed-in users get SubPageActivity hosting
	 * AnchorListFragment, with no title flag.
	 */
	public void openActivityCentre() {
		if (NineShowApplication.mUserBase == null) {
			Intent intent = new Intent(getActivity(),LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(),SubPageActivity.class);
			intent.putExtra("CLASSFRAMENT", AnchorListFragment.class);
			startActivity(intent);
		}
	}

	/**
	 * After starting MBPhoneLiveActivity, sets mb_phonelive_activity_open as the entering
	 * animation and 0 (no animation) for the leaving screen; the override must come right after
	 * startActivity to apply to that transition.
	 */
	public void openLivePage(){
		if (NineShowApplication.mUserBase == null) {
			Intent intent = new Intent(getActivity(),
					LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(),
					MBPhoneLiveActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.mb_phonelive_activity_open, 0);
		}
	}

	/**
	 * Fixed name that pairs the StatsReporter start and end calls in onResume and onPause.
	 */
	public String getPageName(){
		return "首页发现";
	}

}
