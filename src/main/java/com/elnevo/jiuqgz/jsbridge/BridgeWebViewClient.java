package com.elnevo.jiuqgz.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnevo.jiuqgz.R;

import java.io.InputStream;
import java.util.Scanner;

/**
 * 页面加载完成后注入桥接 js
 */
public class BridgeWebViewClient extends WebViewClient {
    private BridgeWebView mWebView;

    public BridgeWebViewClient(BridgeWebView webView) {
        mWebView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        InputStream in = mWebView.getResources().openRawResource(R.raw.webview_javascript_bridge);
        String js = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        mWebView.evaluateJavascript(js, null);
    }
}
