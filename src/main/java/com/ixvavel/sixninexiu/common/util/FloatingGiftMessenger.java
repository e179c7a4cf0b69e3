/*
 * The class has two roles. Static methods send signed HTTP requests to re-enter a room for a fresh
 * RoomInfo, to add or remove a blacklist entry, and to report, and they pass results back through
 * callbacks and toasts. Success means a JSON code of 200. Instance methods build room effects in
 * code and place them in the layouts given to the constructor or in a container passed in. Each
 * effect view is animated or held for FLOAT_TIME ms, then removed when its animation ends or the
 * delay passes.
 */
package com.ixvavel.sixninexiu.common.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.EnterRoomResultInfo;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvavel.sixninexiu.view.TextViewRunway;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 直播间飘屏礼物与房间请求：礼物飞过视频区、中奖倍数、全站喇叭跑道、飞屏文字和爱心；
 * 以及聊天重连时取房间 token、拉黑/移出黑名单和举报。
 */
public class FloatingGiftMessenger {
    /**
     * Duration in milliseconds of every fly, float and heart animation, and the delay before a win
     * effect is removed.
     */
    private static final long FLOAT_TIME = 3000;
    private static final String URL_ADD_BLACK = "http://api.liveshow.example/user/addBlack";
    private static final String URL_DEL_BLACK = "http://api.liveshow.example/user/delBlack";
    private static final String URL_REPORT = "http://api.liveshow.example/user/report";

    /**
     * Callback for getRoomToken; each request ends in one of its two methods.
     */
    public interface RoomTokenCallback {
        void onSuccess(RoomInfo roomInfo);

        void onFailure();
    }

    /** 拉黑或移出黑名单的结果 */
    public interface BlacklistCallback {
        /**
         * success is true only for a server code of 200; network failures report false.
         */
        void onResult(boolean success);
    }

    private RelativeLayout rootLayout;
    private FrameLayout giftLayout;

    /**
     * @param rootLayout 房间的根布局（飞屏文字、爱心）
     * @param giftLayout 礼物飘过的区域
     */
    public FloatingGiftMessenger(RelativeLayout rootLayout, FrameLayout giftLayout) {
        this.rootLayout = rootLayout;
        this.giftLayout = giftLayout;
    }

