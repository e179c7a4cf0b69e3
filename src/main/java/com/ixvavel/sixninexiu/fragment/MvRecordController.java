/*
 * Drives an MV recording panel inside a live room through a chain of server calls.
 * checkRecordTimes asks whether the user may record. On success it prompts for a title, and
 * checkTitle validates it and shows the panel. Tapping the button runs a countdown, then
 * reportRecordState(1) starts recording. The handler then ticks once a second, updating progress
 * until maxSeconds, or until a second tap reports state 2. A confirmed stop offers a save dialog,
 * and submitVideo then sends the stored title. The recording flag, elapsedSeconds, recordTitle and
 * the handler's queued messages are shared across these steps, and every request is skipped when
 * no user is logged in.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.common.RecordCallback;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsReporter;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.view.MyRoundCornerProgressBar;

import org.apache.http.Header;

/**
 * Also acts as the click listener for its own action button.
 */
public class MvRecordController implements View.OnClickListener{
    private FrameLayout container;
    private RoomInfo roomInfo;
    private Activity activity;
    private TextView actionButton,endTimeText;
    private MyRoundCornerProgressBar progressBar;
    /**
     * The recording limit is 600 seconds. elapsedSeconds counts ticks since the last start, show
     * or hide.
     */
    private int maxSeconds=10*60,elapsedSeconds=0;
    /**
     * Message "what" codes that tell the countdown-finished message apart from the per-second
     * tick.
     */
    private static final int MSG_START=5004,MSG_TICK=5005;
    /**
     * Set only when the server confirms a start or stop. Ticks and the stop-failure path check it.
     */
    public boolean recording=false;
    /**
     * Set by checkTitle once the server accepts a title, and sent by submitVideo; checkRecordTimes
     * resets it to an empty string.
     */
    private String recordTitle;
    private RecordCallback callback;

    /**
     * The container must hold the end-time text, progress bar and action button that bindViews
     * looks up.
     */
    public MvRecordController(Activity activity , FrameLayout container, RoomInfo roomInfo,RecordCallback callback) {
        this.container = container;
        this.activity = activity;
        this.roomInfo = roomInfo;
        this.callback=callback;

        bindViews(this.container);
    }

    private void bindViews(View view) {
        endTimeText = (TextView) view.findViewById(R.id.tv_mv_endTime);
        progressBar = (MyRoundCornerProgressBar) view.findViewById(R.id.pb_anchor_uplevel_progress);
        actionButton = (TextView) view.findViewById(R.id.tv_mv_button);
        // The panel starts hidden; checkTitle makes it visible through show().
        container.setVisibility(View.GONE);
        actionButton.setOnClickListener(this);
    }

