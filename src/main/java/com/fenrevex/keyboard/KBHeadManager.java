/*
 * Builds request header data for an Android Context. The private constructor stores the context,
 * creates a KBDeviceInfo from it and then runs init. Callers obtain an instance through the static
 * getIntance. The other methods each forward this and any argument to JniLib1504691722.cL and cast
 * the result to String or JSONObject.
 */
package com.fenrevex.keyboard;

import android.content.Context;

import com.bangcle.andJni.JniLib1504691722;
import com.fenrevex.keyboard.utils.KBDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：封装数据头信息类
 */
public class KBHeadManager {
	private KBRequestHead requestRspHead;
	private Context mContext;
	private static KBHeadManager instance;
	private KBDeviceInfo mDevice;

	/**
	 * mDevice is assigned before init runs, so init can already use the device info. Reversing
	 * these two lines would run init with mDevice still null.
	 */
	private KBHeadManager(Context context) {
		this.mContext = context;
		mDevice = new KBDeviceInfo(this.mContext);
		init();
	}

	/**
	 * Static, so it needs no existing instance. The cast lets null through and throws
	 * ClassCastException for any other type.
	 */
	public static KBHeadManager getIntance(Context context) {
		return (KBHeadManager) JniLib1504691722.cL(new Object[]{context, 275});
	}

	private void init() {
		JniLib1504691722.cV(new Object[]{this, 280});
	}

	public String getAppVersion(Context context) {
        return (String) JniLib1504691722.cL(new Object[]{this, context, 273});
	}

	/**
	 * Declares JSONException, so callers must catch or rethrow it.
	 */
	public JSONObject getMSG() throws JSONException {
        return (JSONObject) JniLib1504691722.cL(new Object[]{this, 274});
	}

	private JSONObject getPublicHead() throws JSONException {
        return (JSONObject) JniLib1504691722.cL(new Object[]{this, 277});
	}

	private String getSubmitKey() {
        return (String) JniLib1504691722.cL(new Object[]{this, 278});
	}

	private String getLongTime() {
        return (String) JniLib1504691722.cL(new Object[]{this, 276});
	}

	private String isWifi() {
        return (String) JniLib1504691722.cL(new Object[]{this, 281});
	}

	/**
	 * 功能描述：获取包版本号
	 */
	private String getVersionName(Context context) {
        return (String) JniLib1504691722.cL(new Object[]{this, context, 279});
	}
}
