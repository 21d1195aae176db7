package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for uCrop (com.yalantis:ucrop), which no registry serves: starts UCropActivity
 * (request code 69), which cuts the image centred to the aspect ratio without a screen.
 */
public class UCrop {
    public static final int REQUEST_CROP = 69;
    private Intent mCropIntent = new Intent();

    public static UCrop of(Uri source, Uri destination) {
        UCrop crop = new UCrop();
        crop.mCropIntent.putExtra("source", source);
        crop.mCropIntent.putExtra("destination", destination);
        return crop;
    }

    public UCrop withAspectRatio(float x, float y) {
        mCropIntent.putExtra("aspectRatio", x / y);
        return this;
    }

    public UCrop withOptions(Options options) {
        return this;    // 没有裁剪界面，颜色不用
    }

    public void start(Activity activity) {
        mCropIntent.setClass(activity, UCropActivity.class);
        activity.startActivityForResult(mCropIntent, REQUEST_CROP);
    }

    public static class Options {
        public void setToolbarColor(int color) {
        }

        public void setStatusBarColor(int color) {
        }
    }
}
