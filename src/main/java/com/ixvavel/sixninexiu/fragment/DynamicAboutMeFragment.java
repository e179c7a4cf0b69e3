/*
 * Shows a list of DynamicAboutMeInfo entries fetched from the server, under a title bar whose left
 * button closes the activity. On first view creation it reads a uid from the host activity's
 * intent extras, finds its views and sends one GET request, and Gson parses the JSON reply into a
 * DynamicAboutMeInfoResult. A reply with code 200 and non-null data builds a new adapter and
 * becomes dynamicList. Later refresh broadcasts that carry a dynamicid remove the matching entries
 * from that list. The root view is cached in a field and reused, so the request runs once per
 * fragment instance.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.DynamicAboutMeAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.DynamicAboutMeInfo;
import com.ixvavel.sixninexiu.bean.DynamicAboutMeInfoResult;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.AppInitHelper;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 动态消息列表
 */
public class DynamicAboutMeFragment extends BaseFragment {
    private String uid = "";
    private View rootView;
    private View noDataView, loadingView;
    private AppInitHelper imageHelper;
    private TextView titleView;
    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    private DynamicAboutMeAdapter adapter;
    /**
     * Holds the entries currently shown; it is replaced by the server's list on success and pruned
     * by onReceive.
     */
    private List<DynamicAboutMeInfo> dynamicList = new ArrayList<DynamicAboutMeInfo>();
    /**
     * Collects the entries matched in onReceive so they are removed after the loop ends, not while
     * it is still indexing the list.
     */
    private List<DynamicAboutMeInfo> removedList = new ArrayList<DynamicAboutMeInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call builds the view and sends the request; later calls return the same
        // rootView, which onDestroyView detached from its old parent.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            if (getActivity() != null) {
                Bundle extra = getActivity().getIntent().getExtras();
                // Without extras, uid falls back to the empty string; a Bundle that lacks the
                // "uid" key yields null here.
                if(extra != null)
                    uid = extra.getString("uid");
                else
                    uid = "";
            }
            imageHelper = AppInitHelper.getInstance();
            refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
            listView = (ListView) rootView.findViewById(R.id.subscribe_list);
            noDataView = rootView.findViewById(R.id.no_data);
            loadingView = rootView.findViewById(R.id.loading_layout);
            refreshLayout.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // Answering false to every check keeps the frame from starting a pull refresh,
                    // so onRefreshBegin has nothing to do.
                    return false;
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {

                }
            });
            initTitleBar(rootView);
            // This must come after the view lookups above, because the request callbacks show and
            // hide loadingView and noDataView.
            bindBackButton();
        }
        return rootView;
    }

    @Override
    public boolean shouldRegisterReceiver() {
        return true;
    }

    @Override
    public void addFilterActions(IntentFilter filter) {
        // onReceive compares against this same action string, so the two must stay identical.
        filter.addAction("android.dynamic.square.refersh");
    }

    @Override
    public void onReceive(String action, int resultCode, Bundle bundle) {
        // No entry can be removed before the first successful load has created the adapter, and 0
        // is the default for a missing dynamicid, so each of these cases returns early.
        if (bundle == null) {
            return;
        }
        if (adapter == null) {
            return;
        }

        long dynamicid = bundle.getLong("dynamicid", 0);
        if (dynamicid == 0) {
            return;
        }
        if ("android.dynamic.square.refersh".equals(action)) { //动态刷新时移除对应条目
            // Example: if the entries have ids 5, 7 and 5 and the broadcast carries 5, both id-5
            // entries are collected and removeAll leaves only the id-7 entry.
            for (int i = 0; dynamicList.size() > 0 && i < dynamicList.size(); i++) {
                if (dynamicid == dynamicList.get(i).getDynamicInfo()
                        .getDynamicid()) {
                    removedList.add(dynamicList.get(i));
                }
            }
            dynamicList.removeAll(removedList);
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetInvalidated();
        }

    }

    @Override
    protected View createView(LayoutInflater inflater) {
        // Supplies the layout whose ids onCreateView looks up; the null root means no parent
        // layout params are applied when it is inflated.
        return inflater.inflate(R.layout.ns_subscribe_layout, null);
    }

    private void initTitleBar(View rootView) {
        titleView = (TextView)rootView.findViewById(R.id.title);
        titleView.setText("动态消息");
        // Finishing is skipped when the fragment is detached and getActivity returns null.
        rootView.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null){
                    getActivity().finish();
                }
            }
        });
        rootView.findViewById(R.id.title_bottom_splite_view).setVisibility(View.VISIBLE);
    }

    private void bindBackButton() {
        SignedHttpClient client = new SignedHttpClient();
        RequestParams params = new RequestParams();
        // The token is added only when a logged-in user object exists, so a request without one
        // carries only the uid.
        params.put("uid", uid);
        if(NineShowApplication.mUserBase != null)
            params.put("token", NineShowApplication.mUserBase.getToken());
        String url = "https://api.showapp.example/dynamic/dynamic/getWarnCommentList";
        client.get(url, params, new BaseJsonHttpResponseHandler<DynamicAboutMeInfoResult>() {
            @Override
            protected DynamicAboutMeInfoResult parseResponse(String rawJsonData, boolean isFailure) {
                LogUtil.log("DynamicAboutMeFragment", "rawJsonData" + rawJsonData);
                Gson gson = new GsonBuilder().create();
                DynamicAboutMeInfoResult homeInfoResult;
                // A malformed body shows a toast and becomes a null result, so onSuccess receives
                // null and does nothing more than hide the views.
                try {
                    homeInfoResult = gson.fromJson(rawJsonData,
                            DynamicAboutMeInfoResult.class);
                } catch (JsonSyntaxException e) {
                    homeInfoResult = null;
                    e.printStackTrace();
                    ToastUtil.show(getActivity() , "数据解析异常，请重试");
                }
                return homeInfoResult;
            }

            @Override
            public void onStart() {
                super.onStart();
                // The loading view stays visible while the request is in flight; onSuccess and
                // onFailure both hide it again.
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, DynamicAboutMeInfoResult response) {
                noDataView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                // Only code 200 with non-null data replaces the list; a 200 with null data keeps
                // what was shown, and any other code shows the server's code and message.
                if(response != null && response.getCode() == 200){
                    if(response.getData() != null){
                        // The old list is cleared first, then the adapter is built from
                        // response.getData(), and that same data becomes dynamicList.
                        dynamicList.clear();
                        adapter = new DynamicAboutMeAdapter(getActivity(), imageHelper, response.getData());
                        listView.setAdapter(adapter);
                        dynamicList = response.getData();
                    }
                }else{
                    // A null response gets no toast here; a parse failure was already reported by
                    // parseResponse.
                    if(response != null)
                        ToastUtil.show(getActivity() , "服务器异常   code = " + response.getCode() + "  " + response.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, DynamicAboutMeInfoResult errorResponse) {
                // Failure only hides the loading view; noDataView is left as it was and no message
                // is shown.
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the cached rootView lets the next onCreateView put it into a new container
        // without raising Android's "child already has a parent" error.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }

    }
}
