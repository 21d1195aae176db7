package com.orhanobut.logger;

import android.util.Log;

/**
 * Stand-in for com.orhanobut:logger, which no registry serves: writes to android.util.Log.
 */
public final class Logger {
    private static final String TAG = "jiuqgz";

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
