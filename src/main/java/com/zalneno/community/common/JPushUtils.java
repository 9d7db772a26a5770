/*
 * Wraps the JPush SDK with start, stop and lifecycle calls that do nothing for a null context, and
 * with registration of an alias and a tag set. The registration callback records a flag under
 * user_info/setJpushTag and passes the tags and alias to Business.saveJPushMsg along with
 * mHandler. checkJPushIsConn reads that flag and repeats the registration with the stored uuid and
 * commNos while the flag is "0", so a failed registration is tried again on a later check.
 */
package com.zalneno.community.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class JPushUtils {
	// 操作JPush服务器的后台code
	private static final int JPUSH_OPERATE_SUCCESS = 2127;
	private static final int JPUSH_OPERATE_FAIL = 2128;

	/**
	 * Prints a line for the two result codes above and ignores any other message.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message poMsg) {
			switch (poMsg.what) {
			case JPUSH_OPERATE_SUCCESS:	// 成功
				System.out.println("jpush参数存到后台成功");
				break;
			case JPUSH_OPERATE_FAIL:
				System.out.println("jpush参数存到后台失败");
				break;
			}
		}
	};

	/**
	 * JPush初始化
	 */
	public static void JPushInit(Context poContext) {
		if (poContext != null) {
			JPushInterface.setDebugMode(true);
			JPushInterface.init(poContext);
		}
	}

	/**
	 * 停止推送服务
	 */
	public static void stopJPush(Context poContext) {
		if (poContext != null) {
			JPushInterface.stopPush(poContext);
		}
	}

	/**
	 * 开启推送服务
	 */
	public static void startJPush(Context poContext) {
		if (poContext != null) {
			JPushInterface.resumePush(poContext);
		}
	}

	/**
	 * 停止JPush推送服务
	 */
	public static void pauseJPush(Context poContext) {
		if (poContext != null) {
			JPushInterface.onPause(poContext);
		}
	}

	/**
	 * 开启JPush推送服务
	 */
	public static void resumeJPush(Context poContext) {
		if (poContext != null) {
			JPushInterface.onResume(poContext);
		}
	}
	
	/**
	 * 别名和标签设置
	 *
	 * @param setAlias 别名        提示：为String类型
	 * @param setTag 标签         提示：String类型，多个标签以逗号分隔
	 */
	public static void setAliasAndTags(final Context poContext, String setAlias, String setTag) {
		if (poContext != null) {
			// A null or empty alias or tag becomes an empty string, so the SDK is never given a
			// null alias.
			String alias = "";
			if(!TextUtils.isEmpty(setAlias)){
				alias = setAlias;
			}
			String tag = "";
			if(!TextUtils.isEmpty(setTag)){
				tag = setTag;
			}
			final String aliasCopy = alias.toString();
			final Set<String> set = new HashSet<String>();
			if(!TextUtils.isEmpty(tag)){
				String[] tags = tag.split(",");
				// Each comma-separated tag expands into five tags with a C prefix and a fixed
				// suffix. For "12,34" the set holds C12_002_1 through C34_015_1, ten tags, plus
				// "product" once, since a set keeps a single copy. An empty tag string leaves the
				// set empty.
				for (int i = 0; i < tags.length; i++) {
					String str = "C"+tags[i];
					set.add(str+"_002_1");
					set.add(str+"_009_1");
					set.add(str+"_011_1");
					set.add(str+"_010_1");
					set.add(str+"_015_1");
					set.add("product");
				}
			}
			
			JPushInterface.setAliasAndTags(poContext, alias, set, new TagAliasCallback() {
				
				@Override
				public void gotResult(int code, String alias, Set<String> tagSet) {
					StringBuffer buffer2 = new StringBuffer();
					// Joins the requested set, not the tagSet the SDK reports, with commas and
					// drops the trailing comma. HashSet order is unspecified, so the joined order
					// can vary.
					for(Iterator<String> it = set.iterator();it.hasNext();){
						buffer2.append(it.next()).append(",");
					}
					String str_tags = "";
					if(buffer2.length()>0){
						str_tags = buffer2.substring(0,buffer2.length()-1);
					}
					// Code 0 means success; any other code stores "0", which makes
					// checkJPushIsConn retry the registration later.
					if(code == 0){
						Utils.setCfg(poContext, "user_info", "setJpushTag", "1");
						Business.saveJPushMsg(poContext, mHandler,str_tags,aliasCopy,"1");
					}else{
						Utils.setCfg(poContext, "user_info", "setJpushTag", "0");
						Business.saveJPushMsg(poContext, mHandler,str_tags,aliasCopy,"0");
					}
				}
			});
		}
	}

	/**
	 * 判断jpush是否连接
	 */
	public static void checkJPushIsConn(Context context) {
		// Runs only for a logged-in user whose JPush connection is up.
		if (context != null
				&& Utils.getIsLogion(context)
				&& JPushInterface.getConnectionState(context)) {
			String loginSetTagFlag = Utils.getCfg(context, "user_info", "setJpushTag");
			if ("0".equals(loginSetTagFlag)) {
				// 重新别名标签
				String uuid = Utils.getCfg(context, "user_info", "uuid");
				String commNos = Utils.getCfg(context, "user_info", "commNos");
				JPushUtils.setAliasAndTags(context, uuid, commNos);

			}
		}
	}

	/**
	 * 保存用户设置开关
	 */
	public static void saveUserSettingsSwitch(Context poContext, Map<String, String> poDataMap) {
		// Copies six notification switches into the UserSettingsSwitch group; a key missing from
		// the map passes null to Utils.setCfg.
		if (poContext != null && poDataMap != null) {
			// 个人信息
			Utils.setCfg(poContext, "UserSettingsSwitch", "personMsgSwitch", poDataMap.get("personMsgSwitch"));
			// 评论回复
			Utils.setCfg(poContext, "UserSettingsSwitch", "commentSwitch", poDataMap.get("commentSwitch"));
			// 邻里回复
			Utils.setCfg(poContext, "UserSettingsSwitch", "commReplySwitch", poDataMap.get("commReplySwitch"));
			// 物业状态
			Utils.setCfg(poContext, "UserSettingsSwitch", "commStatusSwitch", poDataMap.get("commStatusSwitch"));
			// 订单状态
			Utils.setCfg(poContext, "UserSettingsSwitch", "orderStatusSwitch", poDataMap.get("orderStatusSwitch"));
			// 邻里活动
			Utils.setCfg(poContext, "UserSettingsSwitch", "activitySwitch", poDataMap.get("activitySwitch"));
		}
	}

}
