/*
 * Shows at most one bottom panel fragment at a time inside a container inflated from the stub on
 * first use. show builds the fragment through create, inflates the container if needed, removes
 * any fragment still showing and adds the new one to fl_panel_content; hide removes it and hides
 * the container. The current field is the state both methods share. Every transaction uses
 * commitNowAllowingStateLoss, so a removal finishes before the next add and the calls still run
 * after the activity's state is saved.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewStub;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.fragment.AudienceFragment;
import com.ixvavel.sixninexiu.fragment.FansFragment;
import com.ixvavel.sixninexiu.fragment.FansRankFragment;
import com.ixvavel.sixninexiu.fragment.GuardListFragment;
import com.ixvavel.sixninexiu.fragment.LoveFansFragment;
import com.ixvavel.sixninexiu.fragment.SongPanelFragment;

/**
 * 直播间从底部弹出的面板，一次一个：1 点歌，2 守护列表（参数 guardList），3 观众和管理员
 * （参数 roomInfo、anchorInfo、roomUserRobot），4 贡献榜（参数 rid），5 真爱粉，6 语音房主播和贡献。
 * 点面板外的区域收起。
 */
public class PanelManager {
    public static final int PANEL_SONG = 1;
    public static final int PANEL_GUARD = 2;
    public static final int PANEL_AUDIENCE = 3;
    public static final int PANEL_CONTRIBUTION = 4;
    public static final int PANEL_LOVE_FANS = 5;
    public static final int PANEL_VOICE_ROOM = 6;

    private Activity activity;
    private ViewStub stub;
    private FaceHost host;
    private FragmentManager fragmentManager;
    /**
     * Container view, null until the first show with a known type. A stub can be inflated only
     * once, so the same view is reused afterwards.
     */
    private View panel;
    /**
     * Fragment now in the panel, or null when nothing is showing.
     */
    private Fragment current;

    public PanelManager(Activity activity, ViewStub stub, FaceHost host, FragmentManager fragmentManager) {
        this.activity = activity;
        this.stub = stub;
        this.host = host;
        this.fragmentManager = fragmentManager;
    }

    public void show(int type, Bundle args) {
        // A null Bundle is replaced so create can put values without checks. An unknown type
        // returns here, before anything is inflated or removed, so any open panel stays as it was.
        Fragment fragment = create(type, args == null ? new Bundle() : args);
        if (fragment == null) {
            return;
        }
        if (panel == null) {
            stub.setLayoutResource(R.layout.live_panel_float);
            panel = stub.inflate();
            // Clicks on the container outside the fragment's own views close the panel.
            panel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
        }
        // Removing first keeps a single fragment in fl_panel_content when show is called while a
        // panel is already open.
        if (current != null) {
            fragmentManager.beginTransaction().remove(current).commitNowAllowingStateLoss();
        }
        current = fragment;
        panel.setVisibility(View.VISIBLE);
        fragmentManager.beginTransaction().add(R.id.fl_panel_content, fragment).commitNowAllowingStateLoss();
    }

    private Fragment create(int type, Bundle args) {
        // Room info may be null. Only the song case reads it, and it checks for null first.
        RoomInfo room = host.getRoomInfo();
        Fragment fragment;
        switch (type) {
            case PANEL_SONG:
                if (room != null) {
                    args.putInt("LEVEL", room.getCreditlevel());
                    args.putString("NICKNAME", room.getNickname());
                }
                // The room id is added even when room info is absent.
                args.putString("ROOMID", host.getRoomId());
                fragment = new SongPanelFragment();
                break;
            case PANEL_GUARD:
                fragment = new GuardListFragment();
                break;
            case PANEL_AUDIENCE:
                AudienceFragment audience = new AudienceFragment();
                audience.setRoomSource(host, 1);
                fragment = audience;
                break;
            case PANEL_CONTRIBUTION:
                // A rid passed in by the caller is kept; otherwise the current room's id is used.
                if (!args.containsKey("rid")) {
                    args.putString("rid", host.getRoomId());
                }
                fragment = new FansRankFragment();
                break;
            case PANEL_LOVE_FANS:
                LoveFansFragment loveFans = new LoveFansFragment();
                loveFans.setRoomId(host.getRoomId());
                fragment = loveFans;
                break;
            case PANEL_VOICE_ROOM:
                fragment = new FansFragment();
                break;
            default:
                // No fragment for unknown types; show then does nothing.
                return null;
        }
        // The Bundle filled above is attached as is, so keys from the caller sit alongside the
        // added ones.
        fragment.setArguments(args);
        return fragment;
    }

    public void hide() {
        // Before the first show both checks fail and nothing happens; a second hide only hides the
        // container again.
        if (current != null) {
            fragmentManager.beginTransaction().remove(current).commitNowAllowingStateLoss();
            current = null;
        }
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
    }
}
