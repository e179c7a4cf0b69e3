/*
 * Shows a single dynamic post in full and lets the viewer like it, comment on it or reply to a
 * comment, and lets its owner delete it. The post id, type and toPage come from the host
 * activity's intent. loadDetail fetches the post, and bindDynamic fills the header, the counters
 * and either a text-and-photo block or a system-message block. Below the post, a two-page pager
 * holds the praise list (page 0) and the comment list (page 1). Both child fragments receive this
 * fragment, the pull-to-refresh layout and the same id, and they report their scroll heights back
 * through onTabScrolled so the pager height follows the active list. Comment, praise and delete
 * requests use signed HTTP calls whose handlers update the shared dynamic object and the counters
 * and send broadcasts. The dynamic field stays null until the first successful detail load.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AlbumBrowerActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.AnchorDynamicDetailResult;
import com.ixvavel.sixninexiu.bean.CommentData;
import com.ixvavel.sixninexiu.bean.CommentResult;
import com.ixvavel.sixninexiu.bean.Dynamic;
import com.ixvavel.sixninexiu.bean.DynamicPhotoInfo;
import com.ixvavel.sixninexiu.bean.DynamicSystemMsg;
import com.ixvavel.sixninexiu.broadcast.EventBus;
import com.ixvavel.sixninexiu.common.listener.DynamicActionListener;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsReporter;
import com.ixvavel.sixninexiu.common.util.AppInitHelper;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.FaceInputHelper;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.TimeUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.NSScrollView;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.view.AutoSplitGraidView;
import com.ixvavel.sixninexiu.view.LevelSpan;
import com.ixvavel.sixninexiu.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Handles every tap in the screen through onClick. It also receives reply requests from the
 * comment list through DynamicActionListener (onReplyTo) and per-tab scroll heights through
 * ScrollOffsetListener (onTabScrolled and onTabReset).
 */
@SuppressLint("NewApi")
public class AnchorDynamicDetailFragment extends BaseFragment implements OnClickListener, DynamicActionListener, CommentListFragment.ScrollOffsetListener {

    /**
     * Loading dialog shared by deleteDynamic and sendComment. Whichever request starts first
     * creates it, and both reuse it from then on, so its message stays the one set at creation.
     */
    private Dialog progressDialog;
    private AppInitHelper appHelper;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private TextView titleView;
    private NSScrollView scrollView;
    private PtrClassicFrameLayout refreshLayout;

    private CircularImageView headerIcon;
    private TextView ownerName;
    private ImageView levelIcon;
    private TextView timeText;
    private TextView rightButton;
    private View loadingLayout;

    private FrameLayout systemIconLayout;
    private CircularImageView anchorIcon;
    private ImageView systemTagIcon;
    private LinearLayout textAndImageLayout;
    private RelativeLayout textOnlyLayout;
    private LinearLayout loveLayout;
    private LinearLayout commentLayout;
    private LinearLayout topLoveCommentLayout;
    private LinearLayout topLoveLayout;
    private TextView topLoveNum;
    private ImageView topLoveIcon;
    private LinearLayout topLeftUpArrow;
    private LinearLayout topRightUpArrow;
    private LinearLayout topCommentLayout;
    private TextView topCommentNum;
    private RelativeLayout commentBar;
    private LinearLayout leftUpArrow;
    private LinearLayout rightUpArrow;
    private LinearLayout bottomLoveLayout;
    private LinearLayout bottomCommentLayout;
    private ImageView bottomLoveIcon;
    private TextView contentText;
    private TextView systemMsgText;
    private LinearLayout textLayout;
    private FrameLayout photoContainer;
    private ImageView loveIcon;
    private TextView loveNum;
    private TextView commentNum;
    private LinearLayout emptyView;

    /**
     * The loaded post. It is null until bindDynamic runs after a successful detail response; the
     * send, praise, delete and album handlers all read it.
     */
    private Dynamic dynamic;
    /**
     * The comment being replied to. Null means a top-level comment. onReplyTo sets it, and the
     * bottom comment button and a successful send clear it.
     */
    private CommentData replyTarget;
    private SpannableStringBuilder contentBuilder;
    /**
     * Read from the host activity's intent extras in bindViews and defaults to 0 when the extra is
     * absent. It is sent as the id for the detail load and passed to both child lists.
     */
    private long dynamicId;
    /**
     * Comment type from the intent, defaulting to 0. It is forwarded to the comment list and sent
     * as the type field when posting a comment.
     */
    private int type;

    private SignedHttpClient httpClient;

    private NoScrollViewPager viewPager;
    private CommentListFragment commentFragment;
    private AnchorDynamicPraiseFragment loveFragment;
    /**
     * Pages in adapter order: index 0 is the praise list and index 1 is the comment list. The same
     * indices are used by currentTab, selectTab and onPageSelected.
     */
    private Fragment[] pages = new Fragment[2];
    /**
     * Index of the visible tab. It decides which list loads more at the bottom of the scroll view
     * and which tab's scroll reports may resize the pager.
     */
    private int currentTab = 0;
    /**
     * One-shot flags. The first time a page is selected it triggers that list's initial load; the
     * public setters below can re-arm them.
     */
    private boolean commentLoadPending = true;
    private boolean lovePageLoadPending = true;

    private ImageView faceIcon;
    private TextView sendButton;
    private EditText chatInput;
    private FaceInputHelper faceHelper;
    private View commentInputLayout;
    private PopupWindow popupWindow;
    private View popupView;
    private TextView deleteButton;
    private TextView cancelButton;
    private LinearLayout popupLayout;
    /**
     * Reused buffer for getLocationOnScreen, filled on every scroll event of the outer scroll
     * view.
     */
    private int []location = new int[2];
    /**
     * Maximum height, in dp, of a single-photo block before conversion with dip2px.
     */
    private int thumbMaxHeight = 200;

    /**
     * Last scroll height each list reported through onTabScrolled. It is used to size the pager
     * when the user switches to that tab.
     */
    private int topLoveScrollY = 0;
    private int topCommentScrollY = 0;

