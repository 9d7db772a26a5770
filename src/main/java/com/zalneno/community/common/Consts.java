package com.zalneno.community.common;

import android.os.Environment;
import android.util.SparseArray;

import com.zalneno.community.MyApplication;

/**
 * Constants of the app. Every server address comes from the "server_address" setting (preferences
 * user_info) that ServerConfigActivity writes, read when this class is first used; without it the
 * server on this machine's loopback is used.
 */
public class Consts {

	/** 服务器默认地址 */
	public static final String URL_HTTP_SERVER_DEFAULT = "http://127.0.0.1:8686";

	/** 服务器地址 */
	public static final String URL_HTTP_SERVER = Utils.getCfg(MyApplication.getInstance(), "user_info",
			"server_address", URL_HTTP_SERVER_DEFAULT);

	/** 公共服务 */
	public static final String PUBLIC_URL = URL_HTTP_SERVER + "/public";

	/** 图片、语音等资源 */
	public static final String RESOURCES_URL = URL_HTTP_SERVER + "/resources";

	/** 会员中心 */
	public static final String URL_HTTP_SERVER_MEMBER_CENTER = URL_HTTP_SERVER + "/member/v1/memberCenter";

	/** 订单 */
	public static final String URL_HTTP_SQJRORDER = URL_HTTP_SERVER + "/order";

	/** 启动页 */
	public static final String START_URL = URL_HTTP_SERVER + "/html/start.html";

	/** 使用指南 */
	public static final String USE_GUIDE_URL = URL_HTTP_SERVER + "/html/guide.html";

	/** 本地文件夹 */
	public static final String SD_CARD_FOLDER_PATH = Environment.getExternalStorageDirectory() + "/community";

	public static final String IMG_PATH = SD_CARD_FOLDER_PATH + "/img";

	public static final String VOICE_PATH = SD_CARD_FOLDER_PATH + "/voice";

	public static final String AUDIO_PATH = SD_CARD_FOLDER_PATH + "/audio";

	/** 年龄段 */
	public static final String[] AGETIPS = { "10岁以下", "10-19岁", "20-29岁", "30-39岁", "40-49岁", "50-59岁",
			"60-69岁", "70-79岁", "80-89岁", "90岁以上" };

	/** 与被邀请人的关系 */
	public static final String[] RELATIONTIPS = { "家人", "亲戚", "朋友", "租客", "其他" };

	/** 请求方式 */
	public enum OkHttpType {
		GET, POSTJSON
	}

	/** 物业服务(社区申请)的状态名和说明, 按状态值取 */
	public static class PropertyServiceStatus {
		public static final SparseArray<String> NAMES = new SparseArray<String>();
		public static final SparseArray<String> DESCS = new SparseArray<String>();
		static {
			NAMES.put(0, "待审核");
			NAMES.put(2, "已通过");
			NAMES.put(3, "待确认");
			NAMES.put(4, "未通过");
			DESCS.put(0, "您的申请正在审核中，");
			DESCS.put(2, "您已成为该社区的住户，");
			DESCS.put(3, "请联系%name(%mobile)确认，");
			DESCS.put(4, "您的申请未通过，");
		}
	}
}
