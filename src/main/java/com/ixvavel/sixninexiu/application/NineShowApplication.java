/*
 * Sets up process-wide state when the app starts and hands it out through static fields and
 * helpers. onCreate stores the application context first, then derives a device id, reads a
 * channel value from manifest meta-data, configures the shared image loader with memory and disk
 * caching, builds the account manager, starts the event bus and loads saved push messages from the
 * message center. The static helpers work only after onCreate has run, because they go through
 * applicationContext or mImageLoader. Simple on/off flags live in one private SharedPreferences
 * file and are written with apply.
 */
package com.ixvavel.sixninexiu.application;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ixvavel.sixninexiu.bean.ActivityNotification;
import com.ixvavel.sixninexiu.bean.AnchorNotification;
import com.ixvavel.sixninexiu.bean.RoomSystemMessage;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.broadcast.EventBus;
import com.ixvavel.sixninexiu.common.util.AccountManager;
import com.ixvavel.sixninexiu.data.MessageCenter;
import com.ixvavel.sixninexiu.gamebuttjoint.ApkOperator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 应用入口：持有全局状态（当前用户、账号管理、推送消息、城市等），启动时恢复保存的账号、
 * 初始化事件总线和图片加载器，并读出消息中心保存的推送消息。
 */
public class NineShowApplication extends Application {

    /**
     * Name of the one private preferences file that holds every flag below as well as the
     * generated install id.
     */
    private static final String PREFS_NAME = "nineshow_config";

    /**
     * Set at the start of onCreate; prefs(), getApkOperator and clearNotifications go through it,
     * so calling them before that throws NullPointerException.
     */
    public static Context applicationContext;
    /**
     * Current user; isCharged treats null as not charged.
     */
    public static UserBase mUserBase;
    public static AccountManager mAccountManager;
    public static ImageLoader mImageLoader;
    /** 设备标识（拿不到 IMEI 时用 ANDROID_ID，再不行用保存的安装标识） */
    public static String IMEIcode;
    /** 个推 client id */
    public static String cid;
    /**
     * Value of the manifest meta-data entry with the same key, or null when the entry or the whole
     * meta-data bundle is missing.
     */
    public static String UMENG_CHANNEL;

    /** 关注主播开播推送，未读数 */
    public static List<AnchorNotification> anchorNotifications = new ArrayList<AnchorNotification>();
    /**
     * Recomputed by loadNotifications as the number of anchor notifications whose clicked text is
     * exactly "false".
     */
    public static int unreadAnchors;
    /** 活动推送（系统消息），未读数 */
    public static List<ActivityNotification> activityNotifications = new ArrayList<ActivityNotification>();
    public static int unreadActivities;

    /** 定位或选择的城市 */
    public static String province;
    public static boolean isChangeCity;
    /** 本次启动是否还可弹首充提示 */
    public static boolean showFirstCharge;
    /** 签到信息已在请求中 */
    public static boolean sign_getSignInfo_flag;
    /** 当前所在房间类型，不在房间时为 "" */
    public static String roomType = "";
    /** 幸运转盘（砸蛋）图片资源，未取到时为 null */
    public static List<String> eggImageData;

    private static List<RoomSystemMessage> roomSystemMessageList = new ArrayList<RoomSystemMessage>();
    private static List<String> hotWordList = new ArrayList<String>();
    private static ApkOperator apkOperator;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before readDeviceId, whose last fallback reads preferences through this static
        // context.
        applicationContext = getApplicationContext();
        IMEIcode = readDeviceId();
        UMENG_CHANNEL = readMetaData("UMENG_CHANNEL");

