/*
 * Drives the profile screens: nickname, gender, age, photo, phone number and its visibility, the
 * message marks and the about screen. Screens opened for a result are reached with child, and back
 * hands the finished child's result to the parent as the framework would, so the parent's view of
 * the change can be checked. Most tests first call loggedIn with user U9 and account 13800000009,
 * then check the request bodies and the values saved under user_info.
 */
package com.zalneno.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.zalneno.community.common.MD5;
import com.zalneno.community.common.Utils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The profile and the phone number are changed and shown. */
public class AccountProfileTest extends AccountTest {

	/**
	 * Reply body whose oneToken OT2 is expected back when the new phone number is saved.
	 */
	static final String TOKEN = ok("\"token\":{\"oneToken\":\"OT2\"}");

	/** The screen opened for a result by clicking view id on parent. */
	static <T extends Activity> T child(Activity parent, int id) throws Exception {
		click(parent, id);
		return opened(parent);
	}

	/** Hands the finished child's result back to the parent as Android does. */
	static void back(final Activity parent, final Activity child) throws Exception {
		// The result is read only once the child is finishing. The intent handed back is the
		// parent's next one started for a result, so back must be called in the order the children
		// were opened.
		waitUntil(() -> child.isFinishing());
		Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static void loggedIn() {
		login("U9", "C1");
		Utils.setCfg(context(), "user_info", "userAccount", "13800000009");
	}

	@Test
	public void nicknameGenderAndAgeAreChangedAndShown() throws Exception {
		loggedIn();
		MainFragmentActivity main = main(R.id.main_fragment_linearlayout_self);
		// sex 0 is expected to show as 男 and age 3 as 20-29岁; the later changes send sex 1 for 女
		// and age 1 for 10岁以下.
		reply("getUserInfo", ok("\"user\":{\"userNo\":\"U9\",\"nickName\":\"小王\",\"sex\":\"0\",\"age\":\"3\","
				+ "\"userAccount\":\"13800000009\"}"));
		final MyDetailActivity detail = child(main, R.id.individual_layout_user_info);
		waitUntil(() -> text(detail, R.id.my_detail_text_nickname).equals("小王"));
		assertEquals("男", text(detail, R.id.my_detail_text_sex));
		assertEquals("20-29岁", text(detail, R.id.my_detail_text_age));
		reply("updateUserInfo", ok(""));

		ModifyNicknameActivity nick = child(detail, R.id.my_detail_nickname);
		assertEquals("小王", text(nick, R.id.modifynickname_edit_newnickname));
		type(nick, R.id.modifynickname_edit_newnickname, "老王");
		click(nick, R.id.modifynicknam_btn_commit_newnickname);
		assertSent(awaitRequest("updateUserInfo"), "\"nickName\":\"老王\"", "\"userNo\":\"U9\"");
		back(detail, nick);
		assertEquals("老王", text(detail, R.id.my_detail_text_nickname));

		// Cleared so the next updateUserInfo wait cannot match the nickname request.
		requests.clear();
		ModifyGenderActivity gender = child(detail, R.id.my_detail_sex);
		click(gender, R.id.modifygender_btn_female);
		click(gender, R.id.modifygender_btn_commit);
		// The gender request is expected to carry an empty nickName alongside sex 1.
		assertSent(awaitRequest("updateUserInfo"), "\"sex\":\"1\"", "\"nickName\":\"\"");
		back(detail, gender);
		assertEquals("女", text(detail, R.id.my_detail_text_sex));

		requests.clear();
		ModifyAgeActivity age = child(detail, R.id.my_detail_age);
		click(age, R.id.modifyage_rl_newage);
		clickDialog(R.id.dialog_btn_ok);
		waitUntil(() -> text(age, R.id.modifyage_edit_newage).equals("10岁以下"));
		click(age, R.id.modifyage_btn_save_newage);
		assertSent(awaitRequest("updateUserInfo"), "\"age\":\"1\"");
		back(detail, age);
		assertEquals("10岁以下", text(detail, R.id.my_detail_text_age));

		// With getUserInfo refused, a new detail screen must still show the changed values, so
		// they must have been kept on the device.
		reply("getUserInfo", refused("稍后再试"));
		MyDetailActivity again = Robolectric.buildActivity(MyDetailActivity.class).setup().get();
		assertEquals("老王", text(again, R.id.my_detail_text_nickname));
		assertEquals("女", text(again, R.id.my_detail_text_sex));
		assertEquals("10岁以下", text(again, R.id.my_detail_text_age));
	}

	@Test
	public void thePhoneNumberIsChangedFromTheSafetyCentre() throws Exception {
		loggedIn();
		MainFragmentActivity main = main(R.id.main_fragment_linearlayout_self);
		SafeCentureActivity safe = child(main, R.id.individual_layout_safecenture);
		ModifyPhoneActivity phone = child(safe, R.id.rl_safecenture_phone);
		assertEquals("13800000009", text(phone, R.id.modifyphone_tv_phone));
		UpDatePhoneActivity check = child(phone, R.id.modifyphone_btn_update);
		// The password abc123 is typed into the view with id update_phone_et_phone; its MD5 is
		// expected later as userPwd.
		type(check, R.id.update_phone_et_phone, "abc123");
		ModifyPhoneUpdateActivity update = child(check, R.id.update_phone_btn_nextstep);
		imageCode(update, R.id.ll_img_code_iv_loading);
		reply("userGetOneToken", TOKEN);
		type(update, R.id.bindphone_et_phone, "13900000001");
		type(update, R.id.ll_img_code_et_code, "AB12");
		click(update, R.id.bindphone_btn_code);
		// The token request for a new mobile uses optNo userMobile and names both the new number
		// and the current account.
		assertSent(awaitRequest("userGetOneToken"), "\"mobile\":\"13900000001\"", "\"userAccount\":\"13800000009\"",
				"\"optNo\":\"userMobile\"", "\"userPwd\":\"" + MD5.EncoderByMd5("abc123").toUpperCase() + "\"");
		waitForToast("验证码已发送");
		reply("updateUserPwdInfo", ok(""));
		type(update, R.id.bindphone_et_code, "112233");
		click(update, R.id.bindphone_btn_save);
		assertSent(awaitRequest("updateUserPwdInfo"), "\"newMobile\":\"13900000001\"", "\"oneToken\":\"OT2\"");
		waitUntil(() -> update.isFinishing());
		// Success shows as userAccount changing to the new number and a fresh safety centre
		// showing it.
		assertEquals("13900000001", Utils.getCfg(update, "user_info", "userAccount"));
		safe = Robolectric.buildActivity(SafeCentureActivity.class).setup().get();
		assertEquals("13900000001", text(safe, R.id.tv_safecenture_phone_num));
	}

	/**
	 * Local refusals: no password, a five-character password, a seven-digit phone, and saving
	 * before any token was obtained. A refused token request must leave the stored account as it
	 * was.
	 */
	@Test
	public void phoneScreensRefuseEmptyOrShortInputAndShowARefusal() throws Exception {
		loggedIn();
		UpDatePhoneActivity check = Robolectric.buildActivity(UpDatePhoneActivity.class).setup().get();
		click(check, R.id.update_phone_btn_nextstep);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(check, R.id.update_phone_et_phone, "abc12");
		click(check, R.id.update_phone_btn_nextstep);
		assertEquals("密码长度最小为6位", ShadowToast.getTextOfLatestToast());

		Intent intent = new Intent(context(), ModifyPhoneUpdateActivity.class).putExtra("oldPwd", "abc123");
		ModifyPhoneUpdateActivity update = Robolectric.buildActivity(ModifyPhoneUpdateActivity.class, intent).setup().get();
		imageCode(update, R.id.ll_img_code_iv_loading);
		type(update, R.id.bindphone_et_phone, "1390000");
		click(update, R.id.bindphone_btn_code);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(update, R.id.bindphone_et_phone, "13900000001");
		type(update, R.id.ll_img_code_et_code, "AB12");
		type(update, R.id.bindphone_et_code, "112233");
		click(update, R.id.bindphone_btn_save);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		reply("userGetOneToken", refused("该手机号已被绑定"));
		click(update, R.id.bindphone_btn_code);
		waitForToast("该手机号已被绑定");
		assertEquals("13800000009", Utils.getCfg(update, "user_info", "userAccount"));
	}

	@Test
	public void nicknameRefusesEmptyAndKeepsItOnARefusal() throws Exception {
		loggedIn();
		Intent intent = new Intent(context(), ModifyNicknameActivity.class).putExtra("nickName", "小王");
		ModifyNicknameActivity nick = Robolectric.buildActivity(ModifyNicknameActivity.class, intent).setup().get();
		// An empty nickname is refused before any request; a refused update keeps the screen open
		// and saves no nickName.
		type(nick, R.id.modifynickname_edit_newnickname, "");
		click(nick, R.id.modifynicknam_btn_commit_newnickname);
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
		reply("updateUserInfo", refused("昵称含有敏感词"));
		type(nick, R.id.modifynickname_edit_newnickname, "坏名字");
		click(nick, R.id.modifynicknam_btn_commit_newnickname);
		waitForToast("昵称含有敏感词");
		assertTrue(!nick.isFinishing());
		assertEquals(null, Utils.getCfg(nick, "user_info", "nickName"));
	}

	@Test
	public void thePhoneIsShownToNeighboursWhenSwitchedOn() throws Exception {
		loggedIn();
		Intent intent = new Intent(context(), ModifyPhoneActivity.class).putExtra("phoneNum", "13800000009");
		ModifyPhoneActivity phone = Robolectric.buildActivity(ModifyPhoneActivity.class, intent).setup().get();
		reply("updateUserInfo", ok(""));
		// Switching the toggle and saving sends isOpen 1, which is saved once the server accepts
		// and the screen closes.
		click(phone, R.id.modifyphone_togbtn_open_phone);
		click(phone, R.id.modifyphone_tv_save);
		assertSent(awaitRequest("updateUserInfo"), "\"isOpen\":\"1\"");
		waitUntil(() -> "1".equals(Utils.getCfg(context(), "user_info", "isOpen")));
		assertTrue(phone.isFinishing());
	}

	@Test
	public void messagesShowTheirNewMarks() throws Exception {
		loggedIn();
		MainFragmentActivity main = main(R.id.main_fragment_linearlayout_self);
		// directMessStatus 1 must show the chat mark and replayConStatus 0 must leave the reply
		// mark hidden; the reply's time is saved as LastCheckMsgTime.
		reply("checkNewMsgs", ok("\"tips\":{\"directMessStatus\":\"1\",\"replayConStatus\":\"0\",\"time\":\"2026-12-16 10:00:00\"}"));
		UserMsgActivity msgs = child(main, R.id.my_frg_iv_goto_msg);
		assertSent(awaitRequest("checkNewMsgs"), "\"userNo\":\"U9\"");
		waitUntil(() -> msgs.findViewById(R.id.msg_img_new_msg_chat).getVisibility() == View.VISIBLE);
		assertTrue(msgs.findViewById(R.id.msg_img_new_msg_reply).getVisibility() != View.VISIBLE);
		assertEquals("2026-12-16 10:00:00", Utils.getCfg(msgs, "cfg_utils", "LastCheckMsgTime"));
	}

	@Test
	public void aboutOffersANewVersionAndShowsTheAgreement() throws Exception {
		MainFragmentActivity main = main(R.id.main_fragment_linearlayout_self);
		reply("getLastVersionNo", ok("\"version\":{\"versionCode\":\"9\",\"versionName\":\"2.0\",\"versionContent\":\"更快\","
				+ "\"updateUrl\":\"http://127.0.0.1:8686/app.apk\"}"));
		AboutActivity about = child(main, R.id.individual_layout_about);
		// The update button appears only after the version reply; confirming the dialog starts an
		// activity whose data is the updateUrl.
		waitUntil(() -> about.findViewById(R.id.about_btn_update).getVisibility() == View.VISIBLE);
		click(about, R.id.about_btn_update);
		clickDialog(R.id.dialog_btn_ok);
		assertEquals("http://127.0.0.1:8686/app.apk", started(about).getDataString());
		// Takes the download intent off the started list so the screen found next is the agreement
		// opened by the click below.
		shadowOf(about).getNextStartedActivity();
		NoteActivity note = child(about, R.id.about_RL_agreement);
		assertEquals("用户协议", text(note, R.id.titleText));
	}

	@Test
	public void aNewPhotoIsTakenUploadedAndSet() throws Exception {
		loggedIn();
		MyDetailActivity detail = Robolectric.buildActivity(MyDetailActivity.class).setup().get();
		click(detail, R.id.my_detail_photo);
		// Picking the camera option must start an image-capture intent for a result. The test then
		// writes three bytes to temp_photo.jpg in external storage and marks storage mounted
		// before returning RESULT_OK.
		clickDialog(R.id.select_pic_btn_take_photo);
		Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		reply("uploadImageFiles", ok("\"dataList\":[{\"path\":\"u9.jpg\"}]"));
		reply("updateUserPhoto", ok(""));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
		// The crop intent is started after the camera result is handled, so it is polled for; a
		// RESULT_OK from crop then starts the upload.
		waitUntil(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
		Intent crop = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent());
		assertTrue(body(awaitRequest("uploadImageFiles")).contains("temp_photo.jpg"));
		// The path u9.jpg from the upload reply must be sent on in updateUserPhoto, and the saved
		// userImg must end with photo.jpg.
		assertSent(awaitRequest("updateUserPhoto"), "\"userImg\":\"u9.jpg\"", "\"userNo\":\"U9\"");
		waitUntil(() -> Utils.getCfg(context(), "user_info", "userImg").endsWith("photo.jpg"));
	}
}
