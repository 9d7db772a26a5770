/*
 * Forwards custom push messages received through JPush to MyService, but only while a user is
 * logged in, copying the message extras onto the service intent unchanged.
 */
package com.zalneno.community.castreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.zalneno.community.common.Utils;
import com.zalneno.community.service.MyService;

/**
 * 极光推送广播接收类
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 用户判断是否已登录，如果没有登录则不接收消息
		boolean isLogional = Utils.getIsLogion(context);
		if(!isLogional){
			return;
		}
		if (intent == null || context == null) {

			return;
		}

		String action = intent.getAction();

		// Every other action is ignored.
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {

			// 包含消息传递过来的参数的Bundle对象
			Bundle bundle = intent.getExtras();

			// 创建一个intent来处理接收到的消息
			Intent in = new Intent(context, MyService.class);
			// A message without extras still starts the service, with an intent that carries no
			// extras.
			if (bundle != null) {
				in.putExtras(bundle);
			}
			// 启动MyService服务
			context.startService(in);
		}

	}

}
