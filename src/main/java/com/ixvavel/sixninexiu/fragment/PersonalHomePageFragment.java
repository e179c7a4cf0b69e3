/*
 * Shows a user's personal home page. It reads the uid from the hosting activity's intent extras,
 * fetches the profile with a signed HTTP GET, and binds the nickname, level, fan and guard counts,
 * follow state and live state into the header. Four child fragments sit in a ViewPager whose tab
 * icons track the selected page. On the signed-in user's own page, a floating menu offers camera
 * capture (finished in onActivityResult), a gallery pick and a video list. Child fragments call
 * onCommentSent to open the shared comment bar, which stores dynamic and replyComment; the send
 * click then passes them to sendComment, and a successful send clears both.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AlbumBrowerActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.CommentResult;
import com.ixvavel.sixninexiu.bean.Dynamic;
import com.ixvavel.sixninexiu.bean.DynamicAnchorInfo;
import com.ixvavel.sixninexiu.bean.DynamicCommentSimple;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.AttentionHelper;
import com.ixvavel.sixninexiu.common.util.BlacklistHelper;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.DynamicCommentListener;
import com.ixvavel.sixninexiu.common.util.FaceInputHelper;
import com.ixvavel.sixninexiu.common.util.FileUtil;
import com.ixvavel.sixninexiu.common.util.LiveState;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.common.util.UgcMenuAnimator;
import com.ixvavel.sixninexiu.broadcast.EventBus;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.view.photowings.PhtotoWingsActivity;
import com.ixvavel.sixninexiu.view.photowings.ShowMorePicActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 描述：个人主页
 */
public class PersonalHomePageFragment extends BaseFragment implements OnClickListener, DynamicCommentListener {

    /**
     * Cached inflated root. onCreateView builds views and listeners only while this is null, so
     * later calls return the same root and the same bindings.
     */
    private View rootView;
    private ImageView tabInfoIcon;
    private ImageView tabPhotoIcon;
    private RelativeLayout tabInfoLayout;
    private RelativeLayout tabPhotoLayout;

    private ImageView tabDynamicIcon;
    private RelativeLayout tabDynamicLayout;

    private View ugcLayout;
    private RelativeLayout ugcButton;
    private LinearLayout ugcPhotoLayout, ugcDeleteLayout, ugcPicLayout;
    private ImageView ugcAddIcon;

    private TextView attentionText;
    private TextView fansNumText;
    private TextView playStateText;

    /**
     * MediaStore Uri created in takePhoto and handed to the camera as its output target.
     * onActivityResult falls back to the result intent's data only while this is null.
     */
    private Uri photoUri;
    /**
     * Copy of the captured photo re-saved in the image cache directory, which is the path handed
     * to ShowMorePicActivity.
     */
    private String photoPath;
    /**
     * Backdrop shown while the floating menu is open. Tapping it closes the menu.
     */
    private View bgView;

    private TextView sendText;
    /**
     * Comment being replied to, or null when commenting on the dynamic itself. It is set by
     * onCommentSent, read by the send click and the success handler, and cleared after a
     * successful send.
     */
    private DynamicCommentSimple replyComment;
    /**
     * Dynamic the comment bar targets. Sending is refused while this is null, and it is reset to
     * null after a code-200 reply.
     */
    private Dynamic dynamic;

    /**
     * Created lazily on the first comment send and reused for later sends.
     */
    private Dialog sendingDialog;

    /***
     * viewPager相关
     */
    private ViewPager viewPager;

    private SignedHttpClient httpClient;

    private int roomType;
    private DisplayImageOptions imageOptions;
    private CircularImageView avatarImage;
    private ImageView levelIcon;
    private TextView nicknameText;

    private TextView attentionNumText;
    private TextView backButton;
    private TextView moreButton;
    /**
     * Profile from the last successful load. It stays null until a response with code 200 and data
     * arrives, and the more menu receives whatever it holds at click time.
     */
    private AnchorInfo anchorInfo;
    /**
     * Built and shown by showLoading only while null; hideLoading dismisses it without clearing
     * the field.
     */
    private Dialog loadingDialog;

    private AnchorDynamicFragment dynamicFragment;
    private DynamicListFragment videoFragment;
    private AlbumFragment albumFragment;
    private AnchorVideoAuditFragment visitorFragment;
    private AnchorInfoFragment infoFragment;

    /**
     * Pager pages by index: 0 dynamics, 1 DynamicListFragment, 2 AlbumFragment or
     * AnchorVideoAuditFragment depending on isSelf, 3 AnchorInfoFragment. selectTab positions and
     * the tab click cases use the same indices.
     */
    private Fragment[] fragments = new Fragment[4];
    /***
     * 表情相关
     */
    private FaceInputHelper faceManager;

    private ImageView tabVideoIcon;
    private RelativeLayout tabVideoLayout;


    /**
     * Uid of the page owner. It is read from intent extras, set to "" when there are none, and
     * later replaced by the uid in the loaded profile. The ownership, follow and comment checks
     * all read it.
     */
    private String uid = "";
    private AttentionHelper attentionHelper = new AttentionHelper();
    /**
     * Follow state. An attention click with this true unfollows through changeFollow; with it
     * false, the click follows through AttentionHelper.
     */
    private boolean isAttention = false;

