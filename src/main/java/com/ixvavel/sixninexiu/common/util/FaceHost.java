/*
 * Every method has a default body that does nothing or returns null, false or 0. An implementing
 * room overrides only what it supports, and callers have to treat those defaults as "not
 * available". Because of this, getters can return null even for basic things such as the context,
 * room id or logged-in user, and setters on a room that does not override them store nothing.
 * Several accessors come in pairs that share a return type. Each method in a pair is separate, and
 * a room may fill one, both or neither.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.fragment.LiveChatFragment;

import java.util.ArrayList;

/**
 * 直播间宿主：手机直播间、主播开播页、豪华房和十二生肖房实现它，聊天列表、表情面板、礼物和各种面板
 * 通过它取房间、用户和视图，并把事件交回房间。每个房间只实现它用到的方法，其余方法保持默认
 * （空操作，返回 null / false / 0）。
 */
public interface FaceHost {

    /** 听众列表（多麦房、生肖房聊天页上的"听众"按钮） */
    interface AudienceHelper {
        /**
         * Receives two button frames, an int value and the room id; the interface leaves what is
         * shown entirely to the implementer.
         */
        void showAudienceList(FrameLayout firstButton, FrameLayout secondButton, int cumulativeValue, String roomId);
    }

    /** 发送彩条 */
    interface CaitiaoSender {
        /**
         * position and the publicChat flag are passed through unchanged; the interface sets no
         * range on position.
         */
        void sendCaitiao(int position, boolean publicChat);
    }

    // region 房间与页面

    default Context getContext() {
        // A null here leaves callers to try getHostContext or getHostActivity, and both of those
        // also default to null.
        return null;
    }

    default Context getHostContext() {
        return null;
    }

    default Activity getHostActivity() {
        return null;
    }

    /** 替聊天列表打开登录、注册、充值页面的页面，结果回到它的 onActivityResult */
    default Fragment getHostPage() {
        // Null by default, so a room that does not override it gives callers no page to start
        // those flows from.
        return null;
    }

    default String getRoomId() {
        // Null unless overridden; getRoomCallback is a separate method, so a room may fill one and
        // not the other.
        return null;
    }

    default RoomInfo getRoomInfo() {
        return null;
    }

    /** 房间号，供游戏、粉丝榜、喇叭等房间工具使用 */
    default String getRoomCallback() {
        return null;
    }

    default View getContentView() {
        return null;
    }

    default View getRootView() {
        return null;
    }

    default ViewGroup getRootLayout() {
        return null;
    }

    default View getRoomView() {
        return null;
    }

    default View getParentView() {
        return null;
    }

    default View getPopupAnchor() {
        return null;
    }

    default ViewPager getViewPager() {
        return null;
    }

    default ViewStub getLuckDrawStub() {
        return null;
    }

    /**
     * Both heights are 0 unless the room measures them and overrides these methods.
     */
    default int getKeyboardHeight() {
        return 0;
    }

    default int getInputHeight() {
        return 0;
    }

    default boolean isFullScreen() {
        return false;
    }

    /**
     * false by default, so rooms without a lock report themselves as unlocked; onLockChanged below
     * is an empty hook that a room overrides to react.
     */
    default boolean isLocked() {
        return false;
    }

    default void onLockChanged() {
    }

    default void closeRoom() {
    }

    default void exitRoom() {
    }

    default void onLeaveRoom() {
    }

    default void onLiveStop() {
    }

    /**
     * Raw data string handed to the room; the default discards it.
     */
    default void receiveData(String data) {
    }

    default void onCustomMessage(String type) {
    }

    default void onTabSelected(int position) {
    }

    default void onPlayerToggled(boolean shown) {
    }

    default void toggleControlsVisibility() {
    }

    default void onVolumeChanged(boolean state) {
    }

    default void updateTabColors(int currentTab) {
    }

    default void onRankChanged(int rank) {
    }

    default void onExtraAction() {
    }

    default void onExtraClosed() {
    }

    default void onDefaultClick() {
    }

    default void onUidClicked(String uid) {
    }

    // endregion

    // region 管理器

    default UserListManager getUserListManager() {
        // getUserListManager and getChatManager share a return type, and each is null until a room
        // overrides it.
        return null;
    }

    default UserListManager getChatManager() {
        return null;
    }

    default LuckyGiftHelper getLuckyGiftHelper() {
        return null;
    }

    /**
     * Same pattern as above: two accessors return LuckyGiftHelper and the next two return
     * ChatInputManager, each null unless overridden.
     */
    default LuckyGiftHelper getInputManager() {
        return null;
    }

    default ChatInputManager getChatInputHelper() {
        return null;
    }

    default ChatInputManager getChatPanel() {
        return null;
    }

    default GiftPanelManager getGiftPanel() {
        return null;
    }

    default GameConnection getGameConnection() {
        return null;
    }

    default RoomGameManager getToolManager() {
        return null;
    }

    default AudienceHelper getAudienceHelper() {
        return null;
    }

    default CaitiaoSender getCaitiaoSender() {
        return null;
    }

    default LiveChatFragment getChatFragment() {
        return null;
    }

    // endregion

    // region 用户

