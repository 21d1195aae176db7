/*
 * Receives the reply data for one bridge call; the data may be null.
 */
package com.elnevo.jiuqgz.jsbridge;

/**
 * 桥接调用的应答
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
