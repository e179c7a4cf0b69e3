/*
 * Runs the settings screen. Every row shares one click listener that dispatches on view id, and
 * the rows that depend on the account are refreshed on each resume. initview stores the
 * one-key-register flags in fields. The listener reads those fields to choose between account
 * setup and password change, and between the bind dialog and the logout confirmation. A confirmed
 * logout calls the logout endpoint, and only a "200" code clears the login data and closes the
 * screen. The screen also closes when it receives the logout broadcast. Activity results are
 * forwarded to the share SDK before the base class sees them.
 */
package com.ixvavel.sixninexiu.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.BindDialogUtils;
import com.ixvavel.sixninexiu.common.util.ServiceStarter;
import com.ixvavel.sixninexiu.fragment.EffectFragment;
import com.ixvavel.sixninexiu.fragment.NotifySettingFragment;
import com.ixvavel.sixninexiu.constant.AppConstants;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.umeng.socialize.UMShareAPI;

import org.apache.http.Header;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity{
	private TextView title;
	private Button btVersion;
	
	View channel;
	
	View modify_linear,ll_live;
	boolean isUseOnekeyRegister;//是否设置一键登录
	boolean isChangePwd;//是否修改过一键登录密码
	ImageView modify_pwd_tag;
	TextView tv_modify_pwd;
	View loginOutView;
	private Dialog outDialog;
	private TextView mMobileOption;//手机绑定文字....
	private Dialog mProgressDialog;
	private boolean isBinding;
	
	private UMShareAPI umShareAPI;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		btVersion = (Button)findViewById(R.id.bt_version);
		umShareAPI = UMShareAPI.get(SettingActivity.this);
		btVersion.setText("3.5.9.1");
		title = (TextView)findViewById(R.id.title);
		title.setText("设置");
		// The right-hand title view serves as a hidden trigger that shows the channel.
		channel=findViewById(R.id.right_tv);
		channel.setVisibility(View.VISIBLE);
		channel.setClickable(true);
		// repeated quick taps on the title bar show the umeng channel
		channel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // The counter rises only on taps reported as fast, and any slow tap resets it.
                // When it reaches 3, the channel is shown and the count restarts.
                if(CommonUtils.isFastDoubleClick()){
                    CONST_CLICK_TIME+=1;
                    if(CONST_CLICK_TIME>=3){
                        Toast.makeText(SettingActivity.this, "umeng_channel: "+NineShowApplication.UMENG_CHANNEL, Toast.LENGTH_SHORT).show();
                        CONST_CLICK_TIME=0;
                    }
                }else{
                    CONST_CLICK_TIME=0;
                }
			}
		});
		// Sizes the trigger to 100 by 48 dp with a transparent background, so it gives a usable
		// touch area without showing anything.
		ViewGroup.LayoutParams lp=channel.getLayoutParams();
		lp.width=CommonUtils.dip2px(this,100);
		lp.height=CommonUtils.dip2px(this,48);
		channel.setLayoutParams(lp);
		channel.setBackgroundColor(getResources().getColor(R.color.transparent));
		
		findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
		tv_modify_pwd=(TextView) findViewById(R.id.tv_modify_pwd);
		modify_pwd_tag=(ImageView) findViewById(R.id.modify_pwd_tag);
		View modifyPwdView = findViewById(R.id.layout_modify_pwd);
		CommonUtils.applyTouchFeedback(modifyPwdView);
		modifyPwdView.setOnClickListener(mOnClickListener);
		View feedbackView = findViewById(R.id.layout_feedback);
		// Hidden but still wired, so making it visible brings back its behaviour. The same is true
		// for the update and rating rows.
		feedbackView.setVisibility(View.GONE);
		CommonUtils.applyTouchFeedback(feedbackView);
		feedbackView.setOnClickListener(mOnClickListener);
		View feedbackProblemView = findViewById(R.id.layout_feedback_problem);
		CommonUtils.applyTouchFeedback(feedbackProblemView);
		feedbackProblemView.setOnClickListener(mOnClickListener);
		View checkUpdateview = findViewById(R.id.layout_check_update);
		checkUpdateview.setVisibility(View.GONE);
		CommonUtils.applyTouchFeedback(checkUpdateview);
		checkUpdateview.setOnClickListener(mOnClickListener);
		View aboutView = findViewById(R.id.layout_about);
		CommonUtils.applyTouchFeedback(aboutView);
		aboutView.setOnClickListener(mOnClickListener);
		loginOutView= findViewById(R.id.bt_login_out);
		CommonUtils.applyTouchFeedback(loginOutView);
		loginOutView.setOnClickListener(mOnClickListener);
		View notifyView=findViewById(R.id.layout_notify);
		CommonUtils.applyTouchFeedback(notifyView);
		notifyView.setOnClickListener(mOnClickListener);
		View effectView=findViewById(R.id.layout_effect);
		CommonUtils.applyTouchFeedback(effectView);
		effectView.setOnClickListener(mOnClickListener);
		View ratingView=findViewById(R.id.layout_rating);
		ratingView.setVisibility(View.GONE);
		CommonUtils.applyTouchFeedback(ratingView);
		ratingView.setOnClickListener(mOnClickListener);
		View mobileRegisterView=findViewById(R.id.layout_mobile_register);
		CommonUtils.applyTouchFeedback(mobileRegisterView);
		mobileRegisterView.setOnClickListener(mOnClickListener);
		View blacklistView=findViewById(R.id.layout_blacklist);
		CommonUtils.applyTouchFeedback(blacklistView);
		blacklistView.setOnClickListener(mOnClickListener);
		mMobileOption=(TextView) findViewById(R.id.tv_mobile_option);
		modify_linear=findViewById(R.id.modify_linear);
		ll_live=findViewById(R.id.ll_live);
		// Created once and reused for every update check.
		mProgressDialog = CommonUtils.createLoadingDialog(this, "正在获取版本信息…", false);
		
		// Applied only on API level 19 and above.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(false);
		}
	}
    /**
     * Initialised when the activity is constructed, so it is 0 before any tap.
     */
    private int CONST_CLICK_TIME=0;
	@Override
	public boolean registerReceiver() {
		// Always true. setBroadcastFilter and onReceive below then handle the logout action.
		return true;
	}
	
	@Override
	public void setBroadcastFilter(IntentFilter filter) {
		super.setBroadcastFilter(filter);
		filter.addAction("com.nineshow.logout");
	}
	
	@Override
	public void onReceive(String action, int resultCode, Bundle bundle) {
		super.onReceive(action, resultCode, bundle);
		// Closes this screen whenever a logout is broadcast, wherever it came from.
		if(action.equals("com.nineshow.logout")) {
			this.finish();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning from login, binding or password screens refreshes the
		// rows and flags.
		initview();
	}
	
	/**
	 * 初始化控件，判断用户登录类型
	 */
	private void initview() {
		isUseOnekeyRegister = NineShowApplication.isUseOnekeyReister();
		isChangePwd = NineShowApplication.isChangeOnekeyReisterPwd();
		
		// When logged out, the account rows and the logout button are hidden.
		if(NineShowApplication.mUserBase != null) { //注册用户
			modify_linear.setVisibility(View.VISIBLE);
			ll_live.setVisibility(View.VISIBLE);
			loginOutView.setVisibility(View.VISIBLE);
			// A one-key account whose password was never changed gets the account-setup wording
			// and tag. The listener tests the same condition.
			if(isUseOnekeyRegister && !isChangePwd) {
				tv_modify_pwd.setText("设置帐号");
				modify_pwd_tag.setVisibility(View.VISIBLE);
			}else {
				tv_modify_pwd.setText("修改密码");
				modify_pwd_tag.setVisibility(View.GONE);
			}
			// The account manager is read only when a user is logged in.
			isBinding=NineShowApplication.mAccountManager.isBindingMobile();
			if(isBinding){
				mMobileOption.setText(R.string.cancle_binding_mobile);
			}else{
				mMobileOption.setText(R.string.binding_mobile);
			}
		}else {
			modify_linear.setVisibility(View.GONE);
			ll_live.setVisibility(View.GONE);
			loginOutView.setVisibility(View.GONE);
		}
		
	}
	
	
	
	
	private View.OnClickListener mOnClickListener =new View.OnClickListener() {
		// Created on the first logout tap by a one-key account, then reused.
		BindDialogUtils boundDialogUtils;
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.layout_modify_pwd:
					// A logged-out user is sent to the login screen instead.
					if(NineShowApplication.mUserBase == null) {
						Intent intent = new Intent(SettingActivity.this,LoginActivity.class);
						startActivity(intent);
						break;
					}
					Intent intent = null;
					if(isUseOnekeyRegister && !isChangePwd) {
						intent = new Intent(SettingActivity.this,ChangeAccountActivity.class);
					}else {
						intent = new Intent(SettingActivity.this,ModifyPasswordActivity.class);
					}
					startActivity(intent);
					break;
				case R.id.layout_feedback_problem:
					Intent intentProblem = new Intent(SettingActivity.this, FeedbackActivity.class);
					intentProblem.putExtra("intoType", 0);
					startActivity(intentProblem);
					break;
				case R.id.layout_check_update:
					// Shown only while the activity is not finishing. onReqFinish cancels it only
					// if it is still showing.
					if(mProgressDialog != null && !isFinishing()) {
						mProgressDialog.show();
					}
					ServiceStarter.getInstance().checkUpdate(SettingActivity.this, true,new ServiceStarter.UpdateListener() {
						
						@Override
						public void onReqFinish() {
							if(mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.cancel();
							}
						}
					});
					break;
				case R.id.layout_feedback:
					ToastUtil.show(NineShowApplication.applicationContext,"加载中...");
					FeedbackAPI.init(getApplication(),"YOUR_FEEDBACK_APP_KEY");
					FeedbackAPI.openFeedbackActivity();
					break;
				case R.id.layout_rating:
					openMarket();
					break;
				case R.id.layout_about:
					Intent intent1 = new Intent(SettingActivity.this,AboutActivity.class);
					startActivity(intent1);
					CommonUtils.applyActivityAnimation(SettingActivity.this,false);
					break;
				case R.id.bt_login_out:{
					// One-key accounts without a changed password get the bind dialog instead of
					// logging out.
					if(isUseOnekeyRegister && !isChangePwd) {
						if(boundDialogUtils==null){
							boundDialogUtils=new BindDialogUtils();
						}
						boundDialogUtils.showBindDialog(SettingActivity.this);
					} else {
						CommonUtils.showConfirmDialog(SettingActivity.this, "是否确认注销?", AppConstants.DIALOG_TYPE_CONFIRM, new CommonUtils.ConfirmCallback() {

							@Override
							public void confirm(String edtext) {
								// Checked again because the user may have been logged out while
								// the dialog was open.
								if (NineShowApplication.mUserBase != null) {
									String uri = "http://api.liveapp.example/auth/loginout";
									RequestParams params = new RequestParams();

									SignedHttpClient client = new SignedHttpClient();
									client.get(uri, params, new TextHttpResponseHandler() {

										@Override
										public void onStart() {
											showProgressDialog();
										}
										
										@Override
										public void onSuccess(int statusCode, Header[] headers, String responseString) {
											dismissProgressDialog();
											// A null body only dismisses the progress dialog.
											if(responseString != null) {
												try {
													JSONObject json = new JSONObject(responseString);
													// optString turns a numeric code into text, so both
													// 200 and "200" in the JSON match. Any other code
													// shows the server's message.
													if(json.optString("code").equals("200")) {
														CommonUtils.clearLoginInfo();
														finish();
													}else {
														CommonUtils.showToast(json.optString("message"));
													}
												} catch (Exception e) {
													e.printStackTrace();
													// Unparseable JSON shows a logout-failed toast and
													// keeps the session.
													CommonUtils.showToast("注销失败");
												}
											}
										}
										
										@Override
										public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
											// Every failure shows the same timeout toast, whatever
											// the status code.
											CommonUtils.showToast("网络连接超时");
											dismissProgressDialog();
										}
									});
								}
							}

							@Override
							public void cancle() {

							}
						});
					}
				}
					break;
				case R.id.layout_notify:
					Intent intentnotify=new Intent(SettingActivity.this,SubPageActivity.class);
					// Opens the host activity with the fragment class passed under the
					// "CLASSFRAMENT" key; the effect row below does the same.
					intentnotify.putExtra("CLASSFRAMENT", NotifySettingFragment.class);
					startActivity(intentnotify);
					break;
				case R.id.layout_effect:
					Intent effectnotify=new Intent(SettingActivity.this,SubPageActivity.class);
					effectnotify.putExtra("CLASSFRAMENT", EffectFragment.class);
					startActivity(effectnotify);
					break;
				case R.id.layout_mobile_register:
					Intent intentMobileRegister=new Intent(SettingActivity.this,RegisterActivity.class);
					// Passes type 3 to the register screen.
					intentMobileRegister.putExtra("type", 3);
					startActivity(intentMobileRegister);
					break;
				case R.id.layout_blacklist:
					Intent intentBlackList=new Intent(SettingActivity.this,BlackListActivity.class);
					startActivity(intentBlackList);
					CommonUtils.applyActivityAnimation(SettingActivity.this,false);
					break;
			}
		}
	};

	@Override
	protected String getActStatisticsTag() {
		return this.getClass().getSimpleName();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the feedback SDK's activity reference when this screen is destroyed.
		FeedbackAPI.cleanActivity();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.setting_layout);
	}
	
	public void showProgressDialog()
    {
    	// Created on first use and reused for later logouts.
    	if (outDialog == null)
    	{
    		outDialog = CommonUtils.createLoadingDialog(this, "正在注销中...请稍候", false);
    	}
    	outDialog.show();
    }
    
    public void dismissProgressDialog()
    {
    	if (outDialog != null && outDialog.isShowing())
    	{
    		outDialog.dismiss();
    	}
    }
    
	public void openMarket() {
		// Builds a market URI for this app's package. If no app handles it,
		// ActivityNotFoundException is caught and a toast is shown.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(SettingActivity.this, "Couldn't launch the market !",Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The share SDK must see the result, since it handles its own request codes.
		umShareAPI.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
