/*
 * Reports PK outcomes in the room through dialogs and a toast: a result dialog, a penalty dialog
 * built from the room's black-house data, and clearing that data when this room's anchor is
 * released.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.text.TextUtils;

import com.ixvavel.sixninexiu.bean.PKBlackHouse;
import com.ixvavel.sixninexiu.bean.RoomInfo;

/**
 * PK 的结果和惩罚：PK 结束后告诉观众结果，输的主播进小黑屋（观众送礼可解救），解救后出屋。
 */
public class PkResultManager {
    private final Activity activity;
    private final FaceHost host;
    private final RoomInfo roomInfo;

    public PkResultManager(Activity activity, FaceHost host, RoomInfo roomInfo) {
        this.activity = activity;
        this.host = host;
        this.roomInfo = roomInfo;
    }

    /** PK 结果（消息 94 结束时的结果文字） */
    public void showResult(String result) {
        // Nothing is shown on a finishing or missing activity, or for empty text.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(result)) {
            return;
        }
        CommonUtils.showNoticeDialog(activity, "PK结果", result, null);
    }

    /** 小黑屋的惩罚和解救进度 */
    public void showPunishment() {
        if (activity == null || roomInfo == null) {
            return;
        }
        PKBlackHouse house = roomInfo.getBhouse();
        // Without black-house details, the text leaves out the rescue count.
        String content = house == null ? "主播PK失败，正在小黑屋中" :
                "主播PK失败，正在小黑屋中，已有" + house.getSuccnum() + "人解救";
        CommonUtils.showNoticeDialog(activity, "小黑屋", content, null);
    }

    /** 房间 rid 的主播被解救出小黑屋 */
    public void removeBlackHouse(String rid) {
        // The room's numeric rid is turned into a string and compared with the message's rid, so
        // only a release for this room clears the flag. After that, showPunishment has no house
        // data and omits the count.
        if (roomInfo != null && String.valueOf(roomInfo.getRid()).equals(rid)) {
            roomInfo.setBlackHouse(0);
            roomInfo.setBhouse(null);
            ToastUtil.show(activity, "主播已被解救出小黑屋");
        }
    }
}
