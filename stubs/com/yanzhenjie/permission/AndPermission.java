package com.yanzhenjie.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for AndPermission (com.yanzhenjie:permission), which no registry serves.
 * It asks nobody: it reports the permissions as the host holds them, posted to the main
 * looper: all granted -> onGranted with them, else onDenied with those missing.
 */
public class AndPermission {
    private Context mContext;
    private String[] mPermissions = new String[0];
    private Action mGranted;
    private Action mDenied;

    private AndPermission(Context context) {
        mContext = context;
    }

    public static AndPermission with(Context context) {
        return new AndPermission(context);
    }

    public AndPermission permission(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public AndPermission onGranted(Action granted) {
        mGranted = granted;
        return this;
    }

    public AndPermission onDenied(Action denied) {
        mDenied = denied;
        return this;
    }

    public void start() {
        // AndPermission shows the system request dialog for missing permissions before it answers;
        // that step never happens here, so onDenied fires whenever the app does not already hold a
        // permission.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<String> denied = new ArrayList<>();
                for (String permission : mPermissions) {
                    if (mContext.checkPermission(permission, Process.myPid(), Process.myUid())
                            != PackageManager.PERMISSION_GRANTED) {
                        denied.add(permission);
                    }
                }
                if (denied.isEmpty() && mGranted != null) {
                    mGranted.onAction(Arrays.asList(mPermissions));
                } else if (!denied.isEmpty() && mDenied != null) {
                    mDenied.onAction(denied);
                }
            }
        });
    }
}