    public boolean isVisible(){
        return container.getVisibility()==View.VISIBLE;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_mv_button:
                // The button stays unclickable until reportRecordState's success or failure
                // callback re-enables it, which blocks double taps while a request is pending.
                actionButton.setClickable(false);
                if(!recording){
                    elapsedSeconds=0;
                    actionButton.setText("停止");
                    // Start the countdown, then report the recording start once it has run out
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callback.startCountdown(4);
                            Message message = handler.obtainMessage();
                            message.what = MSG_START;
                            handler.sendMessageDelayed(message,4000);
                        }
                    },1000);
                }else {
                    // Pending ticks are dropped first. If the stop report fails, onFailure puts
                    // the panel, the "停止" text and the ticks back.
                    handler.removeMessages(MSG_TICK);
                    actionButton.setText("开始");
                    container.setVisibility(View.GONE);
                    // Type 2 tells the server recording has stopped; type 1 is sent when the
                    // countdown ends.
                    reportRecordState(2);
                }
                break;
        }
    }
    /**
     * Resets the counters and labels and makes the panel visible; hide() does the same resets but
     * hides it.
     */
    public void show() {
        elapsedSeconds=0;
        container.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        endTimeText.setText("00:00");
        actionButton.setText("开始");
    }

    public void hide(){
        elapsedSeconds=0;
        container.setVisibility(View.GONE);
        progressBar.setProgress(0);
        endTimeText.setText("00:00");
        actionButton.setText("开始");
    }

    private void updateProgress(int seconds){
        // Integer percentage: 300 elapsed seconds out of 600 gives 50, and 599 gives 99.
        progressBar.setProgress(elapsedSeconds*100/maxSeconds);
        endTimeText.setText(CommonUtils.formatTime(seconds));
        // Reaching the limit hides the panel and reports a stop exactly once. The tick at 600
        // reports, elapsedSeconds becomes 601, and the next tick returns early, so the chain ends.
        if(seconds>=maxSeconds ){
            container.setVisibility(View.GONE);
            reportRecordState(2);
        }
    }

    /**
     * Created with no Looper argument, so messages run on the thread that builds this controller.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_START:
                    reportRecordState(1);
                    break;
                case MSG_TICK:
                    // Ticks once per second while recording, up to maxSeconds
                    if(recording) {
                        if(elapsedSeconds>maxSeconds){
                            return;
                        }
                        updateProgress(elapsedSeconds);
                        ++elapsedSeconds;
                        // Each tick queues the next one. The chain stops when recording turns
                        // false or the limit is passed.
                        Message message = handler.obtainMessage();
                        message.what=MSG_TICK;
                        handler.sendMessageDelayed(message,1000);
                    }
                    break;
            }
        }
    };

    public void checkRecordTimes(){
        // Clears any title from an earlier session before asking for a new one.
        recordTitle="";
        if(NineShowApplication.mUserBase != null){
            SignedHttpClient httpClient = new SignedHttpClient();
            httpClient.setURLEncodingEnabled(false);
            RequestParams params = new RequestParams();

            params.put("rid",roomInfo.getRid());
            params.put("uid", NineShowApplication.mUserBase.getUid());

            httpClient.get("http://api.liveroom.example/live/recordvideo/checkTimes", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
                @Override
                protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    return parseBody(rawJsonData,isFailure);
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                protected BaseResultInfo parseBody(String rawJsonData, boolean isFailure) throws Throwable{
                    Gson gson = new GsonBuilder().create();
                    BaseResultInfo result = null;
                    try {
                        result = gson.fromJson(rawJsonData,BaseResultInfo.class);
                    }catch (JsonSyntaxException e){
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,String rawJsonResponse, BaseResultInfo response) {
                    // On code 200 the user is asked for a title, which checkTitle validates. Any
                    // other code shows the server's message, and a null (unparseable) response
                    // shows a generic error.
                    if(response != null){
                        if(response.getCode() ==200 && activity != null){
                            ToastUtil.show(activity,"可以进行录制MV");
                            CommonUtils.showInputDialog(activity, new CommonUtils.ConfirmCallback(){

                                @Override
                                public void confirm(String text) {
                                    checkTitle(text);
                                }

                                @Override
                                public void cancle() {

                                }
                            });
                        }else{
                            ToastUtil.show(activity, response.getMessage());
                        }
                    }else{
                        ToastUtil.show(activity, "服务器获取数据失败");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,Throwable throwable, String rawJsonData, BaseResultInfo errorResponse) {
                    ToastUtil.show(activity,"网络连接超时，请重试");
                }
            });
        }
    }

    /**
     * Checks a proposed title with the server. On success it stores the title and shows the panel.
     * On any other outcome except a network failure it prompts again, so the user is asked until a
     * title passes or they cancel.
     */
    public void checkTitle(final String title){
        SignedHttpClient httpClient = new SignedHttpClient();
        httpClient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();

        params.put("title",title);

        httpClient.get("http://api.liveroom.example/live/recordvideo/checkTitle", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
            @Override
            protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return parseBody(rawJsonData, isFailure);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            protected BaseResultInfo parseBody(String rawJsonData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                BaseResultInfo result = null;
                try {
                    result = gson.fromJson(rawJsonData, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
                if(response != null && response.getCode() ==200){
                    if(activity != null){
                        recordTitle=title;
                        // show() is posted to the container's queue instead of being called
                        // directly from the callback.
                        container.post(new Runnable() {
                            @Override
                            public void run() {
                                show();
                            }
                        });
                        return;
                    }
                }
                // Reached for a null response, a non-200 code, or a missing activity.
                CommonUtils.showInputDialog(activity, new CommonUtils.ConfirmCallback(){

                    @Override
                    public void confirm(String text) {
                        checkTitle(text);
                    }

                    @Override
                    public void cancle() {

                    }
                });

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,Throwable throwable, String rawJsonData, BaseResultInfo errorResponse) {
                ToastUtil.show(activity,"网络连接超时，请重试");
            }
        });

    }

    /**
     * state 1 reports a start and state 2 a stop. The button is re-enabled in both callbacks, but
     * recording only changes on a code-200 reply, so a rejected report leaves the state as it was.
     */
    private void reportRecordState(final int state){
        if(NineShowApplication.mUserBase != null){
            SignedHttpClient httpClient = new SignedHttpClient();
            httpClient.setURLEncodingEnabled(false);
            RequestParams params = new RequestParams();

            params.put("rid",roomInfo.getRid());
            params.put("type",state);
            params.put("uid", NineShowApplication.mUserBase.getUid());

            httpClient.get("http://api.liveroom.example/live/recordvideo/setVideoTime", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
                @Override
                protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    return parseBody(rawJsonData,isFailure);
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                protected BaseResultInfo parseBody(String rawJsonData, boolean isFailure) throws Throwable{
                    Gson gson = new GsonBuilder().create();
                    BaseResultInfo result = null;
                    try {
                        result = gson.fromJson(rawJsonData,BaseResultInfo.class);
                    }catch (JsonSyntaxException e){
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,String rawJsonResponse, BaseResultInfo response) {
                    actionButton.setClickable(true);
                    if(response != null){
                        if(response.getCode() ==200 && activity != null){
                            if(state==1){
                                // The first tick is queued one second after the server confirms
                                // the start, and elapsedSeconds is still 0 from the click.
                                recording=true;
                                actionButton.setText("停止");
                                Message message = handler.obtainMessage();
                                message.what=MSG_TICK;
                                handler.sendMessageDelayed(message,1000);
                                StatsReporter.onEvent("96000");
                                ToastUtil.show(activity,"录制mv开始");
                            }else{
                                recording=false;
                                ToastUtil.show(activity,"录制mv结束");
                                // Only confirming the dialog submits the video; cancelling leaves
                                // it unsent.
                                CommonUtils.showConfirmDialog(activity, "录制MV","录制完成，您是否保存并发布MV视频", new CommonUtils.ConfirmCallback(){

                                    @Override
                                    public void confirm(final String content) {
                                        submitVideo();
                                    }

                                    @Override
                                    public void cancle() {

                                    }
                                });
                            }
                        }else{
                            ToastUtil.show(activity, response.getMessage());
                        }
                    }else{
                        ToastUtil.show(activity, "服务器获取数据失败");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,Throwable throwable, String rawJsonData, BaseResultInfo errorResponse) {
                    actionButton.setClickable(true);
                    // A failed start puts the label back to start. A failed stop restores the
                    // running panel, and the tick chain is removed before being queued again so
                    // that only one chain runs.
                    if(state==1){
                        actionButton.setText("开始");
                    }else{
                        actionButton.setText("停止");
                        container.setVisibility(View.VISIBLE);
                        if(recording){
                            handler.removeMessages(MSG_TICK);
                            handler.sendEmptyMessageDelayed(MSG_TICK,1000);
                        }
                    }
                    ToastUtil.show(activity,"网络连接超时，请重试");
                }
            });
        }
    }

    /**
     * Sends the room id and the title accepted by checkTitle; the result is shown only as a toast.
     */
    private void submitVideo(){
        if(NineShowApplication.mUserBase != null){
            SignedHttpClient httpClient = new SignedHttpClient();
            httpClient.setURLEncodingEnabled(false);
            RequestParams params = new RequestParams();

            params.put("rid",roomInfo.getRid());
            params.put("title", recordTitle);

            httpClient.get("http://api.liveroom.example/live/recordvideo/sendVideo", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
                @Override
                protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    return parseBody(rawJsonData,isFailure);
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                protected BaseResultInfo parseBody(String rawJsonData, boolean isFailure) throws Throwable{
                    Gson gson = new GsonBuilder().create();
                    BaseResultInfo result = null;
                    try {
                        result = gson.fromJson(rawJsonData,BaseResultInfo.class);
                    }catch (JsonSyntaxException e){
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,String rawJsonResponse, BaseResultInfo response) {
                    if(response != null){
                        if(response.getCode() ==200 && activity != null){
                            ToastUtil.show(activity,"保存成功 \r\n "+"您的录制MV作品已保存至待处理视频栏");
                        }else{
                            ToastUtil.show(activity, response.getMessage());
                        }
                    }else{
                        ToastUtil.show(activity, "服务器获取数据失败");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,Throwable throwable, String rawJsonData, BaseResultInfo errorResponse) {
                    ToastUtil.show(activity,"网络连接超时，请重试");
                }
            });
        }
    }
}
