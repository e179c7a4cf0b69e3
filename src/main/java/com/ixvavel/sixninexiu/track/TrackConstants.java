/*
 * Holds compile-time constants: an enabled switch, a debug switch, a default level equal to the
 * info level, a version string, URL and JSON prefixes, a publish URL key and an orientation-change
 * message.
 */
package com.ixvavel.sixninexiu.track;

public class TrackConstants {
    public static final boolean ENABLED = true;
    public static final boolean DEBUG = false;
    public static final int LEVEL_DEFAULT = 1;
    public static final String SDK_VERSION = "3.5.9.1";
    public static final String URL_PREFIX = "URL:";
    public static final String JSON_PREFIX = "JSON:";
    public static final int LEVEL_INFO = 1;
    public static final String PUB_URL_KEY = "pub_url";
    public static final String ORIENTATION_CHANGED_MESSAGE = "Encoding orientation had been changed. Stop streaming first and restart streaming will take effect";
}
