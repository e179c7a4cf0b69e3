package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.UserListAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.broadcast.EventBus;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.MBUserBaseResult;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.BlacklistHelper;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.FaceHost;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.indicator.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("SimpleDateFormat")
public class AudienceFragment extends ReceiverFragment implements View.OnClickListener {
    /**
     * Created and enabled in initViews; both row click handlers open their menus through it.
     */
    private BlacklistHelper userActionMenu;

    private TextView userTab;
    private TextView managerTab;
    private LinearLayout audienceLayout;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private ArrayList<ListView> pageViews;
    private ListView onlineList;
    private ListView managerList;

    private UserListAdapter onlineAdapter;
    private UserListAdapter managerAdapter;

    /**
     * Replaced by each successful fetch, edited in place by the chat-message methods, and passed
     * to a new UserListAdapter by refreshLists.
     */
    private List<UserBase> onlineUsers = new ArrayList<UserBase>();
    private List<UserBase> managerUsers = new ArrayList<UserBase>();

    private int pageIndex;

    /**
     * Zero means not yet computed; updateTabs fills it once with screen width minus 60dp.
     */
    private int tabWidth = 0;
    private LinearLayout emptyView;
    /**
     * Stays true until the first successful user-list response, so page changes and notifyLists
     * leave the empty view alone while the loading view is shown.
     */
    private boolean loading = true;
    private int currentTab;
    private AnchorInfo anchorInfo;

    /**
     * Cached so that later onCreateView calls return the same view tree instead of inflating and
     * wiring it again.
     */
    private View root = null;
    private View loadingView;
    private String roomId;
    private RoomInfo roomInfo;
    private ViewStub viewStub;

    /**
     * Read from the "roomUserRobot" argument and appended to the online list after every
     * successful fetch that carries a user array.
     */
    private List<UserBase> robotUsers;
    /**
     * Set by setRoomSource; refresh reads the room from it, and every showUserMenu call receives
     * it together with sourceIndex.
     */
    private FaceHost roomSource;
    private int sourceIndex;

    private Activity activity;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {

        if (root == null) {
            root = inflater.inflate(R.layout.mblive_audience_layout, null, false);
            initViews(root);
        }

        return root;
    }

    public void setRoomSource(FaceHost roomSource, int sourceIndex) {
        this.roomSource = roomSource;
        this.sourceIndex = sourceIndex;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so initViews has already set up the lists that the request
        // fills.
        loadRoomArgs();
    }

    private void initViews(View root) {
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent from intercepting this gesture, so swipes inside the panel stay
                // here; returning false still lets the touch reach child views.
                root.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Overwrites any activity and context given earlier through setActivity.
        this.context = this.activity = getActivity();
        audienceLayout = (LinearLayout) root
                .findViewById(R.id.ll_audience);
        ViewGroup.LayoutParams lp = audienceLayout.getLayoutParams();
        // The panel is three fifths of the screen height, for example 1920 px becomes 1152 px.
        lp.height = NineShowApplication.getScreenHeight(context) * 3 / 5;
        audienceLayout.setLayoutParams(lp);

        emptyView = (LinearLayout) root.findViewById(R.id.mb_audience_nodata);
        loadingView = root.findViewById(R.id.loading_layout);

        userTab = (TextView) root.findViewById(R.id.mblive_audience_user);
        managerTab = (TextView) root
                .findViewById(R.id.mblive_audience_manager);

        userTab.setOnClickListener(this);
        managerTab.setOnClickListener(this);

        tabStrip = (PagerSlidingTabStrip) root
                .findViewById(R.id.mblive_audience_tab);
        tabStrip.setShouldExpand(true);
        tabStrip.setTabTextColors(R.color.public_selece_textcolor, R.color.text_color_navigate);
        tabStrip.setTextSize(activity.getResources()
                .getDimensionPixelSize(R.dimen.livehall_tab_textsize));
        // Starting padding of a tenth of the screen width, for example 108 px on a 1080 px screen,
        // until updateIndicatorPadding replaces it.
        tabStrip.setIndicatorPadding(NineShowApplication.getScreenWidth(NineShowApplication.applicationContext) / 10);

        viewPager = (ViewPager) root.findViewById(R.id.mblive_audience_pager);
        onlineList = (ListView) LayoutInflater.from(context).inflate(R.layout.mb_live_audience_listview,
                null);
        managerList = (ListView) LayoutInflater.from(context).inflate(
                R.layout.mb_live_audience_listview, null);

        // Builds the pager adapter, page listeners and row click handlers; it must come after both
        // ListViews are inflated because it places them in pageViews.
        getBroadcastManager();
        // Colours the first tab as selected and sets its indicator before any scroll event
        // arrives.
        updateTabs(0);
        userActionMenu = new BlacklistHelper();
        userActionMenu.setEnabled(true);
    }

