/*
 * Shows a pull-to-refresh, load-more list of anchors for one channel tag taken from the fragment
 * arguments. Pages are fetched through a signed HTTP client that runs on its own thread pool. The
 * page field is shared state: a refresh resets it to 0, every request sends the value current at
 * call time, and successful non-empty replies advance it. A reply for page 0 replaces the contents
 * of the anchors list and builds a new adapter. Later pages append to that list on the UI thread
 * and notify the adapter. Failures and empty replies close the indicators and leave page
 * unchanged.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.AnchorListAdapter2;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.SingleTypeResultInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

public class TypePageFragment extends ReceiverFragment
{
    private View rootView;

    private PtrClassicFrameLayout refreshLayout;

    private ListView listView;

    private AnchorListAdapter2 adapter;

    private View loadingLayout;

    private SignedHttpClient httpClient;
    /**
     * The next page to request. A value of 0 means nothing has loaded yet or a refresh is under
     * way.
     */
    private int page = 0;
    /**
     * Passed to each AnchorListAdapter2. It is cleared and refilled, never reassigned.
     */
    private List<AnchorInfo> anchors = new ArrayList<AnchorInfo>();

    private static final int CORE_POOL_SIZE = 2;// 核心线程数
    private static final int MAX_POOL_SIZE = 20;// 最大线程数
    private static final long KEEP_ALIVE_SECONDS = 30L;

    private String channelType;

    private static final String tag = "TypePageFragment";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        httpClient = new SignedHttpClient();
        ArrayBlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(50);

        // ThreadPoolExecutor starts threads beyond the 2 core ones only after the 50-slot queue
        // fills. So up to 52 requests share 2 threads before more threads start. With 20 threads
        // busy and the queue full, further submissions are rejected by the default policy.
        ThreadPoolExecutor mThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, workQueue);
        // Lets even the core threads exit after 30 idle seconds, so an idle fragment keeps no
        // threads alive.
        mThreadPool.allowCoreThreadTimeOut(true);
        httpClient.setThreadPool(mThreadPool);
        httpClient.setTimeout(8000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView == null)
        {
            // channelType is read once, together with the view. It is then used by every request
            // and by getPageName.
            channelType = getArguments().getString("channelType");

            rootView = inflater.inflate(R.layout.ns_livehall_typepage_list, container, false);
            refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
            refreshLayout.setLoadMoreEnable(true);
            listView = (ListView) rootView.findViewById(R.id.listview);
            loadingLayout = rootView.findViewById(R.id.loading_layout);

            // The first load sends page 0 as a non-refresh, which is the only case that shows the
            // full loading layout.
            loadData(false, channelType, page);

            refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler()
            {
                @Override
                public void loadMore()
                {
                    // Sends the current page value, which earlier successful loads have already
                    // advanced, so this fetches the next page.
                    loadData(false, channelType, page);
                }
            });
            refreshLayout.setPtrHandler(new com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler()
            {
                @Override
                public void onRefreshBegin(final PtrFrameLayout frame)
                {
                    // Resetting page before the call makes the reply take the page-0 branch, which
                    // clears and replaces the list.
                    page = 0;
                    loadData(true, channelType, page);
                }
            });

        }
        return rootView;
    }





    /**
     * pageCount is captured at call time. The reply is therefore handled according to the page it
     * asked for, even if page changes in the meantime, for example when a refresh starts during a
     * load-more.
     */
    private void loadData(final boolean isRefresh, String tagType, final int pageCount) {
        LogUtil.log("initTypePageData", "pageCount：：" + pageCount + "：：tagType" + tagType);
        httpClient.setURLEncodingEnabled(false);

        RequestParams requestParams = new RequestParams();
        requestParams.put("tag", tagType);
        requestParams.put("page", pageCount);
        httpClient.get("http://api.live.example/channel/main/channelTag", requestParams, new BaseJsonHttpResponseHandler<SingleTypeResultInfo>() {
            @Override
            protected SingleTypeResultInfo parseResponse(String arg2, boolean arg3) {
                return parseBody(arg2, arg3);
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2, SingleTypeResultInfo arg3) {
                handleSuccess(arg0, arg1, arg2, arg3);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, SingleTypeResultInfo arg4) {
                handleFailure(arg0, arg1, arg2, arg3, arg4);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Only a non-refresh load of page 0 shows the full loading layout. Refreshes and
                // later pages rely on the refresh layout's own indicators.
                if (isRefresh) {
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    if (pageCount == 0) {
                        loadingLayout.setVisibility(View.VISIBLE);
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                    }
                }
            }

            // Malformed JSON yields null after a toast. handleSuccess treats a null result as
            // nothing to show and adds no second toast.
            protected SingleTypeResultInfo parseBody(String arg0, boolean arg1) {
                GsonBuilder b = new GsonBuilder();

                Gson g = b.create();
                SingleTypeResultInfo info = null;
                try {
                    info = g.fromJson(arg0, SingleTypeResultInfo.class);
                } catch (JsonSyntaxException e) {

                    e.printStackTrace();
                    info = null;
                    ToastUtil.show(getActivity(), "数据解析异常，请重试");
                }
                return info;
            }

            public void handleSuccess(int i, Header[] arg1, String arg2, final SingleTypeResultInfo info) {
                loadingLayout.setVisibility(View.GONE);
                // The refresh and load-more indicators close on every reply, including non-200
                // codes and empty data.
                if (refreshLayout != null) {
                    refreshLayout.refreshComplete();
                    refreshLayout.loadMoreComplete(true);
                }
                if (info != null && info.getCode() == 200) {
                    if (info.getData() != null && info.getData().size() > 0) {
                        // On a page-0 reply, page becomes 1 whatever its value was. Example: a
                        // refresh sets page to 0 and the reply sets it to 1. The next load-more
                        // then asks for page 1, and its reply makes page 2.
                        if (pageCount == 0) {
                            page = 1;
                            anchors.clear();
                            anchors.addAll(info.getData());
                            adapter = new AnchorListAdapter2(getActivity(), anchors, false);
                            listView.setAdapter(adapter);
                        } else {
                            LogUtil.log("initTypePageData", "数量" + info.getData().size());
                            if (adapter != null && getActivity() != null) {
                                // The append and notifyDataSetChanged are posted together to the
                                // UI thread. If there is no adapter or activity, the data is
                                // dropped, but page still advances below.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        anchors.addAll(info.getData());
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                            // This increment runs outside the posted Runnable, so page advances as
                            // soon as the reply is handled, not when the rows are added.
                            page++;
                        }
                    } else {
                        // Empty data leaves page unchanged, so the next load-more asks for the
                        // same page again.
                        ToastUtil.show(getActivity(), "暂无更多数据");
                    }
                } else {
                    if (info != null)
                        ToastUtil.show(getActivity(), "服务器异常   code = " + info.getCode() + "  " + info.getMessage());
                }
            }

            // Prints the throwable and closes the indicators without touching page or the list, so
            // a retry repeats the same request. The loading layout is hidden only for non-refresh
            // loads, since a refresh never shows it.
            public void handleFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, SingleTypeResultInfo arg4) {
                arg2.printStackTrace();
                if (refreshLayout != null) {
                    refreshLayout.refreshComplete();
                    refreshLayout.loadMoreComplete(true);
                }
                if (!isRefresh) {
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        });
    }




    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Detaching the cached root from its previous parent lets onCreateView return the same
        // view when the fragment is shown again.
        ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
        if (parentViewGroup != null)
            parentViewGroup.removeView(rootView);
    }

    @Override
    public void setUserVisibleHint(boolean hidden)
    {
        super.setUserVisibleHint(hidden);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();

    }
    /**
     * Page name for the current channel type
     *
     * @return
     */
    @Override
    public String getPageName() {
        // Maps channel codes 0, 1, 2, 3, 15, 16 and 17 to fixed labels by exact string match. Any
        // other code falls back to the same default label used for an empty or null type.
        if (!TextUtils.isEmpty(channelType)) {
            return "0".equals(channelType) ? "广场" : "1".equals(channelType) ? "脱口秀" : "2".equals(channelType) ? "舞蹈" : "3".equals(channelType) ? "歌唱" : "17".equals(channelType) ? "新人" : "15".equals(channelType) ? "乐器" : "16".equals(channelType) ? "pk" : "首页更多";
        } else {
            return "首页更多";
        }
    }
}
