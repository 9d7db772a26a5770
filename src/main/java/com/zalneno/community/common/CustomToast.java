package com.zalneno.community.common;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast at a time: a new one replaces the one still showing.
 */
public class CustomToast {

	private static Toast moToast;

	/**
	 * @param piDuration 显示时长(毫秒), 2秒以上显示为长提示
	 */
	public static void showToast(Context poContext, String psText, int piDuration) {
		if (moToast != null) {
			moToast.cancel();
		}
		moToast = Toast.makeText(poContext, psText, piDuration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		moToast.show();
	}

	public static void showToast(Context poContext, int piTextId, int piDuration) {
		showToast(poContext, poContext.getResources().getString(piTextId), piDuration);
	}
}
