/*
 * Builds one page of the PK ranking. It inflates the given layout, wires the list to an empty view
 * and a pull-to-refresh frame, and loads ranks once in the constructor and again on each pull.
 * Each load fetches the rank endpoint, parses the reply with Gson and copies either this week's or
 * last week's list into items, which the inner adapter reads for every row. The page view is built
 * once and returned by getView.
 */
package com.ixvavel.sixninexiu.common.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.PKRank;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * PK 排行榜的一页（PK 面板里的本周 / 上周榜）：加载 getPkRank，按 type 显示本周（1）或上周（2）的主播。
 */
public class RankingPageBuilder {
    /**
     * Chooses which part of the response fills the page; any value other than LAST_WEEK reads this
     * week.
     */
    public static final int THIS_WEEK = 1;
    public static final int LAST_WEEK = 2;

    private final Context context;
    private final int type;
    private final View view;
    private final ListView listView;
    private final View emptyView;
    private final PtrClassicFrameLayout refreshLayout;
    /**
     * Rows shown by the adapter, replaced as a whole on each successful load.
     */
    private final List<PKRank.PkRankInfo> items = new ArrayList<PKRank.PkRankInfo>();
    private final RankAdapter adapter = new RankAdapter();

    public RankingPageBuilder(Context context, int layoutId, int type) {
        this.context = context;
        this.type = type;
        view = LayoutInflater.from(context).inflate(layoutId, null);
        listView = (ListView) view.findViewById(R.id.listview);
        emptyView = view.findViewById(R.id.tv_pk_record_list_empty);
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrpFrameLayout);
        listView.setAdapter(adapter);
        // The empty view shows whenever items is empty, including before the first response.
        listView.setEmptyView(emptyView);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                load();
            }
        });
        // The first load starts here, so the layout must already hold the listview, empty-view and
        // refresh-frame ids used above.
        load();
    }

    public View getView() {
        return view;
    }

    private void load() {
        SignedHttpClient client = new SignedHttpClient();
        // URL encoding is switched off on the client; the request carries no parameters.
        client.setURLEncodingEnabled(false);
        client.get("http://api.liveshow.example/live/roompk/getPkRank", new RequestParams(),
                new BaseJsonHttpResponseHandler<PKRank>() {
                    @Override
                    protected PKRank parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        // Malformed JSON yields null instead of a failure, so it reaches onSuccess
                        // and is ignored there.
                        try {
                            return new GsonBuilder().create().fromJson(rawJsonData, PKRank.class);
                        } catch (JsonSyntaxException e) {
                            return null;
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, PKRank response) {
                        // The refresh indicator is stopped on every outcome, including replies
                        // that are ignored.
                        refreshLayout.refreshComplete();
                        // Only code 200 with data replaces the rows; any other reply leaves the
                        // previous list on screen.
                        if (response != null && response.getCode() == 200 && response.getData() != null) {
                            List<PKRank.PkRankInfo> list = type == LAST_WEEK ? response.getData().getPreweek()
                                    : response.getData().getThisweek();
                            items.clear();
                            // A missing week list clears the page instead of keeping old rows.
                            if (list != null) {
                                items.addAll(list);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                            PKRank errorResponse) {
                        // A failure keeps the current rows and only shows a toast.
                        refreshLayout.refreshComplete();
                        ToastUtil.show(context, "网络连接超时，请重试");
                    }
                });
    }

    /**
     * Reads items directly; items changes only in onSuccess, which then calls
     * notifyDataSetChanged.
     */
    private class RankAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, since rows have no stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and every field is set again below so nothing from an
            // earlier row stays.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.pk_ranking_list_item, parent, false);
            }
            // The rank shown is position plus one, so the server's order decides the ranking.
            // Price and win count are put into string resources.
            PKRank.PkRankInfo info = items.get(position);
            ((TextView) convertView.findViewById(R.id.tv_pk_ranking_item_ranking)).setText("" + (position + 1));
            ((TextView) convertView.findViewById(R.id.tv_pk_ranking_item_nickname)).setText(info.getNickname());
            ((TextView) convertView.findViewById(R.id.tv_pk_ranking_item_pk_values)).setText(
                    context.getString(R.string.pk_ranking_list_pk_values, "" + info.getPrice()));
            ((TextView) convertView.findViewById(R.id.tv_pk_ranking_item_win_num)).setText(
                    context.getString(R.string.pk_ranking_list_win_num, "" + info.getWinnum()));
            NineShowApplication.displayImage((CircularImageView) convertView.findViewById(R.id.civ_pk_ranking_item_avatar),
                    info.getHeadimage());
            return convertView;
        }
    }
}
