package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for Umeng's share panel (com.umeng.umsdk:share-core), which no registry serves.
 * WeChat can't be had here: open() hands the share to Android's own share sheet.
 */
public class ShareAction {
    private Activity mActivity;
    private String mText;
    private String mMedia;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mMedia = web.shareText();
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        mMedia = image.shareText();
        return this;
    }

    /**
     * The platform list is ignored in this stub, whereas Umeng's panel shows only the listed
     * platforms.
     */
    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        return this;
    }

    public void open() {
        StringBuilder text = new StringBuilder();
        if (mText != null) {
            text.append(mText).append("\n");
        }
        if (mMedia != null) {
            text.append(mMedia);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text.toString().trim());
        mActivity.startActivity(Intent.createChooser(send, "分享到"));
    }
}
