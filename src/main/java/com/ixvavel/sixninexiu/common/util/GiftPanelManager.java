/*
 * Runs a live room's gift panel, which pops up from the bottom. show builds the popup once,
 * reloads the gift list from the cached JSON file and displays it. The grid, the count button and
 * the send button set selected and count. send checks these against login, target and balance
 * before passing the gift to LiveChatManager. Other room code pushes in the target, owned gift
 * counts and lucky-gift progress, while reset and release clear state between rooms and at
 * teardown.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.constant.AppConstants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvavel.sixninexiu.pay.ZhifuActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播间的送礼面板（从底部弹出）：礼物表取自礼物缓存目录下的 giftlist.json（DownLoadService 下载），
 * 选礼物和数量后送给当前对象。送出的礼物（消息 8）经聊天服务器发到整个房间，九币不够时提示充值。
 */
public class GiftPanelManager {
    /**
     * Preset counts that nextCount steps through, in this order.
     */
    private static final int[] COUNTS = {1, 10, 66, 99, 188};

    /** 一种礼物 */
    private static class Gift {
        int gid;
        String name;
        long price;
    }

    private Activity activity;
    private View parentView;
    private RoomInfo roomInfo;
    private ViewStub countInputStub;
    private FaceHost host;
    private PopupWindow popupWindow;
    private PopupWindow.OnDismissListener dismissListener;
    private TextView targetText;
    private TextView balanceText;
    private TextView countText;
    private TextView progressText;
    private GridView giftGrid;
    private View countInput;
    /**
     * Filled by loadGifts. selected is a position in this list.
     */
    private final List<Gift> gifts = new ArrayList<Gift>();
    /**
     * Maps gid to the owned count, shown as "×n" after the gift name.
     */
    private final Map<Integer, Integer> giftCounts = new HashMap<Integer, Integer>();
    private GiftAdapter adapter;
    private UserBase target;
    /**
     * -1 means no gift is chosen.
     */
    private int selected = -1;
    private int count = 1;

    /** 手机直播间、开播页：chatView 为弹出面板的位置，countInputStub 为自定义数量的输入框 */
    public GiftPanelManager(Activity activity, View chatView, RoomInfo roomInfo, ViewStub countInputStub, FaceHost host) {
        this.activity = activity;
        this.parentView = chatView;
        this.roomInfo = roomInfo;
        this.countInputStub = countInputStub;
        this.host = host;
    }

    /** 豪华房：面板从视频区弹出 */
    public GiftPanelManager(FaceHost host, RelativeLayout videoLayout) {
        // No count input stub is given here, so the count button only cycles through the presets.
        this(host.getHostActivity(), videoLayout, host.getRoomInfo(), null, host);
    }

