// Stand-in for Kepler (JD)'s KeplerApiManager: initialises nothing, records nothing and opens no
// JD page.
package com.kepler.jd.login;

import android.content.Context;

import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;

public class KeplerApiManager {
	private static final KeplerApiManager instance = new KeplerApiManager();

	public static void asyncInitSdk(Context context, String appKey, String appSecret, AsyncInitListener listener) {
	}

	public static KeplerApiManager getWebViewService() {
		return instance;
	}

	public void openJDUrlWebViewPage(String url, String keplerCustomerInfo) throws KeplerBufferOverflowException {
	}
}
