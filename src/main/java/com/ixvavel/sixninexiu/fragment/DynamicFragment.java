/*
 * Hosts two swipeable feeds, a square feed and a followed feed, with the title buttons and the
 * pager kept in step through selectTab. Both child feeds report comment taps back through
 * onCommentSent, which opens one shared comment bar. The send button then posts through
 * sendComment, and a success updates the target dynamic and refreshes or injects into a feed.
 * currentDynamic and replyTo carry the target from opening the bar until the server replies.
 * Anchors also get an add icon whose popup starts a camera capture, finished in onActivityResult
 * through photoUri, or opens a gallery picker.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.CommentResult;
import com.ixvavel.sixninexiu.bean.Dynamic;
import com.ixvavel.sixninexiu.bean.DynamicCommentSimple;
import com.ixvavel.sixninexiu.broadcast.EventBus;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.DynamicCommentListener;
import com.ixvavel.sixninexiu.common.util.FaceInputHelper;
import com.ixvavel.sixninexiu.common.util.FileUtil;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.view.ResizeLayout;
import com.ixvavel.sixninexiu.view.photowings.PhtotoWingsActivity;
import com.ixvavel.sixninexiu.view.photowings.ShowMorePicActivity;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;

/**
 * Serves as the comment listener for both child feeds, so a single input bar, mask and face panel
 * work for either tab.
 */
public class DynamicFragment extends BaseFragment implements OnClickListener, DynamicCommentListener {
	private RelativeLayout titleLayout;
	/**
	 * 广场
	 */
	private TextView squareButton;
	/**
	 * 动态
	 */
	private TextView dynamicButton;
	private ImageView addDynamicIcon;
	private ViewPager viewPager;
	private FollowDynamicFragment attentionFragment;

	/**
	 * Index 0 holds the square feed and index 1 the followed feed; the pager adapter returns these
	 * exact instances, and selectTab uses the same indices.
	 */
	private Fragment[] tabFragments = new Fragment[2];
	private SquareFragment squareFragment;

	/**
	 * Reused for every broadcast sent from here; only the hiddenOrShow key is ever put, always as
	 * true.
	 */
	private Bundle eventBundle = new Bundle();

	private ResizeLayout rootLayout;
	private ImageView faceIcon;
	private FaceInputHelper faceInputHelper;
	private EditText chatInput;
	/**
	 * 评论输入框的容器
	 */
	private View inputContainer;

	private TextView sendButton;

	/**
	 * 弹出评论输入框时显示的遮罩,点击后收起输入框
	 */
	private View inputMask;

	private PopupWindow reportPopup;

	/**
	 * Set by onCommentSent, required non-null before the send button posts, given one more reply
	 * on success, then cleared.
	 */
	private Dynamic currentDynamic;

	/**
	 * Null means the comment targets the dynamic itself; otherwise it is the comment being
	 * answered, and its uid becomes touid in the request.
	 */
	private DynamicCommentSimple replyTo;

	/**
	 * loading dialog
	 */
	private Dialog loadingDialog;

	/**
	 * Set by takePhoto before the camera starts and read back in onActivityResult; if it is null
	 * there, the result intent's data Uri is used instead.
	 */
	private Uri photoUri;

