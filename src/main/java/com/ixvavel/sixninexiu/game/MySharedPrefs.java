/*
 * Reads and writes single string values in private SharedPreferences files chosen by name; a
 * missing key reads as an empty string, and apply writes to disk asynchronously.
 */
package com.ixvavel.sixninexiu.game;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按名字分开的小配置文件：name 为 SharedPreferences 文件名，key 下存一段文字。
 */
public class MySharedPrefs {

    public static String read(Context context, String name, String key) {
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    public static void write(Context context, String name, String key, String value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
