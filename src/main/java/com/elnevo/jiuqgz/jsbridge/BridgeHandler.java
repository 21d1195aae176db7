package com.elnevo.jiuqgz.jsbridge;

/**
 * 原生处理 js 调用
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
