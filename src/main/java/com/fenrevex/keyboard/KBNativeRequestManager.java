/*
 * Starts the random-number request. getRandomNo hands the activity, the pay-channel flag and the
 * callback to JniLib1504691722.cV with a fixed integer, and the class keeps no state of its own.
 */
package com.fenrevex.keyboard;

import android.app.Activity;

import com.bangcle.andJni.JniLib1504691722;
import com.fenrevex.keyboard.network.KBHttpEventCallBack;

public class KBNativeRequestManager {

    public static final int GET_RANDOM_NO = 1001;


    /**
     * 功能描述：获取随机数
     */
    public static void getRandomNo(Activity activity, boolean isPayChannel, KBHttpEventCallBack httpCallback) {
        JniLib1504691722.cV(new Object[]{activity, isPayChannel, httpCallback, 282});
    }
}
