/*
 * Base activity that keeps the app's foreground/background state in sync with the server. onCreate
 * runs AnnotationParser.injectActivity, registers the activity with MyApplication and creates the
 * Handler later passed to Business.sendAppFlag. onUserLeaveHint and onResume toggle the stored
 * "appisforb" flag between "0" and "1", sending the new value each time. onPause and onResume
 * pause and resume JPush, and onDestroy unregisters the activity from MyApplication.
 */
package com.zalneno.community;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.zalneno.community.annotation.AnnotationParser;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.JPushUtils;
import com.zalneno.community.common.Utils;

public class BaseActivity extends FragmentActivity {
	
	private Handler moHandler;
	private NotificationManager moNoteMgr;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		AnnotationParser.injectActivity(this);
        MyApplication.getInstance().addActivity(this);
		// A plain Handler with no handleMessage override, so replies posted to it by
		// Business.sendAppFlag are received but not acted on here.
		setHandler();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		MyApplication.mTopActivity = this;
		moNoteMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Every subclass coming to the front clears all notifications this app has posted.
		moNoteMgr.cancelAll();

		JPushUtils.checkJPushIsConn(this);
		JPushUtils.resumeJPush(this);
		// 缓存中的app状态
		String appFlag = Utils.getCfg(this, "user_info", "appisforb");
		// Only a stored "1" (marked as backgrounded by onUserLeaveHint) leads to any work; an
		// empty flag, "0" or any other value skips the block.
		if (!Utils.isStrEmpty(appFlag) && !"0".equals(appFlag)) {
			if ("1".equals(appFlag)) {
				String isReloginFlag = Utils.getCfg(this, "user_info", "relogin");
				// For "true" or "freeze" only a dialog is shown and "appisforb" stays "1", so the
				// same dialog appears again on every later resume.
				if(!TextUtils.isEmpty(isReloginFlag) && isReloginFlag.equals("true")){// 如果是重复登录
					Utils.alertReloginDialog(MyApplication.mTopActivity, "您的帐号已在其他设备\n登录,请尽快修改密码哦");
				}else if(!TextUtils.isEmpty(isReloginFlag) && isReloginFlag.equals("freeze")){// 如果是冻结用户
					Utils.alertReloginDialog(MyApplication.mTopActivity, "您的帐号已被冻结,\n暂时无法使用");
				}else{
					// 这里之前缓存的是后台, 现在是切换到前台或者刚才打开
					// 修改房间号
					String isRoomChangeFlag = Utils.getCfg(this, "user_info", "room_change");
					if ("1".equals(isRoomChangeFlag)) {
						Utils.alertRoomChangeDialog(this);
						Utils.setCfg(this, "user_info", "room_change", "0"); //清空
					}
					// 修改app状态
					Business.sendAppFlag(getBaseContext(), moHandler, Utils.getUserNo(getBaseContext()),
							"0", Utils.getIsLogion(this) ? "" : Utils.getIMEI(this));
					// Storing "0" here pairs with the check in onUserLeaveHint, so each switch is
					// reported once: leave sends "1" and stores "1", the next resume sends "0" and
					// stores "0".
					Utils.setCfg(this, "user_info", "appisforb", "0");
				}
				
			}
		}

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushUtils.pauseJPush(this);
	}
	
	private void setHandler() {
		moHandler = new Handler();
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// 缓存中的app状态
		String appFlag = Utils.getCfg(this, "user_info", "appisforb");		
		// An empty flag, as on the very first run, sends nothing, so the first "1" is only sent
		// once onResume has stored "0".
		if (!Utils.isStrEmpty(appFlag) && "0".equals(appFlag)) {
			Business.sendAppFlag(getBaseContext(), moHandler, Utils.getUserNo(getBaseContext()),
					"1", Utils.getIsLogion(this) ? "" : Utils.getIMEI(this));
			Utils.setCfg(this, "user_info", "appisforb", "1");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}
}