    /**
     * 初始化分页和列表点击事件
     */
    private void getBroadcastManager() {
        // List order fixes the page indexes: 0 is online users and 1 is managers, matching the
        // titles and the cases in updateEmptyView.
        pageViews = new ArrayList<ListView>();
        pageViews.add(onlineList);
        pageViews.add(managerList);

        // The two stored ListViews are reused: instantiateItem attaches one and returns it as its
        // own key, isViewFromObject compares by identity, and destroyItem detaches it.
        viewPager.setAdapter(new PagerAdapter() {
            String[] titles = new String[]{"在线用户", "管理员"};

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                container.removeView(pageViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The empty view is switched only after loading ends; before that the loading view
                // owns this area.
                if (!loading) {
                    updateEmptyView(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                updateTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabStrip.setViewPager(viewPager);
        // Tab colours are also updated from scroll callbacks arriving through the tab strip's
        // listener.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                updateTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        onlineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Fast repeated taps are dropped so only one menu opens.
                if(CommonUtils.isFastDoubleClick())
                    return;
                // Taps at or past the end of onlineUsers are ignored; the tapped user is then read
                // from the adapter's list at that position.
                if (position < onlineUsers.size()) {
                    com.ixvavel.sixninexiu.bean.UserBase u = (com.ixvavel.sixninexiu.bean.UserBase) onlineAdapter
                            .getList().get(position);
                    // A viewer whose uid equals the artist uid gets mode 1. Tapping the artist's
                    // row passes roomInfo and anchorInfo with 4, while any other row passes the
                    // tapped user with 5.
                    if (roomInfo != null && NineShowApplication.mUserBase.getUid() == roomInfo
                            .getArtistuid()) {// 主播操作管理员和用户
                        if (roomInfo != null
                                && roomInfo.getArtistuid() == u.getUid()) {
                            userActionMenu.showUserMenu(
                                    (Activity) context,
                                    1,
                                    4, roomInfo, null,
                                    roomId, "", null,
                                    anchorInfo, null, roomSource, sourceIndex);

                        } else {
                            userActionMenu.showUserMenu(
                                    (Activity) context,
                                    1,
                                    5, null, u,
                                    roomId, "", null,
                                    null, null, roomSource, sourceIndex);

                        }
                    } else {// 普通用户操作普通用户和主播
                        // Other viewers get 2 when their manager level is above zero and 3
                        // otherwise; the second argument follows the same artist and other-user
                        // split as above.
                        if (roomInfo != null
                                && roomInfo.getArtistuid() == u.getUid()) {
                            userActionMenu
                                    .showUserMenu((Activity) context,
                                            (NineShowApplication.mUserBase.getManagerLevel() > 0) ? 2
                                                    : 3,
                                            4, roomInfo, null,
                                            roomId, "", null,
                                            anchorInfo, null, roomSource, sourceIndex);
                        } else {
                            userActionMenu
                                    .showUserMenu((Activity) context,
                                            (NineShowApplication.mUserBase.getManagerLevel() > 0) ? 2
                                                    : 3,
                                            5, null, u,
                                            roomId, "", null,
                                            null, null, roomSource, sourceIndex);
                        }
                    }

                }
            }
        });

        // Follows the same menu rules as the online list, but checks bounds against managerUsers
        // and reads the row from managerAdapter.
        managerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if(CommonUtils.isFastDoubleClick())
                    return;
                if (position < managerUsers.size()) {
                    com.ixvavel.sixninexiu.bean.UserBase u = (com.ixvavel.sixninexiu.bean.UserBase) managerAdapter
                            .getList().get(position);
                    if (roomInfo != null && NineShowApplication.mUserBase.getUid() == roomInfo
                            .getArtistuid()) {
                        // 主播操作管理员和用户
                        if (roomInfo != null
                                && roomInfo.getArtistuid() == u.getUid()) {
                            userActionMenu.showUserMenu(
                                    (Activity) context,
                                    1,
                                    4, roomInfo, null,
                                    roomId, "", null,
                                    anchorInfo, null, roomSource, sourceIndex);
                        } else {
                            userActionMenu.showUserMenu(
                                    (Activity) context,
                                    1,
                                    5, null, u,
                                    roomId, "", null,
                                    null, null, roomSource, sourceIndex);
                        }
                    } else { // 普通用户操作普通用户和主播
                        if (roomInfo != null
                                && roomInfo.getArtistuid() == u.getUid()) {
                            userActionMenu
                                    .showUserMenu((Activity) context,
                                            (NineShowApplication.mUserBase.getManagerLevel() > 0) ? 2
                                                    : 3,
                                            4, roomInfo, null,
                                            roomId, "", null,
                                            anchorInfo, null, roomSource, sourceIndex);
                        } else {
                            userActionMenu
                                    .showUserMenu((Activity) context,
                                            (NineShowApplication.mUserBase.getManagerLevel() > 0) ? 2
                                                    : 3,
                                            5, null, u,
                                            roomId, "", null,
                                            null, null, roomSource, sourceIndex);
                        }
                    }

                }
            }
        });

    }

    /**
     * 读取页面参数中的房间数据并请求用户列表
     */
    private void loadRoomArgs() {
        Bundle bundle = getArguments();
        // With no arguments, refresh takes the room from roomSource and fetches only if the view
        // already exists.
        if (bundle == null) {// 多麦房：房间由宿主给出
            refresh();
            return;
        }
        roomInfo = (RoomInfo) bundle.getSerializable("roomInfo");
        if (roomInfo != null) {
            // The rid is turned into a string for the request parameter, so rid 1234 becomes
            // "1234".
            roomId = roomInfo.getRid() + "";
        }
        anchorInfo = (AnchorInfo) bundle.getSerializable("anchorInfo");
        robotUsers = (ArrayList<UserBase>) bundle.getSerializable("roomUserRobot");
        requestUserList();
    }

    /**
     * Sends a GET with rid and os=1 and URL encoding turned off; the response is parsed in
     * parseUserList and then handled on success or failure.
     */
    private void requestUserList() {
        SignedHttpClient httpClient = new SignedHttpClient();
        httpClient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("rid", roomId);
        params.put("os", "1");
        httpClient.get("http://api.liveroom.example/v2/room_userlist/getUserList", params,
                new BaseJsonHttpResponseHandler() {

                    @Override
                    protected Object parseResponse(String rawJsonData,
                                                   boolean isFailure) throws Throwable {
                        return parseUserList(rawJsonData, isFailure);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, String rawJsonData,
                                          Object errorResponse) {
                        handleFailure(statusCode, headers, throwable, rawJsonData,
                                (MBUserBaseResult) errorResponse);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String rawJsonResponse, Object response) {
                        handleSuccess(statusCode, headers, rawJsonResponse,
                                (MBUserBaseResult) response);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    protected MBUserBaseResult parseUserList(
                            String rawJsonData, boolean isFailure) throws Throwable {
                        // Malformed JSON is printed and yields null, and handleSuccess ignores a
                        // null result.
                        MBUserBaseResult userBase = null;
                        Gson gson = new GsonBuilder().create();
                        try {
                            userBase = gson.fromJson(rawJsonData,
                                    MBUserBaseResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }

                        return userBase;
                    }

                    // Does nothing, so on failure loading stays true and the loading view stays
                    // visible.
                    public void handleFailure(int statusCode, Header[] headers,
                                              Throwable throwable, String rawJsonData, MBUserBaseResult errorResponse) {

                    }

                    public void handleSuccess(int statusCode, Header[] headers,
                                              String rawJsonResponse, MBUserBaseResult response) {
                        // Only a result with code 200 is applied. Each list is replaced only when
                        // its array is present, so a reply without a manager array keeps the old
                        // managers.
                        if (response != null && response.getCode() == 200) {
                            if (response.getData() != null) {
                                if (response.getData().getUser() != null) {
                                    onlineUsers.clear();
                                    onlineUsers.addAll(response.getData().getUser());
                                    // Robots go after the real users; because the list was cleared
                                    // first, repeated fetches do not duplicate them.
                                    if (robotUsers != null) {
                                        onlineUsers.addAll(robotUsers);
                                    }
                                }
                            }
                            if (response.getData() != null) {
                                if (response.getData().getManager() != null) {
                                    managerUsers.clear();
                                    managerUsers.addAll(response.getData()
                                            .getManager());
                                }
                            }

                            // The loading flag is cleared before refreshLists and updateEmptyView,
                            // so the empty view reflects the filtered list sizes.
                            loadingView.setVisibility(View.GONE);
                            loading = false;
                            refreshLists();
                            updateEmptyView(viewPager.getCurrentItem());
                        }
                    }
                });

    }

    /**
     * Drops users whose stealth card or stealth state is 1, then binds fresh adapters. Users added
     * later by onUserEnter or onManagerAdded skip this filter.
     */
    private void refreshLists() {
        // 移除隐身用户
        if (onlineUsers.size() > 0) {
            for (int i = 0; i < onlineUsers.size(); i++) {
                UserBase u = onlineUsers.get(i);
                if (u.getStealthCard() == 1 || u.getStealthState() == 1) {
                    onlineUsers.remove(i);
                    // Stepping back re-checks the element that shifted into slot i. For example,
                    // [A stealth, B stealth, C] removes A, then B, and keeps C.
                    i--;
                }
            }
        }

        if (managerUsers.size() > 0) {
            for (int i = 0; i < managerUsers.size(); i++) {
                UserBase u = managerUsers.get(i);
                if (u.getStealthCard() == 1 || u.getStealthState() == 1) {
                    managerUsers.remove(i);
                    i--;
                }
            }
        }

        onlineAdapter = new UserListAdapter(context, onlineUsers);
        onlineList.setAdapter(onlineAdapter);

        managerAdapter = new UserListAdapter(context, managerUsers);
        managerList.setAdapter(managerAdapter);
    }

    /**
     * The tab matching position gets the selected colour and the other tab the hint colour.
     */
    private void updateTabs(int position) {
        if (tabWidth == 0) {
            tabWidth = NineShowApplication.getScreenWidth(NineShowApplication.applicationContext)
                    - CommonUtils.dip2px(context, 60.0F);
        }

        userTab.setTextColor(position == 0 ? context.getResources().getColor(
                R.color.mb_liveroom_head_desc_bg) : context.getResources()
                .getColor(R.color.chat_input_hint));
        managerTab.setTextColor(position == 1 ? context.getResources().getColor(
                R.color.mb_liveroom_head_desc_bg) : context.getResources()
                .getColor(R.color.chat_input_hint));

        updateIndicatorPadding(position);
    }

    /**
     * 动态设置标题栏导航按钮下划线宽度
     */
    @SuppressLint("NewApi")
    public void updateIndicatorPadding(int position) {
        int width = 0;
        switch (position) {
            case 0:
                width = CommonUtils.getTextWidth(userTab, userTab.getText()
                        .toString());
                break;
            case 1:

                width = CommonUtils.getTextWidth(userTab, userTab.getText()
                        .toString());
                break;
        }
        // Padding is the measured text width minus 10, for example 120 becomes 110.
        tabStrip.setIndicatorPadding(width - 10);
    }

    @Override
    public void onDestroy() {
        // The closing broadcast is sent before super.onDestroy() runs.
        LogUtil.log("NSLocalBroadcastManager",
                "AudienceFragment   onDestroy()");
        EventBus.getInstance().sendBroadcast("action_closeing_fragment");
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mblive_audience_user:
                // Only moves the pager; tab colours then change through the scroll callbacks.
                AudienceFragment.this.currentTab = 0;

                viewPager.setCurrentItem(0);
                break;
            case R.id.mblive_audience_manager:
                AudienceFragment.this.currentTab = 1;

                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * 取宿主（setRoomSource）的房间，重新拉取在线用户和管理员。视图建好之前什么也不做，建好后
     * onActivityCreated 会再拉取。
     */
    public void refresh() {
        if (roomSource != null && roomSource.getRoomInfo() != null) {
            roomInfo = roomSource.getRoomInfo();
            roomId = roomInfo.getRid() + "";
        }
        // A null onlineList means initViews has not run yet.
        if (roomInfo == null || onlineList == null) {
            return;
        }
        requestUserList();
    }

    /** 用户进房（消息 1001） */
    public void onUserEnter(ChatMessage message) {
        // A uid already listed is not added twice; new users go to the end of the list, with the
        // wealth level converted by CommonUtils.getWealthLevel.
        if (indexOf(onlineUsers, message.getUid()) >= 0) {
            return;
        }
        UserBase user = new UserBase(message.getUid(), message.getNickname());
        user.setWealthlevel(CommonUtils.getWealthLevel(message.getWealth()));
        user.setManagerLevel(message.getManagerLevel());
        user.setHeadimage120(message.getAvatarUrl120());
        onlineUsers.add(user);
        notifyLists();
    }

    /** 用户离房（消息 2） */
    public void onUserLeave(ChatMessage message) {
        // An unknown uid changes nothing, but the lists are still redrawn.
        removeUser(onlineUsers, message.getUid());
        notifyLists();
    }

    /** 设为管理员（消息 14，dstuid 为被设置的用户） */
    public void onManagerAdded(ChatMessage message) {
        // The online entry object is reused when present, so its manager level changes in both
        // lists; otherwise a user is built from dstuid and dstusername.
        int index = indexOf(onlineUsers, message.getDstuid());
        UserBase user;
        if (index >= 0) {
            user = onlineUsers.get(index);
        } else {
            user = new UserBase(message.getDstuid(), message.getDstusername());
        }
        user.setManagerLevel(1);
        // Prevents a second manager entry when the same user is promoted twice.
        if (indexOf(managerUsers, message.getDstuid()) < 0) {
            managerUsers.add(user);
        }
        notifyLists();
    }

    /** 解除管理员（消息 15） */
    public void onManagerRemoved(ChatMessage message) {
        removeUser(managerUsers, message.getDstuid());
        int index = indexOf(onlineUsers, message.getDstuid());
        if (index >= 0) {
            // A demoted user stays in the online list with manager level 0.
            onlineUsers.get(index).setManagerLevel(0);
        }
        notifyLists();
    }

    /** 踢出房间（消息 18，dstuid 为被踢的用户） */
    public void onUserKicked(ChatMessage message) {
        // A kicked user leaves both lists, because a manager can be kicked too.
        removeUser(onlineUsers, message.getDstuid());
        removeUser(managerUsers, message.getDstuid());
        notifyLists();
    }

    /**
     * Linear scan by uid that returns the first match, or -1 when there is none.
     */
    private int indexOf(List<UserBase> users, long uid) {
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getUid() == uid) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes only the first entry with that uid; an unknown uid does nothing.
     */
    private void removeUser(List<UserBase> users, long uid) {
        int index = indexOf(users, uid);
        if (index >= 0) {
            users.remove(index);
        }
    }

    /**
     * Before the first fetch both adapters are null, so earlier edits only change the lists and
     * appear once refreshLists binds adapters.
     */
    private void notifyLists() {
        if (onlineAdapter != null) {
            onlineAdapter.notifyDataSetChanged();
        }
        if (managerAdapter != null) {
            managerAdapter.notifyDataSetChanged();
        }
        if (!loading && viewPager != null) {
            updateEmptyView(viewPager.getCurrentItem());
        }
    }

    /**
     * If this is called before the view is first created, initViews later replaces both fields
     * with getActivity().
     */
    public void setActivity(Activity act) {
        this.activity = act;
        this.context = act;
    }

    /**
     * One empty view serves both pages, so it follows whichever list the given page shows.
     */
    private void updateEmptyView(int page) {
        switch (page) {
            case 0:
                if (onlineUsers.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (managerUsers.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                break;
        }
    }
}
