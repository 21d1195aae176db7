package com.gyf.barlibrary;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for ImmersionBar (com.gyf.barlibrary:barlibrary), which no registry serves:
 * colours the window's status bar and sets fitsSystemWindows on the content view.
 */
public class ImmersionBar {
    private Activity mActivity;
    private boolean mFitsSystemWindows;
    private int mStatusBarColor;    // colour resource, 0: unchanged

    private ImmersionBar(Activity activity) {
        mActivity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        mFitsSystemWindows = fits;
        return this;
    }

    public ImmersionBar statusBarColor(int statusBarColor) {
        mStatusBarColor = statusBarColor;
        return this;
    }

    public void init() {
        // Below API 21, or with colour 0, the status bar is left as it is.
        if (mStatusBarColor != 0 && Build.VERSION.SDK_INT >= 21) {
            mActivity.getWindow().setStatusBarColor(mActivity.getResources().getColor(mStatusBarColor));
        }
        View child = ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);
        if (child != null) {
            child.setFitsSystemWindows(mFitsSystemWindows);
        }
    }
}
