/*
 * requestAdvertiseMent fetches the start-ad list and stores the raw response JSON. When the first
 * ad's pic_url differs from the recorded one, or its file is gone, it downloads that picture on a
 * new thread into one fixed file in the cache directory. The picture URL is recorded only after
 * the file is saved, so a failed download leaves it unrecorded and the next successful response
 * tries again. The JSON, parse and bitmap accessors read only what earlier requests stored.
 */
package com.ixvavel.sixninexiu.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.AdvertiseMent;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.service.DownLoadService;

import org.apache.http.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 启动页广告的缓存：上次请求到的广告 JSON 存在 SharedPreferences，第一条广告的图片存在缓存目录。
 * 启动页读的是缓存（本次启动时再请求一次，供下次启动用）。
 */
public class AdvertiseMentManager {

    private static final String URL_START_AD = "http://api.streamhub.example/v2/common/getStartAd";
    private static final String PREFS_NAME = "advertisement";
    private static final String KEY_JSON = "json";
    private static final String KEY_PIC_URL = "pic_url";
    private static final String PIC_FILE = "advertisement_pic";

    private static final AdvertiseMentManager INSTANCE = new AdvertiseMentManager();

    /** 广告接口的响应 {code, message, data:[AdvertiseMent]} */
    public static class AdvertiseMentResult {
        /**
         * Filled by Gson from the keys code, message and data; in the fallback result, code is 0
         * and data is null.
         */
        private int code;
        private String message;
        private ArrayList<AdvertiseMent> data;

        public int getCode() {
            return code;
        }

        public ArrayList<AdvertiseMent> getData() {
            return data;
        }
    }

    private AdvertiseMentManager() {
    }

    public static AdvertiseMentManager getInstance() {
        return INSTANCE;
    }

    /** 缓存的广告 JSON，没有时为 "" */
    public String getAdvertiseMentJson() {
        return prefs().getString(KEY_JSON, "");
    }

    /** 解析广告 JSON；解析不了时得到一个没有广告的结果 */
    public AdvertiseMentResult parseAdvertiseMent(String json) {
        AdvertiseMentResult result = null;
        try {
            result = new Gson().fromJson(json, AdvertiseMentResult.class);
        } catch (JsonSyntaxException e) {
            LogUtil.log("AdvertiseMentManager", "bad advertisement json: " + e.getMessage());
        }
        // A null result from Gson and a syntax error both give a fresh result with code 0 and null
        // data, so callers need no null check.
        return result != null ? result : new AdvertiseMentResult();
    }

    /** 缓存的广告图片，没有时为 null */
    public Bitmap getAdvertiseMentBitmap() {
        File file = picFile();
        // A missing file returns null without decoding; decodeFile also returns null for data it
        // cannot decode.
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /** 请求最新的广告并缓存；第一条广告的图片换了时删掉旧图、下载新图；没有广告时清掉缓存 */
    public void requestAdvertiseMent() {
        // SignedHttpClient adds the user's token to these params when one exists.
        new SignedHttpClient().get(URL_START_AD, new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                AdvertiseMentResult result = parseAdvertiseMent(response);
                // Any code other than 200, including an unparsable response whose code is 0,
                // leaves the cache as it was.
                if (result.getCode() != 200) {
                    return;
                }
                // A successful empty list clears both keys and the picture, so the next start
                // shows no ad.
                if (result.getData() == null || result.getData().isEmpty()) {
                    prefs().edit().remove(KEY_JSON).remove(KEY_PIC_URL).apply();
                    picFile().delete();
                    return;
                }
                // Stores the raw response text rather than a re-serialized result, so readers
                // parse exactly what the server sent.
                prefs().edit().putString(KEY_JSON, response).apply();
                String picUrl = result.getData().get(0).getPic_url();
                // Downloads when the first ad's URL differs from the one recorded after the last
                // saved picture, or when that file has been removed; the same URL with the file
                // present means no download.
                if (!TextUtils.equals(picUrl, prefs().getString(KEY_PIC_URL, null)) || !picFile().exists()) {
                    // The old picture is deleted before the new one arrives; when picUrl is empty,
                    // nothing is downloaded and the file stays absent.
                    picFile().delete();
                    if (!TextUtils.isEmpty(picUrl)) {
                        downloadAdvertiseMentPic(picUrl);
                    }
                }
            }

            // Network failures leave the earlier cache untouched.
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
            }
        });
    }

    /** 在后台线程下载广告图片到缓存，下次启动时显示 */
    public void downloadAdvertiseMentPic(final String picUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = DownLoadService.download(picUrl);
                // Bytes that do not decode as an image are discarded, so undecodable data is not
                // written to the file.
                if (bytes == null || BitmapFactory.decodeByteArray(bytes, 0, bytes.length) == null) {
                    return;
                }
                File file = picFile();
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(bytes);
                    } finally {
                        // Closed in finally, so the file is released even when the write fails;
                        // the IOException then reaches the catch below.
                        out.close();
                    }
                    // Recorded only after a complete write, so KEY_PIC_URL matches the file now on
                    // disk.
                    prefs().edit().putString(KEY_PIC_URL, picUrl).apply();
                } catch (IOException e) {
                    // A partly written file is removed, so the existence check in
                    // requestAdvertiseMent triggers a fresh download next time.
                    file.delete();
                }
            }
        }, "advertisement-pic").start();
    }

    private static File picFile() {
        // One fixed name in the cache directory, so only one ad picture is kept; the system may
        // clear it, and the existence checks cover that case.
        return new File(NineShowApplication.applicationContext.getCacheDir(), PIC_FILE);
    }

    private static SharedPreferences prefs() {
        return NineShowApplication.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
