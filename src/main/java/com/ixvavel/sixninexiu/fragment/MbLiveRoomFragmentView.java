/*
 * Declares what the phone live-room playback page offers its chat layer: replacing the stream,
 * full or half screen video layout, a PK opponent's video beside the anchor's, the back button,
 * the side menu and the page's effect settings.
 */
package com.ixvavel.sixninexiu.fragment;

import android.widget.ImageView;

import com.ixvavel.sixninexiu.bean.PKAnchorInfo;
import com.ixvavel.sixninexiu.setting.EffectSettingManager;

/**
 * 手机直播间的播放页，MbLiveRoomFragment（聊天层）通过它控制视频：换流、全屏/半屏、PK 视频、返回键和侧边菜单。
 */
public interface MbLiveRoomFragmentView {

    /** 换成新的拉流地址重新播放（上麦的主播换了） */
    void playStreamFresh(String streamUrl);

    /** 全屏或半屏显示视频，按钮为聊天层的全屏按钮 */
    void animateVideoLayout(boolean fullScreen, ImageView screenModeButton, boolean animate);

    /** 回到本房间主播的视频 */
    void bindBackButton();

    void showPkVideo(PKAnchorInfo pkAnchorInfo, String streamUrl);

    void hidePkVideo();

    /** 打开更多菜单 */
    void openDrawer();

    EffectSettingManager getEffectSettingManager();
}
