package com.zalneno.community.service;

import android.os.Handler;
import android.os.Message;

import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.Map;

/**
 * BgService的handler: a new message found by the polling shows its notification while the app is
 * not in front.
 */
public class BgHandler extends Handler {

	private BgService mService;

	public BgHandler(BgService poService) {
		mService = poService;
	}

	@Override
	public void handleMessage(Message poMsg) {
		switch (poMsg.what) {
		// 新的评论消息
		case MsgTypes.CHECK_NEW_MSGS_SUCCESS:
			Map<String, String> lmData = (Map<String, String>) poMsg.obj;
			if (("1".equals(lmData.get("directMessStatus")) || "1".equals(lmData.get("replayConStatus")))
					&& !Utils.isRunningTop(mService)) {
				mService.showNotification("msg", "您有新的评论消息", lmData);
			}
			break;
		}
	}
}
