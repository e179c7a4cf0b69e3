package com.ixvavel.sixninexiu.lib.imageloaded.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.ixvavel.sixninexiu.lib.imageloaded.core.assist.FailReason;

/**
 * 单张图片的加载过程回调，均在主线程调用。
 */
public interface ImageLoadingListener {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
