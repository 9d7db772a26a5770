/*
 * Drives the login and logout screens under Robolectric and checks what reaches the server and
 * what is saved afterwards. Each test opens or builds an activity, types into views by id, and
 * calls reply for an endpoint before the click that sends that request. awaitRequest then gives
 * back the recorded request so assertSent can look for JSON fragments in it. Results are read back
 * through Utils from the saved preferences or from toasts.
 */
package com.zalneno.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.zalneno.community.common.Utils;
import com.zalneno.community.db.CartDBAdapter;
import com.zalneno.community.security.SecurityEncryptingConsts;
import com.zalneno.community.register.FastLoginActivity;
import com.zalneno.community.register.RegisterAndLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Log in by SMS code or password, and log out. */
public class AccountLoginTest extends AccountTest {

	/**
	 * The image code is typed as XY34 but expected on the wire as ccode X-Y-3-4, with tmpuuid T-1.
	 * After the SMS code is typed, one click must send a login with loginMode 3 followed by a
	 * fastLogin carrying the mobile and code, which is why both replies are set beforehand.
	 */
	@Test
	public void fastLoginBySmsCodeFromTheMeTab() throws Exception {
		MainFragmentActivity main = main(R.id.main_fragment_linearlayout_self);
		click(main, R.id.individual_btn_login);
		FastLoginActivity fast = opened(main);
		imageCode(fast, R.id.ll_img_code_iv_loading);
		reply("fastLoginSendVerifyCode", ok(""));
		type(fast, R.id.fast_login_et_loginphone, "13800000009");
		type(fast, R.id.ll_img_code_et_code, "XY34");
		click(fast, R.id.fast_login_btn_yanzheng_code);
		assertSent(awaitRequest("fastLoginSendVerifyCode"), "\"mobile\":\"13800000009\"", "\"ccode\":\"X-Y-3-4\"",
				"\"tmpuuid\":\"T-1\"");
		reply("login", signedLogin("246810"));
		reply("fastLogin", USER);
		type(fast, R.id.fast_login_et_yanzheng_code, "246810");
		click(fast, R.id.fast_login_btn_login);
		assertSent(awaitRequest("login"), "\"loginMode\":\"3\"", "\"userAccount\":\"13800000009\"");
		assertTrue(opened(fast) instanceof MainFragmentActivity);
		assertSent(awaitRequest("fastLogin"), "\"mobile\":\"13800000009\"", "\"verifyCode\":\"246810\"");
		// Success is judged by what was saved: the login flag, the user number U9 and refToken R9
		// under the user_info preferences.
		assertTrue(Utils.getIsLogion(fast));
		assertEquals("U9", Utils.getUserNo(fast));
		assertEquals("R9", Utils.getCfg(fast, "user_info", "refToken"));
	}

	@Test
	public void passwordLoginFromTheShopTab() throws Exception {
		MainFragmentActivity main = main(R.id.main_fragment_linearlayout_shop);
		// the guest's cart and the user's own cart from before both hold goods of one shop
		new CartDBAdapter(main, null, "N1").addGoodsToCart("S1", "阳光超市", 20, "G1", "有机苹果", 1, 12.5, "", "", "0", "", "", "", "", "", "0", "0");
		new CartDBAdapter(main, null, "U9").addGoodsToCart("S1", "阳光超市", 20, "G2", "牛奶", 1, 8, "", "", "0", "", "", "", "", "", "0", "0");
		click(main, R.id.shop_frg_btn_goto_register);
		RegisterAndLoginActivity login = opened(main);
		imageCode(login, R.id.ll_img_code_iv_loading_register);
		click(login, R.id.register_login_tv_gotologin);
		imageCode(login, R.id.ll_img_code_iv_loading);
		type(login, R.id.register_login_et_loginphone, "13800000009");
		type(login, R.id.register_login_et_psw, "abc123");
		click(login, R.id.register_login_btn_login);
		// The first click has no image code, so it is stopped locally by a toast before any reply
		// is set. The refused login that follows must show the server's message and leave the
		// button enabled for a retry.
		assertEquals("请按照图片输入字母或数字", ShadowToast.getTextOfLatestToast());
		reply("login", refused("密码错误"));
		type(login, R.id.ll_img_code_et_code, "XY34");
		click(login, R.id.register_login_btn_login);
		waitForToast("密码错误");
		assertTrue(login.findViewById(R.id.register_login_btn_login).isEnabled());
		reply("login", signedLogin("abc123"));
		reply("getUserLoginInfo", USER);
		// Cleared so the wait below matches the retried login, not the refused one.
		requests.clear();
		click(login, R.id.register_login_btn_login);
		assertSent(awaitRequest("login"), "\"loginMode\":\"1\"", "\"ccode\":\"X-Y-3-4\"", "\"tmpuuid\":\"T-1\"");
		assertTrue(opened(login) instanceof MainFragmentActivity);
		// The password in getUserLoginInfo is compared against a fixed uppercase hex string, while
		// plainPwd keeps the typed text.
		assertSent(awaitRequest("getUserLoginInfo"), "\"userPwd\":\"E99A18C428CB38D5F260853678922E03\"");
		assertEquals("U9", Utils.getUserNo(login));
		assertEquals("abc123", Utils.getCfg(login, "user_info", "plainPwd"));
		// One item in the guest cart N1 and one in the user's cart U9 for shop S1 must end up as
		// two items under U9.
		assertEquals(2, new CartDBAdapter(login, null, "U9").getItemCount());
	}

