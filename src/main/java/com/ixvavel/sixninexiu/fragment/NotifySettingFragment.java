/*
 * Manages push notification preferences and lists the anchors whose pushes the user has subscribed
 * to. onCreateView binds the views, restores the timed-off, night, day, sound, vibrate and
 * follow-push checkboxes from PushSettings, and then attaches one shared checkedListener that
 * saves each change and turns the push SDK on or off. Inside that listener, setChecked calls
 * re-enter it for the other checkbox, which keeps night and day toggling each other. The anchor
 * list is fetched by loadSubscribeList, first for page 0 and then from the load-more handler, with
 * the page field and the anchors list carried across responses.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.igexin.sdk.PushManager;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.AnchorListAdapter3;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.FocusAnchorMsgSettingResultInfo;
import com.ixvavel.sixninexiu.config.PushSettings;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 通知管理
 *
 */
public class NotifySettingFragment extends BaseFragment {
    private TextView titleText;
    private CheckBox timeBtn;
    private CheckBox nightBtn;
    private CheckBox dayBtn;
    private CheckBox soundBtn;
    private CheckBox shockBtn;
    private CheckBox liveMsgBtn;
    /**
     * Holds the night and day choices; it is shown only while the timed-off switch is on, that is,
     * while the push mode is not 0.
     */
    private View timeSettingLayout;

    private View loadingLayout;
    private TextView emptyText;
    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;

    private LinearLayout liveMsgContent;

    private AnchorListAdapter3 anchorAdapter;
    /**
     * Collects the anchors of every loaded page; the adapter is built on this same list, so later
     * pages appear after addAll and notifyDataSetChanged.
     */
    private List<AnchorInfo> anchors = new ArrayList<AnchorInfo>();

    private PushSettings pushSettings;

