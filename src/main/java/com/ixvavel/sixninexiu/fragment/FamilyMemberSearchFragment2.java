/*
 * Searches the members of one family by keyword and shows them in a sticky-header list, loading
 * further pages as the user scrolls to the bottom. A search starts from the Enter key or the
 * search button. Both hide the keyboard, clear the adapter, reset page to 0 and call
 * searchMembers. Each successful response either replaces the results (page 0) or appends to them,
 * and then advances page. The scroll listener tracks whether the list's end is visible and, when
 * scrolling stops there, requests the next page, with loadingPage keeping such requests from
 * overlapping.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.FamilyMemberAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.FamilyMemberInfo;
import com.ixvavel.sixninexiu.bean.FamilyMemberResult;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ixvavel.sixninexiu.lib.view.sticklistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class FamilyMemberSearchFragment2 extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "FamilyMemberSearchFragment";
    private List<FamilyMemberInfo> memberList;
    private StickyListHeadersListView searchResultList;
    private EditText searchInput;
    private TextView searchButton;
    private TextView titleView;
    private TextView rightTextView;
    private RelativeLayout searchHintLayout;
    private LinearLayout searchLayout;
    private FamilyMemberAdapter adapter;
    private View rootView;
    /**
     * Next page to request. It is reset to 0 for each new search and incremented after every
     * successful response, including one that carries no data.
     */
    private int page = 0;
    private String keyword;
    /**
     * True while the last visible row is the last row of the list. onScroll sets it, and
     * onScrollStateChanged reads it when scrolling stops.
     */
    private boolean atListEnd;
    /**
     * Set before a scroll-triggered request and cleared on success or failure, so an idle event
     * during a running request does not start another one.
     */
    private boolean loadingPage;
    private String familyId;

    private String[] gradeOptions;
    private List<Integer> gradeLevels;
    private SignedHttpClient httpClient;
    private View loadingLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests that the soft keyboard be visible when this screen's window gets focus.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindBackButton();
    }

    /**
     * Prepares state used before any search: a fresh page counter and HTTP client, the family id
     * from the "fid" argument, and a descending list of grade levels with one entry per grade
     * option. The fragment is expected to have been given arguments containing "fid".
     */
    private void bindBackButton() {
        page = 0;
        httpClient = new SignedHttpClient();
        familyId = getArguments().getString("fid");
        gradeOptions = getResources().getStringArray(R.array.grade_select);
        gradeLevels = new ArrayList<>();
        // With three grade options this adds 3, 2, 1, so the levels run from the option count down
        // to 1.
        for (int i = gradeOptions.length; i > 0; i--) {
            gradeLevels.add(i);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept in a field so that onDestroyView can detach it from its parent.
        rootView =  super.onCreateView(inflater, container, savedInstanceState);
        this.initViews(rootView);
        return rootView;
    }

    private void initViews(final View view){
        titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(R.string.family_member_title);
        view.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
        rightTextView = (TextView) view.findViewById(R.id.right_tv);
        rightTextView.setVisibility(View.GONE);
        searchLayout = (LinearLayout) view.findViewById(R.id.family_search_ll);
        searchLayout.setVisibility(View.VISIBLE);
        searchInput = (EditText) view.findViewById(R.id.family_search_input);
        searchButton = (TextView) view.findViewById(R.id.family_member_btn);
        searchHintLayout = (RelativeLayout) view.findViewById(R.id.family_search_rl);
        searchHintLayout.setVisibility(View.GONE);
        searchButton.setOnClickListener(this);
        loadingLayout = view.findViewById(R.id.loading_layout);
        searchResultList = (StickyListHeadersListView) view.findViewById(R.id.lv_content);
        // Pauses image loading while the user drags the list but not during a fling, and passes
        // every scroll event on to scrollListener.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true,
                false, scrollListener);
        searchResultList.setOnScrollListener(listener);
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event of Enter starts a search; every other key event returns
                // false and is left to the input.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager manager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (manager.isActive()) {
                        manager.hideSoftInputFromWindow(v.getWindowToken(),
                                0);
                    }
                    searchButton.requestFocus();
                    // clear family search result
                    FamilyMemberSearchFragment2.this.getBroadcastManager();
                    // A new search starts from the first page. searchMembers sends pageNo, but
                    // onSuccess checks the page field to decide between replacing and appending.
                    page = 0;
                    if(!CommonUtils.isFastDoubleClick()){
                        searchMembers(page, familyId, false);
                    }
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Reads the keyword from the input on every call, so pages loaded by scrolling use whatever
     * text is in the box at that moment. Input shorter than two characters shows a toast and sends
     * nothing. The request carries the family id, keyword, page number and the current user's
     * token. isScroll marks a page load from scrolling, which keeps the loading layout hidden.
     */
    private void searchMembers(final int pageNo,final String fid,final boolean isScroll){
        keyword = searchInput.getText().toString();
        if (keyword.length() < 2) {
            ToastUtil.show(getActivity(), "输入不能少于2个字");
            return;
        }
        final RequestParams params = new RequestParams();
        params.put("fid", fid);
        params.put("content", keyword);
        params.put("page",String.valueOf(pageNo));
        params.put("token", NineShowApplication.mUserBase.getToken());
        httpClient.get("https://api.liveapp.example/family/family/searchFamilyMember", params, new BaseJsonHttpResponseHandler<FamilyMemberResult>() {

            @Override
            public void onStart() {
                super.onStart();
                if (!isScroll) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }

            @SuppressWarnings("finally")
            @Override
            protected FamilyMemberResult parseResponse(String rawJsonData, boolean isFailure)
                    throws Throwable {
                // Empty or unparsable JSON yields null instead of an error, and the return in
                // finally also drops any exception. Such a response therefore reaches onSuccess as
                // null.
                FamilyMemberResult response = null;
                try {
                    Gson gson = new Gson();
                    if (!TextUtils.isEmpty(rawJsonData))
                        response = gson.fromJson(rawJsonData, FamilyMemberResult.class);
                } catch (Exception e) {
                } finally {
                    return response;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                  FamilyMemberResult response) {
                // A null response or null data counts as no result, and only a first-page search
                // reports that to the user.
                if (response != null && response.getData() != null) {
                    // page is 0 only for the first response of a new search, so this branch
                    // replaces the results and the other branch appends to them.
                    if (page == 0) {
                        memberList = response.getData().getMember();
                        if (getActivity() != null) {
                            // The first search creates the adapter from the whole response. Later
                            // searches reuse the adapter and only swap in the new member list.
                            if (adapter == null) {
                                adapter = new FamilyMemberAdapter(getActivity(), response, false);
                                response.getData().handlerResult();
                                searchResultList.setAdapter(adapter);
                            } else {
                                adapter.setMembers(response.getData().getMember());
                                response.getData().handlerResult();
                                if (getActivity() != null) {
                                    // The change notification is posted to the UI thread and
                                    // skipped if the adapter no longer exists.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (adapter != null) {
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } else {// 翻页
                        // Appends each new member to memberList, the list taken from the first
                        // page's response, and then notifies the adapter. For example, 20 members
                        // from page 0 plus 20 from page 1 leave 40 entries.
                        if(response.getData()!=null){
                            List<FamilyMemberInfo> list = response.getData().getMember();
                            for (int i = 0; i < list.size(); i++) {
                                memberList.add(list.get(i));
                            }
                            response.getData().handlerResult();
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }

                        }

                    }
                }else{
                    if(page==0){
                        CommonUtils.showToast("未找到家族成员!");
                    }
                }
                if (!isScroll) {
                    loadingLayout.setVisibility(View.GONE);
                }
                // Advances to the next page and clears both scroll flags. After a first search
                // succeeds, page is 1, so the next idle event at the bottom of the list requests
                // page 1.
                FamilyMemberSearchFragment2.this.page++;
                atListEnd=false;
                loadingPage = false;

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, String rawJsonData,
                                  FamilyMemberResult errorResponse) {
                if (!isScroll) {
                    loadingLayout.setVisibility(View.GONE);
                }
                // page is left unchanged on failure, so the next idle scroll at the bottom asks
                // again for the same page.
                loadingPage = false;
                CommonUtils.showToast("网络连接超时，请重试");
            }
        });
    }

    @Override
    protected View createView(
            LayoutInflater inflater) {
        return inflater.inflate(R.layout.family_member_layout, null);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Detaches the kept root view if it still has a parent.
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if(null != parent)
        {
            parent.removeView(rootView);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.family_member_btn:
                // Taps that come too fast show a toast and do nothing else, whereas the Enter-key
                // path skips the search silently.
                if(CommonUtils.isFastDoubleClick()){
                    ToastUtil.show(getActivity(), "操作太快，休息一下吧~");
                    return;
                }
                InputMethodManager manager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager.isActive()) {
                    manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                searchButton.requestFocus();
                FamilyMemberSearchFragment2.this.getBroadcastManager();
                page = 0;
                searchMembers(page, familyId, false);
                break;

        }
    }

    /**
     * Empties the adapter's member list and redraws it, so old results disappear before a new
     * search. It does nothing until the first search has created the adapter.
     */
    private void getBroadcastManager() {
        if (adapter != null) {
            adapter.setMembers(new ArrayList<FamilyMemberInfo>());
            adapter.notifyDataSetChanged();
        }
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads the next page only when scrolling has stopped at the end of the list and no
            // page load is running.
            if (atListEnd && !loadingPage && SCROLL_STATE_IDLE == scrollState) {
                loadingPage = true;
                searchMembers(page, familyId, true);
            }
        }

        @Override
        public void onScroll(AbsListView view, int first, int vcount, int total) {
            // The end is reached when the last visible index reaches the total: with first at 10
            // and 5 visible rows out of 15, 10 + 5 = 15. An empty list (total 0) never counts as
            // the end. Reaching the end also makes the search bar visible.
            if (total > 0 && (first + vcount) == total) {
                atListEnd = true;
                searchLayout.setVisibility(View.VISIBLE);
            } else {
                atListEnd = false;
            }
        }
    };
    @Override
    public String getPageName() {
        return "家族成员搜索";
    }
}
