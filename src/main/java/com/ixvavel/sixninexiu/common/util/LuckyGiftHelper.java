/*
 * Manages a chat input bar inflated from a ViewStub on first use. The bar has a grid of face names
 * that insert text at the cursor, a target label and a lucky-gift progress line. Gift events and
 * target changes are stored in fields and drawn whenever the bar exists, including once right
 * after inflation, so changes made before the bar is shown still appear. send checks login and the
 * speak ban, then posts a public chat message to the chosen target. reset clears the progress and
 * hides the bar, and release also drops the host.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.UserBase;

import org.json.JSONException;

/**
 * 豪华房和十二生肖房底部的输入栏：表情面板、对当前对象说话，并显示自己送的幸运礼物的进度
 * （消息 26、36）。输入栏在第一次打开时从 ViewStub 加载。
 */
public class LuckyGiftHelper {
    private static final int MSG_PUBLIC_CHAT = 3;

    /** 表情面板开着（此时键盘收起） */
    public boolean panelShowing = false;
    /** 表情面板，加载前为 null */
    public View panelView;

    private FaceHost host;
    private ViewPager pager;
    private int roomMode;
    private ViewStub stub;
    private View inputView;
    private EditText contentEdit;
    private TextView targetText;
    private TextView progressText;
    /**
     * null means everyone, and a user with uid 0 is labelled the same way.
     */
    private UserBase target;
    /**
     * null means no gift is in progress, and updateProgress changes the count only after
     * showProgress has set a name.
     */
    private String giftName;
    private int giftCount;

    /**
     * @param roomMode 1 豪华房，2 十二生肖房
     */
    public LuckyGiftHelper(FaceHost host, ViewPager pager, int roomMode, ViewStub stub) {
        this.host = host;
        this.pager = pager;
        this.roomMode = roomMode;
        this.stub = stub;
    }

    /**
     * Returns null after release or when the host has no activity.
     */
    private Activity activity() {
        return host == null ? null : host.getHostActivity();
    }

    private void inflate() {
        // Without a stub, inputView stays null and showInput returns without showing anything.
        if (inputView != null || stub == null) {
            return;
        }
        stub.setLayoutResource(R.layout.live_lucky_input);
        inputView = stub.inflate();
        contentEdit = (EditText) inputView.findViewById(R.id.et_lucky_content);
        targetText = (TextView) inputView.findViewById(R.id.tv_lucky_target);
        progressText = (TextView) inputView.findViewById(R.id.tv_lucky_progress);
        GridView faces = (GridView) inputView.findViewById(R.id.gv_lucky_face);
        panelView = faces;
        // The grid rows show the face names as plain text, and a tap inserts that same string.
        final String[] names = AppInitHelper.getInstance().getFaceNames();
        faces.setAdapter(new ArrayAdapter<String>(activity(), android.R.layout.simple_list_item_1, names));
        faces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name is inserted at the selection start. For example, with the cursor after
                // "hi" in "hi there", the face name lands between the two words.
                contentEdit.getText().insert(contentEdit.getSelectionStart(), names[position]);
            }
        });
        inputView.findViewById(R.id.iv_lucky_face).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the panel hides the keyboard, and closing it shows the keyboard again,
                // so the two alternate.
                if (panelShowing) {
                    hidePanel();
                    CommonUtils.showSoftInput(activity());
                } else {
                    CommonUtils.hideSoftInput(activity());
                    panelView.setVisibility(View.VISIBLE);
                    panelShowing = true;
                }
            }
        });
        inputView.findViewById(R.id.bt_lucky_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // Draws any target and progress that were set before the bar existed.
        updateTarget();
        updateProgressText();
    }

    /** 打开输入栏和键盘 */
    public void showInput() {
        inflate();
        if (inputView == null) {
            return;
        }
        inputView.setVisibility(View.VISIBLE);
        contentEdit.requestFocus();
        CommonUtils.showSoftInput(activity());
    }

    public void hidePanel() {
        if (panelView != null) {
            panelView.setVisibility(View.GONE);
        }
        panelShowing = false;
    }

    /** 说话对象 */
    public void setTargetUser(UserBase user) {
        target = user;
        updateTarget();
    }

    private void updateTarget() {
        if (targetText != null) {
            // For example, a null target or uid 0 gives 对所有人, and a target named A gives 对A.
            targetText.setText(target == null || target.getUid() == 0 ? "对所有人" : "对" + target.getNickname());
        }
    }

    /** 自己送出幸运礼物（消息 26） */
    public void showProgress(int gid, int count, String name) {
        // A later call replaces both name and count. For example, A ×5 followed by B ×1 shows B×1.
        giftName = name;
        giftCount = count;
        updateProgressText();
    }

    /** 幸运礼物的数量变了（消息 36） */
    public void updateProgress(int gid, int count) {
        // Without an earlier showProgress the count is ignored, so the line stays hidden.
        if (giftName != null) {
            giftCount = count;
            updateProgressText();
        }
    }

    private void updateProgressText() {
        if (progressText == null) {
            return;
        }
        // The line is hidden while no gift name is set.
        progressText.setVisibility(giftName == null ? View.GONE : View.VISIBLE);
        progressText.setText("幸运礼物" + giftName + "×" + giftCount);
    }

    /** 换房间时收起并清掉进度 */
    public void reset() {
        giftName = null;
        giftCount = 0;
        updateProgressText();
        hidePanel();
        if (inputView != null) {
            inputView.setVisibility(View.GONE);
        }
    }

    public void release() {
        reset();
        host = null;
    }

    private void send() {
        Activity activity = activity();
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(activity, "发送内容不能为空");
            return;
        }
        UserBase self = NineShowApplication.mUserBase;
        if (self == null) {
            CommonUtils.showLoginDialog(activity, activity.getString(R.string.live_login_audience));
            return;
        }
        // The host's chat manager is preferred for the ban check, with the user list manager used
        // when it is absent.
        UserListManager users = host.getChatManager() != null ? host.getChatManager() : host.getUserListManager();
        if (users != null && users.speakBanned) {
            ToastUtil.show(activity, "您已被禁言");
            return;
        }
        // With no target, the message goes to a uid 0 user named 所有人.
        UserBase to = target != null ? target : new UserBase(0L, "所有人");
        try {
            LiveChatManager.getInstance().sendChatMessage(MSG_PUBLIC_CHAT, self, to, -1, content);
            // The text is cleared only after a successful send, and the bar stays open for the
            // next message.
            contentEdit.setText("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
