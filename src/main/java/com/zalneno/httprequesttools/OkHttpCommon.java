/*
 * Lazily created singleton holding the base OkHttpClient from which each request's client builder
 * is derived. It also holds the DEBUG switch that gates OkHttpTask's logging.
 */
package com.zalneno.httprequesttools;

import okhttp3.OkHttpClient;

public class OkHttpCommon {
    /**
     * volatile lets the double-checked creation in initClient publish a fully built instance.
     */
    private static volatile OkHttpCommon mInstance;
    private OkHttpClient mOkHttpClient;
    public static boolean DEBUG = true;

    /**
     * Only the first call's client is used; later calls return the existing instance, and
     * getInstance passes null, so a default client results if none was set first.
     */
    public static OkHttpCommon initClient(OkHttpClient okHttpClient) {
        if (mInstance == null) {
            synchronized (OkHttpCommon.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpCommon(okHttpClient);
                }
            }
        }
        return mInstance;
    }

    public static OkHttpCommon getInstance() {
        return initClient(null);
    }

    public OkHttpCommon(OkHttpClient okHttpClient) {
        if (okHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
        } else {
            mOkHttpClient = okHttpClient;
        }
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public OkHttpClient.Builder getOkHttpClientBuilder() {
        if (mOkHttpClient == null) {
            new OkHttpCommon(null);
        }
        return mOkHttpClient.newBuilder();

    }

}
