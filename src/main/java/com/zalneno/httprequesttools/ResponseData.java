/*
 * A mutable holder for the outcome of one request: flags for a missing response and a timeout, a
 * success flag, the status code and message, the body as text, the headers and the OkHttp Response
 * itself. It has no constructor logic, so each field stays false, 0 or null until its setter runs,
 * and a reader cannot tell an unset code from a code of 0.
 */
package com.zalneno.httprequesttools;

import okhttp3.Headers;
import okhttp3.Response;

/**
 * What one request came back with, handed from OkHttp's thread to the main thread.
 */
public class ResponseData {
    private boolean responseNull;
    private boolean timeout;
    private boolean success;
    private int code;
    private String message;
    private String response;
    private Headers headers;
    private Response httpResponse;

    public boolean isResponseNull() {
        return responseNull;
    }

    public void setResponseNull(boolean responseNull) {
        this.responseNull = responseNull;
    }

    public boolean isTimeout() {
        return timeout;
    }

    public void setTimeout(boolean timeout) {
        this.timeout = timeout;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public Headers getHeaders() {
        return headers;
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

    public void setHttpResponse(Response httpResponse) {
        this.httpResponse = httpResponse;
    }
}
