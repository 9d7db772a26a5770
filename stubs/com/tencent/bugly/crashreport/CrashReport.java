// Stand-in for Tencent Bugly's CrashReport: records nothing and reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
	}

	public static void setUserSceneTag(Context context, int tagId) {
	}

	public static void putUserData(Context context, String key, String value) {
	}
}
