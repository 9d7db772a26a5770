package com.fenrevex.sdk.jsbridge;

/**
 * The shared state of a JS bridge, which its WebView client reads.
 */
public class SBAWebViewJsBridgeBase {
}
