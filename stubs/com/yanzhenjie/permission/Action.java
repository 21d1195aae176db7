package com.yanzhenjie.permission;

import java.util.List;

/**
 * Stand-in for AndPermission's (com.yanzhenjie:permission) answer callback.
 */
public interface Action {
    void onAction(List<String> permissions);
}