    /**
     * Next page for load-more to request; it starts at 0 and rises by one only after a 200 reply
     * with a non-empty page, so once pages 0 and 1 have arrived it is 2.
     */
    private int page = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        titleText = (TextView) view.findViewById(R.id.title);
        titleText.setText("通知管理");
        view.findViewById(R.id.left_btn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null)
                            getActivity().finish();
                    }
                });
        view.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
        timeBtn = (CheckBox) view.findViewById(R.id.time_btn);
        nightBtn = (CheckBox) view.findViewById(R.id.night_btn);
        dayBtn = (CheckBox) view.findViewById(R.id.day_btn);

        soundBtn = (CheckBox) view.findViewById(R.id.sound_btn);
        shockBtn = (CheckBox) view.findViewById(R.id.shock_btn);

        liveMsgBtn = (CheckBox) view.findViewById(R.id.livemsg_btn);
        liveMsgContent = (LinearLayout) view
                .findViewById(R.id.ll_livemsg_content);

        loadingLayout = view.findViewById(R.id.loading_layout);
        emptyText = (TextView) view.findViewById(R.id.tv_nodata);
        emptyText.setVisibility(View.GONE);

        refreshLayout = (PtrClassicFrameLayout) view
                .findViewById(R.id.ptrpFrameLayout);
        listView = (ListView) view.findViewById(R.id.listview);
        // Only load-more drives loading here: the pull-down handler below answers false to every
        // checkCanDoRefresh and does nothing in onRefreshBegin.
        refreshLayout.setLoadMoreEnable(true);
        refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {

            @Override
            public void loadMore() {
                loadSubscribeList(page);
            }
        });
        refreshLayout.setPtrHandler(new com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            }
        });

        timeSettingLayout = view.findViewById(R.id.time_setting_layout);

        // Stored push mode maps onto the checkboxes: 0 leaves the timed-off switch off and hides
        // its choices, 1 turns it on with night selected, 2 turns it on with day selected; any
        // other value leaves the layout defaults.
        pushSettings = new PushSettings(getActivity());
        switch (pushSettings.getPushMode()) {
            case 0:
                timeBtn.setChecked(false);
                timeSettingLayout.setVisibility(View.GONE);
                break;
            case 1:
                timeBtn.setChecked(true);
                nightBtn.setChecked(true);
                break;
            case 2:
                timeBtn.setChecked(true);
                dayBtn.setChecked(true);
                break;
            default:
                break;
        }

        soundBtn.setChecked(pushSettings.isSoundEnabled());
        shockBtn.setChecked(pushSettings.isVibrateEnabled());

        liveMsgBtn.setChecked(pushSettings.isFollowPushEnabled());
        if (!pushSettings.isFollowPushEnabled()) {
            liveMsgContent.setVisibility(View.INVISIBLE);
        }

        // Listeners are attached only after the stored state is restored, because setChecked fires
        // a listener on every change; attached earlier, simply restoring mode 1 would store the
        // mode again and call the push SDK.
        timeBtn.setOnCheckedChangeListener(checkedListener);
        nightBtn.setOnCheckedChangeListener(checkedListener);
        dayBtn.setOnCheckedChangeListener(checkedListener);

        soundBtn.setOnCheckedChangeListener(checkedListener);
        shockBtn.setOnCheckedChangeListener(checkedListener);

        liveMsgBtn.setOnCheckedChangeListener(checkedListener);

        // The first load asks for page 0, which shows the full-screen loading view and builds the
        // adapter; later pages come from the load-more handler.
        loadSubscribeList(0);

        return view;
    }

    @Override
    public String getPageName() {
        return "消息设置";
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater
                .inflate(R.layout.notify_setting_layout, null);

        return view;
    }

    /**
     * Shared by all six checkboxes. The setChecked calls inside it fire this same listener again
     * for the other checkbox whenever they change its state, so one user tap can run two cases.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.time_btn:// 定时关闭
                    // Turning the switch on selects day: unchecking night re-enters the night
                    // case, which checks dayBtn, and checking dayBtn runs the day case (mode 2,
                    // push off, service stopped). The steps below then repeat that work, and with
                    // no state left to change they fire no further callbacks.
                    if (isChecked) {
                        timeSettingLayout.setVisibility(View.VISIBLE);
                        nightBtn.setChecked(false);
                        dayBtn.setChecked(true);
                        pushSettings.setPushMode(2);

                        PushManager pushManager = PushManager.getInstance();
                        pushManager.turnOffPush(getActivity()
                                .getApplicationContext());
                        pushManager.stopService(getActivity().getApplicationContext());
                    } else {
                        // Turning the switch off stores mode 0 and re-enables push; the night and
                        // day checkboxes keep their state while hidden.
                        pushSettings.setPushMode(0);
                        PushManager.getInstance().turnOnPush(
                                getActivity().getApplicationContext());
                        timeSettingLayout.setVisibility(View.GONE);
                    }

                    break;
                case R.id.night_btn:
                    if (isChecked) {
                        pushSettings.setPushMode(1);
                        PushManager pushManager = PushManager.getInstance();
                        // Passes 0 and 8 to the push SDK's silent-time setter; its boolean result
                        // decides whether night mode is kept.
                        boolean success = pushManager.setSilentTime(
                                getActivity().getApplicationContext(), 0, 8);
                        // If the silent time cannot be set, day mode is stored and nightBtn is
                        // unchecked again. Through the listener dayBtn is checked.
                        if (!success) {
                            CommonUtils.showToast("设置失败！");
                            pushSettings.setPushMode(2);
                            nightBtn.setChecked(false);
                            // The break skips the dayBtn.setChecked line below, which would
                            // otherwise uncheck dayBtn right after the failure path checked it.
                            break;
                        } else {
                            pushManager.turnOnPush(getActivity()
                                    .getApplicationContext());
                        }
                    }

                    // Keeps night and day exclusive. Checking night unchecks day, whose case then
                    // only calls nightBtn.setChecked(true), which does nothing because night is
                    // already checked. Unchecking night checks day, which runs the day case.
                    dayBtn.setChecked(!isChecked);

                    break;
                case R.id.day_btn:
                    if (isChecked) {
                        pushSettings.setPushMode(2);

                        PushManager pushManager = PushManager.getInstance();
                        pushManager.turnOffPush(getActivity()
                                .getApplicationContext());
                        pushManager.stopService(getActivity().getApplicationContext());
                    }

                    // Mirror of the night case: unchecking day checks night, which runs the night
                    // case and its silent-time setup.
                    nightBtn.setChecked(!isChecked);

                    break;
                case R.id.sound_btn:
                    pushSettings.setSoundEnabled(isChecked);
                    break;
                case R.id.shock_btn:
                    pushSettings.setVibrateEnabled(isChecked);
                    break;
                case R.id.livemsg_btn:
                    updateLiveMsgVisibility(isChecked);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Showing uses VISIBLE and hiding uses GONE, so the hidden content gives up its space; the
     * flag is saved at once.
     */
    private void updateLiveMsgVisibility(boolean v) {

        liveMsgContent
                .setVisibility(v ? View.VISIBLE : View.GONE);

        pushSettings.setFollowPushEnabled(v);
    }

    /**
     * Requests one page of subscribed anchors; pageNo 0 is the first load and later values come
     * from the page field through load-more. The reply is parsed by parseSubscribeList and routed
     * to handleSuccess or handleFailure, and both of them end the load-more state.
     */
    public void loadSubscribeList(final int pageNo) {
        SignedHttpClient client = new SignedHttpClient();
        RequestParams params = new RequestParams();
        params.put("page", pageNo);

        client.get("http://api.app.example/user/getPushSubscribeList", params,
                new BaseJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, Throwable t,
                                          String content, Object o) {
                        FocusAnchorMsgSettingResultInfo info = (FocusAnchorMsgSettingResultInfo) o;
                        handleFailure(i, headers, t, content, info);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers,
                                          String content, Object o) {
                        FocusAnchorMsgSettingResultInfo info = (FocusAnchorMsgSettingResultInfo) o;
                        handleSuccess(i, headers, content, info);
                    }

                    @Override
                    protected Object parseResponse(String content,
                                                   boolean b) {
                        return parseSubscribeList(content, b);
                    }

                    @Override
                    public void onStart() {
                        // Only the first page shows the full-screen loading view; load-more
                        // requests leave it hidden.
                        if (pageNo == 0) {
                            loadingLayout.setVisibility(View.VISIBLE);

                        } else
                            loadingLayout.setVisibility(View.GONE);
                        super.onStart();
                    }

                    /**
                     * 解析jsonString
                     */
                    protected FocusAnchorMsgSettingResultInfo parseSubscribeList(
                            String responseBody, boolean b) {

                        // Malformed JSON yields null after a toast; handleSuccess treats null as
                        // neither data nor an error code, so the screen only drops its loading
                        // view.
                        FocusAnchorMsgSettingResultInfo info = null;
                        Gson gson = new GsonBuilder().create();
                        try {
                            info = gson.fromJson(responseBody,
                                    FocusAnchorMsgSettingResultInfo.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            ToastUtil.show(getActivity(), "数据解析异常，请重试");
                        }

                        return info;
                    }

                    public void handleSuccess(int i, Header[] headers,
                                              String response,
                                              FocusAnchorMsgSettingResultInfo info) {
                        loadingLayout.setVisibility(View.GONE);
                        if (refreshLayout != null) {
                            refreshLayout.loadMoreComplete(true);
                        }
                        // Example: a first call returning five anchors sets page to 1 and builds
                        // the adapter. A later call with pageNo 1 returning three anchors appends
                        // them, making eight, and sets page to 2. An empty page 2 after that only
                        // shows the "no more data" toast and leaves page at 2.
                        if (info != null && info.getCode() == 200) {
                            if (info.getData() != null
                                    && info.getData().size() > 0) {
                                refreshLayout.setVisibility(View.VISIBLE);
                                page++;
                                // Before the first increment every request carries pageNo 0, so
                                // the first non-empty reply always takes this branch;
                                // anchorAdapter is therefore already built whenever a reply with
                                // pageNo above 0 arrives.
                                if (pageNo == 0) {
                                    anchors.addAll(info.getData());
                                    anchorAdapter = new AnchorListAdapter3(
                                            getActivity(), anchors);
                                    listView.setAdapter(anchorAdapter);
                                } else {
                                    if (anchors != null) {
                                        anchors.addAll(info.getData());
                                        anchorAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                // An empty first page replaces the list with the empty-state text;
                                // an empty later page only means the end was reached.
                                if (pageNo == 0) {
                                    refreshLayout.setVisibility(View.GONE);
                                    emptyText.setVisibility(View.VISIBLE);
                                } else {
                                    ToastUtil.show(getActivity(), "没有更多数据");
                                }

                            }
                        } else {
                            // Shows the code directly followed by the server message, e.g. code
                            // 500 with message "x" gives "错误值：500x"; a null info shows nothing.
                            if (info != null)
                                ToastUtil.show(getActivity(), "错误值："
                                        + info.getCode()
                                        + info.getMessage());
                        }
                    }

                    // The parsed object is ignored and page is left unchanged, so the next
                    // load-more asks for the same page again.
                    public void handleFailure(int i, Header[] headers,
                                              Throwable t, String msg,
                                              FocusAnchorMsgSettingResultInfo data) {
                        if (refreshLayout != null) {
                            refreshLayout.loadMoreComplete(true);
                        }
                        loadingLayout.setVisibility(View.GONE);
                        ToastUtil.show(getActivity(), "网络异常，请求数据失败");
                    }
                });
        client.setTimeout(8000);

    }
}
