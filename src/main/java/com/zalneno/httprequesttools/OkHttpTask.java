/*
 * Runs one HTTP request with OkHttp and reports its outcome to an HttpCallback on the main thread.
 * execute fires onStart and calls run, which builds the request for the chosen Method, registers
 * the Call with OkHttpCallManager under the original URL and enqueues it with this object as
 * OkHttp's callback. OkHttp then calls onFailure or onResponse on a worker thread. Both go through
 * handlerResponse, which fills a ResponseData and posts it to the main looper, where onPostExecute
 * unregisters the call and invokes onSuccess or onFailure, then onFinish.
 */
package com.zalneno.httprequesttools;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpTask implements Callback {
    private HttpCallback callback;
    private Method method;
    private OkHttpClient okHttpClient;
    private String url;
    /**
     * Only one of params and paramsO is set, by whichever constructor ran; the other stays null,
     * which the body and query builders below treat as empty.
     */
    private Map<String, String> params;
    private Map<String, Object> paramsO;
    /**
     * The URL before any query is appended, so onPostExecute removes the same key that run
     * registered.
     */
    private String callKey;
    private static String DEFAULT_TAG = ">>>>>>>>";
    /**
     * Bound to the main looper so the outcome posted from OkHttp's worker thread reaches the
     * callback on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public String getUrl() {
        return url;
    }

    public OkHttpTask(Method method, String url, HashMap<String, Object> params, OkHttpClient.Builder okHttpClientBuilder, HttpCallback callback) {
        this.method = method;
        this.url = url;
        this.callback = callback;
        if (params == null) {
            this.paramsO = new HashMap<>();
        } else {
            this.paramsO = params;
        }
        this.okHttpClient = okHttpClientBuilder.build();
    }

    public OkHttpTask(Method method, String url, Map<String, String> params, OkHttpClient.Builder okHttpClientBuilder, HttpCallback callback) {
        this.method = method;
        this.url = url;
        this.callback = callback;
        if (params == null) {
            this.params = new HashMap<>();
        } else {
            this.params = params;
        }
        this.okHttpClient = okHttpClientBuilder.build();
    }

    /**
     * onStart fires before the request is built. If building throws, the exception is printed,
     * then onFailure and onFinish follow on the main thread, as for a failed call.
     */
    protected void execute() {
        if (callback != null) {
            callback.onStart();
        }
        try {
            run();
        } catch (Exception e) {
            System.out.println(e);
            handlerResponse(new ResponseData(), null);
        }
    }

    protected void run() throws Exception {
        // srcUrl keeps the caller's URL while this.url may gain a query below; srcUrl is the
        // request tag and the key that HttpRequest.cancel looks up.
        final String srcUrl = this.url;
        this.callKey = srcUrl;
        Request.Builder builder = new Request.Builder();
        switch (method) {
            case GET:
                // With no params buildGetParams returns an empty string, so the URL ends in a bare
                // "?"; with {"page":"2"} a base URL U becomes U?page=2.
                this.url += "?" + buildGetParams(params);
                builder.get();
                break;
            case POST:
                RequestBody requestBody = buildPostParams(params);
                builder.post(requestBody);
                break;
            case PUT:
                RequestBody requestBodyPut = buildPostParams(params);
                builder.put(requestBodyPut);
                break;
            case DELETE:
                this.url += "?" + buildGetParams(params);
                builder.delete();
                break;
            case POSTJSON:
                RequestBody body = buildJsonParams(paramsO);
                builder.post(body);
                // Sends the same JSON text as the body in a custom header, URL-encoded because a
                // header value may hold only ASCII.
                builder.addHeader("myRequestBodyStr", URLEncoder.encode(new JSONObject(paramsO).toString()));
                break;
            case HEAD:
                this.url += "?" + buildGetParams(params);
                builder.head();
                break;
            case PATCH:
                RequestBody patchBody = buildPostParams(params);
                builder.patch(patchBody);
                break;
        }
        builder.url(this.url);
        builder.tag(srcUrl);
        Request request = builder.build();
        if (OkHttpCommon.DEBUG) {
            // For POSTJSON params is null, so this line shows only the URL and a bare "?".
            Log.d(DEFAULT_TAG, "url=" + srcUrl + "?" + buildGetParams(params));
        }
        Call call = okHttpClient.newCall(request);
        // Registered before enqueue so HttpRequest.cancel can find the call while it is in flight.
        OkHttpCallManager.getInstance().addCall(srcUrl, call);
        call.enqueue(this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.d(DEFAULT_TAG, "onFailure=" + e);
        ResponseData responseData = new ResponseData();
        // Only timeouts are marked; any other IOException ends up with the "http exception"
        // message in handlerResponse.
        if (e instanceof java.net.SocketTimeoutException) {
            responseData.setTimeout(true);
        } else if ((e instanceof java.io.InterruptedIOException) && TextUtils.equals(e.getMessage(), "timeout")) {
            responseData.setTimeout(true);
        }
        handlerResponse(responseData, null);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Log.d(DEFAULT_TAG, "onResponse=" + response);
        ResponseData responseData = new ResponseData();
        handlerResponse(responseData, response);
    }

    private void handlerResponse(final ResponseData responseData, Response response) {
        if (response != null) {
            responseData.setResponseNull(false);
            responseData.setCode(response.code());
            responseData.setMessage(response.message());
            responseData.setSuccess(response.isSuccessful());
            String respBody = "";
            try {
                // Read here on the worker thread, because string() does network I/O that Android
                // forbids on the main thread; if reading fails, respBody stays empty.
                respBody = response.body().string();
            } catch (IOException e) {
                Log.e(respBody, respBody, e);
            }
            responseData.setResponse(respBody);
            responseData.setHeaders(response.headers());
        } else {
            // No HTTP response at all, from a network error, a timeout or an exception while
            // building the request: the code is ERROR_RESPONSE_UNKNOWN (1003) and the message
            // tells a timeout apart from other failures.
            responseData.setResponseNull(true);
            responseData.setCode(HttpCallback.ERROR_RESPONSE_UNKNOWN);
            if (responseData.isTimeout()) {
                responseData.setMessage("request timeout");
            } else {
                responseData.setMessage("http exception");
            }
        }
        responseData.setHttpResponse(response);
        // Every callback invocation happens in onPostExecute, on the main thread, through this
        // post.
        handler.post(new Runnable() {
            @Override
            public void run() {
                OkHttpTask.this.onPostExecute(responseData);
            }
        });
    }

    protected void onPostExecute(ResponseData responseData) {
        // Removed first so a later HttpRequest.cancel with the same URL no longer finds the
        // finished call.
        OkHttpCallManager.getInstance().removeCall(callKey);
        int code = responseData.getCode();
        String msg = responseData.getMessage();
        String result = responseData.getResponse();
        // A 2xx status goes to onSuccess with the body, any other status to onFailure with the
        // body, and no response to onFailure with 1003 and the generated message; a 404 gives
        // onFailure(404, body), a timeout onFailure(1003, "request timeout").
        if (!responseData.isResponseNull()) {
            if (responseData.isSuccess()) {
                String respBody = responseData.getResponse();
                if (OkHttpCommon.DEBUG) {
                    Headers headers = responseData.getHeaders();
                    String respHeader = "";
                    if (headers != null) {
                        respHeader = headers.toString();
                    }
                    Log.d(DEFAULT_TAG, "url=" + url + "\n result=" + respBody + "\n headers=" + respHeader);
                }
                if (TextUtils.isEmpty(result)) {
                    Log.d(DEFAULT_TAG, "response empty!!!");
                }
                if (callback != null) {
                    callback.onSuccess(code, result);
                }
            } else {
                if (OkHttpCommon.DEBUG) {
                    Log.d(DEFAULT_TAG, "url=" + url + "\n response failure code=" + code + " result=" + result);
                }
                if (callback != null) {
                    callback.onFailure(code, result);
                }
            }
        } else {
            if (OkHttpCommon.DEBUG) {
                Log.d(DEFAULT_TAG, "url=" + url + "\n response failure code=" + code + " msg=" + msg);
            }
            if (callback != null) {
                callback.onFailure(code, msg);
            }
        }
        // onFinish comes last in each of these cases, after onSuccess or onFailure.
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * Builds a URL-encoded query string without the leading "?"; each pair is appended as
     * "&key=value" and the first "&" is cut at the end.
     */
    private String buildGetParams(Map<String, String> pmParams) throws OutOfMemoryError {
        StringBuffer lsUrlParams = new StringBuffer();
        if (pmParams == null || pmParams.size() == 0) {
            return lsUrlParams.toString();
        }
        Map.Entry entry;
        for (Iterator iterator = pmParams.entrySet().iterator();
             iterator.hasNext();
                ) {
            entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            // A null value makes contains throw; inside run that exception reaches execute, which
            // reports it as a failure.
            String value = (String) entry.getValue();
            // "$$" separates several values sent under the same key
            if (value.contains("$$")) {
                // split drops trailing empty pieces, so {"id":"a$$b"} yields "id=a&id=b" and
                // {"id":"a$$"} only "id=a".
                String values[] = value.split("\\$\\$");
                for (int i = 0; i < values.length; i++) {
                    lsUrlParams.append("&");
                    lsUrlParams.append(URLEncoder.encode(key));
                    lsUrlParams.append("=");
                    lsUrlParams.append(URLEncoder.encode(values[i]));
                }

            } else {
                lsUrlParams.append("&");
                lsUrlParams.append(URLEncoder.encode(key));
                lsUrlParams.append("=");
                lsUrlParams.append(URLEncoder.encode(value));
            }
        }
        // substring(1) removes the leading "&" of the first pair.
        return lsUrlParams.substring(1);
    }

    private RequestBody buildPostParams(Map<String, String> pmParams) {
        FormBody.Builder body = new FormBody.Builder();
        // A null or empty map still gives an empty form body, because OkHttp's POST, PUT and PATCH
        // builders need a body.
        if (pmParams == null || pmParams.size() == 0) {
            return body.build();
        }
        for (Map.Entry<String, String> entry : pmParams.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        return body.build();
    }

    private RequestBody buildJsonParams(Map<String, Object> pmParams) {
        final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
        RequestBody requestBody;
        // With no entries the body is "{}"; the log below is written only for a non-empty map,
        // whatever OkHttpCommon.DEBUG says.
        if (pmParams == null || pmParams.size() == 0) {
            JSONObject jsonObject = new JSONObject();
            requestBody = RequestBody.create(JSON, jsonObject.toString());
        } else {
            JSONObject jsonObject = new JSONObject(pmParams);
            requestBody = RequestBody.create(JSON, jsonObject.toString());
            Log.d(DEFAULT_TAG, "json:" + jsonObject.toString());
        }
        return requestBody;
    }
}
