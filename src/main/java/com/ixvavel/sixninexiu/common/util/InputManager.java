/*
 * Drives a chat input layer that is inflated from a ViewStub on first open and afterwards only
 * shown or hidden by visibility. open puts it in room-chat or broadcast mode, shows the keyboard
 * and notifies the state listener when the layer goes from hidden to shown. collapse undoes that
 * and notifies both listeners. send takes the trimmed text, checks login and the speak ban held by
 * the host's user list, sends through LiveChatManager and collapses on success. The emoji panel
 * and the soft keyboard are toggled so that one is hidden when the other appears.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.UserBase;

import org.json.JSONException;

/**
 * 直播间底部的输入层（手机直播间、开播页）：对当前说话对象发房间聊天，或发全站喇叭。
 * 输入层在第一次打开时从 ViewStub 加载。
 */
public class InputManager {

    /** 输入层收起 */
    public interface OnHideListener {
        void hide();
    }

    /**
     * collapse calls onExpandedChanged(false) before onShown(); open calls onExpandedChanged(true)
     * only when the layer was hidden beforehand.
     */
    public interface OnStateListener {
        /** 输入层已收起，底栏可以重新显示 */
        void onShown();

        /** 输入层打开（true）或收起（false） */
        void onExpandedChanged(boolean inputShowing);
    }

    /** 房间公聊 */
    private static final int MSG_PUBLIC_CHAT = 3;
    /** 全站喇叭 */
    private static final int MSG_BROADCAST = 12;

    private Activity activity;
    private ViewStub inputStub;
    private FaceHost host;
    private OnHideListener hideListener;
    private OnStateListener stateListener;
    private View inputLayer;
    private TextView targetText;
    private EditText contentEdit;
    private TextView sendButton;
    private View facePanelView;
    private FacePanel facePanel;
    /**
     * Set by each open call and kept after collapse, so expand reopens the layer in the same mode.
     */
    private boolean broadcastMode = false;
    /**
     * When false, updateSendButton keeps the send button disabled until the trimmed text is
     * non-empty. When true, the button stays enabled even for empty text, and send then rejects
     * empty input with a toast.
     */
    private boolean sendEnabled = true;
    /**
     * Shown in the room-chat label until setTargetLabel changes it; it only affects the label, not
     * who send addresses.
     */
    private String targetLabel = "大家";

    public InputManager(Activity activity, ViewStub inputStub, FaceHost host, OnHideListener hideListener) {
        this.activity = activity;
        this.inputStub = inputStub;
        this.host = host;
        this.hideListener = hideListener;
    }

    public void setStateListener(OnStateListener listener) {
        stateListener = listener;
    }

