/*
 * Keeps one shared connection to the room's game server and sends heartbeats and bets over it.
 * Call init with the user, handler and room first. connect then splits the address and opens the
 * socket on a background thread. sendHeartbeat sends a heartbeat and starts a 30-second timer that
 * repeats it, while sendBet sends a single bet. Every outgoing message is a msghead/msgbody JSON
 * object ending in CRLF, sent through the same client field, and disconnect stops the timer and
 * closes that client.
 */
package com.ixvavel.sixninexiu.common.util;

import android.os.Handler;

import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.lib.socket.GameClient;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 十二生肖游戏服务器连接，包装 GameClient（如 LiveChatManager 包装 ChatClient）。服务器地址为房间的
 * game12ip（"host" 或 "host:port"，无端口时用 8080）；消息格式同聊天：
 * {"msghead":{"msgid","rid","uid"},"msgbody":{...}} 加 "\r\n"。服务器消息以 90000/90001 发给 init 时的 handler。
 */
public class GameConnection {
    /** 心跳，首个心跳即登录，服务器以 111 回复状态 */
    private static final int MSG_HEARTBEAT = 110;
    /** 下注 */
    private static final int MSG_BET = 101;
    /**
     * Created lazily by getInstance without locking, and the same object and its state are shared
     * by every caller.
     */
    private static GameConnection instance;
    /**
     * Port used when the address has no colon part.
     */
    private final int port = 8080;
    private GameClient client;
    private UserBase user;
    private Handler handler;
    private RoomInfo room;
    private Timer heartbeatTimer;

    private GameConnection() {
    }

    public static GameConnection getInstance() {
        if (instance == null)
            instance = new GameConnection();
        return instance;
    }

    /**
     * Must run before connect, sendHeartbeat or sendBet, because those read room without a null
     * check. The handler is passed to the client to receive server messages.
     */
    public void init(UserBase user, Handler handler, RoomInfo room) {
        this.user = user;
        this.handler = handler;
        this.room = room;
    }

    /**
     * 在新线程中连接游戏服务器；game12ip 为空时不连接。
     */
    public void connect() {
        final String address = room.getGame12ip();
        if (address == null) {
            return;
        }
        // The client is stored before the thread starts, so disconnect and the send methods can
        // reach it while the connection is still being opened.
        final GameClient gameClient = new GameClient();
        client = gameClient;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int colon = address.lastIndexOf(':');
                    if (colon > 0) {
                        gameClient.connect(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)), handler);
                    } else {
                        gameClient.connect(address, port, handler);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void disconnect() {
        // Clearing the timer reference lets a later sendHeartbeat schedule a fresh timer.
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        if (client != null) {
            client.disconnect();
        }
    }

    /**
     * 发送心跳（带用户uid、昵称和房间token），此后每30秒一次。
     */
    public void sendHeartbeat() {
        try {
            JSONObject head = new JSONObject();
            head.put("msgid", MSG_HEARTBEAT);
            head.put("rid", room.getRid());
            // Without a user, uid 0 and an empty nickname are sent.
            head.put("uid", user == null ? 0 : user.getUid());
            JSONObject body = new JSONObject();
            body.put("uid", user == null ? 0 : user.getUid());
            body.put("nickname", user == null ? "" : user.getNickname());
            body.put("token", room.getRoomtoken());
            JSONObject msg = new JSONObject();
            msg.put("msghead", head);
            msg.put("msgbody", body);
            // Until a client exists (connect not called, or a null address), the message is
            // dropped silently.
            if (client != null) {
                client.send(msg.toString() + "\r\n");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the first call schedules the timer. Its own repeated calls to sendHeartbeat find
        // the field set and add no further timers. Those repeats run on the Timer's thread, not on
        // the caller's thread.
        if (heartbeatTimer == null) {
            heartbeatTimer = new Timer();
            heartbeatTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendHeartbeat();
                }
            }, 30000, 30000);
        }
    }

    /**
     * 下注：生肖 id（1-12 鼠至猪，13 大，14 小）、名称和金额（星币）。
     */
    public void sendBet(int id, String name, long price) {
        try {
            JSONObject head = new JSONObject();
            head.put("msgid", MSG_BET);
            head.put("rid", room.getRid());
            head.put("uid", user == null ? 0 : user.getUid());
            JSONObject body = new JSONObject();
            body.put("id", id);
            body.put("name", name);
            body.put("price", price);
            JSONObject msg = new JSONObject();
            msg.put("msghead", head);
            msg.put("msgbody", body);
            if (client != null) {
                client.send(msg.toString() + "\r\n");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
