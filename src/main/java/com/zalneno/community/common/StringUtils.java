package com.zalneno.community.common;

import android.text.TextUtils;

public class StringUtils {

	public static boolean isEmpty(String psStr) {
		return TextUtils.isEmpty(psStr);
	}

	public static boolean isMobileNO(String psMobile) {
		return Utils.isMobileNO(psMobile);
	}

	/**
	 * A number as the contacts hold it ("+86 138-0013-8000") as the 11 digits the server takes.
	 */
	public static String subMobileString(String psMobile) {
		String lsMobile = psMobile.replace(" ", "").replace("-", "");
		if (lsMobile.startsWith("+86")) {
			lsMobile = lsMobile.substring(3);
		}
		return lsMobile;
	}

	/**
	 * 隐藏昵称: the first and last character stay, "张小明" shows as "张***明".
	 */
	public static String getHideStr(String psStr) {
		if (TextUtils.isEmpty(psStr) || psStr.length() < 2) {
			return "***";
		}
		return psStr.charAt(0) + "***" + psStr.charAt(psStr.length() - 1);
	}
}
