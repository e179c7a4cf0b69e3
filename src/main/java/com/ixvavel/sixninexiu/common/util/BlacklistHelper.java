/*
 * Builds bottom popups for a live room: a user card, and a smaller report and blacklist menu. The
 * card's buttons are shown or hidden according to the viewer's role, the target type and whether
 * the target is the viewer. Both popups go through showPopup, which keeps one PopupWindow at a
 * time and reports every dismissal to DismissCallback. Card actions close the popup first and then
 * call the FaceHost, AttentionHelper, FloatingGiftMessenger or LiveChatManager. The menu's
 * blacklist toggle writes the server's result back into the AnchorInfo it was given.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.broadcast.EventBus;
import com.ixvavel.sixninexiu.fragment.MbLiveRoomFragment;

import org.json.JSONException;

/**
 * 直播间的用户卡片和举报拉黑菜单。卡片按自己的身份（1 主播、2 管理员、3 普通用户）和对象
 * （4 主播、5 用户、6 语音房主播）给出：关注、@TA、私聊、送礼、守护，管理员另有禁言和踢出房间，
 * 以及举报、拉黑。
 */
public class BlacklistHelper {
    /** 消息：禁言 */
    private static final int MSG_MUTE = 16;
    /** 消息：踢出房间 */
    private static final int MSG_KICK = 18;

    /** 卡片或菜单关闭 */
    public interface DismissCallback {
        void onDismiss();
    }

    /** 举报拉黑菜单里拉黑成功 */
    public interface MoreMenuListener {
        void onBlacklisted();
    }

    /**
     * Checked only by showUserMenu; false stops new user cards from opening.
     */
    private boolean enabled = true;
    private DismissCallback dismissCallback;
    private MoreMenuListener moreMenuListener;
    /**
     * The popup currently or most recently shown; each showPopup replaces it.
     */
    private PopupWindow popupWindow;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDismissCallback(DismissCallback callback) {
        dismissCallback = callback;
    }

    public void setMoreMenuListener(MoreMenuListener listener) {
        moreMenuListener = listener;
    }

