/*
 * Builds the grid of extra actions shown in a live room and routes each tap to a login prompt, a
 * new screen, a game or a room helper. onCreateView calls initViews, which picks the icon and
 * label lists from anchorMode and panelType, so the host must set both before the view is created.
 * onActivityCreated then binds those lists to the grid through LiveMoreAdapter. Taps arrive in
 * onItemClick, which switches on the drawable id stored as the tapped view's tag, so each drawable
 * id in iconIds also serves as the action key. Room data and callbacks come from the FaceHost
 * passed to setRoomHelper, and most helpers are created on first tap and kept until releaseHelpers
 * or onDestroyView.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.GridView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.FeedbackActivity;
import com.ixvavel.sixninexiu.activity.ServiceCenterActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.LiveMoreAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.common.stats.StatsReporter;
import com.ixvavel.sixninexiu.common.util.AppUtil;
import com.ixvavel.sixninexiu.common.util.BlacklistHelper;
import com.ixvavel.sixninexiu.common.util.BroadcastHelper;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.EggDrawHelper;
import com.ixvavel.sixninexiu.common.util.FansRankHelper;
import com.ixvavel.sixninexiu.common.util.FaceHost;
import com.ixvavel.sixninexiu.common.util.LiveEditHelper;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.game.GameCenterHelper;
import com.ixvavel.sixninexiu.game.LiveRoomGamesActivity;
import com.ixvavel.sixninexiu.game.Version;
import com.ixvavel.sixninexiu.pay.ZhifuActivity;
import com.ixvavel.sixninexiu.service.LuckDrawDownLoadService;
import com.ixvavel.sixninexiu.view.ScaleLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Receives grid taps through ScaleLinearLayout.OnItemClickListener (onItemClick) while onClick
 * from View.OnClickListener has an empty body.
 */
public class LiveMoreFragment extends Fragment implements View.OnClickListener, ScaleLinearLayout.OnItemClickListener {
    private boolean anchorMode = false; // 主播模式标志位

    /**
     * Supplies room info, the root layout, the room view and the room callback to almost every
     * action, so it must be set before the user can tap an item that uses it.
     */
    private FaceHost roomHelper;

