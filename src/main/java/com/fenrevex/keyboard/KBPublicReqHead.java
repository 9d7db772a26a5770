/*
 * Static helpers that return a JSONObject of public request parameters for a Context, plus a time
 * string and a version name, each by casting what JniLib1504691722.cL returns. All fields are
 * static, so one set of values is shared by every caller in the process.
 */
package com.fenrevex.keyboard;

import android.content.Context;

import com.bangcle.andJni.JniLib1504691722;
import com.fenrevex.keyboard.utils.KBDeviceInfo;

import org.json.JSONObject;

public class KBPublicReqHead {
    private static String rspFmt;
    private static String transId;
    /**
     * A field named Math takes precedence over java.lang.Math by simple name in this class, so a
     * call such as Math.max here would resolve to this String and fail to compile.
     */
    private static String Math;
    private static String rqId;
    private static String sn;
    private static String bkId;
    private static String stime;
    private static KBDeviceInfo device;

    /**
     * 功能描述：设置标准数据包
     */
    public static JSONObject getPublicParameter(Context context) {
        return (JSONObject) JniLib1504691722.cL(new Object[]{context, 283});
    }

    private static String getStime() {
        return (String) JniLib1504691722.cL(new Object[]{284});
    }

    /**
     * 功能描述：获取包版本号
     */
    private static String getVersionName(Context context) {
        return (String) JniLib1504691722.cL(new Object[]{context, 285});
    }
}