    /**
     * Runs on every show but builds views only the first time. After release clears popupWindow,
     * the next show builds a new panel.
     */
    private void build() {
        if (popupWindow != null) {
            return;
        }
        View content = LayoutInflater.from(activity).inflate(R.layout.live_gift_panel, null);
        targetText = (TextView) content.findViewById(R.id.tv_gift_target);
        balanceText = (TextView) content.findViewById(R.id.tv_gift_balance);
        countText = (TextView) content.findViewById(R.id.tv_gift_count);
        progressText = (TextView) content.findViewById(R.id.tv_gift_progress);
        giftGrid = (GridView) content.findViewById(R.id.gv_gift_list);
        adapter = new GiftAdapter();
        giftGrid.setAdapter(adapter);
        giftGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This position can point past the end if the list reloads shorter, which is why
                // show clamps it.
                selected = position;
                giftGrid.setItemChecked(position, true);
            }
        });
        countText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextCount();
            }
        });
        content.findViewById(R.id.bt_gift_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // On every dismissal the custom count box is hidden before the caller's listener
                // runs.
                if (countInput != null) {
                    countInput.setVisibility(View.GONE);
                }
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    /** 数量依次在 1、10、66、99、188 中切换；有输入框时最后一项为自定义 */
    private void nextCount() {
        // Examples: count 66 matches index 2, so index becomes 3 and the count becomes 99. Count
        // 188 gives index 5, which opens the input box when a stub exists and otherwise wraps to 5
        // % 5 = 0, count 1. A custom count such as 7 matches nothing, so index stays 0 and the
        // count returns to 1.
        int index = 0;
        for (int i = 0; i < COUNTS.length; i++) {
            if (COUNTS[i] == count) {
                index = i + 1;
            }
        }
        if (index >= COUNTS.length && countInputStub != null) {
            showCountInput();
            return;
        }
        setCount(COUNTS[index % COUNTS.length]);
    }

    private void setCount(int value) {
        count = value;
        countText.setText(String.valueOf(value));
    }

    private void showCountInput() {
        // The stub is inflated once. Later calls only make the same view visible again.
        if (countInput == null) {
            countInputStub.setLayoutResource(R.layout.live_gift_count_input);
            countInput = countInputStub.inflate();
            final EditText edit = (EditText) countInput.findViewById(R.id.et_gift_count);
            countInput.findViewById(R.id.bt_gift_count_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = edit.getText().toString().trim();
                    // Empty text becomes 0, and the check below rejects it with a prompt, as it
                    // does any negative number.
                    int value = TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
                    if (value <= 0) {
                        ToastUtil.show(activity, "请输入礼物数量");
                        return;
                    }
                    setCount(value);
                    edit.setText("");
                    countInput.setVisibility(View.GONE);
                    CommonUtils.hideSoftInput(activity);
                }
            });
        }
        countInput.setVisibility(View.VISIBLE);
    }

    /** 从礼物缓存读礼物表（每次打开面板时读，DownLoadService 更新后即可用） */
    private void loadGifts() {
        // A missing file returns early and keeps whatever list was loaded before.
        File file = new File(CommonUtils.getGiftCacheDir(activity), "giftlist.json");
        if (!file.exists()) {
            return;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            JSONArray array;
            try {
                array = new JSONArray(CommonUtils.readStream(in));
            } finally {
                in.close();
            }
            // The old list is cleared only after the whole file has parsed, so a read or JSON
            // error also leaves the previous list in place.
            gifts.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                // Entries that are not objects are skipped. Missing fields fall back to 0 or an
                // empty string.
                if (json == null) {
                    continue;
                }
                Gift gift = new Gift();
                gift.gid = json.optInt("gid");
                gift.name = json.optString("name");
                gift.price = json.optLong("price");
                gifts.add(gift);
            }
        } catch (IOException e) {
            LogUtil.log("GiftPanelManager", "gift list not read: " + e.getMessage());
        } catch (JSONException e) {
            LogUtil.log("GiftPanelManager", "bad gift list: " + e.getMessage());
        }
    }

    public void show() {
        build();
        loadGifts();
        // The reloaded list may be shorter than before, so a stale selection is dropped here
        // rather than left pointing past the end.
        if (selected >= gifts.size()) {
            selected = -1;
        }
        adapter.notifyDataSetChanged();
        updateTargetText();
        refreshCoins();
        // Must follow build, because popupWindow is null until build runs.
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setDismissListener(PopupWindow.OnDismissListener listener) {
        dismissListener = listener;
    }

    /** 收礼的人 */
    public void setTarget(UserBase user) {
        target = user;
        updateTargetText();
    }

    private void updateTargetText() {
        if (targetText != null) {
            targetText.setText(target == null ? "" : "送给：" + target.getNickname());
        }
    }

    /** 重新显示九币余额 */
    public void refreshCoins() {
        // Does nothing before the panel is built or when no user is logged in.
        if (balanceText != null && NineShowApplication.mUserBase != null) {
            balanceText.setText("九币：" + NineShowApplication.mUserBase.getMoney());
        }
    }

    /** 背包里某种礼物的数量变了（消息 36） */
    public void showGiftCount(int gid, int giftCount) {
        // Stored even before the panel exists. The grid picks up the value the next time it draws.
        giftCounts.put(gid, giftCount);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** 幸运礼物的进度（消息 26） */
    public void showProgress(int gid, int giftCount, String giftName) {
        // Ignored until the panel is built. Once shown, the line stays visible until reset hides
        // it.
        if (progressText != null) {
            progressText.setVisibility(View.VISIBLE);
            progressText.setText("幸运礼物" + giftName + "已送出" + giftCount + "个");
        }
    }

    /** 换房间时回到初始状态 */
    public void reset() {
        // The gift list and target are kept. Only the selection, count, owned counts and progress
        // line return to their starting values.
        dismiss();
        selected = -1;
        count = 1;
        giftCounts.clear();
        if (countText != null) {
            countText.setText("1");
        }
        if (progressText != null) {
            progressText.setVisibility(View.GONE);
        }
    }

    /**
     * After this, sends no longer notify the host, and a later show would build a fresh popup.
     */
    public void release() {
        dismiss();
        popupWindow = null;
        dismissListener = null;
        host = null;
    }

    private void send() {
        UserBase self = NineShowApplication.mUserBase;
        // Each check returns before anything is sent, in this order: login, a valid selection, a
        // target, then enough coins.
        if (self == null) {
            CommonUtils.showLoginDialog(activity, activity.getString(R.string.live_login_gift));
            return;
        }
        if (selected < 0 || selected >= gifts.size()) {
            ToastUtil.show(activity, "请选择礼物");
            return;
        }
        if (target == null) {
            ToastUtil.show(activity, "请选择送礼对象");
            return;
        }
        Gift gift = gifts.get(selected);
        // Cost example: a gift priced 10 at count 66 costs 660. With 500 coins the recharge dialog
        // opens. With 1000 coins the gift goes out and 340 is passed as the new balance.
        long cost = gift.price * count;
        if (self.getMoney() < cost) {
            CommonUtils.showConfirmDialog(activity, "去充值", "取消", "您的九币不足，是否去充值？",
                    AppConstants.DIALOG_TYPE_CONFIRM, new CommonUtils.ConfirmCallback() {
                        @Override
                        public void confirm(String data) {
                            activity.startActivity(new Intent(activity, ZhifuActivity.class));
                        }

                        @Override
                        public void cancle() {
                        }
                    });
            return;
        }
        try {
            LiveChatManager.getInstance().sendGift(target, gift.gid, gift.name, count, self.getMoney() - cost);
        } catch (JSONException e) {
            // On a JSON failure the panel stays open and the host is not told.
            e.printStackTrace();
            return;
        }
        if (host != null) {
            host.onGiftSent();
        }
        dismiss();
    }

    private class GiftAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public Object getItem(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are gift ids, not positions.
            return gifts.get(position).gid;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_gift_panel, parent, false);
            }
            Gift gift = gifts.get(position);
            // Owned counts come from showGiftCount. A gift without an entry shows only its name.
            Integer owned = giftCounts.get(gift.gid);
            ((TextView) convertView.findViewById(R.id.tv_gift_name)).setText(owned == null ? gift.name : gift.name + "×" + owned);
            ((TextView) convertView.findViewById(R.id.tv_gift_price)).setText(gift.price + "九币");
            File icon = new File(CommonUtils.getGiftCacheDir(activity), "mgift" + gift.gid);
            // Icons come from the same cache directory as the list. When the file is absent, no
            // image is loaded for this row.
            if (icon.exists()) {
                ImageLoader.getInstance().displayImage("file://" + icon.getAbsolutePath(),
                        (ImageView) convertView.findViewById(R.id.iv_gift_icon));
            }
            return convertView;
        }
    }
}
