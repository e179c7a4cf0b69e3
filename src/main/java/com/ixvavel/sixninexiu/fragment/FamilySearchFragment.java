/*
 * Searches families by the text typed into a field and lists the matches, adding further pages
 * when the list reaches its load-more point. Pressing Enter or the search button hides the
 * keyboard and calls startSearch. startSearch filters out repeated and short input, resets
 * pageIndex and calls requestSearch for the first page. A successful first page builds a new
 * FamilyHallAdapter, and loadNextPage then sends a value derived from pageIndex and appends its
 * results into that same adapter. pageIndex, searchText and lastSearchText are the shared state
 * that links the two requests, and a loading dialog covers only the first one.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.FamilyHallAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.FamilyHallResultInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsReporter;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.apache.http.Header;

/**
 * 家族搜索界面
 */
public class FamilySearchFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "FamilySearchFragment";
    private ImageView backButton;
    private EditText searchInput;
    private ListView resultListView;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Created in initViews and reused by both the first-page and the next-page requests.
     */
    private SignedHttpClient httpClient;
    private TextView titleView;
    public ImageLoader imageLoader;
    /**
     * Created on the first showLoadingDialog call and reused after that; only requestSearch shows
     * it.
     */
    private Dialog loadingDialog ;
    public DisplayImageOptions displayOptions = null;
    private FamilyHallAdapter familyAdapter;
    private View searchButton;
    /**
     * The query sent by both requests. It is set only after startSearch accepts the input, so
     * loadNextPage pages through the last accepted query rather than whatever is currently typed.
     */
    private String searchText;
    /**
     * The last text startSearch saw, even if it was rejected as too short; a following attempt
     * with the same text is ignored. The first-page failure handler clears it so the same text can
     * be tried again.
     */
    private String lastSearchText;
    /**
     * Snapshot of the application's user taken in initViews; only its null check decides whether a
     * token is sent.
     */
    private UserBase currentUser;
    /**
     * Number of non-empty pages loaded for the current query. startSearch resets it to 0 and each
     * non-empty page increments it, so it also sets the next request's per_page value.
     */
    private int pageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for the soft keyboard to be shown when the window opens, so a query can be typed
        // straight away.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.family_search_layout, null);
        initViews(view);
        return view;
    }

    /**
     * Creates the HTTP client and wires the list's load-more behaviour, the title bar and both
     * ways of starting a search. It must run before any request, because requestSearch and
     * loadNextPage use httpClient and the views set here.
     */
    private void initViews(View view) {
        httpClient = new SignedHttpClient();
        currentUser = NineShowApplication.mUserBase;
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrpFrameLayout);
        resultListView = (ListView) view.findViewById(R.id.listview);
        // Only load-more is active: reaching the end of the list calls loadNextPage.
        refreshLayout.setLoadMoreEnable(true);
        refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
            @Override
            public void loadMore() {
                loadNextPage();
            }
        });
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false keeps pull-down refresh from ever starting, which is why
                // onRefreshBegin is left empty.
                return false;
            }

        });
        backButton = (ImageView) view.findViewById(R.id.left_btn);
        backButton.setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(R.string.family_hall_searvh);
        view.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
        view.findViewById(R.id.title_bottom_splite_view).setVisibility(View.VISIBLE);

        searchInput = (EditText) view.findViewById(R.id.family_search_input);
        searchButton = view.findViewById(R.id.family_search_btn);
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                // Only the Enter key-down event is consumed. The key-up event and every other key
                // return false, so the EditText still handles normal typing.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {//调用isActive()判断是否已打开
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    // Moves focus to the button so the input no longer holds it once the keyboard
                    // is hidden.
                    searchButton.requestFocus();
                    startSearch();
                    ret = true;
                }
                return ret;
            }
        });

        // Enlarges the search button's touch area through CommonUtils before its click listener is
        // attached.
        CommonUtils.expandTouchArea(view.findViewById(R.id.family_search_btn),45);
        view.findViewById(R.id.family_search_btn).setOnClickListener(this);
    }

    /**
     * Fetches the first page for searchText, showing the loading dialog while it runs and
     * replacing any earlier results on success.
     */
    private void requestSearch() {
        Log.i(TAG, "getSearch");
        // URL encoding of the parameters is switched off on the shared client before each request.
        httpClient.setURLEncodingEnabled(false);
        RequestParams requestParams = new RequestParams();
        // The first page always sends 0 here; later pages are requested by loadNextPage.
        requestParams.put("per_page", String.valueOf(0));

        requestParams.put("search_txt", searchText);
        // The token is read from the application's current user, while the null check uses the
        // snapshot taken in initViews.
        if (currentUser != null) {
            requestParams.put("token", NineShowApplication.mUserBase.getToken());
        }

        httpClient.get("https://api.liveshow.example/familySearch",
                requestParams,
                new BaseJsonHttpResponseHandler<FamilyHallResultInfo>() {

                    @Override
                    protected FamilyHallResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        Gson gson = new GsonBuilder().create();
                        FamilyHallResultInfo familyData = null;
                        try {
                            // A JSON syntax error is logged and null is returned, and onSuccess
                            // then reports that as no families found.
                            familyData = (FamilyHallResultInfo) gson.fromJson(rawJsonData, FamilyHallResultInfo.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        return familyData;
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog();
                        Log.i(TAG, "onStart");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, FamilyHallResultInfo familyData) {
                        dismissLoadingDialog();
                        // Clearing it lets startSearch accept the same text again after a failed
                        // request.
                        lastSearchText = null;
                        throwable.printStackTrace();
                        CommonUtils.showToast("网络连接超时，请重试");

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, FamilyHallResultInfo familyData) {

                        dismissLoadingDialog();
                        // A null parse result, or a fragment that is no longer attached to an
                        // activity, ends with the not-found toast and leaves the list unchanged.
                        if (familyData == null || getActivity() == null) {
                            CommonUtils.showToast("未找到相关家族!");
                            return;
                        }
                        if (familyData.getData() == null || familyData.getData().getFamilyList().size() == 0
                                ) {
                            CommonUtils.showToast("未找到相关家族!");
                            return;
                        }
                        // A new adapter replaces the old list. The myFamily argument is passed
                        // through, and it is false when it is absent or there are no arguments.
                        familyAdapter = new FamilyHallAdapter(getActivity(), familyData.getData().getFamilyList(), getArguments() != null && getArguments().getBoolean("myFamily"));
                        resultListView.setAdapter(familyAdapter);

                        // After the first page pageIndex is 1, so the next loadNextPage sends
                        // per_page 10.
                        pageIndex++;
                    }
                }
        );

    }

    /**
     * Requests the next page for the accepted searchText and appends it to the current adapter. It
     * relies on familyAdapter having been set by a successful requestSearch, and it runs without
     * the loading dialog.
     */
    private void loadNextPage() {
        Log.i(TAG, "getTypePageData");
        httpClient.setURLEncodingEnabled(false);
        RequestParams requestParams = new RequestParams();
        // Sends pageIndex times 10: with two pages loaded, pageIndex is 2 and 20 is sent.
        requestParams.put("per_page", String.valueOf(pageIndex * 10));

        requestParams.put("search_txt", searchText);
        if (currentUser != null) {
            requestParams.put("token", NineShowApplication.mUserBase.getToken());
        }

        httpClient.get("https://api.liveshow.example/familySearch",
                requestParams,
                new BaseJsonHttpResponseHandler<FamilyHallResultInfo>() {

                    @Override
                    protected FamilyHallResultInfo parseResponse(String rawJsonData, boolean isFailure) {
                        Gson gson = new GsonBuilder().create();
                        FamilyHallResultInfo familyData = null;
                        try {
                            familyData = (FamilyHallResultInfo) gson.fromJson(rawJsonData, FamilyHallResultInfo.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        return familyData;
                    }

                    @Override
                    public void onStart() {
                        super.onStart();

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, FamilyHallResultInfo familyData) {
                        // The load-more state is ended on both failure and success, so the layout
                        // can trigger another load.
                        if (refreshLayout != null)
                            refreshLayout.loadMoreComplete(true);
                        throwable.printStackTrace();
                        CommonUtils.showToast("网络连接超时，请重试");

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, FamilyHallResultInfo familyData) {
                        if (refreshLayout != null)
                            refreshLayout.loadMoreComplete(true);
                        // An empty or unparseable page leaves pageIndex unchanged, so the next
                        // load-more sends the same value again.
                        if (
                                familyData == null || familyData.getData() == null ||
                                        familyData.getData().getFamilyList().size() == 0
                                ) {
                            return;
                        }

                        // The adapter keeps its earlier rows and adds this page's families after
                        // them.
                        pageIndex++;
                        familyAdapter.addItems(familyData.getData().getFamilyList());

                    }
                }
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and page end are reported under the same name in onResume and onPause, so
        // each visible period is paired.
        StatsReporter.onPageStart("家族搜索");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatsReporter.onPageEnd("家族搜索");
    }

    @Override
    public void onClick(View v) {
        // Back closes the whole host activity. The search button repeats the Enter-key path: hide
        // the keyboard, move focus, then call startSearch.
        switch (v.getId()) {
            case R.id.left_btn:
                getActivity().finish();
                break;
            case R.id.family_search_btn:
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {//调用isActive()判断是否已打开
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                searchButton.requestFocus();
                Log.i("onClick", "R.id.search_btn:");
                startSearch();
                break;
        }
    }

    /**
     * Checks the trimmed input before a new search. Text identical to the previous attempt returns
     * quietly, and fewer than 2 characters shows a toast. For example, typing a single letter
     * shows the toast and stores that letter, so pressing search again with it does nothing.
     * Accepted text becomes searchText and pageIndex is reset to 0.
     */
    private void startSearch() {
        Log.i("onClick", "search");
        String text = searchInput.getText().toString().trim();
        if (CommonUtils.isNotEmpty(lastSearchText)) {
            if (lastSearchText.equals(text)) {
                return;
            }
        }
        // Stored before the length check, so a rejected short text still counts as the previous
        // attempt.
        lastSearchText = text;
        if (text.length() < 2) {
            ToastUtil.show(getActivity(), "输入不能少于2个字");
            return;
        }
        searchText = text;
        pageIndex = 0;
        requestSearch();
    }

    /**
     * Shows the dialog only while the fragment is attached to an activity and the dialog is not
     * already visible, so repeated calls do not stack dialogs.
     */
    public void showLoadingDialog() {
        if(loadingDialog==null && getActivity()!=null){
            loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "正在搜索...", false);
        }
        if(loadingDialog!=null && !loadingDialog.isShowing() && getActivity()!=null){
            loadingDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    public void dismissLoadingDialog(){
        if(loadingDialog!=null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }
}
