// Stand-in for Tencent QQ's Tencent entry: a share to QQ or QQ zone never reaches QQ and never
// completes (the listener is never called).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
	}

	// QQ never hands a result back, so there is nothing to pass on.
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