	@Test
	public void loginScreenOfANotificationLogsInAndOpensItsTarget() throws Exception {
		Intent notification = new Intent(context(), LoginActivity.class).putExtra("redirect", "notice");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, notification).setup().get();
		// This reply is signed for wrong1 while abc123 is typed, and the expected result is the
		// 登录失败 toast; the second reply is signed for the typed password.
		reply("login", signedLogin("wrong1"));
		type(login, R.id.login_et_username, "13800000009");
		type(login, R.id.login_et_password, "abc123");
		click(login, R.id.login_img_guide);
		waitForToast("登录失败");
		reply("login", signedLogin("abc123"));
		reply("getUserLoginInfo", USER);
		requests.clear();
		click(login, R.id.login_img_guide);
		assertSent(awaitRequest("login"), "\"loginMode\":\"1\"", "\"userAccount\":\"13800000009\"");
		// The redirect extra from the notification must be handed on to the next started activity.
		assertEquals("notice", started(login).getStringExtra("redirect"));
		assertTrue(opened(login) instanceof MainFragmentActivity);
		assertEquals("U9", Utils.getUserNo(login));
		assertTrue(Utils.getIsLogion(login));
		// Once the user is logged in, a new login screen for the same intent is only created, yet
		// it must pass redirect on and already be finishing.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, notification).create().get();
		assertEquals("notice", started(again).getStringExtra("redirect"));
		assertTrue(again.isFinishing());
	}

	@Test
	public void logoutOnTheMeTab() throws Exception {
		login("U9", "C1");
		// userAccount is saved here because the community logout request is expected to carry it;
		// the second logout goes to a path built from SECURITY_USER_LOGIN_MERID and carries the
		// user number.
		Utils.setCfg(context(), "user_info", "userAccount", "13800000009");
		MainFragmentActivity main = main(R.id.main_fragment_linearlayout_self);
		click(main, R.id.individual_btn_logout);
		assertSent(awaitRequest("community/logout"), "\"userAccount\":\"13800000009\"");
		assertSent(awaitRequest("auth/" + SecurityEncryptingConsts.SECURITY_USER_LOGIN_MERID + "/logout"), "\"userNo\":\"U9\"");
		assertTrue(!Utils.getIsLogion(main));
		MainFragmentActivity again = opened(main);
		again.findViewById(R.id.main_fragment_linearlayout_self).performClick();
		assertTrue(again.findViewById(R.id.individual_layout_user_not_login).isShown());
	}

	/**
	 * Refusals in order: no phone, a two-letter image code, a refused SMS send, a refused login
	 * that re-enables the button, and a signed login whose fastLogin is refused, which must leave
	 * the user logged out.
	 */
	@Test
	public void fastLoginRefusals() throws Exception {
		FastLoginActivity fast = Robolectric.buildActivity(FastLoginActivity.class).setup().get();
		imageCode(fast, R.id.ll_img_code_iv_loading);
		click(fast, R.id.fast_login_btn_yanzheng_code);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(fast, R.id.fast_login_et_loginphone, "13800000009");
		type(fast, R.id.ll_img_code_et_code, "XY");
		click(fast, R.id.fast_login_btn_yanzheng_code);
		assertEquals("请按照图片输入字母或数字", ShadowToast.getTextOfLatestToast());
		reply("fastLoginSendVerifyCode", refused("发送过于频繁"));
		type(fast, R.id.ll_img_code_et_code, "XY34");
		click(fast, R.id.fast_login_btn_yanzheng_code);
		waitForToast("发送过于频繁");
		reply("login", refused("验证码错误"));
		type(fast, R.id.fast_login_et_yanzheng_code, "246810");
		click(fast, R.id.fast_login_btn_login);
		waitForToast("验证码错误");
		assertTrue(fast.findViewById(R.id.fast_login_btn_login).isEnabled());
		reply("login", signedLogin("246810"));
		reply("fastLogin", refused("账号已冻结"));
		click(fast, R.id.fast_login_btn_login);
		waitForToast("账号已冻结");
		assertTrue(!Utils.getIsLogion(fast));
	}

	@Test
	public void settingsSaveTheSwitchesTheServerTookOnly() throws Exception {
		login("U9", "C1");
		MainFragmentActivity main = main(R.id.main_fragment_linearlayout_self);
		click(main, R.id.individual_layout_settings);
		SettingsActivity settings = opened(main);
		// A refused upload on leaving with the back key must save nothing, so personMsgSwitch
		// stays null in UserSettingsSwitch.
		reply("uploadSettings", refused("设置失败"));
		click(settings, R.id.setting_togglebutton_msgwarning);
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitForToast("设置失败!");
		assertEquals(null, Utils.getCfg(settings, "UserSettingsSwitch", "personMsgSwitch"));
		// A new settings screen starts again. One toggle sends personMsgSwitch 0 with
		// activitySwitch 1, and 0 is saved only after the server accepts, hence the polling.
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		reply("uploadSettings", ok(""));
		click(settings, R.id.setting_togglebutton_msgwarning);
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertSent(awaitRequest("uploadSettings"), "\"personMsgSwitch\":0", "\"activitySwitch\":1", "\"userNo\":\"U9\"");
		waitUntil(() -> "0".equals(Utils.getCfg(context(), "UserSettingsSwitch", "personMsgSwitch")));
		assertTrue(settings.isFinishing());
	}
}
