/*
 * Shows a full-screen splash screen, optionally with a cached advertisement image, then routes the
 * user either to the main tabs or to a login screen. onCreate calls initAdInfo before any view
 * exists: it reads the cached ad JSON, takes the first ad, sets the display countdown from it and
 * starts fetching that ad's room in the background. initData then shows the ad image if one was
 * cached and posts one delayed message whose type depends on the login state. uiHandler turns that
 * message into a single navigation, guarded by isJump and isClicked. Taps on the ad image or the
 * skip text navigate at once and set isClicked, so the delayed message no longer navigates.
 */
package com.ixvavel.sixninexiu.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.igexin.sdk.PushManager;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.AdvertiseMent;
import com.ixvavel.sixninexiu.bean.Badge;
import com.ixvavel.sixninexiu.bean.BadgesData;
import com.ixvavel.sixninexiu.bean.BadgesResult;
import com.ixvavel.sixninexiu.bean.EnterRoomResultInfo;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.RoomSystemMsgResultInfo;
import com.ixvavel.sixninexiu.bean.TaskBadge;
import com.ixvavel.sixninexiu.config.PushSettings;
import com.ixvavel.sixninexiu.common.stats.StatsReporter;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.AccountManager;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.AppInitializer;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.AdvertiseMentManager;
import com.ixvavel.sixninexiu.game.GameCenterHelper;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.login.LoginEntryActivity;
import com.ixvavel.sixninexiu.service.DownLoadService;
import com.ixvavel.sixninexiu.service.LuckDrawDownLoadService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 启动页
 */

@SuppressLint("NewApi")
public class SplashActivity extends FragmentActivity implements View.OnClickListener {
	private RelativeLayout rela;
    /**
     * Message codes posted by initData after the countdown and handled by uiHandler: 201 goes to
     * goMain and 301 goes to goMainWithoutLogin.
     */
    private final int MSG_LOGIN_FILED = 301;
    private final int MSG_LOGIN_SUCCESS = 201;
    private final int MSG_CHECK_FACETRECK = 98;
    private final int FIRSTPUBLIC_TYPE_NINESHOW = 0;
    private final int FIRSTPUBLIC_TYPE_360 = 1;
    private final int FIRSTPUBLIC_TYPE_SOUGOU = 2;
    private final int FIRSTPUBLIC_TYPE_SHANPING = 3;
    /**
     * Display time in milliseconds used when no cached ad supplies its own down_time.
     */
    private final long DEFUALT_SPLASH_DISPLAY_TIME = 800;
    private PushManager pushManager;
    /**
     * Set once the handler has navigated, so any later message is ignored even if the removal
     * below had not yet taken effect.
     */
    private boolean isJump = false;
    private ImageView img;
    private ImageView iv_firstPublish;
    private TextView tv_adver_into;
    private AdvertiseMentManager mAdvertiseMentManager;
    private RoomInfo roomInfo;
    private AdvertiseMent advertiseMent;
    private String jsonStr;
    /**
     * Runs on the main thread. Each branch navigates only when the user has not tapped, then
     * clears every pending message so the activity cannot navigate twice.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (isJump) {
                return;
            }
            switch (msg.what) {
                case MSG_LOGIN_SUCCESS://登录成功
                    if (!isClicked) {
                        isJump = true;
                        goMain();
                        uiHandler.removeCallbacksAndMessages(null);
                    }
                    break;
                case MSG_LOGIN_FILED:
                    if (!isClicked) {
                        isJump = true;
                        goMainWithoutLogin();
                        uiHandler.removeCallbacksAndMessages(null);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Delay before the automatic navigation. It is replaced in initAdInfo by the ad's down_time in
     * seconds times 1000, so a down_time of "3" gives 3000 ms instead of 800.
     */
    private long countdown = DEFUALT_SPLASH_DISPLAY_TIME;
    /**
     * True once the ad image or skip text is tapped; while it is true the delayed handler message
     * does nothing.
     */
    private boolean isClicked = false;
    /**
     * Cached ad image loaded in initAdInfo. It is non-null only when the cached JSON held at least
     * one ad, and it is recycled in onDestroy.
     */
    private Bitmap bitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The manager must be set before initAdInfo, which reads the cached ad through it before
        // the layout is inflated.
        mAdvertiseMentManager = AdvertiseMentManager.getInstance();
        //初始化广告
        this.initAdInfo();
        if (pushManager == null) {
            pushManager = PushManager.getInstance();
        }
        pushManager.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        PushSettings pushSettings = new PushSettings(this.getApplicationContext());
        // Push mode 0 turns push on and 2 turns it off. Mode 1 sets a silent time with arguments 0
        // and 8 and then turns push on. Any other value leaves push as it is.
        if (pushSettings.getPushMode() == 0)
            pushManager.turnOnPush(this.getApplicationContext());
        else if (pushSettings.getPushMode() == 2)
            pushManager.turnOffPush(this.getApplicationContext());
        else if (pushSettings.getPushMode() == 1) {
            pushManager.setSilentTime(this.getApplicationContext(), 0, 8);
            pushManager.turnOnPush(this.getApplicationContext());
        }
        setContentView(R.layout.ns_splash);
        rela = (RelativeLayout) findViewById(R.id.linear_advertisement);
        findViewById(R.id.iv_copyright_info).setVisibility(View.GONE);
        iv_firstPublish = (ImageView) findViewById(R.id.iv_copyright_shoufa);
        tv_adver_into = (TextView) findViewById(R.id.tv_adver_into);
        // With the NINESHOW type the first-publish image is hidden; initData also hides it when an
        // ad image is shown.
        setFirstPublish(FIRSTPUBLIC_TYPE_NINESHOW);
        // initData needs the views found above and the bitmap, advertiseMent and countdown set by
        // initAdInfo, so it must run after both.
        this.initData();
        GameCenterHelper.loadVersionList(null);
        //获取房间对应的系统信息
        getRoomSystemMessage();
        //获取系统徽章
        getSystemBadgesData();

