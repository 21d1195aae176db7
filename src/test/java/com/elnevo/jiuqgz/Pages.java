/*
 * Test helpers that act as the page side of the bridge. call sends a handler message as page
 * script would, and lastMessage and sentData read back the last script the native side evaluated.
 * await polls a condition while letting the main looper run, for results that come from background
 * threads.
 */
package com.elnevo.jiuqgz;

import android.app.Activity;
import android.webkit.WebView;

import com.elnevo.jiuqgz.jsbridge.BridgeWebView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a page does through the bridge, and what it was sent back.
 */
public class Pages {

    public static BridgeWebView webView(Activity activity) {
        return (BridgeWebView) activity.findViewById(R.id.web_view);
    }

    public static String lastLoadedUrl(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    // 页面 js 的调用：WebViewJavascriptBridge.callHandler(name, data, callback)
    public static void call(Activity activity, String handlerName, String data) {
        JsonObject message = new JsonObject();
        message.addProperty("handlerName", handlerName);
        message.addProperty("data", data);
        // The id is fixed, so a handler's reply arrives with responseId js_cb_1.
        message.addProperty("callbackId", "js_cb_1");
        ((BridgeWebView) shadowOf(webView(activity)).getJavascriptInterface("nativeBridge")).send(message.toString());
        // send only posts to the main thread, so the looper must run before the handler has acted.
        shadowOf(getMainLooper()).idle();
    }

    // 最近一次发给页面的消息
    public static JsonObject lastMessage(WebView webView) {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The evaluated script has the form
        // WebViewJavascriptBridge._handleMessageFromNative({...}); the text between the first (
        // and the last ) is the JSON message.
        return new JsonParser().parse(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getAsJsonObject();
    }

    public static JsonObject lastMessage(Activity activity) {
        return lastMessage(webView(activity));
    }

    // 最近一次原生调用页面的 handlerName 是它时，返回所带的 data，否则 null
    public static String sentData(Activity activity, String handlerName) {
        if (shadowOf(webView(activity)).getLastEvaluatedJavascript() == null) {
            return null;
        }
        JsonObject message = lastMessage(activity);
        // Replies carry responseId rather than handlerName, so a reply as the last message gives
        // null.
        boolean sent = message.has("handlerName") && handlerName.equals(message.get("handlerName").getAsString());
        return sent ? message.get("data").getAsString() : null;
    }

    public static String awaitSent(Activity activity, String handlerName) throws InterruptedException {
        await(() -> sentData(activity, handlerName) != null);
        return sentData(activity, handlerName);
    }

    // 等后台线程把结果交给主线程
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 100 rounds of 50 ms, about five seconds, idling the looper after each
        // sleep. The condition is checked before the first sleep.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
