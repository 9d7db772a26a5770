/*
 * Holds a single partial wake lock for the process: getInstance creates it once, and acquire and
 * release each check isHeld first, so calling either twice in a row does nothing the second time.
 */
package com.zalneno.community.common;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while the app works in the background (唤醒锁).
 */
public class DealCpu {

	private static DealCpu instance;
	private final PowerManager.WakeLock moWakeLock;

	private DealCpu(Context poContext) {
		PowerManager loPower = (PowerManager) poContext.getSystemService(Context.POWER_SERVICE);
		moWakeLock = loPower.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "community:DealCpu");
	}

	public static synchronized DealCpu getInstance(Context poContext) {
		if (instance == null) {
			// The application context is used so the singleton keeps no activity alive.
			instance = new DealCpu(poContext.getApplicationContext());
		}
		return instance;
	}

	public void acquireWakeLock() {
		if (!moWakeLock.isHeld()) {
			moWakeLock.acquire();
		}
	}

	public void releaseWakeLock() {
		if (moWakeLock.isHeld()) {
			moWakeLock.release();
		}
	}
}
