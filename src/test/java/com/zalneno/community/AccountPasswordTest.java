/*
 * Covers the forgotten-password reset and the password change in the safety centre, checking the
 * token requests, the hashed passwords and the signature the reset request carries. A password
 * update takes two requests: userGetOneToken yields a oneToken, and updateUserPwdInfo must send
 * that token back with the new password as an uppercase MD5 hex string. Local refusals are checked
 * through the latest toast, server refusals through waitForToast.
 */
package com.zalneno.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalneno.community.common.MD5;
import com.zalneno.community.paypsw.BuildPayCodeInputLoginPswActivity;
import com.zalneno.community.register.FastLoginActivity;
import com.zalneno.community.register.RegisterAndLoginActivity;
import com.zalneno.community.security.SecurityEncryptingUtils;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A forgotten password is reset, the password is changed. */
public class AccountPasswordTest extends AccountTest {

	/**
	 * Reply body whose oneToken OT1 is expected back in each updateUserPwdInfo request.
	 */
	static final String TOKEN = ok("\"token\":{\"oneToken\":\"OT1\"}");

	/**
	 * A down and an up event at point 1,1 with the same time, used where the test drives a view by
	 * touch rather than by a click.
	 */
	static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** updateUserPwdInfo's request carries the server's check: its sig, made with the MD5 of key. */
	static void assertSigned(RecordedRequest request, String key) {
		// The HMAC key is the uppercase MD5 of key. The signed text joins the request path, the
		// literal text null, the body and the sqjr-timestamp header, so a change to any of them
		// changes the sig.
		String expected = "hmac-sha256;HEX;" + SecurityEncryptingUtils.encrytHmacSHA256(MD5.EncoderByMd5(key).toUpperCase(),
				request.getPath() + "null" + body(request) + request.getHeader("sqjr-timestamp"));
		assertEquals(expected, request.getHeader("sig"));
	}

	@Test
	public void aForgottenPasswordIsResetFromTheLoginScreen() throws Exception {
		MainFragmentActivity main = main(R.id.main_fragment_linearlayout_self);
		click(main, R.id.individual_btn_login);
		FastLoginActivity fast = opened(main);
		click(fast, R.id.fast_login_tv_gotologin);
		RegisterAndLoginActivity login = opened(fast);
		touch(login.findViewById(R.id.register_login_tv_forgetpsw));
		ForgetPwdActivity forget = opened(login);
		imageCode(forget, R.id.ll_img_code_iv_loading);
		reply("userGetOneToken", TOKEN);
		type(forget, R.id.forget_pwd_et_phone, "13800000009");
		type(forget, R.id.ll_img_code_et_code, "AB12");
		click(forget, R.id.forget_pwd_btn_code);
		// Image code AB12 is expected as ccode A-B-1-2, with optNo code.
		assertSent(awaitRequest("userGetOneToken"), "\"mobile\":\"13800000009\"", "\"optNo\":\"code\"", "\"ccode\":\"A-B-1-2\"");
		waitForToast("验证码已发送");
		type(forget, R.id.forget_pwd_et_code, "135790");
		click(forget, R.id.forget_pwd_btn_bottom);
		ResetPwdActivity reset = opened(forget);
		reply("updateUserPwdInfo", ok(""));
		type(reset, R.id.reset_pwd_et_up, "new123");
		type(reset, R.id.reset_pwd_et_down, "new123");
		click(reset, R.id.reset_pwd_btn_bottom);
		RecordedRequest update = awaitRequest("updateUserPwdInfo");
		assertSent(update, "\"oneToken\":\"OT1\"", "\"newPsw\":\"" + MD5.EncoderByMd5("new123").toUpperCase() + "\"");
		// For the reset, the sig is keyed by the SMS code 135790 typed on the forget screen.
		assertSigned(update, "135790");
		// The reset, forget and login screens close once the update succeeds, but the fast login
		// screen under them stays open.
		waitUntil(() -> reset.isFinishing() && forget.isFinishing() && login.isFinishing());
		assertTrue(!fast.isFinishing());
	}

