/*
 * Reads and writes push settings in a private SharedPreferences file, one key per setting. Setters
 * use apply, so getters see a change at once while the disk write happens in the background.
 * Values never written default to mode 0 with sound, vibration and follow reminders all on.
 */
package com.ixvavel.sixninexiu.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推送设置（消息设置页写，启动页、主页和推送接收器读）。
 * 推送模式：0 开启，1 夜间 0–8 点免打扰，2 关闭。
 */
public class PushSettings {

    private static final String PREFS_NAME = "push_settings";

    private final SharedPreferences prefs;

    public PushSettings(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getPushMode() {
        // The stored int is returned as written; values outside 0–2 are not checked here.
        return prefs.getInt("push_mode", 0);
    }

    public void setPushMode(int mode) {
        prefs.edit().putInt("push_mode", mode).apply();
    }

    /** 通知响铃 */
    public boolean isSoundEnabled() {
        return prefs.getBoolean("sound", true);
    }

    public void setSoundEnabled(boolean enabled) {
        prefs.edit().putBoolean("sound", enabled).apply();
    }

    /** 通知振动 */
    public boolean isVibrateEnabled() {
        return prefs.getBoolean("vibrate", true);
    }

    public void setVibrateEnabled(boolean enabled) {
        prefs.edit().putBoolean("vibrate", enabled).apply();
    }

    /** 关注主播开播提醒 */
    public boolean isFollowPushEnabled() {
        return prefs.getBoolean("follow_push", true);
    }

    public void setFollowPushEnabled(boolean enabled) {
        prefs.edit().putBoolean("follow_push", enabled).apply();
    }
}