    private BlacklistHelper moreMenu;

    /**
     * True only when the signed-in user's uid, turned into a string, equals the uid extra. A
     * missing extra or no signed-in user leaves it false.
     */
    private Boolean isSelf = false;
    private View inputContainer;
    private EditText chatInput;
    private View clickMask;
    private ImageView faceIcon;

    /**
     * Set from the loaded profile in bindAnchor and reset to 0 after a successful unfollow.
     */
    private int loveState = 0;// 取消关注接口所需的 is_love 值

    @Override
    protected View createView(LayoutInflater inflater) {
        // Inflated without a parent, so the layout is not attached to any container here.
        return inflater.inflate(R.layout.personal_homepage_fragment_layout, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and wires views. Later calls skip all setup and return the
        // cached root.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            // RGB_565 stores two bytes per pixel instead of four. The placeholder drawable covers
            // loading, empty-Uri and failed loads. IN_SAMPLE_INT downsamples by an integer factor.
            imageOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.drawable.anthor_moren)
                    .showImageForEmptyUri(R.drawable.anthor_moren)
                    .showImageOnFail(R.drawable.anthor_moren)
                    .showImageOnLoading(R.drawable.anthor_moren)
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .build();
            // initViews must run first: it finds the tab views and buttons that bindTabClicks
            // wires and fills uid. initChatInput finds the input views that onClick uses.
            initViews(rootView);
            initChatInput(rootView);
            bindTabClicks();

        }

