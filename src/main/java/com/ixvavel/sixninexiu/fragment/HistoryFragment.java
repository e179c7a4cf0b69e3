/*
 * Lists the anchors the user recently viewed, fetched again from a history endpoint every time the
 * fragment resumes. onCreateView builds the list once, and onResume calls loadHistory. Its handler
 * passes the returned list to showList, which fills or updates a ReadAnchorAdapter or shows an
 * empty-state message; for signed-out users that message opens the login screen. firstLoad limits
 * the loading view to the first request. The adapter listener must be supplied through
 * setAdapterListener before the first non-empty result, since it is attached only when the adapter
 * is created.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.ReadAnchorAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.ReadAnchorInfo;
import com.ixvavel.sixninexiu.bean.ReadResultInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ixvavel.sixninexiu.login.LoginActivity;

import java.util.List;

import org.apache.http.Header;

/**
 * Browsing history list. Pull-to-refresh is disabled, and the list is reloaded each time onResume() runs.
 */
public class HistoryFragment extends ReceiverFragment {

    private View rootView;

    private PtrClassicFrameLayout refreshLayout;
    private ListView subscribeList;
    private ReadAnchorAdapter adapter;
    private View noDataView;
    private TextView noDataText;
    private SpannableStringBuilder hintText;
    /**
     * True until the first response or failure arrives; only that first request shows the loading
     * view.
     */
    private boolean firstLoad = true;
    private ReadAnchorAdapter.ReadAnchorAdapterListener adapterListener;
    private View loadingView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused; onDestroyView detaches it so it can be returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ns_subscribe_layout, null);
            initViews(rootView, inflater);
        }
        return rootView;
    }

    private void initViews(View rootView, LayoutInflater inflater) {

        noDataView = rootView.findViewById(R.id.no_data);
        noDataText = (TextView) noDataView.findViewById(R.id.no_data_text);
        loadingView = rootView.findViewById(R.id.loading_layout);
        // The layout's own title bar is hidden and its shadow line shown in this screen.
        rootView.findViewById(R.id.title_bar).setVisibility(View.GONE);
        rootView.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);

        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
        subscribeList = (ListView) rootView.findViewById(R.id.subscribe_list);
        View view = inflater.inflate(R.layout.title_bottom_splite_view_layout, null);
        // The divider header takes list position 0, so adapter item n sits at list position n+1.
        subscribeList.addHeaderView(view);
        // Universal Image Loader pauses image loading while the list is touch-scrolled (true) but
        // keeps loading during a fling (false).
        subscribeList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false, null));
        refreshLayout.setPtrHandler(new PtrHandler() {
            //禁止下拉刷新
            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame,
                                             final View content, final View header) {
                // Because the pull never starts, onRefreshBegin has no work; reloading comes only
                // from onResume.
                return false;
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {

            }
        });
    }


    private void showList(List<ReadAnchorInfo> data) {

        // Null and empty lists are treated alike: signed-out users get a tappable hint, signed-in
        // users get plain text and lose any earlier login click handler.
        if (data == null || data.size() == 0) {
            if (NineShowApplication.mUserBase == null) {
                noDataView.setVisibility(View.VISIBLE);
                hintText = new SpannableStringBuilder("暂无浏览信息，请登录");
                // Colors characters 7 up to 10 of the 10-character hint, the closing 请登录 (log in)
                // part; the start index must move if the text changes.
                hintText.setSpan(new ForegroundColorSpan(rootView.getResources().getColor(R.color.public_selece_textcolor)), 7,
                        "暂无浏览信息，请登录".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                noDataText.setText(hintText);
                noDataView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                });
            } else {
                noDataText.setText("暂无浏览信息");
                noDataView.setVisibility(View.VISIBLE);
                noDataView.setOnClickListener(null);
            }
        } else {
            noDataView.setVisibility(View.GONE);
            // The first non-empty result creates the adapter and attaches adapterListener; later
            // results reuse it, so a listener set afterwards is never attached.
            if (adapter == null) {
                adapter = new ReadAnchorAdapter(data, rootView.getContext());
                subscribeList.setAdapter(adapter);
                adapter.setListener(adapterListener);
            } else {
                adapter.setData(data);
                adapter.notifyDataSetChanged();
            }

        }
    }

    private void loadHistory() {
        SignedHttpClient client = new SignedHttpClient();
        // URL encoding is turned off for this client, and the request carries no parameters.
        client.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        client.get("http://api.liveroom.example/channel/mobileuser/getHistoryList", params, new BaseJsonHttpResponseHandler<ReadResultInfo>() {
            @Override
            public void onStart() {
                super.onStart();
                if (firstLoad) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected ReadResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                ReadResultInfo info = null;
                try {
                    info = gson.fromJson(rawJsonData, ReadResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();

                }
                return info;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ReadResultInfo response) {

                // firstLoad is cleared by the first response of either kind, so later reloads from
                // onResume run without the loading view.
                if (firstLoad) {
                    loadingView.setVisibility(View.GONE);
                    firstLoad = false;
                }
                // A parse failure or null data leaves the list as it was; an empty list reaches
                // showList and shows the empty state.
                if (response != null && response.getData() != null) {
                    showList(response.getData());

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ReadResultInfo errorResponse) {

                if (firstLoad) {
                    loadingView.setVisibility(View.GONE);
                    firstLoad = false;
                }
                ToastUtil.show(getActivity(), "网络异常");
                // On failure the empty state is shown, with the login hint when signed out, after
                // a network-error toast.
                showList(null);

                throwable.printStackTrace();
            }
        });

    }

    /**
     * 更新指定主播关注状态
     *
     * @param artistId
     * @param isSubscribe
     */
    public void updateSubscribeState(int artistId, boolean isSubscribe) {
        // Needs a non-empty list to have been shown already, since adapter is created only then.
        // Only the first entry whose artist uid equals artistId is changed before the list is
        // redrawn.
        List<ReadAnchorInfo> list = adapter.getData();
        for (ReadAnchorInfo info : list) {
            if (info.getArtistuid() == artistId) {
                info.setIssubscribe(isSubscribe);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void setAdapterListener(ReadAnchorAdapter.ReadAnchorAdapterListener listener) {
        this.adapterListener = listener;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
       refreshHistory();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public String getPageName() {
        return "个人中心历史";
    }

    @Override
    public void setUserVisibleHint(boolean flag) {
        super.setUserVisibleHint(flag);
    }

    private void refreshHistory() {
            loadHistory();
    }
}
