package top.zibin.luban;

import java.io.File;

/**
 * Stand-in for Luban's (top.zibin:Luban) compress callbacks.
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