    default UserBase getLoginUser() {
        // Every user getter in this group returns null by default, including the logged-in user,
        // so callers must null-check even for the signed-in account.
        return null;
    }

    default UserBase getSelfUser() {
        return null;
    }

    default UserBase getChatSelf() {
        return null;
    }

    default UserBase getCurrentUser() {
        return null;
    }

    default UserBase getChatCurrent() {
        return null;
    }

    default UserBase getSelectedUser() {
        return null;
    }

    /**
     * Setters default to doing nothing, so on a room that does not override them a value that is
     * set is not kept, and the matching getter still returns null.
     */
    default void setSelectedUser(UserBase user) {
    }

    default UserBase getMentionedUser() {
        return null;
    }

    default UserBase getPrivateChatUser() {
        return null;
    }

    default void setPrivateChatUser(UserBase user) {
    }

    default UserBase getFirstChatTarget() {
        return null;
    }

    default void setFirstChatTarget(UserBase user) {
    }

    default UserBase getSecondChatTarget() {
        return null;
    }

    default void setSecondChatTarget(UserBase user) {
    }

    /**
     * Both lists default to null rather than an empty list, so iterating them needs a null check.
     */
    default ArrayList<UserBase> getChatUsers() {
        return null;
    }

    default ArrayList<UserBase> getUserList() {
        return null;
    }

    default void addChatUser(UserBase user) {
    }

    default void removeChatUser(UserBase user) {
    }

    default void updateChatUser(UserBase user) {
    }

    default void syncUserToManagers(UserBase user) {
    }

    default void selectChatUser(UserBase user) {
    }

    default void selectGiftUser(UserBase user) {
    }

    default void setChatUser(UserBase user) {
    }

    default void setTargetUser(UserBase user) {
    }

    default void setUserTarget(UserBase user) {
    }

    default void setGiftTarget(UserBase user) {
    }

    default void onUserChanged(UserBase user) {
    }

    default void onUserChangedHook(UserBase user) {
    }

    default void onUserUpdated(UserBase user) {
    }

    default void onUserSelected(UserBase user) {
    }

    default void onUserLeft() {
    }

    // endregion

    // region 聊天

    default boolean isChatMode() {
        // Every chat state query defaults to false, so a room without chat reports it as hidden,
        // closed and not in chat mode.
        return false;
    }

    default boolean isChatVisible() {
        return false;
    }

    default void setChatVisible(boolean visible) {
    }

    default boolean isChatMoreShown() {
        return false;
    }

    default boolean isChatInputShown() {
        return false;
    }

    default boolean isChatPanelOpen() {
        return false;
    }

    default boolean isInputPanelOpen() {
        return false;
    }

    default void openInputPanel() {
    }

    default void closeInputPanel() {
    }

    default void showChatPanel() {
    }

    default void showSoftInput() {
    }

    default void showChatInputLayout(boolean shown) {
    }

    default void showInputLayer(String hint) {
    }

    default void setInputEnabled(boolean enabled) {
    }

    default void onInputShown() {
    }

    default void onInputHidden() {
    }

    default void onInputChanged(String text) {
    }

    default void restoreChatLayout() {
    }

    default void setChatOverlayMode(boolean overlay) {
    }

    default void onChatRefresh() {
    }

    default void onChatReset() {
    }

    default void onChatStateChanged(boolean enabled) {
    }

    default void onChatBroadcast(String text) {
    }

    default void onChatPageSelected(int position) {
    }

    default void showChatPage() {
    }

    default void showChatTab() {
    }

    default void showFirstChatPage() {
    }

    default void showSecondChatPage() {
    }

    default void showAudienceTab() {
    }

    default void openPrivateChat(UserBase user) {
    }

    default void openPrivateChatList() {
    }

    default void showPrivateChat() {
    }

    /**
     * The boolean reports whether something was hidden; the default false tells the caller that
     * nothing was closed.
     */
    default boolean hidePrivateChat() {
        return false;
    }

    default void closePrivateChat() {
    }

    // endregion

    // region 礼物与面板

    default void showGiftPanel() {
    }

    default void showGiftPage() {
    }

    default boolean isGiftHidden() {
        return false;
    }

    default void onGiftClosed() {
    }

    default void onGiftCountSelected(int count) {
    }

    default void onGiftSent() {
    }

    default void onGiftPanelHidden() {
    }

    default void resetLuckyGift() {
    }

    default void onSofaClosed() {
    }

    /**
     * Same contract as hidePrivateChat: false by default, meaning no panel was closed.
     */
    default boolean closeTopPanel() {
        return false;
    }

    /**
     * false by default, so a room with no panels reports none visible.
     */
    default boolean isPanelVisible() {
        return false;
    }

    default void onPanelHidden() {
    }

    default boolean isOverlayShown() {
        return false;
    }

    default void onOverlayChanged(boolean visible) {
    }

    default void onCloseFooter() {
    }

    default void openBetPanel() {
    }

    default void showBetPanel() {
    }

    /**
     * startHeartAnimation and showHeartAnimation take the same count and are both no-ops by
     * default; a room may override either one.
     */
    default void startHeartAnimation(int count) {
    }

    default void showHeartAnimation(int count) {
    }

    default void setHeartText(String text) {
    }

    // endregion
}
