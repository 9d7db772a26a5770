/*
 * Walks the registration paths: the combined register form with its extra-information and password
 * steps, registration through an invite code or a house-owner check, and a member inviting family.
 * Each path ends in a login request with loginMode 2 or in a refusal. The tests check the fields
 * sent, the screen opened next and what is saved under user_info.
 */
package com.zalneno.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalneno.community.common.Utils;
import com.zalneno.community.register.RegisterAndLoginActivity;
import com.zalneno.community.register.RegisterInputExtraInfoActivity;
import com.zalneno.community.register.RegisterInputPswActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A new user registers, is logged in and (without a community yet) goes on to choose one. */
public class AccountRegisterTest extends AccountTest {

	/** The register form, filled and its SMS code sent. */
	static RegisterAndLoginActivity registerForm() throws Exception {
		// Fills the form up to the SMS code: mobile 13800000001, then image code AB12 sent as
		// A-B-1-2 with tmpuuid T-1. Then come SMS code 123456 and invite code ABC123, which
		// callers expect in userRegisterCheck and login.
		MainFragmentActivity main = main(R.id.main_fragment_linearlayout_self);
		click(main, R.id.my_frg_btn_goto_register);
		RegisterAndLoginActivity register = opened(main);
		imageCode(register, R.id.ll_img_code_iv_loading_register);
		reply("sendVerifyCode", ok(""));
		type(register, R.id.register_login_et_registerphone, "13800000001");
		type(register, R.id.ll_img_code_et_code_register, "AB12");
		click(register, R.id.register_login_btn_yanzheng_code);
		assertSent(awaitRequest("sendVerifyCode"), "\"mobile\":\"13800000001\"", "\"ccode\":\"A-B-1-2\"",
				"\"tmpuuid\":\"T-1\"");
		type(register, R.id.register_login_et_yanzheng_code, "123456");
		type(register, R.id.register_login_et_invite_code, "ABC123");
		return register;
	}

	@Test
	public void aNewUserRegistersWithExtraInfoAndIsLoggedIn() throws Exception {
		RegisterAndLoginActivity register = registerForm();
		// A raw reply with rtnCode 000010 rather than ok(); the test expects it to open the
		// extra-info screen with rtnMsg 业主姓名 as the field's hint.
		reply("userRegisterCheck", "{\"responseData\":{\"rtnCode\":\"000010\",\"rtnMsg\":\"业主姓名\"}}");
		click(register, R.id.register_login_btn_next);
		assertSent(awaitRequest("userRegisterCheck"), "\"requestCode\":\"ABC123\"", "\"verifyCode\":\"123456\"");
		RegisterInputExtraInfoActivity extra = opened(register);
		assertEquals("业主姓名", ((android.widget.EditText) extra.findViewById(R.id.register_extra_et_info)).getHint());
		reply("userRegisterCheckOtherInfo", ok(""));
		type(extra, R.id.register_extra_et_info, "王五");
		click(extra, R.id.register_extra_btn_next);
		assertSent(awaitRequest("userRegisterCheckOtherInfo"), "\"authCode\":\"王五\"");
		RegisterInputPswActivity psw = opened(extra);
		reply("login", signedLogin("123456"));
		// USER with userType changed from 3 to 0; after the dialog the next screen is the room
		// chooser with whoOpen 0.
		reply("getUserLoginInfo", USER.replace("\"userType\":\"3\"", "\"userType\":\"0\""));
		type(psw, R.id.register_input_psw_et_up_psw, "abc123");
		type(psw, R.id.register_input_psw_et_down_psw, "abc123");
		click(psw, R.id.register_input_psw_btn_ok);
		// The register login sends loginMode 2 with the extra info as authCode, the invite code as
		// requestCode and the password as a fixed uppercase hex string.
		assertSent(awaitRequest("login"), "\"loginMode\":\"2\"", "\"authCode\":\"王五\"", "\"requestCode\":\"ABC123\"",
				"\"userPwd\":\"E99A18C428CB38D5F260853678922E03\"");
		clickDialog(R.id.dialog_info_btn_ok);
		assertEquals("0", started(psw).getStringExtra("whoOpen"));
		assertTrue(opened(psw) instanceof ModifyDefalutRoomActivity);
		assertTrue(Utils.getIsLogion(psw));
		assertEquals("U9", Utils.getUserNo(psw));
		assertEquals("abc123", Utils.getCfg(psw, "user_info", "plainPwd"));
		// After registering, the guest user N1's orders are expected to move to U9.
		assertSent(awaitRequest("moveOrderData"), "\"oldUserNo\":\"N1\"", "\"newUserNo\":\"U9\"");
	}

