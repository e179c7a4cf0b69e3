package com.ixvavel.sixninexiu.lib.imageloaded.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.ixvavel.sixninexiu.lib.imageloaded.core.assist.FailReason;
import com.ixvavel.sixninexiu.lib.imageloaded.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片加载器（单例）：把网络或本地（file://）图片异步加载进 ImageView，带内存和磁盘缓存。
 * 由 Universal Image Loader 完成加载；使用前需 init(Context)，第一次 displayImage 时也会用 View 的 Context 自动初始化。
 */
public class ImageLoader {

    private static volatile ImageLoader instance;

    private final com.nostra13.universalimageloader.core.ImageLoader loader =
            com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    protected ImageLoader() {
    }

    /**
     * 用默认配置初始化（默认显示选项：内存和磁盘缓存），已初始化时不做任何事。
     */
    public synchronized void init(Context context) {
        if (loader.isInited()) {
            return;
        }
        com.nostra13.universalimageloader.core.DisplayImageOptions defaults =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();
        loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .defaultDisplayImageOptions(defaults)
                .build());
    }

    private void ensureInit(View view) {
        if (!loader.isInited() && view != null) {
            init(view.getContext());
        }
    }

    public void displayImage(String uri, ImageView imageView) {
        ensureInit(imageView);
        loader.displayImage(uri, imageView);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        ensureInit(imageView);
        loader.displayImage(uri, imageView, options == null ? null : options.options);
    }

    public void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
        ensureInit(imageView);
        loader.displayImage(uri, imageView, adapt(listener));
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
                             ImageLoadingListener listener) {
        ensureInit(imageView);
        loader.displayImage(uri, imageView, options == null ? null : options.options, adapt(listener));
    }

    /**
     * 在当前线程同步加载图片，失败返回 null。
     */
    public Bitmap loadImageSync(String uri) {
        return loader.loadImageSync(uri);
    }

    /** 暂停加载（列表快速滚动时） */
    public void pause() {
        loader.pause();
    }

    /** 恢复加载 */
    public void resume() {
        loader.resume();
    }

    private static com.nostra13.universalimageloader.core.listener.ImageLoadingListener adapt(
            final ImageLoadingListener listener) {
        if (listener == null) {
            return null;
        }
        return new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                FailReason reason = new FailReason(
                        FailReason.FailType.valueOf(failReason.getType().name()), failReason.getCause());
                listener.onLoadingFailed(imageUri, view, reason);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        };
    }
}