    /**
     * 用户卡片。
     *
     * @param role       自己：1 主播，2 管理员，3 普通用户
     * @param targetType 对象：4 主播（roomInfo、anchorInfo），5 用户（user，或 uid 与 username），6 语音房主播
     * @param roomId     房间号（语音房为麦上主播的房间）
     * @param avatar     对象的头像地址，可为 null
     * @param host       房间，卡片上的操作交给它
     * @param source     打开卡片的地方（1 房间，2 开播页）
     */
    public void showUserMenu(final Activity activity, int role, int targetType, RoomInfo roomInfo, UserBase user,
            String roomId, String uid, String avatar, final AnchorInfo anchorInfo, String username,
            final FaceHost host, int source) {
        // A disabled helper, a missing or finishing activity, or a target that cannot be resolved
        // returns without showing anything.
        if (!enabled || activity == null || activity.isFinishing()) {
            return;
        }
        final UserBase target = resolveTarget(targetType, roomInfo, user, uid, anchorInfo, username);
        if (target == null) {
            return;
        }
        // Types 4 and 6 are anchors: they get the fan line and the follow button, and they are
        // reported with type 1.
        final boolean anchor = targetType == 4 || targetType == 6;
        UserBase self = NineShowApplication.mUserBase;
        // isSelf hides follow, @, private chat, gift, report and blacklist on the viewer's own
        // card. When no one is logged in, it is false.
        boolean isSelf = self != null && self.getUid() == target.getUid();

        View view = LayoutInflater.from(activity).inflate(R.layout.live_user_card, null);
        ((TextView) view.findViewById(R.id.tv_card_name)).setText(target.getNickname());
        ((TextView) view.findViewById(R.id.tv_card_id)).setText("ID：" + target.getUid());
        TextView info = (TextView) view.findViewById(R.id.tv_card_info);
        if (anchor && anchorInfo != null) {
            // Empty fan or guard counts are shown as 0 through orZero.
            info.setText("粉丝 " + orZero(anchorInfo.getFanscount()) + "  守护 " + orZero(anchorInfo.getGuardcount()));
        } else {
            info.setVisibility(View.GONE);
        }

        final TextView follow = (TextView) view.findViewById(R.id.tv_card_follow);
        // For an anchor, the AnchorInfo follow flag is used when present, otherwise the room's
        // flag. A non-anchor is never marked followed, and its follow button is hidden anyway.
        final boolean followed = anchor && (anchorInfo != null ? anchorInfo.getIsfollow() == 1
                : roomInfo != null && roomInfo.isfollow());
        follow.setText(followed ? "已关注" : "关注");
        follow.setVisibility(anchor && !isSelf ? View.VISIBLE : View.GONE);
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // followed is read when the card opens. Only a callback that reports attention as
                // true sends the attention broadcast.
                new AttentionHelper().changeAttention("" + target.getUid(), follow, followed, null, null, null,
                        new AttentionHelper.AttentionListener() {
                            @Override
                            public void onAttentionChanged(boolean attention) {
                                if (attention) {
                                    EventBus.getInstance().sendBroadcast("action_attention_success", 1048581, null);
                                }
                            }
                        });
            }
        });

        setAction(view, R.id.tv_card_at, !isSelf, new Runnable() {
            @Override
            public void run() {
                host.setUserTarget(target);
                host.onChatBroadcast(target.getNickname());
            }
        });
        // Private chat is hidden for voice-room anchors (type 6) as well as on the viewer's own
        // card.
        setAction(view, R.id.tv_card_private, !isSelf && targetType != 6, new Runnable() {
            @Override
            public void run() {
                host.openPrivateChat(target);
            }
        });
        setAction(view, R.id.tv_card_gift, !isSelf, new Runnable() {
            @Override
            public void run() {
                host.setGiftTarget(target);
                host.showGiftPanel();
            }
        });
        // The guard entry appears only for type 4 when the host is an MbLiveRoomFragment, which is
        // what makes the cast in its action valid.
        setAction(view, R.id.tv_card_guard, targetType == 4 && host instanceof MbLiveRoomFragment, new Runnable() {
            @Override
            public void run() {
                if (anchorInfo == null || anchorInfo.getGuardlist() == null) {
                    ToastUtil.show(activity, "主播还没有守护");
                    return;
                }
                ((MbLiveRoomFragment) host).openGuardPanel(anchorInfo.getGuardlist());
            }
        });

        // Mute and kick need a viewer who is the anchor (1) or an admin (2), a target that is an
        // ordinary user (5), and a target that is not the viewer. Otherwise the whole manage row
        // is hidden.
        boolean manager = (role == 1 || role == 2) && targetType == 5 && !isSelf;
        view.findViewById(R.id.ll_card_manage).setVisibility(manager ? View.VISIBLE : View.GONE);
        setAction(view, R.id.tv_card_mute, manager, new Runnable() {
            @Override
            public void run() {
                sendCommand(MSG_MUTE, target);
            }
        });
        setAction(view, R.id.tv_card_kick, manager, new Runnable() {
            @Override
            public void run() {
                sendCommand(MSG_KICK, target);
            }
        });
        setAction(view, R.id.tv_card_report, !isSelf, new Runnable() {
            @Override
            public void run() {
                // Report type is 1 for anchors and 2 for users.
                FloatingGiftMessenger.report(anchor ? 1 : 2, target.getUid());
            }
        });
        setAction(view, R.id.tv_card_black, !isSelf, new Runnable() {
            @Override
            public void run() {
                // Adds the target to the blacklist (state 1) with no result callback, unlike the
                // toggle in the menu.
                FloatingGiftMessenger.setBlacklistState(1, target.getUid(), null);
            }
        });
        view.findViewById(R.id.iv_card_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        showPopup(activity, view);
    }

    /**
     * 举报拉黑菜单（个人主页、房间的更多功能）：拉黑成功后回调 MoreMenuListener。
     */
    public void showMoreMenu(View parent, final Activity activity, int type, final AnchorInfo anchorInfo) {
        // Only a null activity or a null anchor stops the menu; the enabled flag is not consulted
        // here.
        if (activity == null || anchorInfo == null) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.popupwindow_report, null);
        ((TextView) view.findViewById(R.id.tv_report)).setText("举报");
        TextView black = (TextView) view.findViewById(R.id.tv_pushto_backlist);
        // The label follows is_black: 1 means the user is already blacklisted, so the button
        // offers removal.
        black.setText(anchorInfo.getIs_black() == 1 ? "移出黑名单" : "拉黑");
        // A uid that is not a number becomes 0 through parseUid and is sent as 0.
        final long uid = parseUid(anchorInfo.getUid());
        view.findViewById(R.id.tv_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                FloatingGiftMessenger.report(1, uid);
            }
        });
        black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The direction is read at tap time, from a flag that an earlier success may have
                // updated. is_black 1 sends state 0 (remove); any other value sends 1.
                final boolean blacklisting = anchorInfo.getIs_black() != 1;
                FloatingGiftMessenger.setBlacklistState(blacklisting ? 1 : 0, uid,
                        new FloatingGiftMessenger.BlacklistCallback() {
                            @Override
                            public void onResult(boolean success) {
                                if (success) {
                                    // Writing the new flag back keeps the next opening's label and
                                    // direction in step with the server.
                                    anchorInfo.setIs_black(blacklisting ? 1 : 0);
                                    // Only a successful addition notifies the listener; a removal
                                    // does not.
                                    if (blacklisting && moreMenuListener != null) {
                                        moreMenuListener.onBlacklisted();
                                    }
                                }
                            }
                        });
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        showPopup(activity, view);
    }

    private UserBase resolveTarget(int targetType, RoomInfo roomInfo, UserBase user, String uid,
            AnchorInfo anchorInfo, String username) {
        // A supplied UserBase is used whatever the type. For anchors, the AnchorInfo uid and
        // nickname come next, then the room's artist uid. For users, a non-empty uid string is
        // required and username gives the nickname; for example, uid "123" with name "a" gives
        // UserBase(123, "a").
        if (user != null) {
            return user;
        }
        if (targetType == 4 || targetType == 6) {
            if (anchorInfo != null && !TextUtils.isEmpty(anchorInfo.getUid())) {
                return new UserBase(parseUid(anchorInfo.getUid()), anchorInfo.getNickname());
            }
            if (roomInfo != null) {
                return new UserBase(roomInfo.getArtistuid(), roomInfo.getNickname());
            }
            return null;
        }
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        return new UserBase(parseUid(uid), username);
    }

    /**
     * Returns 0 for text that is not a number, such as "abc"; null also raises
     * NumberFormatException and gives 0.
     */
    private static long parseUid(String uid) {
        try {
            return Long.parseLong(uid);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String orZero(String value) {
        return TextUtils.isEmpty(value) ? "0" : value;
    }

    /**
     * Shows or hides each action button and wires it in one place. A click closes the popup before
     * running the action.
     */
    private void setAction(View card, int id, boolean shown, final Runnable action) {
        View view = card.findViewById(id);
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                action.run();
            }
        });
    }

    private void sendCommand(int msgId, UserBase target) {
        UserBase self = NineShowApplication.mUserBase;
        if (self == null) {
            return;
        }
        try {
            // Sends msgId from the viewer to the target with -1 and empty text. A JSON failure is
            // only logged, so the tap gives no feedback.
            LiveChatManager.getInstance().sendChatMessage(msgId, self, target, -1, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showPopup(Activity activity, View view) {
        // Closing the previous popup first keeps only one on screen; that dismissal also fires
        // dismissCallback.
        dismiss();
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Some platform versions need a background before outside touches close a PopupWindow; a
        // transparent colour keeps the layout's own look.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissCallback != null) {
                    dismissCallback.onDismiss();
                }
            }
        });
        // Placed at the bottom of the activity's decor view, across the full width.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
