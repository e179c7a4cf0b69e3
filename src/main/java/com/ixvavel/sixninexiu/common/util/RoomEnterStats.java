/*
 * Sends the room-entry event to the stats reporter each time record is called.
 */
package com.ixvavel.sixninexiu.common.util;

import com.ixvavel.sixninexiu.common.stats.StatsReporter;

/**
 * 进入直播间的统计
 */
public class RoomEnterStats {
    private static final String EVENT_ENTER_ROOM = "90100";

    /** 记一次进入直播间 */
    public static void record() {
        StatsReporter.onEvent(EVENT_ENTER_ROOM);
    }
}