	/**
	 * Cache path where the captured bitmap is saved again and which is handed to
	 * ShowMorePicActivity.
	 */
	private String photoPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_NOTHING stops the window from resizing or panning when the keyboard opens; it is
		// set on the hosting activity's whole window, not only on this fragment's views.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root is inflated once and returned again on later calls, so the pager and child
		// fragments built in initTitleViews survive view recreation; onDestroyView detaches it so
		// it can be re-added.
		if (rootLayout == null) {
			rootLayout = (ResizeLayout) inflater.inflate(R.layout.fragment_dynamic, container, false);
			initTitleViews(rootLayout);
			initChatViews(rootLayout);
		}
		return rootLayout;
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		// Returns null because onCreateView is overridden here and builds the view itself.
		return null;
	}

	private void initChatViews(View v) {
		faceIcon = (ImageView) v.findViewById(R.id.live_face_icon);
		inputContainer = v.findViewById(R.id.input_edittext);
		chatInput = (EditText) v.findViewById(R.id.live_chat_input);
		// The comment bar stays hidden until onCommentSent shows it.
		inputContainer.setVisibility(View.GONE);
		sendButton = (TextView) v.findViewById(R.id.live_chat_send);
		inputMask = v.findViewById(R.id.click);

		sendButton.setVisibility(View.VISIBLE);
		sendButton.setOnClickListener(this);
		chatInput.setOnClickListener(this);
		faceIcon.setOnClickListener(this);
		inputMask.setOnClickListener(this);

		// The shared input layout also has gift and delete-face buttons; both are hidden, leaving
		// only send, input, face toggle and mask active.
		View giftBtn = v.findViewById(R.id.live_chat_gift);
		giftBtn.setVisibility(View.GONE);

		View deleteFace = v.findViewById(R.id.live_face_del);
		deleteFace.setVisibility(View.GONE);

		ViewStub faceStub = (ViewStub) v.findViewById(R.id.live_face_stub);
		// The helper inserts faces into chatInput and gets the face panel from the stub.
		faceInputHelper = new FaceInputHelper(getActivity(), chatInput, faceStub);
	}

	/**
	 * Resets the face icon and asks the helper to hide the panel, returning its result or false
	 * when there is no helper; a tap on the input calls this so the panel does not stay open under
	 * the keyboard.
	 */
	public boolean bindBackButton() {
		faceIcon.setImageResource(R.drawable.live_input_face_icon);
		return faceInputHelper != null && faceInputHelper != null ? faceInputHelper.hideFacePanel() : false;
	}

	private void initTitleViews(View parent) {
		titleLayout = (RelativeLayout) parent.findViewById(R.id.title);
		squareButton = (TextView) parent.findViewById(R.id.square_button);
		dynamicButton = (TextView) parent.findViewById(R.id.dynamic_button);
		addDynamicIcon = (ImageView) parent.findViewById(R.id.add_dynamic_icon);
		viewPager = (ViewPager) parent.findViewById(R.id.dynamic_viewPager);
		// Only anchors (is_anchor == 1) get the add icon; for everyone else it is hidden and its
		// click listener removed, and onReceive repeats this check on login and logout.
		if (NineShowApplication.mUserBase != null && NineShowApplication.mUserBase.getIs_anchor() == 1) {
			addDynamicIcon.setVisibility(View.VISIBLE);
			addDynamicIcon.setOnClickListener(this);
		} else {
			addDynamicIcon.setVisibility(View.GONE);
			addDynamicIcon.setOnClickListener(null);
		}
		squareFragment = new SquareFragment();
		squareFragment.setListener(this);
		attentionFragment = new FollowDynamicFragment();
		attentionFragment.setListener(this);

		tabFragments[0] = squareFragment;
		tabFragments[1] = attentionFragment;

		viewPager.setAdapter(new DynamicPagerAdapter(getChildFragmentManager()));
		// With two pages, a limit of 2 keeps both feeds alive while swiping.
		viewPager.setOffscreenPageLimit(2);
		// Swipes go through selectTab so the title buttons follow the visible page.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Opens on the square tab.
		selectTab(0);
		squareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				selectTab(0);
			}
		});
		dynamicButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				selectTab(1);
			}
		});
		// All keyboard callbacks are empty; the bar and mask are shown and hidden from onClick and
		// onCommentSent instead.
		rootLayout.setOnKeyboardShowListener(new ResizeLayout.KeyboardListener() {

			@Override
			public void onKeyboardHidden() {
			}

			@Override
			public void onKeyboardShowing() {

			}

			@Override
			public void onKeyboardShown(int height) {
			}
		});
	}

	/**
	 * Position 0 highlights the square button and 1 the follow button with common_color_11 and the
	 * selected state, while the other gets public_selece_textcolor; any other value leaves both
	 * buttons unselected.
	 */
	public void selectTab(int position) {
		squareButton.setTextColor(position == 0 ? getResources().getColor(R.color.common_color_11) : getResources().getColor(R.color.public_selece_textcolor));
		squareButton.setSelected(position == 0);
		dynamicButton.setTextColor(position == 1 ? getResources().getColor(R.color.common_color_11) : getResources().getColor(R.color.public_selece_textcolor));
		dynamicButton.setSelected(position == 1);
		viewPager.setCurrentItem(position);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A view that still has a parent cannot be added again, so the cached root is removed from
		// its old container before onCreateView hands it back.
		ViewGroup parent = (ViewGroup) rootLayout.getParent();
		if (parent != null) {
			parent.removeView(rootLayout);
		}
	}

	/**
	 * Page count comes from the two titles, and pages are the fixed instances in tabFragments
	 * rather than new fragments.
	 */
	public class DynamicPagerAdapter extends FragmentPagerAdapter {
		private String[] titles = new String[] { "动态广场", "关注动态" };

		public DynamicPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			return tabFragments[position];
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Before the default destroy runs, every child view of the container's parent is
			// removed.
			ViewGroup vp = ((ViewGroup) container.getParent());
			if (vp != null) {
				vp.removeAllViews();
			}
			super.destroyItem(container, position, object);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while the fragment is detached from its activity.
		if (getActivity() != null) {
			switch (v.getId()) {
				case R.id.add_dynamic_icon:
					showReportPopup(titleLayout);
					break;
				case R.id.live_chat_input:
					bindBackButton();
					break;
				// A tap on the mask hides the bar, the mask and the keyboard, and tells the main
				// tab activity hiddenOrShow = true; currentDynamic and replyTo are left as they
				// were.
				case R.id.click:
					inputContainer.setVisibility(View.GONE);
					inputMask.setVisibility(View.GONE);
					CommonUtils.hideSoftInput(getActivity());
					eventBundle.putBoolean("hiddenOrShow", true);
					EventBus.getInstance().sendBroadcast("com.nineshow.maintabactivity", 1048581, eventBundle);
					break;
				case R.id.live_chat_send:
					// Sending needs a target dynamic and non-empty text; both branches post type 0
					// with the dynamic id, and differ only in passing replyTo, so answering a
					// comment whose uid is 77 sends touid 77 while a plain comment sends touid 0.
					if (currentDynamic != null && !TextUtils.isEmpty(chatInput.getText().toString())) {
						inputContainer.setVisibility(View.GONE);
						inputMask.setVisibility(View.GONE);
						CommonUtils.hideSoftInput(getActivity());
						if (replyTo == null) {
							sendComment(0, currentDynamic.getDynamicid(), null, chatInput.getText().toString());
						} else {
							sendComment(0, currentDynamic.getDynamicid(), replyTo, chatInput.getText().toString());
						}
					} else {
						if (getActivity() != null)
							ToastUtil.show(getActivity(), "您输入的数据为空");
					}
					break;
				// If the face panel is showing, it is hidden, the face icon restored, and focus
				// and keyboard returned to the input; otherwise the icon switches to the keyboard
				// image and the panel opens after 50 ms.
				case R.id.live_face_icon:
					if (isFacePanelShowing()) {
						faceIcon.setImageResource(R.drawable.live_input_face_icon);
						faceInputHelper.hideFacePanel();
						LogUtil.log("live_face_icon  getIsShow true");
						chatInput.requestFocus();
						CommonUtils.showSoftInput(chatInput.getContext());
					} else {
						faceIcon.setImageResource(R.drawable.live_input_icon);
						faceIcon.postDelayed(new Runnable() {

							@Override
							public void run() {
								faceInputHelper.showFacePanel();
							}
						}, 50);
					}
					break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled results return at once and leave photoUri unchanged.
		if (resultCode == Activity.RESULT_CANCELED) {
			return; // 如果没操作，直接返回
		}
		// Request code 2 matches the startActivityForResult call in takePhoto.
		if (requestCode == 2) {// 拍照
			if (photoUri == null && data != null && data.getData() != null) {
				photoUri = data.getData();
			}
			if (photoUri == null) {
				ToastUtil.show(getActivity(), "拍照失败   photoUri 为 :null");
				return;
			}
			// The Uri is normalized and resolved to a file path; a null path ends the flow with a
			// toast.
			photoUri = CommonUtils.normalizePhotoUri(getActivity(), photoUri);
			String originalPath = CommonUtils.getPathFromUri(getActivity(), photoUri);
			if (originalPath == null) { ToastUtil.show(getActivity(), "拍照失败"); return; }
			LogUtil.log("PersonalHomePageFragment", "存储路径---------------" + originalPath);
			// The bitmap is decoded into memory first because the file at that path is deleted
			// next, and only the decoded copy is saved again under the cache directory.
			Bitmap source = CommonUtils.decodeBitmap(originalPath);
			if (originalPath != null) {
				File f = new File(originalPath);
				if (f.exists()) {
					Uri uri = Uri.fromFile(f);
					String imageAbsolutePath = CommonUtils.getPathFromUri(getActivity(), uri);
					if (imageAbsolutePath != null) {
						f = new File(imageAbsolutePath);
						if (f != null) {
							f.delete();
						}
					}
				}
			}

			// The cache copy keeps the original file name: "/sd/cam/123.jpg" becomes the image
			// cache directory plus "/123.jpg".
			photoPath = CommonUtils.getImageCacheDir().concat(originalPath.substring(originalPath.lastIndexOf("/")));

			CommonUtils.saveBitmap(source, photoPath);

			// Opens the preview on the saved photo with picIndex 0 and selectType 1.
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

	/**
	 * 设置发布动态图标的显示弹出框
	 */
	public void showReportPopup(View v) {
		// The popup is built once and reused; the camera item calls takePhoto and the picture item
		// opens PhtotoWingsActivity with an empty bundle, each making the popup unfocusable before
		// dismissing it.
		if (reportPopup == null) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.pop_reportdynamic, null, false);
			TextView tv_report_camera = (TextView) view.findViewById(R.id.tv_report_camera);
			TextView tv_report_picture = (TextView) view.findViewById(R.id.tv_report_picture);
			tv_report_camera.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					reportPopup.setFocusable(false);
					reportPopup.dismiss();
					takePhoto();
				}
			});
			tv_report_picture.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					reportPopup.setFocusable(false);
					reportPopup.dismiss();
					Intent intent2 = new Intent(getActivity(), PhtotoWingsActivity.class);
					Bundle bundle = new Bundle();
					intent2.putExtras(bundle);
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startActivity(intent2);
				}
			});
			// Focusable with a background drawable set, so a touch outside or back closes the
			// popup.
			reportPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			reportPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
		}
		reportPopup.setFocusable(true);
		View contentView = reportPopup.getContentView();
		// The popup is right-aligned under the anchor: x = anchor width − popup width, y = anchor
		// height + status bar height; a 1080-wide, 144-high title with a 300-wide popup and a 72
		// status bar gives x 780, y 216.
		int backageWidth = v.getMeasuredWidth();
		int backageHeight = v.getMeasuredHeight();
		// Measured with UNSPECIFIED to get the popup's natural size before it is first shown.
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int measuredWidth = contentView.getMeasuredWidth();
		int measuredHeight = contentView.getMeasuredHeight();
		reportPopup.showAtLocation(v, Gravity.NO_GRAVITY, backageWidth - measuredWidth, backageHeight + NineShowApplication.getStatusBarHeight(getActivity()));
	}

	/**
	 * 拍照
	 */
	public void takePhoto() {
		// Capture needs mounted external storage; otherwise only a toast is shown.
		String SDState = Environment.getExternalStorageState();
		if (SDState.equals(Environment.MEDIA_MOUNTED)) {
			Intent takePictureFromCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			LogUtil.log("PersonalHomePageFragment", "---------------  拍照开始");
			// The temp file is named by the current milliseconds under the camera directory; a
			// creation failure is only printed and the capture still proceeds.
			String tempCameraPath = CommonUtils.getCameraDir(getActivity()) + "/" + System.currentTimeMillis() + ".jpg";
			try {
				FileUtil.createFile(tempCameraPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Inserting a MediaStore row whose DATA is the temp path yields a content Uri the
			// camera writes into through EXTRA_OUTPUT, and that Uri is kept in photoUri for
			// onActivityResult.
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, tempCameraPath);
			photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			takePictureFromCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(takePictureFromCamera, 2);
		} else {
			ToastUtil.show(getActivity(), "本地没有SD卡或SD卡不可用");
		}
	}

	public boolean isFacePanelShowing() {
		// Returns false when there is no helper.
		return faceInputHelper != null && faceInputHelper != null ? faceInputHelper.isFacePanelShowing() : false;
	}

	@Override
	public void onCommentSent(Dynamic dynamic, DynamicCommentSimple reply) {
		LogUtil.log("commentInput", "点击评论按钮");
		inputMask.setVisibility(View.VISIBLE);
		this.currentDynamic = dynamic;
		replyTo = reply;
		inputContainer.setVisibility(View.VISIBLE);
		chatInput.requestFocus();
		CommonUtils.showSoftInput(inputContainer.getContext());
		if (reply == null) {
			chatInput.setHint("回复动态");
		} else {
			chatInput.setHint("回复 " + reply.getNickname());
		}
		if (isFacePanelShowing()) {
			faceIcon.setImageResource(R.drawable.live_input_face_icon);
			faceInputHelper.hideFacePanel();
		}
	}

	/**
	 * Needs a logged-in user; posts type, subid, touid (0 without a comment) and content with the
	 * user's token in the query string, shows a loading dialog on start, and parses the body with
	 * Gson.
	 */
	public void sendComment(int type, long id, final DynamicCommentSimple comment, final String content) {
		if (NineShowApplication.mUserBase == null) {
			ToastUtil.show(getActivity(), "请先登录！");
			return;
		}
		SignedHttpClient client = new SignedHttpClient();
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("subid", id);
		if (comment == null) {
			params.put("touid", 0);
		} else {
			params.put("touid", comment.getUid());
		}
		params.put("content", content);
		String sendCommentUrl = "http://api.liveshow.example/dynamic/comment/addComment?token=" + NineShowApplication.mUserBase.getToken();
		client.post(sendCommentUrl, params, new BaseJsonHttpResponseHandler<CommentResult>() {

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, CommentResult arg4) {
				handleFailure(arg0, arg1, arg2, arg3, arg4);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2, CommentResult arg3) {
				handleSuccess(arg0, arg1, arg2, arg3);
			}

			@Override
			protected CommentResult parseResponse(String arg0, boolean arg1) throws Throwable {
				return parseCommentResult(arg0, arg1);
			}

			@Override
			public void onStart() {
				super.onStart();
				LogUtil.log("AnchorDynamicDetailFragment", "onStart+");
				if (getActivity() != null && !getActivity().isFinishing()) {
					if (loadingDialog == null) {
						loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "发送中……", false);
					}
					loadingDialog.show();
				}
			}

			// A JSON syntax error yields null plus a toast, so handleSuccess then neither clears
			// the input nor shows a server message.
			protected CommentResult parseCommentResult(String rawJsonData, boolean isFailure) throws Throwable {
				LogUtil.log("AnchorDynamicDetailFragment", "rawJsonData+" + rawJsonData);
				CommentResult commentResult = null;
				Gson gson = new GsonBuilder().create();
				try {
					commentResult = gson.fromJson(rawJsonData, CommentResult.class);
				} catch (JsonSyntaxException e) {
					commentResult = null;
					e.printStackTrace();
					ToastUtil.show(getActivity(), "数据解析异常，请重试");
				}
				return commentResult;
			}

			public void handleSuccess(int arg0, Header[] arg1, String arg2, CommentResult response) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// Only code 200 counts as success: the input is cleared, the main tab is told
				// hiddenOrShow = true, and the reply count goes up by one, for example 4 becoming
				// 5.
				if (response != null && response.getCode() == 200) {
					chatInput.setText("");
					eventBundle.putBoolean("hiddenOrShow", true);
					EventBus.getInstance().sendBroadcast("com.nineshow.maintabactivity", 1048581, eventBundle);
					currentDynamic.setReplynum(currentDynamic.getReplynum() + 1);
					// A top-level comment only refreshes the square feed's list; a reply builds a
					// local comment from the current user and the answered comment and hands it to
					// the followed feed.
					if (replyTo == null) {
						chatInput.setHint("回复动态");
						if (squareFragment.getAdapter() != null)
							squareFragment.getAdapter().notifyDataSetChanged();
					}
					else {
						//回复评论
						//首先自拟一条数据，注入进去
						DynamicCommentSimple dynamicCommentSimple = new DynamicCommentSimple();
						dynamicCommentSimple.setUid(NineShowApplication.mUserBase.getUid()+"");
						// The local comment is marked as owner only when the current user is an
						// anchor.
						if(NineShowApplication.mUserBase.getIs_anchor()==1){
							dynamicCommentSimple.setIsowner(1);
						}
						dynamicCommentSimple.setNickname(NineShowApplication.mUserBase.getNickname());
						if (comment != null) {
							dynamicCommentSimple.setTouid(comment.getUid());
							dynamicCommentSimple.setToisowner(comment.getToisowner());
							dynamicCommentSimple.setToguardgid(comment.getGuardgid());
							dynamicCommentSimple.setTonickname(comment.getNickname());
							dynamicCommentSimple.setContent(content);
							chatInput.setText("");
							chatInput.setHint("回复评论");
						}
						LogUtil.log("DynamicSquareFragment","拼接数据"+comment.getUid()+"类容"+comment.getNickname()+"::"+content);
						attentionFragment.addComment(dynamicCommentSimple);
					}
					// Clearing both targets means a later send without a new onCommentSent is
					// refused by the target check in onClick.
					replyTo = null;
					currentDynamic = null;
				} else if (response != null) {
					ToastUtil.show(getActivity(), "code = " + response.getCode() + " message = " + response.getMessage());
				}
			}

			// Any failure dismisses a showing dialog and shows the same timeout toast whatever the
			// cause.
			public void handleFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, CommentResult arg4) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				ToastUtil.show(getActivity(), "网络连接超时，请重试");
			}
		});
	}

	@Override
	public boolean shouldRegisterReceiver() {
		return true;
	}

	@Override
	public void addFilterActions(IntentFilter filter) {
		filter.addAction("android.dynamic.square.refersh");
		filter.addAction("com.nineshow.logout");
		filter.addAction("com.nineshow.login");
		filter.addAction("com.nineshow.dynamic.comment");
		filter.addAction("com.nineshow.dynamic.praise");
	}

	@Override
	public void onReceive(String action, int flag, Bundle args) {
		LogUtil.log("onReceive", "onReceive = " + action + "1 = " + flag);
		// Login and logout both re-run the anchor check, so the add icon follows whoever is signed
		// in afterwards.
		if ("com.nineshow.login".equals(action)) {
			if(NineShowApplication.mUserBase != null && NineShowApplication.mUserBase.getIs_anchor() == 1){
				addDynamicIcon.setVisibility(View.VISIBLE);
				addDynamicIcon.setOnClickListener(this);
			}else{
				addDynamicIcon.setVisibility(View.GONE);
				addDynamicIcon.setOnClickListener(null);
			}
		} else if ("com.nineshow.logout".equals(action)) {
			if(NineShowApplication.mUserBase != null &&  NineShowApplication.mUserBase.getIs_anchor() == 1){
				addDynamicIcon.setVisibility(View.VISIBLE);
				addDynamicIcon.setOnClickListener(this);
			}else{
				addDynamicIcon.setVisibility(View.GONE);
				addDynamicIcon.setOnClickListener(null);
			}
		}
	}
}