    /**
     * 重新进入房间，取得新的聊天服务器地址、端口和房间token。
     */
    public static void getRoomToken(RoomInfo room, final RoomTokenCallback callback) {
        SignedHttpClient client = new SignedHttpClient();
        RequestParams params = new RequestParams();
        // Sends the room id, NineShowApplication.IMEIcode as "mac", and the login token only when
        // a user is signed in.
        params.put("rid", room.getRid());
        params.put("mac", NineShowApplication.IMEIcode);
        if (NineShowApplication.mUserBase != null) {
            params.put("token", NineShowApplication.mUserBase.getToken());
        }
        client.get("https://api.liveshow.example/v2/room_live/enterRoom", params, new BaseJsonHttpResponseHandler<EnterRoomResultInfo>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, EnterRoomResultInfo response) {
                // Counts as success only with a parsed body whose code is 200 and whose data is
                // non-null; any other code, a null body or an unparsable one goes to onFailure.
                if (response != null && response.getCode() == 200 && response.getData() != null) {
                    callback.onSuccess(response.getData());
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, EnterRoomResultInfo response) {
                callback.onFailure();
            }

            @Override
            protected EnterRoomResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Malformed JSON yields null instead of throwing, and onSuccess then treats that
                // as a failure.
                try {
                    return new Gson().fromJson(rawJsonData, EnterRoomResultInfo.class);
                } catch (JsonSyntaxException e) {
                    return null;
                }
            }
        });
    }

    /**
     * 拉黑（state 1）或移出黑名单（state 0）一个用户，callback 可为 null。
     */
    public static void setBlacklistState(final int state, long uid, final BlacklistCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", String.valueOf(uid));
        if (NineShowApplication.mUserBase != null) {
            params.put("token", NineShowApplication.mUserBase.getToken());
        }
        // state 0 selects the remove URL; any other value, not only 1, adds the user to the
        // blacklist.
        new SignedHttpClient().post(state == 0 ? URL_DEL_BLACK : URL_ADD_BLACK, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // HTTP success alone is not enough: the body must parse as JSON with code 200, and
                // both the toast and the callback follow that result.
                boolean ok = isOk(responseString);
                // Toasts use the application context rather than an activity.
                ToastUtil.show(NineShowApplication.applicationContext,
                        ok ? (state == 0 ? "已移出黑名单" : "已拉黑") : "操作失败，请重试");
                if (callback != null) {
                    callback.onResult(ok);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.show(NineShowApplication.applicationContext, "网络连接超时，请重试");
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * 举报：type 为举报的类别，id 为被举报的对象。
     */
    public static void report(int type, long id) {
        RequestParams params = new RequestParams();
        params.put("type", String.valueOf(type));
        params.put("id", String.valueOf(id));
        if (NineShowApplication.mUserBase != null) {
            params.put("token", NineShowApplication.mUserBase.getToken());
        }
        // Sent as GET, so type, id and the optional token go out as query parameters.
        new SignedHttpClient().get(URL_REPORT, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ToastUtil.show(NineShowApplication.applicationContext,
                        isOk(responseString) ? "举报成功，我们会尽快处理" : "举报失败，请重试");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.show(NineShowApplication.applicationContext, "网络连接超时，请重试");
            }
        });
    }

    private static boolean isOk(String response) {
        try {
            // optInt gives 0 when "code" is missing, so such a body counts as failure; a body that
            // is not JSON throws and also yields false.
            return response != null && new JSONObject(response).optInt("code") == 200;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * 礼物从左向右飘过礼物区（宽 width、高 height 的视频区中部）。
     */
    public void showFloatingGift(ChatMessage msg, int width, int height) {
        if (giftLayout == null) {
            return;
        }
        LinearLayout item = new LinearLayout(giftLayout.getContext());
        item.setOrientation(LinearLayout.HORIZONTAL);
        item.setGravity(Gravity.CENTER_VERTICAL);
        TextView text = new TextView(giftLayout.getContext());
        text.setTextColor(Color.WHITE);
        text.setText(msg.getNickname() + " 送出 " + msg.getGiftName() + "×" + msg.getGiftCount());
        item.addView(text);
        ImageView icon = new ImageView(giftLayout.getContext());
        // The icon comes from the cached file "mgift" plus the gift id in the gift cache
        // directory; until it is downloaded, the bundled default icon is shown.
        File file = new File(CommonUtils.getGiftCacheDir(giftLayout.getContext()), "mgift" + msg.getGid());
        if (file.exists()) {
            ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), icon);
        } else {
            icon.setImageResource(R.drawable.ns_live_gift_default);
        }
        int size = CommonUtils.dip2px(giftLayout.getContext(), 40);
        item.addView(icon, new LinearLayout.LayoutParams(size, size));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // height / 2 puts the item's top edge at the middle of the area, for example 200 px down
        // in a 400 px area.
        params.topMargin = height / 2;
        flyAcross(giftLayout, item, params, width);
    }

    /**
     * 中奖：倍数在 container 中间显示一会儿。
     */
    public void showWinEffect(ViewGroup container, int multiple) {
        if (container == null) {
            return;
        }
        final TextView text = new TextView(container.getContext());
        text.setTextColor(0xffffd200);
        text.setTextSize(28);
        text.setText("中奖" + multiple + "倍");
        text.setGravity(Gravity.CENTER);
        container.addView(text, centerParams(container));
        // There is no animation here: the text stays centered and a posted runnable removes it
        // after FLOAT_TIME.
        removeLater(container, text);
    }

    /** 大额中奖飞屏 */
    public void showWinFloat(ChatMessage msg) {
        if (rootLayout == null) {
            return;
        }
        TextView text = new TextView(rootLayout.getContext());
        text.setTextColor(0xffffd200);
        text.setText("恭喜" + msg.getNickname() + "送" + msg.getGiftName() + "中了" + msg.getWin_beishu() + "倍大奖");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // The distance travelled is the root layout's width as measured at call time.
        flyAcross(rootLayout, text, params, rootLayout.getWidth());
    }

    /**
     * 全站喇叭：在跑道上滚过"昵称：内容"。
     */
    public void showBroadcast(LinearLayout layout, TextViewRunway runway, ChatMessage msg, FaceHost host) {
        if (layout == null || runway == null) {
            return;
        }
        // A null nickname becomes "", so the color span below covers zero characters instead of
        // throwing.
        String name = msg.getNickname() == null ? "" : msg.getNickname();
        SpannableStringBuilder builder = new SpannableStringBuilder(name + "：" + msg.getContent());
        // Only the nickname, from 0 to name.length, is gold; the separator and content keep the
        // runway's own color.
        builder.setSpan(new ForegroundColorSpan(0xffffd200), 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The runway gets the host before the layout and runway are made visible and the message
        // is handed over.
        runway.setBaseInterface(host);
        layout.setVisibility(View.VISIBLE);
        runway.setVisibility(View.VISIBLE);
        runway.addRunwayMessage(builder, msg);
    }

    /**
     * 飞屏文字：从右向左飞过 container（宽 width、高 height）。
     */
    public void showFloatingText(RelativeLayout container, String content, int width, int height) {
        if (container == null) {
            return;
        }
        TextView text = new TextView(container.getContext());
        text.setTextColor(Color.WHITE);
        text.setText(content);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Top third of the area: with height 300 the text starts 100 px from the top.
        params.topMargin = height / 3;
        text.setLayoutParams(params);
        container.addView(text);
        // Moves from +width to -width, right to left across twice the width; flyAcross goes the
        // opposite way.
        ObjectAnimator animator = ObjectAnimator.ofFloat(text, "translationX", width, -width);
        animator.setDuration(FLOAT_TIME);
        animateThenRemove(container, text, animator);
    }

    /**
     * 爱心：count 颗爱心从 heartLayout 底部（距底 offset）向上飘起。
     */
    public void showHeart(Activity activity, RelativeLayout heartLayout, int offset, int count) {
        if (heartLayout == null) {
            return;
        }
        // Each heart starts 200 ms after the previous one. With count 3 the delays are 0, 200 and
        // 400 ms, so the last heart ends 3400 ms after the call. A count of 0 or less adds
        // nothing.
        for (int i = 0; i < count; i++) {
            ImageView heart = new ImageView(activity);
            heart.setImageResource(R.drawable.ns_live_chat_sendheart);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.bottomMargin = offset;
            heart.setLayoutParams(params);
            heartLayout.addView(heart);
            // Rises by the layout's full height at call time; all hearts start at the same
            // bottom-center spot and differ only in their start time.
            ObjectAnimator animator = ObjectAnimator.ofFloat(heart, "translationY", 0, -heartLayout.getHeight());
            animator.setDuration(FLOAT_TIME);
            animator.setStartDelay(i * 200L);
            animateThenRemove(heartLayout, heart, animator);
        }
    }

    /**
     * RelativeLayout containers get a center-in-parent rule; any other container gets FrameLayout
     * params with center gravity.
     */
    private static ViewGroup.LayoutParams centerParams(ViewGroup container) {
        if (container instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            return params;
        }
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    private static void flyAcross(ViewGroup container, View view, ViewGroup.LayoutParams params, int width) {
        view.setLayoutParams(params);
        container.addView(view);
        // From -width to +width: the view starts one width to the left of its laid-out spot and
        // ends one width to the right.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", -width, width);
        animator.setDuration(FLOAT_TIME);
        animateThenRemove(container, view, animator);
    }

    /**
     * onAnimationEnd also runs after a cancel, so the view is removed either way and effect views
     * do not pile up in the container.
     */
    private static void animateThenRemove(final ViewGroup container, final View view, ObjectAnimator animator) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                container.removeView(view);
            }
        });
        animator.start();
    }

    private static void removeLater(final ViewGroup container, final View view) {
        // The view is removed FLOAT_TIME ms later through the container's own message queue.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeView(view);
            }
        }, FLOAT_TIME);
    }
}
