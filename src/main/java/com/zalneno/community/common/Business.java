package com.zalneno.community.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.zalneno.community.network.HttpSession;
import com.zalneno.community.network.JSONParser;
import com.zalneno.community.security.SecurityEncryptingConsts;
import com.zalneno.community.security.SecurityEncryptingUtils;
import com.zalneno.httprequesttools.HttpCallback;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's requests to its server. A call posts its parameters as JSON to [server]/community/[call
 * name] (log in and out go to the auth centre of SecurityEncryptingConsts, the credit subsystem's
 * calls to [server]/sqjr/api/loan/[name]); the server answers
 * {"responseData":{"rtnCode":..,"rtnMsg":..,..}}, which answer hands to the caller's handler.
 */
public class Business {

	/** 成功的返回码 */
	public static final String RTN_OK = "000000";

	/** 连网失败时的提示 */
	public static final String NET_ERROR = "网络不给力";

	/**
	 * Sends one request on its own thread; the callback runs on the main thread. postParams go as a
	 * JSON body with POSTJSON, getParams as the query of a GET.
	 */
	public static void okHttpRequest(Context context, Consts.OkHttpType method, String url,
			HashMap<String, Object> postParams, Map<String, String> getParams, HttpCallback callback) {
		new BusinessRequestThread(context, url, method, getParams, callback, postParams).start();
	}

	/**
	 * Checked before each request: without a network none is sent, and the caller is told why.
	 */
	public static void setPublicParams(Context context, String url) throws Exception {
		if (!Utils.isInternetAvailable(context)) {
			throw new Exception(NET_ERROR);
		}
	}

	/**
	 * The requests of HttpSession carry the same login headers as the OkHttp ones.
	 */
	public static void setPublicParams(Context context, String body, HttpSession session, HttpPost post) {
		boolean logged = Utils.getIsLogion(context);
		post.setHeader("loginUuid", logged ? Utils.getCfg(context, "user_info", "uuid", "") : "");
		post.setHeader("userNo", logged ? Utils.getUserNo(context) : "");
	}

	/** The server: the server_address setting, else the one the app started with. */
	public static String server(Context context) {
		return Utils.getCfg(context, "user_info", "server_address", Consts.URL_HTTP_SERVER);
	}

	/** [server]/community/[name] */
	public static String url(Context context, String name) {
		return server(context) + "/community/" + name;
	}

