/*
 * Opens the room's gift ranking page. show turns chat off in the host activity, then starts
 * SubPageActivity with the ranking fragment class and a bundle holding the host's room id.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.fragment.MbRankFragment;

/**
 * 豪华榜：房间的送礼排行（MbRankFragment，参数 roomId）。
 */
public class GiftDialogManager {
    private final FaceHost host;

    public GiftDialogManager(FaceHost host) {
        this.host = host;
    }

    public void show() {
        Activity activity = host.getHostActivity();
        // Without a host activity nothing happens, and chat stays enabled.
        if (activity == null) {
            return;
        }
        CommonUtils.setChatEnabled(activity, false);
        Bundle bundle = new Bundle();
        bundle.putString("roomId", host.getRoomId());
        Intent intent = new Intent(activity, SubPageActivity.class);
        intent.putExtra("CLASSFRAMENT", MbRankFragment.class);
        intent.putExtra("bundle", bundle);
        activity.startActivity(intent);
    }
}