    private void inflate() {
        // Inflating the stub a second time would fail, so once inputLayer is set the views found
        // below are reused.
        if (inputLayer != null) {
            return;
        }
        inputStub.setLayoutResource(R.layout.live_input_layer);
        inputLayer = inputStub.inflate();
        targetText = (TextView) inputLayer.findViewById(R.id.tv_input_target);
        contentEdit = (EditText) inputLayer.findViewById(R.id.et_input_content);
        sendButton = (TextView) inputLayer.findViewById(R.id.bt_input_send);
        facePanelView = inputLayer.findViewById(R.id.ll_input_face_panel);
        inputLayer.findViewById(R.id.iv_input_face).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFacePanel();
            }
        });
        inputLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse();
            }
        });
        // Making the inner bar clickable lets it consume its own taps, so touching the bar does
        // not fall through to the outer layer's collapse listener.
        inputLayer.findViewById(R.id.ll_input_layer).setClickable(true);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                // Only the keyboard's send action sends; other editor actions return false so
                // their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    send();
                    return true;
                }
                return false;
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rechecked after every edit so the button follows the sendEnabled rule as text is
                // typed or cleared.
                updateSendButton();
            }
        });
    }

    /** 表情面板（普通、VIP 表情和彩条）与键盘二选一 */
    private void toggleFacePanel() {
        // Showing the panel hides the keyboard, and hiding the panel brings the keyboard back, so
        // the two alternate.
        if (facePanelView.getVisibility() == View.VISIBLE) {
            facePanelView.setVisibility(View.GONE);
            CommonUtils.showSoftInput(activity);
        } else {
            // The FacePanel is created lazily the first time the panel opens and reused after
            // that.
            if (facePanel == null) {
                facePanel = new FacePanel(host, activity, contentEdit, facePanelView, true);
            }
            CommonUtils.hideSoftInput(activity);
            facePanelView.setVisibility(View.VISIBLE);
        }
    }

    private void updateSendButton() {
        if (sendButton != null) {
            // For example, with sendEnabled false and text "  ", trim leaves length 0 and the
            // button is disabled; typing "a" enables it.
            sendButton.setEnabled(sendEnabled || contentEdit.getText().toString().trim().length() > 0);
        }
    }

    private boolean isShowing() {
        return inputLayer != null && inputLayer.getVisibility() == View.VISIBLE;
    }

    private void open(boolean broadcast) {
        inflate();
        broadcastMode = broadcast;
        contentEdit.setHint(broadcast ? "发全站喇叭，所有房间都能看到" : "说点什么吧");
        targetText.setText(broadcast ? "喇叭" : "对" + targetLabel + "说");
        // Read before making the layer visible so the listener hears onExpandedChanged(true) only
        // on a hidden-to-shown change, not when switching mode while open.
        boolean wasShowing = isShowing();
        inputLayer.setVisibility(View.VISIBLE);
        updateSendButton();
        contentEdit.requestFocus();
        CommonUtils.showSoftInput(activity);
        if (!wasShowing && stateListener != null) {
            stateListener.onExpandedChanged(true);
        }
    }

    /**
     * 打开输入层发房间聊天；enabled 为 false 时发送按钮要等输入了文字才可点。
     */
    public void setSendEnabled(boolean enabled) {
        // Stored before open so the updateSendButton call inside open already applies the new
        // rule.
        sendEnabled = enabled;
        open(false);
    }

    /** 显示或收起输入层（发房间聊天） */
    public void setVisible(boolean visible) {
        if (visible) {
            open(false);
        } else {
            collapse();
        }
    }

    /** 打开输入层发全站喇叭 */
    public void showBroadcastInput() {
        open(true);
    }

    /** 说话对象的名字 */
    public void setTargetLabel(String label) {
        targetLabel = label;
        // In broadcast mode the label shows the broadcast text, so only the stored name changes;
        // it appears on the next room-chat open.
        if (targetText != null && !broadcastMode) {
            targetText.setText("对" + label + "说");
        }
    }

    /** 重新打开收起前的输入层 */
    public void expand() {
        open(broadcastMode);
    }

    /**
     * 收起输入层。
     *
     * @return 输入层原来开着时为 true
     */
    public boolean collapse() {
        // When nothing is open, neither listener is called and the caller learns nothing was
        // hidden.
        if (!isShowing()) {
            return false;
        }
        CommonUtils.hideSoftInput(activity);
        // The emoji panel is hidden too, so the next open starts with the keyboard rather than the
        // panel.
        facePanelView.setVisibility(View.GONE);
        inputLayer.setVisibility(View.GONE);
        if (hideListener != null) {
            hideListener.hide();
        }
        if (stateListener != null) {
            stateListener.onExpandedChanged(false);
            stateListener.onShown();
        }
        return true;
    }

    /**
     * 发送：空内容、未登录和被禁言时不发；房间聊天发给当前说话对象（没有时为所有人）。
     */
    private void send() {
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
        // With a null host there is no ban check and no current user, so the message goes to
        // everyone.
        UserListManager users = host == null ? null : host.getUserListManager();
        if (users != null && users.speakBanned) {
            ToastUtil.show(activity, "您已被禁言");
            return;
        }
        UserBase target = users == null ? null : users.getCurrentUser();
        // In broadcast mode the target is always the uid 0 user named 所有人, even when a user is
        // selected.
        if (target == null || broadcastMode) {
            target = new UserBase(0L, "所有人");
        }
        // On a JSON error the text is kept and the layer stays open, so the user can try again.
        try {
            LiveChatManager.getInstance().sendChatMessage(broadcastMode ? MSG_BROADCAST : MSG_PUBLIC_CHAT, self,
                    target, -1, content);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        contentEdit.setText("");
        collapse();
    }
}
