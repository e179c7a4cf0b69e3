/*
 * IntentService that fetches the gift list on its worker thread, saves the list's data array as
 * JSON, and then fetches each missing gift icon by gid. download and write are static helpers that
 * other services also use, one for an HTTP GET into memory and one for a whole-file write. A parse
 * or write failure is logged and ends the run, and any files already written stay.
 */
package com.ixvavel.sixninexiu.service;

import android.app.IntentService;
import android.content.Intent;

import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载礼物列表（动作 ACTION_GET_GIFT_LIST）：列表存为礼物缓存目录下的 giftlist.json，
 * 每个礼物的图标存为同一目录下的 "mgift" + gid，聊天和跑道从那里读。
 * 已有的图标不再下载，除非 intent 带 isReload=true。
 */
public class DownLoadService extends IntentService {

    public static final String ACTION_GET_GIFT_LIST = "com.ixvavel.sixninexiu.service.DownLoadService.getgiftlist";

    private static final String URL_GIFT_LIST = "http://api.streamhub.example/v2/common/getGiftList";
    private static final String URL_GIFT_ICON = "http://static.liveroom.example/resource/mobile/image/gift/mgift";
    private static final String TAG = "DownLoadService";

    public DownLoadService() {
        super("DownLoadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents and other actions are ignored.
        if (intent == null || !ACTION_GET_GIFT_LIST.equals(intent.getAction())) {
            return;
        }
        boolean reload = intent.getBooleanExtra("isReload", false);
        byte[] body = download(URL_GIFT_LIST);
        if (body == null) {
            LogUtil.log(TAG, "gift list not loaded");
            return;
        }
        // The directory is created before parsing, so it exists even when the response is rejected
        // below.
        File dir = CommonUtils.getGiftCacheDir(this);
        dir.mkdirs();
        try {
            JSONObject json = new JSONObject(new String(body, "UTF-8"));
            // Only a response with code 200 and an array under data replaces giftlist.json.
            if (json.optInt("code") != 200) {
                return;
            }
            JSONArray gifts = json.optJSONArray("data");
            if (gifts == null) {
                return;
            }
            // The list is written before the icons, so it can be on disk while some icons are
            // still missing.
            write(new File(dir, "giftlist.json"), gifts.toString().getBytes("UTF-8"));
            for (int i = 0; i < gifts.length(); i++) {
                JSONObject gift = gifts.optJSONObject(i);
                // Entries that are not objects, or have no gid, are skipped without stopping the
                // loop.
                String gid = gift != null ? gift.optString("gid") : "";
                if (gid.length() == 0) {
                    continue;
                }
                File icon = new File(dir, "mgift" + gid);
                // Example: gid 12 maps to the file mgift12 and the URL URL_GIFT_ICON + "12.png".
                // It is fetched when the file is absent, or every time with isReload, and a failed
                // download leaves any old file in place.
                if (reload || !icon.exists()) {
                    byte[] image = download(URL_GIFT_ICON + gid + ".png");
                    if (image != null) {
                        write(icon, image);
                    }
                }
            }
        } catch (JSONException e) {
            LogUtil.log(TAG, "bad gift list: " + e.getMessage());
        } catch (IOException e) {
            // A failed write also stops the remaining icons.
            LogUtil.log(TAG, "gift cache not written: " + e.getMessage());
        }
    }

    /** GET 一个地址，状态不是 200 或出错时为 null */
    public static byte[] download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 10 seconds, so a stalled server ends the call in the IOException
            // path with null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 gives null without reading the body.
            if (connection.getResponseCode() != 200) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The whole body is buffered in memory and returned only once it has been read to
                // the end.
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                // The connection is released on every path, including the early null returns.
                connection.disconnect();
            }
        }
    }

    /**
     * Replaces the file's contents with bytes. The stream is closed even if the write fails, and
     * the IOException reaches the caller.
     */
    static void write(File file, byte[] bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
