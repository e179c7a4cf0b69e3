/*
 * Netty handler that buffers a game channel's String chunks until one ends with CRLF, then posts
 * the whole buffer as one MSG_GAME_MESSAGE to the Android Handler, unsplit and with the CRLF
 * included. It also posts MSG_GAME_CONNECTED on connect, while an exception only closes the
 * channel and posts nothing.
 */
package com.ixvavel.sixninexiu.lib.socket;

import android.os.Handler;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;

public class GameHandler extends SimpleChannelHandler {

    private Handler handler;

    private String buffer = "";

    public GameHandler(Handler handler) {
        super();
        this.handler = handler;
    }


    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e)
            throws Exception {
        Channel ch = e.getChannel();
        if (ch != null) {
            ch.close();
        }
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e)
            throws Exception {
        Object buf = e.getMessage();
        if (buf != null) {
            String message = (String) buf;
            if (message.endsWith("\r\n")) {//消息已经完结，整体发送给Handler
                // Example: chunks "x" then "y\r\n" post "xy\r\n" as a single message and reset the
                // buffer.
                buffer += message;
                handler.sendMessage(handler.obtainMessage(GameClient.MSG_GAME_MESSAGE, buffer));
                buffer = "";
            } else {
                buffer += message;
            }
        }

    }


    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        handler.sendMessage(handler.obtainMessage(GameClient.MSG_GAME_CONNECTED, null));
    }

}
