package com.zalneno.httprequesttools;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;

/**
 * The calls under way, by the bare URL that OkHttpTask tags them with, so HttpRequest.cancel can
 * find them.
 */
public class OkHttpCallManager {
    private static final OkHttpCallManager INSTANCE = new OkHttpCallManager();
    private final ConcurrentHashMap<String, Call> calls = new ConcurrentHashMap<String, Call>();

    public static OkHttpCallManager getInstance() {
        return INSTANCE;
    }

    public void addCall(String tag, Call call) {
        calls.put(tag, call);
    }

    public Call getCall(String tag) {
        return calls.get(tag);
    }

    public void removeCall(String tag) {
        calls.remove(tag);
    }
}
