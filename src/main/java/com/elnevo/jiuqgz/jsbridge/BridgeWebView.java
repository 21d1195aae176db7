/*
 * A WebView that carries JSON messages both ways between page script and native handlers. Page
 * script calls the nativeBridge interface's send, which hops to the main thread. There the message
 * either completes a pending native callback (responseId) or runs a registered handler, whose
 * reply goes back under the caller's callbackId. Native code calls callHandler, which stores its
 * callback under a fresh id and pushes the message into the page through dispatch.
 */
package com.elnevo.jiuqgz.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 带 js 桥接的 WebView：页面经 window.nativeBridge.send 发来 JSON 消息
 * 调用 {handlerName, data, callbackId}，应答 {responseId, responseData}
 */
public class BridgeWebView extends WebView {
    private Map<String, BridgeHandler> mHandlers = new HashMap<>();
    private Map<String, CallBackFunction> mCallbacks = new HashMap<>();
    private long mUniqueId = 0;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "nativeBridge");
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        mHandlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, String data, CallBackFunction function) {
        // Ids count up per view, so the first call sends java_cb_1, and the page must answer with
        // that value as responseId.
        String callbackId = "java_cb_" + (++mUniqueId);
        mCallbacks.put(callbackId, function);
        JsonObject message = new JsonObject();
        message.addProperty("handlerName", handlerName);
        message.addProperty("data", data);
        message.addProperty("callbackId", callbackId);
        dispatch(message);
    }

    // 页面 js 调用，运行在 js 线程，转到主线程处理
    @JavascriptInterface
    public void send(final String message) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                handleMessage(new JsonParser().parse(message).getAsJsonObject());
            }
        });
    }

    private void handleMessage(JsonObject message) {
        if (message.has("responseId")) {
            // remove makes each callback fire at most once; a repeated or unknown responseId finds
            // nothing and is ignored.
            CallBackFunction function = mCallbacks.remove(message.get("responseId").getAsString());
            if (function != null) {
                function.onCallBack(stringOf(message, "responseData"));
            }
            return;
        }
        BridgeHandler handler = mHandlers.get(stringOf(message, "handlerName"));
        // A message naming no registered handler is dropped without any answer to the page.
        if (handler == null) {
            return;
        }
        final String callbackId = stringOf(message, "callbackId");
        handler.handler(stringOf(message, "data"), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                // When the page sent no callbackId, the handler's reply is discarded.
                if (callbackId != null) {
                    JsonObject response = new JsonObject();
                    response.addProperty("responseId", callbackId);
                    response.addProperty("responseData", data);
                    dispatch(response);
                }
            }
        });
    }

    private static String stringOf(JsonObject message, String key) {
        // Returns null for a missing key or a JSON null, so callers can test for absence without
        // catching exceptions.
        return message.has(key) && !message.get(key).isJsonNull() ? message.get(key).getAsString() : null;
    }

    private void dispatch(JsonObject message) {
        // The JsonObject prints as a JSON literal, which is also a valid script object.
        // Pages.lastMessage in the tests parses it back from between the parentheses.
        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + message + ");", null);
    }
}
