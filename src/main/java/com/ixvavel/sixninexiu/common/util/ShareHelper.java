/*
 * Shares a live room or an event page through the social share SDK. shareRoomPlain shares straight
 * to a given platform. The other two public methods first show a bottom-sheet grid of platforms,
 * and the picked platform goes to a Sharer that supplies title, text and link. Every path ends in
 * the private share, which sends through ShareAction and toasts the result.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.ShareGridAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.ShareAdvertise;
import com.ixvavel.sixninexiu.view.ShareAlerDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Arrays;
import java.util.List;

/**
 * 分享直播间或活动到微信、朋友圈、QQ、QQ空间和微博（友盟分享）。
 */
public class ShareHelper {
    /**
     * Parallel to PLATFORMS, with five entries each: the grid shows these keys in order, and a
     * click at position i shares to PLATFORMS[i], so the two must stay in the same order and
     * length.
     */
    private static final List<String> SHARE_ITEMS = Arrays.asList("wx_frend", "wx_circle", "qq_frend", "qq_zone", "wb");
    private static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};

    /** 选平台后做的分享 */
    private interface Sharer {
        /**
         * Called with the platform the user tapped; the implementation decides what content to
         * send.
         */
        void share(SHARE_MEDIA platform);
    }

    /**
     * 分享直播间：标题、文字取房间的分享设置，没有时用主播昵称；链接为分享数据的地址。
     */
    public static void shareRoomPlain(Activity activity, SHARE_MEDIA platform, RoomInfo roomInfo) {
        // A null room shares nothing and shows no toast.
        if (roomInfo == null) {
            return;
        }
        // Example: with no share title and nickname "A", the title becomes "A正在直播"; the text falls
        // back the same way to the "快来…" sentence.
        String title = TextUtils.isEmpty(roomInfo.getShareTitle()) ? roomInfo.getNickname() + "正在直播"
                : roomInfo.getShareTitle();
        String text = TextUtils.isEmpty(roomInfo.getShareContent()) ? "快来" + roomInfo.getNickname() + "的直播间看看吧"
                : roomInfo.getShareContent();
        // Prefers the share object's url when it exists and is non-empty, otherwise the room's own
        // shareUrl.
        String url = roomInfo.getShare() != null && !TextUtils.isEmpty(roomInfo.getShare().getUrl())
                ? roomInfo.getShare().getUrl() : roomInfo.getShareUrl();
        share(activity, platform, title, text, url);
    }

    /** 活动页的分享：先选平台 */
    public static void openShareBoard(final Activity activity, final ShareAdvertise advertise) {
        // A null advertise means no board is shown at all.
        if (advertise == null) {
            return;
        }
        showBoard(activity, new Sharer() {
            @Override
            public void share(SHARE_MEDIA platform) {
                ShareHelper.share(activity, platform, advertise.getTitle(), advertise.getContent(), advertise.getUrl());
            }
        });
    }

    /** 直播间的分享：先选平台 */
    public static void showRoomShareDialog(final RoomInfo roomInfo, final Activity activity) {
        showBoard(activity, new Sharer() {
            @Override
            public void share(SHARE_MEDIA platform) {
                shareRoomPlain(activity, platform, roomInfo);
            }
        });
    }

    private static void showBoard(Activity activity, final Sharer sharer) {
        // A null or closing activity gets no board, so nothing is shared.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final ShareAlerDialog dialog = new ShareAlerDialog(activity, R.style.share_dialog);
        dialog.show();
        // The window is as wide as the screen and 190.5 dp tall, converted to pixels, once the
        // dialog is showing.
        dialog.getWindow().setLayout(NineShowApplication.getScreenWidth(activity), CommonUtils.dip2px(activity, 190.5f));
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // Inflated without a parent and set as the whole window content, together with bottom
        // gravity and the slide animation.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.ns_share_dialog, null);
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(contentView);
        window.setWindowAnimations(R.style.bottomAnimation);
        GridView grid = (GridView) contentView.findViewById(R.id.gv_share);
        grid.setAdapter(new ShareGridAdapter(activity, SHARE_ITEMS));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The sheet is closed before the share starts, so the SDK's screens are not
                // covered by it.
                dialog.dismiss();
                sharer.share(PLATFORMS[position]);
            }
        });
        // The cancel text only closes the sheet; nothing is shared.
        contentView.findViewById(R.id.tv_share_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The result toasts use the given activity, so they appear on the screen that started the
     * share.
     */
    private static void share(final Activity activity, SHARE_MEDIA platform, String title, String text, String url) {
        new ShareAction(activity).setPlatform(platform).withTitle(title).withText(text).withTargetUrl(url)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA media) {
                        ToastUtil.show(activity, "分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA media, Throwable t) {
                        ToastUtil.show(activity, "分享失败");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA media) {
                        ToastUtil.show(activity, "分享已取消");
                    }
                }).share();
    }
}
