/*
 * Shows the followed-streams page: a pull-to-refresh expandable list filled by a signed HTTP
 * request, plus a login popup that offers account and password login or third-party OAuth login.
 * loadAttentionList is the single data entry point. It runs on first view creation, on
 * pull-to-refresh, after every successful login, and on resume when the static needRefresh flag is
 * set. Its response is parsed with Gson, then handleSuccess chooses between a header showing a
 * no-data or login prompt and the plain list, remembers that choice in attentionState, and
 * rebuilds the adapter. Every login path ends in a LoginRequest callback that reloads the list on
 * success.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.RegisterActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.AttentionAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.AttentionRecommendedResultInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.login.AccountValidator;
import com.ixvavel.sixninexiu.login.BaiduLogin;
import com.ixvavel.sixninexiu.login.ErrorCode;
import com.ixvavel.sixninexiu.login.LoginRequest;
import com.ixvavel.sixninexiu.login.ThirdPartyLogin;
import com.ixvavel.sixninexiu.login.ThirdPartyLogin.OAuthCallback;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.apache.http.Header;

/**
 * @注释 关注页
 * */
public class AttentionFragment2 extends ReceiverFragment implements
		OnClickListener, OAuthCallback {

	/** 是否需要刷新 **/
	public static boolean needRefresh = false;
	private View rootView;
	private UMShareAPI shareApi;
	private PtrClassicFrameLayout refreshLayout;
	private ExpandableListView listView;
	private View loadingLayout;// 加载中
	/**
	 * Header state: 0 means headView is not attached, 1 means it is attached showing the no-data
	 * notice (logged in, empty follow list), and 2 means it is attached showing the login prompt
	 * (logged out, empty follow list).
	 */
	private int attentionState = 0;
	/**
	 * Never reassigned in this class, so it is null each time it is handed to the list just before
	 * the header is attached.
	 */
	private ExpandableListAdapter emptyAdapter = null;
	private AttentionAdapter attentionAdapter;
	/**
	 * Holds both noDataLayout and loginLayout; it stays attached to the list only while the follow
	 * list comes back empty.
	 */
	private View headView;
	private View loginPopupView;
	private PopupWindow loginPopup;
	private RelativeLayout noDataLayout, loginLayout;
	private RelativeLayout titleLayout;
	private LinearLayout popLayout, weixinLogin, qqLogin, sinaLogin, baiduLogin;
	private EditText accountEdit, passwordEdit;
	private TextView registText, loginButton;
	private Dialog loadingDialog;

	/**
	 * Starts at 0 and becomes 1 only after a pull-to-refresh response succeeds; after that,
	 * non-refresh loads no longer show the full-screen loading view.
	 */
	private int dataLoaded = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflated view is cached in rootView, so a recreated fragment view reuses the same
		// widgets and the initial load runs only on the first inflation.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.ns_livehall_mainpage_list, container, false);
			refreshLayout = (PtrClassicFrameLayout) rootView
					.findViewById(R.id.ptrpFrameLayout);
			listView = (ExpandableListView) rootView
					.findViewById(R.id.expand_listview);
			loadingLayout = rootView.findViewById(R.id.loading_layout);
			
			// Inflated without a parent because it is attached later through addHeaderView, and
			// only when the follow list is empty.
			headView = inflater.inflate(
					R.layout.ns_livehall_attention_list_head, null);
			noDataLayout = (RelativeLayout) headView.findViewById(R.id.rl_nodata_attention);
			loginLayout = (RelativeLayout) headView.findViewById(R.id.rl_login);
			titleLayout = (RelativeLayout) headView.findViewById(R.id.rl_title);
			shareApi = UMShareAPI.get(getActivity());
			
			titleLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SubPageActivity.class);
					// Puts the Class object, which is Serializable, under the CLASSFRAMENT key so
					// SubPageActivity can host AttentionFragment rather than this fragment.
					intent.putExtra("CLASSFRAMENT",AttentionFragment.class);
					startActivity(intent);
				}
			});
			loginLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CommonUtils.showLoginDialog(getActivity(), getString(R.string.login_dynam));
				}
			});
			refreshLayout.setPtrHandler(new PtrDefaultHandler() {

				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					// Passing true marks the load as a pull-to-refresh, so the refresh header is
					// closed and the full-screen loading view stays hidden.
					loadAttentionList(true);
				}
			});
			loadAttentionList(false);

		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A View can have only one parent, so the cached rootView is detached here; otherwise
		// returning it from the next onCreateView would fail when the container adds it again.
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null)
			p.removeView(rootView);
	}

	/**
	 * flag is true for pull-to-refresh and false for every other load. The token is sent only when
	 * a user is logged in, so guests get a request without it.
	 */
	private void loadAttentionList(final boolean flag) {
		// Returns early when the fragment has no activity, because the callbacks below show toasts
		// and start activities through getActivity().
		if (getActivity() == null) {
			return;
		}
		SignedHttpClient client = new SignedHttpClient();
		RequestParams params = new RequestParams();
		if (NineShowApplication.mUserBase != null)
			params.put("token", NineShowApplication.mUserBase.getToken());
		client.get("https://api.liveshow.example/channel/main/openFollow", params, new BaseJsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, String rawData,
								  Object errorResponse) {
				handleFailure(statusCode, headers, throwable, rawData,
						(AttentionRecommendedResultInfo) errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  String rawData, Object errorResponse) {
				handleSuccess(statusCode, headers, rawData,
						(AttentionRecommendedResultInfo) errorResponse);
			}

			@Override
			protected Object parseResponse(String rawData, boolean isFailure)
					throws Throwable {
				return parseAttention(rawData, isFailure);
			}

			@Override
			public void onStart() {
				super.onStart();
				// Full-screen loading appears only for a non-refresh load while dataLoaded is
				// still 0; a refresh relies on the pull header instead.
				if (flag) {
					loadingLayout.setVisibility(View.GONE);
					
				} else{
					if (dataLoaded == 0) {
						loadingLayout.setVisibility(View.VISIBLE);
					} else {
						loadingLayout.setVisibility(View.GONE);
						
					}
				}
			}
			
			protected AttentionRecommendedResultInfo parseAttention(
					String rawData, boolean isFailure) {
				// On malformed JSON this returns null. handleSuccess then only hides the loading
				// view and shows nothing else, because every later branch checks for null.
				Gson gson = new GsonBuilder().create();
				AttentionRecommendedResultInfo homePagelist = null;
				try {
					homePagelist = gson.fromJson(rawData,
							AttentionRecommendedResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					ToastUtil.show(getActivity(),"数据解析异常，请重试");
				}
				return homePagelist;
			}

			public void handleSuccess(int statusCode, Header[] headers,
									  String rawData,
									  final AttentionRecommendedResultInfo recommendInfo) {
				// The refresh header is closed only when flag is true; a non-refresh load has no
				// pull header open.
				loadingLayout.setVisibility(View.GONE);
				if(flag){
					dataLoaded = 1;
					if(refreshLayout!=null)
					{
						refreshLayout.refreshComplete();
					}
				}
				if (recommendInfo != null && recommendInfo.getCode() == 200) {
					if (recommendInfo.getData() != null) {
						// Example: logged in, empty follow list, attentionState 0 → the header is
						// added, the no-data notice is shown and the state becomes 1. If the user
						// is later logged out with the list still empty, the state becomes 2 and
						// only the two layouts' visibility is swapped, so the header is never
						// added twice.
						if (recommendInfo.getData().getFollow() != null && recommendInfo.getData().getFollow().size() == 0) {
							if (NineShowApplication.mUserBase != null) {
								if (attentionState == 0) {
									attentionState = 1;
									listView.setAdapter(emptyAdapter);
									listView.addHeaderView(headView);
									noDataLayout.setVisibility(View.VISIBLE);
									loginLayout.setVisibility(View.GONE);
								} else if(attentionState == 2){
									attentionState = 1;
									noDataLayout.setVisibility(View.VISIBLE);
									loginLayout.setVisibility(View.GONE);
								}
								
							} else {
								if (attentionState == 0) {
									attentionState = 2;
									listView.setAdapter(emptyAdapter);
									listView.addHeaderView(headView);
									noDataLayout.setVisibility(View.GONE);
									loginLayout.setVisibility(View.VISIBLE);
								} else if(attentionState == 1){
									attentionState = 2;
									noDataLayout.setVisibility(View.GONE);
									loginLayout.setVisibility(View.VISIBLE);
								}
								
							}
						} else if(recommendInfo.getData().getFollow() != null && recommendInfo.getData().getFollow().size() > 0) {
							listView.removeHeaderView(headView);
							attentionState = 0;
						}
						// The adapter is rebuilt on every successful response from both the follow
						// and recommend lists, even when the follow list is empty.
						attentionAdapter = new AttentionAdapter(getActivity(), recommendInfo.getData().getFollow(), recommendInfo.getData().getRecommend());
						listView.setAdapter(attentionAdapter);
						listView.setGroupIndicator(null);
						//展开
						for (int i = 0; i < attentionAdapter.getGroupCount(); i++) {
							listView.expandGroup(i);
						}
						listView.setOnGroupClickListener(new OnGroupClickListener() {
							
							@Override
							public boolean onGroupClick(ExpandableListView parent,
														View v, int groupPosition, long id) {
								// Only groups of kind 0 open the sub page. Returning true consumes
								// the click, so no group can be collapsed by tapping it.
								if (attentionAdapter.getGroupKind(groupPosition) == 0) {
									Intent intent = new Intent(getActivity(), SubPageActivity.class);
									intent.putExtra("CLASSFRAMENT",AttentionFragment.class);
									startActivity(intent);
								}
								return true;
							}
						});
					} else {
						ToastUtil.show(getActivity(), "暂无热门直播数据");
					}
					
				} else {
					// A response with a non-200 code shows the server's code and message. A null
					// response, from a parse failure, shows nothing further.
					if(recommendInfo!=null){
						ToastUtil.show(getActivity(), "服务器异常" + "   code = " + recommendInfo.getCode()+"  " +recommendInfo.getMessage());
					}
					
				}
			}

			public void handleFailure(int statusCode, Header[] headers,
									  Throwable throwable, String rawData,
									  AttentionRecommendedResultInfo errorResponse) {
				// Unlike the success path, failure always closes the refresh header, whichever
				// kind of load ran.
				if (refreshLayout != null) {
					refreshLayout.refreshComplete();
				}
				loadingLayout.setVisibility(View.GONE);
			}
		});
		client.setTimeout(8000);
	}

	/**
	 * 显示登录框
	 * */
	private void showLoginPopup(View v) {
		// The popup view and its PopupWindow are built once and reused, so listeners are attached
		// only on first use.
		if (loginPopupView == null) {
			loginPopupView = getActivity().getLayoutInflater().inflate(
					R.layout.popupwindow_attention_login, null);
		}
		if (loginPopup == null) {
			loginPopup = new PopupWindow(loginPopupView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			loginPopup.setFocusable(true);
			loginPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// A non-null background is what lets setOutsideTouchable dismiss the popup on older
			// platform versions.
			loginPopup.setBackgroundDrawable(new BitmapDrawable());
			loginPopup.setOutsideTouchable(true);
			popLayout = (LinearLayout) loginPopupView.findViewById(R.id.ll_pop);
			accountEdit = (EditText) loginPopupView.findViewById(R.id.et_account);
			passwordEdit = (EditText) loginPopupView.findViewById(R.id.et_pwd);
			registText = (TextView) loginPopupView.findViewById(R.id.tv_regist);
			loginButton = (TextView) loginPopupView.findViewById(R.id.tv_login_bt);
			weixinLogin = (LinearLayout) loginPopupView.findViewById(R.id.login_weixin);
			qqLogin = (LinearLayout) loginPopupView.findViewById(R.id.login_qq);
			sinaLogin = (LinearLayout) loginPopupView.findViewById(R.id.login_sina);
			baiduLogin = (LinearLayout) loginPopupView.findViewById(R.id.login_baidu);

			popLayout.setOnClickListener(this);
			registText.setOnClickListener(this);
			loginButton.setOnClickListener(this);
			weixinLogin.setOnClickListener(this);
			qqLogin.setOnClickListener(this);
			sinaLogin.setOnClickListener(this);
			baiduLogin.setOnClickListener(this);
		}
		// Matching the parent in both dimensions and anchoring at the bottom makes the popup cover
		// the whole window of the anchor view.
		loginPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// ll_pop is the popup's root layout, so tapping outside the form area closes the popup.
		case R.id.ll_pop:
			if (loginPopup != null && loginPopup.isShowing()) {
				loginPopup.dismiss();
			}
			break;
		case R.id.tv_regist:
			// 注册
			if (loginPopup != null && loginPopup.isShowing()) {
				loginPopup.dismiss();
			}
			// Request code 20 is started through the activity, so the result reaches the
			// activity's onActivityResult, not this fragment's.
			if (!CommonUtils.isLoggedIn())
				getActivity().startActivityForResult(
						new Intent(getActivity(), RegisterActivity.class), 20);
			break;
		case R.id.tv_login_bt:
			// 登录
			if(!CommonUtils.isLoggedIn()){
				// Both fields are trimmed before validation, so input made only of spaces reaches
				// the validator as an empty string.
				String accountString = accountEdit.getText().toString().trim();
				String password = passwordEdit.getText().toString().trim();
				doLogin(accountString, password);
			}

			break;
		case R.id.login_weixin:
			// 微信
			if(!CommonUtils.isLoggedIn()){
				ThirdPartyLogin.startOAuth(shareApi, getActivity(), SHARE_MEDIA.WEIXIN, this);
			}
			break;
		case R.id.login_qq:
			// QQ
			if(!CommonUtils.isLoggedIn())
				ThirdPartyLogin.startOAuth(shareApi, getActivity(), SHARE_MEDIA.QQ, this);
			break;
		case R.id.login_sina:
			// 新浪
			if(!CommonUtils.isLoggedIn())
				ThirdPartyLogin.startOAuth(shareApi, getActivity(), SHARE_MEDIA.SINA, this);
			break;
		case R.id.login_baidu:
			// 百度
			if (!CommonUtils.isLoggedIn()) {
				// Baidu login goes through its own callback rather than the OAuthCallback
				// interface, but ends in the same loginWithThirdParty path.
				BaiduLogin.newInstance(getActivity()).login(new BaiduLogin.BaiduLoginCallback() {
					@Override
					public void dialogDismiss() {
					}
					@Override
					public void baiduLoginCallBack(String uid, String accesstoken, String nickName, String imgUrl) {
						if (loginPopup != null && loginPopup.isShowing()) {
							loginPopup.dismiss();
						}
						loginWithThirdParty(getActivity(), uid, accesstoken, nickName, "");
					}
				});
			}
			break;
		}
	}


	private void doLogin(String account, String pwd) {
		// The validator returns 200 for acceptable input; any other value is an error code that
		// ErrorCode turns into a message.
		if (AccountValidator.validateCredentials(account, pwd) !=200) {
			ErrorCode.showError(getActivity(), AccountValidator.validateCredentials(account, pwd));
			return;
		}
		
		
		// Shows the non-cancelable loading dialog before the request; success, error and neterror
		// each dismiss it.
		getBroadcastManager();
		LoginRequest.login(account, pwd, new LoginRequest.LoginCallback() {

			@Override
			public void success(Object data) {
				if (loginPopup != null && loginPopup.isShowing()) {
					loginPopup.dismiss();
				}
				
				dismissLoading();
				ToastUtil.show(getActivity(), "登录成功");
				// A successful login reloads the list, so the header can switch from the login
				// prompt to the real follow data.
				loadAttentionList(false);
			}

			@Override
			public void error(int code) {
				dismissLoading();
				ErrorCode.showError(getActivity(), code);
			}

			@Override
			public void neterror(int code, String message) {
				dismissLoading();
				ErrorCode.showErrorWithMessage(getActivity(), code, message);
			}
		});
	}

	public void getBroadcastManager() {
		// The dialog is created only once, so whichever of getBroadcastManager or
		// showLoadingCancelable runs first fixes whether it can be canceled.
		if(loadingDialog==null)
			loadingDialog = CommonUtils.createLoadingDialog(getActivity(), getResources().getString(R.string.login_logining),false);
		loadingDialog.show();
	}
	
	public void showLoadingCancelable(){
		if(loadingDialog==null)
			loadingDialog = CommonUtils.createLoadingDialog(getActivity(), getResources().getString(R.string.login_logining),true);
		loadingDialog.show();
	}
	
	public void dismissLoading(){
		if(loadingDialog!=null&&loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	/**
	 * This path dismisses the popup before sending the request and shows no loading dialog.
	 */
	public void loginWithThirdParty(final Context context, final String uid, final String token,
			final String nickname, final String imageUrl) {
		if (loginPopup != null && loginPopup.isShowing()) {
			loginPopup.dismiss();
		}
		LoginRequest.loginThirdParty(uid, token, nickname, imageUrl,
				new LoginRequest.LoginCallback() {

					@Override
					public void success(Object data) {
						// The context is checked for null only before the success toast, while the
						// error paths cast it to Activity, so callers must pass an Activity; every
						// caller here passes getActivity().
						if (context !=null)
							Toast.makeText(context, "登录成功", Toast.LENGTH_LONG).show();
						loadAttentionList(false);
					}

					@Override
					public void error(int code) {
						ErrorCode.showError((Activity) context, code);
					}

					@Override
					public void neterror(int code, String message) {
						ErrorCode.showErrorWithMessage((Activity) context,
								code, message);
					}

				});
	}

	@Override
	public void sinaCallBack(String uId, String token, String nickName) {
		// The OAuth callbacks may arrive after the fragment has been detached, so each one checks
		// that an activity still exists before logging in.
		if (getActivity() !=null)
			loginWithThirdParty(getActivity(), uId, token, nickName, "");
	}

	@Override
	public void qqCallBack(String uId, String token, String nickName) {
		if (getActivity() !=null)
			loginWithThirdParty(getActivity(), uId, token, nickName, "");
	}

	@Override
	public void wxLoginCallBack(String uId, String token, String nickName) {
		if (getActivity() !=null)
			loginWithThirdParty(getActivity(), uId, token, nickName, "");
	}

	@Override
	public void onCancel() {

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the share API so an OAuth flow started from this fragment can finish
		// and reach the callbacks above.
		shareApi.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public String getPageName() {
		return "首页关注";
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The static flag is cleared before loading, so each time it is set it triggers exactly
		// one reload on the next resume.
		if (needRefresh) {
			needRefresh = false;
			loadAttentionList(false);
		} 
	}

}
