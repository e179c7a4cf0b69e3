/*
 * Netty handler that forwards a chat channel's events to an Android Handler as Messages coded with
 * ChatClient constants. It casts each received message to String and appends fragments to buffer
 * until one ends with CRLF. It then posts one MSG_LINE_RECEIVED per line, and on an exception it
 * posts MSG_ERROR and closes the channel.
 */
package com.ixvavel.sixninexiu.lib.socket;

import android.os.Handler;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;

public class ChatHandler extends SimpleChannelHandler{
	
	private Handler handler;
	
	/**
	 * Holds the text received since the last chunk that ended with CRLF.
	 */
	private String buffer = "";
	public ChatHandler(Handler handler) {
		super();
		this.handler = handler;
	}


	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e)
			throws Exception {
		handler.sendMessage( handler.obtainMessage( ChatClient.MSG_ERROR , null));
		Channel ch = e.getChannel();
        if (ch != null) {
        	ch.close();
        }
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e)
			throws Exception { 
		Object buf = e.getMessage();
		if(buf!=null){
			String message = (String)buf;
			if(message.endsWith("\r\n"))
			{//消息已经完结，逐行发送给Handler
				buffer += message;
				// Example: chunks "a\r\nb" then "c\r\n" leave buffer "a\r\nbc\r\n", which splits
				// into "a" and "bc"; split drops trailing empty strings, so the final CRLF adds no
				// empty line.
				String[] lines = buffer.split("\r\n");
				for(int i = 0;i<lines.length;i++){
					handler.sendMessage( handler.obtainMessage( ChatClient.MSG_LINE_RECEIVED , lines[i]));
				}
				buffer = "";
			}else{
				buffer += message;
			}
		}
		
	}


	@Override
	public void channelConnected(ChannelHandlerContext ctx,
			ChannelStateEvent e) throws Exception {
		handler.sendMessage( handler.obtainMessage( ChatClient.MSG_CONNECTED , null));
	}


	@Override
	public void channelDisconnected(ChannelHandlerContext ctx,
			ChannelStateEvent e) throws Exception {
		super.channelDisconnected(ctx, e);
		handler.sendMessage( handler.obtainMessage( ChatClient.MSG_DISCONNECTED , null));
	}
}
