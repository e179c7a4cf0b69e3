/*
 * Builds a lucky-draw panel in code and places it in the container the room gives to init. The
 * panel holds a title, a row of 48dp images loaded from local files, one for each URL in
 * NineShowApplication.eggImageData, the coin balance and a close link. The shared instance holds
 * the activity, container and panel, so init has to run before show. show builds the panel on its
 * first call and afterwards only changes visibility. setMoney may come before or after the panel
 * exists, because the balance is kept in a field and written into the text once it appears.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvavel.sixninexiu.service.LuckDrawDownLoadService;

import java.io.File;

/**
 * 幸运转盘（砸蛋）面板：转盘的图片（LuckDrawDownLoadService 下载到本机）和九币余额，放在房间给的位置
 * （ViewStub 或一个布局）里。
 */
public class EggDrawHelper {
    /**
     * Created on the first getInstance call; init rebinds this one object to each room.
     */
    private static EggDrawHelper instance;

    private Activity activity;
    private View container;
    private String roomId;
    private LinearLayout panel;
    private TextView moneyText;
    /**
     * Last balance passed to setMoney, used as the starting text when the panel is built later.
     */
    private long money;

    public static EggDrawHelper getInstance() {
        if (instance == null) {
            instance = new EggDrawHelper();
        }
        return instance;
    }

    /**
     * @param container 面板的位置：ViewStub（换成面板）或 ViewGroup（面板加在里面）
     */
    public void init(Activity activity, View container, String roomId) {
        this.activity = activity;
        this.container = container;
        this.roomId = roomId;
        // Clearing the panel forces the next show to build a new one against the new activity and
        // container, instead of reusing a view from an earlier room.
        panel = null;
    }

    public void setMoney(long money) {
        this.money = money;
        // moneyText is null until build runs and after release, so in those cases the value is
        // only stored.
        if (moneyText != null) {
            moneyText.setText("九币：" + money);
        }
    }

    private void build() {
        panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setBackgroundColor(0xe6000000);
        // A clickable view consumes touches, so taps on the panel's background do not reach the
        // views underneath.
        panel.setClickable(true);
        TextView title = new TextView(activity);
        title.setTextColor(0xffffffff);
        title.setText("幸运转盘");
        panel.addView(title);
        LinearLayout images = new LinearLayout(activity);
        int size = CommonUtils.dip2px(activity, 48);
        // With no image data the row stays empty, but the rest of the panel is still built.
        if (NineShowApplication.eggImageData != null) {
            for (String url : NineShowApplication.eggImageData) {
                ImageView image = new ImageView(activity);
                File file = LuckDrawDownLoadService.getImageFile(activity, url);
                ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), image);
                images.addView(image, new LinearLayout.LayoutParams(size, size));
            }
        }
        panel.addView(images);
        moneyText = new TextView(activity);
        moneyText.setTextColor(0xffffd200);
        moneyText.setText("九币：" + money);
        panel.addView(moneyText);
        TextView closeText = new TextView(activity);
        closeText.setTextColor(0xffffffff);
        closeText.setText("关闭");
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        panel.addView(closeText);
        // A ViewStub that still has a parent is replaced in place: the panel takes the stub's
        // index and layout params. Once it has been removed the stub has no parent, so it can be
        // replaced only once.
        if (container instanceof ViewStub && container.getParent() != null) {
            ViewStub stub = (ViewStub) container;
            ViewGroup parent = (ViewGroup) stub.getParent();
            int index = parent.indexOfChild(stub);
            parent.removeView(stub);
            parent.addView(panel, index, stub.getLayoutParams());
        } else if (container instanceof ViewGroup) {
            ((ViewGroup) container).addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    public void show() {
        if (activity == null) {
            return;
        }
        // Built lazily on the first show after init.
        if (panel == null) {
            build();
        }
        panel.setVisibility(View.VISIBLE);
    }

    public void close() {
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the panel and drops the view and activity references while the singleton itself
     * remains. show then does nothing until init runs again.
     */
    public void release() {
        close();
        panel = null;
        moneyText = null;
        activity = null;
        container = null;
    }
}
