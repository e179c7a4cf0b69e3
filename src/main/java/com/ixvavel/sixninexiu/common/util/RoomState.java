package com.ixvavel.sixninexiu.common.util;

/**
 * 是否正在直播间里（进入豪华房时设为 true，退出时为 false）
 */
public class RoomState {
    public static boolean inLiveRoom = false;
}
