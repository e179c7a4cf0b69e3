/*
 * prepare empties the activity image directory, and downloadResources fetches one poster into it.
 * A download counts as successful when a file named after the URL's last path segment, without its
 * extension, exists in that directory afterwards. For a type 3 activity with a nonzero generation,
 * both the URL and the expected name get an _N suffix.
 */
package com.ixvavel.sixninexiu.common.util;

import android.text.TextUtils;

import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.ActivityInformation;

import java.io.File;

/**
 * 直播间活动海报的图片：清掉旧版本的图片，下载活动的海报图（分阶段的活动另有当前阶段的图）到活动图片目录。
 * 在后台线程调用。
 */
public class ActivityDataLoader {

    /** 新版本的活动到来前清空活动图片目录 */
    public static void prepare() {
        File dir = CommonUtils.getActivityFileDir(NineShowApplication.applicationContext);
        // listFiles returns null when the directory is missing or unreadable, and then nothing is
        // deleted; a non-empty subdirectory is not removed by delete.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * 下载海报图（类型 3 的活动在第 N 阶段时为"图名_N"）。
     *
     * @return 海报图已在本机
     */
    public static boolean downloadResources(ActivityInformation information) {
        String url = information.getPosterbg();
        // Rejects a URL whose last dot does not come after its last slash: one with no dot at all,
        // or one ending in /img whose only dot is in the host.
        if (TextUtils.isEmpty(url) || url.lastIndexOf("/") >= url.lastIndexOf(".")) {
            return false;
        }
        File dir = CommonUtils.getActivityFileDir(NineShowApplication.applicationContext);
        String base = url.substring(0, url.lastIndexOf("."));
        String name = base.substring(base.lastIndexOf("/") + 1);
        // For a URL ending in /p/bg.png, type 3 and generation 2, this downloads the URL ending in
        // /p/bg_2.png and expects a file named bg_2; generation 0 uses the plain URL and expects
        // bg.
        if (information.getActivity_type() == 3 && information.getCurGeneration() != 0) {
            CommonUtils.downloadActivityImage(dir, base + "_" + information.getCurGeneration() + url.substring(url.lastIndexOf(".")));
            name = name + "_" + information.getCurGeneration();
        } else {
            CommonUtils.downloadActivityImage(dir, url);
        }
        // True only if a file with exactly this extensionless name is now in the directory.
        return new File(dir, name).exists();
    }
}
