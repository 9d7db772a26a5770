/*
 * Runs the pay-password flows from the me tab's safety centre with the FinanceTestBase helpers.
 * They cover setting a password (name and ID, new password, safety question), changing it with the
 * old one, and recovering it by the question or by name and ID, plus each step's input checks.
 * safety sets up the account, one-time token and password-update replies, and its payPwd argument
 * decides whether the pay-code row opens the set flow or the change flow. Each flow is read back
 * in order: first the userGetOneToken request, whose optNo names the flow, then updateUserPwdInfo
 * carrying that token and the new password as upper-case MD5.
 */
package com.zalneno.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.zalneno.community.common.MD5;
import com.zalneno.community.paypsw.BuildPayCodeInputLoginPswActivity;
import com.zalneno.community.paypsw.BuildPayCodeSetPayPsw;
import com.zalneno.community.paypsw.ForgetAnswerInputLoginpswActivity;
import com.zalneno.community.paypsw.ForgetPaycodeActivity;
import com.zalneno.community.paypsw.SetSafeQuestionActivity;
import com.zalneno.community.paypsw.UpdatePayCodeActivity;
import com.zalneno.community.paypsw.UpdatePayCodeInputOldPayPswActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The pay password: set with a safety question from the me tab's safety centre, changed
 * with the old one, and recovered with the safety question or, without its answer, with the
 * user's name and ID.
 */
public class PayPswTest extends FinanceTestBase {

	/**
	 * The question text that spinner row 1 is expected to give; the update request must carry it
	 * after setSelection(1).
	 */
	static final String MOTHER = "您母亲的姓名是？";

	/** The safety centre from the me tab, for a user with (payPwd) or without ("-1") a pay password. */
	static SafeCentureActivity safety(String payPwd) throws Exception {
		loanUser();
		// payPwd "-1" leads the pay-code row to the set flow, and "1" leads it to the change flow.
		reply("getAccountNo", ok("\"account\":{\"accountNo\":\"AC1\",\"payPwd\":\"" + payPwd + "\"}"));
		reply("userGetOneToken", ok("\"token\":{\"oneToken\":\"OT1\"}"));
		reply("updateUserPwdInfo", ok(""));
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		click(main, R.id.main_fragment_linearlayout_self);
		click(main, R.id.individual_layout_safecenture);
		SafeCentureActivity safety = next(main);
		// The safety centre is treated as loaded once the phone number appears.
		shows(safety, "13800000000");
		accountKnown();
		return safety;
	}

