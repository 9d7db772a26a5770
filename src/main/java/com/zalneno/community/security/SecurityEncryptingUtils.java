/*
 * Makes request nonces, timestamps and HMAC-SHA256 signatures, and stores token state through
 * Utils.setCfg under two config names, "user_info" for logged-in users and "not_login_user_info"
 * otherwise, which the clear and get methods read back as SharedPreferences files. Keys are
 * chained: a login save derives "refkey" from the server's nonces and timestamps under a caller
 * key. An access-token save derives a per-token Access-Key keyed by the stored refkey. A ref-token
 * save first removes every "-Access-" entry, then replaces refkey with an HMAC keyed by the old
 * one. Expiry values are stored as 80% of the reported lifetime.
 */
package com.zalneno.community.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.zalneno.community.common.Utils;

import java.math.BigDecimal;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurityEncryptingUtils {
	/**
	 * 生产随机数
	 * @return
	 */
	public static String getClinonce(){
		// Yields 32 lowercase hex characters: a random UUID's canonical form with its four hyphens
		// removed.
		return UUID.randomUUID().toString().replace("-", "");
	}
	/**
	 * 生成时间戳
	 * @return
	 */
	public static String getClitimestmap(){
		// Whole seconds since the epoch, truncated by integer division; for example, 1700000000999
		// ms gives "1700000000".
		return (System.currentTimeMillis()/1000)+"";
	}
	/**
	 * 采用java加密解密算法HMAC-SHA256算法
	 */
	public static String encrytHmacSHA256(String key, String value){
		try{
			Security.addProvider(new BouncyCastleProvider());
			SecretKey secretKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"); //"HmacSHA256"算法构造密钥对象
			Mac mac = Mac.getInstance(secretKey.getAlgorithm()); //生成指定算法的Mac对象
			mac.init(secretKey); //利用密钥初始化Mac对象
			byte[] digest = mac.doFinal(value.getBytes("UTF-8"));  //用Mac对象计算文本的哈希值
			String result = "";
			// Turns the 32-byte digest into 64 hex characters. Masking with 0xFF stops negative
			// bytes from sign-extending, and single-digit values get a leading zero, so byte 0x0A
			// gives "0a" rather than "a".
			for (int n = 0; n < digest.length; n++) {
				String stmp = (Integer.toHexString(digest[n] & 0XFF));
				if (stmp.length() == 1){
					result = result + "0" + stmp;
				}
				else{
					result = result + stmp;
				}
			}
			return  result;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 获取签名
	 * @param lmParams 参与签名的参数
	 * @param paramSign HMAC-SHA256的密钥
	 * @return
	 */
	public static String getSig(Map<String, String> lmParams, String paramSign) {
		List<String> list = new ArrayList<String>();
		Set<String> set = lmParams.keySet();
		Iterator<String> iter = set.iterator();
		while (iter.hasNext()) {
			list.add(iter.next());
		}
		// Natural String order compares by character code, so uppercase keys sort before lowercase
		// ones, e.g. "Z" before "a".
		Collections.sort(list);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			String lsValue = lmParams.get(list.get(i));
			// Skips null, empty and literal "null" values together with their keys. Each kept pair
			// ends with "&", so {b:"2", a:"1", c:""} joins to "a=1&b=2&".
			if (!TextUtils.isEmpty(lsValue) && !"null".equals(lsValue)) {
				sb.append(list.get(i)).append("=").append(lsValue).append("&");
			}
		}
		// Signs the joined string with paramSign as the HMAC key, so the result is null whenever
		// encrytHmacSHA256 fails.
		return encrytHmacSHA256(paramSign, sb.toString());
	}
	
	/**
	 * 按参数名排序拼接待签名的参数串（不做签名）
	 * @param lmParams 参与签名的参数
	 * @return
	 */
	public static String getSig(Map<String, String> lmParams) {
		// Uses the same sorting and filtering as the two-argument getSig, but returns the joined
		// string without signing it.
		List<String> list = new ArrayList<String>();
		Set<String> set = lmParams.keySet();
		Iterator<String> iter = set.iterator();
		while (iter.hasNext()) {
			list.add(iter.next());
		}
		Collections.sort(list);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			String lsValue = lmParams.get(list.get(i));
			if (!TextUtils.isEmpty(lsValue) && !"null".equals(lsValue)) {
				sb.append(list.get(i)).append("=").append(lsValue).append("&");
			}
		}
		// The result keeps the trailing "&" when any pair survives, and it is empty when none do.
		return sb.toString();
	}
	/**
	 * 登录后将登录信息存储
	 */
	public static void saveUserLoginInfo(Context poContext, String psKey, JSONObject poApiResponse, boolean pbUuidFlag){
		// Fields are written one by one. If the response lacks a field, getString throws partway,
		// so earlier fields stay written while later ones, including refkey, do not; the exception
		// is only printed.
		try{
			Utils.setCfg(poContext, "user_info", "userId", poApiResponse.getString("userId"));
			if(pbUuidFlag){
				// When pbUuidFlag is true, the stored uuid is overwritten with an empty string.
				Utils.setCfg(poContext, "user_info", "uuid", "");
			}
			Utils.setCfg(poContext, "user_info",  "roleType", poApiResponse.getString("roleType"));
			Utils.setCfg(poContext, "user_info", "refToken", poApiResponse.getString("refToken"));
			// Stores 80% of the reported lifetime, e.g. "7200" becomes "5760".
			Utils.setCfg(poContext, "user_info", "refTokenOutTime", setOutTime(poApiResponse.getString("refTokenOutTime")));
			Utils.setCfg(poContext, "user_info", "cliTimestamp", poApiResponse.getString("cliTimestamp"));
			// refkey is the hex HMAC of cliNonce, cliTimestamp, srvNonce and srvTimestamp joined
			// with no separator and keyed by psKey. It later keys the access-token and ref-token
			// derivations.
			String key = SecurityEncryptingUtils.encrytHmacSHA256(psKey, poApiResponse.getString("cliNonce")+poApiResponse.getString("cliTimestamp")+poApiResponse.getString("srvNonce")+poApiResponse.getString("srvTimestamp"));
			Utils.setCfg(poContext, "user_info", "refkey", key);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	/**
	 * 未登录后将登录信息存储
	 */
	public static void saveUnUserLoginInfo(Context poContext, String psKey, JSONObject poApiResponse){
		// Follows the same steps as saveUserLoginInfo, but writes to "not_login_user_info" and has
		// no uuid handling.
		try{
			Utils.setCfg(poContext, "not_login_user_info", "userId", poApiResponse.getString("userId"));
			Utils.setCfg(poContext, "not_login_user_info",  "roleType", poApiResponse.getString("roleType"));
			Utils.setCfg(poContext, "not_login_user_info", "refToken", poApiResponse.getString("refToken"));
			Utils.setCfg(poContext, "not_login_user_info", "refTokenOutTime", setOutTime(poApiResponse.getString("refTokenOutTime")));
			Utils.setCfg(poContext, "not_login_user_info", "cliTimestamp", poApiResponse.getString("cliTimestamp"));
			String key = SecurityEncryptingUtils.encrytHmacSHA256(psKey, poApiResponse.getString("cliNonce")+poApiResponse.getString("cliTimestamp")+poApiResponse.getString("srvNonce")+poApiResponse.getString("srvTimestamp"));
			Utils.setCfg(poContext, "not_login_user_info", "refkey", key);
		}catch(JSONException e){
			e.printStackTrace();
		}
		
	}
	/**
	 * 登录用户获取accessToken后将数据保存到本地文件
	 */
	public static void saveUserAccessTokenInfo(Context poContext, String access_token, JSONObject poApiResponse) throws JSONException{	
		// Reads the refkey from an earlier login or ref-token save to key this token's Access-Key.
		// A JSONException here reaches the caller, and entries written before it stay written.
		String key = Utils.getCfg(poContext, "user_info", "refkey");
		// Every entry is named access_token + "-Access-..." so that clearUserAllAccessToken and
		// getAllAccessToken can find it by that substring. The stored token value comes from the
		// response's refreshToken field.
		Utils.setCfg(poContext, "user_info", access_token+"-"+"Access-Token", poApiResponse.getString("refreshToken"));
		Utils.setCfg(poContext, "user_info", access_token+"-"+"Access-GetTime", poApiResponse.getString("cliTimestamp"));
		Utils.setCfg(poContext, "user_info", access_token+"-"+"Access-OutTime", setOutTime(poApiResponse.getString("refTokenOutTime")));
		String Accesskey = SecurityEncryptingUtils.encrytHmacSHA256(key, poApiResponse.getString("cliNonce")+poApiResponse.getString("cliTimestamp")+poApiResponse.getString("srvNonce")+poApiResponse.getString("srvTimestamp"));
		Utils.setCfg(poContext, "user_info", access_token+"-"+"Access-Key", Accesskey);
	}
	/**
	 * 未登录用户获取accessToken后将数据保存到本地文件
	 */
	public static void saveUnUserAccessTokenInfo(Context poContext, String access_token, JSONObject poApiResponse) throws JSONException{	
		// Follows the same steps as saveUserAccessTokenInfo, for the "not_login_user_info" file.
		String key = Utils.getCfg(poContext, "not_login_user_info", "refkey");
		Utils.setCfg(poContext, "not_login_user_info", access_token+"-"+"Access-Token", poApiResponse.getString("refreshToken"));
		Utils.setCfg(poContext, "not_login_user_info", access_token+"-"+"Access-GetTime", poApiResponse.getString("cliTimestamp"));
		Utils.setCfg(poContext, "not_login_user_info", access_token+"-"+"Access-OutTime", setOutTime(poApiResponse.getString("refTokenOutTime")));
		String Accesskey = SecurityEncryptingUtils.encrytHmacSHA256(key, poApiResponse.getString("cliNonce")+poApiResponse.getString("cliTimestamp")+poApiResponse.getString("srvNonce")+poApiResponse.getString("srvTimestamp"));
		Utils.setCfg(poContext, "not_login_user_info", access_token+"-"+"Access-Key", Accesskey);
	}
	/**
	 * 登录用户ref_token刷新后将数据保存到本地文件
	 */
	public static void saveUserRefTokenInfo(Context poContext, JSONObject poApiResponse) throws JSONException{	
		// Access entries are cleared first because their Access-Keys were derived from the refkey
		// that is replaced below.
		clearUserAllAccessToken(poContext);
		// The old refkey has to be read before it is overwritten, because it is the HMAC key for
		// the new refkey.
		String key = Utils.getCfg(poContext, "user_info", "refkey");
		Utils.setCfg(poContext, "user_info", "refToken", poApiResponse.getString("refreshToken"));
		Utils.setCfg(poContext, "user_info", "cliTimestamp", poApiResponse.getString("cliTimestamp"));
		Utils.setCfg(poContext, "user_info", "refTokenOutTime", setOutTime(poApiResponse.getString("refTokenOutTime")));
		String refKey = SecurityEncryptingUtils.encrytHmacSHA256(key, poApiResponse.getString("cliNonce")+poApiResponse.getString("cliTimestamp")+poApiResponse.getString("srvNonce")+poApiResponse.getString("srvTimestamp"));
		Utils.setCfg(poContext, "user_info", "refkey", refKey);
	}
	/**
	 * 未登录用户ref_token刷新后将数据保存到本地文件
	 */
	public static void saveUnUserRefTokenInfo(Context poContext, JSONObject poApiResponse) throws JSONException{	
		// Follows the same sequence as saveUserRefTokenInfo, for the "not_login_user_info" file.
		clearUnUserAllAccessToken(poContext);
		String key = Utils.getCfg(poContext, "not_login_user_info", "refkey");
		Utils.setCfg(poContext, "not_login_user_info", "refToken", poApiResponse.getString("refreshToken"));
		Utils.setCfg(poContext, "not_login_user_info", "cliTimestamp", poApiResponse.getString("cliTimestamp"));
		Utils.setCfg(poContext, "not_login_user_info", "refTokenOutTime", setOutTime(poApiResponse.getString("refTokenOutTime")));
		String refKey = SecurityEncryptingUtils.encrytHmacSHA256(key, poApiResponse.getString("cliNonce")+poApiResponse.getString("cliTimestamp")+poApiResponse.getString("srvNonce")+poApiResponse.getString("srvTimestamp"));
		Utils.setCfg(poContext, "not_login_user_info", "refkey", refKey);
	}
	/**
	 * 登录用户清除所有accessToken
	 */
	public static void clearUserAllAccessToken(Context poContext){	
		// A null context makes this a no-op.
		if( poContext == null ){return;}
		SharedPreferences loCfg = poContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		Editor loEditor = loCfg.edit();
		Map<String, String> mapCfg = (Map<String, String>) loCfg.getAll();
		Set<String> setCfgKey = mapCfg.keySet();
		for (Iterator<String> iterator = setCfgKey.iterator(); iterator.hasNext();) {
			String strCfgKey = iterator.next();
			// Removals are staged in the editor, not in the map being iterated, and take effect in
			// a single synchronous commit after the loop.
			if( strCfgKey.contains("-Access-") ){
				loEditor.remove(strCfgKey);
			}
		}	
		loEditor.commit();
	}
	/**
	 * 未登录用户清除所有accessToken
	 */
	public static void clearUnUserAllAccessToken(Context poContext){	
		// Follows the same steps as clearUserAllAccessToken, for the "not_login_user_info" file.
		if( poContext == null ){return;}
		SharedPreferences loCfg = poContext.getSharedPreferences("not_login_user_info", Context.MODE_PRIVATE);
		Editor loEditor = loCfg.edit();
		Map<String, String> mapCfg = (Map<String, String>) loCfg.getAll();
		Set<String> setCfgKey = mapCfg.keySet();
		for (Iterator<String> iterator = setCfgKey.iterator(); iterator.hasNext();) {
			String strCfgKey = iterator.next();
			if( strCfgKey.contains("-Access-") ){
				loEditor.remove(strCfgKey);
			}
		}	
		loEditor.commit();
	}
	/**
	 * 按有效期的80%计算凭证的超时时间（四舍五入取整）
	 * @return
	 */
	public static String setOutTime( String longStr ){
		// A non-numeric string throws NumberFormatException, which the save methods do not catch
		// because it is not a JSONException.
		BigDecimal longOut = new BigDecimal(longStr); 
		BigDecimal percent = new BigDecimal(0.8); 
		// Rounds half up to a whole number: 7200 gives 5760, 3 gives 2, and 5 gives 4.
		String result = longOut.multiply(percent).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
		return result;
	}
	/**
	 * 获取所有accessToken
	 * @param poContext
	 */
	public static Map<String, String> getAllAccessToken(Context poContext){
		// Returns null for a null context. Otherwise it returns a new map, possibly empty, holding
		// only the "-Access-" entries from "user_info".
		if( poContext == null ) return null;
		Map<String, String> accessMap = new HashMap<String, String>();
		SharedPreferences loCfg = poContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		Map<String, String> mapCfg = (Map<String, String>) loCfg.getAll();
		Set<String> setCfgKey = mapCfg.keySet();
		for (Iterator<String> iterator = setCfgKey.iterator(); iterator.hasNext();) {
			String strCfgKey = iterator.next();
			if( strCfgKey.contains("-Access-") ){
				accessMap.put(strCfgKey, mapCfg.get(strCfgKey));
			}
		}
		return accessMap;
	}
	/**
	 * 删除指定配置信息
	 * @param strFileName
	 * @param strKey
	 */
	public static void removeShaKey(Context poContext, String strFileName, String strKey){
		// Removes one key from the named file and commits synchronously. A missing key leaves the
		// file unchanged, and a null context throws.
		SharedPreferences loCfg = poContext.getSharedPreferences(strFileName, Context.MODE_PRIVATE);
		Editor loEditor = loCfg.edit();
		loEditor.remove(strKey);
		loEditor.commit();
	}
}