    /**
     * Extras sent with the comment and praise broadcasts. The owner uid is put in here by
     * bindDynamic, so the broadcasts carry no uid before the post loads.
     */
    private Bundle eventExtras = new Bundle();
    /**
     * Forwarded to both child lists; it defaults to 1 when the intent lacks it.
     */
    private int toPage = 1;
    /**
     * True once the current user has liked this post, either from the server's ispraise flag or
     * after a successful praise. While it is true, the like button does nothing.
     */
    private boolean isPraised=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens; it only appears when the comment
        // input is opened.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        appHelper = AppInitHelper.getInstance();
        imageLoader = NineShowApplication.getImageLoaderConfig();
        // Image options for the system-message avatar and the photo grid. RGB_565 uses two bytes
        // per pixel, and one default drawable covers the loading, empty and failed cases.
        displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.anthor_moren)
                .showImageForEmptyUri(R.drawable.anthor_moren)
                .showImageOnFail(R.drawable.anthor_moren)
                .showImageOnLoading(R.drawable.anthor_moren)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content view is kept across view recreation. Binding, listener setup and the first
        // detail request therefore run only once per fragment instance.
        if (contentView == null) {
            contentView = super.onCreateView(inflater, container, savedInstanceState);
            // Order matters here. bindViews reads the id and creates httpClient, which loadDetail
            // needs. setListeners uses the views found by both bind methods.
            bindViews(contentView);
            bindChatViews(contentView);
            setListeners();
            loadDetail(false);
        }
        return contentView;
    }

    /**
     * Finds the comment input row and hides it until the bottom comment button or a reply opens
     * it. The gift button and the face-delete button are hidden while the send button is shown.
     * The face panel helper is tied to the input and its view stub.
     */
    private void bindChatViews(View contentView2) {
    	faceIcon = (ImageView) contentView2.findViewById(R.id.live_face_icon);
    	commentInputLayout = contentView2.findViewById(R.id.input_edittext);
        chatInput = (EditText) contentView2.findViewById(R.id.live_chat_input);
        commentInputLayout.setVisibility(View.GONE);
        sendButton = (TextView) contentView2.findViewById(R.id.live_chat_send);
        sendButton.setVisibility(View.VISIBLE);
        contentView2.findViewById(R.id.live_chat_gift).setVisibility(View.GONE);
        contentView2.findViewById(R.id.live_face_del).setVisibility(View.GONE);
        faceHelper = new FaceInputHelper(getActivity(), chatInput, (ViewStub) contentView2.findViewById(R.id.live_face_stub));
    }

    /**
     * 隐藏表情面板
     */
    public boolean bindBackButton() {
        faceIcon.setImageResource(R.drawable.live_input_face_icon);
        if (faceHelper != null && faceHelper != null) {
            return faceHelper.hideFacePanel();
        }
        return false;
    }

    /**
     * isRefresh is true only for pull-to-refresh, and it skips the full-screen loading layout in
     * onStart. Success and failure handling are the same either way.
     */
    private void loadDetail(final boolean isRefresh) {
        // Nothing is requested once the fragment is detached from its activity.
        if (getActivity() != null) {
            RequestParams rp = new RequestParams();
            rp.put("id", dynamicId);
            // The token is added only when a user is signed in; otherwise the detail is requested
            // without it.
            if (NineShowApplication.mUserBase != null) {
                rp.put("token", NineShowApplication.mUserBase.getToken());
            }
            httpClient.get("http://api.liveshow.example/dynamic/dynamic/getDynamicDetail", rp, new BaseJsonHttpResponseHandler<AnchorDynamicDetailResult>() {
                @Override
                public void onStart() {
                    super.onStart();
                    if(!isRefresh) {
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, AnchorDynamicDetailResult anchorDynamicResult) {
                    handleDetailError( statusCode, headers, throwable,s, anchorDynamicResult);
                }

                @Override
                protected AnchorDynamicDetailResult parseResponse(String rawJsonData, boolean b) throws Throwable {
                    return parseDetail(rawJsonData, b);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String s, AnchorDynamicDetailResult anchorDynamicDetailResult) {
                    handleDetail( statusCode,  headers,  s,  anchorDynamicDetailResult);
                }

                // Parse errors are caught and yield null instead of failing the request, so
                // onSuccess can receive a null result.
                protected AnchorDynamicDetailResult parseDetail(String rawJsonData, boolean b) {
                    LogUtil.log("AnchorDynamicFragment","rawJsonData"+rawJsonData);

                    AnchorDynamicDetailResult result = null;
                    Gson gson = new GsonBuilder().create();
                    try {
                        result = gson.fromJson(rawJsonData, AnchorDynamicDetailResult.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    return result;
                }

                public void handleDetail(int statusCode, Header[] headers, String rawJsonResponse, AnchorDynamicDetailResult anchorDynamicResult) {
                    loadingLayout.setVisibility(View.GONE);

                    // Code 200 with data binds the post, but only while attached. Any other code
                    // shows the empty view and a toast with the code and message. A null result
                    // (unparseable JSON) only hides the loading layout and leaves the screen
                    // blank.
                    if (anchorDynamicResult != null && anchorDynamicResult.getCode() == 200) {
                        if (anchorDynamicResult.getData() != null && getActivity() != null) {
                            bindDynamic(anchorDynamicResult.getData());
                        }
                    } else if (anchorDynamicResult != null) {
                        emptyView.setVisibility(View.VISIBLE);
                        ToastUtil.show(getActivity(), "code = " + anchorDynamicResult.getCode() + " message = " + anchorDynamicResult.getMessage());
                    }
                }

                // Every transport failure, whatever the status code, hides the loading layout,
                // shows the empty view and shows the same timeout toast.
                public void handleDetailError(int statusCode, Header[] headers, Throwable t, String rawJsonResponse, AnchorDynamicDetailResult anchorDynamicResult) {
                    t.printStackTrace();
                    loadingLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    CommonUtils.showToast("网络连接超时，请重试");
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatsReporter.onPageStart(getPageName());
    }

    /**
     * Fills the whole post area from one Dynamic. It stores the object in the dynamic field, puts
     * the owner uid in eventExtras and passes it to the comment list. It then chooses one of three
     * layouts by type.
     */
    @SuppressLint("NewApi") private void bindDynamic(Dynamic data) {
        NineShowApplication.displayImage(headerIcon, data.getInfo().getHeadimage());
        ownerName.setText(data.getInfo().getNickname());
        timeText.setText("" + TimeUtil.formatTime(data.getAddtime()));
        CommonUtils.setLevelIcon(data.getInfo().getCreditLevel()+"", levelIcon);

		// A zero count shows a text label instead of "0" on both the inline and the pinned
		// counter. A non-zero count shows the number.
		if (data.getUpnum() != 0) {
            loveNum.setText(data.getUpnum() + "");
            topLoveNum.setText(data.getUpnum() + "");
        } else {
            loveNum.setText("喜欢");
            topLoveNum.setText("喜欢");
        }

        if (data.getReplynum() != 0) {
            commentNum.setText(data.getReplynum() + "");
            topCommentNum.setText(data.getReplynum() + "");
        } else {
        	commentNum.setText("评论");
            topCommentNum.setText("评论");
        }
        // ispraise == 1 sets isPraised, which makes later taps on the like button do nothing. All
        // three heart icons are switched together so the inline, pinned and bottom bars match.
        if(data.getIspraise()==1) {//不能重复加赞
            isPraised=true;
            topLoveIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.freshnews_praise__icon_select));
            bottomLoveIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.freshnews_praise__icon_select));
            loveIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.freshnews_praise__icon_select));
        }else{
            isPraised=false;
            topLoveIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.freshnews_praise__icon_unselect));
            bottomLoveIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.freshnews_praise__icon_unselect));
            loveIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.freshnews_praise__icon_unselect));
        }

        // The delete button shows only when the signed-in user is an anchor and the post owner's
        // uid string equals that user's uid turned into a string. onClick checks the same
        // condition again before opening the popup.
        if (NineShowApplication.mUserBase != null && NineShowApplication.mUserBase.getIs_anchor() == 1
                && !TextUtils.isEmpty(data.getInfo().getUid()) && data.getInfo().getUid().equals(NineShowApplication.mUserBase.getUid() + "")) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }

        // From here on, the send, praise, delete and album handlers can use the post.
        this.dynamic = data;
        eventExtras.putString("uid", dynamic.getInfo().getUid());
        commentFragment.setOwnerUid(data.getInfo().getUid());

        // Types 0 and 1 use the text-and-photo layout, type 4 is a system message, and every other
        // type shows its raw content in the text-only layout.
        if (data.getType() == 0 || data.getType() == 1) {// 文字+或文字+图片
            textAndImageLayout.setVisibility(View.VISIBLE);
            textOnlyLayout.setVisibility(View.GONE);

            // An empty content string hides the text row, so a post with photos only shows no
            // blank line.
            if (!TextUtils.isEmpty(data.getContent())) {
                textLayout.setVisibility(View.VISIBLE);
                contentBuilder = new SpannableStringBuilder(data.getContent());
                contentText.setText(appHelper.formatContent(contentBuilder));
            } else {
                textLayout.setVisibility(View.GONE);
            }

            // The photo block is sized before the grid is added. Its width is the screen width
            // minus a 20dp margin, and its height depends on the photo count.
            if (data.getPhoto() != null && data.getPhoto().size() > 0) {
                photoContainer.setVisibility(View.VISIBLE);
                LayoutParams params = (LayoutParams) photoContainer.getLayoutParams();
                // Example: a 1080px-wide screen at density 3 gives 1080 - 60 = 1020px.
                params.width = NineShowApplication.getScreenWidth(getActivity()) - CommonUtils.dip2px(getActivity(), 20);

                // For one photo, a landscape thumb gets a height scaled to its ratio, and a
                // portrait or square thumb gets the full 200dp. Example: a thumb of 400x300 gives
                // 200*300/400 = 150dp (integer division). A 0x0 thumb takes the else branch, so
                // there is no division by zero.
                if(data.getPhoto().size()==1){//一张图片
                	int thumbw=data.getPhoto().get(0).getThumbw();
                	int thumbh=data.getPhoto().get(0).getThumbh();
                	if(thumbw>thumbh){//小图宽度》小图的高度
                		params.height=CommonUtils.dip2px(getActivity(), thumbMaxHeight*thumbh/thumbw);
                	}else{
                		params.height=CommonUtils.dip2px(getActivity(), thumbMaxHeight);
                	}

                }else if(data.getPhoto().size()>1&&data.getPhoto().size()<=3){
                    params.height = (NineShowApplication.getScreenWidth(getActivity())- CommonUtils.dip2px(getActivity(), 20))/3;
                }else if(data.getPhoto().size()>3&&data.getPhoto().size()<=6){
                    params.height=(NineShowApplication.getScreenWidth(getActivity())- CommonUtils.dip2px(getActivity(), 20))*2/3;
                }else if(data.getPhoto().size()>6){
                    params.height = NineShowApplication.getScreenWidth(getActivity())-CommonUtils.dip2px(getActivity(), 20);
                }
                photoContainer.setLayoutParams(params);
                // Old grids are removed first, so a pull-to-refresh rebind does not stack a second
                // grid.
                photoContainer.removeAllViews();

                // The grid holds thumbnails only. Taps on each image are handled by its own
                // PhotoClickListener.
                AutoSplitGraidView gridView = buildPhotoGrid(data.getPhoto());
                photoContainer.addView(gridView);

            } else {
                photoContainer.setVisibility(View.GONE);
            }

        } else if (data.getType() == 4){//系统消息
            textAndImageLayout.setVisibility(View.GONE);
            textOnlyLayout.setVisibility(View.VISIBLE);
            Gson gson = new GsonBuilder().create();
            DynamicSystemMsg msgObj = null;
            try {
                msgObj = gson.fromJson(dynamic.getContent(), DynamicSystemMsg.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            if (msgObj != null) {
                // Level-up message: the level number gets a leading space, and a LevelSpan covers
                // the text from the first occurrence of that number to the end. Example: level 5
                // in "level 5 now" becomes "level  5 now", indexOf gives 7, and the span runs from
                // 7 to the end.
                if (msgObj.getType() == 1) {
                    systemIconLayout.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(data.getInfo().getHeadimage(), anchorIcon, displayOptions);
                    systemTagIcon.setImageResource(R.drawable.system_msg_leveup);

                    String msg = msgObj.getLevel() +"";
                    String content = msgObj.getContent().replace(msg, " " + msg);
                    int start = content.indexOf(msg);
                    SpannableStringBuilder builder = new SpannableStringBuilder(content);
                    int level = CommonUtils.getAnchorLevelIcon(msgObj.getLevel());
                    LevelSpan span = new LevelSpan(getActivity(), level, 0);
                    builder.setSpan(span, start, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    systemMsgText.setText(builder);
                }
                else if (msgObj.getType() == 2) {
                    systemIconLayout.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(data.getInfo().getHeadimage(), anchorIcon, displayOptions);
                    systemTagIcon.setImageResource(R.drawable.system_msg_guard);
                    systemMsgText.setText(msgObj.getContent());
                }

                else {
                    systemIconLayout.setVisibility(View.GONE);
                    systemMsgText.setText(msgObj.getContent());
                }

            } else {
                systemIconLayout.setVisibility(View.GONE);
                systemMsgText.setText("");
            }
        }
        else {
    		textAndImageLayout.setVisibility(View.GONE);
            textOnlyLayout.setVisibility(View.VISIBLE);
            systemIconLayout.setVisibility(View.GONE);
            contentBuilder = new SpannableStringBuilder(data.getContent());
            systemMsgText.setText(appHelper.formatContent(contentBuilder));
    	}
    }

    /**
     * Builds the photo grid. Only a single photo passes its thumb size to the grid. Each ImageView
     * crops to fill, loads the thumb URL and gets a click listener that holds the whole list and
     * its own index.
     */
    private AutoSplitGraidView buildPhotoGrid(List<DynamicPhotoInfo> urls) {
        AutoSplitGraidView container = new AutoSplitGraidView(getActivity());
        if(urls.size()==1){
        	DynamicPhotoInfo photo=urls.get(0);
        	container.setContentSize(photo.getThumbw(), photo.getThumbh());
        }

        // The grid count is the photo count, which matches the height bands chosen in bindDynamic.
        container.setGraidCount(urls.size());

        for (int i = 0; i < urls.size(); i++) {
            ImageView photo = new ImageView(getActivity());
            photo.setScaleType(ScaleType.CENTER_CROP);
            imageLoader.displayImage(urls.get(i).getPhotothumburl(), photo, displayOptions);

            photo.setOnClickListener(new PhotoClickListener(urls, i));

            container.addView(photo);
        }

        return container;
    }

    /**
     * Reads id, type and toPage from the host activity's intent, not from fragment arguments. If
     * there are no extras, the field defaults stay: id 0, type 0, toPage 1.
     */
    private void bindViews(View view) {
        Bundle args = getActivity().getIntent().getExtras();
        if (args != null) {
            dynamicId = args.getLong("id", 0);
            type = args.getInt("type", 0);
            toPage = args.getInt("toPage", 1);
        }

        appHelper = AppInitHelper.getInstance();

        titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText("详情");

        // The back button finishes the host activity; it does nothing when detached.
        view.findViewById(R.id.left_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        view.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);

        // The title-bar right button becomes the delete button. Whether it is visible is decided
        // later in bindDynamic.
        rightButton = (TextView) view.findViewById(R.id.right_tv);
        rightButton.setText("删除");

        // Created here, before loadDetail runs from onCreateView and uses it. The other requests
        // create their own clients.
        httpClient = new SignedHttpClient();
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrpFrameLayout);
        scrollView = (NSScrollView) view.findViewById(R.id.anchor_scrollview);

        headerIcon = (CircularImageView) view.findViewById(R.id.iv_header);
        ownerName = (TextView) view.findViewById(R.id.owner_name);
        levelIcon = (ImageView) view.findViewById(R.id.anchor_level);
        timeText = (TextView) view.findViewById(R.id.freshnews_time);
        loadingLayout = view.findViewById(R.id.loading_layout);

        // Hides the parts of the shared post-item layout that this detail screen does not use.
        view.findViewById(R.id.ll_freshnews_describe).setVisibility(View.GONE);
        view.findViewById(R.id.fl_freshnews_icon).setVisibility(View.GONE);

        systemIconLayout = (FrameLayout) view.findViewById(R.id.fl_system_icon);
        anchorIcon = (CircularImageView) view.findViewById(R.id.iv_dynamic_anchor_icon);
        systemTagIcon = (ImageView) view.findViewById(R.id.iv_system_tag);

        view.findViewById(R.id.fl_dynamic_textAndImage).setVisibility(View.VISIBLE);
        textAndImageLayout = (LinearLayout) view.findViewById(R.id.ll_dynamic_textAndImage);
        textLayout = (LinearLayout) view.findViewById(R.id.ll_dynamic_textAndImage_text);
        contentText = (TextView) view.findViewById(R.id.tv_dynamic_textAndImage_text);
        // No line limit, so the detail view shows the full post text.
        contentText.setMaxLines(Integer.MAX_VALUE);
        photoContainer = (FrameLayout) view.findViewById(R.id.fl_textAndImage_image2);

        textOnlyLayout = (RelativeLayout) view.findViewById(R.id.rl_dynamic_text);
        systemMsgText = (TextView) view.findViewById(R.id.tv_dynamic_text);

        loveLayout = (LinearLayout) view.findViewById(R.id.ll_freshnews_love);
        loveNum = (TextView) view.findViewById(R.id.love_num);
        commentLayout = (LinearLayout) view.findViewById(R.id.ll_freshnews_comment);
        commentNum = (TextView) view.findViewById(R.id.comment_num);

        topLoveCommentLayout = (LinearLayout) view.findViewById(R.id.top_love_comment_ll);
        topLoveLayout = (LinearLayout) view.findViewById(R.id.top_love_ll);
        topLoveNum = (TextView) view.findViewById(R.id.top_love_num_tv);
        topLoveIcon = (ImageView) view.findViewById(R.id.top_love_icon_iv);
        topLeftUpArrow = (LinearLayout) view.findViewById(R.id.top_left_up_arrow_ll);
        topRightUpArrow = (LinearLayout) view.findViewById(R.id.top_right_up_arrow_ll);
        topCommentLayout = (LinearLayout) view.findViewById(R.id.top_comment_ll);
        topCommentNum = (TextView) view.findViewById(R.id.top_comment_num_tv);
        commentBar = (RelativeLayout) view.findViewById(R.id.rl_freshnew_commentoredit);
        leftUpArrow = (LinearLayout) view.findViewById(R.id.left_up_arrow_ll);
        rightUpArrow = (LinearLayout) view.findViewById(R.id.right_up_arrow_ll);
        loveIcon = (ImageView) view.findViewById(R.id.love_iv);

        bottomLoveLayout= (LinearLayout) view.findViewById(R.id.bottom_love_ll);
        bottomCommentLayout = (LinearLayout) view.findViewById(R.id.bottom_comment_ll);
        bottomLoveIcon = (ImageView) view.findViewById(R.id.bottom_love_icon_iv);

        emptyView = (LinearLayout) view.findViewById(R.id.ns_emptyview);

        viewPager = (NoScrollViewPager) view.findViewById(R.id.tab_viewpager);
        // An offscreen limit of 2 keeps both child fragments alive, so neither list is rebuilt
        // when the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        loveFragment = new AnchorDynamicPraiseFragment();
        // The praise list gets no type. The comment list gets the type and this fragment as its
        // scroll listener, which feeds onTabScrolled.
        loveFragment.setParams(this, appHelper,refreshLayout, dynamicId, toPage);
        pages[0] = loveFragment;
        commentFragment = new CommentListFragment();
        commentFragment.setParams(this, appHelper, refreshLayout, dynamicId, type, toPage);
        commentFragment.setListener(this);
        pages[1] = commentFragment;
        // The adapter serves the prebuilt fragments from pages through the child fragment manager.
        viewPager.setAdapter(new DetailPagerAdapter(getChildFragmentManager()));

        // The comment tab starts selected. The page-change listener is attached later in
        // setListeners, so this first selection does not use up commentLoadPending.
        updateTabColors(1);
        viewPager.setCurrentItem(1);
        currentTab = 1;

        // Pull-to-refresh reloads the post and both lists with their refresh flag set to true.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                loadDetail(true);

                if (loveFragment != null) {
                    loveFragment.loadComments(true);
                }
                if (commentFragment != null) {
                    commentFragment.loadComments(true);
                }
            }
        });
    }

    /**
     * Sends every action view to onClick and attaches the pager and scroll-view listeners. It must
     * run after both bind methods, because it uses the views they find.
     */
    private void setListeners() {
        rightButton.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        loveLayout.setOnClickListener(this);
        topLoveLayout.setOnClickListener(this);
        topCommentLayout.setOnClickListener(this);

        bottomCommentLayout.setOnClickListener(this);
        bottomLoveLayout.setOnClickListener(this);

        sendButton.setOnClickListener(this);
        photoContainer.setOnClickListener(this);
        chatInput.setOnClickListener(this);
        faceIcon.setOnClickListener(this);

        // The first selection of each page starts that list's load: the praise list with false,
        // the comment list with true. Later selections load nothing here.
        viewPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position){
                switch (position) {
                    case 0:
                        if (lovePageLoadPending) {//首次加载reload
                            lovePageLoadPending = false;
                            loveFragment.loadComments(false);
                        }
                        break;
                    case 1:
                        if (commentLoadPending) {//首次加载reload
                            commentLoadPending = false;
                            commentFragment.loadComments(true);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // Shows the pinned like/comment bar while the inline comment bar's top is less than half
        // its height below the top of the screen. Example: a 96px bar switches the pinned copy on
        // once its screen y drops below 48.
        scrollView.setOnScrollListener(new NSScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
            commentBar.getLocationOnScreen(location);
            LinearLayout.LayoutParams p= (LinearLayout.LayoutParams) commentBar.getLayoutParams();
            if (location[1]< p.height / 2) { //设置topLoveCommentLayout显示状态
                topLoveCommentLayout.setVisibility(View.VISIBLE);
            } else {
                topLoveCommentLayout.setVisibility(View.GONE);
            }
            }
        });
        // Any touch on the scroll view closes the comment input and the keyboard. Returning false
        // lets the scroll view still handle the touch.
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                chatInput.clearFocus();
                CommonUtils.hideSoftInput(commentInputLayout.getContext());
                commentInputLayout.setVisibility(View.GONE);
                // On finger up, content height <= scrollY + viewport height means the bottom was
                // reached, and the visible tab loads its next page. Example: content 3000,
                // viewport 1800 and scrollY 1200 gives 3000 <= 3000, which triggers a load.
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    View target = ((NSScrollView)arg0).getChildAt(0);
                    LogUtil.log("AnchorDynamicDetailFragment","mScrollView   setOnTouchListener");
                    if (target.getMeasuredHeight() <= (arg0.getScrollY() + arg0
                            .getHeight())) {//滑动到底部
                        LogUtil.log("PersonalHomePageFragment", "高度2" + currentTab);
                        switch (currentTab) {
                            case 0:
                                loveFragment.loadComments(false);
                                break;
                            case 1:
                                commentFragment.loadComments(false);
                                break;
                        }
                    }

                }
                return false;
            }
        });
    }

    /**
     * Re-arms the one-shot first load of the comment page on its next selection.
     */
    public void setCommentLoadPending(boolean pending) {
        this.commentLoadPending = pending;
    }

    /**
     * Re-arms the one-shot first load of the praise page on its next selection.
     */
    public void setLovePageLoadPending(boolean pending){
        this.lovePageLoadPending = pending;
    }

    /**
     * Inflates the detail layout without attaching it to a parent.
     */
    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.anchor_dynamic_detail_layout, null, false);
    }

    /**
     * Does nothing while detached. Every other tap, including tab switching and opening photos,
     * first requires a signed-in account and otherwise shows the login dialog.
     */
    @Override
    public void onClick(View v) {
        if (getActivity() == null) {
            return;
        }
        if (!NineShowApplication.mAccountManager.isLoggedIn()) {
        	CommonUtils.showLoginDialog(getActivity(), getString(R.string.login_dynam));
        	return;
		}
        Intent intent;
        switch (v.getId()) {
        // A like goes through only when the tap is not a fast double click, the post has not been
        // liked yet and the post has loaded.
        case R.id.bottom_love_ll://赞
            if (NineShowApplication.mUserBase == null) {
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
            if (!CommonUtils.isFastDoubleClick() && !isPraised) {
                if (dynamic != null) {
                    praise(dynamic);
                }
            }
            break;
        // Opens the input for a top-level comment. Clearing replyTarget makes the next send use
        // touid 0.
        case R.id.bottom_comment_ll://评论输入框
            replyTarget = null;
            commentInputLayout.setVisibility(View.VISIBLE);
            chatInput.requestFocus();
            CommonUtils.showSoftInput(chatInput.getContext());
            chatInput.setHint("发表评论");
            break;
    	// Toggles between the face panel and the keyboard. If the panel is showing, it hides it
    	// and shows the keyboard on the input. Otherwise it swaps the icon and shows the panel
    	// 50ms later.
    	case R.id.live_face_icon:
    		boolean  getIsShow=getBroadcastManager();
    		if (getIsShow) {
    			faceIcon.setImageResource(R.drawable.live_input_face_icon);
    			faceHelper.hideFacePanel();
    			 LogUtil.log("live_face_icon  getIsShow true");
    			  //让edittext获取焦点
               chatInput.requestFocus();
               //显示软键盘
               CommonUtils.showSoftInput(chatInput.getContext());
    		}
    		else{
               faceIcon.setImageResource(R.drawable.live_input_icon);
               faceIcon.postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       faceHelper.showFacePanel();
                   }
               }, 50);

    		}
    		break;
    	case R.id.live_chat_input:
        	bindBackButton();
        	break;
        // The pinned and inline tab buttons act the same way. selectTab sizes the pager from the
        // last scroll height that tab reported.
        case R.id.top_love_ll:
        case R.id.ll_freshnews_love://喜欢
            viewPager.setCurrentItem(0);
            selectTab(0, topLoveScrollY);

            break;
        case R.id.top_comment_ll:
        case R.id.ll_freshnews_comment://评论
            viewPager.setCurrentItem(1);
            selectTab(1, topCommentScrollY);
            break;
        // If the post is not loaded or the input is empty, a toast is shown and the input stays
        // open.
        case R.id.live_chat_send:
            LogUtil.log("AnchorDynamicDetailFragment","点击");
            if (dynamic == null || TextUtils.isEmpty(chatInput.getText().toString())) {
                if (getActivity() != null) {
                    ToastUtil.show(getActivity(), "您输入的数据为空");
                }
                return;
            }
            commentInputLayout.setVisibility(View.GONE);
            CommonUtils.hideSoftInput(getActivity());
            LogUtil.log("AnchorDynamicDetailFragment","发送数据");
            // Both branches make the same call. The reply case is told apart only by replyTarget
            // being non-null.
            if(replyTarget==null){
            	sendComment(type, dynamic.getDynamicid(), replyTarget, chatInput.getText().toString());
            }else{
            	sendComment(type, dynamic.getDynamicid(), replyTarget, chatInput.getText().toString());
            }
            break;
        // Checks ownership again, using the loaded post's uid, before offering deletion.
        case R.id.right_tv://删除
            if (NineShowApplication.mUserBase != null && NineShowApplication.mUserBase.getIs_anchor() == 1
                && dynamic != null && !TextUtils.isEmpty(dynamic.getInfo().getUid())
                && dynamic.getInfo().getUid().equals(NineShowApplication.mUserBase.getUid() + "")) {

                showDeletePopup();

            }
            break;
        // A tap on the photo container outside the images opens the album at index 0, passing the
        // post id and owner uid as extras. Taps on single images go through PhotoClickListener,
        // which omits them.
        case R.id.fl_textAndImage_image2://图片库
            Intent i = new Intent(getActivity(), AlbumBrowerActivity.class);
            i.putExtra("curPosition", 0);
            i.putExtra("dynamicType",1);
            i.putExtra("eId", dynamic.getDynamicid());
            i.putExtra("owerId",dynamic.getInfo().getUid());
            ArrayList<String> photoList = new ArrayList<>();
            if (dynamic.getPhoto() != null && dynamic.getPhoto().size() > 0) {
                for (int j = 0; j < dynamic.getPhoto().size(); j++) {
                    photoList.add(dynamic.getPhoto().get(j).getPhotothumburl());
                }
            }
            i.putStringArrayListExtra("photoList", photoList);
            getActivity().startActivity(i);
            getActivity().overridePendingTransition(R.anim.zoom_in, 0);
            break;
        default:
            break;
        }
    }

    /**
     * 显示底部删除按钮Popup
     */
    private void showDeletePopup() {
        if (popupView == null && getActivity() != null) {
            popupView = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_albumbrower, null);
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            deleteButton = (TextView) popupView.findViewById(R.id.tv_save);
            deleteButton.setText("删除");
            // The shared album popup layout is reused: its save button becomes a delete button and
            // its report entry is hidden.
            popupView.findViewById(R.id.tv_report).setVisibility(View.GONE);
            cancelButton = (TextView) popupView.findViewById(R.id.tv_cancel);
            popupLayout = (LinearLayout) popupView.findViewById(R.id.popuwindow_ll);
        }

        // Dismissing before deleteDynamic keeps the popup from overlapping the progress dialog
        // that the delete request shows.
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                deleteDynamic();
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        // Tapping the full-screen backdrop dismisses the popup, just as cancel does.
        popupLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        // Shown at the bottom of the fragment's root view.
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Reports whether the face panel is currently showing, and false when there is no helper. The
     * face button uses it to choose a direction for the toggle.
     */
    public boolean getBroadcastManager() {
    	if (faceHelper != null && faceHelper != null) {
    		return faceHelper.isFacePanelShowing();
        }
    	return false;
	}
    /**
     * Deletes the loaded post with a GET that carries the id and token, with URL encoding turned
     * off on this client. Only a code-200 response leaves the screen.
     */
    private void deleteDynamic() {
        if (getActivity() == null) {
            return;
        }

        SignedHttpClient httpClient = new SignedHttpClient();
        httpClient.setURLEncodingEnabled(false);

        RequestParams p = new RequestParams();
        p.put("id", dynamic.getDynamicid());
        if (NineShowApplication.mUserBase != null) {
            p.put("token", NineShowApplication.mUserBase.getToken());
        }

        httpClient.get("http://api.liveshow.example/dynamic/dynamic/delDynamic", p, new BaseJsonHttpResponseHandler<CommentResult>() {
            @Override
            public void onStart() {
                super.onStart();
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (progressDialog == null) {
                        progressDialog = CommonUtils.createLoadingDialog(getActivity(), "删除中……", false);
                    }
                    progressDialog.show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, CommentResult commentResult) {
                handleFailure(statusCode, headers, throwable, s, commentResult);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s, CommentResult commentResult) {
                handleSuccess( statusCode,  headers,  s,  commentResult);
            }

            @Override
            protected CommentResult parseResponse(String rawJsonData, boolean b) throws Throwable {
                return parseResult(rawJsonData, b);
            }

            protected CommentResult parseResult(String rawJsonData, boolean b) throws Throwable {
                CommentResult result = null;
                try {
                    Gson gson = new GsonBuilder().create();
                    result = gson.fromJson(rawJsonData, CommentResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return result;
            }

            public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, CommentResult commentResult) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // On success, a square-refresh broadcast carries the owner uid and post id, and
                // then the activity finishes. A non-200 code shows a toast with the code and
                // message.
                if (commentResult != null && 200 == commentResult.getCode()) {
                    Bundle extras = new Bundle();
                    extras.putString("uid", dynamic.getInfo().getUid());
                    extras.putLong("dynamicid", dynamic.getDynamicid());//删除某动态，刷新动态广场界面
                    EventBus.getInstance().sendBroadcast("android.dynamic.square.refersh",
                            1048581, extras);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else if (commentResult != null) {
                    ToastUtil.show(getActivity(), "code == " + commentResult.getCode() + " message == " + commentResult.getMessage());
                }
            }

            // A failed delete only closes the dialog, with no message. The post and the screen
            // stay as they were.
            public void handleFailure(int statusCode, Header[] headers, Throwable t, String rawJsonResponse, CommentResult commentResult) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Recolors the tabs and resizes the pager before updating currentTab.
     */
    public void selectTab(int curTab,int height) {
        updateTabColors(curTab);
        resetViewPagerHeight(curTab,height);
        currentTab = curTab;
    }

    /**
     * The active tab's counters turn black and its arrow shows in both the pinned and the inline
     * bar; the other tab is grayed. Values other than 0 or 1 change nothing.
     */
    private void updateTabColors(int curTab) {
        switch (curTab) {
        case 0:
            loveNum.setTextColor(getResources().getColor(R.color.black));
            commentNum.setTextColor(getResources().getColor(R.color.text_color_title_2));
            topLoveNum.setTextColor(getResources().getColor(R.color.black));
            topCommentNum.setTextColor(getResources().getColor(R.color.text_color_title_2));

            topLeftUpArrow.setVisibility(View.VISIBLE);
            topRightUpArrow.setVisibility(View.INVISIBLE);
            leftUpArrow.setVisibility(View.VISIBLE);
            rightUpArrow.setVisibility(View.INVISIBLE);

            break;
        case 1:
            loveNum.setTextColor(getResources().getColor(R.color.text_color_title_2));
            commentNum.setTextColor(getResources().getColor(R.color.black));
            topLoveNum.setTextColor(getResources().getColor(R.color.text_color_title_2));
            topCommentNum.setTextColor(getResources().getColor(R.color.black));

            topLeftUpArrow.setVisibility(View.INVISIBLE);
            topRightUpArrow.setVisibility(View.VISIBLE);
            leftUpArrow.setVisibility(View.INVISIBLE);
            rightUpArrow.setVisibility(View.VISIBLE);

            break;

        default:
            break;
        }
    }

    /**
     * Pager height is at least the screen height minus the status bar minus 48dp; otherwise it is
     * the reported height plus 2. Example: screen 1920, status bar 72 and 48dp = 144 give 1704. A
     * report of 1200 becomes 1704, and a report of 2500 becomes 2502.
     */
    public void resetViewPagerHeight(int page,int height) {
        if (getActivity() == null){
            return;
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        int attachHeight = NineShowApplication.getScreenHeight(getActivity())-
                NineShowApplication.getStatusBarHeight(getActivity())-CommonUtils.dip2px(getActivity(),48);
        LogUtil.log("resetViewPagerHeight","params.height"+NineShowApplication.getScreenHeight(getActivity())+"::"+NineShowApplication.getStatusBarHeight(getActivity())+"::"+
                CommonUtils.dip2px(getActivity(),48));
        View view = viewPager.getChildAt(page);
        // The height changes only when the pager already has a child at that index.
        if (view != null) {
            params.height = height < attachHeight ?attachHeight: height+2;
            viewPager.setLayoutParams(params);
        }
    }

    @Override
    public void onTabReset(int curTab) {

    }
    /**
     * Only the visible tab resizes the pager, but every report is stored for later switches. Any
     * tab other than 0 counts as the comment tab.
     */
    @Override
    public void onTabScrolled(int curTab,int scrollHeight) {
        if (curTab == currentTab) {
            resetViewPagerHeight(curTab,scrollHeight);
        }
        if(curTab==0){
            topLoveScrollY=scrollHeight;
        }else{
            topCommentScrollY=scrollHeight;
        }
    }

    /**
     * Posts a comment or reply. The token goes in the URL query, and type, subid, touid and
     * content go in the POST body. touid is 0 for a top-level comment and the target's uid for a
     * reply.
     */
    public void sendComment(int type, final long subId, final CommentData replyTarget, final String comment) {
    	if (NineShowApplication.mUserBase == null) {
    		ToastUtil.show(getActivity(), "请先登录！");
            return;
		}
        SignedHttpClient httpClient = new SignedHttpClient();

    	String url="http://api.liveshow.example/dynamic/comment/addComment?token=" + NineShowApplication.mUserBase.getToken();
        RequestParams p = new RequestParams();
        p.put("type", type);
        p.put("subid", subId);
        if (replyTarget == null) {
            p.put("touid", 0);
        } else {
            p.put("touid", replyTarget.getUid());
        }
        p.put("content", comment);
        httpClient.post(url, p, new BaseJsonHttpResponseHandler<CommentResult>(){
            @Override
            public void onStart() {
                super.onStart();
                LogUtil.log("AnchorDynamicDetailFragment", "onStart+");
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (progressDialog == null) {
                        progressDialog = CommonUtils.createLoadingDialog(getActivity(), "发送中……", false);
                    }
                    progressDialog.show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, CommentResult commentResult) {
                handleFailure(statusCode, headers, throwable, s,commentResult);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s, CommentResult commentResult) {
                handleSuccess(statusCode, headers, s, commentResult);
            }

            @Override
            protected CommentResult parseResponse(String rawJsonData, boolean b) throws Throwable {
                return parseResult(rawJsonData,b);
            }

            protected CommentResult parseResult(String rawJsonData, boolean b) throws Throwable {
                LogUtil.log("AnchorDynamicDetailFragment", "rawJsonData+"+rawJsonData);
                CommentResult result = null;
                try {
                    Gson gson = new GsonBuilder().create();
                    result = gson.fromJson(rawJsonData, CommentResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // A malformed response shows a toast already at the parse step. onSuccess then
                    // receives null and shows no second message.
                    ToastUtil.show(getActivity(), "数据解析异常，请重试");
                }
                return result;
            }

            // On success, a local CommentData is built from the signed-in user and the current
            // input text. It is added to the comment list without reloading, and the input is
            // cleared and its hint reset.
            public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, CommentResult commentResult) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (commentResult != null && commentResult.getCode() == 200) {
                    CommentData data = new CommentData();
                    data.setCurtime(System.currentTimeMillis() / 1000);
                    data.setUid(NineShowApplication.mUserBase.getUid());
                    data.setHeadimage(NineShowApplication.mUserBase.getAvatarUrl120());
                    data.setNickname(NineShowApplication.mUserBase.getNickname());

                    if(replyTarget != null) {
                    	data.setTouid(replyTarget.getUid());
                    	data.setToguardgid(replyTarget.getGuardgid());
                        data.setTonickname(replyTarget.getNickname());
                    }

                    if(replyTarget!=null){
                        data.setContent(chatInput.getText().toString());
                        chatInput.setText("");
                        chatInput.setHint("回复评论");
                    }else{
                        data.setContent(chatInput.getText().toString());
                        chatInput.setText("");
                        chatInput.setHint("发表评论");
                    }

                    commentFragment.addComment(data);
                    // The local reply count goes up by one, for example from 4 to 5. The counter
                    // labels then show it inside the comment label.
                    dynamic.setReplynum(dynamic.getReplynum() + 1);
                    if (dynamic.getReplynum() > 0 && getActivity() != null) {
                        commentNum.setText("评论 （"+dynamic.getReplynum() + "）");
                        topCommentNum.setText("评论 （"+dynamic.getReplynum() + "）");
                    }else{
                        commentNum.setText("评论");
                        topCommentNum.setText("评论");
                    }

                    // The broadcast carries the owner uid that bindDynamic put in eventExtras.
                    notifyCommentChanged();
                    // The reply target is cleared only after a successful send. After a failure it
                    // stays, so sending again replies to the same comment.
                    AnchorDynamicDetailFragment.this.replyTarget = null;
                } else if (commentResult != null) {
                    ToastUtil.show(getActivity(), "code = " + commentResult.getCode() + " message = " + commentResult.getMessage());
                }
            }

            // Closes the dialog and shows the timeout toast. The input text stays so the user can
            // send it again.
            public void handleFailure(int statusCode, Header[] headers, Throwable t, String rawJsonResponse, CommentResult commentResult) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.show(getActivity(), "网络连接超时，请重试");
            }
        });
    }
    /**
     * Likes the post with a GET carrying subid and token, with URL encoding turned off. It checks
     * login again, because it is public and can be called apart from onClick.
     */
    public void praise(final Dynamic dynamic){
    	if (!NineShowApplication.mAccountManager.isLoggedIn()) {
    		CommonUtils.showLoginDialog(getActivity(), getString(R.string.login_dynam));
    		return;
		}
    	SignedHttpClient httpClient = new SignedHttpClient();
		httpClient.setURLEncodingEnabled(false);
		RequestParams p = new RequestParams();
		p.put("subid", dynamic.getDynamicid());
		if (NineShowApplication.mUserBase != null) {
			p.put("token", NineShowApplication.mUserBase.getToken());
		}
		httpClient.get("http://api.liveshow.example/dynamic/praise/addPraise", p, new BaseJsonHttpResponseHandler<CommentResult>() {

			@Override
			public void onStart() {
				super.onStart();
			}
			// Failure is ignored. isPraised stays false, so the like button still works for a
			// retry.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable t, String rawJsonResponse, CommentResult commentResult) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CommentResult commentResult) {
				handleSuccess( statusCode, headers,  rawJsonResponse,  commentResult);
			}

            @Override
            protected CommentResult parseResponse(String rawJsonData, boolean b) throws Throwable {
                return parseResult(rawJsonData,b);
            }

            protected CommentResult parseResult(String rawJsonData, boolean b) throws Throwable {
                CommentResult result = null;
                try {
                    Gson gson = new GsonBuilder().create();
                    result = gson.fromJson(rawJsonData, CommentResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return result;
            }

            // On code 200 the like is recorded even before the user check. A local "liked" entry
            // is prepended to the praise list and upnum goes up by one, but only while a user base
            // is present.
            public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, CommentResult commentResult) {
                if (commentResult != null && 200 == commentResult.getCode()) {
                    isPraised=true;
                    CommentData data = new CommentData();
                    if (NineShowApplication.mUserBase != null) {
                        data.setHeadimage(NineShowApplication.mUserBase.getAvatarUrl120());
                        data.setNickname(NineShowApplication.mUserBase.getNickname());
                        data.setAddtime(System.currentTimeMillis() / 1000 + "");
                        data.setContent("喜欢了这条动态");
                        dynamic.setIspraise(1);
                        loveFragment.prependComment(data);
                        AnchorDynamicDetailFragment.this.dynamic.setUpnum(AnchorDynamicDetailFragment.this.dynamic.getUpnum()+ 1);
                        if(AnchorDynamicDetailFragment.this.dynamic.getUpnum()>0&&getActivity()!=null){
                            loveNum.setText(AnchorDynamicDetailFragment.this.dynamic.getUpnum()+"");
                            topLoveNum.setText(AnchorDynamicDetailFragment.this.dynamic.getUpnum()+"");
                        }else{
                            loveNum.setText("喜欢");
                            topLoveNum.setText("喜欢");
                        }

                    }
                    LogUtil.log("doPraiseTask","设置完成");

                    // All three heart icons switch to the selected state, and the bottom one plays
                    // the shake animation, only while attached. The praise broadcast is sent
                    // either way.
                    if (getActivity() != null) {
                        topLoveIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.freshnews_praise__icon_select));
                        bottomLoveIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.freshnews_praise__icon_select));
                        loveIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.freshnews_praise__icon_select));
                        Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.praise_scale_shake);
                        bottomLoveIcon.startAnimation(shake);
                    }
                    notifyPraiseChanged();
                    isPraised=true;
                } else if (commentResult != null) {
                    ToastUtil.show(getActivity(), "code == " + commentResult.getCode() + " message == " + commentResult.getMessage());
                }
            }
        });
    }

    /**
     * Called by the comment list when a comment is chosen for reply. It opens the input with the
     * target's nickname as the hint and stores the target for the next send.
     */
    @Override
    public void onReplyTo(CommentData ownerId) {
        commentInputLayout.setVisibility(View.VISIBLE);
        chatInput.requestFocus();
        CommonUtils.showSoftInput(chatInput.getContext());
        chatInput.setHint("回复   " + ownerId.getNickname());
        replyTarget = ownerId;
    }

    /**
     * The comment broadcast and the praise broadcast use the same event code as the delete
     * broadcast and differ only by action string.
     */
    public void notifyCommentChanged() {
        EventBus.getInstance().sendBroadcast("com.nineshow.dynamic.comment",
                1048581, eventExtras);

    }

    public void notifyPraiseChanged(){
        EventBus.getInstance().sendBroadcast("com.nineshow.dynamic.praise",
                1048581, eventExtras);
    }

    /**
     * Holds the full photo list and the index of the tapped image. It opens the album at that
     * index with all thumb URLs.
     */
    class PhotoClickListener implements OnClickListener {
        public int position;
        public List<DynamicPhotoInfo> photoUrls;

        public PhotoClickListener(List<DynamicPhotoInfo> photoUrls, int position) {
            this.position = position;
            this.photoUrls = photoUrls;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), AlbumBrowerActivity.class);
            intent.putExtra("curPosition", position);
            intent.putExtra("dynamicType",1);
            ArrayList<String> photoList = new ArrayList<>();
            for (int i = 0; i < photoUrls.size(); i++) {
                photoList.add(photoUrls.get(i).getPhotothumburl());
            }
            intent.putStringArrayListExtra("photoList", photoList);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.zoom_in, 0);
        }
    }

    /**
     * A fixed two-page adapter that hands out the fragments already built in pages instead of
     * creating new ones.
     */
    public class DetailPagerAdapter extends FragmentPagerAdapter {
        public DetailPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int arg0) {
            return pages[arg0];
        }
    }
    /**
     * Name reported to the stats service on page start in onResume and on page end in onPause.
     */
    @Override
    public String getPageName() {
        return "主播动态详情";
    }

    /**
     * Ends the stats page session started in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        StatsReporter.onPageEnd(getPageName());
    }
}
