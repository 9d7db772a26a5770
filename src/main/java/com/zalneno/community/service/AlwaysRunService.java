/*
 * Runs as a started, unbound service that records its state through CommonUtils: 0 when created
 * and 1 when destroyed. On creation it reads the saved login info and, only when the "logged"
 * entry is "true", builds its handler, gets the notification manager and starts each polling task
 * in its array. On destruction it stops those tasks.
 */
package com.zalneno.community.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.zalneno.community.common.CommonUtils;

import java.util.Map;

/**
 * 永远运行服务（包括Service、Handler与Task）
 */
public class AlwaysRunService extends Service {

	private Handler handler;
	private NotificationManager notificationManager;

	/**
	 * Stays null when the user was not logged in at creation, which is why onDestroy checks it
	 * before looping.
	 */
	PollingTask[] tasks;

	/**
	 * 初始化handler
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new AlwaysRunHandler(this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		/**
		 * 设置服务为启动状态
		 */
		CommonUtils.setServiceState(getBaseContext(), 0);
		Map<String, String> loginInfo = CommonUtils.getLoginInfo(this);
		String logged = loginInfo.get("logged");
		
		if (logged != null && logged.equals("true")) {
			/**
			 * 初始化结束后开始轮询任务
			 */
			initHandler();
			Log.v("shit",
					"不停止的服务!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			System.out.println("---------------------------不停止的服务开启");

			// 初始化通知管理
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						
			tasks = new PollingTask[0];
			for (PollingTask task : tasks)
				task.start();
		}
	}
	
	/**
	 * 销毁
	 */
	@Override
	public void onDestroy() {
		System.out.println("---------------------------不停止的服务关闭");
		
		/**
		 * 设置服务为停止状态
		 */
		CommonUtils.setServiceState(getBaseContext(), 1);
		
		if (null != tasks) {
			for (PollingTask task : tasks)
				task.stopTask();
		}
	}
}
