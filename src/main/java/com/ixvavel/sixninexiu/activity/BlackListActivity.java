package com.ixvavel.sixninexiu.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单：列出我拉黑的用户，点“移除”把他移出黑名单。
 */
public class BlackListActivity extends BaseActivity {

    private static final String URL_BLACK_LIST = "http://api.liveshow.example/user/getBlackList";
    private static final String URL_DEL_BLACK = "http://api.liveshow.example/user/delBlack";

    /**
     * This is the single list shared by the adapter, the load and the removal. It changes only
     * inside response callbacks, each followed by showList.
     */
    private final List<UserBase> users = new ArrayList<UserBase>();
    private BlackListAdapter adapter;
    private TextView emptyText;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_blacklist);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setText("黑名单");
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyText = (TextView) findViewById(R.id.tv_nodata);
        ListView listView = (ListView) findViewById(R.id.listview);
        adapter = new BlackListAdapter();
        listView.setAdapter(adapter);
        loadBlackList();
    }

    private void loadBlackList() {
        RequestParams params = new RequestParams();
        // Only the first page is requested; no further pages are loaded here.
        params.put("page", 1);
        new SignedHttpClient().get(URL_BLACK_LIST, params, new ApiResultHandler(this, null) {
            @Override
            void onResult(JSONObject json) {
                JSONArray data = json.optJSONArray("data");
                // The list is cleared before adding, so a response replaces the old entries. If
                // the data array is missing, the list ends empty and the empty text appears.
                users.clear();
                if (data != null) {
                    // A TypeToken supplies the generic List<UserBase> type to Gson, because a
                    // class literal cannot carry the element type.
                    List<UserBase> list = new Gson().fromJson(data.toString(), new TypeToken<List<UserBase>>() {
                    }.getType());
                    users.addAll(list);
                }
                showList();
            }
        });
    }

    private void remove(final UserBase user) {
        RequestParams params = new RequestParams();
        params.put("uid", user.getUid());
        new SignedHttpClient().post(URL_DEL_BLACK, params, new ApiResultHandler(this, null) {
            @Override
            void onResult(JSONObject json) {
                // Removes the object captured for that row in getView, then refreshes the list,
                // which shows the empty text if this was the last user.
                users.remove(user);
                showList();
                ToastUtil.show(BlackListActivity.this, "已移出黑名单");
            }
        });
    }

    private void showList() {
        adapter.notifyDataSetChanged();
        // The empty-state text shows only when the list has zero users.
        emptyText.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class BlackListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through convertView, so every field below is set again on each
            // bind.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.blacklist_item, parent, false);
            }
            final UserBase user = users.get(position);
            ((TextView) convertView.findViewById(R.id.tv_nickname)).setText(user.getNickname());
            ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            // The avatar is reset to the default first, so a recycled row does not keep the
            // previous user's picture when this user has no avatar URL.
            avatar.setImageResource(R.drawable.icon_default_avatar);
            if (user.getHeadimage120() != null) {
                NineShowApplication.displayImage(avatar, user.getHeadimage120());
            }
            // The listener is replaced on every bind so it captures the user now shown in this
            // row, not the one the recycled view last held.
            convertView.findViewById(R.id.tv_remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(user);
                }
            });
            return convertView;
        }
    }

    @Override
    protected String getActStatisticsTag() {
        return getClass().getSimpleName();
    }
}
