/*
 * Stand-in for SHARE_MEDIA (Umeng share/sign-in SDK, com.umeng.socialize, not served by any
 * registry): the platforms the app signs in with and shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA,
    QQ,
    QZONE
}
