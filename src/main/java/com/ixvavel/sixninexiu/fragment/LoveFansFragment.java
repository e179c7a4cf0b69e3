/*
 * Shows a live room's true-love fan panel: a header card for the current user or the room's
 * anchor, above a ranked list of fans. The first onCreateView inflates the layout and list header,
 * wires the views, and requests the love-fans data for roomId and the logged-in uid. A response
 * with code 200 is stored in loveFans, and refreshView picks one of several header states from the
 * user record's score and isLove flag, then rebinds the list. The join button sends a second
 * request and reloads the data when it succeeds. setRoomId must be called before the view is
 * created, because the request reads roomId at that moment.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AdvertiseActivity;
import com.ixvavel.sixninexiu.adapter.LoveFansAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.MBLoveFansResult;
import com.ixvavel.sixninexiu.bean.MBLoveFansResultInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.view.MyRoundCornerProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("SimpleDateFormat")
public class LoveFansFragment extends ReceiverFragment implements View.OnClickListener {
    private View rootView;
    private LinearLayout loadingLayout, noDataLayout, anchorRankLayout;
    private TextView titleText, countText, speedText, progressText, bottomButton, rankText, anchorRankText, anchorRankLinkText;
    private ListView listView;
    /**
     * Holds the last successful response data. It is null until the first code-200 reply, and a
     * failed or non-200 reload leaves the previous value in place.
     */
    MBLoveFansResult loveFans;
    private CircularImageView iconImage;
    private TextView usernameText;
    private MyRoundCornerProgressBar progressBar;
    private FrameLayout progressLayout;
    private String roomId;
    private View headerView;


    /**
     * A single list instance that each refresh refills and hands to a new adapter. It is only
     * replaced when the response carries a non-null love_rank, so a null rank keeps the previous
     * entries.
     */
    private List<UserBase> rankList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated hierarchy is cached, so a later onCreateView on the same instance returns
        // it without rewiring views or fetching again. The request therefore runs once per
        // fragment instance, plus after each successful join.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mblive_activefans_layout, null);
            headerView = inflater.inflate(R.layout.mblive_activefans_list_head, null);
            // Must run before loadLoveFans, because the request handler's onStart shows
            // loadingLayout and would hit a null field otherwise.
            getBroadcastManager();
            loadLoveFans();
        }
        return rootView;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Looks up the views of the root layout and of the list header, registers this fragment as
     * click listener for the title, anchor-rank link and join button, and clears isDestroyed.
     */
    private void getBroadcastManager() {
        isDestroyed = false;
        listView = (ListView) rootView.findViewById(R.id.mbop_activefans_lv);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_loading);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_nodata);
        rankText = (TextView) rootView.findViewById(R.id.tv_lovefans_rang);
        titleText = (TextView) rootView.findViewById(R.id.tv_loveactive_title);
        anchorRankLayout = (LinearLayout) rootView.findViewById(R.id.ll_anchor_rank);
        anchorRankText = (TextView) rootView.findViewById(R.id.tv_anchorlovefans_rang);
        anchorRankLinkText = (TextView) rootView.findViewById(R.id.tv_anchoranchorlovefans_rang);
        titleText.setOnClickListener(this);
        anchorRankLinkText.setOnClickListener(this);
        LinearLayout mbActiveFansView = (LinearLayout) rootView.findViewById(R.id.ll_activefans_view);
        // The panel gets a fixed height of three fifths of the screen height, multiplied before
        // dividing. For example, a 1920-pixel screen gives 1920 * 3 / 5 = 1152.
        int listViewHeight = NineShowApplication.getScreenHeight(getActivity()) * 3 / 5;
        ViewGroup.LayoutParams l = mbActiveFansView.getLayoutParams();
        l.height = listViewHeight;
        mbActiveFansView.setLayoutParams(l);
        rootView.setVisibility(View.VISIBLE);

        iconImage = (CircularImageView) headerView.findViewById(R.id.mb_lovefans_icon);
        usernameText = (TextView) headerView.findViewById(R.id.tv_username);
        progressLayout = (FrameLayout) headerView.findViewById(R.id.fl_progress);
        progressBar = (MyRoundCornerProgressBar) headerView.findViewById(R.id.pb_loveactive_progress);
        progressText = (TextView) headerView.findViewById(R.id.tv_progress);
        countText = (TextView) headerView.findViewById(R.id.tv_loveactive_cunt);
        speedText = (TextView) headerView.findViewById(R.id.tv_lovefans_activespeed);
        bottomButton = (TextView) headerView.findViewById(R.id.tv_lovefans_botton);
        bottomButton.setOnClickListener(this);
        // The header is attached here, while refreshView only sets an adapter later. Adding
        // headers before setAdapter works on all Android API levels.
        listView.addHeaderView(headerView);
    }

    /**
     * Sends rid and uid as query parameters. uid is read from NineShowApplication.mUserBase, so a
     * user record must already exist there.
     */
    private void loadLoveFans() {
        SignedHttpClient client = new SignedHttpClient();
        client.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("rid", roomId);
        params.put("uid", NineShowApplication.mUserBase.getUid());
        client.get("http://api.liveshow.example/v2/room_live/getLoveFans", params, new BaseJsonHttpResponseHandler() {

            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return parseLoveFans(rawJsonData, isFailure);
            }

            @Override
            public void onStart() {
                loadingLayout.setVisibility(View.VISIBLE);
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
                onLoveFansFailed(statusCode, headers, throwable, rawJsonData, (MBLoveFansResultInfo) errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
                onLoveFansSuccess(statusCode, headers, rawJsonResponse, (MBLoveFansResultInfo) response);
            }

            // Malformed JSON is caught and yields null rather than an exception. Any other
            // throwable propagates to the handler.
            protected MBLoveFansResultInfo parseLoveFans(String rawJsonData, boolean isFailure) throws Throwable {
                MBLoveFansResultInfo info = null;
                Gson gson = new GsonBuilder().create();
                try {
                    info = gson.fromJson(rawJsonData, MBLoveFansResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return info;
            }

            public void onLoveFansSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                          MBLoveFansResultInfo response) {
                loadingLayout.setVisibility(View.GONE);
                // Only code 200 replaces loveFans. A null or non-200 reply just hides the spinner,
                // leaving the earlier header and list on screen and the no-data layout unchanged.
                if (response != null && response.getCode() == 200) {
                    loveFans = response.getData();
                    refreshView();
                }

            }

            public void onLoveFansFailed(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                         MBLoveFansResultInfo errorResponse) {
                // A transport failure always shows the no-data layout, even if an earlier load
                // filled the list.
                loadingLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returns at once when no data has arrived or onDestroy has run, so late responses never bind
     * views of a destroyed fragment.
     */
    private void refreshView() {
        if (loveFans == null || isDestroyed) {
            return;
        }
        if (loveFans.getLove_rank() != null) {
            rankList.clear();
            rankList.addAll(loveFans.getLove_rank());
        }
        // With no user record, the header shows the anchor's fan count plus rank and score, and
        // the progress bar and join button are hidden. If the anchor is also null, the header
        // keeps whatever text it showed before, but the visibility switches below still apply.
        if (loveFans.getUser() == null) {
            if (loveFans.getAnchor() != null) {
                countText.setVisibility(View.VISIBLE);
                speedText.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                bottomButton.setVisibility(View.GONE);
                countText.setText(getActivity().getString(R.string.mblive_loveactive_count_1, "" + loveFans.getAnchor().getFans()));
                speedText.setText(getActivity().getString(R.string.mblive_lovefans_rank_value, "" + loveFans.getAnchor().getRank(), "" + loveFans.getAnchor().getScore()));
                NineShowApplication.displayImage(iconImage, loveFans.getAnchor().getHeadimage());
                usernameText.setText(loveFans.getAnchor().getNickname());
            }
            rankText.setVisibility(View.VISIBLE);
            anchorRankLayout.setVisibility(View.GONE);
        } else {
            // A score of 20 is the full activity value needed to become a true-love fan
            if (loveFans.getUser().getScore() < 20L) {
                progressLayout.setVisibility(View.VISIBLE);
                countText.setVisibility(View.GONE);
                progressText.setText(getActivity().getString(R.string.mblive_loveactive, "" + loveFans.getUser().getScore()));
                // The percentage is score * 100 / 20 in integer arithmetic; a score of 7 gives 700
                // / 20 = 35.
                progressBar.setProgress((int) loveFans.getUser().getScore() * 100 / 20);
                speedText.setVisibility(View.VISIBLE);
                bottomButton.setVisibility(View.GONE);
                speedText.setText(getActivity().getString(R.string.mblive_lovefans_active_speed, "" + loveFans.getUser().getLoginNum(), "" + loveFans.getUser().getMultiple()));
            } else if (loveFans.getUser().getScore() == 20L && loveFans.getUser().getIsLove() == 0) {
                progressLayout.setVisibility(View.GONE);
                countText.setVisibility(View.VISIBLE);
                countText.setText(getActivity().getString(R.string.mblive_loveactive_count, "" + loveFans.getUser().getScore()));
                speedText.setVisibility(View.GONE);
                bottomButton.setVisibility(View.VISIBLE);
            } else {
                progressLayout.setVisibility(View.GONE);
                countText.setVisibility(View.VISIBLE);
                countText.setText(getActivity().getString(R.string.mblive_loveactive_count_2, "" + loveFans.getUser().getRank_num(), "" + loveFans.getUser().getScore()));
                speedText.setVisibility(View.VISIBLE);
                bottomButton.setVisibility(View.GONE);
                speedText.setText(getActivity().getString(R.string.mblive_lovefans_active_speed, "" + loveFans.getUser().getLoginNum(), "" + loveFans.getUser().getMultiple()));
            }
            // The user header uses the 120-pixel head image, while the anchor-only branch uses
            // getHeadimage.
            NineShowApplication.displayImage(iconImage, loveFans.getUser().getHeadimage120());
            usernameText.setText(loveFans.getUser().getNickname());
            rankText.setVisibility(View.GONE);
            anchorRankLayout.setVisibility(View.VISIBLE);
            // Without an anchor record, the anchor rank row is still made visible but keeps its
            // previous text.
            if (loveFans.getAnchor() != null) {
                anchorRankText.setText(getActivity().getString(R.string.mblive_anthorloveactiverang, "" + loveFans.getAnchor().getRank()));
            }
        }

        // The no-data layout follows the list alone, so it can show beneath a filled header card
        // when the rank list is empty.
        if (rankList.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }

        // A fresh adapter is built on every refresh over the same rankList instance.
        LoveFansAdapter adapter = new LoveFansAdapter(getActivity(), rankList);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The title and the anchor-rank link each open AdvertiseActivity with a page url plus
        // title extras; the two differ only by the tab=1 query and the title. The bottom button
        // triggers the join request.
        switch (v.getId()) {
            case R.id.tv_loveactive_title:
                Intent intent = new Intent(getActivity(), AdvertiseActivity.class);
                intent.putExtra("url", "http://www.liveshow.example/activity/activity_trueLove");
                intent.putExtra("title", "真爱粉丝");
                intent.putExtra("advertiseMentTitle", "真爱粉丝");
                startActivity(intent);
                break;
            case R.id.tv_anchoranchorlovefans_rang:
                Intent intent1 = new Intent(getActivity(), AdvertiseActivity.class);
                intent1.putExtra("url", "http://www.liveshow.example/activity/activity_trueLove?tab=1");
                intent1.putExtra("title", "主播真爱粉丝榜");
                intent1.putExtra("advertiseMentTitle", "主播真爱粉丝榜");
                startActivity(intent1);
                break;
            case R.id.tv_lovefans_botton:
                submitLoveFans();
                break;
        }
    }

    /**
     * Sends the same rid and uid parameters as loadLoveFans, to the join endpoint.
     */
    private void submitLoveFans() {
        SignedHttpClient client = new SignedHttpClient();
        client.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("rid", roomId);
        params.put("uid", NineShowApplication.mUserBase.getUid());
        client.get("http://api.liveshow.example/v2/room_live/loveFans", params, new BaseJsonHttpResponseHandler() {

            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return parseBaseResult(rawJsonData, isFailure);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
                onSubmitFailed(statusCode, headers, throwable, rawJsonData, (BaseResultInfo) errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
                onSubmitSuccess(statusCode, headers, rawJsonResponse, (BaseResultInfo) response);
            }

            protected BaseResultInfo parseBaseResult(String rawJsonData, boolean isFailure) throws Throwable {
                BaseResultInfo info = null;
                Gson gson = new GsonBuilder().create();
                try {
                    info = gson.fromJson(rawJsonData, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return info;
            }

            public void onSubmitSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                        BaseResultInfo response) {
                // getUser is non-null here because the join button is only made visible in the
                // branch with a user record. The local isLove flag is set at once, and the reload
                // then replaces loveFans with server data once it returns code 200.
                if (response != null && response.getCode() == 200) {
                    loveFans.getUser().setIsLove(1);
                    loadLoveFans();
                    CommonUtils.showToast("恭喜您成为主播的真爱粉丝！");
                } else if (response != null && !TextUtils.isEmpty(response.getMessage())) {
                    CommonUtils.showToast(response.getMessage().toString());
                }
            }

            public void onSubmitFailed(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                       BaseResultInfo errorResponse) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Set false when views are wired and true in onDestroy, and read only by refreshView. The load
     * handlers still toggle the loading and no-data layouts after it is set.
     */
    private boolean isDestroyed = false;

    @Override
    public void onDestroy() {
        isDestroyed = true;
        LogUtil.log("ActiveFans", "onDestroy  initFillView   isOnDestroy = " + isDestroyed);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
