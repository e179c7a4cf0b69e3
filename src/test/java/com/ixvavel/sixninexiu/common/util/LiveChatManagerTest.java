/*
 * Connects two users to the same chat room on a local chat server: user A goes through the
 * LiveChatManager singleton, and user B through a bare Netty ChatClient. Each user's lines go to a
 * main-looper Handler that parses them into its own list. await idles the looper and scans that
 * list. The test checks the login answer, that public chat reaches the other user, and that
 * whispers reach only their target. Whispers are also echoed back to the sender.
 */
package com.ixvavel.sixninexiu.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.lib.socket.ChatClient;
import com.ixvavel.sixninexiu.lib.socket.ChatHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.string.StringDecoder;
import org.jboss.netty.handler.codec.string.StringEncoder;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ChatStandIn;

/** Two users in one room: one through LiveChatManager, one through a bare ChatClient. */
@RunWith(RobolectricTestRunner.class)
public class LiveChatManagerTest {
    /**
     * Room 1001 uses token "tok"; the server is started inside the test, not here.
     */
    private final ChatStandIn chat = new ChatStandIn().room("1001", "tok");
    private final List<ChatMessage> seenByA = new ArrayList<ChatMessage>();
    private final List<ChatMessage> seenByB = new ArrayList<ChatMessage>();
    /**
     * Kept so tearDown can close B's connection; it stays null if the test fails before connecting
     * B.
     */
    private ChatClient clientB;

    /** Records every line as a ChatMessage; on 80001 logs in, as the room pages do. */
    private Handler recorder(final List<ChatMessage> seen, final boolean loginOnConnect) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == ChatClient.MSG_CONNECTED && loginOnConnect) {
                    LiveChatManager.getInstance().login();
                } else if (msg.what == ChatClient.MSG_LINE_RECEIVED) {
                    ChatMessage line = new ChatMessage();
                    line.parseJson((String) msg.obj);
                    seen.add(line);
                }
            }
        };
    }

    /**
     * Up to 500 rounds of idle, then a 10 ms sleep; content must match exactly, unlike a substring
     * check. Returns the first match in arrival order.
     */
    private static ChatMessage await(List<ChatMessage> seen, int msgId, String content) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ChatMessage m : seen) {
                if (m.getMsgId() == msgId && (content == null || content.equals(m.getContent()))) {
                    return m;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no message " + msgId + " " + content);
    }

    @After
    public void tearDown() {
        LiveChatManager.getInstance().release();
        if (clientB != null) {
            clientB.disconnect();
        }
        chat.stop();
    }

    @Test
    public void loginPublicAndPrivateChatReachTheRoom() throws Exception {
        chat.start();
        // The chat host and port go to the manager through RoomInfo, the same way a room page
        // passes them.
        RoomInfo room = new RoomInfo();
        room.setRid(1001);
        room.setUid(20000001);
        room.setRoomtoken("tok");
        room.setG_ip("127.0.0.1");
        room.setG_port(String.valueOf(chat.getPort()));
        UserBase a = new UserBase(10000001L, "甲");
        UserBase b = new UserBase(10000002L, "乙");

        LiveChatManager manager = LiveChatManager.getInstance();
        manager.init(a, recorder(seenByA, true), room);
        manager.connectServer();
        // A's login is answered by a 19 carrying code 200.
        assertEquals(200, await(seenByA, 19, null).getCode());

        // B's pipeline encodes and decodes plain strings, and ChatHandler passes each line to B's
        // recorder.
        ClientBootstrap bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(
                Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
        final Handler handlerB = recorder(seenByB, false);
        bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
            @Override
            public ChannelPipeline getPipeline() {
                return Channels.pipeline(new StringEncoder(), new StringDecoder(), new ChatHandler(handlerB));
            }
        });
        clientB = new ChatClient();
        clientB.connect(bootstrap, "127.0.0.1", chat.getPort());
        // Frames are JSON lines ending in CRLF; msgid 1 with the room token logs B in.
        clientB.send("{\"msghead\":{\"msgid\":1,\"rid\":1001,\"uid\":10000002},"
                + "\"msgbody\":{\"token\":\"tok\",\"uid\":10000002,\"nickname\":\"乙\",\"os\":1}}\r\n");
        await(seenByB, 19, null);

        // The whisper to 丙, who is not in the room, goes out before the public line on the same
        // connection. Once the public line reaches B, the check below expects no trace of the
        // whisper.
        manager.sendChatMessage(4, a, new UserBase(10000003L, "丙"), 1, "给丙");
        // A target of uid 0 and an empty name, with -1, sends to the whole room.
        manager.sendChatMessage(3, a, new UserBase(0, ""), -1, "大家好");
        ChatMessage pub = await(seenByB, 3, "大家好");
        assertEquals(10000001L, pub.getUid());
        assertEquals("甲", pub.getNickname());
        for (ChatMessage m : seenByB) {
            assertFalse("给丙".equals(m.getContent()));
        }

        // A whisper to B reaches B with B's uid as dstuid, and is also echoed back to A with A as
        // sender.
        manager.sendChatMessage(4, a, b, 1, "给乙");
        ChatMessage whisper = await(seenByB, 4, "给乙");
        assertEquals(10000002L, whisper.getDstuid());
        assertEquals(10000001L, await(seenByA, 4, "给乙").getUid());
    }
}