	@Test
	public void resettingRefusesAMissingCodeAndBadPasswords() throws Exception {
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		imageCode(forget, R.id.ll_img_code_iv_loading);
		type(forget, R.id.forget_pwd_et_phone, "13800000009");
		type(forget, R.id.ll_img_code_et_code, "AB12");
		type(forget, R.id.forget_pwd_et_code, "135790");
		// A typed SMS code is not enough: without a oneToken the next step is refused with 请输入验证码.
		// It is still refused after the token request itself has been refused.
		click(forget, R.id.forget_pwd_btn_bottom);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		reply("userGetOneToken", refused("该手机号未注册"));
		click(forget, R.id.forget_pwd_btn_code);
		waitForToast("该手机号未注册");
		click(forget, R.id.forget_pwd_btn_bottom);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

		Intent intent = new Intent(context(), ResetPwdActivity.class).putExtra("oneToken", "OT1").putExtra("code", "135790");
		ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, intent).setup().get();
		// Each row is new password, confirmation and toast; 123456 and the five-character new12
		// both get the same 请输入密码 as an empty field.
		String[][] refusals = { { "", "", "请输入密码" }, { "new123", "new124", "两次输入的密码不一致" },
				{ "123456", "123456", "请输入密码" }, { "new12", "new12", "请输入密码" } };
		for (String[] refusal : refusals) {
			type(reset, R.id.reset_pwd_et_up, refusal[0]);
			type(reset, R.id.reset_pwd_et_down, refusal[1]);
			click(reset, R.id.reset_pwd_btn_bottom);
			assertEquals(refusal[2], ShadowToast.getTextOfLatestToast());
		}
		reply("updateUserPwdInfo", refused("验证码已过期"));
		type(reset, R.id.reset_pwd_et_up, "new123");
		type(reset, R.id.reset_pwd_et_down, "new123");
		click(reset, R.id.reset_pwd_btn_bottom);
		waitForToast("验证码已过期");
		// A server refusal of the update leaves the reset screen open.
		assertTrue(!reset.isFinishing());
	}

	@Test
	public void thePasswordIsChangedInTheSafetyCentre() throws Exception {
		login("U9", "C1");
		com.zalneno.community.common.Utils.setCfg(context(), "user_info", "userAccount", "13800000009");
		MainFragmentActivity main = main(R.id.main_fragment_linearlayout_self);
		// The getAccountNo reply carries accountNo A1, which must be saved to user_info; the
		// saving follows the reply, so it is polled.
		reply("getAccountNo", ok("\"account\":{\"accountNo\":\"A1\",\"payPwd\":\"-1\"}"));
		click(main, R.id.individual_layout_safecenture);
		SafeCentureActivity safe = opened(main);
		assertEquals("13800000009", text(safe, R.id.tv_safecenture_phone_num));
		awaitRequest("getAccountNo");
		waitUntil(() -> "A1".equals(com.zalneno.community.common.Utils.getCfg(context(), "user_info", "accountNo")));
		click(safe, R.id.rl_safecenture_paycode);
		assertTrue(opened(safe) instanceof BuildPayCodeInputLoginPswActivity);
		click(safe, R.id.rl_safecenture_loginpwd);
		ModifyPwdActivity modify = opened(safe);
		imageCode(modify, R.id.ll_img_code_iv_loading);
		reply("userGetOneToken", TOKEN);
		reply("updateUserPwdInfo", ok(""));
		type(modify, R.id.modifypwd_edit_oldpwd, "abc123");
		type(modify, R.id.modifypwd_edit_newpwd, "new123");
		type(modify, R.id.modifypwd_edit_confirm, "new123");
		type(modify, R.id.ll_img_code_et_code, "AB12");
		click(modify, R.id.modifypwd_btn_savepwd);
		// A change first sends optNo oldPwd with the old password hashed, then updateUserPwdInfo
		// with OT1 and the hashed new password.
		assertSent(awaitRequest("userGetOneToken"), "\"userAccount\":\"13800000009\"", "\"optNo\":\"oldPwd\"",
				"\"userPwd\":\"" + MD5.EncoderByMd5("abc123").toUpperCase() + "\"");
		assertSent(awaitRequest("updateUserPwdInfo"), "\"oneToken\":\"OT1\"",
				"\"newPsw\":\"" + MD5.EncoderByMd5("new123").toUpperCase() + "\"");
		waitUntil(() -> modify.isFinishing());
	}

	@Test
	public void changingRefusesEmptySameOrBadPasswordsAndAWrongOldOne() throws Exception {
		login("U9", "C1");
		ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		imageCode(modify, R.id.ll_img_code_iv_loading);
		// Rows are old, new, confirmation and toast; the last row is valid but has no image code
		// yet, so it stops at the image-code toast.
		String[][] refusals = { { "abc123", "", "", "请输入密码" }, { "abc123", "abc123", "abc123", "新旧密码相同，请重新输入" },
				{ "abc123", "new123", "new124", "两次输入的密码不一致" }, { "abc123", "123456", "123456", "请输入密码" },
				{ "abc123", "new123", "new123", "请按照图片输入字母或数字" } };
		for (String[] refusal : refusals) {
			type(modify, R.id.modifypwd_edit_oldpwd, refusal[0]);
			type(modify, R.id.modifypwd_edit_newpwd, refusal[1]);
			type(modify, R.id.modifypwd_edit_confirm, refusal[2]);
			click(modify, R.id.modifypwd_btn_savepwd);
			assertEquals(refusal[3], ShadowToast.getTextOfLatestToast());
		}
		reply("userGetOneToken", refused("原密码错误"));
		type(modify, R.id.ll_img_code_et_code, "AB12");
		click(modify, R.id.modifypwd_btn_savepwd);
		waitForToast("原密码错误");
		// A wrong old password stops after userGetOneToken: the screen stays open and no
		// updateUserPwdInfo request appears in requests.
		assertTrue(!modify.isFinishing() && !requests.toString().contains("updateUserPwdInfo"));
	}
}
