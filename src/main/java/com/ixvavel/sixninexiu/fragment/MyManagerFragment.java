/*
 * Lists the managers the current user has appointed, page by page, from the myManager endpoint,
 * and lets a manager be removed from a row. onCreateView builds the view once and starts a
 * refresh; pull-down reloads page 1 and pull-up requests the shared page counter. loadManagers
 * opens a loading dialog, clears the list in onStart on a refresh, and routes the parsed reply to
 * handleSuccess or handleFailure. The adapter reports removals back through onRemoveManager, which
 * asks the user to confirm, posts to delManager and, on success, refreshes the list again.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.ManagerListAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.MyManagerInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.constant.AppConstants;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyManagerFragment extends ReceiverFragment implements ManagerListAdapter.OnManagerActionListener{

    private View rootView;
    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    /**
     * Rows backing the list; on a refresh with results this field is replaced by the response's
     * own list.
     */
    private List managers = new ArrayList();
    private ManagerListAdapter adapter;
    /**
     * Holds only the dialog from the latest loadManagers call, because each call creates a new
     * one; onDestroy and the response handlers dismiss only this one.
     */
    private Dialog loadingDialog;
    /**
     * Next page for load-more. It starts at 0, but the first load asks for page 1 explicitly and
     * onStart sets it to 1 on every refresh; a refresh with rows leaves it at 2, and each
     * non-empty load-more adds one.
     */
    private int page = 0;
    private LinearLayout noDataLayout;
    private TextView noDataTips;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The hierarchy is inflated once and reused when the view is recreated, so no second
        // initial request is made.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_guard_me_layout,container,false);
            listView = (ListView) rootView.findViewById(R.id.guard_me_list);
            noDataLayout = (LinearLayout) rootView.findViewById(R.id.no_data);
            noDataTips = (TextView) rootView.findViewById(R.id.no_data_tips);
            refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
            refreshLayout.setLoadMoreEnable(true);
            refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
                @Override
                public void loadMore() {
                    loadManagers(false,page);
                }
            });
            refreshLayout.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    loadManagers(true,1);
                }
            });
            loadManagers(true,1);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a loading dialog that is still showing from outliving the fragment
        // when no reply has arrived yet.
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    private void loadManagers(final boolean refresh , final int pageNum) {
        // A dialog is created on every call, but onStart shows it only on a refresh, so load-more
        // runs without one.
        loadingDialog = CommonUtils.createLoadingDialog(getActivity(),"加载中..",true);
        SignedHttpClient client = new SignedHttpClient();
        RequestParams params = new RequestParams();
        params.put("page",pageNum);
        client.get("https://api.liveshow.example/ucenter/usermanager/myManager", params, new BaseJsonHttpResponseHandler<MyManagerInfo>() {

            @Override
            protected MyManagerInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return parseManagerInfo(rawJsonData, isFailure);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, MyManagerInfo response) {
                handleFailure(statusCode, headers, throwable,rawJsonData,response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,  MyManagerInfo response) {
                handleSuccess(statusCode, headers, rawJsonResponse, response);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Clearing happens when the request starts, so on a refresh the old rows vanish
                // before the reply arrives; the page reset sits inside the null check on managers.
                if (refresh){
                    loadingDialog.show();
                    if (managers != null){
                        managers.clear();
                        if (adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                        page = 1;
                    }
                }
            }
            public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse,  MyManagerInfo response) {

                // The spinners and the dialog are stopped first so that no branch below leaves
                // them running; load-more is re-enabled on each reply.
                if ( refreshLayout != null ){
                    refreshLayout.refreshComplete();
                    refreshLayout.loadMoreComplete(true);
                }
                if (loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                if ( response != null && 200 == response.getCode() ){
                    // An empty first page means there are no managers, so the empty-state view is
                    // shown; an empty later page keeps the loaded rows and hides that view.
                    // Load-more stays enabled after an empty page.
                    if (response.getData() == null || response.getData().getList().size() == 0 ){
                        ToastUtil.show(getActivity(),"暂没有更多数据");
                        if (refresh){
                            getBroadcastManager();
                        }else{
                            noDataLayout.setVisibility(View.GONE);
                        }
                    }else{

                        if (refresh){
                            page ++;
                            managers.clear();
                            managers = response.getData().getList();
                            // The fragment itself is passed to the adapter as its action listener,
                            // which is how removal requests reach onRemoveManager.
                            adapter = new ManagerListAdapter(getContext(),managers,MyManagerFragment.this);
                            listView.setAdapter(adapter);
                        }else{
                            if (adapter != null){
                                page++;
                                managers.addAll(response.getData().getList());
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }else{
                    // Any non-200 or null response ends with the empty-state view; the server code
                    // and message are toasted only when rows were already listed and a response
                    // object exists.
                    if (managers != null && managers.size() > 0){
                        if (response != null){
                            ToastUtil.show(getActivity(), "服务器异常   code = " + response.getCode() + "  " + response.getMessage());
                        }
                        getBroadcastManager();
                    }else{
                        getBroadcastManager();
                    }
                }


            }

            // Failures show the empty-state view regardless of any rows already listed.
            public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, MyManagerInfo errorResponse) {

                if ( refreshLayout != null ){
                    refreshLayout.refreshComplete();
                    refreshLayout.loadMoreComplete(true);
                }
                if (loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                ToastUtil.show(getActivity(),"获取管理员列表失败,请重试!");
                getBroadcastManager();
            }


            // Malformed JSON is logged and toasted through the application context and turned into
            // null, which handleSuccess sends down its non-200 branch.
            protected MyManagerInfo parseManagerInfo(String rawJsonData, boolean isFailure) throws Throwable {

                Gson gson = new GsonBuilder().create();
                MyManagerInfo info = null;
                try {
                    info = gson.fromJson(rawJsonData , MyManagerInfo.class);
                }catch ( JsonSyntaxException ex){
                    ex.printStackTrace();
                    ToastUtil.show(NineShowApplication.applicationContext,"数据解析异常，请重试");
                }
                return info;
            }
        });

    }
    /**
     * The empty-state text depends on whether the logged-in user is an anchor (getIs_anchor()
     * equal to 1): anchors are told they have no managers yet, and others that only anchors can
     * set managers.
     */
    private void getBroadcastManager() {
        noDataLayout.setVisibility(View.VISIBLE);
        if (NineShowApplication.mUserBase.getIs_anchor() == 1){
            noDataTips.setText("还么有管理员,快去封管理,帮您管理直播间吧!");
        }else{
            noDataTips.setText("您还不是主播,主播才能设置管理员!");
        }
    }


    /**
     * Does nothing if either value is empty or getActivity() is null. Otherwise it asks for confirmation
     * before any request is sent.
     */
    @Override
    public void onRemoveManager(final String uid, final String anchorName) {

        if ( !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(anchorName) && getActivity() != null){
            CommonUtils.showConfirmDialog(getActivity(), "您确定取消 " + anchorName + " 的管理吗?", AppConstants.DIALOG_TYPE_CONFIRM, new CommonUtils.ConfirmCallback() {
                @Override
                public void confirm(String checkBoxContent) {

                    // deleteManager runs only from the confirm callback; cancelling sends no
                    // request.
                    deleteManager(uid);
                }

                @Override
                public void cancle() {

                }
            });

        }
    }

    /**
     * Posts the target uid as dstuid and reads the reply as raw text with JSONObject rather than
     * through Gson.
     */
    private void deleteManager(String uid){
        SignedHttpClient client = new SignedHttpClient();
        RequestParams params = new RequestParams();
        params.put("dstuid", uid);
        client.post("https://api.liveshow.example/ucenter/usermanager/delManager", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtil.show(NineShowApplication.applicationContext, "操作失败");
            }
            @Override
            public void onSuccess(int i, Header[] headers, String rawJsonResponse) {

                JSONObject object = null;
                try {
                    object = new JSONObject(rawJsonResponse);
                    // A body without a code key shows nothing. A missing message key makes
                    // getString throw; the exception is caught and only logged, so even a 200
                    // reply then gives no toast and no reload.
                    if (object.has("code")) {
                        int code = object.optInt("code");
                        String message = object.getString("message");
                        if (code == 200) {
                            ToastUtil.show(NineShowApplication.applicationContext, "操作成功!");
                            // On success the list is reloaded from page 1 so that the removed
                            // manager no longer appears.
                            loadManagers(true,1);
                        } else {
                            if (TextUtils.isEmpty(message))
                                ToastUtil.show(NineShowApplication.applicationContext, "操作失败");
                            else
                                ToastUtil.show(NineShowApplication.applicationContext, "操作失败" + message);
                        }
                    }
                }catch (JSONException ex){
                    ex.printStackTrace();
                }
            }
        });
    }

}
