package com.ixvavel.sixninexiu.common.util;

import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.UserBase;

/**
 * 直播间用户列表
 */
public class UserListManager {

    /**
     * 用户在房间中显示的等级：房间主播为主播等级，其他用户为财富等级；未登录为0。
     */
    public static int getUserLevel(UserBase user, RoomInfo room) {
        if (user == null) {
            return 0;
        }
        if (room != null && user.getUid() == room.getArtistuid()) {
            return room.getCreditlevel();
        }
        return user.getWealthlevel();
    }
}