        // The calls from here on set application-wide state and report a start event; none of them
        // affect the navigation timing set up in initData.
        NineShowApplication.showFirstCharge = true;
        AppInitializer.init();
        StatsReporter.onEvent("90902");
    }

    private void setFirstPublish(int type) {
        switch (type) {
            case FIRSTPUBLIC_TYPE_NINESHOW:
                iv_firstPublish.setVisibility(View.GONE);
                break;
            case FIRSTPUBLIC_TYPE_360:
                iv_firstPublish.setVisibility(View.VISIBLE);
                iv_firstPublish.setImageResource(R.drawable.icon_copyright_360info);
                break;
            case FIRSTPUBLIC_TYPE_SHANPING:
                iv_firstPublish.setVisibility(View.VISIBLE);
                iv_firstPublish.setImageResource(R.drawable.icon_copyright_shanpininfo);
                break;
            case FIRSTPUBLIC_TYPE_SOUGOU:
                iv_firstPublish.setVisibility(View.VISIBLE);
                iv_firstPublish.setImageResource(R.drawable.icon_copyright_sougouinfo);
                break;
        }
    }

    //初始化广告信息
    private void initAdInfo() {
        // Only the cached JSON is used here, so the ad shown comes from an earlier launch. If the
        // cache is empty, bitmap and advertiseMent stay null and the default countdown stays in
        // force.
        jsonStr = mAdvertiseMentManager.getAdvertiseMentJson();
        if (!TextUtils.isEmpty(jsonStr)) {
            ArrayList<AdvertiseMent> list = mAdvertiseMentManager.parseAdvertiseMent(jsonStr).getData();
            if (null != list && list.size() > 0) {
                //获取广告图片
                bitmap = mAdvertiseMentManager.getAdvertiseMentBitmap();
                // Only the first ad in the list is used; it drives the image, the countdown and
                // the click behaviour.
                advertiseMent = list.get(0);
                // Long.parseLong throws if down_time is not a whole number, and that exception is
                // not caught here.
                countdown = Long.parseLong(advertiseMent.getDown_time()) * 1000;
                // A rid that is empty or "0" means the ad has no room. Otherwise the room is
                // fetched now so that roomInfo may already be filled in by the time the user taps
                // the image.
                if (!TextUtils.isEmpty(advertiseMent.getRid()) && !"0".equals(advertiseMent.getRid())) {//有房间id时预先获取房间信息
                    //进入直播间需要的参数
                    getRoominfo(advertiseMent.getRid());
                }
            }
        }
    }

    protected void initData() {
        // Asks the manager for fresh advertisement data; this launch still uses what initAdInfo
        // read from the cache.
        mAdvertiseMentManager.requestAdvertiseMent();
        SharedPreferences perferences = this.getSharedPreferences("user_edit", 0);
        String nickName = "";
        if (perferences != null)
            nickName = perferences.getString("nickname", "");
        // A stored nickname is copied onto the current user only if it is not empty and a user
        // object already exists.
        if (!"".equals(nickName)) {
            if (com.ixvavel.sixninexiu.application.NineShowApplication.mUserBase != null) {
                com.ixvavel.sixninexiu.application.NineShowApplication.mUserBase.setNickname(nickName);
            }
        }
        // Both services are started with explicit components; the first intent also carries an
        // action string for DownLoadService.
        ComponentName componentName = new ComponentName(this, DownLoadService.class);
        Intent intent = new Intent("com.ixvavel.sixninexiu.service.DownLoadService.getgiftlist");
        intent.setComponent(componentName);
        this.startService(intent);
        //后台启动查询中奖名单服务
        ComponentName luckDrawDownLoadService = new ComponentName(this, LuckDrawDownLoadService.class);
        Intent intent1 = new Intent();
        intent1.setComponent(luckDrawDownLoadService);
        startService(intent1);

        img = (ImageView) findViewById(R.id.iv_splash);
        // Click listeners are attached only when a cached bitmap exists. Because bitmap and
        // advertiseMent are set in the same branch of initAdInfo, onClick can read advertiseMent
        // without a null check.
        if (bitmap != null) {
            img.setImageBitmap(bitmap);
            rela.setVisibility(View.VISIBLE);
            tv_adver_into.setVisibility(View.VISIBLE);
            iv_firstPublish.setVisibility(View.GONE);
            //设置点击事件
            tv_adver_into.setOnClickListener(this);
            img.setOnClickListener(this);
        } else {
            // If there is an ad but no cached image, only a download of its picture is started,
            // and this launch shows the plain splash.
            if (advertiseMent != null && !TextUtils.isEmpty(advertiseMent.getPic_url())) {
                mAdvertiseMentManager.downloadAdvertiseMentPic(advertiseMent.getPic_url());
            }
        }

        if (!isClicked) {
            // Only one delayed message is posted, chosen by the login state at this moment. For
            // example, a logged-in user with a 3-second ad is sent to goMain after 3000 ms unless
            // they tap first.
            if (com.ixvavel.sixninexiu.application.NineShowApplication.mAccountManager != null
                    && com.ixvavel.sixninexiu.application.NineShowApplication.mAccountManager.isLoggedIn()) {//如果已经登录
                uiHandler.sendEmptyMessageDelayed(MSG_LOGIN_SUCCESS, countdown);
            } else {
                uiHandler.sendEmptyMessageDelayed(MSG_LOGIN_FILED, countdown);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatsReporter.onPageEnd(this);
        StatsReporter.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.log("sp onResume----" + System.currentTimeMillis());
        StatsReporter.onPageStart(this);
        StatsReporter.onResume(this);
    }

    //启动主窗口,已登录
    private void goMain() {
        // Marks the account logged in before opening the main tabs. The skip text also calls this
        // when the account is already logged in.
        NineShowApplication.mAccountManager.setLogin(true);
        startActivity(new Intent(this, MainTabActivity.class));
        finish();
    }

    // 启动主窗口,未登录
    private void goMainWithoutLogin() {
        // Of the cases here, only a user whose third value equals "nineshow" goes on to
        // LoginActivity. Every other case, including no user at all, clears mUserBase and opens
        // the login entry screen with a fade.
        if (NineShowApplication.mUserBase != null) {
            if (TextUtils.equals("nineshow", NineShowApplication.mUserBase.getThird())) {
                goMainUsedLogin();
            } else {
                NineShowApplication.mUserBase = null;
                this.startActivity(new Intent(this, LoginEntryActivity.class));
                this.overridePendingTransition(R.anim.alpha_out, R.anim.alpha_in);
                finish();
            }
        } else {
            NineShowApplication.mUserBase = null;
            this.startActivity(new Intent(this, LoginEntryActivity.class));
            this.overridePendingTransition(R.anim.alpha_out, R.anim.alpha_in);
            finish();
        }
    }

    private void goMainUsedLogin() {
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        // The "login" extra is set to true on the intent for LoginActivity.
        intent.putExtra("login", true);
        startActivity(intent);
        SplashActivity.this.overridePendingTransition(R.anim.alpha_out, R.anim.alpha_in);
        SplashActivity.this.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_splash:
                isClicked = true;
                // A second tap within the fast double-click window is ignored. isClicked is still
                // set, so the automatic navigation stays blocked.
                if (!CommonUtils.isFastDoubleClick()) {
                    // For ad type "1", if the room request has returned, the extras describe that
                    // room. Otherwise the extras carry the ad's link URL and title along with
                    // notification type 99, so MainTabActivity gets a web page to open.
                    if (TextUtils.equals(advertiseMent.getAd_type(), "1")) {//跳转h5
                        Intent intent = new Intent(SplashActivity.this, MainTabActivity.class);
                        Bundle data = new Bundle();
                        if (roomInfo != null) {
                            data.putString("roomId", roomInfo.getRid() + "");
                            data.putInt("roomType", roomInfo.getRoomType());
                            data.putInt("isPlay", roomInfo.getStatus());
                            data.putString("anchorId", roomInfo.getUid() + "");
                        } else {
                            data.putString("url", advertiseMent.getLink_url());
                            data.putString("title", advertiseMent.getTitle());
                            data.putBoolean("pushOutActivity", true);
                            data.putString("advertiseMentTitle", advertiseMent.getTitle());
                            // This local is read but not used afterwards.
                            AccountManager accountManager = NineShowApplication.mAccountManager;
                            data.putInt("notificationtype", 99);
                            data.putBoolean("isLoginIn", true);
                        }
                        intent.putExtra("bundle", data);
                        startActivity(intent);
                        SplashActivity.this.finish();
                    } else if (TextUtils.equals(advertiseMent.getAd_type(), "2")) {//跳到直播
                        // Ad type "2" needs roomInfo. If the room request has not returned yet,
                        // isClicked is reset so the countdown navigation can still happen.
                        if (roomInfo != null) {
                            Intent intent = new Intent(SplashActivity.this, MainTabActivity.class);
                            Bundle data = new Bundle();
                            // The room id here comes from the ad itself, whereas type "1" takes it
                            // from roomInfo.
                            data.putString("roomId", advertiseMent.getRid());
                            data.putInt("roomType", roomInfo.getRoomType());
                            data.putInt("isPlay", roomInfo.getStatus());
                            data.putString("anchorId", roomInfo.getUid() + "");
                            intent.putExtra("bundle", data);
                            startActivity(intent);
                            SplashActivity.this.finish();
                        } else {
                            isClicked = false;
                        }
                    } else if (TextUtils.equals(advertiseMent.getAd_type(), "3")) {//普通图片,无跳转
                        // Ad type "3" has no target, so the tap only re-enables the automatic
                        // navigation.
                        isClicked = false;
                    }
                }
                break;
            case R.id.tv_adver_into:
                // The skip text navigates at once, using the same login check as initData. The
                // pending handler message is cleared in onDestroy after finish.
                isClicked = true;
                if (NineShowApplication.mAccountManager != null
                        && NineShowApplication.mAccountManager.isLoggedIn()) {
                    goMain();
                } else {
                    goMainWithoutLogin();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the pending delayed message so the handler cannot start a navigation after the
        // activity is gone.
        uiHandler.removeCallbacksAndMessages(null);
        // Recycling frees the ad image's pixel memory; the field is set to null so it is not
        // recycled twice.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * 获取房间对应的系统信息
     */
    public void getRoomSystemMessage() {
        SignedHttpClient signedHttpClient = new SignedHttpClient();
        RequestParams params = new RequestParams();
        // Fire-and-forget request whose only effect is to fill the application-wide lists; a
        // failure is ignored and the app keeps whatever lists it already had.
        signedHttpClient.get("http://api.streamhub.example/v2/common/appConf", params, new BaseJsonHttpResponseHandler<RoomSystemMsgResultInfo>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected RoomSystemMsgResultInfo parseResponse(String s, boolean b) throws Throwable {
                Gson gson = new GsonBuilder().create();
                RoomSystemMsgResultInfo codeInfo;
                // Malformed JSON becomes a null result instead of an exception, and onSuccess
                // skips null results.
                try {
                    codeInfo = gson.fromJson(s, RoomSystemMsgResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    codeInfo = null;
                }
                return codeInfo;
            }

            @Override
            public void onSuccess(int i, Header[] headers, String response, RoomSystemMsgResultInfo resultInfo) {
                if (resultInfo != null && resultInfo.getCode() == 200) {
                    // Each list replaces the application's copy only when it is present and
                    // non-empty, so an empty reply keeps the earlier data.
                    if (null != resultInfo.getData() && resultInfo.getData().getPriv() != null && resultInfo.getData().getPriv().size() > 0) {
                        NineShowApplication.setRoomSystemMessageList(resultInfo.getData().getPriv());
                    }
                    if (null != resultInfo.getData() && resultInfo.getData().getChatWord() != null && resultInfo.getData().getChatWord().size() > 0) {
                        NineShowApplication.setHotWordList(resultInfo.getData().getChatWord());
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable e, String s, RoomSystemMsgResultInfo resultInfo) {
            }
        });
    }

    //获取房间信息
    private void getRoominfo(String rid) {
        SignedHttpClient signedHttpClient = new SignedHttpClient();
        RequestParams params = new RequestParams();
        params.put("rid", rid);
        // The result lands in roomInfo asynchronously and may arrive after the user has already
        // tapped the ad; onClick treats a null roomInfo as not yet loaded.
        signedHttpClient.get("http://api.streamhub.example/v2/room_live/getRoomInfo", params, new BaseJsonHttpResponseHandler<EnterRoomResultInfo>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected EnterRoomResultInfo parseResponse(String s, boolean b) throws Throwable {
                Gson gson = new GsonBuilder().create();
                EnterRoomResultInfo codeInfo;
                try {
                    codeInfo = gson.fromJson(s, EnterRoomResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    codeInfo = null;
                }
                return codeInfo;
            }

            @Override
            public void onSuccess(int i, Header[] headers, String response, EnterRoomResultInfo resultInfo) {
                if (null != resultInfo) {
                    // The response code is not checked here, so roomInfo takes whatever data the
                    // reply contains, which may be null.
                    roomInfo = resultInfo.getData();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable e, String s, EnterRoomResultInfo resultInfo) {
            }
        });
    }

    /**
     * 获取系统徽章
     */
    private void getSystemBadgesData() {
        SignedHttpClient signedHttpClient = new SignedHttpClient();
        RequestParams requestParams = new RequestParams();
        signedHttpClient.get("http://api.streamhub.example/ucenter/my/sysBadge", requestParams, new BaseJsonHttpResponseHandler<BadgesResult>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected BadgesResult parseResponse(String s, boolean b) throws Throwable {
                Gson gson = new GsonBuilder().create();
                BadgesResult codeInfo;
                try {
                    codeInfo = gson.fromJson(s, BadgesResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    codeInfo = null;
                }
                return codeInfo;
            }

            @Override
            public void onSuccess(int i, Header[] headers, String response, BadgesResult resultInfo) {
                // Badge URLs are stored only for a reply with code 200 and a data object.
                if (resultInfo != null && resultInfo.getCode() == 200 && resultInfo.getData() != null) {
                    //储存徽章的缓存URL
                    storeDefaultBadgeUrls(resultInfo.getData());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable e, String s, BadgesResult resultInfo) {
            }
        });
    }


    /**
     * 储存徽章的缓存URL
     */
    private void storeDefaultBadgeUrls(BadgesData data) {
        // Builds one flat list with every activity badge URL first and then every user badge URL.
        // For example, two activity badges and one user badge give three URLs, and the third ends
        // in "?9696". Empty or missing lists add nothing, so the list passed to saveBadgeUrls can
        // be empty.
        List<String> urls = new ArrayList<>();
        List<Badge> actBageList = data.getActBageList();
        if (actBageList != null && actBageList.size() > 0) {
            for (int i = 0; i < actBageList.size(); i++) {
                String url = actBageList.get(i).getUrl();
                urls.add(url);
            }
        }
        List<TaskBadge> userBadgeList = data.getUserBadgeList();
        if (userBadgeList != null && userBadgeList.size() > 0) {
            for (int i = 0; i < userBadgeList.size(); i++) {
                // User badge URLs get the "?9696" suffix, while activity badge URLs are stored
                // unchanged.
                String url = userBadgeList.get(i).getUrl() + "?9696";
                urls.add(url);
            }
        }
        CommonUtils.saveBadgeUrls(urls);//储存徽章缓存URL
    }

}
