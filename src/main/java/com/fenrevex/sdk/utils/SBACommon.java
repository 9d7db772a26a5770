/*
 * Static helpers for a base URL, a time string and content encryption, each casting the result of
 * JniLib1504691722.cL, given its arguments and a fixed integer, to String.
 */
package com.fenrevex.sdk.utils;

import android.app.Activity;

import com.bangcle.andJni.JniLib1504691722;

public class SBACommon {

    public static String getBaseUrl() {
        return (String) JniLib1504691722.cL(new Object[]{471});
    }

    public static String getStime() {
        return (String) JniLib1504691722.cL(new Object[]{472});
    }

    public static String encryptJSon(Activity act, boolean useRsa, String content) {
        return (String) JniLib1504691722.cL(new Object[]{act, useRsa, content, 470});
    }
}
