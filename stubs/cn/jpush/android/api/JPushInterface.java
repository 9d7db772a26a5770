// Stand-in for JPush's JPushInterface (old API): no push service; calls record nothing and do
// nothing. Push messages reach the app as Android delivers them: a broadcast with the action and
// extras below, sent to castreceiver/JPushReceiver.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	/** Set by a test to have setAliasAndTags answer with this code; null: no answer (no server). */
	public static Integer aliasResultCode;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void stopPush(Context context) {
	}

	public static void resumePush(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static boolean getConnectionState(Context context) {
		return false;
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		if (aliasResultCode != null && callback != null) {
			callback.gotResult(aliasResultCode, alias, tags);
		}
	}
}
