/*
 * Shows one family's members in a sticky-header list and loads them from the server page by page.
 * Loading starts once the activity exists: the family id comes from the "fid" argument, and page 0
 * is requested with the full-screen loading layout shown. Later pages are requested by the scroll
 * listener when the list comes to rest on its last row. The atBottom and loadingPage flags are
 * shared between that listener and the response handlers, and they stop a second scroll-triggered
 * request from starting while one is pending. The first page builds a new adapter, later pages are
 * appended to it, and the search button opens a search screen for the same family.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.FamilyMemberAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.FamilyMemberResult;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ixvavel.sixninexiu.lib.view.sticklistheaders.StickyListHeadersListView;

import org.apache.http.Header;

/**
 * 家族成员列表
 */
public class FamilyMemberFragment2 extends BaseFragment implements OnClickListener {
    private static final String TAG = "FamilyMemberFragment";
    private View rootView;
    private View loadingLayout;
    private TextView memberCountView;
    private TextView searchButton;
    private StickyListHeadersListView memberListView;
    private FamilyMemberAdapter memberAdapter;
    /**
     * Next page to request, starting at 0. It stays 0 until the first successful response, and the
     * success handler uses that to tell the first page (build a new adapter) from later ones
     * (append).
     */
    private int pageNumber = 0;
    private String familyId;
    /**
     * Created in bindBackButton; requestMembers uses it, so no request may run before that call.
     */
    private SignedHttpClient httpClient;
    /**
     * Read in bindMemberViews during onCreateView, which runs before the first request in
     * onActivityCreated, so the token is sent from page 0 onward when a user is logged in.
     */
    private UserBase userBase;
    private TextView titleView;
    private LinearLayout searchLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so loadingLayout and the list already exist when the first
        // response arrives.
        bindBackButton();

    }

    private void bindBackButton() {
        // Resets paging and fetches page 0 with the loading overlay (un = false). The fragment
        // must have been given arguments containing "fid".
        pageNumber = 0;
        httpClient = new SignedHttpClient();
        familyId = getArguments().getString("fid");
        requestMembers(pageNumber, familyId, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field so onDestroyView can detach it later.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        bindMemberViews(rootView);
        return rootView;
    }

    private void bindMemberViews(View rootView) {
        userBase = NineShowApplication.mUserBase;
        titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setText(R.string.family_member_title);
        rootView.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
        searchButton = (TextView) rootView.findViewById(R.id.family_search);
        searchButton.setOnClickListener(this);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.family_search_ll);
        searchLayout.setVisibility(View.GONE);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        memberListView = (StickyListHeadersListView) rootView.findViewById(R.id.lv_content);
        // Image loading pauses while the list scrolls but not while it flings; every scroll event
        // is still passed on to scrollListener.
        memberListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false, scrollListener));
    }

    /**
     * Set by onScroll whenever the last row is visible, and cleared after each successful page.
     */
    private boolean atBottom;
    /**
     * True from a scroll-triggered request until its success or failure is handled.
     */
    private boolean loadingPage;
    private OnScrollListener scrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads the next page only when scrolling has stopped on the last row and no such load
            // is pending. Example: page 0 brought 20 rows and rows 12 to 19 are visible (12 + 8 ==
            // 20), so page 1 is requested.
            if (atBottom && !loadingPage && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                loadingPage = true;
                requestMembers(pageNumber, familyId, true);
                Log.i(TAG, "pageNumber" + pageNumber);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The totalItemCount > 0 check stops an empty list from counting as being at the
            // bottom.
            boolean lastItem = totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount);
            if (lastItem) {
                atBottom = true;
            } else {
                atBottom = false;
            }
        }
    };

    /**
     * un is true for scroll-triggered pages, and for those the loading overlay is neither shown
     * nor hidden. The pageNumber parameter is the page sent to the server; the handlers read and
     * advance the field through FamilyMemberFragment2.this.
     */
    private void requestMembers(final int pageNumber, String fid, final boolean un) {
        RequestParams params = new RequestParams();
        params.put("fid", fid);
        params.put("page", String.valueOf(pageNumber));
        if (userBase != null) {
            // The token is added only when a logged-in user exists.
            params.put("token", userBase.getToken());
        }
        httpClient.get("https://api.liveshow.example/family/family/getFamilyMember", params, new BaseJsonHttpResponseHandler<FamilyMemberResult>() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, String rawJsonData,
                                  FamilyMemberResult response) {
                handleMembersFailure(statusCode, headers, throwable, rawJsonData, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String rawJsonResponse, FamilyMemberResult response) {
                handleMembersSuccess(statusCode, headers, rawJsonResponse, response);
            }

            @Override
            protected FamilyMemberResult parseResponse(String rawJsonData,
                                                       boolean isFailure) throws Throwable {
                return parseFamilyMemberResult(rawJsonData, isFailure);
            }


            @Override
            public void onStart() {
                super.onStart();
                Log.i(TAG, "onStart");
                if (!un) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }

            protected FamilyMemberResult parseFamilyMemberResult(
                    String rawJsonData, boolean isFailure) {
                // Stays null for an empty body, and also for a body Gson cannot parse because the
                // exception is swallowed. The success handler then shows the no-members toast.
                FamilyMemberResult result = null;
                try {
                    Gson gson = new Gson();
                    if (!TextUtils.isEmpty(rawJsonData)) {
                        result = gson.fromJson(rawJsonData, FamilyMemberResult.class);
                    }
                } catch (Exception e) {
                }

                return result;
            }

            public void handleMembersSuccess(int statusCode, Header[] headers,
                                             String rawJsonResponse, FamilyMemberResult response) {
                Log.i(TAG, "onSuccess");
                if (response != null) {
                    // Only page 0 with data builds the adapter. Every other response can only
                    // append, and it appends only when both the data and its member list are
                    // present.
                    if (FamilyMemberFragment2.this.pageNumber == 0 && response.getData() != null) {
                        response.getData().handlerResult();
                        Log.i(TAG, "onSuccess" + response.getData().getHonor().get(0) + response.getData().getHonor().get(1) +
                                response.getData().getHonor().get(2) + response.getData().getHonor().get(3) +
                                response.getData().getHonor().get(4) + response.getData().getHonor().get(5));
                        if (FamilyMemberFragment2.this.getActivity() != null) {
                            memberAdapter = new FamilyMemberAdapter(getActivity(), response, false);
                        }
                        memberListView.setAdapter(memberAdapter);
                    } else {
                        if (response.getData() != null) {
                            response.getData().handlerResult();
                        }
                        if (response.getData() != null && response.getData().getMember() != null) {
                            memberAdapter.addMembers(response.getData().getMember());
                        }
                    }
                } else {
                    CommonUtils.showToast("没有家族成员！");
                }
                if (!un) {
                    loadingLayout.setVisibility(View.GONE);
                }
                // Advances even when the response was null, so the next load asks for the
                // following page. Clearing atBottom means another scroll event must report the
                // bottom before a new request.
                FamilyMemberFragment2.this.pageNumber++;
                atBottom = false;
                loadingPage = false;
            }

            public void handleMembersFailure(int statusCode, Header[] headers,
                                             Throwable throwable, String rawJsonData,
                                             FamilyMemberResult response) {
                if (!un) {
                    loadingLayout.setVisibility(View.GONE);
                }
                // pageNumber is not advanced, so the next idle-at-bottom scroll retries the same
                // page.
                loadingPage = false;
                CommonUtils.showToast("网络连接超时，请重试");
            }
        });
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.family_member_layout, null);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.family_search:
                Log.i(TAG, "family_search_btn");
                if (getActivity() != null) {
                    Intent in = new Intent(getActivity(), SubPageActivity.class);
                    // SubPageActivity receives the fragment class to host and a bundle carrying
                    // this family's "fid".
                    in.putExtra("CLASSFRAMENT", FamilyMemberSearchFragment2.class);
                    Bundle b = new Bundle();
                    b.putString("fid", familyId);
                    in.putExtra("bundle", b);
                    getActivity().startActivity(in);
                }
                break;
        }
    }

}
