package com.ixvavel.sixninexiu.common.util;

/**
 * 房间工具（游戏）管理：房间通过 FaceHost.getToolManager() 交出，目前没有房间提供。
 */
public class RoomGameManager {
}
