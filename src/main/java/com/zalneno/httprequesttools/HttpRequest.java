/*
 * Static entry points that map each HTTP verb to a Method and start an OkHttpTask. Each task gets
 * a builder derived from the shared OkHttpCommon client, so it takes on that client's settings.
 * Calls run asynchronously and report through the given HttpCallback, and cancel stops an
 * in-flight call by the URL it was started with.
 */
package com.zalneno.httprequesttools;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class HttpRequest {

    public static void get(String url, Map<String, String> params, HttpCallback callback) {
        executeRequest(Method.GET, url, params, callback);
    }

    public static void post(String url, Map<String, String> params, HttpCallback callback) {
        executeRequest(Method.POST, url, params, callback);
    }

    /**
     * The HashMap<String, Object> argument selects the JSON overload of executeRequest, so values
     * need not be strings.
     */
    public static void postJson(String url, HashMap<String, Object> params, HttpCallback callback) {
        executeRequest(Method.POSTJSON, url, params, callback);
    }

    public static void put(String url, Map<String, String> params, HttpCallback callback) {
        executeRequest(Method.PUT, url, params, callback);
    }

    public static void delete(String url, Map<String, String> params, HttpCallback callback) {
        executeRequest(Method.DELETE, url, params, callback);
    }

    public static void head(String url, Map<String, String> params, HttpCallback callback) {
        executeRequest(Method.HEAD, url, params, callback);
    }

    public static void patch(String url, Map<String, String> params, HttpCallback callback) {
        executeRequest(Method.PATCH, url, params, callback);
    }

    /**
     * The tag is the URL passed to the request method, before any query string, which is the key
     * OkHttpTask registers the call under.
     */
    public static void cancel(String tag) {
        if (TextUtils.isEmpty(tag)) return;
        Call call = OkHttpCallManager.getInstance().getCall(tag);
        if (call != null) {
            call.cancel();
        }
        OkHttpCallManager.getInstance().removeCall(tag);
    }

    private static void executeRequest(Method method, String url, Map<String, String> params, HttpCallback callback) {
        // An empty or null URL is dropped silently: no task starts and the callback gets nothing,
        // not even onStart.
        if (!TextUtils.isEmpty(url)) {
            OkHttpClient.Builder builder = OkHttpCommon.getInstance().getOkHttpClientBuilder();
            OkHttpTask okHttpTask = new OkHttpTask(method, url, params, builder, callback);
            okHttpTask.execute();
        }
    }

    private static void executeRequest(Method method, String url, HashMap<String, Object> params, HttpCallback callback) {
        if (!TextUtils.isEmpty(url)) {
            OkHttpClient.Builder builder = OkHttpCommon.getInstance().getOkHttpClientBuilder();
            OkHttpTask okHttpTask = new OkHttpTask(method, url, params, builder, callback);
            okHttpTask.execute();
        }
    }
}
