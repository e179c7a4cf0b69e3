/*
 * Shows the song requests for one room, fetched from the server with the room id given through
 * setRid. The view is inflated once and kept in rootView. bindViews wires pull-to-refresh and
 * creates the adapter, and getBroadcastManager is called when the activity is created and on every
 * pull to reload the whole list. Each response replaces the adapter's songs, and SongListAdapter
 * draws one row per song with its status, or a single placeholder row when the result is empty,
 * null or failed.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.SongEntity;
import com.ixvavel.sixninexiu.bean.SongListResultInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 点歌
 */
@SuppressLint("SimpleDateFormat")
public class SongListFragment extends ReceiverFragment {
    private View rootView;
    private ListView listView;
    private View loadingLayout;
    private PtrClassicFrameLayout refreshLayout;
    private SongListAdapter adapter = null;
    /**
     * Room id sent as the rid parameter; if setRid has not been called when a load starts, rid+""
     * sends the text "null".
     */
    private String rid;//房间号

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.log("-----onCreate------");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("-----onCreateView------");
        // The view is built once and reused when the fragment's view is recreated, so bindViews,
        // the refresh handler and the adapter are also set up only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ns_song_list_new,container,false);
            bindViews(rootView);
        }
        return rootView;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.log("-----onActivityCreated------");
        // INVISIBLE keeps the loading view's space; the request below then uses whatever rid is
        // set at this moment.
        loadingLayout.setVisibility(View.INVISIBLE);
        getBroadcastManager();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void bindViews(View v) {
        loadingLayout = v.findViewById(R.id.loading_layout);
        refreshLayout = (PtrClassicFrameLayout) v.findViewById(R.id.ptrpFrameLayout);
        listView = (ListView) v.findViewById(R.id.listview);

        // A pull reloads the whole list; handleSuccess and handleFailure both call refreshComplete
        // to end the pull.
        refreshLayout.setPtrHandler(new com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler(){

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                getBroadcastManager();
            }
        });
        // The adapter is created here but is attached to listView only when the first reply or
        // failure arrives.
        adapter = new SongListAdapter();
    }

    /**
     * Loads the full song list for rid in one request, with no paging; each reply replaces the
     * list instead of adding to it.
     */
    public void getBroadcastManager(){
        SignedHttpClient client = new SignedHttpClient();
        client.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("rid", rid+"");
        client.get("http://api.app.example/room/getSelectSongList", params, new BaseJsonHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, Object o) {
                handleFailure(i, headers, throwable, s, (SongListResultInfo) o);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s, Object o) {
                handleSuccess(i, headers, s, (SongListResultInfo) o);
            }

            @Override
            protected Object parseResponse(String s, boolean b) throws Throwable {
                return parseSongList(s, b);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            // Malformed JSON gives null, which handleSuccess ignores apart from ending the
            // refresh, so the previous list stays on screen.
            protected SongListResultInfo parseSongList(String responseBody, boolean b) throws Throwable{
                SongListResultInfo resultInfo = null;
                Gson gson = new GsonBuilder().create();
                try {
                    resultInfo = gson.fromJson(responseBody, SongListResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return resultInfo;
            }

            public void handleSuccess(int i, Header[] headers, String s, SongListResultInfo songListResultInfo){
                if (refreshLayout != null) {
                    refreshLayout.refreshComplete();
                }
                loadingLayout.setVisibility(View.GONE);
                // The data is passed on as is, so a 200 reply with null or empty data produces the
                // single placeholder row; a non-200 reply changes only the refresh and loading
                // state.
                if (songListResultInfo != null && songListResultInfo.getCode() == 200) {
                    if(listView.getAdapter() == null){
                        adapter.setSongs(songListResultInfo.getData());
                        listView.setAdapter(adapter);
                    }else{
                        adapter.setSongs(songListResultInfo.getData());
                    }



                }
            }

            // A failure clears the list to null so that the placeholder row appears; whether it
            // reads network failure or no data depends on connectivity at the time the row is
            // drawn.
            public void handleFailure(int i, Header[] headers, Throwable throwable, String s, SongListResultInfo songListResultInfo) {
                loadingLayout.setVisibility(View.GONE);
                ToastUtil.show(getActivity(), "网络连接超时，请重试");
                if (refreshLayout != null) {
                    refreshLayout.refreshComplete();
                }

                if(listView.getAdapter() == null){
                    adapter.setSongs(null);
                    listView.setAdapter(adapter);
                }else{
                    adapter.setSongs(null);
                }
            }
        });
    }



    /**
     * getCount reports 1 when songs is null or empty, so getView is asked for exactly one row and
     * draws the placeholder instead of a song.
     */
    class SongListAdapter extends BaseAdapter {

        List<SongEntity> songs = new ArrayList<SongEntity>();

        @Override
        public int getCount() {
            return songs == null || songs.size() == 0 ? 1 : songs.size();
        }

        @Override
        public Object getItem(int position) {
            return songs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled with a ViewHolder stored as the tag, so each branch below sets the
            // visibility of both the placeholder and the status area, since a reused row may have
            // been drawn by the other branch.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.ns_song_list_item_new, parent, false);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.originalText = (TextView) convertView.findViewById(R.id.original);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.statusText = (TextView) convertView.findViewById(R.id.status);
                holder.noDataLayout = convertView.findViewById(R.id.no_data);
                holder.noDataText = (TextView) convertView.findViewById(R.id.no_data_text);
                holder.statusLayout = (LinearLayout) convertView.findViewById(R.id.rl_song_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if(songs==null || songs.size() == 0){

                holder.noDataLayout.setVisibility(View.VISIBLE);
                holder.statusLayout.setVisibility(View.GONE);
                if(!CommonUtils.isNetworkAvailable(getActivity())){
                    holder.noDataText.setText(getResources().getString(R.string.net_fail));
                }else{
                    holder.noDataText.setText(getResources().getString(R.string.data_null));
                }
            }else{
                holder.noDataLayout.setVisibility(View.GONE);
                holder.statusLayout.setVisibility(View.VISIBLE);
                SongEntity song = songs.get(position);
                LogUtil.log("sch", "song.getSongname()="+song.getSongname());
                holder.nameText.setText(song.getSongname());
                // An empty original-artist field is shown as "佚名" (anonymous).
                holder.originalText.setText(song.getOriginal().equals("") ? "佚名":song.getOriginal());
                String status = song.getStatus();
                // Status "1" is shown as pending, "2" as agreed and "3" as refused, each with its
                // own background and text colour; other values set no status text.
                if("1".equals(status)){
                    holder.statusText.setText("待处理");
                    holder.statusText.setBackgroundResource(R.drawable.song_status_untreated);
                    holder.statusText.setTextColor(getResources().getColor(R.color.song_untreated));
                }else if("2".equals(status)){
                    holder.statusText.setText("已同意");
                    holder.statusText.setBackgroundResource(R.drawable.song_status_agree);
                    holder.statusText.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
                }else if("3".equals(status)){
                    holder.statusText.setText("已拒绝");
                    holder.statusText.setBackgroundResource(R.drawable.song_status_refuse);
                    holder.statusText.setTextColor(getResources().getColor(R.color.song_refuse));
                }
                holder.timeText.setText(song.getTime());
            }

            return convertView;
        }

        /**
         * Keeps the given list itself, which may be null, and redraws; getCount and getView handle
         * the null case.
         */
        public void setSongs(List<SongEntity> songs) {
            this.songs = null;
            this.songs = songs;
            this.notifyDataSetChanged();
        }

        public List<SongEntity> getSongs() {
            return songs;
        }
    }

    /**
     * Caches the row's views, which are looked up once when the row is inflated.
     */
    static class ViewHolder {
        TextView nameText;
        TextView originalText;
        TextView timeText;
        TextView statusText;
        View noDataLayout;
        TextView noDataText;
        private LinearLayout statusLayout;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    @Override
    public void setUserVisibleHint(boolean hidden) {
        super.setUserVisibleHint(hidden);
    }

    @Override
    public String getPageName() {
        return "已点歌列表";
    }

}
