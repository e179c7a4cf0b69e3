/*
 * Entry screen for users who are not logged in; every successful path ends in goMain. Account
 * login and registration are started for a result with one shared request code. Third-party logins
 * show a loading dialog, run through ThirdPartyLogin or BaiduLogin, and come back through the
 * callback methods. Each callback calls thirdLogin with its platform name, which posts to the
 * server through LoginRequest and dismisses the dialog on every outcome. onActivityResult also
 * passes each result to UMShareAPI.
 */
package com.ixvavel.sixninexiu.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.activity.RegisterActivity;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 登录入口（没有登录的用户启动后到这里）：帐号登录、注册、微信 / QQ / 微博 / 百度登录，
 * 或“随便看看”不登录进主页。登录或注册成功后进主页。
 */
public class LoginEntryActivity extends FragmentActivity implements View.OnClickListener,
        ThirdPartyLogin.OAuthCallback, BaiduLogin.BaiduLoginCallback {

    /**
     * Shared by the account login and register screens, so either one returning RESULT_OK sends
     * the user to the main page.
     */
    private static final int REQUEST_LOGIN = 20;

    private UMShareAPI umShareAPI;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_entry);
        // Held so that onActivityResult can forward results to it.
        umShareAPI = UMShareAPI.get(this);
        findViewById(R.id.tv_skip).setOnClickListener(this);
        findViewById(R.id.bt_login_account).setOnClickListener(this);
        findViewById(R.id.bt_register).setOnClickListener(this);
        findViewById(R.id.iv_login_wx).setOnClickListener(this);
        findViewById(R.id.iv_login_qq).setOnClickListener(this);
        findViewById(R.id.iv_login_sina).setOnClickListener(this);
        findViewById(R.id.iv_login_baidu).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_skip:
                // Skipping opens the main page without logging in.
                goMain();
                break;
            case R.id.bt_login_account:
                // LoginActivity is started without the "login" extra, so it returns RESULT_OK
                // instead of opening the main page; this activity then does that in
                // onActivityResult.
                startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
                break;
            case R.id.bt_register:
                startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_LOGIN);
                break;
            case R.id.iv_login_wx:
                // The dialog is shown before authorization starts; onCancel, dialogDismiss or the
                // thirdLogin callbacks close it.
                showLoading();
                ThirdPartyLogin.startOAuth(umShareAPI, this, SHARE_MEDIA.WEIXIN, this);
                break;
            case R.id.iv_login_qq:
                showLoading();
                ThirdPartyLogin.startOAuth(umShareAPI, this, SHARE_MEDIA.QQ, this);
                break;
            case R.id.iv_login_sina:
                showLoading();
                ThirdPartyLogin.startOAuth(umShareAPI, this, SHARE_MEDIA.SINA, this);
                break;
            case R.id.iv_login_baidu:
                showLoading();
                // Baidu uses its own SDK rather than UMShareAPI, and this activity is both the
                // host and the BaiduLoginCallback.
                BaiduLogin.newInstance(this).login(this);
                break;
            default:
                break;
        }
    }

    /**
     * finish() takes the entry screen off the back stack, so Back from the main page does not
     * return here.
     */
    private void goMain() {
        startActivity(new Intent(this, MainTabActivity.class));
        finish();
    }

    private void thirdLogin(String uid, String token, String nickName, String platform) {
        // LoginRequest.thirdLogin takes the token first and the uid last, the reverse of this
        // method's order.
        LoginRequest.thirdLogin(token, nickName, platform, uid, new LoginRequest.LoginCallback() {
            @Override
            public void success(Object t) {
                dismissLoading();
                ToastUtil.show(LoginEntryActivity.this, "登录成功");
                goMain();
            }

            @Override
            public void error(int code) {
                dismissLoading();
                ErrorCode.showError(LoginEntryActivity.this, code);
            }

            @Override
            public void neterror(int errorCode, String error) {
                dismissLoading();
                ErrorCode.showErrorWithMessage(LoginEntryActivity.this, errorCode, error);
            }
        });
    }

    @Override
    public void sinaCallBack(String uid, String token, String nickName) {
        // The strings sina, qq, weixin and baidu are sent as the platform field.
        thirdLogin(uid, token, nickName, "sina");
    }

    @Override
    public void qqCallBack(String uid, String token, String nickName) {
        thirdLogin(uid, token, nickName, "qq");
    }

    @Override
    public void wxLoginCallBack(String uid, String token, String nickName) {
        thirdLogin(uid, token, nickName, "weixin");
    }

    @Override
    public void onCancel() {
        // A cancelled authorization only closes the loading dialog, and the user stays on this
        // screen.
        dismissLoading();
    }

    @Override
    public void baiduLoginCallBack(String uid, String accessToken, String nickName, String imgUrl) {
        thirdLogin(uid, accessToken, nickName, "baidu");
    }

    @Override
    public void dialogDismiss() {
        // Called after every Baidu outcome; dismissLoading checks isShowing, so a second dismiss
        // from thirdLogin's callbacks does nothing.
        dismissLoading();
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = CommonUtils.createLoadingDialog(this, getString(R.string.login_logining), true);
        }
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded for every request code so the share SDK receives results from the
        // authorization screens it started.
        umShareAPI.onActivityResult(requestCode, resultCode, data);
        // Reached when either the login screen or the register screen returns RESULT_OK.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            goMain();
        }
    }
}
