// Stand-in for Umeng social's platform names (sign-in and share).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA,
    QQ,
    WEIXIN,
    WEIXIN_CIRCLE,
    QZONE
}
