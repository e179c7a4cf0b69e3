/*
 * Eager singleton over one private SharedPreferences file, holding a guide flag, a client id
 * string and an int level. Each accessor fetches the file again through prefs(), and each setter
 * saves with apply(). The getters supply their own defaults: true for the guide flag and 0 for
 * level.
 */
package com.ixvavel.sixninexiu.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvavel.sixninexiu.application.NineShowApplication;

/**
 * 跨启动保存的零散状态：主页引导是否还要显示、个推 client id、开播倒计时特效已播放的次数。
 */
public class AppSession {

    private static final String PREFS_NAME = "app_session";
    /**
     * Built when the class loads, but prefs() reads applicationContext only when an accessor runs,
     * so the context must be set before any call.
     */
    private static final AppSession INSTANCE = new AppSession();

    private AppSession() {
    }

    public static AppSession getInstance() {
        return INSTANCE;
    }

    /** 主页“下拉刷新直播”的引导，安装后第一次进主页时为 true */
    public boolean isShowMainTabGuide() {
        return prefs().getBoolean("show_maintab_guide", true);
    }

    public void setShowMainTabGuide(boolean show) {
        // apply() writes to disk in the background; a read straight afterwards already sees the
        // new value in memory.
        prefs().edit().putBoolean("show_maintab_guide", show).apply();
    }

    public void setClientId(String clientId) {
        prefs().edit().putString("client_id", clientId).apply();
    }

    public int getLevel() {
        return prefs().getInt("level", 0);
    }

    public void setLevel(int level) {
        prefs().edit().putInt("level", level).apply();
    }

    private static SharedPreferences prefs() {
        // getSharedPreferences returns the same cached instance for a given name, so calling it on
        // every access does not reload the file.
        return NineShowApplication.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
