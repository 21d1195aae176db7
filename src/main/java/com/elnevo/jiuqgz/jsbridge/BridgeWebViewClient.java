/*
 * Injects the bridge script, read from a raw resource, into every page once it finishes loading.
 */
package com.elnevo.jiuqgz.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnevo.jiuqgz.R;

import java.util.Scanner;

/**
 * 页面加载完成后注入桥接 js
 */
public class BridgeWebViewClient extends WebViewClient {
    private BridgeWebView mWebView;
    private String mBridgeJs;

    public BridgeWebViewClient(BridgeWebView webView) {
        mWebView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mBridgeJs == null) {    // 读一次，之后每页复用
            Scanner scanner = new Scanner(mWebView.getResources().openRawResource(R.raw.webview_javascript_bridge), "UTF-8");
            // With the \A delimiter the scanner's first token is the whole stream, so the file is
            // read in one piece.
            mBridgeJs = scanner.useDelimiter("\\A").next();
            scanner.close();
        }
        mWebView.evaluateJavascript(mBridgeJs, null);
    }
}
