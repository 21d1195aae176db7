/*
 * Tells whether a package is installed by asking the package manager for its info; a failed lookup
 * means not installed.
 */
package com.elnevo.jiuqgz.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppCheck {

    // 是否安装了该应用
    public static boolean isAvailable(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
