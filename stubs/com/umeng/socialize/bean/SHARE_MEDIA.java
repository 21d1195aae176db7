package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng's share platforms (com.umeng.umsdk:share-core).
 */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE
}
