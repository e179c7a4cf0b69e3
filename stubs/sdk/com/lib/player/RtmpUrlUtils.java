// Stand-in for the player library's RTMP line helper: moves a play URL onto the given CDN line
// host; measures no lines (there is no network here).
package com.lib.player;

public class RtmpUrlUtils {

    /** Host of the Qiniu play line. */
    public static final String QNIU_PATH_HOST = "pili-live-rtmp.streamhost.example";

    private RtmpUrlUtils() {
    }

    /** The same URL with its host replaced by host (port and path kept). */
    public static String changeVideoLine(String videoLine, String host) {
        if (videoLine == null || host == null) {
            return videoLine;
        }
        int schemeEnd = videoLine.indexOf("://");
        if (schemeEnd < 0) {
            return videoLine;
        }
        int hostStart = schemeEnd + 3;
        int hostEnd = videoLine.indexOf('/', hostStart);
        if (hostEnd < 0) {
            hostEnd = videoLine.length();
        }
        String authority = videoLine.substring(hostStart, hostEnd);
        int colon = authority.lastIndexOf(':');
        String port = colon >= 0 ? authority.substring(colon) : "";
        return videoLine.substring(0, hostStart) + host + port + videoLine.substring(hostEnd);
    }

    /** Speed-tests the CDN's addresses: nothing to reach here, so it measures nothing. */
    public static void initSpeedWangSuIp() {
    }
}
