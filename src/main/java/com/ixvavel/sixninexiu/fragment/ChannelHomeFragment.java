/*
 * Shows a pull-to-refresh, expandable list of channel groups under a header of six shortcut tiles.
 * onCreate gives the fragment its own HTTP client backed by a bounded thread pool. onCreateView
 * builds the view tree once, caches it in rootView and starts the first load. loadChannels parses
 * the response into MoreTypeResultInfo, builds a LiveGroupAdapter from six lists and expands every
 * group. Tapping a tile or a group opens SubPageActivity with MoreTypeFragment and a nested bundle
 * holding an int channelType.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.LiveGroupAdapter;
import com.ixvavel.sixninexiu.bean.MoreTypeResultInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsReporter;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

public class ChannelHomeFragment extends ReceiverFragment implements View.OnClickListener {
    private PtrClassicFrameLayout pullRefreshLayout;
    private ExpandableListView expandableListView;
    private View loadingView;
    private SignedHttpClient httpClient;
    private View headerView;
    private LinearLayout goddessLayout;
    private LinearLayout shockLayout;
    private LinearLayout voiceLayout;
    private LinearLayout cuteLayout;
    private LinearLayout funnyLayout;
    private LinearLayout squareLayout;

    /**
     * Replaced on every successful load; the group click listener reads this field when the tap
     * happens, so group positions are always mapped through the latest adapter.
     */
    private LiveGroupAdapter channelAdapter;

    /**
     * Core and maximum thread counts and idle lifetime in seconds for the executor built in
     * onCreate.
     */
    private static final int CORE_POOL_SIZE = 2;
    private static final int MAX_POOL_SIZE = 20;
    private static final long KEEP_ALIVE_SECONDS = 30L;

    /**
     * Built once and kept across view recreations; onDestroyView detaches it so the next
     * onCreateView can hand back the same tree.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each fragment instance creates its own client and thread pool.
        httpClient = new SignedHttpClient();
        // With a 50-slot queue, up to 2 threads run while further requests wait. Only when 50 are
        // waiting does the pool grow toward 20 threads. A request that arrives with 20 busy
        // threads and a full queue is rejected by the executor's default policy.
        ArrayBlockingQueue<Runnable> arrayBlockingQueue = new ArrayBlockingQueue<Runnable>(50);
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS, arrayBlockingQueue);
        // Lets the two core threads also die after 30 idle seconds, so the pool can shrink to zero
        // threads between loads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        httpClient.setThreadPool(threadPoolExecutor);
        httpClient.setTimeout(8000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates, wires and loads. Later calls, after onDestroyView, return
        // the cached tree with its adapter and data, and start no new request.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ns_livehall_mainpage_list, container, false);
            pullRefreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);

            expandableListView = (ExpandableListView) rootView.findViewById(R.id.expand_listview);
            loadingView = rootView.findViewById(R.id.loading_layout);

            // The header is inflated without a parent and added to the list here, before
            // handleSuccess sets any adapter.
            headerView = inflater.inflate(R.layout.ns_livehall_channel_list_head, null);
            goddessLayout = (LinearLayout) headerView.findViewById(R.id.ll_nvshen);
            shockLayout = (LinearLayout) headerView.findViewById(R.id.ll_jingbao);
            voiceLayout = (LinearLayout) headerView.findViewById(R.id.ll_haoshengyin);
            cuteLayout = (LinearLayout) headerView.findViewById(R.id.ll_mengmeizi);
            funnyLayout = (LinearLayout) headerView.findViewById(R.id.ll_gaoxiao);
            squareLayout = (LinearLayout) headerView.findViewById(R.id.ll_guangchang);

            goddessLayout.setOnClickListener(this);
            shockLayout.setOnClickListener(this);
            voiceLayout.setOnClickListener(this);
            cuteLayout.setOnClickListener(this);
            funnyLayout.setOnClickListener(this);
            squareLayout.setOnClickListener(this);
            expandableListView.addHeaderView(headerView);

            // The first load passes false so the full-screen loading view is shown;
            // pull-to-refresh below passes true and relies on the pull header instead.
            loadChannels(false);

            pullRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    loadChannels(true);
                }
            });
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the cached root from its old container; a View can have only one parent, so
        // returning it again from onCreateView would otherwise fail when it is added.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

    }

    @SuppressWarnings("unchecked")
    private void loadChannels(final boolean isRefresh) {
        // URL encoding is switched off before each request, and params is empty, so the request
        // carries only the fixed address.
        httpClient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        httpClient.get("http://api.liveshow.example/channel/main/channel", params, new BaseJsonHttpResponseHandler() {

            // Delegates to parseJson, so a malformed body becomes a null response object instead
            // of an exception.
            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return parseJson(rawJsonData, isFailure);
            }

            @Override
            public void onStart() {
                super.onStart();
                // A refresh already shows the pull header, so the loading view stays hidden. A
                // first load shows the loading view until handleSuccess or handleFailure hides it.
                if (isRefresh) {
                    loadingView.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                  Object response) {
                handleFailure(statusCode, headers, throwable, rawJsonData, (MoreTypeResultInfo) response);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonData, Object response) {
                handleSuccess(statusCode, headers, rawJsonData, (MoreTypeResultInfo) response);
            }

            // Gson throws JsonSyntaxException on malformed JSON. It is caught here, a toast asks
            // the user to retry, and null is returned, which handleSuccess then treats as nothing
            // to show.
            protected MoreTypeResultInfo parseJson(String response, boolean isFailure) {

                Gson gson = new GsonBuilder().create();
                MoreTypeResultInfo resultInfo = null;
                try {
                    resultInfo = gson.fromJson(response, MoreTypeResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtil.show(getActivity(), "数据解析异常，请重试");
                }
                return resultInfo;
            }

            public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, MoreTypeResultInfo response) {
                // Ends whichever indicator onStart chose: the pull header for a refresh, the
                // loading view otherwise.
                if (isRefresh) {
                    if (pullRefreshLayout != null) {
                        pullRefreshLayout.refreshComplete();
                    }
                } else {
                    loadingView.setVisibility(View.GONE);
                }
                // Only code 200 with non-null data rebuilds the list. A null response from a parse
                // failure adds no further message, since parseJson already showed one. Any other
                // code shows a toast with that code and the server message.
                if (response != null && response.getCode() == 200) {
                    if (response.getData() != null) {
                        // Groups come from the six lists in this argument order, and
                        // getChannelType later maps a group position back to the channel type sent
                        // on tap.
                        channelAdapter = LiveGroupAdapter.channels(getActivity(), response.getData().getGoddess(), response.getData()
                                .getMadden(), response.getData().getVoice(), response.getData().getMeng(), response.getData()
                                .getNewrec(), response.getData().getPk());

                        expandableListView.setAdapter(channelAdapter);
                        expandableListView.setGroupIndicator(null);
                        // Expands every group so all channels show at once. This must follow
                        // setAdapter, because the adapter supplies the group count.
                        for (int i = 0, count = channelAdapter.getGroupCount(); i < count; i++) {
                            expandableListView.expandGroup(i);
                        }
                        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                            @Override
                            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                // Returning true consumes the tap, so the group never collapses.
                                // Instead, that group's channel type goes to MoreTypeFragment,
                                // which turns type 2 into tab 3, for example.
                                int groupType = channelAdapter.getChannelType(groupPosition);
                                Intent intent = new Intent(getActivity(), SubPageActivity.class);
                                intent.putExtra("CLASSFRAMENT", MoreTypeFragment.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("channelType", groupType);
                                intent.putExtra("bundle", bundle);
                                startActivity(intent);
                                return true;
                            }
                        });
                    } else {
                        ToastUtil.show(getActivity(), "暂无频道直播数据");
                    }
                } else {
                    if (response != null)
                        ToastUtil.show(getActivity(), "服务器异常" + "   code = " + response.getCode() + "  " + response.getMessage());
                }
            }

            public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                      MoreTypeResultInfo response) {
                // Unlike handleSuccess, this resets both indicators whatever isRefresh is, and
                // shows no message.
                if (pullRefreshLayout != null) {
                    pullRefreshLayout.refreshComplete();
                }
                loadingView.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Each header tile reports its own stats event, then opens MoreTypeFragment with a fixed
     * channelType. The first five tiles send 0 to 4; the square tile sends 7, which
     * MoreTypeFragment maps to its first tab.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), SubPageActivity.class);
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.ll_nvshen:
                StatsReporter.onEvent("91110");
                intent.putExtra("CLASSFRAMENT", MoreTypeFragment.class);
                bundle.putInt("channelType", 0);
                break;
            case R.id.ll_jingbao:
                StatsReporter.onEvent("91111");
                intent.putExtra("CLASSFRAMENT", MoreTypeFragment.class);
                bundle.putInt("channelType", 1);
                break;
            case R.id.ll_haoshengyin:
                StatsReporter.onEvent("91112");
                intent.putExtra("CLASSFRAMENT", MoreTypeFragment.class);
                bundle.putInt("channelType", 2);
                break;
            case R.id.ll_mengmeizi:
                StatsReporter.onEvent("91113");
                intent.putExtra("CLASSFRAMENT", MoreTypeFragment.class);
                bundle.putInt("channelType", 3);
                break;
            case R.id.ll_gaoxiao:
                StatsReporter.onEvent("91114");
                intent.putExtra("CLASSFRAMENT", MoreTypeFragment.class);
                bundle.putInt("channelType", 4);
                break;
            case R.id.ll_guangchang:
                StatsReporter.onEvent("91115");
                intent.putExtra("CLASSFRAMENT", MoreTypeFragment.class);
                bundle.putInt("channelType", 7);
                break;
            // A click from any other view returns before any intent is started.
            default:
                return;
        }
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    /**
     * Fixed label for this page, overriding the ReceiverFragment method.
     */
    @Override
    public String getPageName() {
        return "首页频道";
    }

    @Override
    public void setUserVisibleHint(boolean hidden) {
        super.setUserVisibleHint(hidden);
    }

}