    private BlacklistHelper blacklistHelper; // 黑名单辅助类
    private LiveEditHelper editHelper; // 修改昵称辅助类
    private BroadcastHelper broadcastHelper; // 喇叭辅助类
    private FansRankHelper fansRankHelper; // 粉丝榜辅助类
    private EggDrawHelper eggDrawHelper;  // 幸运转盘辅助类
    /**
     * Kept index-aligned with labels: every insert into one list is mirrored at the same index in
     * the other, so position i in the grid pairs iconIds[i] with labels[i].
     */
    private List<Integer> iconIds;
    private List<String> labels;
    private GridView gridView;
    /**
     * 0 selects the normal room panel with the fans rank, 1 is the value checked for the deluxe
     * rank dialog; any other value builds the deluxe list but makes the rank item do nothing.
     */
    private int panelType = 0;
    /**
     * Handed to FansRankHelper.init so the fans rank panel is inflated into this stub on demand.
     */
    private ViewStub fansStub;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ns_live_more_layout, container, false);
        initViews(view);
        return view;
    }

    /**
     * Stores the host reference only; nothing here checks it, and the click handlers call methods
     * on it.
     */
    public void setRoomHelper(FaceHost roomHelper) {
        this.roomHelper = roomHelper;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so iconIds, labels and gridView from initViews are already set
        // when the adapter is built.
        setupAdapter();
        setupListeners();
    }

    /**
     * Read once by initViews when the view is created and again on each rank tap, so a later
     * change affects only the tap behaviour until the view is rebuilt.
     */
    public void setPanelType(int panelType) {
        this.panelType = panelType;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes the setEnabled(false) applied when an item opens another activity, so the grid
        // accepts taps again once the user returns.
        gridView.setEnabled(true);
    }

    private void setupListeners() {

    }

    /**
     * Frees the four lazily created dialog helpers; blacklistHelper is not touched here, and a
     * helper that was never created is skipped by its null check.
     */
    public void releaseHelpers() {
        if (fansRankHelper != null)
            fansRankHelper.release();

        if (editHelper != null)
            editHelper.release();

        if (eggDrawHelper != null)
            eggDrawHelper.release();

        if (broadcastHelper != null)
            broadcastHelper.release();
    }

    @Override
    public void onDestroyView() {
        // Only pauses the fans rank and closes the egg draw here; full release of all helpers is
        // left to releaseHelpers.
        super.onDestroyView();
        if (fansRankHelper != null)
            fansRankHelper.onPause();

        if(eggDrawHelper != null)
            eggDrawHelper.close();
    }

    /**
     * Chooses one of three fixed menus: anchor (ten items), normal viewer when panelType is 0
     * (thirteen items) or the deluxe viewer list (eight items).
     */
    private void initViews(View contentView) {
        if (anchorMode) {
            iconIds = new ArrayList<>(Arrays.asList(R.drawable.ns_live_more_charge, R.drawable.ns_live_more_shop, R.drawable.ns_live_more_edit, R.drawable.ns_live_more_broadcast, R.drawable.ns_live_more_subtitle, R.drawable.ns_live_more_service, R.drawable.ns_live_more_luck, R.drawable.ns_live_more_football, R.drawable.ns_live_more_egg, R.drawable.ns_live_more_black));
            labels = new ArrayList<>(Arrays.asList("充值", "商城", "修改昵称", "广播", "弹幕", "客服中心", "幸运转盘", "动感足球", "砸蛋", "举报拉黑"));
            // Optional games are inserted just before the final report/block entry; the lists
            // start with ten items so index 9 is that last slot.
            if (GameCenterHelper.getVersion("疯狂斗牛") != null) {
                if (iconIds.size() > 9) {
                    iconIds.add(9, R.drawable.ns_live_more_brnn);
                    labels.add(9, "疯狂斗牛");
                }
            }
            // Inserting at the same index after the previous block pushes that game one place
            // right, so with both games present the order ends ...egg, 海底总动员, 疯狂斗牛, 举报拉黑.
            if (GameCenterHelper.getVersion("海底总动员") != null) {
                if (iconIds.size() > 9) {
                    iconIds.add(9, R.drawable.ns_live_more_hdzdy);
                    labels.add(9, "海底总动员");
                }
            }
        }
        else {
            // Viewer list for the normal room: inserts at index 12 place optional games before
            // 举报拉黑, which starts as item 13 of 13.
            if (panelType == 0) {
                iconIds = new ArrayList<>(Arrays.asList(R.drawable.ns_live_more_charge, R.drawable.ns_live_more_shop, R.drawable.ns_live_more_edit, R.drawable.ns_live_more_fans, R.drawable.ns_live_more_broadcast, R.drawable.ns_live_more_subtitle, R.drawable.ns_live_more_service, R.drawable.ns_live_more_feedback, R.drawable.ns_live_more_luck, R.drawable.ns_live_more_zodiac, R.drawable.ns_live_more_football, R.drawable.ns_live_more_egg, R.drawable.ns_live_more_black));
                labels = new ArrayList<>(Arrays.asList("充值", "商城", "修改昵称", "粉丝榜", "广播", "弹幕", "客服中心", "网络诊断", "幸运转盘", "十二生肖", "动感足球", "砸蛋", "举报拉黑"));
                if (GameCenterHelper.getVersion("疯狂斗牛") != null) {
                    if (iconIds.size() > 12) {
                        iconIds.add(12, R.drawable.ns_live_more_brnn);
                        labels.add(12, "疯狂斗牛");
                    }
                }
                if (GameCenterHelper.getVersion("海底总动员") != null) {
                    if (iconIds.size() > 12) {
                        iconIds.add(12, R.drawable.ns_live_more_hdzdy);
                        labels.add(12, "海底总动员");
                    }
                }
            } else {
                // Deluxe viewer list swaps the fans rank for the deluxe rank and never adds the
                // optional games.
                iconIds = new ArrayList<>(Arrays.asList(R.drawable.ns_live_more_charge, R.drawable.ns_live_more_shop, R.drawable.ns_live_more_edit, R.drawable.ns_live_more_deluxe, R.drawable.ns_live_more_broadcast, R.drawable.ns_live_more_subtitle, R.drawable.ns_live_more_service, R.drawable.ns_live_more_black));
                labels = new ArrayList<>(Arrays.asList("充值", "商城", "修改昵称", "豪华榜", "广播", "弹幕", "客服中心", "举报拉黑"));
            }
        }

        // Both views must exist in ns_live_more_layout; gridView is dereferenced later in onResume
        // and setupAdapter.
        gridView = (GridView) contentView.findViewById(R.id.live_more_grid);
        fansStub = (ViewStub) contentView.findViewById(R.id.live_fans_stub);
        blacklistHelper = new BlacklistHelper();
    }

    private void setupAdapter() {
        // getActivity() is used for the adapter context, which is available by onActivityCreated.
        LiveMoreAdapter adapter = new LiveMoreAdapter(getActivity(), iconIds, labels);
        adapter.setOnItemClickListener(this);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Only affects the menu if called before onCreateView, since the flag is read solely in
     * initViews.
     */
    public void setAnchorMode(boolean mode) {
        this.anchorMode = mode;
    }

    @Override
    public void onItemClick(View childView) {
        // The tag holds the drawable id of the tapped item, which is auto-unboxed for the switch
        // and compared with the same ids used to build iconIds.
        Integer itemId = (Integer) childView.getTag(R.id.tag_live_more);
        switch (itemId) {
            case R.drawable.ns_live_more_charge: // 充值
                // NineShowApplication.mUserBase being null is treated as a logged-out user; each
                // action that needs an account shows the login dialog instead.
                if (NineShowApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_more));
                } else {
                    startActivity(new Intent(getActivity(), ZhifuActivity.class));
                }
                break;

            case R.drawable.ns_live_more_shop: // 商城
                if (NineShowApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_more));
                } else {
                    Intent intent = new Intent(getActivity(), SubPageActivity.class);
                    intent.putExtra("CLASSFRAMENT", ShopFragment.class);
                    startActivity(intent);
                    // The grid stays disabled after this start, so further taps cannot open a
                    // second screen; onResume() enables it again.
                    gridView.setEnabled(false);
                }
                break;

            case R.drawable.ns_live_more_fans: // 粉丝榜
            case R.drawable.ns_live_more_deluxe: // 豪华榜
                // The fans and deluxe ranks share one branch, and the helper is fetched and
                // initialised only on the first tap, then reused.
                StatsReporter.onEvent("90103");
                if (fansRankHelper == null) {
                    fansRankHelper = FansRankHelper.getInstance();
                    fansRankHelper.init(getActivity(), fansStub, roomHelper.getRoomCallback());
                }
                // panelType 0 opens the fans rank panel; panelType 1 asks the host, cast to
                // DeluxeRoomLiveFragment, to show its gift dialog instead.
                if (panelType == 0)
                    fansRankHelper.show();
                else if (panelType == 1) {
                    if (roomHelper != null)
                        ((DeluxeRoomLiveFragment) roomHelper).showGiftDialog();
                }
                break;

            case R.drawable.ns_live_more_broadcast: // 广播
                if (NineShowApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_broadcast));
                } else {
                    // Broadcast and subtitle share one BroadcastHelper built on first use; only
                    // the argument to show differs (4 here, 5 for subtitles).
                    if (broadcastHelper == null)
                        broadcastHelper = new BroadcastHelper(roomHelper, roomHelper.getRoomCallback());
                    broadcastHelper.show(4);
                }
                break;

            case R.drawable.ns_live_more_subtitle: // 弹幕
                if (NineShowApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_broadcast));
                } else {
                    if (broadcastHelper == null)
                        broadcastHelper = new BroadcastHelper(roomHelper, roomHelper.getRoomCallback());
                    // Same helper instance as the broadcast case, opened in mode 5.
                    broadcastHelper.show(5);
                }
                break;

            case R.drawable.ns_live_more_edit: // 修改昵称
                if (NineShowApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_more));
                } else {
                    // Created once with the room host and reused; show(1) opens the nickname edit.
                    if (editHelper == null)
                        editHelper = new LiveEditHelper(roomHelper);
                    editHelper.show(1);
                }
                break;

            case R.drawable.ns_live_more_service: // 客服中心
                // Opens without a login check, then disables the grid until onResume.
                startActivity(new Intent(getActivity(), ServiceCenterActivity.class));
                gridView.setEnabled(false);
                break;

            case R.drawable.ns_live_more_zodiac: // 十二生肖
                StatsReporter.onEvent("90108");
                if (NineShowApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_game));
                } else {
                    // finish() on getActivity() is called only when openZodiac returns true.
                    if (CommonUtils.openZodiac(getActivity())) {
                        getActivity().finish();
                    }
                }
                break;

            case R.drawable.ns_live_more_luck: // 幸运转盘

                // The lucky wheel needs both a login and downloaded image resources; either gap
                // ends with the same busy toast.
                if (NineShowApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_game));
                } else {
                    // When no image data is held yet, a request is started and the wheel stays
                    // closed for this tap.
                    if (NineShowApplication.eggImageData != null) {
                        // Data is present but the files it describes are missing locally, so the
                        // download service is started to fetch them.
                        if (AppUtil.isResourceMissing(NineShowApplication.eggImageData, getActivity())) {
                            CommonUtils.showToast("系统繁忙，请稍候再试");
                            ComponentName serviceName = new ComponentName(getActivity(), LuckDrawDownLoadService.class);
                            Intent eggIntent = new Intent();
                            eggIntent.setComponent(serviceName);
                            getActivity().startService(eggIntent);
                        } else {
                            // The helper is a singleton fetched once; setMoney runs only on that
                            // first creation, so later balance changes are not pushed on repeat
                            // taps.
                            if (eggDrawHelper == null) {
                                eggDrawHelper = EggDrawHelper.getInstance();
                                eggDrawHelper.init(getActivity(), roomHelper.getRootLayout(), roomHelper.getRoomCallback());
                                eggDrawHelper.setMoney(NineShowApplication.mUserBase.getMoney());
                            }
                            eggDrawHelper.show();
                        }

                    } else {
                        CommonUtils.showToast("系统繁忙，请稍候再试");
                       AppUtil.requestEggImageData(getActivity());
                    }

                }
                break;

            case R.drawable.ns_live_more_feedback: // 网络诊断
                // Network diagnostics open without a login check and pass the room id, chat server
                // address and video host to FeedbackActivity.
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                intent.putExtra("intoType", 1);
                intent.putExtra("roomId", roomHelper.getRoomInfo().getRid() + "");
                intent.putExtra("chatIp", roomHelper.getRoomInfo().getG_ip());
                String domain = roomHelper.getRoomInfo().getVideo_domain();
                int hostStart = domain.indexOf("://");
                hostStart = hostStart < 0 ? 0 : hostStart + 3;
                // Splitting the rest on ':' or '/' keeps only the host, so the example gives
                // "v.host.example", while a plain "v.host.example" passes through unchanged.
                intent.putExtra("videoIp", domain.substring(hostStart).split("[:/]")[0]);
                startActivity(intent);
                gridView.setEnabled(false);
                break;

            case R.drawable.ns_live_more_football: // 动感足球
                if (NineShowApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_game));
                } else {
                    // Football and egg launch the same LiveRoomGamesActivity and differ only by
                    // stats event, gameType (2 here, 1 for egg) and url.
                    StatsReporter.onEvent(getContext(), "90110");
                    Intent intent1 = new Intent(getActivity(), LiveRoomGamesActivity.class);
                    intent1.putExtra("gameType", 2);
                    intent1.putExtra("roomId", roomHelper.getRoomInfo().getRid());
                    intent1.putExtra("url", "http://www.showroom.example/mobilegame/football");
                    intent1.putExtra("appName", "football");
                    startActivity(intent1);
                    // Called right after startActivity so the games screen slides in from the
                    // bottom.
                    getActivity().overridePendingTransition(R.anim.activity_games_bottom_in, R.anim.activity_games_bottom_out);
                }
                break;
            case R.drawable.ns_live_more_egg:  // 砸蛋
                if (NineShowApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_game));
                } else {
                    StatsReporter.onEvent(getContext(),"90111");
                    Intent intent2 = new Intent(getActivity(), LiveRoomGamesActivity.class);
                    intent2.putExtra("gameType", 1);
                    intent2.putExtra("roomId", roomHelper.getRoomInfo().getRid());
                    intent2.putExtra("url", "http://www.showroom.example/mobilegame/egg");
                    intent2.putExtra("appName", "football");
                    startActivity(intent2);
                    getActivity().overridePendingTransition(R.anim.activity_games_bottom_in, R.anim.activity_games_bottom_out);
                }
                break;
            case R.drawable.ns_live_more_brnn: // 疯狂斗牛
                // Fast double taps are dropped before the login check so the external game is not
                // opened twice.
                if (CommonUtils.isFastDoubleClick()) return;
                if (NineShowApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_game));
                } else {
                    Version version = GameCenterHelper.getVersion("疯狂斗牛");
                    if (version != null) {
                        // Entry is refused below the game's wealth limit: with limitlevel 5, a
                        // user at level 4 gets the toast and a user at 5 opens the game.
                        if (NineShowApplication.mUserBase.getWealthlevel() < version.getLimitlevel()) {
                            ToastUtil.show(getActivity(), "等级不足，" + version.getLimitlevel() + "富以下不允许进入该房间！");
                        } else {
                            NineShowApplication.getApkOperator().openApk(getActivity(), version, roomHelper.getRoomCallback());
                        }
                    }
                }
                break;

            case R.drawable.ns_live_more_hdzdy: // 海底总动员
                // Same gate as 疯狂斗牛, using this game's own Version entry; if the entry is gone by
                // now, the tap does nothing.
                if (CommonUtils.isFastDoubleClick()) return;
                if (NineShowApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_game));
                } else {
                    Version version = GameCenterHelper.getVersion("海底总动员");
                    if (version != null) {
                        if (NineShowApplication.mUserBase.getWealthlevel() < version.getLimitlevel()) {
                            ToastUtil.show(getActivity(), "等级不足，" + version.getLimitlevel() + "富以下不允许进入该房间！");
                        } else {
                            NineShowApplication.getApkOperator().openApk(getActivity(), version, roomHelper.getRoomCallback());
                        }
                    }
                }
                break;

            case R.drawable.ns_live_more_black: // 举报拉黑
                // Builds an AnchorInfo from the current room's artist uid, nickname and black-list
                // flag so the report/block menu can act on the anchor.
                RoomInfo roomInfo = roomHelper.getRoomInfo();
                AnchorInfo anchorInfo = new AnchorInfo();
                anchorInfo.setUid(roomInfo.getArtistuid() + "");
                anchorInfo.setNickname(roomInfo.getNickname());
                anchorInfo.setIs_black(roomInfo.getIsBlack());
                // blacklistHelper is normally created in initViews; this check recreates it if it
                // is null.
                if (blacklistHelper == null)
                    blacklistHelper = new BlacklistHelper();

                blacklistHelper.showMoreMenu(roomHelper.getRoomView(), getActivity(), 4, anchorInfo);
                break;
        }
    }
}
