/*
 * Keeps only the page address, title and description, which shareText joins into lines.
 */
package com.umeng.socialize.media;

/**
 * Stand-in for Umeng's web page share (com.umeng.umsdk:share-core).
 */
public class UMWeb {
    private String mUrl;
    private String mTitle;
    private String mDescription;

    public UMWeb(String url) {
        mUrl = url;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setThumb(UMImage thumb) {
        // 系统分享面板只带文字，不带缩略图
    }

    // 分享面板所带的文字：标题、描述和网址
    public String shareText() {
        return mTitle + "\n" + mDescription + "\n" + mUrl;
    }
}
