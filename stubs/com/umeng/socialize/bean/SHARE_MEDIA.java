// Stand-in for Umeng share/login (com.umeng.socialize, not served): a plain sign-in/share service stand-in with only the members this app calls.
package com.umeng.socialize.bean;

/**
 * Share/sign-in platforms.
 */
public enum SHARE_MEDIA {
    QQ,
    SINA,
    WEIXIN,
    WEIXIN_CIRCLE
}