        return rootView;
    }

    /**
     * 初始化文字输入框与表情
     * @param root
     */

    private void initChatInput(View root) {
        // The comment bar starts hidden and appears only through onCommentSent. The gift and
        // delete buttons stay hidden for good, and the face panel is inflated by FaceInputHelper
        // from the ViewStub into chatInput's window.
        faceIcon = (ImageView) root.findViewById(R.id.live_face_icon);
        inputContainer = (View) root.findViewById(R.id.input_edittext);
        chatInput = (EditText) root.findViewById(R.id.live_chat_input);
        inputContainer.setVisibility(View.GONE);

        sendText = (TextView) root.findViewById(R.id.live_chat_send);
        clickMask = root.findViewById(R.id.click);

        sendText.setVisibility(View.VISIBLE);
        sendText.setOnClickListener(this);
        chatInput.setOnClickListener(this);
        faceIcon.setOnClickListener(this);
        clickMask.setOnClickListener(this);


        root.findViewById(R.id.live_chat_gift).setVisibility(View.GONE);
        root.findViewById(R.id.live_face_del).setVisibility(View.GONE);

        faceManager = new FaceInputHelper(getActivity(), chatInput, (ViewStub)
                root.findViewById(R.id.live_face_stub));
    }

    /**
     * Resets the face button to its face icon and returns what hideFacePanel reports. It returns
     * false when there is no helper, so a caller can tell whether a panel was actually closed.
     */
    public boolean bindBackButton() {
        // 切回表情按钮并收起表情面板
        faceIcon.setImageResource(R.drawable.live_input_face_icon);
        if (faceManager == null || faceManager == null)
            return false;
        return faceManager.hideFacePanel();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 多个地方绑定点击事件
     */
    private void bindTabClicks() {
        // Each tab's layout and icon both go to onClick, where paired cases map them to the same
        // page.
        tabDynamicLayout.setOnClickListener(this);
        tabDynamicIcon.setOnClickListener(this);

        tabPhotoLayout.setOnClickListener(this);
        tabPhotoIcon.setOnClickListener(this);

        tabVideoLayout.setOnClickListener(this);
        tabVideoIcon.setOnClickListener(this);

        tabInfoLayout.setOnClickListener(this);
        tabInfoIcon.setOnClickListener(this);

        tabPhotoIcon.setOnClickListener(this);
        tabDynamicIcon.setOnClickListener(this);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        attentionText.setOnClickListener(this);
    }

    /**
     * 个人资料展示
     */

    private void initViews(View rootView) {
        // Without an attached activity, uid keeps its initial "" and roomType stays 0.
        if (getActivity() != null) {
            Bundle intentExtras = getActivity().getIntent().getExtras();
            if (intentExtras != null) {
                uid = intentExtras.getString("uid");
                roomType = intentExtras.getInt("roomType");
            } else {
                uid = "";
            }
        }
        if (NineShowApplication.mUserBase != null) {
            // Compared as strings. For a signed-in uid of 1001 and an extra of "1001", the result
            // is true; a null extra gives false.
            isSelf = (NineShowApplication.mUserBase.getUid() + "").equals(uid);
        }
        httpClient = new SignedHttpClient();
        backButton = (TextView) rootView.findViewById(R.id.anchor_back_btn);
        moreButton = (TextView) rootView.findViewById(R.id.anchor_more);
        avatarImage = (CircularImageView) rootView.findViewById(R.id.imageButton_personal_icon);
        levelIcon = (ImageView) rootView.findViewById(R.id.iv_pre_level_icon);
        nicknameText = (TextView) rootView.findViewById(R.id.tv_anchor_nickname);//主播名字
        fansNumText = (TextView) rootView.findViewById(R.id.tv_fans_num);//粉丝数
        attentionNumText = (TextView) rootView.findViewById(R.id.tv_attention_num);//守护数
        attentionText = (TextView) rootView.findViewById(R.id.tv_is_attention);//是否关注
        playStateText = (TextView) rootView.findViewById(R.id.tv_play_state);//直播间状态

        viewPager = (ViewPager) rootView.findViewById(R.id.dyanmic_viewPager);//viewPager
        // With four pages, a limit of 3 keeps every page alive once created, so switching tabs
        // does not rebuild child fragments.
        viewPager.setOffscreenPageLimit(3);// 设置3个离屏页
        //标签图标
        tabVideoIcon = (ImageView) rootView.findViewById(R.id.tab_video);
        tabPhotoIcon = (ImageView) rootView.findViewById(R.id.tab_photo_album);
        tabDynamicIcon = (ImageView) rootView.findViewById(R.id.tab_dynamic_state);
        tabInfoIcon = (ImageView) rootView.findViewById(R.id.tab_anthor_info);

        tabPhotoLayout = (RelativeLayout) rootView.findViewById(R.id.tab_photo_album_rl);
        tabVideoLayout = (RelativeLayout) rootView.findViewById(R.id.tab_video_rl);
        tabDynamicLayout = (RelativeLayout) rootView.findViewById(R.id.tab_dynamic_state_rl);
        tabInfoLayout = (RelativeLayout) rootView.findViewById(R.id.tab_anthor_info_rl);
        ugcLayout = rootView.findViewById(R.id.home_ugc);
        bgView = rootView.findViewById(R.id.bg_View);

        ugcButton = (RelativeLayout) ugcLayout.findViewById(R.id.ugc);
        ugcDeleteLayout = (LinearLayout) ugcLayout.findViewById(R.id.ugc_delete);
        ugcPhotoLayout = (LinearLayout) ugcLayout.findViewById(R.id.ugc_photo);
        ugcPicLayout = (LinearLayout) ugcLayout.findViewById(R.id.ugc_pic);
        ugcAddIcon = (ImageView) ugcLayout.findViewById(R.id.ugc_add);

        // Only the owner of the page gets the floating menu. Long.parseLong throws on a
        // non-numeric uid, because isEmpty guards only null and "". The same check is repeated in
        // onClick and onCommentSent.
        if (NineShowApplication.mUserBase != null && !TextUtils.isEmpty(uid) && NineShowApplication.mUserBase.getUid() == Long.parseLong(uid)) {
            ugcLayout.setVisibility(View.VISIBLE);
            setupUgcListeners();
        } else {
            ugcLayout.setVisibility(View.GONE);
        }

        /***
         * 这里是当滑动viewPager的时候改变图标的效果
         */
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab icons in step when the user swipes rather than taps a tab.
                selectTab(position);
            }

        });
        //动态
        dynamicFragment = new AnchorDynamicFragment();
        // Receives this fragment, which implements DynamicCommentListener, so its comment actions
        // can reach onCommentSent.
        dynamicFragment.setParams(this, uid);
        fragments[0] = dynamicFragment;
        videoFragment = new DynamicListFragment();
        videoFragment.setUid(uid);
        fragments[1] = videoFragment;

        //自己的主页与他人的主页使用不同的第三页
        if (isSelf) {
            albumFragment = new AlbumFragment();
            albumFragment.setUid(uid);
            fragments[2] = albumFragment;
        } else {
            visitorFragment = new AnchorVideoAuditFragment();
            visitorFragment.setUid(uid);
            fragments[2] = visitorFragment;
        }


        infoFragment = new AnchorInfoFragment();
        infoFragment.setUid(uid);
        fragments[3] = infoFragment;

        // Uses the child fragment manager, so the pages are nested inside this fragment and follow
        // its lifecycle.
        FragmentsAdapter mAdapter = new FragmentsAdapter(getChildFragmentManager(), fragments);//绑定数据
        viewPager.setAdapter(mAdapter);

        moreMenu = new BlacklistHelper();
        // Runs after setAdapter so that setCurrentItem has pages to select, and so the first tab
        // icon starts selected.
        selectTab(0);
        // The header stays at its layout defaults until this request succeeds.
        loadAnchorInfo(uid);

    }

    private void loadAnchorInfo(String uid) {
        // Turns off URL-encoding of parameters for this client.
        httpClient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        // An empty uid falls back to the signed-in user's own uid. When nobody is signed in,
        // neither uid nor token is sent.
        if (TextUtils.isEmpty(uid)) {
            if (NineShowApplication.mUserBase != null)
                params.put("uid", NineShowApplication.mUserBase.getUid());
        } else {
            params.put("uid", uid);
        }
        if (NineShowApplication.mUserBase != null)
            params.put("token", NineShowApplication.mUserBase.getToken());
        httpClient.get("http://api.liveshow.example/dynamic/artist/getArtistInfo", params, new BaseJsonHttpResponseHandler() {
            @Override
            public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, Object arg4) {
                handleFailure(arg0, arg1, arg2, arg3, (DynamicAnchorInfo) arg4);
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2, Object arg3) {
                handleSuccess(arg0, arg1, arg2, (DynamicAnchorInfo) arg3);
            }

            @Override
            protected Object parseResponse(String arg0, boolean arg1)
                    throws Throwable {
                // Runs Gson on the body. A parse error yields null, which the success path then
                // ignores.
                return parseAnchorInfo(arg0, arg1);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Shows the loading dialog only while the activity is alive and not finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    showLoading();
                }
            }


            protected DynamicAnchorInfo parseAnchorInfo(String rawJsonData, boolean isFailure) {
                LogUtil.log("anchorInfo", "rawJsonData=" + rawJsonData);
                Gson gson = new GsonBuilder().create();
                DynamicAnchorInfo anchorInfo = null;
                try {
                    anchorInfo = gson.fromJson(rawJsonData, DynamicAnchorInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return anchorInfo;
            }

            public void handleSuccess(int arg0, Header[] arg1, String rawJsonResponse,
                                      DynamicAnchorInfo DynamicAnchorInfo) {
                LogUtil.log("PersonalHomePageFragment", "rawJsonResponse" + rawJsonResponse);
                hideLoading();
                // Binds only when the body parsed, code is 200 and data is present. Any other
                // reply just dismisses the loading dialog and leaves the header unchanged.
                if (DynamicAnchorInfo != null && DynamicAnchorInfo.getCode() == 200 && DynamicAnchorInfo.getData() != null) {
                    // Set before bindAnchor, which reads this field for is_love.
                    PersonalHomePageFragment.this.anchorInfo = DynamicAnchorInfo.getData();
                    bindAnchor(DynamicAnchorInfo.getData());
                }
            }

            public void handleFailure(int arg0, Header[] arg1, Throwable arg2, String arg3,
                                      DynamicAnchorInfo resultInfo) {
                arg2.printStackTrace();
                // Any transport failure shows the same timeout toast; nothing is retried.
                hideLoading();
                CommonUtils.showToast("网络连接超时，请重试");
            }
        });
    }

    /**
     * 获取并展示信息
     *
     * @param anchor
     */
    private void bindAnchor(final AnchorInfo anchor) {
        //判断等级
        CommonUtils.setLevelIcon(anchor.getCreditLevel() + "", levelIcon);
        // The field holds the same object as the anchor argument, because handleSuccess assigns it
        // just before this call.
        loveState = anchorInfo.getIs_love();
        nicknameText.setText(anchor.getNickname());
        fansNumText.setText("粉丝: " + anchor.getFanscount());
        attentionNumText.setText("守护: " + anchor.getGuardcount());
        //判断是否关注
        if (anchor.getIsfollow() == 0) {
            attentionText.setText("未关注");
            isAttention = false;
        } else {
            attentionText.setText("已关注");
            isAttention = true;
        }
        //加载头像
        NineShowApplication.mImageLoader.displayImage(anchor.getHeadimage(), avatarImage, imageOptions);
        playStateText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When LiveState.enterInProgress is set, tapping the live state finishes this
                // activity; otherwise it opens the live room for the anchor.
                if (LiveState.enterInProgress) {
                    getActivity().finish();
                } else {
                    CommonUtils.enterLiveRoom(getActivity(), anchor);
                }

            }
        });
        avatarImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the image browser with a one-item list at position 0. Nothing happens when
                // the profile has no head image.
                ArrayList<String> picUrls = new ArrayList<String>();
                if (!TextUtils.isEmpty(anchor.getHeadimage())) {
                    picUrls.add(anchor.getHeadimage());
                    Intent intent = new Intent(getActivity(), AlbumBrowerActivity.class);
                    intent.putExtra("curPosition", 0);
                    intent.putStringArrayListExtra("photoList", picUrls);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.zoom_in, 0);
                }
            }
        });
        // Only isplay == 1 shows as live; any other value shows as not started.
        if (anchor.getIsplay() == 1) {
            playStateText.setText("直播中");
        } else {
            playStateText.setText("未开播");
        }

        // Later follow calls and ownership checks use the server's uid, not the intent extra.
        uid = anchor.getUid();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_face_icon://这个是指输入法切换按钮
                // Toggles between the keyboard and the face panel. Closing the panel refocuses the
                // input and shows the keyboard. Opening it swaps the icon and shows the panel from
                // a task posted 50 ms later on faceIcon's queue.
                if (isFaceShowing()) {
                    faceIcon.setImageResource(R.drawable.live_input_face_icon);
                    faceManager.hideFacePanel();
                    LogUtil.log("live_face_icon  getIsShow true");
                    chatInput.requestFocus();
                    CommonUtils.showSoftInput(chatInput.getContext());
                } else {
                    faceIcon.setImageResource(R.drawable.live_input_icon);
                    faceIcon.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            faceManager.showFacePanel();
                        }
                    }, 50);
                }
                break;
            // The mask covers the page while the comment bar is open; tapping it hides the
            // keyboard, the bar and the mask. On the user's own page the floating menu reappears
            // after 500 ms.
            case R.id.click:
                CommonUtils.hideSoftInput(inputContainer.getContext());
                inputContainer.setVisibility(View.GONE);
                clickMask.setVisibility(View.GONE);
                if (NineShowApplication.mUserBase != null && !TextUtils.isEmpty(uid) && NineShowApplication.mUserBase.getUid() == Long.parseLong(uid)) {
                    ugcLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ugcLayout.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                }
                break;
            case R.id.live_chat_input:
                // Tapping into the text field closes the face panel so the keyboard can take its
                // place.
                bindBackButton();
                break;
            case R.id.live_chat_send://发送评论
                // Sending requires a target dynamic and non-blank text; otherwise a toast reports
                // empty input. Type 0 is passed along with the dynamic's id as subId.
                if (dynamic != null && !TextUtils.isEmpty(chatInput.getText().toString())) {
                    inputContainer.setVisibility(View.GONE);
                    clickMask.setVisibility(View.GONE);
                    CommonUtils.hideSoftInput(getActivity());
                    if (NineShowApplication.mUserBase != null && !TextUtils.isEmpty(uid) && NineShowApplication.mUserBase.getUid() == Long.parseLong(uid)) {
                        ugcLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ugcLayout.setVisibility(View.VISIBLE);
                            }
                        }, 500);
                    }

                    if (replyComment == null) {
                        sendComment(0, dynamic.getDynamicid(), null, chatInput.getText().toString());
                    } else {
                        sendComment(0, dynamic.getDynamicid(), replyComment, chatInput.getText().toString());
                    }
                } else {
                    if (getActivity() != null)
                        ToastUtil.show(getActivity(), "您输入的数据为空");
                }
                break;
            case R.id.anchor_back_btn://点击返回
                if (getActivity() != null)
                    CommonUtils.finishPage(getActivity());
                break;
            case R.id.anchor_more:
                // The menu is rebuilt if null and its listener is reattached on every open. It
                // receives anchorInfo, which is still null before the profile loads.
                if (moreMenu == null) {
                    moreMenu = new BlacklistHelper();
                }
                moreMenu.setMoreMenuListener(moreMenuCallback);
                moreMenu.showMoreMenu(rootView, getActivity(), 4, anchorInfo);
                break;
            case R.id.tv_is_attention://点击关注
                // A guest gets the login dialog. For signed-in users the click either unfollows
                // through changeFollow, passing loveState, or follows through AttentionHelper,
                // which updates attentionText and reports back through attentionCallback.
                if (NineShowApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getString(R.string.live_login_sub));
                } else {
                    if (isAttention) {
                        CommonUtils.changeFollow(getActivity(), loveState, uid, NineShowApplication.mUserBase.getToken(), false, new CommonUtils.FollowCallback() {
                            @Override
                            public void onResult(BaseResultInfo result) {
                                if (result != null) {
                                    // Only code 200 flips the state and resets loveState.
                                    // Otherwise the server message is shown, or "操作失败！ 错误码 = "
                                    // plus the code when the message is empty; a null result shows
                                    // nothing.
                                    if (result.getCode() == 200) {
                                        isAttention = false;
                                        attentionText.setText("未关注");
                                        ToastUtil.show(getActivity(), "已取消关注");
                                        loveState = 0;
                                    } else {
                                        String msg = result.getMessage();
                                        msg = TextUtils.isEmpty(msg) ? "操作失败！ 错误码 = " + result.getCode() : msg;
                                        ToastUtil.show(FeedbackAPI.mContext, msg);
                                    }
                                }
                            }
                        });
                    } else {
                        attentionHelper.changeAttention(uid + "", attentionText, isAttention, null, null, null, attentionCallback);
                    }
                }
                break;
            // Each case pair maps to the fragments index of the same position.
            case R.id.tab_dynamic_state_rl:
            case R.id.tab_dynamic_state:
                //动态
                selectTab(0);
                break;
            case R.id.tab_photo_album_rl:
            case R.id.tab_photo_album:
                //相册
                selectTab(1);
                break;
            case R.id.tab_video_rl:
            case R.id.tab_video:
                //视频
                selectTab(2);
                break;
            case R.id.tab_anthor_info_rl:
            case R.id.tab_anthor_info:
                //资料
                selectTab(3);
                break;
            default:
                break;

        }
    }

    /**
     * Posts a comment on subId. touid is the comment being replied to; 0 is sent when there is
     * none. The token goes in the query string and a fresh client is built per call. A guest sees
     * the login dialog and nothing is sent.
     */
    public void sendComment(int type, long subId, DynamicCommentSimple touid, String content) {
        if (NineShowApplication.mUserBase == null) {
            CommonUtils.showLoginDialog(getActivity(), getString(R.string.anchor_dynamic_tips));
        } else {
            SignedHttpClient httpClient = new SignedHttpClient();
            RequestParams params = new RequestParams();
            params.put("type", type);
            params.put("subid", subId);
            if (touid == null) {
                params.put("touid", 0);
            } else {
                params.put("touid", touid.getTouid());
            }
            params.put("content", content);
            httpClient.post("http://api.liveshow.example/dynamic/comment/addComment?token=" + NineShowApplication.mUserBase.getToken(), params, new BaseJsonHttpResponseHandler() {
                @Override
                public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, Object arg4) {
                    handleCommentFailure(arg0, arg1, arg2, arg3, (CommentResult) arg4);
                }

                @Override
                public void onSuccess(int arg0, Header[] arg1, String arg2, Object arg3) {
                    handleCommentSuccess(arg0, arg1, arg2, (CommentResult) arg3);
                }

                @Override
                protected Object parseResponse(String arg0, boolean arg1)
                        throws Throwable {
                    return parseComment(arg0, arg1);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    LogUtil.log("AnchorDynamicDetailFragment", "onStart+");
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // The sending dialog is shown only while the activity is alive and not
                        // finishing.
                        if (sendingDialog == null) {
                            sendingDialog = CommonUtils.createLoadingDialog(getActivity(), "发送中……", false);
                        }
                        sendingDialog.show();
                    }
                }


                // On malformed JSON this toasts and returns null. A null result then reaches
                // handleCommentSuccess, which neither updates the list nor shows an error.
                protected CommentResult parseComment(String rawJsonData, boolean isFailure) throws Throwable {
                    LogUtil.log("AnchorDynamicDetailFragment", "rawJsonData+" + rawJsonData);
                    Gson gson = new GsonBuilder().create();
                    CommentResult dynamicAnchorInfo = null;
                    try {
                        dynamicAnchorInfo = gson.fromJson(rawJsonData, CommentResult.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        ToastUtil.show(getActivity(), "数据解析异常，请重试");
                    }
                    return dynamicAnchorInfo;
                }


                public void handleCommentSuccess(int arg0, Header[] arg1, String rawJsonResponse,
                                                 CommentResult resultInfo) {
                    if (sendingDialog != null) {
                        sendingDialog.dismiss();
                    }
                    // On code 200 the input is cleared and the dynamic's reply count rises by one,
                    // for example 3 to 4. A plain comment refreshes the dynamic list adapter. A
                    // reply builds a local DynamicCommentSimple and hands it to
                    // dynamicFragment.addComment.
                    if (resultInfo != null && resultInfo.getCode() == 200) {
                        chatInput.setText("");
                        dynamic.setReplynum(dynamic.getReplynum() + 1);
                        // Reads the field, while touid is the argument captured for this request.
                        // The send click passes replyComment as touid, so both agree unless
                        // onCommentSent runs again before the response.
                        if (replyComment == null) {
                            chatInput.setHint("回复动态");
                            if (dynamicFragment.getAdapter() != null)
                                dynamicFragment.getAdapter().notifyDataSetChanged();
                        } else {
                            DynamicCommentSimple comment = new DynamicCommentSimple();
                            comment.setUid(NineShowApplication.mUserBase.getUid() + "");
                            // A sender whose is_anchor is 1 gets isowner 1 on the local comment;
                            // others keep the class default.
                            if (NineShowApplication.mUserBase.getIs_anchor() == 1) {
                                comment.setIsowner(1);
                            }
                            comment.setNickname(NineShowApplication.mUserBase.getNickname());
                            if (touid != null) {
                                // The replied-to user's details become the to-fields. For example,
                                // replying to a comment by uid 55 named A yields touid 55 and
                                // tonickname A.
                                comment.setTouid(touid.getUid());
                                comment.setToisowner(touid.getToisowner());
                                comment.setToguardgid(touid.getGuardgid());
                                comment.setTonickname(touid.getNickname());
                                comment.setContent(content);
                                chatInput.setText("");
                                chatInput.setHint("回复评论");
                            }
                            LogUtil.log("DynamicSquareFragment", "拼接数据" + touid.getUid() + "类容" + touid.getNickname() + "::" + content);
                            dynamicFragment.addComment(comment);
                        }
                        // Clearing both ends the reply session, so a further send needs another
                        // onCommentSent.
                        replyComment = null;
                        dynamic = null;
                    } else {
                        // A non-200 reply shows its code and message; a null result shows nothing.
                        if (resultInfo != null) {
                            ToastUtil.show(getActivity(), "code = " + resultInfo.getCode() + " message = " + resultInfo.getMessage());
                        }
                    }
                }


                public void handleCommentFailure(int arg0, Header[] arg1, Throwable arg2, String arg3,
                                                 CommentResult resultInfo) {
                    // Dismisses only a dialog that is currently showing, then shows the timeout
                    // toast.
                    if (sendingDialog != null && sendingDialog.isShowing()) {
                        sendingDialog.dismiss();
                    }
                    ToastUtil.show(getActivity(), "网络连接超时，请重试");
                }
            });
        }
    }

    /**
     * 设置界面布局图标的动画
     */
    private void setupUgcListeners() {
        // Uses the photo and pic items being visible as the open state. Closing rotates the add
        // icon back, slides the three items in by their dimension offsets and hides the backdrop.
        // Opening slides them out, makes them visible and shows the backdrop.
        ugcButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ugcPhotoLayout.getVisibility() == View.VISIBLE && ugcPicLayout.getVisibility() == View.VISIBLE) {
                    UgcMenuAnimator.rotateClose(ugcAddIcon);
                    UgcMenuAnimator.slideIn(ugcDeleteLayout, getResources().getDimension(R.dimen.pagehome_table_delete_in));
                    UgcMenuAnimator.slideIn(ugcPhotoLayout, getResources().getDimension(R.dimen.pagehome_table_photo_in));
                    UgcMenuAnimator.slideIn(ugcPicLayout, getResources().getDimension(R.dimen.pagehome_table_pic_in));
                    bgView.setVisibility(View.GONE);
                } else {
                    UgcMenuAnimator.rotateOpen(ugcAddIcon);
                    UgcMenuAnimator.slideOut(ugcDeleteLayout, getResources().getDimension(R.dimen.pagehome_table_delete_out));
                    UgcMenuAnimator.slideOut(ugcPhotoLayout, getResources().getDimension(R.dimen.pagehome_table_photo_out));
                    UgcMenuAnimator.slideOut(ugcPicLayout, getResources().getDimension(R.dimen.pagehome_table_pic_out));
                    ugcDeleteLayout.setVisibility(View.VISIBLE);
                    ugcPhotoLayout.setVisibility(View.VISIBLE);
                    ugcPicLayout.setVisibility(View.VISIBLE);
                    bgView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Tapping the backdrop runs the same closing animation as the toggle button.
        bgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                        UgcMenuAnimator.rotateClose(ugcAddIcon);
                        UgcMenuAnimator.slideIn(ugcDeleteLayout, getResources().getDimension(R.dimen.pagehome_table_delete_in));
                        UgcMenuAnimator.slideIn(ugcPhotoLayout, getResources().getDimension(R.dimen.pagehome_table_photo_in));
                        UgcMenuAnimator.slideIn(ugcPicLayout, getResources().getDimension(R.dimen.pagehome_table_pic_in));
                        bgView.setVisibility(View.GONE);
            }
        });
        /***
         *拍照相机
         */
        ugcPhotoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Starts the camera, then collapses the menu without animation.
                    takePhoto();
                    getBroadcastManager();
            }
        });
        /**
         * 相册图片
         */
        ugcPicLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picture picker with an empty bundle as a new task, then collapses the
                // menu.
                Intent intent = new Intent(getActivity(), PhtotoWingsActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
                getBroadcastManager();
            }
        });
        /**
         * 视频图片
         */
        ugcDeleteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a signed-in user can open the list. SubPageActivity receives the
                // DynamicListFragment class under CLASSFRAMENT and an empty bundle.
                if(NineShowApplication.mUserBase!=null)
                {
                    Intent intent = new Intent(getActivity(), SubPageActivity.class);
                    intent.putExtra("CLASSFRAMENT", DynamicListFragment.class);
                    Bundle bundle = new Bundle();
                    intent.putExtra("bundle", bundle);
                    getActivity().startActivity(intent);//打开对应的fragment
                    getBroadcastManager();
                }
            }
        });
    }

    /**
     * 点击菜单项以后立即隐藏菜单
     */
    protected void getBroadcastManager() {
            // Hides the three items at once without sliding them; only the add icon animates back.
            ugcDeleteLayout.setVisibility(View.GONE);
            ugcPhotoLayout.setVisibility(View.GONE);
            ugcPicLayout.setVisibility(View.GONE);
            bgView.setVisibility(View.GONE);
            UgcMenuAnimator.rotateClose(ugcAddIcon);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles request code 2, the code takePhoto passes when starting the camera. A cancelled
        // result is ignored.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == 2) {
                //请求的是相机，返回的是相机返回的图片
                if (photoUri == null) {
                    if (data != null && data.getData() != null)
                        photoUri = data.getData();
                }
                if (photoUri == null) {
                    ToastUtil.show(getActivity(), "拍照失败   photoUri 为 :null");
                    return;
                } else {
                    photoUri = CommonUtils.normalizePhotoUri(getActivity(), photoUri);

                    // The Uri is normalized and resolved to a file path; a path that cannot be
                    // resolved ends with a failure toast.
                    String photoSavePath = CommonUtils.getPathFromUri(getActivity(), photoUri);
                    LogUtil.log("PersonalHomePageFragment", "存储路径---------------" + photoSavePath);
                    if (photoSavePath == null) {
                        ToastUtil.show(getActivity(), "拍照失败");
                        return;
                    }

                    // Decoded before the source file is deleted, so the image survives in memory
                    // for the re-save below.
                    Bitmap bitmap = CommonUtils.decodeBitmap(photoSavePath);
                    // 删除原图
                    if (photoSavePath != null) {
                        File file = new File(photoSavePath);
                        if (file.exists()) {
                            Uri mUri = Uri.fromFile(file);
                            String path = CommonUtils.getPathFromUri(getActivity(), mUri);
                            if (photoSavePath != null) {
                                File fileT = new File(path);
                                if (fileT != null) {
                                    fileT.delete();
                                }
                            }
                        }
                    }
                    // Keeps the file name, including its leading slash. For example, a source
                    // ending in "/123.jpg" is saved as the image cache directory plus "/123.jpg".
                    photoPath = CommonUtils.getImageCacheDir().concat(photoSavePath.substring(photoSavePath.lastIndexOf("/")));
                    CommonUtils.saveBitmap(bitmap, photoPath);

                    // 打开图片页面
                        Intent intent = new Intent(getActivity(), ShowMorePicActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("takePhotoPath", photoPath);
                        bundle.putInt("picIndex", 0);
                        bundle.putInt("selectType", 1);
                        intent.putExtras(bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                }
            }
        }
    }

    /**
     * Needs mounted external storage; otherwise a toast is shown and the camera is not started. A
     * failure to create the file is only logged.
     */
    public void takePhoto() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//拍照
            LogUtil.log("PersonalHomePageFragment", "---------------  拍照开始");

            // Names the file with the current milliseconds plus ".jpg", so successive shots do not
            // collide.
            String photoSavePath = CommonUtils.getCameraDir(getActivity()) + '/' + System.currentTimeMillis() + ".jpg";
            try {
                FileUtil.createFile(photoSavePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 在媒体库中登记照片路径
            ContentValues values = new ContentValues();
            // Registers the path in the media store so the camera writes to the returned Uri. The
            // capture is started on the activity with request code 2.
            values.put(MediaStore.Images.Media.DATA, photoSavePath);
            photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            getActivity().startActivityForResult(intent, 2);
        } else {
            ToastUtil.show(getActivity(), "本地没有SD卡或SD卡不可用");
        }
    }

    /**
     * Each icon shows its selected drawable only at its own index, so an out-of-range position
     * leaves all four unselected. The pager then moves to the page.
     */
    public void selectTab(int position) {

        tabDynamicIcon.setImageDrawable(position == 0 ? getResources().getDrawable(R.drawable.anchor_dynamic_select) : getResources().getDrawable(R.drawable.anchor_dynamic_unselect));
        tabPhotoIcon.setImageDrawable(position == 1 ? getResources().getDrawable(R.drawable.anchor_photo_select) : getResources().getDrawable(R.drawable.anchor_photo_unselect));
        tabVideoIcon.setImageDrawable(position == 2 ? getResources().getDrawable(R.drawable.anchor_video_select) : getResources().getDrawable(R.drawable.anchor_video_unselect));
        tabInfoIcon.setImageDrawable(position == 3 ? getResources().getDrawable(R.drawable.anchor_record_select) : getResources().getDrawable(R.drawable.anchor_record_unselect));

        viewPager.setCurrentItem(position);

    }

    /**
     * Builds and shows the dialog only while the field is null; later calls leave it alone.
     */
    public void showLoading() {
        if (loadingDialog == null && getActivity() != null) {
            loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "加载中...", false);
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return "个人主页PersonalHomePageFragment";
    }

    /**
     * Reports false when there is no helper, so callers need no null check.
     */
    public boolean isFaceShowing() {
        return faceManager == null || faceManager == null ? false : faceManager.isFacePanelShowing();
    }


    /**
     * After a blacklist action, the cached profile is marked is_black 1 and the header shows not
     * followed. loveState is left unchanged.
     */
    private BlacklistHelper.MoreMenuListener moreMenuCallback = new BlacklistHelper.MoreMenuListener() {
        @Override
        public void onBlacklisted() {
            anchorInfo.setIs_black(1);
            attentionText.setText("未关注");
            isAttention = false;
        }
    };
    private AttentionHelper.AttentionListener attentionCallback = new AttentionHelper.AttentionListener() {
        @Override
        public void onAttentionChanged(boolean attention) {
            // Stores the new state, then broadcasts action_attention_success on the app EventBus
            // with that code so other screens can update.
            isAttention = attention;
            //更新关注状态
            EventBus.getInstance().sendBroadcast("action_attention_success", 1048581, null);
        }
    };

    /**
     * Called from child pages when a comment is started. It records the target dynamic and reply,
     * opens the bar with focus and keyboard, and shows the mask. The hint names the replied-to
     * user. It also closes any open face panel and, on the user's own page, hides the floating
     * menu until the mask is tapped or a send succeeds.
     */
    @Override
    public void onCommentSent(Dynamic cDynamic, DynamicCommentSimple replyUser) {
        LogUtil.log("DynamicListAdapter", "接收到点击评论");
        this.dynamic = cDynamic;
        this.replyComment = replyUser;
        inputContainer.setVisibility(View.VISIBLE);
        chatInput.requestFocus();//获取焦点
        CommonUtils.showSoftInput(chatInput.getContext());//显示输入法
        clickMask.setVisibility(View.VISIBLE);

        if (replyUser == null) {
            chatInput.setHint("回复动态");
        } else {
            chatInput.setHint("回复  " + replyUser.getNickname());
        }

        if (isFaceShowing()) {
            faceIcon.setImageResource(R.drawable.live_input_face_icon);
            faceManager.hideFacePanel();
        }
        if (NineShowApplication.mUserBase != null && !TextUtils.isEmpty(uid) && NineShowApplication.mUserBase.getUid() == Long.parseLong(uid)) {
            ugcLayout.setVisibility(View.GONE);
        }
    }

    /**
     * getCount reads the outer fragments array while getItem reads this copy. initViews passes
     * that same array, so both see the same four pages.
     */
    public class FragmentsAdapter extends FragmentPagerAdapter {

        // fragment列表
        private Fragment fragments[];

        public FragmentsAdapter(FragmentManager fm, Fragment[] fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return PersonalHomePageFragment.this.fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }
    }
}
