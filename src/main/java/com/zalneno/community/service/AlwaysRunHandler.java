package com.zalneno.community.service;

import android.os.Handler;

/**
 * AlwaysRunService的handler; the service starts no polling task, so no message comes here.
 */
public class AlwaysRunHandler extends Handler {

	public AlwaysRunHandler(AlwaysRunService poService) {
	}
}
