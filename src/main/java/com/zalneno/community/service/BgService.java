/*
 * Background service that, for a logged-in user, runs a nearby check as a polling task and can
 * post a status-bar notification that opens the login screen. onCreate marks the service state
 * started and, only if the stored "logged" flag is "true", builds the handler, notification
 * manager and one PollingTask. onDestroy marks it stopped and stops any tasks. showNotification
 * stores the message tips in the application object, then replaces any shown notification with one
 * carrying the redirect type and data.
 */
package com.zalneno.community.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.zalneno.community.LoginActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.R;
import com.zalneno.community.common.CommonUtils;
import com.zalneno.community.service.polling.NearbyCheck;

import java.io.Serializable;
import java.util.Map;

/**
 * 永远运行服务（包括Service、Handler与Task）
 */
public class BgService extends Service {

	private Handler handler;
	private NotificationManager notificationManager;
	
	PollingTask[] tasks;
	
	/**
	 * 初始化handler
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new BgHandler(this);
	}
	
	/**
	 * 显示通知栏 消息
	 */
	public void showNotification(String type, String notifyText, Object notifyObj) {
		
		/**
		 * 存贮跳转的目的页面
		 */
		((MyApplication) getApplication()).setMessageTips(type, (Map<String, String>) notifyObj);
		
		// 通过PendingIntent来跳转页面
		Intent target = new Intent(this, LoginActivity.class);
		target.putExtra("redirect", type);
		if (notifyObj != null) {
			target.putExtra("notifyData", (Serializable)notifyObj);
		}
		// FLAG_UPDATE_CURRENT with request code 0 makes a pending intent already created here take
		// this call's extras.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, target, PendingIntent.FLAG_UPDATE_CURRENT);

		// 通过Notification来显示通知栏消息
		// more build type at Builder.class
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = notifyText;
		notification.defaults = Notification.DEFAULT_ALL;
		notification.setLatestEventInfo(this, notifyText, notifyText, pIntent);

		// Cancelling all and then reusing id 0 leaves at most one notification from this manager
		// on screen.
		notificationManager.cancelAll();
		notificationManager.notify(0, notification);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		
	}

	@Override
	public IBinder onBind(Intent intent) {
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
			Log.v("shit", "我近邻又回来了!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			
			// 初始化通知管理
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			
			tasks = new PollingTask[1];
			// initHandler has run just above, so the task gets a non-null handler; the last
			// argument is 1000 * 10 = 10000.
			PollingTask nearbyCheckTask = new PollingTask(this, handler, new NearbyCheck(), 1000 * 10);
			tasks[0] = nearbyCheckTask;
			for (PollingTask task : tasks)
				task.start();
		}
	}

	/**
	 * 销毁
	 */
	@Override
	public void onDestroy() {
		/**
		 * 设置服务为停止状态
		 */
		CommonUtils.setServiceState(getBaseContext(), 1);
		Log.v("shit", "我近邻还会回来的...........................................");
		if (null != tasks) {
			for (PollingTask task : tasks)
				task.stopTask();
		}
	}
}
