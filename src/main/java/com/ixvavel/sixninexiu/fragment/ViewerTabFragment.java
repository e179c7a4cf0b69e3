/*
 * Keeps the audience list of a game room. loadViewers replaces it with the server's first page,
 * and join, leave and kick messages then add or remove single users. The viewers list is owned
 * here and shared with ViewerListAdapter, which is built either in onCreateView or on the first
 * join, whichever comes first, and reused afterwards. setListener must come before loadViewers,
 * because the room id is read from the listener.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.ViewerListAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.MBUserBaseResult;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.FaceHost;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏房"观众"页：房间观众列表，进房时从服务器取，之后随进房/离房/踢出消息增删。
 */
public class ViewerTabFragment extends Fragment {

    private FaceHost listener;
    /**
     * Final and only changed in place with clear and addAll, so the adapter's reference to it
     * stays valid.
     */
    private final List<UserBase> viewers = new ArrayList<UserBase>();
    private ViewerListAdapter adapter;
    private ListView listView;

    public void setListener(FaceHost listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ns_live_audience_listview, container, false);
        listView = (ListView) view.findViewById(R.id.listview);
        // Reusing the adapter across view recreation keeps the audience gathered so far.
        if (adapter == null) {
            adapter = new ViewerListAdapter(getActivity(), viewers);
        }
        listView.setAdapter(adapter);
        return view;
    }

    /**
     * 取房间观众列表
     */
    public void loadViewers() {
        SignedHttpClient client = new SignedHttpClient();
        // Parameters are sent as given, without URL encoding by this client.
        client.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("rid", listener.getRoomId());
        params.put("os", "1");
        // Only page 0 is requested, so the list holds just the server's first page.
        params.put("page", 0);
        if (NineShowApplication.mUserBase != null)
            params.put("token", NineShowApplication.mUserBase.getToken());
        client.get("http://api.liveroom.example/live/userlist/getLiveRoomUserList", params,
                new BaseJsonHttpResponseHandler<MBUserBaseResult>() {
                    @Override
                    protected MBUserBaseResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        // Malformed JSON gives null, which onSuccess ignores.
                        try {
                            return new Gson().fromJson(rawJsonData, MBUserBaseResult.class);
                        } catch (JsonSyntaxException e) {
                            return null;
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, MBUserBaseResult response) {
                        // Only a 200 reply with a user list replaces the viewers; any other reply
                        // leaves the current list untouched.
                        if (response != null && response.getCode() == 200 && response.getData() != null
                                && response.getData().getUser() != null) {
                            viewers.clear();
                            viewers.addAll(response.getData().getUser());
                            // Without an adapter the data stays in the list and shows once
                            // onCreateView attaches one.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, MBUserBaseResult response) {
                    }
                });
    }

    /** 用户进房 */
    public void addViewer(ChatMessage message) {
        // Building the adapter here lets joins be recorded before onCreateView, which then reuses
        // this adapter.
        if (adapter == null) {
            adapter = new ViewerListAdapter(getActivity(), viewers);
        }
        adapter.addViewer(message);
    }

    /** 用户离房 */
    public void removeViewer(ChatMessage message) {
        // A leave removes the message's own uid, while a kick removes its target, dstuid.
        removeUser(message.getUid());
    }

    /** 用户被踢出房间 */
    public void onViewerKicked(ChatMessage message) {
        removeUser(message.getDstuid());
    }

    /**
     * With an adapter the removal goes through it; without one only the first entry with that uid
     * is removed from the list directly.
     */
    private void removeUser(long uid) {
        if (adapter != null) {
            adapter.removeViewer(uid);
        } else {
            for (int i = 0; i < viewers.size(); i++) {
                if (viewers.get(i).getUid() == uid) {
                    viewers.remove(i);
                    return;
                }
            }
        }
    }
}
