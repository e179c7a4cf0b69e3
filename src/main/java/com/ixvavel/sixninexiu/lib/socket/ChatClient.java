/*
 * Holds the Netty channel for a chat connection opened with a bootstrap the caller configures, and
 * reports its state; the MSG_ constants are the Android Message codes that ChatHandler posts.
 * connect blocks until the attempt finishes, and send writes only on a connected, writable
 * channel. disconnect drops the channel, so later sends and isConnected return false.
 */
package com.ixvavel.sixninexiu.lib.socket;

import android.util.Log;

import java.net.InetSocketAddress;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;

public class ChatClient {
	
	Channel channel;
	
	ChannelFuture connectFuture = null;
	
	public final static  int MSG_LINE_RECEIVED = 80000;
	public final static  int MSG_CONNECTED = 80001;
	
	public final static  int MSG_CONNECTING = 80002;
	//连接断开
	public final static  int MSG_DISCONNECTED = 80004;
	
	public final static  int MSG_ERROR = 80008;
	
	public static final String TAG = ChatClient.class.getName();
	
	/**
	 * 与聊天服务器建立连接
	 * @throws Exception
	 */
	public void  connect(ClientBootstrap bootstrap, String host, int port)  throws Exception{
		// The bootstrap, including its pipeline and handler, comes from the caller; this method
		// only opens the connection.
		connectFuture = bootstrap.connect(new InetSocketAddress(host, port));
		if(connectFuture!=null)
		{
			// 先取通道：连接成功的消息由 netty 线程发出，可能早于等待返回，收到它时就要能发送
			channel = connectFuture.getChannel();
			connectFuture.awaitUninterruptibly();
		}
	}
	
	/**
	 * 发送聊天消息
	 * @return 是否已写入通道
	 */
	public boolean send(String message){
		// Returns true only when the write was issued; a null, unconnected or unwritable channel
		// just logs and returns false.
		boolean flag = false;
		if(channel==null){
			Log.i(TAG,"聊天通道为空");
		}else if(channel.isConnected()&&channel.isWritable() ){
			channel.write(message);
			flag = true;
		}else if(!channel.isConnected())
		{
			Log.i(TAG,"聊天通道未连接");
		}
		else if(!channel.isWritable()){
			Log.i(TAG,"聊天通道连接，但不可写");
		}
		return flag;
	}
	
	/**
	 * 检查与服务器的连接是否正常
	 */
	public boolean isConnected(){
		if(channel!=null&&channel.isConnected())
		{
			return true;
		}
		return false;
	}


	public void disconnect() {
		Log.v("ChatClient", "ChatClient disconnect...");
		try {
			if(channel!=null){
				channel.disconnect();
				channel.close();
				channel = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
