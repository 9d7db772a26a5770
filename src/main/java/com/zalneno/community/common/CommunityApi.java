package com.zalneno.community.common;

import android.content.Context;
import android.os.Handler;

/**
 * 小区相关的接口
 */
public class CommunityApi {

	/**
	 * Communities of a city and region (all of them when both are empty); the handler gets the list
	 * as Business.getCommListByCityName hands it.
	 */
	public static void getCommunityList(Context context, Handler handler, String cityName, String region) {
		Business.getCommListByCityName(context, handler, cityName, region, "", "");
	}
}
