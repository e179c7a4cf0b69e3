/*
 * Keeps up to four sofa seats sorted by gift count and draws them as text rows in a panel inflated
 * from a ViewStub on first show. onSeatTaken inserts or replaces a seat by nickname, and
 * onUserEvent changes a seat's online mark. Both redraw only once the panel exists, and show
 * refreshes so earlier changes appear. Tapping the panel or its close button tells the host and
 * hides the panel. The anchor experience text is written directly to its view when that view
 * exists.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.RoomInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间的沙发（占座）：谁用沙发礼物坐上了沙发（消息 23），坐着的人在不在房间，主播的经验值。
 * 面板在第一次打开时从 ViewStub 加载。
 */
public class OccupySeatManager {
    /**
     * Seats beyond this count are cut from the end after each insert.
     */
    private static final int SEAT_COUNT = 4;

    /** 一个沙发 */
    private static class Seat {
        int gid;
        String nickname;
        String avatar;
        int count;
        /**
         * Starts true for a new seat and is changed only by onUserEvent.
         */
        boolean online = true;
    }

    private Activity activity;
    private ViewStub stub;
    private RoomInfo roomInfo;
    private FaceHost host;
    private int roomMode;
    private View panel;
    private LinearLayout seatsLayout;
    private TextView emptyText;
    private TextView creditText;
    private String credit;
    /**
     * Ordered by count from highest to lowest, and each nickname appears at most once.
     */
    private final List<Seat> seats = new ArrayList<Seat>();

    /**
     * @param roomMode 房间：1 手机直播间，2 开播页，4 豪华房
     */
    public OccupySeatManager(Activity activity, ViewStub stub, RoomInfo roomInfo, FaceHost host, int roomMode) {
        this.activity = activity;
        this.stub = stub;
        this.roomInfo = roomInfo;
        this.host = host;
        this.roomMode = roomMode;
    }

    private void inflate() {
        if (panel != null) {
            return;
        }
        stub.setLayoutResource(R.layout.live_occupy_seat);
        panel = stub.inflate();
        seatsLayout = (LinearLayout) panel.findViewById(R.id.ll_seats);
        emptyText = (TextView) panel.findViewById(R.id.tv_seat_empty);
        creditText = (TextView) panel.findViewById(R.id.tv_seat_credit);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (host != null) {
                    host.onSofaClosed();
                }
                hide();
            }
        };
        panel.setOnClickListener(close);
        panel.findViewById(R.id.iv_seat_close).setOnClickListener(close);
    }

    public void show() {
        inflate();
        refresh();
        panel.setVisibility(View.VISIBLE);
    }

    /**
     * @return 面板原来开着时为 true
     */
    public boolean hide() {
        if (panel == null || panel.getVisibility() != View.VISIBLE) {
            return false;
        }
        panel.setVisibility(View.GONE);
        return true;
    }

    /**
     * 有人坐上沙发：送的沙发礼物多的排在前面，最多四个沙发。
     */
    public void onSeatTaken(int gid, String nickname, String avatar, int count) {
        // Removing any old seat with the same nickname first keeps one seat per person, and the
        // new count replaces the old one.
        for (int i = 0; i < seats.size(); i++) {
            if (seats.get(i).nickname != null && seats.get(i).nickname.equals(nickname)) {
                seats.remove(i);
                break;
            }
        }
        Seat seat = new Seat();
        seat.gid = gid;
        seat.nickname = nickname;
        seat.avatar = avatar;
        seat.count = count;
        int index = 0;
        // The loop stops at the first seat with a lower count, so on a tie earlier arrivals stay
        // ahead. For example, with counts [10, 5, 5] a new 5 goes to index 3, after both 5s, and a
        // new 6 goes to index 1.
        while (index < seats.size() && seats.get(index).count >= count) {
            index++;
        }
        seats.add(index, seat);
        // With five seats, the last one, which has the lowest count, is dropped.
        while (seats.size() > SEAT_COUNT) {
            seats.remove(seats.size() - 1);
        }
        refresh();
    }

    /** 用户进房（type 1）或离开（type 0）：坐在沙发上的人标出是否在房间 */
    public void onUserEvent(int type, ChatMessage msg) {
        for (Seat seat : seats) {
            if (seat.nickname != null && seat.nickname.equals(msg.getNickname())) {
                // Seats match by nickname, so every seat with that name changes; any type other
                // than 1 marks the person as away.
                seat.online = type == 1;
            }
        }
        refresh();
    }

    /** 主播经验值 */
    public void updateCredit(String credit) {
        this.credit = credit;
    }

    /** 显示主播经验值（已格式化） */
    public void updateCreditText(String text) {
        // Before inflation the text is discarded, not stored.
        if (creditText != null) {
            creditText.setText("经验 " + text);
        }
    }

    private void refresh() {
        if (seatsLayout == null) {
            return;
        }
        // Rows are rebuilt from scratch on every refresh.
        seatsLayout.removeAllViews();
        for (Seat seat : seats) {
            TextView row = new TextView(activity);
            row.setTextColor(0xffffffff);
            // setPadding takes pixels, so these values are not scaled for screen density.
            row.setPadding(0, 8, 0, 8);
            row.setText(seat.nickname + "  沙发×" + seat.count + (seat.online ? "" : "（已离开）"));
            seatsLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        emptyText.setVisibility(seats.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
