/*
 * IntentService that fetches the egg image URL list with DownLoadService.download and publishes it
 * to NineShowApplication.eggImageData. It then stores each image not yet on disk at the path from
 * getImageFile, which readers can use to find the same files. The intent's action and extras are
 * not read.
 */
package com.ixvavel.sixninexiu.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.common.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 后台准备幸运转盘（砸蛋）的图片：取图片地址表存入 NineShowApplication.eggImageData，
 * 再把还没有的图片下载到 getImageFile 给出的位置。
 */
public class LuckDrawDownLoadService extends IntentService {

    private static final String URL_EGG_IMAGES = "http://api.liveroom.example/activity/egg/getImageList";
    private static final String TAG = "LuckDrawDownLoadService";

    public LuckDrawDownLoadService() {
        super("LuckDrawDownLoadService");
    }

    /** 一张转盘图片在本机的位置：files/luckdraw/ 下，文件名取地址的最后一段 */
    public static File getImageFile(Context context, String url) {
        // Example: a URL ending in /img/egg1.png maps to files/luckdraw/egg1.png. URLs with the
        // same last segment share one file.
        return new File(new File(context.getFilesDir(), "luckdraw"), Uri.parse(url).getLastPathSegment());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        byte[] body = DownLoadService.download(URL_EGG_IMAGES);
        if (body == null) {
            LogUtil.log(TAG, "egg image list not loaded");
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(body, "UTF-8"));
            JSONArray array = json.optJSONArray("data");
            // A code other than 200, or no data array, leaves eggImageData unchanged.
            if (json.optInt("code") != 200 || array == null) {
                return;
            }
            List<String> urls = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                // getString throws for an element it cannot return. The JSONException catch then
                // ends the run before eggImageData is set.
                urls.add(array.getString(i));
            }
            // The list is published before downloading, so readers may see URLs whose files do not
            // exist yet.
            NineShowApplication.eggImageData = urls;
            for (String url : urls) {
                File file = getImageFile(this, url);
                // An existing file is never fetched again, so a changed image under the same name
                // keeps the old bytes.
                if (!file.exists()) {
                    byte[] image = DownLoadService.download(url);
                    if (image != null) {
                        // The luckdraw directory is created only when there is an image to write.
                        file.getParentFile().mkdirs();
                        DownLoadService.write(file, image);
                    }
                }
            }
        } catch (JSONException e) {
            LogUtil.log(TAG, "bad egg image list: " + e.getMessage());
        } catch (IOException e) {
            // A failed write also stops the remaining downloads.
            LogUtil.log(TAG, "egg image not written: " + e.getMessage());
        }
    }
}
