// Stand-in for com.fenrevex.sdk.FenrevexSDK (the bank pay SDK): shows nothing and hands back no
// result, so a payment through it never completes and the order stays unpaid.
package com.fenrevex.sdk;

import android.app.Activity;

import java.util.HashMap;

public class FenrevexSDK {

	public static void initPay(Activity activity, int bankId, int environment, String url, String channel,
			HashMap<String, String> reqHead, HashMap<String, String> reqData) {
	}

	public static void showForResult(Activity activity) {
	}
}
