package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for Umeng's share image (com.umeng.umsdk:share-core): a drawable resource or an image address.
 */
public class UMImage {
    public enum CompressStyle {
        SCALE
    }

    public CompressStyle compressStyle;
    private String mUrl;

    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, String url) {
        mUrl = url;
    }

    public void setThumb(UMImage thumb) {
        // 系统分享面板只带文字，不带缩略图
    }

    // 分享面板所带的文字：图片地址
    public String shareText() {
        return mUrl;
    }
}