	/** A tap on a link drawn as text. */
	static void tap(View view) {
		// Sends a press and a release at point (1,1) with one timestamp, so a handler waiting for
		// ACTION_UP sees a whole tap.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Types the new pay password twice and the image code, and confirms. */
	static void newPassword(Activity screen, int up, int down, int ok) throws Exception {
		// The image code is loaded first. Both password fields get 654321, whose upper-case MD5 is
		// what updateUserPwdInfo must send.
		imageCode(screen, R.id.ll_img_code_iv_loading);
		type(screen, up, "654321");
		type(screen, down, "654321");
		type(screen, R.id.ll_img_code_et_code, "ab12");
		click(screen, ok);
	}

	static void question(SetSafeQuestionActivity screen) throws Exception {
		((Spinner) screen.findViewById(R.id.set_safequestion_sp_question)).setSelection(1);
		type(screen, R.id.set_safequestion_et_answer, "王芳");
		click(screen, R.id.set_safequestion_btn_ok);
	}

	@Test
	public void setsAPayPasswordWithASafetyQuestion() throws Exception {
		SafeCentureActivity safety = safety("-1");
		click(safety, R.id.rl_safecenture_paycode);
		BuildPayCodeInputLoginPswActivity name = next(safety);
		type(name, R.id.build_paycode_loginpsw_et_name, "张三");
		type(name, R.id.build_paycode_loginpsw_et_code, "330106199001151234");
		click(name, R.id.build_paycode_loginpsw_btn_nextstep);
		BuildPayCodeSetPayPsw set = next(name);
		newPassword(set, R.id.build_paycode_setpsw_pv_up, R.id.build_paycode_setpsw_pv_down, R.id.build_paycode_setpsw_btn_ok);
		SetSafeQuestionActivity question = next(set);
		question(question);
		// optNo cashNewPsw marks a first-time set. The request carries the account's phone number
		// as userAccount.
		assertSent(awaitRequest("userGetOneToken"), "\"tmpuuid\":\"T-1\"", "\"optNo\":\"cashNewPsw\"",
				"\"userAccount\":\"13800000000\"");
		// The update request gathers values from all three steps: token, new password hash,
		// question and answer, ID number and name.
		assertSent(awaitRequest("updateUserPwdInfo"), "\"oneToken\":\"OT1\"",
				"\"newPsw\":\"" + MD5.EncoderByMd5("654321").toUpperCase() + "\"", "\"question\":\"" + MOTHER + "\"",
				"\"answer\":\"王芳\"", "\"certCode\":\"330106199001151234\"", "\"realName\":\"张三\"");
		// The success dialog must be confirmed before the flow's screens are checked.
		clickDialog(R.id.dialog_info_btn_ok);
		closes(name, set, question);
		assertFalse(safety.isFinishing());
	}

	@Test
	public void changesThePayPasswordWithTheOldOne() throws Exception {
		SafeCentureActivity safety = safety("1");
		click(safety, R.id.rl_safecenture_paycode);
		UpdatePayCodeInputOldPayPswActivity old = next(safety);
		type(old, R.id.update_paycode_oldpsw_pv_psw, "123456");
		click(old, R.id.update_paycode_oldpsw_btn_nextstep);
		UpdatePayCodeActivity update = next(old);
		newPassword(update, R.id.update_paycode_pv_up, R.id.update_paycode_pv_down, R.id.update_paycode_btn_ok);
		// Changing uses optNo cashPswCus and proves the old password by its upper-case MD5.
		assertSent(awaitRequest("userGetOneToken"), "\"optNo\":\"cashPswCus\"", "\"userNo\":\"U1\"",
				"\"userPwd\":\"" + MD5.EncoderByMd5("123456").toUpperCase() + "\"");
		assertSent(awaitRequest("updateUserPwdInfo"), "\"newPsw\":\"" + MD5.EncoderByMd5("654321").toUpperCase() + "\"");
		closes(old, update);
		assertFalse(safety.isFinishing());
	}

	@Test
	public void recoversThePayPasswordWithTheSafetyQuestionOrTheId() throws Exception {
		SafeCentureActivity safety = safety("1");
		click(safety, R.id.rl_safecenture_paycode);
		UpdatePayCodeInputOldPayPswActivity old = next(safety);
		// The reply is set before the link is tapped, because the forget screen is expected to
		// show the question as soon as it opens.
		reply("getSafeQ", ok("\"safe\":{\"question\":\"" + MOTHER + "\"}"));
		tap(old.findViewById(R.id.update_paycode_oldpsw_tv_forgetpsw));
		ForgetPaycodeActivity forget = next(old);
		shows(forget, MOTHER);
		click(forget, R.id.forget_paycode_btn_next);
		// A missing answer is reported in the screen's tip view, not in a toast.
		assertEquals("请输入安全问题答案", text(forget, R.id.forget_paycode_tv_tip));
		type(forget, R.id.forget_paycode_et_answer, "王芳");
		click(forget, R.id.forget_paycode_btn_next);
		UpdatePayCodeActivity update = next(forget);
		newPassword(update, R.id.update_paycode_pv_up, R.id.update_paycode_pv_down, R.id.update_paycode_btn_ok);
		// Recovery by question uses optNo cashQuePswCus and resends the question with its answer.
		assertSent(awaitRequest("userGetOneToken"), "\"optNo\":\"cashQuePswCus\"", "\"question\":\"" + MOTHER + "\"",
				"\"answer\":\"王芳\"");
		closes(update, forget);

		// the answer is forgotten too: name and ID, a new question, then the new pay password
		requests.clear();
		// The requests were cleared just before, so the awaitRequest calls below find only this
		// second flow's requests.
		tap(forget.findViewById(R.id.forget_paycode_tv_forgetanswer));
		ForgetAnswerInputLoginpswActivity id = next(forget);
		type(id, R.id.forget_answer_et_name, "张三");
		// A 14-digit ID is refused with the format toast; the 18-digit one that follows is
		// accepted.
		type(id, R.id.forget_answer_et_code, "33010619900115");
		click(id, R.id.forget_answer_btn_next);
		waitForToast("请输入正确格式的身份证号");
		type(id, R.id.forget_answer_et_code, "330106199001151234");
		click(id, R.id.forget_answer_btn_next);
		SetSafeQuestionActivity question = next(id);
		question(question);
		update = next(question);
		newPassword(update, R.id.update_paycode_pv_up, R.id.update_paycode_pv_down, R.id.update_paycode_btn_ok);
		// Recovery by name and ID uses optNo cashCertPsw; the new question and answer come with
		// the password update.
		assertSent(awaitRequest("userGetOneToken"), "\"optNo\":\"cashCertPsw\"", "\"realName\":\"张三\"");
		assertSent(awaitRequest("updateUserPwdInfo"), "\"question\":\"" + MOTHER + "\"", "\"answer\":\"王芳\"");
		closes(update, question, id);
	}

	@Test
	public void thePayPasswordStepsRefuseMissingOrWrongInput() throws Exception {
		loanUser();
		BuildPayCodeInputLoginPswActivity name = Robolectric.buildActivity(BuildPayCodeInputLoginPswActivity.class)
				.setup().get();
		click(name, R.id.build_paycode_loginpsw_btn_nextstep);
		waitForToast("请输入姓名");
		type(name, R.id.build_paycode_loginpsw_et_name, "张三");
		click(name, R.id.build_paycode_loginpsw_btn_nextstep);
		waitForToast("请输入身份证号");

		BuildPayCodeSetPayPsw set = Robolectric.buildActivity(BuildPayCodeSetPayPsw.class).setup().get();
		imageCode(set, R.id.ll_img_code_iv_loading);
		click(set, R.id.build_paycode_setpsw_btn_ok);
		// Field errors on this screen appear in the tip view under each field.
		assertEquals("密码不能为空", text(set, R.id.build_paycode_setpsw_tv_tip_up));
		type(set, R.id.build_paycode_setpsw_pv_up, "654321");
		type(set, R.id.build_paycode_setpsw_pv_down, "123456");
		click(set, R.id.build_paycode_setpsw_btn_ok);
		assertEquals("两次密码输入不一致", text(set, R.id.build_paycode_setpsw_tv_tip_down));
		newPassword(set, R.id.build_paycode_setpsw_pv_up, R.id.build_paycode_setpsw_pv_down, R.id.build_paycode_setpsw_btn_ok);
		SetSafeQuestionActivity question = next(set);
		click(question, R.id.set_safequestion_btn_ok);
		waitForToast("请您选择安全问题");
		((Spinner) question.findViewById(R.id.set_safequestion_sp_question)).setSelection(1);
		click(question, R.id.set_safequestion_btn_ok);
		waitForToast("请您设置安全问题答案");
		// A refused token request shows the server's message, and the question screen stays open.
		reply("userGetOneToken", refused("图片验证码错误"));
		question(question);
		waitForToast("图片验证码错误");
		assertFalse(question.isFinishing());
	}
}
