/*
 * Keeps the anchor header views in step with room data. bindRoom fills the name, avatar, counts,
 * follow state and punishment icon, then calls refreshRoom for the voice-room part; reset blanks
 * them before the next room. Clicks are not handled here, since every id in CLICKABLE is wired to
 * the listener passed in. The love-fans hint uses a per-room flag: tryShowLoveTip checks whether
 * it may show, showLoveTip shows it once, and reset or resetLoveState allow it again.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.VoiceMicInfo;

/**
 * 手机直播间顶部的主播信息：头像、昵称、在线人数、热度、关注按钮 / 真爱粉图标、小黑屋标志，语音房的麦上主播，
 * 以及"成为真爱粉"的提示。这些视图的点击交给房间。
 */
public class RoomViewManager {
    /**
     * Every id here must exist in the chat view, because the constructor sets a listener on each
     * lookup result without checking.
     */
    private static final int[] CLICKABLE = {R.id.ll_liveroom_liveinfo, R.id.iv_anchor_avatar, R.id.iv_pk_punishment,
            R.id.tv_add_attention, R.id.iv_lovefans, R.id.ll_lovefans_hint, R.id.ll_liveroom_coin,
            R.id.fl_souds_anchor_info, R.id.tv_liveroom_anchor_name, R.id.iv_sounds_attention};

    private final Activity activity;
    private final ImageView avatarImage;
    private final TextView nameText;
    private final TextView countText;
    private final TextView hotText;
    private final View rightButton;
    private final View attentionButton;
    private final View loveFansButton;
    private final View loveTip;
    private final View punishmentButton;
    private final View soundsLayout;
    private final TextView soundsNameText;
    private final View soundsAttention;
    /**
     * Set once the hint has been shown in the current room.
     */
    private boolean loveTipShown = false;

    public RoomViewManager(View.OnClickListener host, Activity activity, View chatView) {
        this.activity = activity;
        avatarImage = (ImageView) chatView.findViewById(R.id.iv_anchor_avatar);
        nameText = (TextView) chatView.findViewById(R.id.tv_anchor_name);
        countText = (TextView) chatView.findViewById(R.id.tv_anchor_fans);
        hotText = (TextView) chatView.findViewById(R.id.tv_anchor_coin);
        rightButton = chatView.findViewById(R.id.fl_right_button);
        attentionButton = chatView.findViewById(R.id.tv_add_attention);
        loveFansButton = chatView.findViewById(R.id.iv_lovefans);
        loveTip = chatView.findViewById(R.id.ll_lovefans_hint);
        punishmentButton = chatView.findViewById(R.id.iv_pk_punishment);
        soundsLayout = chatView.findViewById(R.id.fl_souds_anchor_info);
        soundsNameText = (TextView) chatView.findViewById(R.id.tv_liveroom_anchor_name);
        soundsAttention = chatView.findViewById(R.id.iv_sounds_attention);
        for (int id : CLICKABLE) {
            chatView.findViewById(id).setOnClickListener(host);
        }
    }

    /** 进入新房间前清掉上一个房间的状态 */
    public void reset() {
        nameText.setText("");
        countText.setText("");
        hotText.setText("");
        rightButton.setVisibility(View.GONE);
        punishmentButton.setVisibility(View.GONE);
        soundsLayout.setVisibility(View.GONE);
        // The flag is cleared after hiding so the next room can show the hint again.
        hideLoveTip();
        loveTipShown = false;
    }

    public void bindRoom(RoomInfo room) {
        if (room == null) {
            return;
        }
        nameText.setText(room.getNickname());
        // An empty head image leaves whatever avatar is already there.
        if (!TextUtils.isEmpty(room.getHeadimage())) {
            NineShowApplication.displayImage(avatarImage, room.getHeadimage());
        }
        updateUsercount(room.getUsercount(), room.getRoomType());
        updateHotPrice(room.getHotprice());
        rightButton.setVisibility(View.VISIBLE);
        // A followed room shows the love-fans icon in place of the follow button.
        showFollowState(room.isfollow());
        // Only a black-house value of 1 shows the punishment icon.
        punishmentButton.setVisibility(room.getBlackHouse() == 1 ? View.VISIBLE : View.GONE);
        refreshRoom(room);
    }

    /** 语音房：麦上主播的昵称和关注 */
    public void refreshRoom(RoomInfo room) {
        VoiceMicInfo mic = room == null ? null : room.getVoiceMicInfo();
        // The voice-room section shows only for room type 8 with mic info; in every other case it
        // is hidden.
        if (room == null || room.getRoomType() != 8 || mic == null) {
            soundsLayout.setVisibility(View.GONE);
            return;
        }
        soundsLayout.setVisibility(View.VISIBLE);
        soundsNameText.setText(mic.getMicNickname());
        // The follow icon is hidden once the mic anchor is followed (value 1).
        soundsAttention.setVisibility(mic.getIsFollow() == 1 ? View.GONE : View.VISIBLE);
    }

    private void showFollowState(boolean followed) {
        attentionButton.setVisibility(followed ? View.GONE : View.VISIBLE);
        loveFansButton.setVisibility(followed ? View.VISIBLE : View.GONE);
    }

    /** 关注成功 */
    public void onFollowed(RoomInfo room) {
        // In a type 8 room the follow state is read from the mic info, so that info must already
        // record the follow for the icon to hide.
        if (room != null && room.getRoomType() == 8) {
            refreshRoom(room);
        } else {
            showFollowState(true);
        }
    }

    public void updateUsercount(int count, int roomType) {
        // Example: 1520 shows as "1520人在线".
        countText.setText(count + "人在线");
    }

    public void updateHotPrice(long hotPrice) {
        hotText.setText("热度 " + hotPrice);
    }

    /**
     * 可以提示"成为真爱粉"时为 true（房间随后用 showLoveTip 显示）；一个房间只提示一次。
     */
    public boolean tryShowLoveTip(boolean destroyed) {
        // True only when not destroyed, not yet shown in this room and a user is logged in. It
        // does not set the flag.
        return !destroyed && !loveTipShown && NineShowApplication.mUserBase != null;
    }

    public void showLoveTip(Activity activity, boolean destroyed) {
        // Shows at most once until reset or resetLoveState clears the flag.
        if (destroyed || loveTipShown) {
            return;
        }
        loveTipShown = true;
        loveTip.setVisibility(View.VISIBLE);
    }

    public void hideLoveTip() {
        loveTip.setVisibility(View.GONE);
    }

    /** 亲密度重新开始（满 20 还不是真爱粉）：可以再提示一次 */
    public void resetLoveState() {
        loveTipShown = false;
    }
}
