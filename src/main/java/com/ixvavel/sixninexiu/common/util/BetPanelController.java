/*
 * Drives the bet dialog for the zodiac game. show builds the dialog once, in code, on the host
 * activity, then refreshes the balance, the phase text and the bet labels each time it opens.
 * startBetting clears the round and opens betting, stopBetting closes it, and updateBets redraws
 * the totals from a server snapshot. A tap on an item sends one bet of the selected chip through
 * the host's GameConnection. The totals, mine, chip and betting fields are shared between these
 * calls and the button listeners.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.GameMessage;

/**
 * 十二生肖下注面板：十四个押注项（鼠至猪、大、小）、筹码、余额、本轮各项的总下注和自己的下注。
 * 下注阶段（startBetting 到 stopBetting）点押注项，经房间的 GameConnection 发出一注；服务器的
 * 实时下注消息（102）用 updateBets 显示。
 */
public class BetPanelController {

    /**
     * Item ids sent to the server are the index plus one: 鼠 is 1, 猪 is 12, 大 is 13 and 小 is 14.
     * betButtons, totals and mine all use this index order.
     */
    private static final String[] NAMES = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪", "大", "小"};
    private static final long[] CHIPS = {100, 1000, 10000};

    private final FaceHost host;
    private Dialog dialog;
    private TextView balanceText;
    private TextView stateText;
    private final Button[] betButtons = new Button[NAMES.length];
    private final Button[] chipButtons = new Button[CHIPS.length];
    private final long[] totals = new long[NAMES.length];
    private final long[] mine = new long[NAMES.length];
    /**
     * The amount each tap bets; it starts at the smallest chip and changes only through the chip
     * buttons.
     */
    private long chip = CHIPS[0];
    private boolean betting;

    public BetPanelController(FaceHost host) {
        this.host = host;
    }

    /** 打开下注面板 */
    public void show() {
        Activity activity = host.getHostActivity();
        if (activity == null) {
            return;
        }
        // The dialog and its views are built once and kept, so the view fields filled in buildView
        // stay valid for every later show.
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.setTitle("十二生肖下注");
            dialog.setContentView(buildView(activity));
        }
        refreshBalance();
        refreshState();
        refreshBets();
        dialog.show();
    }

    private View buildView(Activity activity) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(20, 20, 20, 20);
        balanceText = new TextView(activity);
        root.addView(balanceText);
        stateText = new TextView(activity);
        root.addView(stateText);
        LinearLayout row = null;
        for (int i = 0; i < NAMES.length; i++) {
            // Four items per row, so the 14 items fill rows of 4, 4, 4 and 2.
            if (i % 4 == 0) {
                row = new LinearLayout(activity);
                root.addView(row);
            }
            // Captured per button so that each click sends its own 1-based item id.
            final int id = i + 1;
            Button button = new Button(activity);
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    placeBet(id);
                }
            });
            row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            betButtons[i] = button;
        }
        LinearLayout chipRow = new LinearLayout(activity);
        for (int i = 0; i < CHIPS.length; i++) {
            final long value = CHIPS[i];
            Button button = new Button(activity);
            button.setText(String.valueOf(value));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chip = value;
                    refreshChips();
                }
            });
            chipRow.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            chipButtons[i] = button;
        }
        root.addView(chipRow);
        // Colours the default chip red before the dialog first appears.
        refreshChips();
        return root;
    }

    private void placeBet(int id) {
        Activity activity = host.getHostActivity();
        // A logged-out user gets no feedback. A closed round or a balance below the chip shows a
        // toast and sends nothing.
        if (NineShowApplication.mUserBase == null) {
            return;
        }
        if (!betting) {
            ToastUtil.show(activity, "本轮已停止下注，请等待下一轮");
            return;
        }
        // Only the cached balance is compared and nothing is deducted here, so the shown balance
        // changes only when refreshBalance runs. Example: money 500 with chip 1000 is refused.
        if (NineShowApplication.mUserBase.getMoney() < chip) {
            ToastUtil.show(activity, "余额不足，请充值");
            return;
        }
        GameConnection connection = host.getGameConnection();
        if (connection != null) {
            // The item's name is sent together with its id; for example, id 13 sends 大.
            connection.sendBet(id, NAMES[id - 1], chip);
        }
    }

    /** 余额变化后刷新 */
    public void refreshBalance() {
        if (balanceText != null && NineShowApplication.mUserBase != null) {
            balanceText.setText("余额：" + NineShowApplication.mUserBase.getMoney());
        }
    }

    /** 新一轮开始下注 */
    public void startBetting() {
        betting = true;
        for (int i = 0; i < NAMES.length; i++) {
            totals[i] = 0;
            mine[i] = 0;
        }
        refreshState();
        refreshBets();
    }

    /** 停止下注，开奖 */
    public void stopBetting() {
        betting = false;
        refreshState();
    }

    /** 本轮实时下注（102）：各项总额和自己的下注 */
    public void updateBets(GameMessage.MsgBody body) {
        if (body == null || body.getBets() == null) {
            return;
        }
        // Each message is taken as the full state of the round: both arrays are cleared before
        // summing, so a bet missing from a message disappears from the labels.
        for (int i = 0; i < NAMES.length; i++) {
            totals[i] = 0;
            mine[i] = 0;
        }
        // With no logged-in user, -1 is compared, so mine stays zero unless a bet carries that
        // uid.
        long uid = NineShowApplication.mUserBase == null ? -1 : NineShowApplication.mUserBase.getUid();
        for (GameMessage.Bet bet : body.getBets()) {
            // Ids outside 1..14 are skipped, which keeps the index within the arrays.
            if (bet.getId() < 1 || bet.getId() > NAMES.length) {
                continue;
            }
            // Example: the bets (id 3, 100, another user) and (id 3, 1000, self) give totals[2] =
            // 1100 and mine[2] = 1000.
            totals[bet.getId() - 1] += bet.getPrice();
            if (bet.getUid() == uid) {
                mine[bet.getId() - 1] += bet.getPrice();
            }
        }
        refreshBets();
    }

    /** 开奖结果展示时的倒计时（秒） */
    public void updateCountdown(int seconds) {
        // The views are null until the first show, so updates before then are dropped. The next
        // show sets the text from the betting flag, not from this countdown.
        if (stateText != null) {
            stateText.setText("开奖中，" + seconds + "秒后开始下一轮");
        }
    }

    private void refreshState() {
        if (stateText != null) {
            stateText.setText(betting ? "请下注" : "停止下注");
        }
    }

    private void refreshChips() {
        for (int i = 0; i < CHIPS.length; i++) {
            if (chipButtons[i] != null) {
                chipButtons[i].setTextColor(CHIPS[i] == chip ? Color.RED : Color.BLACK);
            }
        }
    }

    private void refreshBets() {
        for (int i = 0; i < NAMES.length; i++) {
            if (betButtons[i] != null) {
                betButtons[i].setText(NAMES[i] + "\n总" + totals[i] + "\n我" + mine[i]);
            }
        }
    }
}
