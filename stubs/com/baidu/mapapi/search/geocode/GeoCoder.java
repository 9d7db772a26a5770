// Stand-in for the Baidu map SDK's GeoCoder: there is no geocoding service, so every look-up is
// answered "not found" on the main thread, unless a test sets testResult to hand back instead.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

public class GeoCoder {
	/** The answer a test wants delivered; null: not found. */
	public static GeoCodeResult testResult;

	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		final OnGetGeoCoderResultListener target = listener;
		if (target == null) {
			return false;
		}
		final GeoCodeResult result = testResult != null ? testResult : new GeoCodeResult();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				target.onGetGeoCodeResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
