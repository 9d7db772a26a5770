/*
 * Runs one business HTTP request off the main thread. It first sets the shared public parameters
 * for the URL, then sends either a GET with the query map or a JSON POST with the body map, and
 * HttpRequest reports through the callback. If preparing the parameters throws, the callback
 * instead gets a failure on the main thread.
 */
package com.zalneno.community.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalneno.httprequesttools.HttpCallback;
import com.zalneno.httprequesttools.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class BusinessRequestThread extends Thread {
	private final Consts.OkHttpType method;
	private final String url;
	private final Map getParams;
	private final HashMap postParams;
	private final HttpCallback callback;
	private final Context context;

	BusinessRequestThread(Context _context, String _url, Consts.OkHttpType _method, Map _getParams, HttpCallback _callback, HashMap _postParams) {
		this.context = _context;
		this.url = _url;
		this.method = _method;
		this.getParams = _getParams;
		this.callback = _callback;
		this.postParams = _postParams;
	}

	public void run() {

		try {
			Business.setPublicParams(context, url);
		} catch (Exception e) {
			final JSONObject jObj = new JSONObject();
			try {
				jObj.put("rtnMsg", e.getMessage());

			} catch (JSONException e1) {

				e1.printStackTrace();
			}
			// 在主线程中回调失败结果
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				public void run() {
					// Failure code 400 with a JSON body whose rtnMsg holds the exception message.
					callback.onFailure(400, jObj.toString());
				}
			});

			return;
		}
		// Only GET and POSTJSON are sent; any other method ends the thread without calling the
		// callback.
		switch (method) {
		case GET:
			HttpRequest.get(url, getParams, callback);
			break;
		case POSTJSON:
			HttpRequest.postJson(url, postParams, callback);
			break;
		default:
			break;
		}
	}

}
