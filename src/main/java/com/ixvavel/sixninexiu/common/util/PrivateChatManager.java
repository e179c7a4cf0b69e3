/*
 * Keeps private chat histories per other user and shows one of them in a panel inflated on first
 * open. Incoming messages go through onMessage, which files each line under the other party's uid
 * from getUidKey and redraws only when that conversation is on screen. openWith picks the
 * conversation and fills the list from the stored lines. send only hands the text to the chat
 * server and stores nothing, so the sender's own line appears when the server echoes it back into
 * onMessage. Stored histories are never cleared here.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.UserBase;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播间里和一个用户的私聊窗口：按对方 uid 分开保存收到和发出的私聊（消息 4），发出的私聊经聊天服务器回到自己。
 */
public class PrivateChatManager {
    /**
     * Message type the chat server uses for private messages.
     */
    private static final int MSG_PRIVATE_CHAT = 4;

    private Activity activity;
    private ViewStub stub;
    private FaceHost host;
    private View panel;
    private TextView titleText;
    private EditText contentEdit;
    private ArrayAdapter<String> adapter;
    private UserBase target;
    /**
     * uid of the conversation on screen as a string, in the same form as the keys in
     * conversations.
     */
    private String currentKey;
    /**
     * Lines per other party's uid, in arrival order.
     */
    private final Map<String, List<String>> conversations = new HashMap<String, List<String>>();

    public PrivateChatManager(Activity activity, ViewStub stub, FaceHost host) {
        this.activity = activity;
        this.stub = stub;
        this.host = host;
    }

    private void inflate() {
        // The stub can be inflated only once; later opens reuse the panel and its listeners.
        if (panel != null) {
            return;
        }
        stub.setLayoutResource(R.layout.live_private_chat);
        panel = stub.inflate();
        titleText = (TextView) panel.findViewById(R.id.tv_privatechat_title);
        contentEdit = (EditText) panel.findViewById(R.id.et_privatechat);
        adapter = new ArrayAdapter<String>(activity, R.layout.item_privatechat_line, R.id.tv_privatechat_line,
                new ArrayList<String>());
        ((ListView) panel.findViewById(R.id.lv_privatechat)).setAdapter(adapter);
        // Clicks on the panel background and on the close icon both hide the panel and tell the
        // host the chat was closed.
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAndRestore();
            }
        });
        panel.findViewById(R.id.iv_privatechat_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAndRestore();
            }
        });
        panel.findViewById(R.id.bt_privatechat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void hideAndRestore() {
        hide();
        if (host != null) {
            host.closePrivateChat();
        }
    }

    /** 打开和 user 的私聊 */
    public void openWith(UserBase user) {
        inflate();
        target = user;
        // Built the same way as the keys from getUidKey, so stored lines are found.
        currentKey = "" + user.getUid();
        titleText.setText("与" + user.getNickname() + "私聊");
        showConversation();
        panel.setVisibility(View.VISIBLE);
    }

    private void showConversation() {
        // The adapter has its own list, so clearing it leaves the stored history untouched.
        adapter.clear();
        List<String> lines = conversations.get(currentKey);
        if (lines != null) {
            adapter.addAll(lines);
        }
        adapter.notifyDataSetChanged();
    }

    /** 私聊的对方：自己发出的为接收者，收到的为发送者；未登录时为空 */
    public String getUidKey(ChatMessage msg) {
        UserBase self = NineShowApplication.mUserBase;
        if (self == null) {
            return "";
        }
        // Example: with own uid 7, a message from 7 to 12 and a message from 12 to 7 are both
        // filed under "12". A message that involves neither side returns empty and is dropped.
        if (msg.getUid() == self.getUid()) {
            return "" + msg.getDstuid();
        }
        if (msg.getDstuid() == self.getUid()) {
            return "" + msg.getUid();
        }
        return "";
    }

    /** 最近一次打开的私聊对方 */
    public String getCurrentKey() {
        return currentKey;
    }

    public boolean isVisible() {
        return panel != null && panel.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        if (panel != null) {
            CommonUtils.hideSoftInput(activity);
            panel.setVisibility(View.GONE);
        }
    }

    public void onMessage(ChatMessage msg) {
        String key = getUidKey(msg);
        // An empty key covers the logged-out case and messages neither to nor from this user.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        List<String> lines = conversations.get(key);
        if (lines == null) {
            lines = new ArrayList<String>();
            conversations.put(key, lines);
        }
        lines.add(msg.getNickname() + "：" + msg.getContent());
        // Lines for other conversations are stored without touching the visible list.
        if (isVisible() && key.equals(currentKey)) {
            showConversation();
        }
    }

    private void send() {
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(activity, "发送内容不能为空");
            return;
        }
        UserBase self = NineShowApplication.mUserBase;
        if (self == null || target == null) {
            return;
        }
        UserListManager users = host == null ? null : host.getUserListManager();
        // The ban flag comes from the host's user list; when there is no list, the message is
        // sent.
        if (users != null && users.speakBanned) {
            ToastUtil.show(activity, "您已被禁言");
            return;
        }
        try {
            // The input is cleared only when sending does not throw, so the text stays in the box
            // after a JSON error.
            LiveChatManager.getInstance().sendChatMessage(MSG_PRIVATE_CHAT, self, target, -1, content);
            contentEdit.setText("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
