/*
 * Keeps recent private-chat partners newest first and shows their nicknames with unread counts in
 * a ListView inflated from a ViewStub on first show. setTarget and onMessage move a user to the
 * front, and onMessage also adds one unread. refresh rebuilds the adapter's strings from the users
 * list, so row positions match list indexes. A tapped row is handed to the host to open that chat.
 * Tapping the backdrop or the close button hides the panel and asks the host to close its top
 * panel.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.UserBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间的最近私聊列表：最近私聊过的用户（最新的在前，带未读数），点一个打开和他的私聊。
 */
public class LatelyPrivateChatManager {
    private Activity activity;
    private String roomId;
    private ViewStub stub;
    private FaceHost host;
    private View panel;
    private ArrayAdapter<String> adapter;
    /**
     * Ordered newest first. The adapter holds display strings built from it at the same positions.
     */
    private final List<UserBase> users = new ArrayList<UserBase>();

    public LatelyPrivateChatManager(Activity activity, String roomId, ViewStub stub, FaceHost host) {
        this.activity = activity;
        this.roomId = roomId;
        this.stub = stub;
        this.host = host;
    }

    private void inflate() {
        if (panel != null) {
            return;
        }
        stub.setLayoutResource(R.layout.live_lately_privatechat);
        panel = stub.inflate();
        // The adapter starts empty; its rows come only from refresh.
        adapter = new ArrayAdapter<String>(activity, R.layout.item_privatechat_line, R.id.tv_privatechat_line,
                new ArrayList<String>());
        ListView list = (ListView) panel.findViewById(R.id.lv_lately_privatechat);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index users directly, relying on refresh keeping both lists in the
                // same order.
                if (position < users.size() && host != null) {
                    host.openPrivateChat(users.get(position));
                }
            }
        });
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (host != null) {
                    host.closeTopPanel();
                }
            }
        };
        panel.setOnClickListener(close);
        panel.findViewById(R.id.iv_lately_privatechat_close).setOnClickListener(close);
    }

    private void refresh() {
        // Before inflation there is nothing to draw. users still records changes, and show
        // refreshes them later.
        if (adapter == null) {
            return;
        }
        adapter.clear();
        for (UserBase user : users) {
            // For example, a user with 3 unread is shown as the nickname followed by （3）; with 0
            // unread only the nickname is shown.
            adapter.add(user.getUnRead() > 0 ? user.getNickname() + "（" + user.getUnRead() + "）" : user.getNickname());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * At most one entry with the uid is removed, so a user appears once. An existing object is
     * reused with its unread count kept; an unknown uid gets a new UserBase.
     */
    private UserBase moveToTop(long uid, String nickname) {
        UserBase user = null;
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getUid() == uid) {
                user = users.remove(i);
                break;
            }
        }
        if (user == null) {
            user = new UserBase(uid, nickname);
        }
        users.add(0, user);
        return user;
    }

    /** 把用户放到最前（进房时为主播，打开私聊时为对方） */
    public void setTarget(UserBase user) {
        if (user == null) {
            return;
        }
        // Unlike moveToTop, the passed object replaces the stored one, so any unread count on the
        // old entry is not carried over.
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getUid() == user.getUid()) {
                users.remove(i);
                break;
            }
        }
        users.add(0, user);
        refresh();
    }

    /** 收到私聊：发送者排到最前，未读数加一 */
    public void onMessage(ChatMessage msg) {
        UserBase self = NineShowApplication.mUserBase;
        // Messages from the logged-in user are skipped, so your own messages never add unread
        // counts.
        if (self != null && msg.getUid() == self.getUid()) {
            return;
        }
        UserBase user = moveToTop(msg.getUid(), msg.getNickname());
        user.setUnRead(user.getUnRead() + 1);
        refresh();
    }

    public void show() {
        inflate();
        refresh();
        panel.setVisibility(View.VISIBLE);
    }

    /**
     * @return 列表原来开着时为 true
     */
    public boolean hide() {
        if (panel == null || panel.getVisibility() != View.VISIBLE) {
            return false;
        }
        panel.setVisibility(View.GONE);
        return true;
    }
}
