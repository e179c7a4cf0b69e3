/*
 * Shows the signed-in user's followed anchors and recommended anchors as two always-expanded
 * groups of an ExpandableListView, loaded page by page from a follow endpoint. onCreateView builds
 * the view once and starts the first load. Pull-to-refresh, onResume (when refreshPending is set)
 * and load-more all go through loadFollowList. Its response handler either replaces both lists and
 * builds a new adapter (refresh) or appends to them (load-more). The page field, followList,
 * recommendList and adapter are shared by these paths: a successful refresh sets page to 1 and
 * each successful append increments it, so load-more asks for the page stored there.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.AttentionAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.AttentionRecommendedResultInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AttentionFragment extends ReceiverFragment implements OnClickListener {

    private String tag = AttentionFragment.class.getSimpleName();
    private View rootView;


    private ExpandableListView listView;
    private List<AnchorInfo> followList = new ArrayList<AnchorInfo>();
    private List<AnchorInfo> recommendList = new ArrayList<AnchorInfo>();
    private PtrClassicFrameLayout refreshLayout;
    private View loadingView;
    private AttentionAdapter adapter;
    /**
     * Next page for load-more to request; it starts at 0, becomes 1 after a successful refresh and
     * grows by one per successful append, e.g. refresh of page 0 sets 1, load-more requests page 1
     * and sets 2, the next requests page 2.
     */
    private int page = 0;
    /**
     * Static so it can be raised without an instance. onResume() consumes it once and reloads from page
     * 0.
     */
    public static boolean refreshPending = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once and returned on later onCreateView calls, so
        // the initial load runs once per fragment instance; onDestroyView detaches it so it can be
        // reused.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ns_livehall_mainpage_list, container, false);

            refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
            listView = (ExpandableListView) rootView.findViewById(R.id.expand_listview);
            refreshLayout.setLoadMoreEnable(true);

            loadingView = rootView.findViewById(R.id.loading_layout);
            refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
                @Override
                public void loadMore() {
                    // Reads the field when the footer fires, so it requests the page after the
                    // last one appended; refresh=false sends the result to the append branch.
                    loadFollowList(false, page);

                }
            });

            refreshLayout.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    // Always reloads from page 0; the field is set to 1 only when that response
                    // succeeds.
                    loadFollowList(true, 0);
                }
            });
            // page is still 0 on a new instance, so this is a page-0 refresh.
            loadFollowList(true, page);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the cached rootView from its old container lets the next onCreateView add it to
        // a new one, which a view that still has a parent cannot be.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    /**
     * 刷新关注列表
     */
    @Override
    public void onResume() {
        super.onResume();
        if (refreshPending) {
            refreshPending = false;
            loadFollowList(true, 0);
            // Because page is reset here, a load-more that fires before the refresh response
            // arrives asks for page 0; a successful refresh then sets page to 1.
            page = 0;
        }
    }

    /**
     * 获取用户关注
     */
    private void loadFollowList(final boolean refresh, final int page) {
        // The parameter page shadows the field, so the handler writes the field through
        // AttentionFragment.this.page; the token is sent only when a user is signed in.
        SignedHttpClient client = new SignedHttpClient();
        RequestParams params = new RequestParams();
        params.put("page", page);
        if (NineShowApplication.mUserBase != null) {
            params.put("token", NineShowApplication.mUserBase.getToken());
        }
        client.get("https://api.liveroom.example/channel/follow", params, new BaseJsonHttpResponseHandler<AttentionRecommendedResultInfo>() {

            @Override
            public void onStart() {
                super.onStart();

                // The full-screen loading view is shown only for a non-refresh request of page 0;
                // every other request hides it.
                if (page == 0 && !refresh) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                }
            }


            @Override
            protected AttentionRecommendedResultInfo parseResponse(String rawJsonData, boolean isFailure) {
                Gson gson = new GsonBuilder().create();
                AttentionRecommendedResultInfo info = null;
                try {
                    // A JSON syntax error gives a toast and a null result, and onSuccess then
                    // returns without touching the lists.
                    info = gson.fromJson(rawJsonData, AttentionRecommendedResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtil.show(getActivity(), "数据解析异常，请重试");
                }
                return info;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, AttentionRecommendedResultInfo info) {
                loadingView.setVisibility(View.GONE);

                // Both the refresh and load-more indicators are finished on every response,
                // whichever started the request, before any early return below.
                if (refreshLayout != null) {
                    refreshLayout.refreshComplete();
                    refreshLayout.loadMoreComplete(true);
                }

                // A null result returns silently; a non-200 code shows the server's code and
                // message, e.g. "code = 500 ...", and leaves lists and page unchanged.
                if (info == null || info.getCode() != 200) {
                    if (info != null) {
                        ToastUtil.show(getActivity(), "服务器异常   code = " + info.getCode() + "  " + info.getMessage());
                    }
                    return;
                }

                // If data or either list is missing, nothing is updated and no message is shown.
                if (info.getData() != null
                        && info.getData().getFollow() != null
                        && info.getData().getRecommend() != null) {


                    // Both lists empty means nothing more to show; page is not advanced, so the
                    // next load-more requests the same page again.
                    if (info.getData().getFollow().size() == 0 && info.getData().getRecommend().size() == 0) {
                        ToastUtil.show(getActivity(), "暂没有更多数据");
                        return;
                    }
                    // Refresh path: replaces the contents of both lists, builds a new adapter over
                    // them and sets page to 1.
                    if (refresh) {

                        AttentionFragment.this.page = 1;

                        followList.clear();
                        recommendList.clear();
                        followList.addAll(info.getData().getFollow());
                        recommendList.addAll(info.getData().getRecommend());
                        adapter = new AttentionAdapter(getActivity(), followList, recommendList);
                        listView.setAdapter(adapter);
                        listView.setGroupIndicator(null);
                        // Every group is expanded right after setAdapter, since the group
                        // indicator is removed and groups cannot be toggled by the user.
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            listView.expandGroup(i);
                        }

                        // Consuming the header click stops ExpandableListView from collapsing the
                        // group, so the groups stay open.
                        listView.setOnGroupClickListener(new OnGroupClickListener() {
                            @Override
                            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                //不执行ExpandableListView的分组的单击事件
                                return true;
                            }
                        });

                        return;
                    }
                    // Appending needs an adapter from an earlier successful refresh; without one
                    // the result is dropped and page stays where it is.
                    if (adapter != null) {
                        AttentionFragment.this.page++;

                        followList.addAll(info.getData().getFollow());
                        recommendList.addAll(info.getData().getRecommend());
                        adapter.notifyDataSetChanged();
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            listView.expandGroup(i);
                        }

                        listView.setOnGroupClickListener(new OnGroupClickListener() {
                            @Override
                            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                //不执行ExpandableListView的分组的单击事件
                                return true;
                            }
                        });
                    }


                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, AttentionRecommendedResultInfo info) {

                // Failure ends both indicators and hides the loading view but keeps the lists and
                // page, so the next load-more retries the same page.
                if (refreshLayout != null) {
                    refreshLayout.refreshComplete();
                    refreshLayout.loadMoreComplete(true);
                }
                loadingView.setVisibility(View.GONE);
            }
        });
        client.setTimeout(8000);
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void setUserVisibleHint(boolean flag) {
        super.setUserVisibleHint(flag);
    }

    @Override
    public String getPageName() {

        return "个人中心关注";
    }
}
