/*
 * Groups the string constants used for authentication requests: the merchant OID and password sent
 * with login, the auth type, the login, logout and token-refresh URLs, the token-refresh types,
 * the login modes and a ref-token name. The three URLs are built once, when the class loads, by
 * joining Consts.PUBLIC_URL, "/v1/authCenter/auth/", SECURITY_USER_LOGIN_MERID and an action
 * suffix, so changing the merchant OID changes all three.
 */
package com.zalneno.community.security;

import com.zalneno.community.common.Consts;

public class SecurityEncryptingConsts {

	public static class LoginUserType{
		/**
		 * Built with String.valueOf(1), so the value is the string "1", not an int.
		 */
		public static final String LOGIN_USER_TYPE = String.valueOf(1);
	}
	/**
	 * 发起用户登录时所属的商户的OID
	 */
	public static final String SECURITY_USER_LOGIN_MERID = "YOUR_MERCHANT_ID";
	/**
	 * 未登录用户认证使用的口令
	 */
	public static final String UN_LOGIN_USER_PSW = "YOUR_UNLOGIN_USER_PASSWORD";
	public static final String AUTH_TYPE = "SQJR_SUBSYSTEM_AUTH";
	/**
	 * 用户登录的URL
	 */
	public static final String SECURITY_USER_LOGIN_URL = Consts.PUBLIC_URL+"/v1"+"/authCenter/auth/"+SECURITY_USER_LOGIN_MERID+"/login";
	/**
	 * 用户登出的URL
	 */
	public static final String SECURITY_USER_LOGOUT_URL = Consts.PUBLIC_URL+"/v1"+"/authCenter/auth/"+SECURITY_USER_LOGIN_MERID+"/logout";
	/**
	 *  获取token的URL
	 */
	public static final String SECURITY_GET_TOKEN_URL = Consts.PUBLIC_URL+"/v1"+"/authCenter/auth/"+SECURITY_USER_LOGIN_MERID+"/refreshToken";
	
	public static class RefType{
		/**
		 * 刷新获取accessToken类型
		 */
		public static final String RefType_Access = "ACCOUNT-TOKEN";
		/**
		 * 重新申请refToken类型
		 */
		public static final String RefType_Ref = "RET-TOKEN";
	}
	public static class LoginMode{
		/**
		 * 使用验证码直接登录
		 */
		public static final String LOGIN_MODE_1 = "1";
		/**
		 * 使用用户密码登录
		 */
		public static final String LOGIN_MODE_2 = "2";
		/**
		 * 使用当前设备登录
		 */
		public static final String LOGIN_MODE_3 = "3";
		/**
		 * 使用第三方账号登录
		 */
		public static final String LOGIN_MODE_4 = "4";
	}
	public static final String REF_TOKEN_NAME = "RefName";
}
