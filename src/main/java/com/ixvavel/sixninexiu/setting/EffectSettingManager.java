/*
 * Thin wrapper over the private effect_settings preferences. Each getter reads one key with its
 * own default, and each setter writes it with apply(), so instances made from different contexts
 * share the same values.
 */
package com.ixvavel.sixninexiu.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 直播间特效设置（特效设置页写，各直播间读）：礼物特效、500 倍以上中奖跑道、
 * 网宿加速节点、播放线路（1 为七牛线路）。
 */
public class EffectSettingManager {

    private static final String PREFS_NAME = "effect_settings";

    private final SharedPreferences prefs;

    public EffectSettingManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isGiftEffectEnabled() {
        // Gift effects and the win runway default to on, speed_ip defaults to off, and video_line
        // defaults to 0.
        return prefs.getBoolean("gift_effect", true);
    }

    public void setGiftEffectEnabled(boolean enabled) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // following read already sees the new value.
        prefs.edit().putBoolean("gift_effect", enabled).apply();
    }

    public boolean isWinRunwayOn() {
        return prefs.getBoolean("win_runway", true);
    }

    public void setWinRunwayOn(boolean on) {
        prefs.edit().putBoolean("win_runway", on).apply();
    }

    public boolean isSpeedIpEnabled() {
        return prefs.getBoolean("speed_ip", false);
    }

    public void setSpeedIpEnabled(boolean enabled) {
        prefs.edit().putBoolean("speed_ip", enabled).apply();
    }

    public int getVideoLine() {
        return prefs.getInt("video_line", 0);
    }

    public void setVideoLine(int line) {
        prefs.edit().putInt("video_line", line).apply();
    }
}