        // init has to run before any displayImage call, since both displayImage helpers use this
        // configured singleton.
        mImageLoader = ImageLoader.getInstance();
        // 默认显示选项：内存和磁盘缓存
        mImageLoader.init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build())
                .build());
        mAccountManager = new AccountManager(this);
        EventBus.init();
        loadNotifications();
    }

    public static AccountManager getManager() {
        return mAccountManager;
    }

    public static ImageLoader getImageLoaderConfig() {
        return mImageLoader;
    }

    public static ApkOperator getApkOperator() {
        // Created on the first request with the application context, then reused for the rest of
        // the process.
        if (apkOperator == null) {
            apkOperator = new ApkOperator(applicationContext);
        }
        return apkOperator;
    }

    public static void displayImage(ImageView imageView, String url) {
        mImageLoader.displayImage(url, imageView);
    }

    public static void displayImage(ImageView imageView, String url, DisplayImageOptions options) {
        mImageLoader.displayImage(url, imageView, options);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimension status_bar_height by name; getIdentifier returns 0 when
        // it is not found, and the method then reports a height of 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** 清掉通知栏上的推送通知 */
    public static void clearNotifications() {
        NotificationManager manager = (NotificationManager) applicationContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only push messages.
        manager.cancelAll();
    }

    /** 房间系统消息（启动时从 appConf 取得），没有时为空表 */
    public static List<RoomSystemMessage> getRoomSystemMessageList() {
        return roomSystemMessageList;
    }

    public static void setRoomSystemMessageList(List<RoomSystemMessage> list) {
        // A null list is swapped for an empty one, so getRoomSystemMessageList never returns null;
        // a non-null list is kept by reference, so later changes by the caller show through the
        // getter.
        roomSystemMessageList = list != null ? list : new ArrayList<RoomSystemMessage>();
    }

    /** 聊天热词 */
    public static void setHotWordList(List<String> list) {
        // Same null handling as the room message list; the given list is stored without copying.
        hotWordList = list != null ? list : new ArrayList<String>();
    }

    /** 当前用户充值过 */
    public static boolean isCharged() {
        // Any nonzero getIsCharge counts as charged; with no current user the result is false, so
        // isShowFirstPayGiftTips then returns true.
        return mUserBase != null && mUserBase.getIsCharge() != 0;
    }

    /** 未登录或未充值时显示首充礼包提示 */
    public static boolean isShowFirstPayGiftTips() {
        return !isCharged();
    }

    public static boolean isUseOnekeyReister() {
        // Defaults differ per flag: the one-key register flags start false, while the first-use,
        // first-deluxe and guide-picture flags start true until set.
        return prefs().getBoolean("use_onekey_register", false);
    }

    public static void setuseOnkeyRegist(boolean used) {
        // apply updates the in-memory value at once and writes to disk in the background, so an
        // immediate read sees the new value.
        prefs().edit().putBoolean("use_onekey_register", used).apply();
    }

    public static boolean isChangeOnekeyReisterPwd() {
        return prefs().getBoolean("onekey_register_pwd_changed", false);
    }

    public static void setOnkeyRegisterChangePwd(boolean changed) {
        prefs().edit().putBoolean("onekey_register_pwd_changed", changed).apply();
    }

    public static boolean isFirstUsed() {
        return prefs().getBoolean("first_used", true);
    }

    public static void setFirstUsed(boolean first) {
        prefs().edit().putBoolean("first_used", first).apply();
    }

    /** 本版本第一次启动 */
    public static void setIsAssignVerFirst(boolean first) {
        prefs().edit().putBoolean("assign_ver_first", first).apply();
    }

    public static boolean isFirstIntoDeluxe() {
        return prefs().getBoolean("first_into_deluxe", true);
    }

    public static void setFirstIntoDeluxe(boolean first) {
        prefs().edit().putBoolean("first_into_deluxe", first).apply();
    }

    public static boolean isShowDeluxeGuidePic() {
        return prefs().getBoolean("show_deluxe_guide_pic", true);
    }

    public static void setShowDeluxeGuidePic(boolean show) {
        prefs().edit().putBoolean("show_deluxe_guide_pic", show).apply();
    }

    private static SharedPreferences prefs() {
        return applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** 当前用户保存在消息中心的推送消息 */
    private void loadNotifications() {
        MessageCenter messageCenter = MessageCenter.getInstance(this);
        // The static lists are cleared and refilled instead of replaced, so code holding a
        // reference to them sees the new contents.
        anchorNotifications.clear();
        anchorNotifications.addAll(messageCenter.getAnchorNotifications());
        unreadAnchors = 0;
        for (AnchorNotification notification : anchorNotifications) {
            // Only the exact text "false" counts as unread; null or any other value is treated as
            // read. Example: clicked values "false", "true" and null give unreadAnchors 1.
            if ("false".equals(notification.getClicked())) {
                unreadAnchors++;
            }
        }
        activityNotifications.clear();
        activityNotifications.addAll(messageCenter.getActivityNotifications());
    }

    @SuppressWarnings("deprecation")
    private String readDeviceId() {
        String id = null;
        try {
            // A missing TelephonyManager or a SecurityException leaves id null, and the next
            // source is tried.
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)
                    getSystemService(Context.TELEPHONY_SERVICE);
            id = tm != null ? tm.getDeviceId() : null;
        } catch (SecurityException e) {
            // 没有读取手机状态的权限
        }
        // TextUtils.isEmpty treats null and "" alike, so an empty IMEI also falls through to
        // ANDROID_ID.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            // Last fallback: a random UUID generated once and saved as install_id, so later
            // launches of the same install reuse it instead of getting a new one.
            SharedPreferences prefs = prefs();
            id = prefs.getString("install_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("install_id", id).apply();
            }
        }
        return id;
    }

    private String readMetaData(String key) {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, and a missing key also
            // gives null.
            return info.metaData != null ? info.metaData.getString(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
