/*
 * Robolectric tests of the message bridge between BridgeWebView and its page. The page's side is
 * played by calling send on the object exposed to JavaScript as nativeBridge, and what native code
 * sends is read back with lastMessage. Calls carry a callbackId, and answers carry the same value
 * as responseId.
 */
package com.elnevo.jiuqgz.jsbridge;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static com.elnevo.jiuqgz.Pages.lastMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BridgeWebViewTest {
    private final BridgeWebView webView = new BridgeWebView(Robolectric.setupActivity(Activity.class), null);
    private final String[] received = new String[1];

    /**
     * The exposed object is the BridgeWebView itself, and idling the main looper runs whatever
     * send posted before the checks read the results.
     */
    private void pageSends(String message) {
        ((BridgeWebView) shadowOf(webView).getJavascriptInterface("nativeBridge")).send(message);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void pageCallReachesHandlerAndItsAnswerReachesThePage() {
        webView.registerHandler("echo", (data, function) -> {
            received[0] = data;
            function.onCallBack("pong");
        });
        pageSends("{\"handlerName\":\"echo\",\"data\":\"ping\",\"callbackId\":\"js_cb_7\"}");

        assertEquals("ping", received[0]);
        JsonObject answer = lastMessage(webView);
        assertEquals("js_cb_7", answer.get("responseId").getAsString());
        assertEquals("pong", answer.get("responseData").getAsString());

        pageSends("{\"handlerName\":\"nobody\",\"data\":\"x\",\"callbackId\":\"js_cb_8\"}");
        // An unknown handler gets no answer, so the last message is still the reply to js_cb_7.
        assertEquals("js_cb_7", lastMessage(webView).get("responseId").getAsString());
    }

    @Test
    public void nativeCallReachesThePageAndItsAnswerComesBack() {
        webView.callHandler("location", "{\"code\":\"1002\"}", data -> received[0] = data);
        JsonObject call = lastMessage(webView);
        assertEquals("location", call.get("handlerName").getAsString());
        assertEquals("{\"code\":\"1002\"}", call.get("data").getAsString());

        // Echoing the generated callbackId as responseId routes "done" to the native callback.
        pageSends("{\"responseId\":\"" + call.get("callbackId").getAsString() + "\",\"responseData\":\"done\"}");
        assertEquals("done", received[0]);
    }

    @Test
    public void finishedPageGetsTheBridge() {
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        new BridgeWebViewClient(webView).onPageFinished(webView, "https://h5.example.com/");
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // No script runs before onPageFinished; after it, the injected script defines the bridge
        // object and names the ready event.
        assertTrue(js.contains("window.WebViewJavascriptBridge = {") && js.contains("WebViewJavascriptBridgeReady"));
    }
}
