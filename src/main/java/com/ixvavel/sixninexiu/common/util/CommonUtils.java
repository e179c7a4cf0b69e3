/*
 * Collects static helpers used across the app. Every dialog goes through showDialog, which builds
 * an AlertDialog, sets the Activity found by unwrapping the Context as its owner, and records it
 * in shownDialog so that closeDialog can close it from the same page. Room entry picks an activity
 * and a fragment by room type and passes both in an Intent to a host activity. Level helpers map
 * values onto fixed ascending threshold tables, and icon helpers look up drawables by composed
 * names. The rest are independent helpers for text, sizes, input, network, preferences, files and
 * bitmaps.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.LiveRoomActivity;
import com.ixvavel.sixninexiu.activity.MBLiveRoomActivity;
import com.ixvavel.sixninexiu.activity.MBPhoneLiveActivity;
import com.ixvavel.sixninexiu.activity.RankActivity;
import com.ixvavel.sixninexiu.activity.ZodiacActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.HtmlUserInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.constant.AppConstants;
import com.ixvavel.sixninexiu.fragment.DeluxeRoomLiveFragment;
import com.ixvavel.sixninexiu.fragment.MbLiveRoomFragment2;
import com.ixvavel.sixninexiu.fragment.ZodiacFragment;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.login.LoginActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 全应用共用的小工具：提示与对话框、进房间、等级图标、尺寸与文字、文件与图片、登录状态。
 */
public class CommonUtils {

	/**
	 * 对话框的结果：确认（带输入框时为输入的文字，否则为空串）或取消
	 */
	public interface ConfirmCallback {
		void confirm(String text);

		void cancle();
	}

	/**
	 * 关注操作的服务器结果，请求失败时为 null
	 */
	public interface FollowCallback {
		void onResult(BaseResultInfo result);
	}

	private static final String TAG = "CommonUtils";

	/** 两次点击间隔小于此值算连点 */
	private static final long FAST_CLICK_INTERVAL = 500;

	/** 财富等级 i 需要的最少财富（九币消费累计） */
	private static final long[] WEALTH_LEVELS = {0, 500, 2000, 5000, 10000, 20000, 40000, 70000, 110000,
			170000, 250000, 350000, 500000, 700000, 1000000, 1400000, 2000000, 2800000, 4000000, 5500000,
			7500000, 10000000, 13000000, 17000000, 22000000, 30000000};

	/** 主播等级 i 需要的最少主播积分（credit） */
	private static final long[] ANCHOR_LEVELS = {0, 1000, 5000, 15000, 35000, 70000, 120000, 200000, 320000,
			500000, 750000, 1100000, 1600000, 2300000, 3200000, 4500000, 6000000, 8000000, 11000000, 15000000,
			20000000};

	/** 财富等级达到此级算富豪（进场提示不同） */
	private static final int RICH_LEVEL = 10;

	/** 省份名与行政区划代码，同城列表按代码查询 */
	private static final String[] PROVINCES = {"北京", "天津", "河北", "山西", "内蒙古", "辽宁", "吉林", "黑龙江",
			"上海", "江苏", "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东", "广西", "海南",
			"重庆", "四川", "贵州", "云南", "西藏", "陕西", "甘肃", "青海", "宁夏", "新疆", "台湾", "香港", "澳门"};
	/**
	 * Parallel to PROVINCES, with 34 entries each: the name at index i has the code at index i.
	 * For example, 广东 at index 18 maps to 44, so the two arrays must change together.
	 */
	private static final int[] PROVINCE_CODES = {11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33, 34, 35, 36, 37, 41,
			42, 43, 44, 45, 46, 50, 51, 52, 53, 54, 61, 62, 63, 64, 65, 71, 81, 82};

	private static final String FOLLOW_URL = "https://api.live.example/user/subscribeFollow";

	/**
	 * Preference file and key that hold the badge URL list as a single JSON array string.
	 */
	private static final String PREFS_BADGE = "badge_cache";
	private static final String KEY_BADGE_URLS = "urls";

	/**
	 * Shared by every caller of isFastDoubleClick, so a tap on one button can suppress a tap on
	 * another within the interval.
	 */
	private static long lastClickTime;

	/** 最近一个由这里弹出的对话框（加载框或确认框），closeDialog 关掉它 */
	private static Dialog shownDialog;

	// ------------------------------------------------------------------ 提示与对话框

	/**
	 * 短提示（用应用的 context）
	 */
	public static void showToast(String message) {
		// Uses the application context, so it needs no activity.
		ToastUtil.show(NineShowApplication.applicationContext, message);
	}

	/**
	 * 加载中对话框（未显示，调用方 show）
	 */
	public static Dialog createLoadingDialog(Context context, String message, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		// Recorded before it is shown, so closeDialog can close it whether it is pending or
		// visible. A later showDialog replaces the record.
		shownDialog = dialog;
		return dialog;
	}

