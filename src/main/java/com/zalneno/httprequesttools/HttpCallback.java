/*
 * Empty hooks for callers to override; OkHttpTask calls onStart, then onSuccess or onFailure, then
 * onFinish.
 */
package com.zalneno.httprequesttools;

public class HttpCallback {
    public static final int ERROR_RESPONSE_UNKNOWN = 1003;

    public void onStart() {
    }

    public void onSuccess(int code, String message) {
    }

    public void onFailure(int code, String message) {
    }

    public void onFinish() {
    }
}
