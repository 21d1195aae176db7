/*
 * Static access to named preference files. init must run before any get or put, which App.onCreate
 * does at startup. Each file name maps to its own private preference file.
 */
package com.elnevo.jiuqgz.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名存取 SharedPreferences，Context 由 App 启动时交给它
 */
public class SharedPreferencesUtil {
    private static Context mContext;

    public static void init(Context context) {
        // Keeps the application context, so this static field holds no activity.
        mContext = context.getApplicationContext();
    }

    private static SharedPreferences preferences(String file) {
        return mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String file, String key, boolean defValue) {
        return preferences(file).getBoolean(key, defValue);
    }

    public static void putBoolean(String file, String key, boolean value) {
        // apply writes to disk in the background, but the new value is readable at once.
        preferences(file).edit().putBoolean(key, value).apply();
    }

    public static String getString(String file, String key, String defValue) {
        return preferences(file).getString(key, defValue);
    }

    public static void putString(String file, String key, String value) {
        preferences(file).edit().putString(key, value).apply();
    }
}
