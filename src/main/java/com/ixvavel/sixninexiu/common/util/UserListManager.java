/*
 * Keeps the room's list of chat targets and the current speaking target, and passes heart sends on
 * to the chat manager. The list may start with an "everyone" entry of uid 0, with the anchor right
 * after it. addChatUser keeps uids unique by replacing an entry with the same uid. setChatTarget
 * and removeChatUser keep currentUser in step with the list. release empties the list and drops
 * the listeners, host and activity.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.UserBase;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * 直播间用户列表：房间里的聊天对象（"所有人"、主播和聊过的用户）、当前说话对象、禁言状态和点赞。
 */
public class UserListManager {

    /** 点赞后可送爱心数的变化：text 为显示的数目，isGetLover 为 1 时继续积攒 */
    public interface HeartCountListener {
        void onHeartCount(String text, int isGetLover);
    }

    /** 列表要在房间里提示的一句话 */
    public interface OnMessageListener {
        void onMessage(String messageText, int color);
    }

    /** 被禁言时为 true，不能在房间里说话 */
    public boolean speakBanned = false;

    private Activity activity;
    private LiveChatManager chatManager;
    private FaceHost host;
    private final ArrayList<UserBase> users = new ArrayList<UserBase>();
    private UserBase currentUser;
    private UserBase anchor;
    private UserBase firstTarget;
    private UserBase secondTarget;
    private HeartCountListener heartCountListener;
    private OnMessageListener messageListener;

    /**
     * @param withAll 为 true 时列表以"所有人"开头，它也是开始时的说话对象
     */
    public UserListManager(Activity activity, LiveChatManager chatManager, FaceHost host, boolean withAll) {
        this.activity = activity;
        this.chatManager = chatManager;
        this.host = host;
        if (withAll) {
            // uid 0 marks this entry; setAnchor and removeChatUser both treat uid 0 specially.
            currentUser = new UserBase(0L, "所有人");
            users.add(currentUser);
        }
    }

    /**
     * 用户在房间中显示的等级：房间主播为主播等级，其他用户为财富等级；未登录为0。
     */
    public static int getUserLevel(UserBase user, RoomInfo room) {
        if (user == null) {
            return 0;
        }
        // Example: a user whose uid equals the room's artistuid gets the room's credit level;
        // anyone else gets their own wealth level.
        if (room != null && user.getUid() == room.getArtistuid()) {
            return room.getCreditlevel();
        }
        return user.getWealthlevel();
    }

    /**
     * Returns the live list, so changes made by the caller change the manager's list too.
     */
    public ArrayList<UserBase> getUsers() {
        return users;
    }

    /** 当前说话对象（"所有人"的 uid 为 0） */
    public UserBase getCurrentUser() {
        return currentUser;
    }

    /** 自己（登录用户） */
    public UserBase getChatSelf() {
        return NineShowApplication.mUserBase;
    }

    /** 主播排在"所有人"之后 */
    public void setAnchor(UserBase anchor) {
        // The previous anchor is removed first so setting it again does not add it twice. If the
        // old anchor was the current target, the removal also moves currentUser to the list head.
        if (this.anchor != null) {
            removeChatUser(this.anchor);
        }
        this.anchor = anchor;
        // Example: [everyone, u5] gives index 1, so the list becomes [everyone, anchor, u5]; a
        // list without uid 0 at the head gets the anchor at the front.
        int index = !users.isEmpty() && users.get(0).getUid() == 0 ? 1 : 0;
        users.add(index, anchor);
    }

    /**
     * 换说话对象：已在列表中的用户换成新的资料，不在的加进列表。
     */
    public void setChatTarget(UserBase user) {
        if (user == null) {
            return;
        }
        // Added first, so the current target is always an entry of the list.
        addChatUser(user);
        currentUser = user;
        // Choosing "everyone" (uid 0) posts no room message.
        if (messageListener != null && user.getUid() != 0) {
            messageListener.onMessage("您正在对 " + user.getNickname() + " 说话", 0xffffd200);
        }
    }

    public void addChatUser(UserBase user) {
        // Matching is by uid only; a newer object for the same user replaces the old one in place
        // and keeps its position.
        int index = indexOf(user.getUid());
        if (index >= 0) {
            users.set(index, user);
        } else {
            users.add(user);
        }
    }

    /** 用户离开：从列表去掉；正在对他说话时改回第一个对象 */
    public void removeChatUser(UserBase user) {
        int index = indexOf(user.getUid());
        if (index >= 0) {
            users.remove(index);
        }
        // Example: list [everyone, anchor, u7] with u7 as target; u7 leaves and the target becomes
        // everyone, the head. Removing uid 0 never changes the target. An emptied list leaves it
        // null.
        if (currentUser != null && currentUser.getUid() == user.getUid() && user.getUid() != 0) {
            currentUser = users.isEmpty() ? null : users.get(0);
        }
    }

    /**
     * Linear scan returning the first index with this uid, or -1.
     */
    private int indexOf(long uid) {
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getUid() == uid) {
                return i;
            }
        }
        return -1;
    }

    public UserBase getFirstTarget() {
        return firstTarget;
    }

    public void setFirstTarget(UserBase user) {
        firstTarget = user;
    }

    public UserBase getSecondTarget() {
        return secondTarget;
    }

    public void setSecondTarget(UserBase user) {
        secondTarget = user;
    }

    public void setHeartCountListener(HeartCountListener listener) {
        heartCountListener = listener;
    }

    public void setOnMessageListener(OnMessageListener listener) {
        messageListener = listener;
    }

    /**
     * 点赞：把攒下的 count 颗爱心送到房间（爱心从 heartLayout 处飘起）；房间以消息 55 回复点赞总数。
     */
    public void sendHeart(int count, String roomId, RelativeLayout heartLayout) {
        // Nothing is sent and no animation plays when no hearts are stored up.
        if (count <= 0) {
            ToastUtil.show(activity, "爱心还没攒够哦");
            return;
        }
        if (host != null) {
            // The animation plays before the send, so it shows even if building the message fails
            // below.
            host.startHeartAnimation(count);
        }
        try {
            chatManager.sendHeart(count, roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * After this, a later toast from sendHeart goes through ToastUtil's application-context
     * fallback, since activity is null.
     */
    public void release() {
        users.clear();
        currentUser = null;
        heartCountListener = null;
        messageListener = null;
        host = null;
        activity = null;
    }
}
