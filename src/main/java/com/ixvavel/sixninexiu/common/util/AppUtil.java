/*
 * isResourceMissing checks each URL's local file through LuckDrawDownLoadService.getImageFile.
 * requestEggImageData starts that service with an explicit component, so it fetches the URL list
 * again and downloads the images.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.ixvavel.sixninexiu.service.LuckDrawDownLoadService;

import java.util.List;

/**
 * 幸运转盘（砸蛋）的图片资源
 */
public class AppUtil {

    /**
     * 图片地址表中有一张还没下载到本机时为 true。
     */
    public static boolean isResourceMissing(List<String> imageUrls, Activity activity) {
        // Stops at the first missing file; an empty list counts as nothing missing, and a null
        // list throws a NullPointerException.
        for (String url : imageUrls) {
            if (!LuckDrawDownLoadService.getImageFile(activity, url).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 后台重新取图片地址表并下载图片。
     */
    public static void requestEggImageData(Activity activity) {
        Intent service = new Intent();
        // The explicit component targets the service directly; if it is already running,
        // startService delivers another start command to that instance instead of creating a
        // second one.
        service.setComponent(new ComponentName(activity, LuckDrawDownLoadService.class));
        activity.startService(service);
    }
}