	/** Keys and values in turn: params("userNo", no, "limit", "10"). */
	public static HashMap<String, Object> params(Object... keysAndValues) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
		}
		return map;
	}

	/** What a success hands the handler: see answer. */
	public static final int MAP = 0, KEY = 1, JSON = 2, GROUPED = 3;

	/** Posts params to the call; success hands okWhat the data as one map (see answer). */
	public static void request(Context context, Handler handler, String name, HashMap<String, Object> params,
			int okWhat, int failWhat, String... lists) {
		okHttpRequest(context, Consts.OkHttpType.POSTJSON, url(context, name), params, null,
				answerTo(handler, okWhat, failWhat, null, MAP, null, lists));
	}

	/** As request, handing okWhat only the list under key. */
	public static void requestList(Context context, Handler handler, String name, HashMap<String, Object> params,
			int okWhat, int failWhat, String key) {
		okHttpRequest(context, Consts.OkHttpType.POSTJSON, url(context, name), params, null,
				answerTo(handler, okWhat, failWhat, null, KEY, key, key));
	}

	/** As request, handing okWhat the responseData itself (without rtnCode and rtnMsg) as a JSONObject. */
	public static void requestJson(Context context, Handler handler, String name, HashMap<String, Object> params,
			int okWhat, int failWhat) {
		requestJson(context, handler, name, params, okWhat, failWhat, null);
	}

	/** As requestJson, the entries of back riding along in the success message's data. */
	public static void requestJson(Context context, Handler handler, String name, HashMap<String, Object> params,
			int okWhat, int failWhat, Map<String, String> back) {
		okHttpRequest(context, Consts.OkHttpType.POSTJSON, url(context, name), params, null,
				answerTo(handler, okWhat, failWhat, back, JSON, null));
	}

	/** A callback that hands the answer of a request to the handler, as answer says. */
	public static HttpCallback answerTo(final Handler handler, final int okWhat, final int failWhat,
			final Map<String, String> back, final int shape, final String key, final String... lists) {
		return new HttpCallback() {
			@Override
			public void onSuccess(int code, String body) {
				answer(handler, body, true, okWhat, failWhat, back, shape, key, lists);
			}

			@Override
			public void onFailure(int code, String body) {
				answer(handler, body, false, okWhat, failWhat, back, shape, key, lists);
			}
		};
	}

	/**
	 * Hands an answer of the server to the handler. With rtnCode 000000 okWhat gets the data of
	 * responseData: as MAP one map of its objects' fields, the arrays named in lists as lists of
	 * maps; as KEY only the value under key of that map; as JSON responseData itself (a JSONObject,
	 * rtnCode and rtnMsg taken out); as GROUPED each object of it under its own name. The entries of
	 * back ride along in the message's data. Otherwise failWhat gets the rtnMsg (with the rtnCode in
	 * the message's data), or NET_ERROR when there was no answer; answered is false when the HTTP
	 * status already refused the request.
	 */
	public static void answer(Handler handler, String body, boolean answered, int okWhat, int failWhat,
			Map<String, String> back, int shape, String key, String... lists) {
		String msg = NET_ERROR;
		String rtnCode = "";
		try {
			Map<String, Object> rtn = JSONParser.parseRtnCode(body);
			rtnCode = String.valueOf(rtn.get("rtnCode"));
			msg = String.valueOf(rtn.get("rtnMsg"));
			if (answered && RTN_OK.equals(rtnCode)) {
				JSONObject inner = (JSONObject) rtn.get("innerData");
				Object data = inner;
				if (shape == GROUPED) {
					data = JSONParser.parseArray(inner);
				} else if (shape != JSON) {
					Map<String, Object> map = JSONParser.parseHybrid(inner, lists);
					data = shape == KEY ? map.get(key) : map;
				}
				send(handler, okWhat, data, back);
				return;
			}
		} catch (Exception e) {
			msg = NET_ERROR;
			try {
				msg = new JSONObject(body).getString("rtnMsg");
			} catch (Exception e1) {
				// not a message of the server
			}
		}
		Map<String, String> code = new HashMap<String, String>();
		code.put("rtnCode", rtnCode);
		send(handler, failWhat, msg, code);
	}

	private static void send(Handler handler, int what, Object obj, Map<String, String> data) {
		if (handler == null) {
			return;
		}
		Message message = handler.obtainMessage(what, obj);
		if (data != null) {
			Bundle bundle = new Bundle();
			for (Map.Entry<String, String> entry : data.entrySet()) {
				bundle.putString(entry.getKey(), entry.getValue());
			}
			message.setData(bundle);
		}
		message.sendToTarget();
	}

	/** Hands a message to the handler, when there is one. */
	public static void reply(Handler handler, int what, Object obj) {
		if (handler != null) {
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}

	/** 上报app前后台状态: flag "0" 前台, "1" 后台 */
	public static void sendAppFlag(Context context, Handler handler, String userNo, String flag, String imei) {
		request(context, handler, "sendAppFlag", params("userNo", userNo, "flag", flag, "imei", imei),
				MsgTypes.SEND_APPFLAG_SUCCESS, MsgTypes.SEND_APPFLAG_FAILED);
	}

	/** 未登录用户(按设备)的信息 */
	public static void getNotLoginUserInfoByIMEI(Context context, Handler handler) {
		request(context, handler, "getNotLoginUserInfoByIMEI", params("imei", Utils.getIMEI(context)),
				MsgTypes.GET_NOT_LOGIN_USER_INFO_SUCCESS, MsgTypes.GET_NOT_LOGIN_USER_INFO_FAILED);
	}

	/** 最新版本: versionCode, versionName, versionContent, updateUrl */
	public static void getLastVersionNo(Context context, Handler handler) {
		request(context, handler, "getLastVersionNo", params("appType", "android"),
				MsgTypes.GET_LAST_VERSION_NO_SUCCESS, MsgTypes.GET_LAST_VERSION_NO_FAILED);
	}

	/** 用户信息 */
	public static void getUserInfo(Context context, Handler handler, String userNo) {
		request(context, handler, "getUserInfo", params("userNo", userNo),
				MsgTypes.GET_USER_INFO_SUCCESS, MsgTypes.GET_USER_INFO_FAILED);
	}

	/** 房屋是否仍然认证 */
	public static void checkHouseAuth(Context context, Handler handler) {
		request(context, handler, "checkHouseAuth",
				params("userNo", Utils.getUserNo(context), "commNo", Utils.getCommNo(context)),
				MsgTypes.CHECK_HOUSE_AUTH_SUCCESS, MsgTypes.CHECK_HOUSE_AUTH_FAILED);
	}

	/** 新消息: redPkStatus, couponCount and the other status flags */
	public static void checkNewMsgs(Context context, Handler handler, String userNo, String lastTime) {
		request(context, handler, "checkNewMsgs", params("userNo", userNo, "lastTime", lastTime),
				MsgTypes.CHECK_NEW_MSGS_SUCCESS, MsgTypes.CHECK_NEW_MSGS_FAILED);
	}

	/** 自某时起有无新物业业务消息: propertyService */
	public static void checkNewProperties(Context context, Handler handler, String lastTime) {
		request(context, handler, "checkNewProperties",
				params("userNo", Utils.getUserNo(context), "commNo", Utils.getCommNo(context), "lastTime", lastTime),
				MsgTypes.CHECK_NEW_PROPERTY_MSG_SUCCESS, MsgTypes.CHECK_NEW_PROPERTY_MSG_FAILED);
	}

	/** 自某时起有无新订单消息: cancelled, confirmed */
	public static void checkNewOrderMsg(Context context, Handler handler, String lastTime) {
		request(context, handler, "checkNewOrderMsg", params("userNo", Utils.getUserNo(context), "lastTime", lastTime),
				MsgTypes.CHECK_NEW_ORDER_MSG_SUCCESS, MsgTypes.CHECK_NEW_ORDER_MSG_FAILED);
	}

	/** 自某时起有无新优惠信息: prefereceInfo */
	public static void checkNewPrefereceInfo(Context context, Handler handler, String lastTime) {
		request(context, handler, "checkNewPrefereceInfo",
				params("userNo", Utils.getUserNo(context), "commNo", Utils.getCommNo(context), "lastTime", lastTime),
				MsgTypes.CHECK_NEW_PREFERECEINFO_MSG_SUCCESS, MsgTypes.CHECK_NEW_PREFERECEINFO_MSG_FAILED);
	}

	/** 未读通知数: noticeCount */
	public static void getNoReadNoticeNum(Context context, Handler handler) {
		request(context, handler, "getNoReadNoticeNum",
				params("userNo", Utils.getUserNo(context), "commNos", Utils.getAllCommNos(context)),
				MsgTypes.GET_NO_READ_NOTICE_NUM_SUCCESS, MsgTypes.GET_NO_READ_NOTICE_NUM_FAILED);
	}

	/** 券和储值卡的未读数 */
	public static void getNoReadNum(Context context, Handler handler) {
		request(context, handler, "getNoReadNum", params("userNo", Utils.getUserNo(context)),
				MsgTypes.GET_NOREAD_NNMBER_SUCCESS, MsgTypes.GET_NOREAD_NNMBER__FAILED);
	}

	/** 抵用优惠券(红包)列表: dataList */
	public static void getDiscountCouponData(Context context, Handler handler, String userNo) {
		request(context, handler, "getDiscountCouponData", params("userNo", userNo),
				MsgTypes.GET_DISCOUNT_COUPON_SUCCESS, MsgTypes.GET_DISCOUNT_COUPON_FAILED, "dataList");
	}

	/** 我的优惠券, 按类型分页: an empty page asks for the first one; dataList, curPage */
	public static void getMyTicketListByType(Context context, Handler handler, String page, String pageSize, String type) {
		boolean first = TextUtils.isEmpty(page);
		request(context, handler, "getMyTicketListByType",
				params("userNo", Utils.getUserNo(context), "curPage", first ? "1" : page, "pageSize", pageSize, "type", type),
				first ? MsgTypes.GET_NEW_TICKET_LIST_SUCCESS : MsgTypes.GET_MORE_TICKET_LIST_SUCCESS,
				first ? MsgTypes.GET_NEW_TICKET_LIST_FAILED : MsgTypes.GET_MORE_TICKET_LIST_FAILED, "dataList");
	}

	/** 我的缴费券, 按类型分页: an empty page asks for the first one; dataList, curPage */
	public static void getMyPayTicketListByType(Context context, Handler handler, String page, String pageSize, String type) {
		boolean first = TextUtils.isEmpty(page);
		request(context, handler, "getMyPayTicketListByType",
				params("userNo", Utils.getUserNo(context), "curPage", first ? "1" : page, "pageSize", pageSize, "type", type),
				first ? MsgTypes.GET_NEW_PAY_TICKET_LIST_SUCCESS : MsgTypes.GET_MORE_PAY_TICKET_LIST_SUCCESS,
				first ? MsgTypes.GET_NEW_PAY_TICKET_LIST_FAILED : MsgTypes.GET_MORE_PAY_TICKET_LIST_FAILED, "dataList");
	}

	/** 物业公告(一页): 列表 dataList */
	public static void getPropertyNotices(Context context, Handler handler, String commNos, String lastTime, int page) {
		requestList(context, handler, "getPropertyNotices",
				params("userNo", Utils.getUserNo(context), "commNos", commNos, "lastTime", lastTime, "page", page),
				MsgTypes.GET_NEW_PROPERTY_NOTICES_SUCCESS, MsgTypes.GET_NEW_PROPERTY_NOTICES_FAILED, "dataList");
	}

	/** 公告详情(点开首页的新公告) */
	public static void getNewNoticeByNo(Context context, Handler handler, String noticeNo) {
		request(context, handler, "getNewNoticeByNo", params("userNo", Utils.getUserNo(context), "noticeNo", noticeNo),
				MsgTypes.GET_NEW_NOTICE_SUCCESS, MsgTypes.GET_NEW_NOTICE_FAILED);
	}

	/** 公告详情, status "0" 为已删除 */
	public static void getNoticeDetailByNo(Context context, Handler handler, String noticeNo) {
		request(context, handler, "getNoticeDetailByNo", params("userNo", Utils.getUserNo(context), "noticeNo", noticeNo),
				MsgTypes.GET_NOTICE_DETAIL_SUCCESS, MsgTypes.GET_NOTICE_DETAIL_FAIL);
	}

	/** 邻居帖子: an empty time asks for the newest page, else the page older than that time; 列表 dataList */
	public static void getNeighborPosts(Context context, Handler handler, String commNo, String time, int limit) {
		boolean first = TextUtils.isEmpty(time);
		requestList(context, handler, "getNeighborPosts",
				params("userNo", Utils.getUserNo(context), "commNo", commNo, "time", time, "limit", limit),
				first ? MsgTypes.GET_NEW_NEIGHBOR_POSTS_SUCCESS : MsgTypes.GET_HISTORY_NEIGHBOR_POSTS_SUCCESS,
				first ? MsgTypes.GET_NEW_NEIGHBOR_POSTS_FAILED : MsgTypes.GET_HISTORY_NEIGHBOR_POSTS_FAILED, "dataList");
	}

	/** 最新的帖子: 列表 dataList */
	public static void getOneNeighborPost(Context context, Handler handler, String commNo, String time, int limit) {
		requestList(context, handler, "getOneNeighborPost",
				params("userNo", Utils.getUserNo(context), "commNo", commNo, "time", time, "limit", limit),
				MsgTypes.GET_ONE_NEW_NEIGHBOR_POST_SUCCESS, MsgTypes.GET_ONE_NEW_NEIGHBOR_POST_FAIL, "dataList");
	}

	/** 点赞: the handler reads greatNum from the answer */
	public static void greatBbs(Context context, Handler handler, String bbsNo) {
		requestJson(context, handler, "greatBbs", params("userNo", Utils.getUserNo(context), "bbsNo", bbsNo),
				MsgTypes.GREAT_BBS_SUCCESS, MsgTypes.GREAT_BBS_FAILED);
	}

	/** 评论帖子 */
	public static void replyToPost(Context context, Handler handler, String bbsNo, String userNo, String bbsUserNo,
			String content) {
		request(context, handler, "replyToPost",
				params("bbsNo", bbsNo, "userNo", userNo, "bbsUserNo", bbsUserNo, "content", content),
				MsgTypes.REPLY_TO_POST_SUCCESS, MsgTypes.REPLY_TO_POST_FAILED);
	}

	/** 报名活动 */
	public static void applyJoinAct(Context context, Handler handler, String bbsNo) {
		request(context, handler, "applyJoinAct", params("userNo", Utils.getUserNo(context), "bbsNo", bbsNo),
				MsgTypes.APPLY_JOIN_ACT_SUCCESS, MsgTypes.APPLY_JOIN_ACT_FAIL);
	}

	/** 抢红包: credit */
	public static void GrabRedEnvelope(Context context, Handler handler, String userNo, String actNo) {
		request(context, handler, "GrabRedEnvelope", params("userNo", userNo, "actNo", actNo),
				MsgTypes.GRAB_REDENVELOPE_SUCESS, MsgTypes.GRAB_REDENVELOPE_FAILED);
	}

	/** 红包活动的类型: no (帖子号, 空或"0"为无), userNo */
	public static void getActivityType(Context context, Handler handler, String actNo) {
		request(context, handler, "getActivityType", params("userNo", Utils.getUserNo(context), "actNo", actNo),
				MsgTypes.ACTIVITY_TYPE_SUCCESS, MsgTypes.ACTIVITY_TYPE_FAILED);
	}

	/** 活动弹框 (type 3 首页, 4 邻居圈, 5 商铺): frequency, 图片和活动号 */
	public static void getActivityDialog(Context context, Handler handler, String type) {
		request(context, handler, "getActivityDialog", params("userNo", Utils.getUserNo(context), "type", type),
				MsgTypes.ACTIVITY_DIALOG_SUCCESS, MsgTypes.ACTIVITY_DIALOG_FAILED);
	}

	/** 商家列表: dataList 和翻页用的 queryTime, gpsStart, perGpsNo; type "new" 为第一页, "more" 为下一页 */
	public static void getShops(Context context, Handler handler, String limit, String queryTime, String gpsStart,
			String lat, String lon, String distanceSort, String levelSort, String type, String perGpsNo, String source,
			String sortType) {
		boolean more = "more".equals(type);
		request(context, handler, "getShops",
				params("userNo", Utils.getUserNo(context), "commNo", Utils.getCommNo(context), "limit", limit,
						"queryTime", queryTime, "gpsStart", gpsStart, "lat", lat, "lon", lon, "distanceSort",
						distanceSort, "levelSort", levelSort, "type", type, "perGpsNo", perGpsNo, "source", source,
						"sortType", sortType),
				more ? MsgTypes.GET_HISTORY_SHOPS_SUCCESS : MsgTypes.GET_NEW_SHOPS_SUCCESS,
				more ? MsgTypes.GET_HISTORY_SHOPS_FAILED : MsgTypes.GET_NEW_SHOPS_FAILED, "dataList");
	}

	/** 商家的红包活动(shopNo 空为全部): 列表 dataList */
	public static void getShopAct(Context context, Handler handler, String shopNo) {
		requestList(context, handler, "getShopAct", params("userNo", Utils.getUserNo(context), "shopNo", shopNo),
				MsgTypes.GET_LIST_OF_SHOP_ACT_SUCESS, MsgTypes.GET_LIST_OF_SHOP_ACT_FAILED, "dataList");
	}

	/** 一个商家的信息 */
	public static void getOneShopInfo(Context context, Handler handler, String shopNo) {
		request(context, handler, "getOneShopInfo", params("userNo", Utils.getUserNo(context), "shopNo", shopNo),
				MsgTypes.GET_ONE_SHOP_INFO_SUCCESS, MsgTypes.GET_ONE_SHOP_INFO_FAILED);
	}

	/** 商户是否冻结: the handler reads isFreeze from the answer */
	public static void queryShopIsFreeze(Context context, Handler handler, String shopNo) {
		requestJson(context, handler, "queryShopIsFreeze", params("shopNo", shopNo),
				MsgTypes.QUERY_SHOP_IS_FREEZE_SUCCESS, MsgTypes.QUERY_SHOP_IS_FREEZE_FAILED);
	}

	/** 商品详情: isGrounding "1" 为已下架 */
	public static void queryGoodsDetail(Context context, Handler handler, String goodsNo) {
		request(context, handler, "queryGoodsDetail", params("userNo", Utils.getUserNo(context), "goodsNo", goodsNo),
				MsgTypes.GOODS_DETAIL_MSG_SUCCESS, MsgTypes.GOODS_DETAIL_MSG_FAILED, "discountVOs");
	}

	/** 退出登录(账号) */
	public static void logout(Context context, Handler handler, String userAccount) {
		request(context, handler, "logout", params("userAccount", userAccount),
				MsgTypes.LOGOUT_SUCCESS, MsgTypes.LOGOUT_FAILED);
	}

	/** 退出登录: the login of the user ends at the auth centre */
	public static void userLogout(Context context, Handler handler) {
		okHttpRequest(context, Consts.OkHttpType.POSTJSON, SecurityEncryptingConsts.SECURITY_USER_LOGOUT_URL,
				params("userNo", Utils.getUserNo(context), "uuid", Utils.getCfg(context, "user_info", "uuid", "")), null,
				answerTo(handler, MsgTypes.USER_LOGOUT_SUCCESS, MsgTypes.USER_LOGOUT_FAILED, null, MAP, null));
	}

	/** Asks the server to send mobile an invite code for the user's community. */
	public static void addMemberReqCode(Context context, Handler handler, String mobile, String relation,
			String tmpuuid, String ccode) {
		request(context, handler, "addMemberReqCode",
				params("userNo", Utils.getUserNo(context), "commNo", Utils.getCommNo(context), "mobile", mobile,
						"relation", relation, "tmpuuid", tmpuuid, "ccode", ccode),
				MsgTypes.ADD_MEMBER_CODE_SUCCESS, MsgTypes.ADD_MEMBER_CODE_FAILED);
	}

	/**
	 * Downloads a new image code into the cache folder (GET [server]/community/downloadCodeImgFile);
	 * okWhat gets localImgPath and the tmpuuid header of the answer.
	 */
	public static void downloadCodeImgFile(final Context context, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				try {
					String lsUrl = url(context, "downloadCodeImgFile");
					setPublicParams(context, lsUrl);
					// a new name each time, as the image loader caches by path
					File loFile = new File(context.getCacheDir(), "ccode_" + System.currentTimeMillis() + ".png");
					Map<String, String> loImg = new HttpSession(-1, -1).downloadCodeImg(lsUrl, loFile.getAbsolutePath());
					if (RTN_OK.equals(loImg.get("rtnCode"))) {
						reply(handler, MsgTypes.DOWNLOAD_CCODE_FILE_SUCCESS, loImg);
					} else {
						reply(handler, MsgTypes.DOWNLOAD_CCODE_FILE_FAILED, loImg.get("rtnMsg"));
					}
				} catch (Exception e) {
					reply(handler, MsgTypes.DOWNLOAD_CCODE_FILE_FAILED, NET_ERROR);
				}
			}
		}.start();
	}

	/** Logs in with the SMS code once userLogin is done; okWhat gets the user's info as one map. */
	public static void fastLogin(Context context, Handler handler, String mobile, String verifyCode) {
		request(context, handler, "fastLogin", params("mobile", mobile, "verifyCode", verifyCode),
				MsgTypes.GET_USER_LOGIN_INFO_SUCCESS, MsgTypes.GET_USER_LOGIN_INFO_FAILED);
	}

	/** Sends the SMS code for a fast login to mobile, after the image code. */
	public static void fastLoginSendVerifyCode(Context context, Handler handler, String mobile, String tmpuuid,
			String ccode) {
		request(context, handler, "fastLoginSendVerifyCode",
				params("mobile", mobile, "tmpuuid", tmpuuid, "ccode", ccode),
				MsgTypes.SEND_VERIFY_CODE_SUCCESS, MsgTypes.SEND_VERIFY_CODE_FAILED);
	}

	/** The user's account: accountNo and payPwd ("-1" when no pay password is set). */
	public static void getAccountNo(Context context, Handler handler, String userNo) {
		request(context, handler, "getAccountNo", params("userNo", userNo),
				MsgTypes.GET_USERINFO_HAS_PAYCODE_SUCCESS, MsgTypes.GET_USERINFO_HAS_PAYCODE_FAILED);
	}

	/** How the user's community gives invite codes: codeStyle, requestCode, invalidTime. */
	public static void getInvitationSetByCommNo(Context context, Handler handler) {
		request(context, handler, "getInvitationSetByCommNo",
				params("userNo", Utils.getUserNo(context), "commNo", Utils.getCommNo(context)),
				MsgTypes.GET_INVITATION_SET_SUCCESS, MsgTypes.GET_INVITATION_SET_FAILED);
	}

	/** The info of the user just logged in (uuid, userNo, commNos, switches...) as one map. */
	public static void getUserLoginInfo(Context context, Handler handler, String userAccount, String userPwd) {
		request(context, handler, "getUserLoginInfo",
				params("userAccount", userAccount, "userPwd", MD5.EncoderByMd5(userPwd).toUpperCase()),
				MsgTypes.GET_USER_LOGIN_INFO_SUCCESS, MsgTypes.GET_USER_LOGIN_INFO_FAILED);
	}

	/** Moves the orders made before logging in (oldUserNo) to the user now logged in. */
	public static void moveOrderData(Context context, Handler handler, String oldUserNo, String newUserNo) {
		request(context, handler, "moveOrderData", params("oldUserNo", oldUserNo, "newUserNo", newUserNo),
				MsgTypes.MOVE_ORDER_DATA_SUCCESS, MsgTypes.MOVE_ORDER_DATA_FAILED);
	}

	/** Sends an SMS code to mobile, after the image code. */
	public static void sendVerifyCode(Context context, Handler handler, String mobile, String tmpuuid, String ccode) {
		request(context, handler, "sendVerifyCode", params("mobile", mobile, "tmpuuid", tmpuuid, "ccode", ccode),
				MsgTypes.SEND_VERIFY_CODE_SUCCESS, MsgTypes.SEND_VERIFY_CODE_FAILED);
	}

	/**
	 * The running red envelope share activities (for a new user, an invite or the tip page); okWhat
	 * gets the answer as a JSONObject holding "activityRelpy" with its "activityList".
	 */
	public static void shareRedBagInfo(Context context, Handler handler, String registerFlag, String inviteFlag,
			String tipFlag) {
		requestJson(context, handler, "shareRedBagInfo",
				params("userNo", Utils.getUserNo(context), "commNo", Utils.getCommNo(context), "registerFlag",
						registerFlag, "inviteFlag", inviteFlag, "tipFlag", tipFlag),
				MsgTypes.GET_REDBAG_SHARE_INFO_SUCCESS, MsgTypes.GET_REDBAG_SHARE_INFO_FAILED);
	}

	/** Changes the user's profile; an empty value leaves that field as it is. */
	public static void updateUserInfo(Context context, Handler handler, String userNo, String nickName,
			String address, String age, String userImg, String sex, String isOpen) {
		request(context, handler, "updateUserInfo",
				params("userNo", userNo, "nickName", nickName, "address", address, "age", age, "userImg", userImg,
						"sex", sex, "isOpen", isOpen),
				MsgTypes.UPDATE_USER_INFO_SUCCESS, MsgTypes.UPDATE_USER_INFO_FAILED);
	}

	/** Sets the user's photo to an uploaded image's path. */
	public static void updateUserPhoto(Context context, Handler handler, String userImg) {
		request(context, handler, "updateUserPhoto", params("userNo", Utils.getUserNo(context), "userImg", userImg),
				MsgTypes.UPDATE_USER_PHOTO_SUCCESS, MsgTypes.UPDATE_USER_PHOTO_FAILED);
	}

	/**
	 * Changes what oneToken was given for (password, pay password, mobile): posts params with
	 * oneToken, signed (header sig) with key, the SMS code or "".
	 */
	public static void updateUserPwdInfo(final Context context, final Handler handler, final String oneToken,
			final JSONObject params, final String key) {
		new Thread() {
			@Override
			public void run() {
				String lsBody = null;
				try {
					String lsUrl = url(context, "updateUserPwdInfo");
					setPublicParams(context, lsUrl);
					params.put("oneToken", oneToken);
					HttpSession loSession = new HttpSession(-1, -1);
					lsBody = loSession.readContent(loSession.updateUserPwdInfo(lsUrl, params, key));
				} catch (Exception e) {
					// no answer
				}
				answer(handler, lsBody, true, MsgTypes.UPDATE_ONE_TOKEN_USER_INFO_SUCCESS,
						MsgTypes.UPDATE_ONE_TOKEN_USER_INFO_FAILED, null, JSON, null);
			}
		}.start();
	}

	/**
	 * Uploads image files (type 1: compressed first) as parts file0, file1...; okWhat gets the answer
	 * as a JSONObject holding "dataList" (each with "path").
	 */
	public static void uploadImageFiles(final Context context, final Handler handler, final List<String> files,
			final int type) {
		new Thread() {
			@Override
			public void run() {
				String lsBody = null;
				try {
					String lsUrl = url(context, "uploadImageFiles");
					setPublicParams(context, lsUrl);
					Map<String, String> lmFiles = new LinkedHashMap<String, String>();
					for (int i = 0; i < files.size(); i++) {
						lmFiles.put("file" + i, files.get(i));
					}
					Map<String, String> lmParams = new HashMap<String, String>();
					lmParams.put("userNo", Utils.getUserNo(context));
					HttpSession loSession = new HttpSession(-1, -1);
					lsBody = loSession.readContent(loSession.upload(lsUrl, lmFiles, lmParams, type));
				} catch (Exception e) {
					// no answer
				}
				answer(handler, lsBody, true, MsgTypes.UPLOAD_IMAGE_FILE_SUCCESS, MsgTypes.UPLOAD_IMAGE_FILE_FAILED, null, JSON, null);
			}
		}.start();
	}

	/** Saves the user's push switches (1 on, 0 off). */
	public static void uploadSettings(Context context, Handler handler, String userNo, int personMsgSwitch,
			int commentSwitch, int commReplySwitch, int commStatusSwitch, int orderStatusSwitch, int activitySwitch) {
		request(context, handler, "uploadSettings",
				params("userNo", userNo, "personMsgSwitch", personMsgSwitch, "commentSwitch", commentSwitch,
						"commReplySwitch", commReplySwitch, "commStatusSwitch", commStatusSwitch, "orderStatusSwitch",
						orderStatusSwitch, "activitySwitch", activitySwitch),
				MsgTypes.UPDATE_SETTINGS_SUCCESS, MsgTypes.UPDATE_SETTINGS_FAILED);
	}

	/**
	 * Asks for a one-time token for the operation in reqData (optNo, optType), after the image code;
	 * the server sends mobile an SMS code where the operation needs one. userPwd, when given, goes as
	 * its MD5. okWhat gets the token (String "oneToken" of the answer).
	 */
	public static void userGetOneToken(final Context context, final Handler handler, String mobile,
			String userAccount, String tmpuuid, String ccode, JSONObject reqData, String userPwd) {
		final JSONObject loParams = new JSONObject();
		try {
			loParams.put("mobile", mobile);
			loParams.put("userAccount", userAccount);
			loParams.put("tmpuuid", tmpuuid);
			loParams.put("ccode", ccode);
			loParams.put("reqData", reqData);
			loParams.put("userPwd", Utils.isStrEmpty(userPwd) ? "" : MD5.EncoderByMd5(userPwd).toUpperCase());
		} catch (JSONException e) {
			reply(handler, MsgTypes.GET_ONE_TOKEN_FAILED, NET_ERROR);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				String lsBody = null;
				try {
					String lsUrl = url(context, "userGetOneToken");
					setPublicParams(context, lsUrl);
					HttpSession loSession = new HttpSession(-1, -1);
					lsBody = loSession.readContent(loSession.oneTokenPost(lsUrl, loParams));
				} catch (Exception e) {
					// no answer
				}
				answer(handler, lsBody, true, MsgTypes.GET_ONE_TOKEN_SUCCESS, MsgTypes.GET_ONE_TOKEN_FAILED, null, KEY, "oneToken");
			}
		}.start();
	}

	/**
	 * Logs in (loginMode 1 password, 2 new user with password, 3 SMS code): posts loginMap with the
	 * image code and the client's nonce and time, signed (sig) with key, the upper-case MD5 of the
	 * password or code. okWhat gets the answer (userId, roleType, refToken..., signed by the server
	 * with the same key in "sig") as a JSONObject.
	 */
	public static void userLogin(Context context, Handler handler, Map<String, String> loginMap, String key,
			String tmpuuid, String ccode) {
		HashMap<String, Object> lmParams = params("tmpuuid", tmpuuid, "ccode", ccode, "cliNonce",
				SecurityEncryptingUtils.getClinonce(), "cliTimestamp", SecurityEncryptingUtils.getClitimestmap());
		lmParams.putAll(loginMap);
		Map<String, String> lmSigned = new HashMap<String, String>();
		for (Map.Entry<String, Object> loEntry : lmParams.entrySet()) {
			lmSigned.put(loEntry.getKey(), String.valueOf(loEntry.getValue()));
		}
		lmParams.put("sig", SecurityEncryptingUtils.getSig(lmSigned, key));
		okHttpRequest(context, Consts.OkHttpType.POSTJSON, SecurityEncryptingConsts.SECURITY_USER_LOGIN_URL, lmParams, null,
				answerTo(handler, MsgTypes.USER_LOGIN_SUCCESS, MsgTypes.USER_LOGIN_FAILED, null, JSON, null));
	}

	/**
	 * Checks a new user's mobile, invite code and SMS code. Failure rtnCode 000010 (in the message's
	 * data) asks for extra info, whose name is the message.
	 */
	public static void userRegisterCheck(Context context, Handler handler, String mobile, String requestCode,
			String verifyCode) {
		requestJson(context, handler, "userRegisterCheck",
				params("mobile", mobile, "requestCode", requestCode, "verifyCode", verifyCode),
				MsgTypes.USER_REGISTER_CHECK_SUCCESS, MsgTypes.USER_REGISTER_CHECK_FAILED);
	}

	/** Checks the extra info (authCode) a new user gives for the invite code. */
	public static void userRegisterCheckOtherInfo(Context context, Handler handler, String authCode,
			String requestCode) {
		request(context, handler, "userRegisterCheckOtherInfo", params("authCode", authCode, "requestCode", requestCode),
				MsgTypes.USER_REGISTER_CHECK_OTHER_INFO_SUCCESS, MsgTypes.USER_REGISTER_CHECK_OTHER_INFO_FAILED);
	}

	/** Checks an invite code before registering with it. */
	public static void checkInviteCode(Context context, Handler handler, String inviteCode) {
		request(context, handler, "checkInviteCode", params("inviteCode", inviteCode),
				MsgTypes.CHECK_INVITE_CODE_SUCCESS, MsgTypes.CHECK_INVITE_CODE_FAILED);
	}

	/** Looks up the house owner the property keeps for mobile and idNumber; answers ownerNo. */
	public static void checkPropertyHost(Context context, Handler handler, String mobile, String idNumber) {
		request(context, handler, "checkPropertyHost", params("mobile", mobile, "idNumber", idNumber),
				MsgTypes.CHECK_PROPERTY_HOST_SUCCESS, MsgTypes.CHECK_PROPERTY_HOST_FAILED);
	}

	/** Communities of a city (and region); all of them when cityName is empty. */
	public static void getCommListByCityName(Context context, Handler handler, String cityName, String region,
			String commType, String userNo) {
		requestList(context, handler, "getCommListByCityName",
				params("cityName", cityName, "region", region, "commType", commType, "userNo", userNo),
				MsgTypes.GET_COMM_LIST_BY_CITYNAME_SUCESS, MsgTypes.GET_COMM_LIST_BY_CITYNAME_FAIL, "dataList");
	}

	/** Property (community) info of commNo, as one map. */
	public static void getPropertyInfo(Context context, Handler handler, String commNo) {
		request(context, handler, "getPropertyInfo", params("commNo", commNo),
				MsgTypes.GET_PROPERTY_INFO_SUCCESS, MsgTypes.GET_PROPERTY_INFO_FAILED);
	}

	/** How one joins commNo: ownerAuth, authMsg, reqCodeAuth. */
	public static void checkAddCommunityType(Context context, Handler handler, String commNo) {
		request(context, handler, "checkAddCommunityType", params("commNo", commNo),
				MsgTypes.CHECK_ADD_COMMUNITY_TYPE_SUCCESS, MsgTypes.CHECK_ADD_COMMUNITY_TYPE_FAILED);
	}

	/** Asks to join commNo with the owner info and/or invite code; answers userType and realType. */
	public static void addCommunityCheck(Context context, Handler handler, String authInfo, String inviteCode,
			String commNo) {
		request(context, handler, "addCommunityCheck",
				params("userNo", Utils.getUserNo(context), "authInfo", authInfo, "inviteCode", inviteCode, "commNo", commNo),
				MsgTypes.ADD_COMMUNITY_CHECK_SUCCESS, MsgTypes.ADD_COMMUNITY_CHECK_FAILED);
	}

	/** Checks an invite code for a room; answers userType and realType. */
	public static void addRoomCheckInviteCode(Context context, Handler handler, String inviteCode, String commNo,
			String houseNo) {
		request(context, handler, "addRoomCheckInviteCode",
				params("userNo", Utils.getUserNo(context), "inviteCode", inviteCode, "commNo", commNo, "houseNo", houseNo),
				MsgTypes.ADDROOM_CHECK_INVITE_CODE_SUCCESS, MsgTypes.ADDROOM_CHECK_INVITE_CODE_FAILED);
	}

	/** Adds a room by the owner's mobile and id number; answers userType and realType. */
	public static void userAddRoom(Context context, Handler handler, String mobile, String idNumber, String commNo,
			String houseNo) {
		request(context, handler, "userAddRoom",
				params("userNo", Utils.getUserNo(context), "mobile", mobile, "idNumber", idNumber, "commNo", commNo,
						"houseNo", houseNo),
				MsgTypes.ADD_ROOM_SUCCESS, MsgTypes.ADD_ROOM_FAILED);
	}

	/** Reads ("read") or sets ("write") the default room/community; answers userType and realType. */
	public static void setUserDefalutRoom(Context context, Handler handler, String houseNo, String houseIsOpen,
			String commNo, String typeNo, String operType) {
		request(context, handler, "setUserDefalutRoom",
				params("userNo", Utils.getUserNo(context), "houseNo", houseNo, "houseIsOpen", houseIsOpen, "commNo", commNo,
						"typeNo", typeNo, "operType", operType),
				MsgTypes.SET_USER_DEFALUT_ROOM_SUCCESS, MsgTypes.SET_USER_DEFALUT_ROOM_FAIL);
	}

	/** The user's rooms and communities: houseIsOpen and the list "dataList". */
	public static void getUserRoomList(Context context, Handler handler) {
		request(context, handler, "getUserRoomList", params("userNo", Utils.getUserNo(context)),
				MsgTypes.GET_USER_ROOM_LIST_SUCCESS, MsgTypes.GET_USER_ROOM_LIST_FAIL, "dataList");
	}

	/** Deletes one of the user's rooms; answers the userType and realType now shown. */
	public static void deleteUserRoom(Context context, Handler handler, String houseNo, String commNo) {
		request(context, handler, "deleteUserRoom",
				params("userNo", Utils.getUserNo(context), "houseNo", houseNo, "commNo", commNo),
				MsgTypes.DEL_USER_ROOM_SUCCESS, MsgTypes.DEL_USER_ROOM_FAIL);
	}

	/** The user's rooms of the default community: houseIsOpen and the list "dataList". */
	public static void getRoom(Context context, Handler handler, String userNo) {
		request(context, handler, "getRoom", params("userNo", userNo),
				MsgTypes.GET_USER_ROOM_SUCCESS, MsgTypes.GET_USER_ROOM_FAILED, "dataList");
	}

	/** Sets the default room and whether it is shown to others. */
	public static void updateRoom(Context context, Handler handler, String userNo, String houseNo, String houseIsOpen) {
		request(context, handler, "updateRoom", params("userNo", userNo, "houseNo", houseNo, "houseIsOpen", houseIsOpen),
				MsgTypes.UPDATE_USER_ROOM_SUCCESS, MsgTypes.UPDATE_USER_ROOM_FAILED);
	}

	/** Service types of the community (serviceNo, serviceName). */
	public static void getPropertyServiceTypes(Context context, Handler handler, String commNo) {
		requestList(context, handler, "getPropertyServiceTypes", params("commNo", commNo),
				MsgTypes.GET_PROPERTY_SERVICE_TYPES_SUCCESS, MsgTypes.GET_PROPERTY_SERVICE_TYPES_FAILED, "dataList");
	}

	/** The user's service tasks: the newest page when minTime is empty, else the page before minTime. */
	public static void getPeopleServiceTask(Context context, Handler handler, String minTime) {
		boolean newest = minTime == null || minTime.length() == 0;
		requestList(context, handler, "getPeopleServiceTask",
				params("userNo", Utils.getUserNo(context), "commNo", Utils.getCommNo(context), "minTime", minTime),
				newest ? MsgTypes.GET_NEW_PROPERTY_SERVICES_SUCCESS : MsgTypes.GET_HISTORY_PROPERTY_SERVICES_SUCCESS,
				newest ? MsgTypes.GET_NEW_PROPERTY_SERVICES_FAILED : MsgTypes.GET_HISTORY_PROPERTY_SERVICES_FAILED,
				"dataList");
	}

	/** One service task, as one map. */
	public static void getPropertyServiceInfo(Context context, Handler handler, String taskNo) {
		request(context, handler, "getPropertyServiceInfo", params("taskNo", taskNo),
				MsgTypes.GET_PROPERTY_SERVICE_INFO_SUCCESS, MsgTypes.GET_PROPERTY_SERVICE_INFO_FAILED);
	}

	/** Submits a service request; pics are hex images, each voice goes as its file in hex with its duration. */
	public static void addPropertyService(Context context, Handler handler, String commNo, String userNo,
			String serviceNo, String roomNum, String contentDesc, List<String> pics, List<Map<String, String>> voices) {
		List<Map<String, String>> voiceList = new ArrayList<Map<String, String>>();
		if (voices != null) {
			for (Map<String, String> voice : voices) {
				Map<String, String> item = new HashMap<String, String>();
				try {
					item.put("voice", Utils.file2Hex(voice.get("path")));
				} catch (IOException e) {
					reply(handler, MsgTypes.ADD_PROPERTY_SERVICE_FAILED, e.getMessage());
					return;
				}
				item.put("voiceTime", voice.get("duration"));
				voiceList.add(item);
			}
		}
		request(context, handler, "addPropertyService",
				params("commNo", commNo, "userNo", userNo, "serviceNo", serviceNo, "roomNum", roomNum,
						"contentDesc", contentDesc, "pics", pics, "voices", voiceList),
				MsgTypes.ADD_PROPERTY_SERVICE_SUCCESS, MsgTypes.ADD_PROPERTY_SERVICE_FAILED);
	}

	/** Phone groups of the community (groupNo, groupName). */
	public static void getPhonesType(Context context, Handler handler, String commNo) {
		requestList(context, handler, "getPhonesType", params("commNo", commNo),
				MsgTypes.GET_PROPERTY_PHONES_TYPE_SUCCESS, MsgTypes.GET_PROPERTY_PHONES_TYPE_FAILED, "dataList");
	}

	/** Phones of one group (name, phone). */
	public static void getPropertyPhones(Context context, Handler handler, String commNo, String groupNo) {
		requestList(context, handler, "getPropertyPhones", params("commNo", commNo, "groupNo", groupNo),
				MsgTypes.GET_PROPERTY_PHONES_SUCCESS, MsgTypes.GET_PROPERTY_PHONES_FAILED, "dataList");
	}

	/** The user's delivery addresses (addressNo, name, mobile, address). */
	public static void getUserAddresses(Context context, Handler handler, String userNo) {
		requestList(context, handler, "getUserAddresses", params("userNo", userNo),
				MsgTypes.GET_USER_ADDRESSES_SUCCESS, MsgTypes.GET_USER_ADDRESSES_FAILED, "dataList");
	}

	/** Adds a delivery address; answers its addressNo. */
	public static void addAddress(Context context, Handler handler, String userNo, String address, String mobile,
			String name) {
		request(context, handler, "addAddress",
				params("userNo", userNo, "address", address, "mobile", mobile, "name", name),
				MsgTypes.ADD_ADDRESS_SUCCESS, MsgTypes.ADD_ADDRESS_FAILED);
	}

	/** Changes a delivery address. */
	public static void modifyAddress(Context context, Handler handler, String addressNo, String address, String mobile,
			String name) {
		request(context, handler, "modifyAddress",
				params("userNo", Utils.getUserNo(context), "addressNo", addressNo, "address", address, "mobile", mobile,
						"name", name),
				MsgTypes.MODIFY_ADDRESS_SUCCESS, MsgTypes.MODIFY_ADDRESS_FAILED);
	}

	/** Deletes a delivery address. */
	public static void deleteAddressInfoByNo(Context context, Handler handler, String addressNo) {
		request(context, handler, "deleteAddressInfoByNo", params("userNo", Utils.getUserNo(context), "addressNo", addressNo),
				MsgTypes.DEL_ADDRESS_INFO_SUCCESS, MsgTypes.DEL_ADDRESS_INFO_FAILED);
	}

	/** Publishes an activity post; images are server paths, voices maps with path and duration. */
	public static void addActPost(Context context, Handler handler, String userNo, String commNo, String actType,
			String startTime, String endTime, String limitSignup, String address, String content, List<String> images,
			List<Map<String, String>> voices) {
		request(context, handler, "addActPost", params("userNo", userNo, "commNo", commNo, "actType", actType,
				"startTime", startTime, "endTime", endTime, "limitSignup", limitSignup, "address", address,
				"content", content, "images", images, "voices", voices),
				MsgTypes.ADD_ACT_POST_SUCCESS, MsgTypes.ADD_ACT_POST_FAIL);
	}

	/** Publishes a help (type 0) or share (type 7) post. */
	public static void addHelpOrShare(Context context, Handler handler, String userNo, String commNo, String title,
			String content, List<String> images, List<Map<String, String>> voices, String type) {
		request(context, handler, "addHelpOrShare", params("userNo", userNo, "commNo", commNo, "title", title,
				"content", content, "images", images, "voices", voices, "type", type),
				MsgTypes.ADD_HELP_SUCCESS, MsgTypes.ADD_HELP_FAILED);
	}

	/** Forwards post no to the neighbours, with the user's words. */
	public static void addZhuanfaPost(Context context, Handler handler, String content, String no) {
		request(context, handler, "addZhuanfaPost", params("userNo", Utils.getUserNo(context),
				"commNo", Utils.getCommNo(context), "content", content, "no", no),
				MsgTypes.ADD_ZHUANFA_POST_SUCCESS, MsgTypes.ADD_ZHUANFA_POST_FAILED);
	}

	/** Deletes one's own post. */
	public static void deleteMyPostByNo(Context context, Handler handler, String bbsNo) {
		request(context, handler, "deleteMyPostByNo", params("userNo", Utils.getUserNo(context), "bbsNo", bbsNo),
				MsgTypes.DELETE_MY_POST_SUCCESS, MsgTypes.DELETE_MY_POST_FAIL);
	}

	/** Deletes a reply (comment) of a post. */
	public static void deleteReply(Context context, Handler handler, String replyNo) {
		request(context, handler, "deleteReply", params("userNo", Utils.getUserNo(context), "replyNo", replyNo),
				MsgTypes.DELETE_REPLY_SUCCESS, MsgTypes.DELETE_REPLY_FAILED);
	}

	/** Who signed up for an activity post: count and the list "activitySignUpVOs". */
	public static void getJoinActPeopleList(Context context, Handler handler, String bbsNo) {
		request(context, handler, "getJoinActPeopleList", params("bbsNo", bbsNo),
				MsgTypes.GET_JOIN_ACT_LIST_SUCCESS, MsgTypes.GET_JOIN_ACT_LIST_FAIL, "activitySignUpVOs");
	}

	/** How many users joined by the user's invites (totalRows). */
	public static void getMyInviteCount(Context context, Handler handler) {
		request(context, handler, "getMyInviteCount", params("userNo", Utils.getUserNo(context)),
				MsgTypes.GET_MY_INVITE_COUNT_SUCCESS, MsgTypes.GET_MY_INVITE_COUNT_FAIL);
	}

	/** The users one invited, limit of them after createTime lastTime; first page when lastTime is empty. */
	public static void getMyInviteList(Context context, Handler handler, String lastTime, String limit) {
		boolean first = TextUtils.isEmpty(lastTime);
		requestList(context, handler, "getMyInviteList",
				params("userNo", Utils.getUserNo(context), "lastTime", lastTime, "limit", limit),
				first ? MsgTypes.GET_MY_INVITE_NEW_LIST_SUCCESS : MsgTypes.GET_MY_INVITE_MORE_LIST_SUCCESS,
				first ? MsgTypes.GET_MY_INVITE_NEW_LIST_FAIL : MsgTypes.GET_MY_INVITE_MORE_LIST_FAIL, "dataList");
	}

	/** One red envelope (ticket) of the user, as one map. */
	public static void getMyRedDetail(Context context, Handler handler, String ticketNo) {
		request(context, handler, "getMyRedDetail", params("userNo", Utils.getUserNo(context), "ticketNo", ticketNo),
				MsgTypes.GET_MY_RED_SUCESS, MsgTypes.GET_MY_RED_FAILED);
	}

	/** Replies to the user's posts and comments, limit of them before lastTime; newest when lastTime is empty. */
	public static void getMyReplies(Context context, Handler handler, String userNo, String lastTime, int limit) {
		boolean first = TextUtils.isEmpty(lastTime);
		requestList(context, handler, "getMyReplies", params("userNo", userNo, "lastTime", lastTime, "limit", limit),
				first ? MsgTypes.GET_NEW_MY_REPLIES_SUCCESS : MsgTypes.GET_HISTORY_MY_REPLIES_SUCCESS,
				first ? MsgTypes.GET_NEW_MY_REPLIES_FAILED : MsgTypes.GET_HISTORY_MY_REPLIES_FAILED, "dataList");
	}

	/** Neighbour posts of one type, limit of them before lastTime; newest when lastTime is empty. */
	public static void getNeighborPostsByType(Context context, Handler handler, String commNo, String lastTime,
			int limit, String type) {
		boolean first = TextUtils.isEmpty(lastTime);
		requestList(context, handler, "getNeighborPostsByType", params("userNo", Utils.getUserNo(context),
				"commNo", commNo, "lastTime", lastTime, "limit", limit, "type", type),
				first ? MsgTypes.GET_NEW_NEIGHBOR_POSTS_SUCCESS : MsgTypes.GET_HISTORY_NEIGHBOR_POSTS_SUCCESS,
				first ? MsgTypes.GET_NEW_NEIGHBOR_POSTS_FAILED : MsgTypes.GET_HISTORY_NEIGHBOR_POSTS_FAILED, "dataList");
	}

	/** The user's chats (last message of each), limit of them before sendTime lastTime. */
	public static void getP2pChats(Context context, Handler handler, String userNo, String lastTime, int limit) {
		boolean first = TextUtils.isEmpty(lastTime);
		requestList(context, handler, "getP2pChats", params("userNo", userNo, "lastTime", lastTime, "limit", limit),
				first ? MsgTypes.GET_NEW_P2P_CHATS_SUCCESS : MsgTypes.GET_HISTORY_P2P_CHATS_SUCCESS,
				first ? MsgTypes.GET_NEW_P2P_CHATS_FAILED : MsgTypes.GET_HISTORY_P2P_CHATS_FAILED, "dataList");
	}

	/** Messages between userNo and friendNo, limit of them sent before earlyTime; the latest when it is empty. */
	public static void getP2pMsgs(Context context, Handler handler, String userNo, String friendNo, String earlyTime,
			int limit) {
		requestList(context, handler, "getP2pMsgs",
				params("userNo", userNo, "friendNo", friendNo, "earlyTime", earlyTime, "limit", limit),
				MsgTypes.GET_HISTORY_P2P_MSGS_SUCCESS, MsgTypes.GET_HISTORY_P2P_MSGS_FAILED, "dataList");
	}

	/** A post with its author, images (image1..8) and voices (voice1..10, voiceTime1..10), as one map. */
	public static void getPostDetail(Context context, Handler handler, String bbsNo) {
		request(context, handler, "getPostDetail", params("userNo", Utils.getUserNo(context), "bbsNo", bbsNo),
				MsgTypes.GET_POST_DETAIL_SUCCESS, MsgTypes.GET_POST_DETAIL_FAILED);
	}

	/** The users who liked a post. */
	public static void getPostGreatList(Context context, Handler handler, String bbsNo) {
		requestList(context, handler, "getPostGreatList", params("bbsNo", bbsNo),
				MsgTypes.GET_POST_GREAT_LIST_SUCCESS, MsgTypes.GET_POST_GREAT_LIST_FAILED, "dataList");
	}

	/** Replies of a post, limit of them after the reply (lastTime, lastNo); the first page when lastTime is empty. */
	public static void getPostReplies(Context context, Handler handler, String bbsNo, String lastTime, String lastNo,
			int limit) {
		boolean first = TextUtils.isEmpty(lastTime);
		requestList(context, handler, "getPostReplies",
				params("bbsNo", bbsNo, "lastTime", lastTime, "lastNo", lastNo, "limit", limit),
				first ? MsgTypes.GET_NEW_POST_REPLIES_SUCCESS : MsgTypes.GET_HISTORY_POST_REPLIES_SUCCESS,
				first ? MsgTypes.GET_NEW_POST_REPLIES_FAILED : MsgTypes.GET_HISTORY_POST_REPLIES_FAILED, "dataList");
	}

	/** One offer, as one map. */
	public static void getPreferentialInfoDetail(Context context, Handler handler, String no) {
		request(context, handler, "getPreferentialInfoDetail", params("no", no),
				MsgTypes.GET_PREFERENTIAL_INFO_DETAIL_SUCCESS, MsgTypes.GET_PREFERENTIAL_INFO_DETAIL_FAILED);
	}

	/** Offers of the community by the chosen states ("1"/"0"), after createTime flag; first page when flag is empty. */
	public static void getPreferentialInfoList(Context context, Handler handler, String flag, String isAll,
			String going, String unstart, String ended, String byEndTime, String moreComm) {
		boolean first = TextUtils.isEmpty(flag);
		requestList(context, handler, "getPreferentialInfoList", params("userNo", Utils.getUserNo(context),
				"commNo", Utils.getCommNo(context), "flag", flag, "isAll", isAll, "going", going, "unstart", unstart,
				"ended", ended, "byEndTime", byEndTime, "moreComm", moreComm, "limit", 10),
				first ? MsgTypes.GET_PREFERENTIAL_INFO_LIST_SUCCESS : MsgTypes.GET_PREFERENTIAL_INFO_MORE_LIST_SUCCESS,
				first ? MsgTypes.GET_PREFERENTIAL_INFO_LIST_FAILED : MsgTypes.GET_PREFERENTIAL_INFO_MORE_LIST_FAILED,
				"dataList");
	}

	/** How many replies a post has (listCount). */
	public static void getReplyCount(Context context, Handler handler, String bbsNo) {
		request(context, handler, "getReplyCount", params("bbsNo", bbsNo),
				MsgTypes.GET_REPLY_COUNT_SUCCESS, MsgTypes.GET_REPLY_COUNT_FAILED);
	}

	/** The reward rules of inviting. */
	public static void getRewardRuleList(Context context, Handler handler) {
		requestList(context, handler, "getRewardRuleList", params("userNo", Utils.getUserNo(context),
				"commNo", Utils.getCommNo(context)), MsgTypes.GET_REWARD_RULE_SUCCESS, MsgTypes.GET_REWARD_RULE_FAIL,
				"dataList");
	}

	/** Notices of the communities commNos ("A,B"), from row startRows: "dataList" and the next "startRows". */
	public static void getTopNoticeList(Context context, Handler handler, String userNo, String commNos,
			String startRows, String limit) {
		boolean first = TextUtils.isEmpty(startRows);
		request(context, handler, "getTopNoticeList",
				params("userNo", userNo, "commNos", commNos, "startRows", startRows, "limit", limit),
				first ? MsgTypes.GET_NEW_TOP_NOTICE_LIST_SUCESS : MsgTypes.GET_MORE_TOP_NOTICE_LIST_SUCESS,
				first ? MsgTypes.GET_NEW_TOP_NOTICE_LIST_FAIL : MsgTypes.GET_MORE_TOP_NOTICE_LIST_FAIL, "dataList");
	}

	/** Posts of one user, limit of them before lastTime; newest when lastTime is empty. */
	public static void getUserPosts(Context context, Handler handler, String userNo, String lastTime, int limit) {
		boolean first = TextUtils.isEmpty(lastTime);
		requestList(context, handler, "getUserPosts", params("userNo", userNo, "lastTime", lastTime, "limit", limit,
				"sessionUserNo", Utils.getUserNo(context)),
				first ? MsgTypes.GET_NEW_USER_POSTS_SUCCESS : MsgTypes.GET_HISTORY_USER_POSTS_SUCCESS,
				first ? MsgTypes.GET_NEW_USER_POSTS_FAILED : MsgTypes.GET_HISTORY_USER_POSTS_FAILED, "dataList");
	}

	/** Invites the owner of mobile as a member of the user's room, with the picture code. */
	public static void inviteMember(Context context, Handler handler, String userNo, String mobile, String relation,
			String tmpuuid, String ccode) {
		request(context, handler, "inviteMember", params("userNo", userNo, "commNo", Utils.getCommNo(context),
				"mobile", mobile, "relation", relation, "tmpuuid", tmpuuid, "ccode", ccode),
				MsgTypes.INVITE_MEMBER_SUCCESS, MsgTypes.INVITE_MEMBER_FAILED);
	}

	/** Replies to reply replyNo (of user replationNo) under post bbsNo. */
	public static void replyToReply(Context context, Handler handler, String bbsNo, String userNo, String replationNo,
			String replyNo, String content) {
		request(context, handler, "replyToReply", params("bbsNo", bbsNo, "userNo", userNo,
				"replationNo", replationNo, "replyNo", replyNo, "content", content),
				MsgTypes.REPLY_TO_REPLY_SUCCESS, MsgTypes.REPLY_TO_REPLY_FAILED);
	}

	/** Posts matching content, limit of them from start ("0" first): "dataList" and the next start "end". */
	public static void searchPostByInput(Context context, Handler handler, String start, String content, String limit) {
		boolean first = "0".equals(start);
		request(context, handler, "searchPostByInput", params("userNo", Utils.getUserNo(context),
				"commNo", Utils.getCommNo(context), "start", start, "content", content, "limit", limit),
				first ? MsgTypes.SEARCH_POST_SUCCESS : MsgTypes.SEARCH_POST_MORE_SUCCESS,
				first ? MsgTypes.SEARCH_POST_FAIL : MsgTypes.SEARCH_POST_MORE_FAIL, "dataList");
	}

	/**
	 * Sends a chat message: contentType 1 text, 2 picture (hex), 3 voice (hex, duration in seconds),
	 * 4 red envelope (its number).
	 */
	public static void sendMsg(Context context, Handler handler, String userNo, String receiverNo, String content,
			int contentType, int duration) {
		int okWhat = MsgTypes.SEND_P2P_MSG_IMG_SUCCESS;
		if (contentType == 1) {
			okWhat = MsgTypes.SEND_P2P_MSG_TEXT_SUCCESS;
		} else if (contentType == 3) {
			okWhat = MsgTypes.SEND_P2P_MSG_VOICE_SUCCESS;
		}
		request(context, handler, "sendMsg", params("userNo", userNo, "receiverNo", receiverNo, "content", content,
				"contentType", contentType, "duration", duration), okWhat, okWhat + 1);
	}

	/** Sends post postNo to the chat partners receiverNos ("A,B"). */
	public static void sendPostToUsers(Context context, Handler handler, String userNo, String receiverNos,
			String postNo) {
		request(context, handler, "sendPostToUsers",
				params("userNo", userNo, "receiverNos", receiverNos, "postNo", postNo),
				MsgTypes.SEND_POST_TO_USERS_SUCCESS, MsgTypes.SEND_POST_TO_USERS_FAILED);
	}

	/** Marks a notice as read by the user. */
	public static void updateReadNoticeStatus(Context context, Handler handler, String noticeNo) {
		request(context, handler, "updateReadNoticeStatus", params("userNo", Utils.getUserNo(context),
				"noticeNo", noticeNo), MsgTypes.UPDATE_READ_NOTICE_STATUS_SUCCESS, MsgTypes.UPDATE_READ_NOTICE_STATUS_FAILED);
	}

	/**
	 * Uploads voice files as the parts file0, file1...; the handler gets the responseData (with
	 * "dataList" of the server paths, in the order sent) as a JSONObject.
	 */
	public static void uploadVoiceFiles(final Context context, final Handler handler, final List<String> paths) {
		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> files = new LinkedHashMap<String, String>();
					for (int i = 0; i < paths.size(); i++) {
						files.put("file" + i, paths.get(i));
					}
					Map<String, String> query = new HashMap<String, String>();
					query.put("userNo", Utils.getUserNo(context));
					HttpSession session = new HttpSession(-1, -1);
					answer(handler, session.readContent(session.upload(url(context, "uploadVoiceFiles"), files, query, 0)),
							true, MsgTypes.UPLOAD_VOICE_FILE_SUCCESS, MsgTypes.UPLOAD_VOICE_FILE_FAILED, null, JSON, null);
				} catch (Exception e) {
					// no answer of the server
					reply(handler, MsgTypes.UPLOAD_VOICE_FILE_FAILED, NET_ERROR);
				}
			}
		}.start();
	}

	/** Records that userNo viewed the post. */
	public static void viewPost(Context context, Handler handler, String userNo, String bbsNo) {
		request(context, handler, "viewPost", params("userNo", userNo, "bbsNo", bbsNo),
				MsgTypes.VIEW_POST_SUCCESS, MsgTypes.VIEW_POST_FAILED);
	}

	/** Publishes a car-share post. */
	public static void addShareCar(Context context, Handler handler, String commNo, String userNo, String startTime,
			String startPoint, String endPoint, String content, int type) {
		request(context, handler, "addShareCar", params("commNo", commNo, "userNo", userNo, "startTime", startTime,
				"startPoint", startPoint, "endPoint", endPoint, "content", content, "type", type),
				MsgTypes.ADD_SHARE_CAR_SUCCESS, MsgTypes.ADD_SHARE_CAR_FAILED);
	}

	/** Shares a goods (type 11) or a shop (type 12) to a community. */
	public static void addShareShopOrGoodsPost(Context context, Handler handler, String content, String no, String type,
			String commNo, String shopNo) {
		request(context, handler, "addShareShopOrGoodsPost", params("content", content, "no", no, "type", type,
				"commNo", commNo, "shopNo", shopNo),
				MsgTypes.ADD_ZHUANFA_POST_SUCCESS, MsgTypes.ADD_ZHUANFA_POST_FAILED);
	}

	/** Asks the merchant to cancel an order. */
	public static void applyCancelOrder(Context context, Handler handler, String orderNo, String status,
			String operateType, String cancelReason, String orderType) {
		request(context, handler, "applyCancelOrder", params("orderNo", orderNo, "status", status,
				"operateType", operateType, "cancelReason", cancelReason, "orderType", orderType),
				MsgTypes.APPLY_CANCEL_ORDER_SUCCESS, MsgTypes.APPLY_CANCEL_ORDER_FAILED);
	}

	/** Cancels an order. */
	public static void cancelOrder(Context context, Handler handler, String orderNo, String status,
			String operateType, String cancelReason, String orderType) {
		request(context, handler, "cancelOrder", params("orderNo", orderNo, "status", status,
				"operateType", operateType, "cancelReason", cancelReason, "orderType", orderType),
				MsgTypes.CANCEL_ORDER_SUCCESS, MsgTypes.CANCEL_ORDER_FAILED);
	}

	/** Online payment result of an order (subStatus). */
	public static void checkOnlinePayRes(Context context, Handler handler, String orderNo) {
		request(context, handler, "checkOnlinePayRes", params("orderNo", orderNo),
				MsgTypes.CHECK_ONLINEPAY_RES_SUCCESS, MsgTypes.CHECK_ONLINEPAY_RES_FAILED);
	}

	/** Whether the user may exchange this goods; a refusal hands over the server's message. */
	public static void checkUserAndGoodsData(Context context, Handler handler, String goodsNo) {
		request(context, handler, "checkUserAndGoodsData", params("userNo", Utils.getUserNo(context), "goodsNo", goodsNo),
				MsgTypes.CHECK_USER_AND_GOODS_DATA_SUCCESS, MsgTypes.CHECK_USER_AND_GOODS_DATA_FAILED);
	}

	/** Confirms receipt of an order. */
	public static void confirmGetGoods(Context context, Handler handler, String orderNo, String orderType) {
		request(context, handler, "confirmGetGoods", params("orderNo", orderNo, "orderType", orderType),
				MsgTypes.CONFIRM_GET_GOODS_SUCCESS, MsgTypes.CONFIRM_GET_GOODS_FAILED);
	}

	/** Places an order; success hands over orderNo, payType, payAmt and shopNo. */
	public static void confirmOrder(Context context, Handler handler, String userNo, String goodsAmt, String goods,
			String payWay, String couponId, String couponAmt, String exchangeGoodsNo, String shopNo, String mobile,
			String receiver, String address, String deliveTime, String serviceTime, String payStatus, String payAmt,
			String ticketNo, String ticketAmt, String remark, String actNo, String goodsTotalAmt,
			String shopDiscountAmt, String totalAmt, String deliveryAmt) {
		request(context, handler, "confirmOrder", params("userNo", userNo, "goodsAmt", goodsAmt, "goods", goods,
				"payWay", payWay, "couponId", couponId, "couponAmt", couponAmt, "exchangeGoodsNo", exchangeGoodsNo,
				"shopNo", shopNo, "mobile", mobile, "receiver", receiver, "address", address,
				"deliveTime", deliveTime, "serviceTime", serviceTime, "payStatus", payStatus, "payAmt", payAmt,
				"ticketNo", ticketNo, "ticketAmt", ticketAmt, "remark", remark, "actNo", actNo,
				"goodsTotalAmt", goodsTotalAmt, "shopDiscountAmt", shopDiscountAmt, "totalAmt", totalAmt,
				"deliveryAmt", deliveryAmt), MsgTypes.CONFRIM_ORDER_SUCCESS, MsgTypes.CONFRIM_ORDER_FAIL);
	}

	/** Pay tickets the user can use for a fee. */
	public static void getCanUsePayTicketList(Context context, Handler handler, String educationalId) {
		requestList(context, handler, "getCanUsePayTicketList", params("userNo", Utils.getUserNo(context),
				"educationalId", educationalId),
				MsgTypes.GET_CAN_USE_PAY_TICKET_LIST_SUCCESS, MsgTypes.GET_CAN_USE_PAY_TICKET_LIST_FAILED, "dataList");
	}

	/** Stock left of the cart goods: dataList holds the counts, comma separated, in goodsNos order. */
	public static void getCartGoodsRemainingNum(Context context, Handler handler, String goodsNos) {
		requestJson(context, handler, "getCartGoodsRemainingNum", params("goodsNos", goodsNos),
				MsgTypes.GET_CART_GOODS_REMAINING_NUM_SUCCESS, MsgTypes.GET_CART_GOODS_REMAINING_NUM_FAILED);
	}

	/** The user's default delivery address. */
	public static void getDefaultAddress(Context context, Handler handler, String userNo, String account) {
		request(context, handler, "getDefaultAddress", params("userNo", userNo, "account", account),
				MsgTypes.GET_USER_DEFAULT_ADDRESS_SUCCESS, MsgTypes.GET_USER_DEFAULT_ADDRESS_FAILED);
	}

	/** Goods by number (the gifts of an activity). */
	public static void getGoods(Context context, Handler handler, String shopNo, String goodsNos) {
		requestList(context, handler, "getGoods", params("shopNo", shopNo, "goodsNos", goodsNos),
				MsgTypes.GET_GIFT_SUCCESS, MsgTypes.GET_GIFT_FAILED, "dataList");
	}

	/** Which pay ways the merchant takes. */
	public static void getMerchantsPayConfig(Context context, Handler handler, String shopNo) {
		request(context, handler, "getMerchantsPayConfig", params("shopNo", shopNo),
				MsgTypes.GET_MERCHANTS_PAYCONFIG_SUCESS, MsgTypes.GET_MERCHANTS_PAYCONFIG_FAIL);
	}

	/** Order detail, its goods under dataList. */
	public static void getOrderDetail(Context context, Handler handler, String orderNo) {
		request(context, handler, "getOrderDetail", params("orderNo", orderNo),
				MsgTypes.GET_ORDER_DETAIL_SUCCESS, MsgTypes.GET_ORDER_DETAIL_FAILED, "dataList");
	}

	/** Minutes left to pay an order (times). */
	public static void getOrderPayTime(Context context, Handler handler, String orderNo) {
		request(context, handler, "getOrderPayTime", params("orderNo", orderNo),
				MsgTypes.GET_ORDER_PAYTIME_SUCCESS, MsgTypes.GET_ORDER_PAYTIME_FAILED);
	}

	/** Orders by status: an empty submitTime asks for the first page, else the page after it. */
	public static void getOrdersByStatus(Context context, Handler handler, String userNo, int status, String submitTime,
			int limit) {
		boolean first = TextUtils.isEmpty(submitTime);
		requestList(context, handler, "getOrdersByStatus", params("userNo", userNo, "status", status,
				"submitTime", submitTime, "limit", limit),
				first ? MsgTypes.GET_NEW_ORDER_LIST_SUCCESS : MsgTypes.GET_HISTORY_ORDER_LIST_SUCCESS,
				first ? MsgTypes.GET_NEW_ORDER_LIST_FAILED : MsgTypes.GET_HISTORY_ORDER_LIST_FAILED, "dataList");
	}

	/** Red envelopes the user can use in a shop. */
	public static void getRedList(Context context, Handler handler, String shopNo, String userNo) {
		requestList(context, handler, "getRedList", params("shopNo", shopNo, "userNo", userNo),
				MsgTypes.GET_RED_LIST_SUCCESS, MsgTypes.GET_RED_LIST_FAILED, "dataList");
	}

	/**
	 * A shop's goods (dataList) and its activity. sortType 1 price, 2 sales; page 1 is a refresh,
	 * later pages load more.
	 */
	public static void getShopGoods(Context context, Handler handler, String shopNo, int limit, int sortType,
			int sortOrder, int page) {
		boolean first = page <= 1;
		request(context, handler, "getShopGoods", params("shopNo", shopNo, "limit", limit, "sortType", sortType,
				"sortOrder", sortOrder, "page", page),
				first ? MsgTypes.GET_NEW_SHOP_GOODS_SUCCESS : MsgTypes.GET_HISTORY_SHOP_GOODS_SUCCESS,
				first ? MsgTypes.GET_NEW_SHOP_GOODS_FAILED : MsgTypes.GET_HISTORY_SHOP_GOODS_FAILED, "dataList");
	}

	/** Coupons usable for an order. */
	public static void getUseGoodsConpon(Context context, Handler handler, String shopNo, String goodsNos,
			String userNo, String payWay, String goodsType) {
		requestList(context, handler, "getUseGoodsConpon", params("shopNo", shopNo, "goodsNos", goodsNos,
				"userNo", userNo, "payWay", payWay, "goodsType", goodsType),
				MsgTypes.ADD_ORDER_GET_COUPON_SUCCESS, MsgTypes.ADD_ORDER_GET_COUPON_FAIL, "dataList");
	}

	/** Reviews of a goods: an empty no asks for the first page, else the page after that review. */
	public static void queryGoodsEvaluateList(Context context, Handler handler, String goodsNo, String no,
			String pageSize) {
		boolean first = TextUtils.isEmpty(no);
		requestList(context, handler, "queryGoodsEvaluateList", params("goodsNo", goodsNo, "no", no,
				"pageSize", pageSize),
				first ? MsgTypes.GOODS_EVALUATE_LIST_MSG_SUCCESS : MsgTypes.GOODS_MORE_EVALUATE_LIST_MSG_SUCCESS,
				first ? MsgTypes.GOODS_EVALUATE_LIST_MSG_FAILED : MsgTypes.GOODS_MORE_EVALUATE_LIST_MSG_FAILED,
				"dataList");
	}

	/** Promotion detail of a goods (goodsDiscountVO, goodsImage). */
	public static void queryGoodsSaleDetail(Context context, Handler handler, String saleType, String no,
			String isAll) {
		requestJson(context, handler, "queryGoodsSaleDetail", params("saleType", saleType, "no", no, "isAll", isAll),
				MsgTypes.GOODS_SALE_DETAIL_MSG_SUCCESS, MsgTypes.GOODS_SALE_DETAIL_MSG_FAILED);
	}

	/** Reviews of an order (list). */
	public static void queryOrderEvaluateList(Context context, Handler handler, String orderNo, String no) {
		requestJson(context, handler, "queryOrderEvaluateList", params("orderNo", orderNo, "no", no),
				MsgTypes.ORDER_EVALUATE_LIST_MSG_SUCCESS, MsgTypes.ORDER_EVALUATE_LIST_MSG_FAILED);
	}

	/** The goods of an order and whether each is reviewed (dataList). */
	public static void queryOrderGoodsEvaluateInfo(Context context, Handler handler, String orderNo) {
		requestJson(context, handler, "queryOrderGoodsEvaluateInfo", params("orderNo", orderNo),
				MsgTypes.GOODS_EVALUATE_DETAIL_MSG_SUCCESS, MsgTypes.GOODS_EVALUATE_DETAIL_MSG_FAILED);
	}

	/** Submits reviews; resultData is a JSON array of them. */
	public static void submitComment(Context context, Handler handler, String resultData) {
		request(context, handler, "submitComment", params("resultData", resultData),
				MsgTypes.SUBMIT_COMMENT_MSG_SUCCESS, MsgTypes.SUBMIT_COMMENT_MSG_FAILED);
	}

	/** 卡券详情: the ticket with the goods/shops it is for (dataList). */
	public static void getMyTicketDetail(Context context, Handler handler, String id) {
		request(context, handler, "getMyTicketDetail", params("id", id),
				MsgTypes.GET_MY_TICKET_DETAIL_SUCCESS, MsgTypes.GET_MY_TICKET_DETAIL_FAILED, "dataList");
	}

	/** 缴费券详情: the ticket with the institutions it is for (dataList). */
	public static void getMyPayTicketDetail(Context context, Handler handler, String id) {
		request(context, handler, "getMyPayTicketDetail", params("id", id),
				MsgTypes.GET_MY_TICKET_DETAIL_SUCCESS, MsgTypes.GET_MY_TICKET_DETAIL_FAILED, "dataList");
	}

	/** 电子券列表: the data object (with its dataList array) as it came. */
	public static void getElectronTicketList(Context context, Handler handler, String pageNum, String status) {
		requestJson(context, handler, "getElectronTicketList", params("pageNum", pageNum, "status", status),
				MsgTypes.GET_ELECTRON_TICKETLIST_SUCCESS, MsgTypes.GET_ELECTRON_TICKETLIST_FAILED);
	}

	/** 电子券详情: the data object (couponInfo, shopInfoVO) as it came. */
	public static void getElectronTicketDetail(Context context, Handler handler, String ticketNo) {
		requestJson(context, handler, "getElectronTicketDetail", params("ticketNo", ticketNo),
				MsgTypes.GET_ELECTRON_TICKET_SUCCESS, MsgTypes.GET_ELECTRON_TICKET_FAILED);
	}

	/** 飘飘列表: page 1 answers as a new list, later pages as more. */
	public static void getPiaoPiaoList(Context context, Handler handler, String curPage, String pageSize,
			String sortField, String sort, String keyword) {
		boolean first = "1".equals(curPage);
		request(context, handler, "getPiaoPiaoList",
				params("curPage", curPage, "pageSize", pageSize, "sortField", sortField, "sort", sort, "keyword", keyword),
				first ? MsgTypes.GET_NEW_PIAOPIAO_LIST_SUCCESS : MsgTypes.GET_MORE_PIAOPIAO_LIST_SUCCESS,
				first ? MsgTypes.GET_NEW_PIAOPIAO_LIST_FAILED : MsgTypes.GET_MORE_PIAOPIAO_LIST_FAILED, "dataList");
	}

	/** 储值卡列表 */
	public static void getValueCardList(Context context, Handler handler, String status, String pageNum,
			String sort, String sortField) {
		requestList(context, handler, "getValueCardList",
				params("status", status, "pageNum", pageNum, "sort", sort, "sortField", sortField),
				MsgTypes.GET_VALUE_CARDTLIST_SUCCESS, MsgTypes.GET_VALUE_CARDTLIST__FAILED, "dataList");
	}

	/** 储值卡详情 */
	public static void getValueCardDetail(Context context, Handler handler, String cardId) {
		request(context, handler, "getValueCardDetail", params("cardId", cardId),
				MsgTypes.GET_VALUE_CARDT_DETAILS_SUCCESS, MsgTypes.GET_VALUE_CARDT_DETAILS__FAILED);
	}

	/** 储值卡消费记录 */
	public static void getConsumeRecord(Context context, Handler handler, String cardNum, String pageNum) {
		request(context, handler, "getConsumeRecord", params("cardNum", cardNum, "pageNum", pageNum),
				MsgTypes.GET_CONSUME_RECORD_SUCCESS, MsgTypes.GET_CONSUME_RECORD_FAILED, "dataList");
	}

	/** 退卡; a refusal carries its rtnCode (777777 expired, 666666 wrong password). */
	public static void getQuitCard(Context context, Handler handler, String cardNum, String payPwd) {
		request(context, handler, "getQuitCard", params("cardNum", cardNum, "payPwd", payPwd),
				MsgTypes.GET_QUIT_CARD_SUCCESS, MsgTypes.GET_QUIT_CARD_FAILED);
	}

	/** 储值卡消费询价 */
	public static void getInquirePayMoney(Context context, Handler handler, String cardNum, String consumeAmt,
			String consumeCount) {
		request(context, handler, "getInquirePayMoney",
				params("cardNum", cardNum, "consumeAmt", consumeAmt, "consumeCount", consumeCount),
				MsgTypes.GET_INQUIRE_PAY_MONEY_SUCCESS, MsgTypes.GET_INQUIRE_PAY_MONEY_FAILED);
	}

	/** 储值卡确认支付; a refusal carries its rtnCode (777777 expired, 666666 wrong password). */
	public static void getAffirmPayCard(Context context, Handler handler, String payPwd, String useShopNo,
			String cardNum, String payAmt, String cardAmt, String consumeCardCount) {
		request(context, handler, "getAffirmPayCard",
				params("payPwd", payPwd, "useShopNo", useShopNo, "cardNum", cardNum, "payAmt", payAmt,
						"cardAmt", cardAmt, "consumeCardCount", consumeCardCount),
				MsgTypes.GET_AFFIRM_PAY_SUCCESS, MsgTypes.GET_AFFIRM_PAY_FAILED);
	}

	/** 储值卡在线支付结果查询 */
	public static void checkPayResValueCard(Context context, Handler handler, String orderNo) {
		request(context, handler, "checkPayResValueCard", params("orderNo", orderNo),
				MsgTypes.CHECK_ONLINEPAY_RES_SUCCESS, MsgTypes.CHECK_ONLINEPAY_RES_FAILED);
	}

	/** 取消储值卡的预订单 */
	public static void getCancelOrderTemporary(Context context, Handler handler, String orderNo) {
		request(context, handler, "getCancelOrderTemporary", params("orderNo", orderNo),
				MsgTypes.GET_CANCEL_ORDER_TEMPORARY_SUCCESS, MsgTypes.GET_CANCEL_ORDER_TEMPORARY_FAILED);
	}

	/** 我的会员卡: an empty curPage asks for the first page (new), any other for more. */
	public static void getMyMemberCardList(Context context, Handler handler, String pageSize, String curPage) {
		boolean first = TextUtils.isEmpty(curPage);
		requestJson(context, handler, "getMyMemberCardList", params("pageSize", pageSize, "curPage", curPage),
				first ? MsgTypes.GET_MY_MEMBER_CARD_LIST_NEW_SUCCESS : MsgTypes.GET_MY_MEMBER_CARD_LIST_MORE_SUCCESS,
				first ? MsgTypes.GET_MY_MEMBER_CARD_LIST_NEW_FAILED : MsgTypes.GET_MY_MEMBER_CARD_LIST_MORE_FAILED);
	}

	/** 可领取的会员卡: an empty pageNum asks for the first page (new), any other for more. */
	public static void getCanGetMemberCardList(Context context, Handler handler, String pageSize, String pageNum) {
		boolean first = TextUtils.isEmpty(pageNum);
		requestJson(context, handler, "getCanGetMemberCardList", params("pageSize", pageSize, "pageNum", pageNum),
				first ? MsgTypes.GET_MY_MEMBER_CARD_LIST_NEW_SUCCESS : MsgTypes.GET_MY_MEMBER_CARD_LIST_MORE_SUCCESS,
				first ? MsgTypes.GET_MY_MEMBER_CARD_LIST_NEW_FAILED : MsgTypes.GET_MY_MEMBER_CARD_LIST_MORE_FAILED);
	}

	/** 会员卡详情: the data object (memberUserInfo, memberLevelInfo) as it came. */
	public static void getMemberCardDetail(Context context, Handler handler, String id) {
		requestJson(context, handler, "getMemberCardDetail", params("id", id),
				MsgTypes.GET_MEMBER_CARD_DETAIL_SUCCESS, MsgTypes.GET_MEMBER_CARD_DETAIL_FAILED);
	}

	/** 领取会员卡; a refusal carries its rtnCode. */
	public static void getOneMemberCard(Context context, Handler handler, String id) {
		request(context, handler, "getOneMemberCard", params("id", id),
				MsgTypes.GET_ONE_MEMBER_CARD_SUCCESS, MsgTypes.GET_ONE_MEMBER_CARD_FAILED);
	}

	/** 删除会员卡 */
	public static void deleteOneMemberCard(Context context, Handler handler, String id) {
		request(context, handler, "deleteOneMemberCard", params("id", id),
				MsgTypes.DELETE_ONE_MEMBER_CARD_SUCCESS, MsgTypes.DELETE_ONE_MEMBER_CARD_FAILED);
	}

	/** 会员等级详情: the data object (with its dataList of levels) as it came. */
	public static void getVipGroupDetail(Context context, Handler handler, String levelArrayId) {
		requestJson(context, handler, "getVipGroupDetail", params("levelArrayId", levelArrayId),
				MsgTypes.GET_VIP_GROUP_DETAIL_SUCCESS, MsgTypes.GET_VIP_GROUP_DETAIL_FAILED);
	}

	/** 升级为社区会员, by invite code or by the phone left with the property. */
	public static void upgradeCommunity(Context context, Handler handler, String phone, String inviteCode,
			String commNo) {
		request(context, handler, "upgradeCommunity", params("phone", phone, "inviteCode", inviteCode, "commNo", commNo),
				MsgTypes.UPGRADE_COMMUNITY_SUCCESS, MsgTypes.UPGRADE_COMMUNITY_FAILED);
	}

	/** 加入社群 */
	public static void upgradeCommunitySheQun(Context context, Handler handler, String verifyCode,
			String inviteCode, String commNo) {
		request(context, handler, "upgradeCommunitySheQun",
				params("verifyCode", verifyCode, "inviteCode", inviteCode, "commNo", commNo),
				MsgTypes.UPGRADE_COMMUNITY_SHEQUN_SUCCESS, MsgTypes.UPGRADE_COMMUNITY_SHEQUN_FAILED);
	}

	/** 红包活动信息 */
	public static void getRedEnvelopeEX(Context context, Handler handler, String actNo) {
		request(context, handler, "getRedEnvelopeEX", params("actNo", actNo),
				MsgTypes.GET_EX_RED_SUCESS, MsgTypes.GET_EX_RED_FAILED);
	}

	/** 进入红包活动; the answer tells its type ("1": the envelope can be grabbed). */
	public static void intoExcise(Context context, Handler handler, String userNo, String actNo, String type) {
		request(context, handler, "intoExcise", params("userNo", userNo, "actNo", actNo, "type", type),
				MsgTypes.INTO_EXCISE_SUCESS, MsgTypes.INTO_EXCISE_FAILED);
	}

	/** 红包可使用的店铺 */
	public static void getRedBagShopList(Context context, Handler handler, String actNo) {
		requestList(context, handler, "getRedBagShopList", params("actNo", actNo),
				MsgTypes.GET_REDBAG_SHOP_LIST_SUCCESS, MsgTypes.GET_REDBAG_SHOP_LIST_FAILED, "dataList");
	}

	/** 手气红包列表 */
	public static void getListOfLuckyRed(Context context, Handler handler, String actNo) {
		requestList(context, handler, "getListOfLuckyRed", params("actNo", actNo),
				MsgTypes.GET_LIST_OF_LUCKY_RED_SUCESS, MsgTypes.GET_LIST_OF_LUCKY_RED_FAILED, "dataList");
	}

	/** 生活缴费城市列表: 2051 with area, areaVer and the list areaList; 2052 on failure. */
	public static void getPayCostCityList(Context context, Handler handler, String areaType, String areaVer) {
		request(context, handler, "getPayCostCityList", params("areaType", areaType, "areaVer", areaVer),
				MsgTypes.GET_PAYCOST_CITYLIST_SUCCESS, MsgTypes.GET_PAYCOST_CITYLIST_FAILED, "areaList");
	}

	/** 生活缴费类别列表: 2053 with the list typeList; 2054 on failure. */
	public static void getPayCostTypeList(Context context, Handler handler) {
		requestList(context, handler, "getPayCostTypeList", params(),
				MsgTypes.GET_PAYCOST_TYPELIST_SUCCESS, MsgTypes.GET_PAYCOST_TYPELIST_FAILED, "typeList");
	}

	/** 缴费查询: 2055 with the JSONObject holding rtnData; 2056 on failure. */
	public static void getPayCostInfo(Context context, Handler handler, String areaNo, String funCode, String userID,
			String queryType) {
		requestJson(context, handler, "getPayCostInfo",
				params("areaNo", areaNo, "funCode", funCode, "userID", userID, "queryType", queryType),
				MsgTypes.GET_PAYCOST_INFO_SUCCESS, MsgTypes.GET_PAYCOST_INFO_FAILED);
	}

	/** 缴费验证码: 2057 with msgUniqID; 2058 on failure. */
	public static void getPayCostVerifyCode(Context context, Handler handler, String cardNo, String money) {
		request(context, handler, "getPayCostVerifyCode", params("cardNo", cardNo, "money", money,
				"userNo", Utils.getUserNo(context)),
				MsgTypes.GET_PAYCOST_VERIFYCODE_SUCCESS, MsgTypes.GET_PAYCOST_VERIFYCODE_FAILED);
	}

	/** 缴费: 2059 with the bill (payFeesRecID, orderState...); 2060 on failure. */
	public static void getPayCostResult(Context context, Handler handler, String areaNo, String areaName,
			String funCode, String userID, String queryType, String cardNo, String money, String payPsw,
			String verifyCode, String msgUniqID, String address, String UserName, String OrgSerialNo,
			String chargeFeeName, String qfje, String yhje, String LateFee, String PeriodTime, String userNo) {
		request(context, handler, "getPayCostResult", params("areaNo", areaNo, "areaName", areaName,
				"funCode", funCode, "userID", userID, "queryType", queryType, "cardNo", cardNo, "money", money,
				"payPsw", payPsw, "verifyCode", verifyCode, "msgUniqID", msgUniqID, "address", address,
				"UserName", UserName, "OrgSerialNo", OrgSerialNo, "chargeFeeName", chargeFeeName, "qfje", qfje,
				"yhje", yhje, "LateFee", LateFee, "PeriodTime", PeriodTime, "userNo", userNo),
				MsgTypes.GET_PAYCOST_SUCCESS, MsgTypes.GET_PAYCOST_FAILED);
	}

	/** 缴费详情: 2061 with the record; 2062 on failure. */
	public static void getPayCostDetail(Context context, Handler handler, String payFeesRecID) {
		request(context, handler, "getPayCostDetail", params("payFeesRecID", payFeesRecID),
				MsgTypes.GET_PAYCOST_DETAIL_SUCCESS, MsgTypes.GET_PAYCOST_DETAIL_FAILED);
	}

	/** 缴费记录: 2063 with the list dataList; 2064 on failure. */
	public static void getPayCostList(Context context, Handler handler) {
		requestList(context, handler, "getPayCostList", params("userNo", Utils.getUserNo(context)),
				MsgTypes.GET_PAYCOST_LIST_SUCCESS, MsgTypes.GET_PAYCOST_LIST_FAILED,
				"dataList");
	}

	/** 教育缴费记录: an empty page is the first page (2083/2084), else 2097/2098; JSONObject. */
	public static void getEducationPayCostList(Context context, Handler handler, String pageSize, String page) {
		boolean first = TextUtils.isEmpty(page);
		requestJson(context, handler, "getEducationPayCostList",
				params("userNo", Utils.getUserNo(context), "pageSize", pageSize, "page", page),
				first ? MsgTypes.GET_EDUCATION_PAYCOST_LIST_SUCCESS : MsgTypes.GET_MORE_EDUCATION_PAYCOST_LIST_SUCCESS,
				first ? MsgTypes.GET_EDUCATION_PAYCOST_LIST_FAILED : MsgTypes.GET_MORE_EDUCATION_PAYCOST_LIST_FAILED);
	}

	/** 教育缴费详情: 2085 with the JSONObject; 2086 on failure. */
	public static void getEducationPayCostDetail(Context context, Handler handler, String educationalPaymentRecId) {
		requestJson(context, handler, "getEducationPayCostDetail",
				params("educationalPaymentRecId", educationalPaymentRecId),
				MsgTypes.GET_EDUCATION_PAYCOST_DETAIL_SUCCESS, MsgTypes.GET_EDUCATION_PAYCOST_DETAIL_FAILED);
	}

	/** 城市的学校: an empty page is the first page (2087/2088), else 2089/2090; JSONObject. */
	public static void getSchoolListByCity(Context context, Handler handler, String page, String pageSize,
			String cityName, String educationalName) {
		boolean first = TextUtils.isEmpty(page);
		requestJson(context, handler, "getSchoolListByCity", params("page", page, "pageSize", pageSize,
				"cityName", cityName, "educationalName", educationalName),
				first ? MsgTypes.GET_NEW_SCHOOL_LIST_SUCCESS : MsgTypes.GET_MORE_SCHOOL_LIST_SUCCESS,
				first ? MsgTypes.GET_NEW_SCHOOL_LIST_FAILED : MsgTypes.GET_MORE_SCHOOL_LIST_FAILED);
	}

	/** 学校的班级: 2091 with the JSONObject holding teamList; 2092 on failure. */
	public static void getClassListBySchool(Context context, Handler handler, String educationalID) {
		requestJson(context, handler, "getClassListBySchool", params("educationalID", educationalID),
				MsgTypes.GET_CLASS_LIST_BY_SCHOOL_SUCCESS, MsgTypes.GET_CLASS_LIST_BY_SCHOOL_FAILED);
	}

	/** 应缴学费: 2093 with the JSONObject; 2094 on failure. */
	public static void getEducationPayCostMoney(Context context, Handler handler, String educationalID,
			String classNo, String year, String studentNo) {
		requestJson(context, handler, "getEducationPayCostMoney", params("educationalID", educationalID,
				"classNo", classNo, "year", year, "studentNo", studentNo),
				MsgTypes.GET_EDUCATION_PAYCOST_MONEY_SUCCESS, MsgTypes.GET_EDUCATION_PAYCOST_MONEY_FAILED);
	}

	/** 学费订单: 2095 with orderNo, payAmt and educationalPaymentRecId; 2096 on failure. */
	public static void getEducationPayCostOrderNo(Context context, Handler handler, String userAccount,
			String educationalID, String educationalSchoolPaymentList, String payAmt) {
		requestJson(context, handler, "getEducationPayCostOrderNo", params("userAccount", userAccount,
				"educationalID", educationalID, "educationalSchoolPaymentList", educationalSchoolPaymentList,
				"payAmt", payAmt),
				MsgTypes.GET_EDUCATION_PAYCOST_ORDERNO_SUCCESS, MsgTypes.GET_EDUCATION_PAYCOST_ORDERNO_FAILED);
	}

	/** 城市的缴费类型: 2101 with the JSONObject holding cityInfo; 2102 on failure. */
	public static void getPayTypeListByCity(Context context, Handler handler, String cityName) {
		requestJson(context, handler, "getPayTypeListByCity", params("cityName", cityName),
				MsgTypes.GET_PAY_TYPE_LIST_SUCCESS, MsgTypes.GET_PAY_TYPE_LIST_FAILED);
	}

	/** 缴费机构: an empty page is the first page (2103/2104), else 2105/2106; JSONObject. */
	public static void getGeneralPayJigouList(Context context, Handler handler, String page, String pageSize,
			String institutionType, String cityName) {
		boolean first = TextUtils.isEmpty(page);
		requestJson(context, handler, "getGeneralPayJigouList", params("page", page, "pageSize", pageSize,
				"institutionType", institutionType, "cityName", cityName),
				first ? MsgTypes.GET_GENERAL_PAY_JIGOU_LIST_SUCCESS : MsgTypes.GET_MORE_GENERAL_PAY_JIGOU_LIST_SUCCESS,
				first ? MsgTypes.GET_GENERAL_PAY_JIGOU_LIST_FAILED : MsgTypes.GET_MORE_GENERAL_PAY_JIGOU_LIST_FAILED);
	}

	/** 搜索缴费机构: as getGeneralPayJigouList, with the search text str. */
	public static void searchGeneralPayJigouList(Context context, Handler handler, String page, String pageSize,
			String institutionType, String cityName, String str) {
		boolean first = TextUtils.isEmpty(page);
		requestJson(context, handler, "searchGeneralPayJigouList", params("page", page, "pageSize", pageSize,
				"institutionType", institutionType, "cityName", cityName, "str", str),
				first ? MsgTypes.GET_GENERAL_PAY_JIGOU_LIST_SUCCESS : MsgTypes.GET_MORE_GENERAL_PAY_JIGOU_LIST_SUCCESS,
				first ? MsgTypes.GET_GENERAL_PAY_JIGOU_LIST_FAILED : MsgTypes.GET_MORE_GENERAL_PAY_JIGOU_LIST_FAILED);
	}

	/** 机构的缴费时段: 2107 with the JSONObject holding EducationalRecList; 2108 on failure. */
	public static void queryGeneralPayPeriod(Context context, Handler handler, String educationalId) {
		requestJson(context, handler, "queryGeneralPayPeriod", params("educationalId", educationalId),
				MsgTypes.GET_GENERAL_PAY_PERIOD_LIST_SUCCESS, MsgTypes.GET_GENERAL_PAY_PERIOD_LIST_FAILED);
	}

	/** 缴费记录: an empty page is the first page (2109/2110), else 2111/2112; JSONObject. */
	public static void getGeneralPayCostList(Context context, Handler handler, String pageSize, String page) {
		boolean first = TextUtils.isEmpty(page);
		requestJson(context, handler, "getGeneralPayCostList",
				params("userNo", Utils.getUserNo(context), "pageSize", pageSize, "page", page),
				first ? MsgTypes.GET_GENERAL_PAYCOST_LIST_SUCCESS : MsgTypes.GET_MORE_GENERAL_PAYCOST_LIST_SUCCESS,
				first ? MsgTypes.GET_GENERAL_PAYCOST_LIST_FAILED : MsgTypes.GET_MORE_GENERAL_PAYCOST_LIST_FAILED);
	}

	/** 缴费历史: an empty page is the first page (2109/2110), else 2111/2112; JSONObject. */
	public static void getGeneralHistoryRecordList(Context context, Handler handler, String pageSize, String page) {
		boolean first = TextUtils.isEmpty(page);
		requestJson(context, handler, "getGeneralHistoryRecordList",
				params("userNo", Utils.getUserNo(context), "pageSize", pageSize, "page", page),
				first ? MsgTypes.GET_GENERAL_PAYCOST_LIST_SUCCESS : MsgTypes.GET_MORE_GENERAL_PAYCOST_LIST_SUCCESS,
				first ? MsgTypes.GET_GENERAL_PAYCOST_LIST_FAILED : MsgTypes.GET_MORE_GENERAL_PAYCOST_LIST_FAILED);
	}

	/** 缴费详情: 2113 with the JSONObject; 2114 on failure. */
	public static void getGeneralPayCostDetail(Context context, Handler handler, String educationalPaymentRecId) {
		requestJson(context, handler, "getGeneralPayCostDetail",
				params("educationalPaymentRecId", educationalPaymentRecId),
				MsgTypes.GET_GENERAL_PAYCOST_DETAIL_SUCCESS, MsgTypes.GET_GENERAL_PAYCOST_DETAIL_FAILED);
	}

	/** 下拉选项: 2115 with the JSONObject holding the tree s; 2116 on failure. */
	public static void queryEducationalRecSelectKeyword(Context context, Handler handler, String educationalId,
			String educationalRecId, String keyword) {
		requestJson(context, handler, "queryEducationalRecSelectKeyword", params("educationalId", educationalId,
				"educationalRecId", educationalRecId, "keyword", keyword),
				MsgTypes.GET_GENERAL_PAYCOST_SELECT_USER_SUCCESS, MsgTypes.GET_GENERAL_PAYCOST_SELECT_USER_FAILED);
	}

	/** 待缴查询: 2117 with the JSONObject (status...), back in its data Bundle; 2118 on failure. */
	public static void getGeneralPayCostDaijiao(Context context, Handler handler, String educationalId, String year,
			String period, String keyword, Map<String, String> back) {
		requestJson(context, handler, "getGeneralPayCostDaijiao", params("userNo", Utils.getUserNo(context),
				"educationalId", educationalId, "year", year, "period", period, "keyword", keyword),
				MsgTypes.GET_GENERAL_PAYCOST_DAIJIAO_DETAIL_SUCCESS, MsgTypes.GET_GENERAL_PAYCOST_DAIJIAO_DETAIL_FAILED, back);
	}

	/** 缴费订单: 2117 with the JSONObject (orderNo, payAmt...); 2118 on failure. */
	public static void getGeneralPayCreateOrder(Context context, Handler handler, String educationalId,
			String payAmt, String educationalSchoolPaymentList) {
		requestJson(context, handler, "getGeneralPayCreateOrder", params("userNo", Utils.getUserNo(context),
				"educationalId", educationalId, "payAmt", payAmt,
				"educationalSchoolPaymentList", educationalSchoolPaymentList), 2117, 2118);
	}

	/** 用券缴费订单: 2117 with the JSONObject; 2118 on failure. */
	public static void getGeneralPayCreateOrderUseTicket(Context context, Handler handler, String educationalId,
			String payAmt, String educationalSchoolPaymentList, String feeDiscountList, String totalAmt, String flag) {
		requestJson(context, handler, "getGeneralPayCreateOrderUseTicket", params("userNo",
				Utils.getUserNo(context), "educationalId", educationalId, "payAmt", payAmt,
				"educationalSchoolPaymentList", educationalSchoolPaymentList, "feeDiscountList", feeDiscountList,
				"totalAmt", totalAmt, "flag", flag), 2117, 2118);
	}

	/** 有无待缴: 2189 with the JSONObject holding isPay; 2190 on failure. */
	public static void getGeneralPayRedFlag(Context context, Handler handler) {
		requestJson(context, handler, "getGeneralPayRedFlag", params("userNo", Utils.getUserNo(context)),
				MsgTypes.GET_GENERAL_PAYCOST_GET_RED_FLAG_SUCCESS, MsgTypes.GET_GENERAL_PAYCOST_GET_RED_FLAG_FAILED);
	}

	/** 最新缴费记录: 2191 with the JSONObject holding dataVo; 2192 on failure. */
	public static void getGeneralPayNewRecord(Context context, Handler handler) {
		requestJson(context, handler, "getGeneralPayNewRecord", params("userNo", Utils.getUserNo(context)),
				MsgTypes.GET_GENERAL_PAYCOST_NEW_RECORD_SUCCESS, MsgTypes.GET_GENERAL_PAYCOST_NEW_RECORD_FAILED);
	}

	/** 缴费码的缴费时段: 2193 with the JSONObject holding dataList, back in its data Bundle; 2194 on failure. */
	public static void getTimeListByKey(Context context, Handler handler, String educationalId, String keyword,
			Map<String, String> back) {
		requestJson(context, handler, "getTimeListByKey", params("educationalId", educationalId,
				"keyword", keyword),
				MsgTypes.GET_GENERAL_TIME_LIST_BY_KEY_SUCCESS, MsgTypes.GET_GENERAL_TIME_LIST_BY_KEY_FAILED, back);
	}

	/**
	 * [server]/sqjr/api/loan/[name]: the credit subsystem of loans, investments and the money
	 * account. MyApplication's interceptor signs these requests with the user's loan token.
	 */
	private static String loanUrl(Context context, String name) {
		return server(context) + "/sqjr/api/loan/" + name;
	}

	/**
	 * Posts to the credit subsystem. Its calls carry the user's "loan" access token (MyApplication's
	 * interceptor); while the user has none, one is first asked for with the ref token of the login,
	 * signed with the login's refkey, and saved. A refused token request reaches callback as the
	 * call's own answer would.
	 */
	private static void loanPost(final Context context, final String name, final HashMap<String, Object> params,
			final HttpCallback callback) {
		if (!TextUtils.isEmpty(Utils.getCfg(context, "user_info", "loan-Access-Token"))) {
			okHttpRequest(context, Consts.OkHttpType.POSTJSON, loanUrl(context, name), params, null, callback);
			return;
		}
		HashMap<String, Object> tokenParams = params("userId", Utils.getCfg(context, "user_info", "userId"),
				"refToken", Utils.getCfg(context, "user_info", "refToken"),
				"refType", SecurityEncryptingConsts.RefType.RefType_Access, SecurityEncryptingConsts.REF_TOKEN_NAME, "loan",
				"cliNonce", SecurityEncryptingUtils.getClinonce(), "cliTimestamp", SecurityEncryptingUtils.getClitimestmap());
		Map<String, String> signed = new HashMap<String, String>();
		for (Map.Entry<String, Object> entry : tokenParams.entrySet()) {
			signed.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		tokenParams.put("sig", SecurityEncryptingUtils.getSig(signed, Utils.getCfg(context, "user_info", "refkey")));
		okHttpRequest(context, Consts.OkHttpType.POSTJSON, SecurityEncryptingConsts.SECURITY_GET_TOKEN_URL, tokenParams,
				null, new HttpCallback() {
			@Override
			public void onSuccess(int code, String body) {
				try {
					Map<String, Object> rtn = JSONParser.parseRtnCode(body);
					if (!RTN_OK.equals(rtn.get("rtnCode"))) {
						callback.onSuccess(code, body);
						return;
					}
					SecurityEncryptingUtils.saveUserAccessTokenInfo(context, "loan", (JSONObject) rtn.get("innerData"));
				} catch (Exception e) {
					// not a token of the server
					callback.onFailure(code, body);
					return;
				}
				okHttpRequest(context, Consts.OkHttpType.POSTJSON, loanUrl(context, name), params, null, callback);
			}

			@Override
			public void onFailure(int code, String body) {
				callback.onFailure(code, body);
			}
		});
	}

	/**
	 * As request, to the credit subsystem. With listKey okWhat gets only that list; grouped hands
	 * each object of responseData under its own name (JSONParser.parseArray).
	 */
	private static void loanRequest(Context context, Handler handler, String name, HashMap<String, Object> params,
			int okWhat, int failWhat, String listKey, boolean grouped, String... lists) {
		loanPost(context, name, params, answerTo(handler, okWhat, failWhat, null,
				grouped ? GROUPED : listKey == null ? MAP : KEY, listKey, lists));
	}

	/** Withdraws money from the account to the bank card no. */
	public static void UserWithdrawalToOneBankCard(Context context, Handler handler, String money, String no) {
		loanRequest(context, handler, "UserWithdrawalToOneBankCard", params("money", money, "no", no),
				MsgTypes.WITHDRAWAL_SUCESS, MsgTypes.WITHDRAWAL_FAIL, null, false);
	}

	/** Binds a bank card (cardType 借记卡/信用卡). */
	public static void addBankCard(Context context, Handler handler, String cardNo, String bankName, String cardType,
			String cardMaster, String mobile) {
		request(context, handler, "addBankCard", params("cardNo", cardNo, "bankName", bankName, "cardType", cardType,
				"cardMaster", cardMaster, "mobile", mobile),
				MsgTypes.ADD_BANK_CARD_SUCESS, MsgTypes.ADD_BANK_CARD_FAILED);
	}

	/** Sends a bank loan application. */
	public static void addLoanApplication(Context context, Handler handler, String nickName, String certType,
			String certNo, String mobile, String amount, String loanTime, String loanReason, String province,
			String city, String region, String commName, String commNo) {
		loanRequest(context, handler, "addLoanApplication", params("nickName", nickName, "certType", certType,
				"certNo", certNo, "mobile", mobile, "amount", amount, "loanTime", loanTime, "loanReason", loanReason,
				"province", province, "city", city, "region", region, "commName", commName, "commNo", commNo),
				MsgTypes.ADD_LOAN_APPLICATION_SUCCESS, MsgTypes.ADD_LOAN_APPLICATION_FAIL, null, false);
	}

	/** Adds (empty applyNo) or updates a borrowing from neighbours, with the cards to lend to and repay from. */
	public static void addOrUpdatePersonLoanInfo(Context context, Handler handler, String applyNo, String type,
			String applyAmt, String refundNum, String balance, String title, String content, String reciveNo,
			String returnNo) {
		loanRequest(context, handler, "addOrUpdatePersonLoanInfo", params("applyNo", applyNo, "type", type,
				"applyAmt", applyAmt, "refundNum", refundNum, "balance", balance, "title", title, "content", content,
				"reciveNo", reciveNo, "returnNo", returnNo),
				MsgTypes.ADD_OR_UPDATE_LOAN_INFO_SUCESS, MsgTypes.ADD_OR_UPDATE_LOAN_INFO_FAILED, null, false);
	}

	/** Whether the user has bound a bank card (isBindCar "true"). */
	public static void checkIsBindBankCard(Context context, Handler handler) {
		loanRequest(context, handler, "checkIsBindBankCard", params(),
				MsgTypes.CHECK_IS_BIND_BANK_CARD_SUCESS, MsgTypes.CHECK_IS_BIND_BANK_CARD_FAILED, null, false);
	}

	/** Whether the user has passed the first borrowing (isFirstLoan "1"). */
	public static void checkIsFirstBorrowing(Context context, Handler handler) {
		loanRequest(context, handler, "checkIsFirstBorrowing", params(),
				MsgTypes.CHECK_IS_FIRST_BORROWING_SUCESS, MsgTypes.CHECK_IS_FIRST_BORROWING_FAILED, null, false);
	}

	/** Checks the pay password. */
	public static void checkPayCode(Context context, Handler handler, String userNo, String payCode) {
		request(context, handler, "checkPayCode", params("userNo", userNo, "payCode", payCode),
				MsgTypes.CHECK_USERINFO_PAYCODE_SUCCESS, MsgTypes.CHECK_USERINFO_PAYCODE_FAILED);
	}

	/** Checks the SMS code sent to mobile. */
	public static void checkVerifyCode(Context context, Handler handler, String mobile, String verifyCode) {
		request(context, handler, "checkVerifyCode", params("mobile", mobile, "verifyCode", verifyCode),
				MsgTypes.CHECK_VERIFY_CODE_SUCCESS, MsgTypes.CHECK_VERIFY_CODE_FAILED);
	}

	/** Unbinds the bank card no. */
	public static void deleteBankCard(Context context, Handler handler, String no) {
		request(context, handler, "deleteBankCard", params("no", no),
				MsgTypes.DEL_BANK_CARD_SUCESS, MsgTypes.DEL_BANK_CARD_FAILED);
	}

	/** Forwards a borrowing to the neighbour posts. */
	public static void forwardToNeighbor(Context context, Handler handler, String userNo, String applyNo,
			String content) {
		loanRequest(context, handler, "forwardToNeighbor", params("userNo", userNo, "applyNo", applyNo,
				"content", content),
				MsgTypes.FORWARD_TO_NEIGHBOR_SUCESS, MsgTypes.FORWARD_TO_NEIGHBOR_FAILED, null, false);
	}

	/** My borrowings still being raised (dataList, startRows); an empty startRows asks for the first page. */
	public static void getApplyMyBorrowingList(Context context, Handler handler, String startRows, String limit) {
		boolean first = TextUtils.isEmpty(startRows);
		loanRequest(context, handler, "getApplyMyBorrowingList", params("startRows", startRows, "limit", limit),
				first ? MsgTypes.GET_NEW_APPLY_MY_BORROWING_LIST_SUCESS : MsgTypes.GET_MORE_APPLY_MY_BORROWING_LIST_SUCESS,
				first ? MsgTypes.GET_NEW_APPLY_MY_BORROWING_LIST_FAIL : MsgTypes.GET_MORE_APPLY_MY_BORROWING_LIST_FAIL,
				null, false, "dataList");
	}

	/** My investments still being raised (dataList, startRows). */
	public static void getApplyMyInvestmentList(Context context, Handler handler, String startRows, String limit) {
		boolean first = TextUtils.isEmpty(startRows);
		loanRequest(context, handler, "getApplyMyInvestmentList", params("startRows", startRows, "limit", limit),
				first ? MsgTypes.GET_NEW_APPLY_MY_INVESTMENT_LIST_SUCESS : MsgTypes.GET_MORE_APPLY_MY_INVESTMENT_LIST_SUCESS,
				first ? MsgTypes.GET_NEW_APPLY_MY_INVESTMENT_LIST_FAIL : MsgTypes.GET_MORE_APPLY_MY_INVESTMENT_LIST_FAIL,
				null, false, "dataList");
	}

	/** The borrower's car and loan. */
	public static void getAssetsInfo(Context context, Handler handler) {
		loanRequest(context, handler, "getAssetsInfo", params(),
				MsgTypes.GET_ASSETS_INFO_SUCESS, MsgTypes.GET_ASSETS_INFO_FAILED, null, false);
	}

	/** Banks a card can be bound from (bankList: names). */
	public static void getBankList(Context context, Handler handler) {
		requestList(context, handler, "getBankList", params(),
				MsgTypes.GET_BANK_LIST_SUCESS, MsgTypes.GET_BANK_LIST_FAILED, "bankList");
	}

	/** Choices of the work form, each object (degree, monthIncome...) a code-to-name map. */
	public static void getBasicInfoArray(Context context, Handler handler) {
		loanRequest(context, handler, "getBasicInfoArray", params(),
				MsgTypes.GET_BASICINFO_ARRAY_SUCESS, MsgTypes.GET_BASICINFO_ARRAY_FAILED, null, true);
	}

	/** The borrower's education and work. */
	public static void getEducationWorkInfo(Context context, Handler handler) {
		loanRequest(context, handler, "getEducationWorkInfo", params(),
				MsgTypes.GET_EDUCATION_WORK_INFO_SUCESS, MsgTypes.GET_EDUCATION_WORK_INFO_FAILED, null, false);
	}

	/** The borrower's family and relative. */
	public static void getFamilyInfo(Context context, Handler handler) {
		loanRequest(context, handler, "getFamilyInfo", params(),
				MsgTypes.GET_FAMILY_INFO_SUCESS, MsgTypes.GET_FAMILY_INFO_FAILED, null, false);
	}

	/** Whether the user owes money (isDebt "1"). */
	public static void getHasBorrowUsers(Context context, Handler handler) {
		loanRequest(context, handler, "getHasBorrowUsers", params(),
				MsgTypes.GET_HAS_BORROW_USERS_SUCESS, MsgTypes.GET_HAS_BORROW_USERS_FAIL, null, false);
	}

	/** Who invested in a borrowing (dataList). */
	public static void getInvestmentRecordList(Context context, Handler handler, String applyNo) {
		loanRequest(context, handler, "getInvestmentRecordList", params("applyNo", applyNo),
				MsgTypes.GET_TOUZI_RECORD_LIST_SUCESS, MsgTypes.GET_TOUZI_RECORD_LIST_FAILED, "dataList", false,
				"dataList");
	}

	/** Whether the user's real name is authenticated (isAuth "1"). */
	public static void getIsAuthUser(Context context, Handler handler) {
		loanRequest(context, handler, "getIsAuthUser", params(),
				MsgTypes.GET_IS_AUTH_SUCESS, MsgTypes.GET_IS_AUTH_FAILED, null, false);
	}

	/** One bank loan application. */
	public static void getLoanApplicationDetail(Context context, Handler handler, String loanNo) {
		loanRequest(context, handler, "getLoanApplicationDetail", params("loanNo", loanNo),
				MsgTypes.GET_LOAN_APPLICATION_DETAIL_SUCCESS, MsgTypes.GET_LOAN_APPLICATION_DETAIL_FAIL, null, false);
	}

	/** The user's bank loan applications (dataList). */
	public static void getLoanApplicationList(Context context, Handler handler) {
		loanRequest(context, handler, "getLoanApplicationList", params(),
				MsgTypes.GET_LOAN_APPLICATION_LIST_SUCCESS, MsgTypes.GET_LOAN_APPLICATION_LIST_FAIL, "dataList", false,
				"dataList");
	}

	/** How much the user may still invest in a borrowing (maxInvestAmt, balance). */
	public static void getMaxMoney(Context context, Handler handler, String applyNo) {
		loanRequest(context, handler, "getMaxMoney", params("applyNo", applyNo),
				MsgTypes.GET_MAX_MONEY_SUCESS, MsgTypes.GET_MAX_MONEY_FAILED, null, false);
	}

	/** Total assets and available balance. */
	public static void getMyAmountAndBalance(Context context, Handler handler) {
		loanRequest(context, handler, "getMyAmountAndBalance", params(),
				MsgTypes.GET_AMOUNT_AND_BANLANCE_SUCESS, MsgTypes.GET_AMOUNT_AND_BANLANCE_FAILED, null, false);
	}

	/** The user's bound bank cards of a type (dataList). */
	public static void getMyBankCardList(Context context, Handler handler, String type) {
		requestList(context, handler, "getMyBankCardList", params("type", type),
				MsgTypes.GET_MY_BANK_CARD_LIST_SUCESS, MsgTypes.GET_MY_BANK_CARD_LIST_FAILED, "dataList");
	}

	/** Borrowings the user owes on (dataList, startRows). */
	public static void getMyBorrowingList(Context context, Handler handler, String startRows, String limit) {
		boolean first = TextUtils.isEmpty(startRows);
		loanRequest(context, handler, "getMyBorrowingList", params("startRows", startRows, "limit", limit),
				first ? MsgTypes.GET_NEW_MY_BORROWING_LIST_SUCESS : MsgTypes.GET_MORE_MY_BORROWING_LIST_SUCESS,
				first ? MsgTypes.GET_NEW_MY_BORROWING_LIST_FAIL : MsgTypes.GET_MORE_MY_BORROWING_LIST_FAIL,
				null, false, "dataList");
	}

	/** Neighbours' borrowings open to invest (dataList, startRows), in the order orderFlag names. */
	public static void getPersonBorrowingList(Context context, Handler handler, String orderFlag, String startRows,
			String limit) {
		boolean first = TextUtils.isEmpty(startRows);
		loanRequest(context, handler, "getPersonBorrowingList", params("orderFlag", orderFlag,
				"startRows", startRows, "limit", limit),
				first ? MsgTypes.GET_PERSON_BORROW_NEW_LIST_SUCESS : MsgTypes.GET_PERSON_BORROW_MORE_LIST_SUCESS,
				first ? MsgTypes.GET_PERSON_BORROW_NEW_LIST_FAILED : MsgTypes.GET_PERSON_BORROW_MORE_LIST_FAILED,
				null, false, "dataList");
	}

	/** One borrowing of the user. */
	public static void getPersonLoanInfo(Context context, Handler handler, String applyNo) {
		loanRequest(context, handler, "getPersonLoanInfo", params("applyNo", applyNo),
				MsgTypes.GET_PERSON_LOAN_INFO_DETAIL_SUCESS, MsgTypes.GET_PERSON_LOAN_INFO_DETAIL_FAILED, null, false);
	}

	/** The borrower's person (name, ID, places). */
	public static void getPersonLoanUserInfo(Context context, Handler handler) {
		loanRequest(context, handler, "getPersonLoanUserInfo", params(),
				MsgTypes.GET_PERSON_LOAN_USER_INFO_SUCESS, MsgTypes.GET_PERSON_LOAN_USER_INFO_FAILED, null, false);
	}

	/** One borrowing open to invest, with its borrower. */
	public static void getProductDetail(Context context, Handler handler, String applyNo) {
		loanRequest(context, handler, "getProductDetail", params("applyNo", applyNo),
				MsgTypes.GET_PRODUCT_DETAIL_SUCESS, MsgTypes.GET_PRODUCT_DETAIL_FAILED, null, false);
	}

	/** Provinces and their cities: cityList maps "code|province" to the array of city names. */
	public static void getProvinceAndCity(Context context, Handler handler) {
		loanRequest(context, handler, "getProvinceAndCity", params(),
				MsgTypes.GET_PROVINCE_AND_CITY_SUCESS, MsgTypes.GET_PROVINCE_AND_CITY_FAILED, null, true);
	}

	/** Provinces, cities and regions (the arrays PROVINCE, CITY, REGION). */
	public static void getProvinceCityRegionList(Context context, Handler handler) {
		loanRequest(context, handler, "getProvinceCityRegionList", params(),
				MsgTypes.GET_PROVINCE_CITY_REGION_LIST_SUCESS, MsgTypes.GET_PROVINCE_CITY_REGION_LIST_FAIL, null,
				false, "PROVINCE", "CITY", "REGION");
	}

	/** One raised borrowing of the user. */
	public static void getReadyBorrowDetail(Context context, Handler handler, String applyNo) {
		loanRequest(context, handler, "getReadyBorrowDetail", params("applyNo", applyNo),
				MsgTypes.GET_READY_BORROW_DETAIL_SUCESS, MsgTypes.GET_READY_BORROW_DETAIL_FAIL, null, false);
	}

	/** One raised investment of the user. */
	public static void getReadyInvestmentDetail(Context context, Handler handler, String applyNo) {
		loanRequest(context, handler, "getReadyInvestmentDetail", params("applyNo", applyNo),
				MsgTypes.GET_READY_INVESTMENT_DETAIL_SUCESS, MsgTypes.GET_READY_INVESTMENT_DETAIL_FAIL, null, false);
	}

	/** The payments an investment brings back (dataList, startRows). */
	public static void getReadyInvestmentPlanList(Context context, Handler handler, String startRows, String limit,
			String applyNo) {
		boolean first = TextUtils.isEmpty(startRows);
		loanRequest(context, handler, "getReadyInvestmentPlanList", params("startRows", startRows, "limit", limit,
				"applyNo", applyNo),
				first ? MsgTypes.GET_NEW_READY_MY_INVESTMENT_PLAN_LIST_SUCESS
						: MsgTypes.GET_MORE_READY_MY_INVESTMENT_PLAN_LIST_SUCESS,
				first ? MsgTypes.GET_NEW_READY_MY_INVESTMENT_PLAN_LIST_FAIL
						: MsgTypes.GET_MORE_READY_MY_INVESTMENT_PLAN_LIST_FAIL,
				null, false, "dataList");
	}

	/** My raised borrowings (dataList, startRows). */
	public static void getReadyMyBorrowingList(Context context, Handler handler, String startRows, String limit) {
		boolean first = TextUtils.isEmpty(startRows);
		loanRequest(context, handler, "getReadyMyBorrowingList", params("startRows", startRows, "limit", limit),
				first ? MsgTypes.GET_NEW_READY_MY_BORROWING_LIST_SUCESS : MsgTypes.GET_MORE_READY_MY_BORROWING_LIST_SUCESS,
				first ? MsgTypes.GET_NEW_READY_MY_BORROWING_LIST_FAIL : MsgTypes.GET_MORE_READY_MY_BORROWING_LIST_FAIL,
				null, false, "dataList");
	}

	/** The refunds of a raised borrowing (dataList, startRows). */
	public static void getReadyMyBorrowingPlanList(Context context, Handler handler, String startRows, String limit,
			String applyNo) {
		boolean first = TextUtils.isEmpty(startRows);
		loanRequest(context, handler, "getReadyMyBorrowingPlanList", params("startRows", startRows, "limit", limit,
				"applyNo", applyNo),
				first ? MsgTypes.GET_NEW_READY_MY_BORROWING_PLAN_LIST_SUCESS
						: MsgTypes.GET_MORE_READY_MY_BORROWING_PLAN_LIST_SUCESS,
				first ? MsgTypes.GET_NEW_READY_MY_BORROWING_PLAN_LIST_FAIL
						: MsgTypes.GET_MORE_READY_MY_BORROWING_PLAN_LIST_FAIL,
				null, false, "dataList");
	}

	/** My raised investments (dataList, startRows). */
	public static void getReadyMyInvestmentList(Context context, Handler handler, String startRows, String limit) {
		boolean first = TextUtils.isEmpty(startRows);
		loanRequest(context, handler, "getReadyMyInvestmentList", params("startRows", startRows, "limit", limit),
				first ? MsgTypes.GET_NEW_READY_MY_INVESTMENT_LIST_SUCESS : MsgTypes.GET_MORE_READY_MY_INVESTMENT_LIST_SUCESS,
				first ? MsgTypes.GET_NEW_READY_MY_INVESTMENT_LIST_FAIL : MsgTypes.GET_MORE_READY_MY_INVESTMENT_LIST_FAIL,
				null, false, "dataList");
	}

	/** The user's authenticated name and ID. */
	public static void getRealNameInfo(Context context, Handler handler) {
		loanRequest(context, handler, "getRealNameInfo", params(),
				MsgTypes.GET_REAL_NAME_INFO_SUCESS, MsgTypes.GET_REAL_NAME_INFO_FAILED, null, false);
	}

	/** Cards the account can be recharged from (dataList). */
	public static void getRechargeBankCardList(Context context, Handler handler, String type) {
		loanRequest(context, handler, "getRechargeBankCardList", params("type", type),
				MsgTypes.GET_RECHARGE_BANK_CARD_LIST_SUCESS, MsgTypes.GET_RECHARGE_BANK_CARD_LIST_FAILED, "dataList",
				false, "dataList");
	}

	/** Recommended products (dataList). */
	public static void getRecommendedProductsList(Context context, Handler handler) {
		loanRequest(context, handler, "getRecommendedProductsList", params(),
				MsgTypes.GET_TUIJIAN_CHANPIN_LIST_SUCESS, MsgTypes.GET_TUIJIAN_CHANPIN_LIST_FAILED, "dataList", false,
				"dataList");
	}

	/** The user's safety question. */
	public static void getSafeQ(Context context, Handler handler, String userNo) {
		request(context, handler, "getSafeQ", params("userNo", userNo),
				MsgTypes.GET_USERINFO_SAFEQ_SUCCESS, MsgTypes.GET_USERINFO_SAFEQ_FAILED);
	}

	/** Assets by type (dataList) and their total (totalAssets). */
	public static void getTotalAssetsTypeList(Context context, Handler handler) {
		loanRequest(context, handler, "getTotalAssetsTypeList", params(),
				MsgTypes.GET_TOTAL_ASSETS_TYPE_LIST_SUCESS, MsgTypes.GET_TOTAL_ASSETS_TYPE_LIST_FAIL, null, false,
				"dataList");
	}

	/** Total debt (totalDebt). */
	public static void getTotalLiabilitiesAmount(Context context, Handler handler) {
		loanRequest(context, handler, "getTotalLiabilitiesAmount", params(),
				MsgTypes.GET_TOTAL_LIABILITIES_AMOUNT_SUCESS, MsgTypes.GET_TOTAL_LIABILITIES_AMOUNT_FAIL, null, false);
	}

	/** The account's transactions (dataList, startRows). */
	public static void getTransactionRecordsList(Context context, Handler handler, String startRows, String limit) {
		boolean first = TextUtils.isEmpty(startRows);
		loanRequest(context, handler, "getTransactionRecordsList", params("startRows", startRows, "limit", limit),
				first ? MsgTypes.GET_NEW_TRANSACTION_RECORDS_LIST_SUCESS : MsgTypes.GET_MORE_TRANSACTION_RECORDS_LIST_SUCESS,
				first ? MsgTypes.GET_NEW_TRANSACTION_RECORDS_LIST_FAIL : MsgTypes.GET_MORE_TRANSACTION_RECORDS_LIST_FAIL,
				null, false, "dataList");
	}

	/** The user's credit level and limit. */
	public static void getUserCredit(Context context, Handler handler) {
		loanRequest(context, handler, "getUserCredit", params(),
				MsgTypes.GET_USER_CREDIT_SUCESS, MsgTypes.GET_USER_CREDIT_FAILED, null, false);
	}

	/** The borrower's houses (dataList). */
	public static void getUserHouseInfoList(Context context, Handler handler) {
		loanRequest(context, handler, "getUserHouseInfoList", params(),
				MsgTypes.GET_USER_HOUSE_INFO_LIST_SUCCESS, MsgTypes.GET_USER_HOUSE_INFO_LIST_FAILED, null, false,
				"dataList");
	}

	/**
	 * Invests money in a borrowing. A refusal for the codes 666666 (someone was quicker) and 777777
	 * (taken off) hands the code, other refusals the message.
	 */
	public static void investmentProduct(Context context, final Handler handler, String applyNo, String money) {
		loanPost(context, "investmentProduct", params("applyNo", applyNo, "money", money), new HttpCallback() {
			@Override
			public void onSuccess(int code, String body) {
				try {
					Map<String, Object> rtn = JSONParser.parseRtnCode(body);
					Object rtnCode = rtn.get("rtnCode");
					if (!RTN_OK.equals(rtnCode)) {
						boolean named = "666666".equals(rtnCode) || "777777".equals(rtnCode);
						reply(handler, MsgTypes.INVESTMENT_PRODUCT_FAILED,
								String.valueOf(named ? rtnCode : rtn.get("rtnMsg")));
						return;
					}
					reply(handler, MsgTypes.INVESTMENT_PRODUCT_SUCESS,
							JSONParser.parseSingle((JSONObject) rtn.get("innerData")));
				} catch (Exception e) {
					// not an answer of the server
					reply(handler, MsgTypes.INVESTMENT_PRODUCT_FAILED, NET_ERROR);
				}
			}

			@Override
			public void onFailure(int code, String body) {
				String msg = NET_ERROR;
				try {
					msg = new JSONObject(body).getString("rtnMsg");
				} catch (Exception e) {
					// not a message of the server
				}
				reply(handler, MsgTypes.INVESTMENT_PRODUCT_FAILED, msg);
			}
		});
	}

	/** The refund plan of borrowing applyAmt over refundNum months (dataList, firstAmt, dayRate, totalAmt). */
	public static void queryRefundPlan(Context context, Handler handler, String applyAmt, String refundNum) {
		loanRequest(context, handler, "queryRefundPlan", params("applyAmt", applyAmt, "refundNum", refundNum),
				MsgTypes.QUERY_REFUND_PLAN_SUCESS, MsgTypes.QUERY_REFUND_PLAN_FAILED, null, false, "dataList");
	}

	/** Authenticates the user's real name. */
	public static void realNameAuthentication(Context context, Handler handler, String realName, String certCode) {
		loanRequest(context, handler, "realNameAuthentication", params("realName", realName, "certCode", certCode),
				MsgTypes.REAL_NAME_AUTHENTICATION_SUCESS, MsgTypes.REAL_NAME_AUTHENTICATION_FAILED, null, false);
	}

	/** Recharges the account from a card. */
	public static void recharge(Context context, Handler handler, String cardNo, String bankName, String cardMaster,
			String mobile, String amount) {
		loanRequest(context, handler, "recharge", params("cardNo", cardNo, "bankName", bankName,
				"cardMaster", cardMaster, "mobile", mobile, "amount", amount),
				MsgTypes.RECHARGE_SUCESS, MsgTypes.RECHARGE_FAILED, null, false);
	}

	/** Saves the borrower's car and loan ("1" yes, "0" no). */
	public static void updateAssetsInfo(Context context, Handler handler, String isCar, String isLoan, String carNo,
			String carBrank) {
		loanRequest(context, handler, "updateAssetsInfo", params("isCar", isCar, "isLoan", isLoan, "carNo", carNo,
				"carBrank", carBrank),
				MsgTypes.UPDATE_ASSETS_INFO_SUCESS, MsgTypes.UPDATE_ASSETS_INFO_FAILED, null, false);
	}

	/** Saves the borrower's education and work (choices as codes). */
	public static void updateEducationWorkInfo(Context context, Handler handler, String education, String schoolName,
			String companyName, String position, String income, String workMail, String workCity, String companyType,
			String companyAddress, String companyBusiness, String personNumber, String workYears,
			String companyPhone) {
		loanRequest(context, handler, "updateEducationWorkInfo", params("education", education,
				"schoolName", schoolName, "companyName", companyName, "position", position, "income", income,
				"workMail", workMail, "workCity", workCity, "companyType", companyType,
				"companyAddress", companyAddress, "companyBusiness", companyBusiness, "personNumber", personNumber,
				"workYears", workYears, "companyPhone", companyPhone),
				MsgTypes.UPDATE_EDUCATION_WORK_INFO_SUCESS, MsgTypes.UPDATE_EDUCATION_WORK_INFO_FAILED, null, false);
	}

	/** Saves the borrower's family and relative. */
	public static void updateFamilyInfo(Context context, Handler handler, String maritalStatus, String isChildren,
			String relativeName, String relativeAccount, String relation, String mobile) {
		loanRequest(context, handler, "updateFamilyInfo", params("maritalStatus", maritalStatus,
				"isChildren", isChildren, "relativeName", relativeName, "relativeAccount", relativeAccount,
				"relation", relation, "mobile", mobile),
				MsgTypes.UPDATE_FAMILY_INFO_SUCESS, MsgTypes.UPDATE_FAMILY_INFO_FAILED, null, false);
	}

	/** Saves the borrower's person (places as "province|city"). */
	public static void updatePersonLoanUserInfo(Context context, Handler handler, String realName, String certCode,
			String isAuth, String birthday, String place, String houseAddress, String familyAddress) {
		loanRequest(context, handler, "updatePersonLoanUserInfo", params("realName", realName, "certCode", certCode,
				"isAuth", isAuth, "birthday", birthday, "place", place, "houseAddress", houseAddress,
				"familyAddress", familyAddress),
				MsgTypes.UPDATE_PERSON_LOAN_USER_INFO_SUCESS, MsgTypes.UPDATE_PERSON_LOAN_USER_INFO_FAILED, null,
				false);
	}

	/** Stores the JPush alias and tags the app set (status "1" set, "0" failed) on the server. */
	public static void saveJPushMsg(Context context, Handler handler, String tags, String alias, String status) {
		request(context, handler, "saveJPushMsg", params("tags", tags, "alias", alias, "status", status),
				MsgTypes.SAVE_JPUSH_MSG_SUCCESS, MsgTypes.SAVE_JPUSH_MSG_FAILED);
	}

	/** Has the server send an invitation SMS to phone, checked by the image captcha tmpuuid/ccode. */
	public static void sendSmsShare(Context context, Handler handler, String phone, String tmpuuid, String ccode) {
		request(context, handler, "sendSmsShare", params("phone", phone, "tmpuuid", tmpuuid, "ccode", ccode),
				MsgTypes.SEND_SMS_SHARE_SUCCESS, MsgTypes.SEND_SMS_SHARE_FAILED);
	}
}
