package com.zalneno.community.service;

import android.content.Context;
import android.os.Handler;

import com.zalneno.community.service.polling.NearbyCheck;

/**
 * 轮询任务: runs its check every period ms on the handler's thread; the check's answer goes to
 * that handler.
 */
public class PollingTask implements Runnable {

	private Context mContext;
	private Handler mHandler;
	private NearbyCheck mCheck;
	private int miPeriod;

	public PollingTask(Context poContext, Handler poHandler, NearbyCheck poCheck, int piPeriod) {
		mContext = poContext;
		mHandler = poHandler;
		mCheck = poCheck;
		miPeriod = piPeriod;
	}

	/**
	 * 开始轮询, the first check after one period
	 */
	public void start() {
		mHandler.postDelayed(this, miPeriod);
	}

	@Override
	public void run() {
		mCheck.check(mContext, mHandler);
		mHandler.postDelayed(this, miPeriod);
	}

	/**
	 * 停止轮询
	 */
	public void stopTask() {
		mHandler.removeCallbacks(this);
	}
}
