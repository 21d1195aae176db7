/*
 * Gives SharedPreferencesUtil its context when the process starts, before any activity can read
 * preferences.
 */
package com.elnevo.jiuqgz;

import android.app.Application;

import com.elnevo.jiuqgz.utils.SharedPreferencesUtil;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferencesUtil.init(this);
    }
}
