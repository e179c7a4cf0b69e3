/*
 * Shows a paged list of the rooms the user manages, fetched from the getManagerRoom endpoint and
 * driven by a pull-to-refresh layout. onCreateView builds the view once and starts a first
 * refresh. Pull-down calls loadManagerRooms with refresh true and page 1, and pull-up calls it
 * with the shared page counter. Each reply is parsed with Gson and routed to handleSuccess or
 * handleFailure, which update the rooms list, the adapter, the page counter and the empty-state
 * view.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.ixvavel.sixninexiu.adapter.ManagerRoomAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.MyManagerRoomInfo;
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

public class ManagerRoomFragment extends ReceiverFragment {

    private View rootView;
    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    /**
     * Rows shown by the list; on a refresh with results this field is replaced by the list from
     * the response rather than refilled.
     */
    private List rooms = new ArrayList();
    private ManagerRoomAdapter adapter;
    /**
     * Next page to request on load-more. A refresh resets it to 1, and it is incremented only
     * after a page that returned rows: a refresh of page 1 with rows leaves it at 2, and a
     * following non-empty load-more requests 2 and leaves 3.
     */
    private int page = 1;
    private LinearLayout noDataLayout;
    private TextView noDataTips;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is cached in rootView, so when the fragment's view is recreated the same
        // hierarchy is returned and no new request is started.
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
                    // Load-more passes the current counter; if a load-more reply arrives while no
                    // adapter exists yet, the counter does not move and the same page is asked for
                    // again next time.
                    loadManagerRooms(false,page);
                }
            });
            refreshLayout.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    loadManagerRooms(true,1);

                }
            });
            loadManagerRooms(true,1);
        }


        return rootView;
    }

    private void loadManagerRooms(final boolean refresh , int pageNum) {

        // A refresh always asks for page 1, whatever pageNum was passed, and resets the counter
        // before the reply arrives.
        if (refresh){
            page = 1;
            pageNum = 1;
        }
        SignedHttpClient client = new SignedHttpClient();
        RequestParams params = new RequestParams();
        params.put("page",pageNum);
        client.get("https://api.liveshow.example/ucenter/usermanager/getManagerRoom", params, new BaseJsonHttpResponseHandler<MyManagerRoomInfo>() {

            @Override
            protected MyManagerRoomInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return parseManagerRoomInfo(rawJsonData, isFailure);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, MyManagerRoomInfo response) {
                handleFailure(statusCode, headers, throwable,rawJsonData,response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,  MyManagerRoomInfo response) {
                handleSuccess(statusCode, headers, rawJsonResponse, response);
            }

            @Override
            public void onStart() {
                super.onStart();
            }
            public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse,  MyManagerRoomInfo response) {

                // Both spinners are stopped first so that no branch below leaves the layout
                // refreshing; load-more is re-enabled here and only turned off again when an empty
                // page comes back.
                if ( refreshLayout != null ){
                    refreshLayout.refreshComplete();
                    refreshLayout.loadMoreComplete(true);
                }
                if ( response != null && 200 == response.getCode() ){
                    // A 200 reply whose data or list is null changes nothing beyond stopping the
                    // spinners.
                    if ( response.getData() != null && response.getData().getList() != null ){
                        if (response.getData() != null && response.getData().getList().size() == 0 ){
                            ToastUtil.show(getActivity(),"暂没有更多数据");
                            if (refreshLayout != null){
                                // no further pages
                                refreshLayout.loadMoreComplete(false);
                            }
                            // An empty first page means the user manages no rooms, so the list is
                            // cleared and the empty-state view shown; an empty later page only
                            // means the end was reached, so the rows already loaded stay visible.
                            if (refresh){
                                rooms.clear();
                                if (adapter != null){
                                    adapter.notifyDataSetChanged();
                                }
                                getBroadcastManager();
                            }else{
                                noDataLayout.setVisibility(View.GONE);
                            }
                        }else{
                            if (refresh){
                                page ++;
                                rooms.clear();
                                // A fresh adapter is built over the new list on each successful
                                // refresh, which also covers the case where no adapter existed
                                // yet.
                                rooms = response.getData().getList();
                                adapter = new ManagerRoomAdapter(getContext(),rooms);
                                listView.setAdapter(adapter);
                            }else{
                                if (adapter != null){
                                    page++;
                                    rooms.addAll(response.getData().getList());
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }else{
                    // Non-200 or unparsed replies: with rooms already loaded the list is kept, and
                    // the server code and message are toasted when a response object exists; with
                    // nothing loaded the empty-state view is shown.
                    if (rooms != null && rooms.size() > 0){
                        noDataLayout.setVisibility(View.GONE);
                        if (response != null){
                            ToastUtil.show(getActivity(), "服务器异常   code = " + response.getCode() + "  " + response.getMessage());
                        }
                    }else{
                        getBroadcastManager();
                    }
                }


            }

            public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, MyManagerRoomInfo errorResponse) {

                // A network or HTTP failure shows the empty-state view even if rooms were already
                // listed.
                if ( refreshLayout != null ){
                    refreshLayout.refreshComplete();
                    refreshLayout.loadMoreComplete(true);
                }
                ToastUtil.show(getActivity(),"获取列表失败,请重试!");
                getBroadcastManager();
            }


            // Malformed JSON is logged and toasted and yields null, and a null response is handled
            // by the non-200 branch of handleSuccess.
            protected MyManagerRoomInfo parseManagerRoomInfo(String rawJsonData, boolean isFailure) throws Throwable {

                Gson gson = new GsonBuilder().create();
                MyManagerRoomInfo info = null;
                try {
                    info = gson.fromJson(rawJsonData , MyManagerRoomInfo.class);
                }catch ( JsonSyntaxException ex){
                    ex.printStackTrace();
                    ToastUtil.show(NineShowApplication.applicationContext,"数据解析异常，请重试");
                }
                return info;
            }
        });
    }

    /**
     * Shows the empty-state view with a fixed message saying the user manages no rooms yet.
     */
    private void getBroadcastManager() {

        noDataLayout.setVisibility(View.VISIBLE);
        noDataTips.setText("还木有管理的直播间,多互动早日当上管理员吧!");

    }
}
