/*
 * Stores pushed notifications in SQLite, with one table for anchor messages and one for activity
 * messages. Every row carries an owner column holding the current uid, and every query filters on
 * it, so each logged-in user sees only their own rows. The full object is kept as Gson JSON in
 * data, with uid, time and clicked copied into columns for filtering and updates. On reading, the
 * clicked column overrides the value in the JSON, so markAllRead only needs to update that column.
 */
package com.ixvavel.sixninexiu.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.ActivityNotification;
import com.ixvavel.sixninexiu.bean.AnchorNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心的存储：推送来的开播消息和活动消息按当前用户保存在 SQLite 里，
 * 启动时读回 NineShowApplication 的消息列表。
 */
public class MessageCenter extends SQLiteOpenHelper {

    private static final String DB_NAME = "message_center.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_ANCHOR = "anchor_notification";
    private static final String TABLE_ACTIVITY = "activity_notification";

    private static MessageCenter instance;

    private final Context appContext;
    private final Gson gson = new Gson();

    /**
     * Synchronized, and rebuilt when a different application context is passed, so the helper
     * always holds the current app context.
     */
    public static synchronized MessageCenter getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new MessageCenter(appContext);
        }
        return instance;
    }

    private MessageCenter(Context appContext) {
        super(appContext, DB_NAME, null, DB_VERSION);
        this.appContext = appContext;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Anchor rows get extra uid and clicked columns, because deleteNotification and
        // markAllRead filter and update on them.
        db.execSQL("CREATE TABLE " + TABLE_ANCHOR + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " owner TEXT, uid TEXT, time TEXT, clicked TEXT, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_ACTIVITY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " owner TEXT, time TEXT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(AnchorNotification notification) {
        ContentValues values = new ContentValues();
        values.put("owner", owner());
        values.put("uid", notification.getUid());
        values.put("time", notification.getTime());
        values.put("clicked", notification.getClicked());
        values.put("data", gson.toJson(notification));
        // No duplicate check: saving the same notification twice stores two rows.
        getWritableDatabase().insert(TABLE_ANCHOR, null, values);
    }

    public void save(ActivityNotification notification) {
        ContentValues values = new ContentValues();
        values.put("owner", owner());
        values.put("time", notification.getTime());
        values.put("data", gson.toJson(notification));
        getWritableDatabase().insert(TABLE_ACTIVITY, null, values);
    }

    /** 删除当前用户的这条开播消息（同一主播、同一时间） */
    public void deleteNotification(AnchorNotification notification) {
        // Example: uid "88" and time null give "owner = ? AND uid IS ? AND time IS NULL" with args
        // [owner, "88"]. IS is used because = never matches NULL, while IS with a bound value
        // matches equal values.
        String uid = notification.getUid();
        String time = notification.getTime();
        List<String> args = new ArrayList<String>();
        args.add(owner());
        if (uid != null) {
            args.add(uid);
        }
        if (time != null) {
            args.add(time);
        }
        getWritableDatabase().delete(TABLE_ANCHOR, "owner = ? AND uid IS " + (uid == null ? "NULL" : "?")
                + " AND time IS " + (time == null ? "NULL" : "?"), args.toArray(new String[args.size()]));
    }

    /** 当前用户的开播消息全部标为已读 */
    public void markAllRead() {
        ContentValues values = new ContentValues();
        values.put("clicked", "true");
        // Only the current owner's rows change; other users' unread state is left alone.
        getWritableDatabase().update(TABLE_ANCHOR, values, "owner = ?", new String[]{owner()});
    }

    /** 当前用户的开播消息，按收到的先后 */
    public List<AnchorNotification> getAnchorNotifications() {
        List<AnchorNotification> list = new ArrayList<AnchorNotification>();
        Cursor cursor = getReadableDatabase().query(TABLE_ANCHOR, new String[]{"clicked", "data"},
                "owner = ?", new String[]{owner()}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                AnchorNotification notification = fromJson(cursor.getString(1), AnchorNotification.class);
                if (notification != null) {
                    // The clicked column wins over the value saved in the JSON, since markAllRead
                    // updates only the column.
                    notification.setClicked(cursor.getString(0));
                    list.add(notification);
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** 当前用户的活动消息，按收到的先后 */
    public List<ActivityNotification> getActivityNotifications() {
        List<ActivityNotification> list = new ArrayList<ActivityNotification>();
        Cursor cursor = getReadableDatabase().query(TABLE_ACTIVITY, new String[]{"data"},
                "owner = ?", new String[]{owner()}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                ActivityNotification notification = fromJson(cursor.getString(0), ActivityNotification.class);
                // Rows whose JSON cannot be parsed are skipped rather than failing the whole list.
                if (notification != null) {
                    list.add(notification);
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns null for malformed JSON and, as Gson does, for a null string; callers then skip the
     * row.
     */
    private <T> T fromJson(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    private static String owner() {
        // The uid as a string; rows saved while logged out all share the same owner value.
        return NineShowApplication.mUserBase != null ? String.valueOf(NineShowApplication.mUserBase.getUid()) : "";
    }
}