	@Test
	public void theRegisterFormRefusesABadPhoneOrImageCodeAndShowsARefusedCheck() throws Exception {
		MainFragmentActivity main = main(R.id.main_fragment_linearlayout_self);
		click(main, R.id.my_frg_btn_goto_register);
		RegisterAndLoginActivity register = opened(main);
		imageCode(register, R.id.ll_img_code_iv_loading_register);
		// Local refusals come in order: no phone, a seven-digit phone, a three-character image
		// code. Then a refused check must show its message and start no activity.
		click(register, R.id.register_login_btn_yanzheng_code);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_login_et_registerphone, "1380000");
		click(register, R.id.register_login_btn_yanzheng_code);
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_login_et_registerphone, "13800000001");
		type(register, R.id.ll_img_code_et_code_register, "AB1");
		click(register, R.id.register_login_btn_yanzheng_code);
		assertEquals("请按照图片输入字母或数字", ShadowToast.getTextOfLatestToast());
		reply("userRegisterCheck", refused("验证码错误"));
		type(register, R.id.register_login_et_yanzheng_code, "123456");
		click(register, R.id.register_login_btn_next);
		waitForToast("验证码错误");
		assertEquals(null, shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void wrongExtraInfoGivenUpAndPasswordRefusals() throws Exception {
		Intent intent = new Intent(context(), RegisterInputExtraInfoActivity.class).putExtra("mobile", "13800000001")
				.putExtra("requestCode", "ABC123").putExtra("verifyCode", "123456").putExtra("extraInfoName", "业主姓名");
		RegisterInputExtraInfoActivity extra = Robolectric.buildActivity(RegisterInputExtraInfoActivity.class, intent)
				.setup().get();
		reply("userRegisterCheckOtherInfo", refused("不正确"));
		type(extra, R.id.register_extra_et_info, "张三");
		click(extra, R.id.register_extra_btn_next);
		// Cancelling the dialog after a refused extra-info check still goes on to the password
		// screen, but without an authCode extra.
		clickDialog(R.id.dialog_info_btn_cancel);
		RegisterInputPswActivity psw = opened(extra);
		assertEquals(null, psw.getIntent().getStringExtra("authCode"));
		// Rows are password, confirmation and toast: all digits, a mismatch, and 16 characters
		// against a limit of 15.
		String[][] refusals = { { "123456", "123456", "密码不能是纯字母或纯数字" }, { "abc123", "abc124", "两次输入不一致" },
				{ "abc1234567890123", "abc1234567890123", "密码不能超过15位" } };
		for (String[] refusal : refusals) {
			type(psw, R.id.register_input_psw_et_up_psw, refusal[0]);
			type(psw, R.id.register_input_psw_et_down_psw, refusal[1]);
			click(psw, R.id.register_input_psw_btn_ok);
			assertEquals(refusal[2], ShadowToast.getTextOfLatestToast());
		}
		// None of those refusals may have sent a login request.
		assertTrue(requests.toString(), !requests.toString().contains("/login"));
		// Signed for 654321 while abc123 is typed, so the login is expected to fail and the user
		// to stay logged out; authCode goes as an empty string.
		reply("login", signedLogin("654321"));
		type(psw, R.id.register_input_psw_et_up_psw, "abc123");
		type(psw, R.id.register_input_psw_et_down_psw, "abc123");
		click(psw, R.id.register_input_psw_btn_ok);
		assertSent(awaitRequest("login"), "\"authCode\":\"\"");
		waitForToast("登录失败");
		assertTrue(!Utils.getIsLogion(psw));
	}

	@Test
	public void registersWithAnInviteCodeFromTheLoginScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_btn_register);
		RegisterTypeActivity type = opened(login);
		click(type, R.id.register_type_btn_have_invite_code);
		// The invite path needs the agreement box ticked first, then a six-character code; a
		// three-character one is refused locally.
		assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
		click(type, R.id.register_type_check_read);
		click(type, R.id.register_type_btn_have_invite_code);
		InputInviteCodeActivity code = opened(type);
		type(code, R.id.input_invite_code_edit_code, "ABC");
		click(code, R.id.input_invite_code_btn_submit);
		assertEquals("请输入6位邀请码", ShadowToast.getTextOfLatestToast());
		reply("checkInviteCode", ok(""));
		type(code, R.id.input_invite_code_edit_code, "ABC123");
		click(code, R.id.input_invite_code_btn_submit);
		assertSent(awaitRequest("checkInviteCode"), "\"inviteCode\":\"ABC123\"");
		NormalRegisterActivity register = opened(code);
		reply("sendVerifyCode", ok(""));
		type(register, R.id.normal_register_edit_mobile, "13800000001");
		click(register, R.id.normal_register_btn_send_veryfy_code);
		assertSent(awaitRequest("sendVerifyCode"), "\"mobile\":\"13800000001\"");
		type(register, R.id.normal_register_edit_verify_code, "123456");
		type(register, R.id.normal_register_edit_password, "abc123");
		type(register, R.id.normal_register_edit_confirm_password, "abc124");
		click(register, R.id.normal_register_btn_submit);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		reply("login", signedLogin("123456"));
		type(register, R.id.normal_register_edit_confirm_password, "abc123");
		click(register, R.id.normal_register_btn_submit);
		// This path logs in with loginMode 2 and the invite code, then opens the login screen with
		// the new account saved.
		assertSent(awaitRequest("login"), "\"loginMode\":\"2\"", "\"requestCode\":\"ABC123\"");
		assertTrue(opened(register) instanceof LoginActivity);
		assertEquals("13800000001", Utils.getCfg(register, "user_info", "userAccount"));
	}

	@Test
	public void withoutACodeTheHouseOwnerIsChecked() throws Exception {
		RegisterTypeActivity type = Robolectric.buildActivity(RegisterTypeActivity.class).setup().get();
		click(type, R.id.register_type_check_read);
		click(type, R.id.register_type_btn_no_invite_code);
		HostAuthActivity host = opened(type);
		type(host, R.id.host_auth_edit_mobile, "13800000001");
		// A 14-digit id card is refused for its format. The 18-digit one reaches the server, is
		// first refused, then accepted with ownerNo O7, which is passed to the register screen
		// along with the mobile.
		type(host, R.id.host_auth_edit_id_card, "37010219800101");
		click(host, R.id.host_auth_btn_submit);
		assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
		reply("checkPropertyHost", refused("未找到户主"));
		type(host, R.id.host_auth_edit_id_card, "370102198001011234");
		click(host, R.id.host_auth_btn_submit);
		waitForToast("未找到户主");
		reply("checkPropertyHost", ok("\"owner\":{\"ownerNo\":\"O7\"}"));
		click(host, R.id.host_auth_btn_submit);
		Intent next = started(host);
		assertEquals("O7", next.getStringExtra("ownerNo"));
		NormalRegisterActivity register = opened(host);
		assertEquals("13800000001", text(register, R.id.normal_register_edit_mobile));
	}

	@Test
	public void aMemberInvitesHisFamilyToRegister() throws Exception {
		login("U9", "C1");
		// realType 4 and an accepted checkHouseAuth are set up, and the test waits until Utils
		// reports permissions before the invite row is used.
		Utils.setCfg(context(), "user_info", "realType", "4");
		reply("checkHouseAuth", ok(""));
		MainFragmentActivity main = main(R.id.main_fragment_linearlayout_self);
		waitUntil(() -> Utils.getUserPermissions(context()));
		click(main, R.id.individual_layout_invite);
		InviteActivity invite = opened(main);
		reply("getInvitationSetByCommNo", ok("\"set\":{\"codeStyle\":\"0\",\"requestCode\":\"QW12ER\",\"invalidTime\":\"2026-12-31\"}"));
		click(invite, R.id.invite_btn_invite_member);
		final RegisterInviteActivity family = opened(invite);
		assertSent(awaitRequest("getInvitationSetByCommNo"), "\"commNo\":\"C1\"");
		// The invite settings reply fills the code and expiry texts once the request with commNo
		// C1 has been seen.
		waitUntil(() -> text(family, R.id.codeText).equals("邀请码：QW12ER"));
		assertEquals("有效期至：2026-12-31", text(family, R.id.overdueText));
		imageCode(family, R.id.ll_img_code_iv_loading);
		click(family, R.id.ensureBtn);
		// A missing invitee mobile is refused locally. With a mobile and image code AB12,
		// addMemberReqCode must carry ccode A-B-1-2, and confirming the dialog closes the screen.
		assertEquals("被邀请人手机号不能为空", ShadowToast.getTextOfLatestToast());
		reply("addMemberReqCode", ok(""));
		type(family, R.id.sendInvite_et_num, "13800000002");
		type(family, R.id.ll_img_code_et_code, "AB12");
		click(family, R.id.ensureBtn);
		assertSent(awaitRequest("addMemberReqCode"), "\"mobile\":\"13800000002\"", "\"ccode\":\"A-B-1-2\"");
		clickDialog(R.id.dialog_info_btn_ok);
		waitUntil(() -> family.isFinishing());
	}
}
