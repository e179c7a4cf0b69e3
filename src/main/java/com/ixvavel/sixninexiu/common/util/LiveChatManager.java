/*
 * Keeps one chat-socket connection for a live room and turns user actions into line-terminated
 * JSON messages. init must supply the user, UI handler and room before connecting or sending,
 * because the pipeline handler, the message heads and the login body all read them. connectServer
 * opens the socket on a background thread, and login sends the join message and starts a 30-second
 * heartbeat. When a send fails, an internal handler fetches a new room address and token and
 * reconnects. release stops all of this and drops the singleton, so the next getInstance builds a
 * new one.
 */
package com.ixvavel.sixninexiu.common.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.stats.StatsReporter;
import com.ixvavel.sixninexiu.lib.socket.ChatClient;
import com.ixvavel.sixninexiu.lib.socket.ChatHandler;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.string.StringDecoder;
import org.jboss.netty.handler.codec.string.StringEncoder;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveChatManager {
    /**
     * Netty client bootstrap with its own cached thread pools, which release() frees before
     * clearing the singleton.
     */
    private ClientBootstrap bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
    private RoomInfo room;
    private Handler uiHandler;
    private ChatClient connection;
    private UserBase user;
    /**
     * Created lazily by getInstance and cleared by release.
     */
    private static LiveChatManager instance;
    private Timer heartbeatTimer;
    private TimerTask heartbeatTask;
    /**
     * Fallback port used when the room gives an IP but an empty port.
     */
    private final int port = 8080;
    // 连接超时时间
    private final int connectTimeout = 30 * 1000;
    // 读取数据超时时间
    private final int readTimeout = 30 * 1000;

    // region 单例
    private LiveChatManager() {
        //初始化Bootstrap
        bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
            @Override
            public ChannelPipeline getPipeline() throws Exception {
                // Built once per connection. ChatHandler receives the uiHandler that is current at
                // connect time, so init has to run before connectServer.
                ChannelPipeline pipeline = Channels.pipeline();
                pipeline.addLast("encode", new StringEncoder());
                pipeline.addLast("decode", new StringDecoder());
                pipeline.addLast("handler", new ChatHandler(uiHandler));
                return pipeline;
            }
        });
        bootstrap.setOption("tcpNoDelay", true);
        bootstrap.setOption("keepAlive", true);
        bootstrap.setOption("reuseAddress", true);

    }

    /**
     * Returns the existing instance or builds a new one, for example after release has cleared it.
     */
    public static LiveChatManager getInstance() {
        if (instance == null)
            instance = new LiveChatManager();
        return instance;
    }

    // endregion

    // region 公开接口
    public void init(UserBase user, Handler uiHandler, RoomInfo room) {
        // Only stores references; nothing is sent or connected here.
        this.user = user;
        this.uiHandler = uiHandler;
        this.room = room;

    }

    public void release() {
        // The heartbeat is stopped first so its timer doesn't keep sending over a connection being
        // closed.
        stopHeartbeat();
        if (connection != null) {
            connection.disconnect();
        }
        bootstrap.releaseExternalResources();
        instance = null;
    }

    /**
     * Builds the join message with head id 1. Without a user, the room's uid is used and the name
     * is a guest label plus that uid. A stealth user is sent with a fixed masked name instead of
     * the nickname. A JSONException skips both the send and the heartbeat start.
     */
    public void login() {
        try {
            long uid;
            String name;
            if (user == null) {
                uid =Long.valueOf(room.getUid());
                name = "游客" + uid;
            } else {
                uid = user.getUid();
                if (user.getStealthState() == 1) {
                    name = "神秘人";
                } else {
                    name = user.getNickname();
                }
            }
            JSONObject msg = new JSONObject();
            msg.put("msghead", buildMsgHead(1));
            JSONObject body = new JSONObject();
            body.put("token", room.getRoomtoken());
            body.put("uid", uid);
            body.put("msgid", 1);
            body.put("nickname", name);
            body.put("os", 1);
            msg.put("msgbody", body);
            sendToServer(msg);
            startHeartbeat();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each head carries the message id, the room id and the sender uid, taken from the room when
     * no user is set. Only id 3 gets transmode 1; for example, buildMsgHead(8) gives transmode 0.
     */
    private JSONObject buildMsgHead(int msgId) throws JSONException {
        long uid;
        if (user == null) {
            uid = Long.valueOf(room.getUid());
        } else {
            uid = user.getUid();
        }

        JSONObject head = new JSONObject();
        head.put("msgid", msgId);
        head.put("rid", room.getRid());
        head.put("uid", uid);
        if (msgId == 3) {
            head.put("transmode", 1);
        } else {
            head.put("transmode", 0);
        }
        return head;
    }

    /**
     * @param msgType 消息id
     * @throws JSONException
     */
    public void sendChatMessage(int msgType, UserBase srcUser, UserBase dstUser, int dstos, String content) throws JSONException {
        // A null sender only shows a toast and nothing is sent.
        if (srcUser == null) {
            ToastUtil.show(NineShowApplication.applicationContext, "聊天发送对象为空，请重新登录");
        } else {
            JSONObject msg = new JSONObject();
            msg.put("msghead", buildMsgHead(msgType));
            JSONObject body = new JSONObject();
            body.put("srcuid", srcUser.getUid());

            String name1 = srcUser.getNickname();
            if (srcUser.getStealthState() == 1) {
                name1 = "神秘人";
            }
            body.put("srcnickname", name1);
            // The level comes from the application's logged-in user and the room, not from
            // srcUser.
            body.put("srclevel", UserListManager.getUserLevel(NineShowApplication.mUserBase, room));
            body.put("srcVipId", srcUser.getVipId());
            body.put("srcGuardId", room.getGuardId());
            body.put("srcGuardLevel", room.getGuardLevel());
            body.put("srcLoveLevel", room.getLoveLevel());
            body.put("srcDan", srcUser.getDan());
            body.put("srcGrade", srcUser.getGrade());
            body.put("srcos", 1);
            body.put("dstuid", dstUser.getUid());

            // dstuid is always sent, but the name, level and badge fields follow only for a
            // nonzero uid, so a uid of 0 goes out without them.
            if (dstUser.getUid() != 0) {
                String name2 = dstUser.getNickname();
                if (dstUser.getStealthState() == 1) {
                    name2 = "神秘人";
                }
                body.put("dstnickname", name2);
                body.put("dstlevel", dstUser.getWealthlevel());
                body.put("dstVipId", dstUser.getVipId());

                body.put("dstGuardId", dstUser.getGuardId());
                body.put("dstGuardLevel", dstUser.getGuardLevel());
                body.put("dstLoveLevel", dstUser.getLoveLevel());
                body.put("dstDan", dstUser.getDan());
                body.put("dstGrade", dstUser.getGrade());
            }
            // A dstos of -1 leaves the destination os field out entirely.
            if (dstos != -1) {

                body.put("dstos", dstos);
            }
            body.put("content", content);
            msg.put("msgbody", body);
            sendToServer(msg);
            LogUtil.log("ClientManager", body.toString());
        }
    }

    /**
     * 送礼（消息 8）：发送者为 init 的用户，money 为送出后发送者的九币余额，房间里的人据此更新。
     */
    public void sendGift(UserBase dstUser, int gid, String giftName, int giftCount, long money) throws JSONException {
        JSONObject msg = new JSONObject();
        msg.put("msghead", buildMsgHead(8));
        JSONObject body = new JSONObject();
        // The sender is the user from init, so that user must be non-null before sending a gift.
        body.put("srcuid", user.getUid());
        body.put("srcnickname", user.getStealthState() == 1 ? "神秘人" : user.getNickname());
        body.put("srclevel", UserListManager.getUserLevel(user, room));
        body.put("dstuid", dstUser.getUid());
        body.put("dstnickname", dstUser.getNickname());
        body.put("gid", gid);
        body.put("giftName", giftName);
        body.put("giftCount", giftCount);
        body.put("money", money);
        body.put("tokencoin", user.getTokencoin());
        msg.put("msgbody", body);
        sendToServer(msg);
    }

    /**
     * 点赞（消息 11）：把攒下的 count 颗爱心送到 roomId 房间，服务器以消息 55 回复点赞总数。
     */
    public void sendHeart(int count, String roomId) throws JSONException {
        JSONObject msg = new JSONObject();
        msg.put("msghead", buildMsgHead(11));
        JSONObject body = new JSONObject();
        // The given room id goes into the body in addition to the head's rid taken from the room.
        body.put("rid", roomId);
        body.put("giftCount", count);
        msg.put("msgbody", body);
        sendToServer(msg);
    }

    /**
     * 发送命令，具体指令通过msgId指定
     *
     * @param msgId
     * @throws JSONException
     */
    public void sendCommand(int msgId) throws JSONException {
        // Sends a message with an empty body; the heartbeat uses this with id 7.
        JSONObject msg = new JSONObject();
        msg.put("msghead", buildMsgHead(msgId));
        JSONObject body = new JSONObject();
        msg.put("msgbody", body);
        sendToServer(msg);
        LogUtil.log("ClientManager", body.toString());
    }

    // endregion

    // region 内部方法
    private void sendToServer(JSONObject msg) {
        try {
            // Each JSON message is terminated with CRLF. A null connection before connectServer
            // throws here and is only printed.
            boolean result = connection.send(msg.toString() + "\r\n");
            if (!result) {
                // A false result posts message 1, and messageHandler answers it by fetching a new
                // token and reconnecting.
                messageHandler.sendEmptyMessage(1);
                LogUtil.log("sendMsgToServer()");
                StatsReporter.onEvent("80001");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void connectServer() {
        // An open connection is closed first, and connection is replaced with a fresh ChatClient
        // on the new thread.
        if (connection != null && connection.isConnected()) {
            if (connection != null) {
                connection.disconnect();
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    connection = new ChatClient();
                    // Without an IP nothing connects and no status message is posted.
                    if (room.getG_ip() != null) {
                        // An empty port string falls back to the fixed port field; a non-numeric
                        // one throws and is only printed.
                        if (!TextUtils.isEmpty(room.getG_port())) {
                            uiHandler.sendEmptyMessage(ChatClient.MSG_CONNECTING);
                            connection.connect(bootstrap, room.getG_ip(), Integer.parseInt(room.getG_port()));
                        } else {
                            uiHandler.sendEmptyMessage(ChatClient.MSG_CONNECTING);
                            connection.connect(bootstrap, room.getG_ip(), port);
                        }
                        // MSG_CONNECTING is followed by MSG_CONNECTED from the handler on success;
                        // a refused or timed-out connect would otherwise leave the room showing
                        // "connecting", so it is reported as a lost connection.
                        if (!connection.isConnected()) {
                            uiHandler.sendEmptyMessage(ChatClient.MSG_DISCONNECTED);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // endregion

    public void startHeartbeat() {
        // Stopping first means a second login replaces the timer rather than adding another one.
        stopHeartbeat();
        heartbeatTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    sendCommand(7);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        heartbeatTimer = new Timer();
        // The first beat comes 30 s after start, then one every 30 s, on the Timer's own thread.
        heartbeatTimer.schedule(heartbeatTask, 30000, 30000);
    }

    public void stopHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
        }
        // Cleared so a later stop is a no-op and start always builds fresh objects, because a
        // cancelled Timer can't be scheduled again.
        heartbeatTimer = null;
        heartbeatTask = null;
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the singleton.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                FloatingGiftMessenger.getRoomToken(room, new FloatingGiftMessenger.RoomTokenCallback() {
                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onSuccess(RoomInfo roomInfo) {
                        // Only a non-null result updates the shared room's IP, port and token
                        // before reconnecting. A failure leaves everything as it was.
                        if (roomInfo != null) {
                            room.setG_ip(roomInfo.getG_ip());
                            room.setG_port(roomInfo.getG_port());
                            room.setRoomtoken(roomInfo.getRoomtoken());
                            connectServer();

                            LogUtil.log("getRoomToken 成功");
                        }
                    }
                });
                    break;
                default:
                    break;
            }
        }
    };
}
