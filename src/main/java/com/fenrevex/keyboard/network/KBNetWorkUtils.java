/*
 * Two static checks on the device's network state, each forwarding the Activity and a fixed
 * integer to JniLib1504691722.cZ and returning its boolean.
 */
package com.fenrevex.keyboard.network;

import android.app.Activity;

import com.bangcle.andJni.JniLib1504691722;

public class KBNetWorkUtils 
{
     /**
      * 判断网络是否可用
      * 
      * @param activity
      * @return
      */
	public static boolean isNetWorkUsed(Activity activity)
	{
		return JniLib1504691722.cZ(new Object[]{activity, 326});
	}

    // 判断WIFI是否打开
    public static boolean isWifi(Activity activity) 
    {
    	return JniLib1504691722.cZ(new Object[]{activity, 327});
    }
}
