package com.zalneno.community.service.polling;

import android.content.Context;
import android.os.Handler;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.Utils;

/**
 * 近邻消息检查: asks the server whether the user has new messages; the handler gets
 * MsgTypes.CHECK_NEW_MSGS_SUCCESS with the status flags.
 */
public class NearbyCheck {

	public void check(Context poContext, Handler poHandler) {
		Business.checkNewMsgs(poContext, poHandler, Utils.getUserNo(poContext), "");
	}
}
