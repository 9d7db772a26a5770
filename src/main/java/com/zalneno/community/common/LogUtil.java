/*
 * Wraps android.util.Log so debug, error and info messages are written only when the
 * is_product_environment boolean resource is false. Each call reads that resource through
 * MyApplication's instance, so the instance must be available first.
 */
package com.zalneno.community.common;

import android.util.Log;

import com.zalneno.community.MyApplication;
import com.zalneno.community.R;

public class LogUtil {
	public static void d(String TAG, String msg) {
		if (!MyApplication.getInstance().getResources().getBoolean(R.bool.is_product_environment)) {
			Log.d(TAG,msg);
		}
	}
	
	public static void e(String TAG, String msg) {
		if (!MyApplication.getInstance().getResources().getBoolean(R.bool.is_product_environment)) {
			Log.e(TAG,msg);
		}
	}
	
	public static void i(String TAG, String msg) {
		if (!MyApplication.getInstance().getResources().getBoolean(R.bool.is_product_environment)) {
			Log.i(TAG,msg);
		}
	}
}
