/*
 * Opens the room's fan ranking as a separate screen. show turns chat off on the activity, then
 * starts SubPageActivity with the fragment class under "CLASSFRAMENT" and a bundle holding the
 * room id under "rid". State lives in a singleton that is created when first needed, filled by
 * init and cleared by release. release clears the instance itself too, so the next getInstance
 * after it makes a new, empty helper.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewStub;

import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.fragment.FansRankFragment;

/**
 * 房间"更多"里的粉丝榜：房间的日榜、月榜（FansRankFragment，参数 rid）。
 */
public class FansRankHelper {
    private static FansRankHelper instance;

    private Activity activity;
    private ViewStub fansStub;
    private String roomId;

    public static FansRankHelper getInstance() {
        if (instance == null) {
            instance = new FansRankHelper();
        }
        return instance;
    }

    public void init(Activity activity, ViewStub fansStub, String roomId) {
        this.activity = activity;
        this.fansStub = fansStub;
        this.roomId = roomId;
    }

    public void show() {
        // Before init, or after release, there is no activity to launch from, so show does
        // nothing.
        if (activity == null) {
            return;
        }
        CommonUtils.setChatEnabled(activity, false);
        Bundle bundle = new Bundle();
        bundle.putString("rid", roomId);
        Intent intent = new Intent(activity, SubPageActivity.class);
        intent.putExtra("CLASSFRAMENT", FansRankFragment.class);
        intent.putExtra("bundle", bundle);
        activity.startActivity(intent);
    }

    /** 粉丝榜是单独的页面，房间页暂停时没有要收起的东西 */
    public void onPause() {
    }

    public void release() {
        activity = null;
        fansStub = null;
        // Callers still holding the old reference keep a helper with no activity, and its show
        // returns at once.
        instance = null;
    }
}
