/*
 * Handles WebView page events for a JavaScript bridge by passing each callback's arguments, this
 * client and a fixed integer in one Object array to a static method of JniLib1504691722. The
 * constructor keeps the bridge and its base for that handling.
 */
package com.fenrevex.sdk.jsbridge;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bangcle.andJni.JniLib1504691722;

public class SBAWebViewJsBridgeClient extends WebViewClient {

    private SBAWebViewJsBridgeBase  base;

    private SBAWebViewJsBridge bridge;

    private WebViewClient mWebViewClient = null;

    /**
     * A null bridge is accepted, and base then stays null.
     */
    public SBAWebViewJsBridgeClient(SBAWebViewJsBridge bridge)  {
        this.bridge = bridge;
        if (bridge != null) {
            base = bridge.base;
        }
    }

    public void setWebViewClient(WebViewClient client){
        mWebViewClient = client;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        JniLib1504691722.cV(new Object[]{this, view, url, 465});
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        JniLib1504691722.cV(new Object[]{this, view, url, favicon, 466});
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url){
        // The WebView treats the boolean from cZ as its decision: true means the host handles this
        // URL and the WebView does not load it.
        return JniLib1504691722.cZ(new Object[]{this, view, url, 469});
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        JniLib1504691722.cV(new Object[]{this, view, errorCode, description, failingUrl, 467});
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        JniLib1504691722.cV(new Object[]{this, view, handler, error, 468});
    }
}
