package com.fenrevex.sdk.jsbridge;

/**
 * A JS bridge; its client takes the bridge's base.
 */
public class SBAWebViewJsBridge {

	final SBAWebViewJsBridgeBase base = new SBAWebViewJsBridgeBase();
}