	/**
	 * 关掉这个页面上由这里弹出的对话框
	 */
	public static void closeDialog(Context context) {
		Dialog dialog = shownDialog;
		if (dialog == null) {
			return;
		}
		// A dialog with no owner is closed from any page. One owned by another activity stays open
		// and stays recorded, so one page cannot close another page's dialog.
		Activity owner = dialog.getOwnerActivity();
		if (owner == null || owner == findActivity(context)) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			shownDialog = null;
		}
	}

	/**
	 * 确认框：确定 / 取消
	 */
	public static void showConfirmDialog(Context context, String message, int type, ConfirmCallback callback) {
		// type only picks the title through titleOf; unknown values get 提示.
		showDialog(context, titleOf(type), message, null, null, "确定", "取消", true, callback);
	}

	/**
	 * 确认框，cancelable 为 false 时只能点按钮关闭
	 */
	public static void showConfirmDialog(Activity activity, String message, int type, boolean cancelable,
			ConfirmCallback callback) {
		showDialog(activity, titleOf(type), message, null, null, "确定", "取消", cancelable, callback);
	}

	/**
	 * 带标题的确认框
	 */
	public static void showConfirmDialog(Context context, String title, String message, ConfirmCallback callback) {
		showDialog(context, title, message, null, null, "确定", "取消", true, callback);
	}

	/**
	 * 确认框：按钮 confirmText 回调 confirm，按钮 cancelText 回调 cancle
	 */
	public static void showConfirmDialog(Context context, String confirmText, String cancelText, String message,
			int type, ConfirmCallback callback) {
		showDialog(context, titleOf(type), message, null, null, confirmText, cancelText, true, callback);
	}

	public static void showConfirmDialog(Context context, String confirmText, String cancelText, String message,
			int type, boolean cancelable, ConfirmCallback callback) {
		showDialog(context, titleOf(type), message, null, null, confirmText, cancelText, cancelable, callback);
	}

	/**
	 * 购买守护前的确认：主播头像、昵称和消费说明。按钮文字为空时用"确定"/"取消"
	 */
	public static void showConfirmDialog(Context context, String imageUrl, String name, String content,
			String confirmText, String cancelText, ConfirmCallback callback) {
		// Builds the body in code: a 60 dp avatar loaded from imageUrl, then the name and the
		// content text, all centred, with 16 dp padding on top and both sides.
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = dip2px(context, 16);
		layout.setPadding(padding, padding, padding, 0);
		ImageView avatar = new ImageView(context);
		int size = dip2px(context, 60);
		layout.addView(avatar, new LinearLayout.LayoutParams(size, size));
		NineShowApplication.displayImage(avatar, imageUrl);
		TextView nameText = new TextView(context);
		nameText.setText(name);
		nameText.setGravity(Gravity.CENTER);
		layout.addView(nameText);
		TextView contentText = new TextView(context);
		contentText.setText(content);
		contentText.setGravity(Gravity.CENTER);
		layout.addView(contentText);
		// The message is null, so the built layout is the only body.
		showDialog(context, "确认购买", null, layout, null, orDefault(confirmText, "确定"),
				orDefault(cancelText, "取消"), true, callback);
	}

	/**
	 * 只有一个按钮的提示框
	 */
	public static void showAlertDialog(Context context, String buttonText, String message, int type,
			ConfirmCallback callback) {
		showDialog(context, titleOf(type), message, null, null, buttonText, null, true, callback);
	}

	/**
	 * 通知框：一个"确定"按钮；按返回键关闭时回调 cancle
	 */
	public static void showNoticeDialog(Activity activity, String title, String content, ConfirmCallback callback) {
		showDialog(activity, title, content, null, null, "确定", null, true, callback);
	}

	/**
	 * 购买道具的确认：title 为标题，显示道具名与价格；gift 是道具的图标名（有这张图时显示）
	 */
	public static void showPromptDialog(Activity activity, String gift, String face, String priceText, String title,
			String confirmText, String cancelText, ConfirmCallback callback) {
		// showDialog has already shown the dialog, so the icon is set on a visible AlertDialog. A
		// null, empty or unknown gift name gives 0, and no icon is set.
		Dialog dialog = showDialog(activity, title, "购买" + face + "\n价格：" + priceText, null, null,
				orDefault(confirmText, "确定"), orDefault(cancelText, "取消"), true, callback);
		int icon = drawableByName(gift);
		if (icon != 0 && dialog instanceof AlertDialog) {
			((AlertDialog) dialog).setIcon(icon);
		}
	}

	/**
	 * 输入文字的对话框，confirm 收到输入的内容
	 */
	public static void showInputDialog(Activity activity, ConfirmCallback callback) {
		EditText input = new EditText(activity);
		input.setSingleLine(true);
		input.setHint("请输入标题");
		// The EditText is passed as both the view and the input, so confirm receives the typed
		// text, untrimmed.
		showDialog(activity, "请输入标题", null, input, input, "确定", "取消", true, callback);
	}

	/**
	 * 未登录时的提示：去登录或取消
	 */
	public static void showLoginDialog(final Activity activity, String message) {
		if (activity == null) {
			return;
		}
		showDialog(activity, "提示", message, null, null, "登录", "取消", true, new ConfirmCallback() {
			@Override
			public void confirm(String text) {
				// Only confirm acts; cancel and the back key just close the dialog.
				activity.startActivity(new Intent(activity, LoginActivity.class));
			}

			@Override
			public void cancle() {
			}
		});
	}

	/**
	 * 请用户去应用市场评分
	 */
	public static void showRatingDialog(final Activity activity) {
		showDialog(activity, "评分", "喜欢我们吗？去给个好评吧！", null, null, "去评分", "以后再说", true,
				new ConfirmCallback() {
					@Override
					public void confirm(String text) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + activity.getPackageName()));
						try {
							// A device with no handler for the market scheme raises
							// ActivityNotFoundException, which becomes a toast instead of a crash.
							activity.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							showToast("没有找到应用市场");
						}
					}

					@Override
					public void cancle() {
					}
				});
	}

	private static String titleOf(int type) {
		switch (type) {
			// Only these three dialog types get their own title; any other value falls through to
			// 提示.
			case AppConstants.DIALOG_EXIT:
				return "退出";
			case AppConstants.KICK_OUT_DIALOG:
				return "踢出家族";
			case AppConstants.TRANSFER_LEADER_DIALOG:
				return "转让族长";
			default:
				return "提示";
		}
	}

	private static String orDefault(String text, String defaultText) {
		return TextUtils.isEmpty(text) ? defaultText : text;
	}

	/**
	 * 第一个按钮（confirmText）回调 confirm，第二个（cancelText，可为 null 即不显示）回调 cancle；
	 * 返回键取消也回调 cancle。input 不为空时 confirm 收到其中的文字。
	 */
	private static Dialog showDialog(Context context, String title, CharSequence message, View view,
			final EditText input, String confirmText, String cancelText, boolean cancelable,
			final ConfirmCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		if (message != null) {
			builder.setMessage(message);
		}
		if (view != null) {
			builder.setView(view);
		}
		// confirmText always goes on the positive button. The negative button exists only when
		// cancelText is not null, which gives one-button alerts.
		builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callback != null) {
					callback.confirm(input == null ? "" : input.getText().toString());
				}
			}
		});
		if (cancelText != null) {
			builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (callback != null) {
						callback.cancle();
					}
				}
			});
		}
		// cancelable controls the back key; touching outside is disabled below in every case.
		builder.setCancelable(cancelable);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (callback != null) {
					callback.cancle();
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		// Setting the owning Activity is what lets closeDialog tell which page the dialog belongs
		// to.
		Activity owner = findActivity(context);
		if (owner != null) {
			dialog.setOwnerActivity(owner);
		}
		dialog.show();
		// Each shown dialog overwrites shownDialog, so only the latest one can be closed through
		// closeDialog.
		shownDialog = dialog;
		return dialog;
	}

	private static Activity findActivity(Context context) {
		// Walks the wrapper chain. An Activity is itself a ContextWrapper, so it is caught inside
		// the loop; an application context or a context that is not a wrapper ends with null.
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	// ------------------------------------------------------------------ 页面与房间

	/**
	 * 关闭当前页面
	 */
	public static void finishPage(Activity activity) {
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * 打开新页面后的切换动画；closing 为 true 时是关闭页面的动画
	 */
	public static void applyActivityAnimation(Activity activity, boolean closing) {
		if (closing) {
			activity.overridePendingTransition(0, R.anim.push_bottom_out);
		} else {
			activity.overridePendingTransition(R.anim.push_bottom_in, 0);
		}
	}

	/**
	 * 1、3、4 类房间是豪华房（多麦），其余是手机直播间
	 */
	private static boolean isDeluxeRoom(int roomType) {
		// Example: types 1, 3 and 4 open LiveRoomActivity with DeluxeRoomLiveFragment; type 2 is
		// routed separately by enterLiveRoom; 0 and every other value open the mobile room.
		return roomType == 1 || roomType == 3 || roomType == 4;
	}

	/**
	 * 进入主播的直播间
	 */
	public static void enterLiveRoom(Context context, AnchorInfo anchor) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("mb_anchor", anchor);
		startLiveRoom(context, bundle);
	}

	/**
	 * 按房间号进入直播间。isPlay 为开播状态（1 正在直播），nickname 为主播昵称
	 */
	public static void enterLiveRoom(Context context, int roomType, String roomId, int isPlay, String nickname) {
		Bundle bundle = new Bundle();
		bundle.putString("roomId", roomId);
		bundle.putInt("roomType", roomType);
		if (roomType == 2) {
			// 2 类房间是十二生肖游戏房间
			openRoom(context, ZodiacActivity.class, ZodiacFragment.class, bundle);
		} else if (isDeluxeRoom(roomType)) {
			bundle.putString("isPlay", String.valueOf(isPlay));
			bundle.putString("nickname", nickname);
			openRoom(context, LiveRoomActivity.class, DeluxeRoomLiveFragment.class, bundle);
		} else {
			// The mobile room takes its data from an AnchorInfo under mb_anchor, so one is built
			// from the arguments.
			AnchorInfo anchor = new AnchorInfo();
			anchor.setRid(roomId);
			anchor.setStatus(isPlay);
			anchor.setRoomType(roomType);
			anchor.setNickname(nickname);
			bundle.putSerializable("mb_anchor", anchor);
			openRoom(context, MBLiveRoomActivity.class, MbLiveRoomFragment2.class, bundle);
		}
	}

	/**
	 * 进入直播间。bundle 中 "mb_anchor" 是主播（AnchorInfo），其余键原样交给房间（如推送的
	 * "notificationtype"、"notification"）
	 */
	public static void startLiveRoom(Context context, Bundle bundle) {
		AnchorInfo anchor = (AnchorInfo) bundle.getSerializable("mb_anchor");
		if (anchor != null) {
			// roomId and roomType already in the bundle win over the anchor's values, so callers
			// can override them.
			if (!bundle.containsKey("roomId")) {
				bundle.putString("roomId", anchor.getRid());
			}
			if (!bundle.containsKey("roomType")) {
				bundle.putInt("roomType", anchor.getRoomType());
			}
			// Deluxe rooms also get isPlay as a string and the nickname, the same extras
			// enterLiveRoom supplies for them.
			if (isDeluxeRoom(anchor.getRoomType())) {
				bundle.putString("isPlay", String.valueOf(anchor.getStatus()));
				bundle.putString("nickname", anchor.getNickname());
				openRoom(context, LiveRoomActivity.class, DeluxeRoomLiveFragment.class, bundle);
				return;
			}
		}
		// Also reached when there is no anchor, so a bundle with only a roomId still opens the
		// mobile room.
		openRoom(context, MBLiveRoomActivity.class, MbLiveRoomFragment2.class, bundle);
	}

	private static void openRoom(Context context, Class<?> host, Class<?> fragment, Bundle bundle) {
		Intent intent = new Intent(context, host);
		// The host activity gets the fragment class under the key CLASSFRAMENT and the arguments
		// under bundle.
		intent.putExtra("CLASSFRAMENT", fragment);
		intent.putExtra("bundle", bundle);
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK; otherwise the platform rejects the start.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 十二生肖游戏房间。已在游戏里时不再打开并返回 false；打开了返回 true（调用方关掉当前房间）
	 */
	public static boolean openZodiac(Activity activity) {
		// From inside ZodiacActivity nothing is started, and false tells the caller to keep its
		// current page.
		if (activity == null || activity instanceof ZodiacActivity) {
			return false;
		}
		activity.startActivity(new Intent(activity, ZodiacActivity.class));
		return true;
	}

	/**
	 * 从直播间打开别的页面前调用：enabled 为 false 时房间转入后台也不停播（返回后继续看）
	 */
	public static void setChatEnabled(Activity activity, boolean enabled) {
		// enabled is stored as isStopPlay exactly as given; other activity types are ignored.
		if (activity instanceof MBLiveRoomActivity) {
			((MBLiveRoomActivity) activity).isStopPlay = enabled;
		}
	}

	/**
	 * 手机直播列表的"我要开播"按钮：未登录去登录，否则打开开播页
	 */
	public static void bindPlayLiveButton(ImageView button, final Activity activity) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the shared click guard, so a tap within 500 ms of an accepted click
				// anywhere else is dropped too.
				if (isFastDoubleClick()) {
					return;
				}
				// A null mUserBase is the logged-out test here, not AccountManager.isLoggedIn.
				if (NineShowApplication.mUserBase == null) {
					activity.startActivity(new Intent(activity, LoginActivity.class));
				} else {
					activity.startActivity(new Intent(activity, MBPhoneLiveActivity.class));
					activity.overridePendingTransition(R.anim.mb_phonelive_activity_open, 0);
				}
			}
		});
	}

	/**
	 * 大厅标题栏右侧的"排行"入口
	 */
	public static void initRightTextView(TextView textView, final Activity activity) {
		textView.setText("排行");
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, RankActivity.class);
				intent.putExtra("showBackBtn", true);
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * 联系 QQ 客服
	 */
	public static void openQQ(Activity activity, String qq) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showToast("请先安装QQ");
		}
	}

	/**
	 * 打开拨号界面
	 */
	public static void callPhone(String phoneNumber, Activity activity) {
		// ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
		// involved.
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
	}

	// ------------------------------------------------------------------ 登录与关注

	public static boolean isLoggedIn() {
		return AccountManager.isLoggedIn;
	}

	/**
	 * 清掉本地的登录用户（退出登录、用户信息失效）
	 */
	public static void clearLoginInfo() {
		// With an account manager, both the saved info and the login flag are cleared; without
		// one, only the in-memory user is dropped.
		if (NineShowApplication.mAccountManager != null) {
			NineShowApplication.mAccountManager.saveUserInfo(null);
			NineShowApplication.mAccountManager.setLogin(false);
		} else {
			NineShowApplication.mUserBase = null;
		}
	}

	/**
	 * 取消关注主播。isLove 为 1（真爱粉）时先确认；showLoading 时请求中显示加载框
	 */
	public static void changeFollow(final Context context, int isLove, final String uid, final String token,
			final boolean showLoading, final FollowCallback callback) {
		// Only isLove 1 asks first. Cancelling that confirmation sends nothing, and the callback
		// is never called.
		if (isLove == 1) {
			showConfirmDialog(context, "取消关注将失去对TA的真爱粉身份，确定取消关注吗？",
					AppConstants.DIALOG_TYPE_CONFIRM, new ConfirmCallback() {
						@Override
						public void confirm(String text) {
							requestUnfollow(context, uid, token, showLoading, callback);
						}

						@Override
						public void cancle() {
						}
					});
		} else {
			requestUnfollow(context, uid, token, showLoading, callback);
		}
	}

	private static void requestUnfollow(Context context, String uid, String token, boolean showLoading,
			final FollowCallback callback) {
		// Created but not shown: onStart shows it when the request begins, and both result paths
		// dismiss it.
		final Dialog loading = showLoading ? createLoadingDialog(context, "操作中……", false) : null;
		SignedHttpClient client = new SignedHttpClient();
		// URL encoding is turned off on the client, so the parameters are sent as given.
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("followuid", uid);
		params.put("identify", 2);
		params.put("token", token);
		client.get(FOLLOW_URL, params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {

			@Override
			public void onStart() {
				super.onStart();
				if (loading != null) {
					loading.show();
				}
			}

			@Override
			protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				// A body that is not valid JSON gives null rather than a failure, so onSuccess can
				// also pass null. Callers get null on both paths and must handle it.
				try {
					return new GsonBuilder().create().fromJson(rawJsonData, BaseResultInfo.class);
				} catch (JsonSyntaxException e) {
					return null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
				dismiss(loading);
				// callback is called without a null check, so every caller must supply one.
				callback.onResult(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					BaseResultInfo errorResponse) {
				dismiss(loading);
				showToast("网络连接超时，请重试");
				// The timeout toast appears first, then the callback receives null.
				callback.onResult(null);
			}
		});
	}

	private static void dismiss(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 可用的用户 uid（非空、不是 "0" 或 "null"）
	 */
	public static boolean checkUid(String uid) {
		// Rejects empty text and the literal strings "0" and "null"; for example, "123" passes.
		return !TextUtils.isEmpty(uid) && !"0".equals(uid) && !"null".equals(uid);
	}

	/**
	 * 活动网页用的用户信息：房间号，登录时还有 uid、昵称和 token
	 */
	public static HtmlUserInfo getHtmlUser(String roomId) {
		JsonObject json = new JsonObject();
		json.addProperty("rid", roomId);
		if (NineShowApplication.mUserBase != null) {
			// Without a login only rid is set, so the other HtmlUserInfo fields keep their
			// defaults.
			json.addProperty("uid", NineShowApplication.mUserBase.getUid());
			json.addProperty("nickname", NineShowApplication.mUserBase.getNickname());
			json.addProperty("token", NineShowApplication.mUserBase.getToken());
		}
		// Gson maps the JSON tree onto HtmlUserInfo by field name, so its fields must match rid,
		// uid, nickname and token.
		return new Gson().fromJson(json, HtmlUserInfo.class);
	}

	/**
	 * 统计是否关闭（调试版不上报）
	 */
	public static boolean isStatsDisabled() {
		Context context = NineShowApplication.applicationContext;
		// Statistics are also treated as disabled when there is no application context yet.
		return context == null || (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	// ------------------------------------------------------------------ 等级

	private static int levelOf(long[] levels, long value) {
		// Scans every threshold and keeps the last one reached, so the tables must ascend.
		// Example: 3000 reaches 0, 500 and 2000, giving level 2; a negative value gives level 0.
		int level = 0;
		for (int i = 0; i < levels.length; i++) {
			if (value >= levels[i]) {
				level = i;
			}
		}
		return level;
	}

	private static long parseLong(String value) {
		if (TextUtils.isEmpty(value)) {
			return 0;
		}
		// Surrounding spaces are trimmed; empty, null or non-numeric text counts as 0.
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 财富值对应的财富等级
	 */
	public static int getWealthLevel(long wealth) {
		return levelOf(WEALTH_LEVELS, wealth);
	}

	/**
	 * 主播积分对应的主播等级
	 */
	public static int getAnchorLevel(String credit) {
		// Example: credit "40000" reaches 35000 at index 4, so the anchor level is 4.
		return levelOf(ANCHOR_LEVELS, parseLong(credit));
	}

	public static boolean isRich(long wealth) {
		// Example: wealth 250000 is level 10, the first rich level, while 249999 is level 9.
		return getWealthLevel(wealth) >= RICH_LEVEL;
	}

	/**
	 * 升到下一财富等级还差的财富，已是最高级时为 0
	 */
	public static long getUpgradeRemain(String wealth) {
		long value = parseLong(wealth);
		int level = levelOf(WEALTH_LEVELS, value);
		// The top level has no next threshold: 30000000 or more is level 25, and 25 + 1 equals the
		// table length of 26, so the result is 0.
		if (level + 1 >= WEALTH_LEVELS.length) {
			return 0;
		}
		// Example: "3000" is level 2, so 5000 − 3000 leaves 2000 to go.
		return WEALTH_LEVELS[level + 1] - value;
	}

	/**
	 * 本财富等级内已积累的财富
	 */
	public static long getUpgradeProgress(String wealth) {
		long value = parseLong(wealth);
		// Example: "3000" is level 2 with threshold 2000, so the progress is 1000. Together with
		// getUpgradeRemain it splits the span from 2000 to 5000 into 1000 done and 2000 to go.
		return value - WEALTH_LEVELS[levelOf(WEALTH_LEVELS, value)];
	}

	/**
	 * 应用里名为 name 的图片，没有时为 0
	 */
	private static int drawableByName(String name) {
		Context context = NineShowApplication.applicationContext;
		if (context == null || TextUtils.isEmpty(name)) {
			return 0;
		}
		// getIdentifier returns 0 when no drawable has that name, and every icon helper here
		// passes that 0 on to its caller.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/** 财富等级图标（wealth_level_N） */
	public static int getWealthLevelIcon(int level) {
		return drawableByName("wealth_level_" + level);
	}

	/** 主播等级图标（anchor_level_N） */
	public static int getAnchorLevelIcon(int level) {
		return drawableByName("anchor_level_" + level);
	}

	/** 真爱粉等级图标（love_level_N） */
	public static int getLoveLevelIcon(int level) {
		return drawableByName("love_level_" + level);
	}

	/** VIP 图标（vip_N） */
	public static int getVipIcon(long vipId) {
		return drawableByName("vip_" + vipId);
	}

	/** 守护图标（guard_ID_LEVEL） */
	public static int getGuardIcon(long guardId, int guardLevel) {
		// Example: guard id 2 at level 3 looks up guard_2_3.
		return drawableByName("guard_" + guardId + "_" + guardLevel);
	}

	/** PK 段位图标（pk_dan_段位数字接等级数字，如 pk_dan_32） */
	public static int getDanGradeIcon(int dan, int grade) {
		return drawableByName("pk_dan_" + dan + grade);
	}

	/** 家族长老等级图标（family_grade_N） */
	public static int getFamilyGradeIcon(int grade) {
		return drawableByName("family_grade_" + grade);
	}

	/**
	 * 主播等级图标，level 为等级数字
	 */
	public static void setLevelIcon(String level, ImageView imageView) {
		// Level text that cannot be parsed is treated as level 0.
		imageView.setImageResource(getAnchorLevelIcon((int) parseLong(level)));
	}

	/**
	 * 财富等级图标，level 为等级数字
	 */
	public static void setWealthLevelIcon(String level, ImageView imageView) {
		imageView.setImageResource(getWealthLevelIcon((int) parseLong(level)));
	}

	/**
	 * PK 段位徽章，badge 是段位与等级数字连写（如 32）
	 */
	public static void setPkRankBadge(ImageView imageView, int badge) {
		imageView.setImageResource(drawableByName("pk_dan_" + badge));
	}

	/**
	 * PK 星级，star 是段位与星数连写（如 34）；没有对应图时用通用的星
	 */
	public static void setPkLevelStar(ImageView imageView, int star) {
		int icon = drawableByName("pk_star_" + star);
		// Falls back to the generic star when pk_star_N is missing, so the view always gets an
		// image.
		imageView.setImageResource(icon != 0 ? icon : R.drawable.pk_star);
	}

	// ------------------------------------------------------------------ 文字与格式

	public static boolean isNotEmpty(String text) {
		// Also rejects the literal text "null".
		return !TextUtils.isEmpty(text) && !"null".equals(text);
	}

	/**
	 * 价格串是大于 0 的数
	 */
	public static boolean isValidPrice(String price) {
		if (TextUtils.isEmpty(price)) {
			return false;
		}
		try {
			// Example: "0" and "-1" fail the > 0 test, "abc" throws and gives false, and " 1.5 "
			// is trimmed and passes.
			return Double.parseDouble(price.trim()) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 自己的昵称显示为"我"
	 */
	public static String formatNickname(String nickname, String selfNickname) {
		// A null nickname is returned as null, and a null selfNickname never matches.
		if (nickname != null && nickname.equals(selfNickname)) {
			return "我";
		}
		return nickname;
	}

	/**
	 * 秒数显示为 mm:ss，满一小时为 h:mm:ss
	 */
	public static String formatTime(int seconds) {
		if (seconds < 0) {
			// Negative input shows as 00:00. Example: 125 gives 02:05 and 3725 gives 1:02:05;
			// hours are not zero-padded.
			seconds = 0;
		}
		int hours = seconds / 3600;
		int minutes = seconds % 3600 / 60;
		int secs = seconds % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, secs);
		}
		return String.format("%02d:%02d", minutes, secs);
	}

	private static String trimDecimal(double value) {
		// Keeps up to two decimals and drops trailing zeros: 12.3456 gives 12.35 and 3.0 gives 3;
		// DecimalFormat rounds half-even.
		return new DecimalFormat("0.##").format(value);
	}

	/** 以万为单位的数（已除以一万），如 12.35万 */
	public static String formatTenThousand(double tenThousands) {
		return trimDecimal(tenThousands) + "万";
	}

	/** 以亿为单位的数（已除以一亿），如 1.2亿 */
	public static String formatHundredMillion(double hundredMillions) {
		return trimDecimal(hundredMillions) + "亿";
	}

	/**
	 * 大数字缩写：满一万用"万"，满一亿用"亿"；不是数字时原样返回
	 */
	public static String formatNumber(String number) {
		long value;
		try {
			// Spaces are trimmed before parsing. Text with a decimal point, such as "1.5", fails
			// the parse and is returned unchanged.
			value = Long.parseLong(number.trim());
		} catch (NumberFormatException e) {
			return number;
		}
		// Largest unit first: 150000000 gives 1.5亿, 123456 gives 12.35万 and 9999 stays 9999.
		if (value >= 100000000L) {
			return formatHundredMillion(value / 100000000.0);
		}
		if (value >= 10000L) {
			return formatTenThousand(value / 10000.0);
		}
		return String.valueOf(value);
	}

	/**
	 * 今天的日期 yyyy-MM-dd
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns negative bytes into 0..255, so each byte gives exactly
				// two lowercase hex digits, 32 in total.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 读出整个流（UTF-8）并关闭
	 */
	public static String readStream(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Decodes only after all the bytes are collected, so a multi-byte character split
			// across two reads still decodes correctly.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// A read error gives an empty string, which looks the same as an empty stream; the
			// stream is closed either way.
			return "";
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 文字里匹配 regex 的部分（如 [#colorbar12#]）换成同名图片（colorbar12）
	 */
	public static SpannableStringBuilder buildFaceSpan(Context context, String text, String regex) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = Pattern.compile(regex).matcher(text);
		while (matcher.find()) {
			// Brackets and # are stripped from each match to form the drawable name, so
			// [#colorbar12#] becomes colorbar12. A name with no drawable leaves the matched text
			// as it is.
			String name = matcher.group().replaceAll("[\\[\\]#]", "");
			int icon = drawableByName(name);
			if (icon != 0) {
				builder.setSpan(new com.ixvavel.sixninexiu.view.LevelSpan(context, icon), matcher.start(),
						matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}

	/**
	 * 按钮文字的 start..end 段改成 color
	 */
	public static void setTextColorSpan(TextView textView, int color, int start, int end) {
		SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText());
		// end is clamped to the text length, and an empty or reversed range adds no span.
		end = Math.min(end, builder.length());
		if (start < end) {
			builder.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(builder);
	}

	// ------------------------------------------------------------------ 尺寸与视图

	public static int dip2px(Context context, float dp) {
		// Example: 16 dp at a density of 2.0 gives 32 px; the cast truncates rather than rounds.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * 文字在这个 TextView 的字体下的宽度（像素）
	 */
	public static int getTextWidth(TextView textView, String text) {
		return (int) textView.getPaint().measureText(text == null ? "" : text);
	}

	/**
	 * 宽高都设为 dp
	 */
	public static void setViewSize(View view, int dp) {
		int size = dip2px(view.getContext(), dp);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// A view not yet attached to a parent can lack layout params, so new ones are created and
		// the size still applies.
		if (params == null) {
			params = new ViewGroup.LayoutParams(size, size);
		}
		params.width = size;
		params.height = size;
		view.setLayoutParams(params);
	}

	/**
	 * 列表全部行（含分隔线）展开后的高度
	 */
	public static int getListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		// Rows are measured no wider than the list currently is, with unlimited height, so each
		// takes its natural height. Example: three rows of 100 px with a 2 px divider give 304.
		int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// getView is called without a convertView, so each row is created fresh for measuring.
			View item = adapter.getView(i, null, listView);
			if (item.getLayoutParams() == null) {
				// Rows without layout params get MATCH_PARENT by WRAP_CONTENT before measuring,
				// because some layouts read their params while measuring.
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		return height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
	}

	/**
	 * 滚到第 position 行；tag 用于日志
	 */
	public static void scrollListToPosition(String tag, final ListView listView, final int position) {
		LogUtil.log(tag, "scroll to " + position);
		if (position < 0) {
			return;
		}
		// Posted so that the selection runs after the list has handled pending changes, such as
		// data set just before this call.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(position);
			}
		});
	}

	/**
	 * 按下时变暗，松开恢复（不影响点击）
	 */
	public static void applyTouchFeedback(View view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setAlpha(0.6f);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						v.setAlpha(1f);
						break;
				}
				// Returning false leaves the event to the view's own click handling.
				return false;
			}
		});
	}

	/**
	 * 把视图的点击范围向四周扩大 dp
	 */
	public static void expandTouchArea(final View view, final int dp) {
		final View parent = (View) view.getParent();
		if (parent == null) {
			return;
		}
		// Posted so that the hit rect is read after layout, when the view has real bounds. A
		// parent holds only one TouchDelegate, so expanding a second child of the same parent
		// replaces the first.
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				view.getHitRect(bounds);
				int extra = dip2px(view.getContext(), dp);
				bounds.left -= extra;
				bounds.top -= extra;
				bounds.right += extra;
				bounds.bottom += extra;
				parent.setTouchDelegate(new TouchDelegate(bounds, view));
			}
		});
	}

	/**
	 * 连续点击（间隔不足 500 毫秒）时为 true，调用方忽略这次点击
	 */
	public static boolean isFastDoubleClick() {
		long now = SystemClock.elapsedRealtime();
		// Example: taps at 1000 ms and 1300 ms; the second is rejected. lastClickTime moves only
		// on accepted taps, so a tap at 1600 ms is accepted.
		if (now - lastClickTime < FAST_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	public static void hideSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		Activity activity = findActivity(context);
		View focus = activity == null ? null : activity.getCurrentFocus();
		// A focused view is needed for its window token. From a context that is not an activity,
		// or with nothing focused, nothing happens.
		if (imm != null && focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static void showSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		Activity activity = findActivity(context);
		View focus = activity == null ? null : activity.getCurrentFocus();
		if (focus != null) {
			imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
		} else {
			// With no focused view there is no target to show the keyboard for, so it is toggled
			// instead.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	// ------------------------------------------------------------------ 系统与网络

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Counts only an active network that reports connected; a missing ConnectivityManager
		// gives false.
		return info != null && info.isConnected();
	}

	/**
	 * 应用不在前台
	 */
	public static boolean isBackground() {
		Context context = NineShowApplication.applicationContext;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Looks for the process named after the package. If that process is not listed, or the
			// list is null, the app is treated as in the foreground.
			if (process.processName.equals(context.getPackageName())) {
				return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	/**
	 * 省份名（可带"省"、"市"等后缀）对应的行政区划代码，认不出时为 0；还不知道省份时为同城页显示的北京
	 */
	public static int getProvinceCode(String province) {
		if (TextUtils.isEmpty(province)) {
			// Empty input returns 11, the same code as 北京.
			return PROVINCE_CODES[0];
		}
		for (int i = 0; i < PROVINCES.length; i++) {
			// Matches by prefix, so suffixes are allowed: 广东省 gives 44, 内蒙古自治区 gives 15, and an
			// unknown name gives 0.
			if (province.startsWith(PROVINCES[i])) {
				return PROVINCE_CODES[i];
			}
		}
		return 0;
	}

	/**
	 * 写入名为 name 的 SharedPreferences
	 */
	public static void saveSharedPreference(Context context, String name, String key, String value) {
		// commit writes synchronously on the calling thread, unlike the badge cache's apply.
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * 缓存徽章图片地址，未登录时显示
	 */
	public static void saveBadgeUrls(List<String> urls) {
		JSONArray array = new JSONArray();
		for (String url : urls) {
			array.put(url);
		}
		// apply writes in the background, and the whole list is replaced by one JSON array string.
		badgePrefs().edit().putString(KEY_BADGE_URLS, array.toString()).apply();
	}

	public static List<String> getCachedBadgeUrls() {
		List<String> urls = new ArrayList<String>();
		String json = badgePrefs().getString(KEY_BADGE_URLS, null);
		if (json != null) {
			// Nothing saved gives an empty list. A malformed value gives the entries read before
			// the error, usually none.
			try {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					urls.add(array.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return urls;
	}

	private static SharedPreferences badgePrefs() {
		return NineShowApplication.applicationContext.getSharedPreferences(PREFS_BADGE, Context.MODE_PRIVATE);
	}

	// ------------------------------------------------------------------ 目录、文件与图片

	private static File dir(File parent, String name) {
		File dir = new File(parent, name);
		if (!dir.exists()) {
			// Created on first request, along with any missing parents; later calls reuse it.
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 礼物图片目录，礼物 gid 的图片文件名为 mgift + gid
	 */
	public static File getGiftCacheDir(Context context) {
		return dir(context.getFilesDir(), "gift");
	}

	/**
	 * 直播间活动图片目录
	 */
	public static File getActivityFileDir(Context context) {
		return dir(context.getFilesDir(), "activity");
	}

	public static String getActivityImageDir() {
		return getActivityFileDir(NineShowApplication.applicationContext).getAbsolutePath();
	}

	/**
	 * 待上传的压缩图片目录
	 */
	public static String getImageCacheDir() {
		return dir(NineShowApplication.applicationContext.getCacheDir(), "image").getAbsolutePath();
	}

	/**
	 * 相机照片目录（相册可见）
	 */
	public static String getCameraDir(Activity activity) {
		return dir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
				.getAbsolutePath();
	}

	/**
	 * 下载活动图片存进 dir，文件名取地址最后一段去掉扩展名。在后台线程调用
	 */
	public static void downloadActivityImage(File dir, String url) {
		// Example: a URL ending in /img/banner.png is saved as banner. A name that starts with a
		// dot, such as .png, is kept whole, since only a dot after the first character cuts the
		// extension.
		String name = url.substring(url.lastIndexOf("/") + 1);
		if (name.lastIndexOf(".") > 0) {
			name = name.substring(0, name.lastIndexOf("."));
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Only HTTP 200 writes a file; other codes return quietly and I/O errors are logged.
			// Connect and read time out after 10 s each.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(new File(dir, name));
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			LogUtil.log(TAG, "activity image download failed: " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 选图返回的文档 Uri 换成媒体库的图片 Uri，其他原样返回
	 */
	public static Uri normalizePhotoUri(Activity activity, Uri uri) {
		if (uri != null && DocumentsContract.isDocumentUri(activity, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			// Media document ids have the form type:number, so image:42 becomes the media image
			// URI with id 42. Other types return the original URI.
			String[] parts = DocumentsContract.getDocumentId(uri).split(":");
			if (parts.length == 2 && "image".equals(parts[0])) {
				return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						Long.parseLong(parts[1]));
			}
		}
		return uri;
	}

	/**
	 * 图片 Uri 对应的文件路径，查不到时为 null
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file URI already holds the path. Other URIs are queried for the media DATA column, and
		// a query with no rows gives null.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
				null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 读图片，长边缩到 1280 像素以内
	 */
	public static Bitmap decodeBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode reads only the image size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample size until the long side fits: a 4000 px side tries 1 (4000), 2
		// (2000) and then 4 (1000), so the image decodes at a quarter of its size.
		while (Math.max(options.outWidth, options.outHeight) / sample > 1280) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 存成 JPEG
	 */
	public static void saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		try {
			// FileUtil.createFile prepares the target file. The image is written as JPEG at
			// quality 80, and a write error is only logged.
			File file = FileUtil.createFile(path);
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * JPEG 压缩后的 Base64 文字（上传图片用）
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		// JPEG bytes at quality 80, encoded without line breaks, the same way Base64Util.encode
		// does.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
