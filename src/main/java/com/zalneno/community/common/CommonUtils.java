/*
 * Gives older screens their own names for helpers: each method hands its arguments unchanged to
 * one Utils call and returns that call's result, so defaults, null handling and failures are all
 * those of Utils.
 */
package com.zalneno.community.common;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.widget.Button;
import android.widget.EditText;

import java.util.Map;

/**
 * The older screens' names for what Utils does.
 */
public class CommonUtils {

	public static String getSharedValue(Context poContext, String psName, String psKey) {
		return Utils.getCfg(poContext, psName, psKey);
	}

	public static void putSharedValue(Context poContext, String psName, String psKey, String psValue) {
		Utils.setCfg(poContext, psName, psKey, psValue);
	}

	public static boolean isEmpty(String psStr) {
		return Utils.isStrEmpty(psStr);
	}

	public static boolean isEmpty(Editable poStr) {
		return Utils.isStrEmpty(poStr);
	}

	public static void bindClearButton(EditText poEdit, Button poClear) {
		Utils.setupClearBtn(poEdit, poClear);
	}

	public static void jumpToActivity(Activity poFrom, Class<?> poTo, boolean pbFinish, Map<String, String> pmExtra) {
		Utils.gotoActivity(poFrom, poTo, pbFinish, pmExtra);
	}

	public static int dipToPx(Context poContext, float pfDip) {
		return Utils.dip2px(poContext, pfDip);
	}

	public static Map<String, String> getUserInfo(Context poContext) {
		return Utils.getUserInfoLocal(poContext);
	}

	public static Map<String, String> getLoginInfo(Context poContext) {
		// This is the same call as getUserInfo, so both names return the same locally stored map.
		return Utils.getUserInfoLocal(poContext);
	}

	/**
	 * 后台服务状态: 0 启动, 1 停止
	 */
	public static void setServiceState(Context poContext, int piState) {
		// The state is stored as decimal text under key "service_state" of preferences
		// "user_info"; nothing checks that it is 0 or 1, so a reader must parse it back.
		Utils.setCfg(poContext, "user_info", "service_state", String.valueOf(piState));
	}
}
