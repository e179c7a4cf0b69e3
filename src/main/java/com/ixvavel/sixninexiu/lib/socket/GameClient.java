/*
 * Opens and owns a Netty connection to a game server, building its own bootstrap rather than
 * taking one from the caller. Each channel's pipeline encodes outgoing Strings, decodes incoming
 * bytes into Strings, and hands them to a GameHandler that posts MSG_GAME_ constants to the given
 * Android Handler. connect blocks until the attempt finishes and must come before send. disconnect
 * closes the channel and then releases the bootstrap's thread pools.
 */
package com.ixvavel.sixninexiu.lib.socket;

import android.os.Handler;
import android.util.Log;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.string.StringDecoder;
import org.jboss.netty.handler.codec.string.StringEncoder;

public class GameClient {

    public final static int MSG_GAME_MESSAGE = 90000;

    public final static int MSG_GAME_CONNECTED = 90001;
    private String TAG = "GameClient";

    ClientBootstrap bootstrap;

    Channel channel;

    ChannelFuture connectFuture = null;

    public void connect(final String host, final int port, final Handler handler) throws Exception {
        // Two cached pools supply the NIO boss and worker threads; releaseExternalResources in
        // disconnect shuts them down.
        bootstrap = new ClientBootstrap(
                new NioClientSocketChannelFactory(
                        Executors.newCachedThreadPool(),
                        Executors.newCachedThreadPool()));
        // Configure the event pipeline factory.
        bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
            // Called for each new channel, so every connection gets a fresh GameHandler with an
            // empty buffer.
            @Override
            public ChannelPipeline getPipeline() throws Exception {
                ChannelPipeline p = Channels.pipeline();
                p.addLast("encode", new StringEncoder());
                p.addLast("decode", new StringDecoder());
                p.addLast("handler", new GameHandler(handler));
                return p;
            }
        });
        // tcpNoDelay turns off Nagle batching so short messages go out at once; keepAlive turns on
        // TCP keep-alive probes.
        bootstrap.setOption("tcpNoDelay", true);
        bootstrap.setOption("keepAlive", true);
        bootstrap.setOption("reuseAddress", true);
        connectFuture = bootstrap.connect(new InetSocketAddress(host, port));
        if (connectFuture != null) {
            // 先取通道：连接成功的消息由 netty 线程发出，可能早于等待返回，收到它时就要能发送
            channel = connectFuture.getChannel();
            connectFuture.awaitUninterruptibly();
        }
    }

    /**
     * 发送游戏消息
     *
     * @return 是否已写入通道
     */
    public boolean send(String message) {
        // Follows the same rules as ChatClient.send: true only when the write was issued, false
        // with a log line otherwise.
        boolean flag = false;
        if (channel == null) {
            Log.i(TAG, "12游戏通道为空");
        } else if (channel.isConnected() && channel.isWritable()) {
            channel.write(message);
            flag = true;
        } else if (!channel.isConnected()) {
            Log.i(TAG, "12游戏通道未连接");
        } else if (!channel.isWritable()) {
            Log.i(TAG, "12游戏通道连接，但不可写");
        }
        return flag;
    }


    public void disconnect() {
        Log.v("ChatClient", "ChatClient disconnect...");
        try {
            if (channel != null) {
                channel.disconnect();
                channel.close();
                channel = null;
            }
            // Released after the channel is closed; a later connect builds a new bootstrap, so the
            // client can connect again after disconnect.
            if (bootstrap != null) {
                bootstrap.releaseExternalResources();
                bootstrap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
