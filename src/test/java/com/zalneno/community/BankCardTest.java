/*
 * Walks the bank-card screens of the money section through Robolectric with server replies queued
 * by call name, checking request bodies with assertSent and results with toasts and shown text.
 * Binding goes from the money screen to the card list, through the pay-password check, name and
 * number, bank type and phone, and image and SMS codes, and ends with addBankCard, each screen
 * opened from the one before. The deletion test and the field-check test start screens straight
 * from intents after loanUser.
 */
package com.zalneno.community;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zalneno.community.bindcard.AddCardInputpswActivity;
import com.zalneno.community.bindcard.AddCardOneActivity;
import com.zalneno.community.bindcard.AddCardTwoActivity;
import com.zalneno.community.bindcard.DelCardInputpswActivity;
import com.zalneno.community.bindcard.InputVerificationCodeActivity;
import com.zalneno.community.bindcard.MyAccountActivity;
import com.zalneno.community.finance.mymoney.NewMyMoneyActivity;
import com.zalneno.community.paypsw.BuildPayCodeInputLoginPswActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Bank cards: the money screen's bank cards, a card bound after the pay password with the
 * SMS code sent to its mobile, and a card deleted.
 */
public class BankCardTest extends FinanceTestBase {

	@Test
	public void bindsABankCardWithItsCode() throws Exception {
		NewMyMoneyActivity money = FinanceTest.money("400", "1");
		reply("getMyBankCardList", ok("\"dataList\":[]"));
		click(money, R.id.new_my_money_ll_bankcard);
		MyAccountActivity account = next(money);
		// With no cards the list view is hidden, and the wait ends once the empty answer has been
		// handled.
		final View cards = account.findViewById(R.id.bind_card_myaccount_lv_cards);
		awaitRequest("getMyBankCardList");
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cards.getVisibility() == View.GONE;
			}
		});
		click(account, R.id.bind_card_myaccount_rl_addcard);
		AddCardInputpswActivity psw = opened(account);
		reply("checkPayCode", ok(""));
		type(psw, R.id.addcard_inputpsw_pv_psw, "123456");
		click(psw, R.id.addcard_inputpsw_btn_next);
		assertSent(awaitRequest("checkPayCode"), "\"payCode\":\"123456\"");

		AddCardOneActivity one = opened(psw);
		type(one, R.id.addcard_one_et_name, "张三");
		type(one, R.id.addcard_one_et_num, "6222021234567890");
		// The number field shows groups of four, yet addBankCard below receives it without spaces.
		assertEquals("6222 0212 3456 7890", text(one, R.id.addcard_one_et_num));
		reply("getBankList", ok("\"bankList\":[\"工商银行\",\"建设银行\"]"));
		click(one, R.id.addcard_one_btn_next);
		AddCardTwoActivity two = next(one);
		final View type = two.findViewById(R.id.addcard_two_ll_type);
		// A click on the type row before it has a listener would do nothing, so the wait also
		// covers the time the bank list takes to arrive.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return type.hasOnClickListeners();
			}
		});
		click(type);
		// Confirming without changing the selection gives the first bank from the list, 工商银行, as a
		// 借记卡.
		clickDialog(R.id.select_cardtype_btn_ok);
		assertEquals("工商银行 借记卡", text(two, R.id.addcard_two_tv_type));
		type(two, R.id.addcard_two_et_phone, "13900000000");
		click(two, R.id.addcard_two_btn_next);

		InputVerificationCodeActivity code = next(two);
		// The image code comes with tmpuuid T-1, served by AccountTest's header, and
		// sendVerifyCode must carry it along with the mobile from the previous screen.
		imageCode(code, R.id.ll_img_code_iv_loading);
		reply("sendVerifyCode", ok(""));
		type(code, R.id.ll_img_code_et_code, "ab12");
		click(code, R.id.add_card_verify_code_btn_send);
		assertSent(awaitRequest("sendVerifyCode"), "\"mobile\":\"13900000000\"", "\"tmpuuid\":\"T-1\"");
		reply("checkVerifyCode", ok(""));
		reply("addBankCard", ok(""));
		type(code, R.id.add_card_verify_code_et_code, "654321");
		// This single click sends checkVerifyCode and then addBankCard; the add request carries
		// fields gathered on all three earlier screens.
		click(code, R.id.add_card_verify_code_btn_next);
		assertSent(awaitRequest("checkVerifyCode"), "\"mobile\":\"13900000000\"", "\"verifyCode\":\"654321\"");
		assertSent(awaitRequest("addBankCard"), "\"cardNo\":\"6222021234567890\"", "\"bankName\":\"工商银行\"",
				"\"cardType\":\"借记卡\"", "\"cardMaster\":\"张三\"", "\"mobile\":\"13900000000\"");
		waitForToast("添加成功");
		closes(code);
	}

	@Test
	public void deletesABankCardAfterThePayPassword() throws Exception {
		loanUser();
		reply("getMyBankCardList", ok("\"dataList\":[{\"no\":\"K1\",\"bankName\":\"工商银行\",\"cardType\":\"0\","
				+ "\"cardNo\":\"6222021234567890\"}]"));
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		// Only the last four digits of the card number are shown.
		shows(account, "****  ****  ****  7890");
		ListView cards = (ListView) account.findViewById(R.id.bind_card_myaccount_lv_cards);
		View row = cards.getChildAt(0);
		// the user swipes the card to the left to show its delete button
		View out = row.findViewById(R.id.my_cards_adapter_rl_out);
		// A 100 px leftward drag in 100 ms, from x 200 to x 100 on the row's outer layout.
		long now = SystemClock.uptimeMillis();
		out.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 10, 0));
		out.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 10, 0));
		final View delete = row.findViewById(R.id.my_cards_adapter_btn_delcard);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return delete.isShown() && delete.isEnabled();
			}
		});
		click(delete);
		DelCardInputpswActivity psw = next(account);
		click(psw, R.id.delcard_inputpsw_btn_ok);
		// An empty password is rejected on the screen, before any request.
		shows(psw, "密码不能为空");
		reply("checkPayCode", ok(""));
		reply("deleteBankCard", refused("该卡有未完成的借款"));
		type(psw, R.id.delcard_inputpsw_pv_psw, "123456");
		click(psw, R.id.delcard_inputpsw_btn_ok);
		// The refusal leaves the screen open, so the same button is pressed again once
		// deleteBankCard is queued to succeed.
		waitForToast("该卡有未完成的借款");
		reply("deleteBankCard", ok(""));
		// Clearing leaves only the retry's requests, so awaitRequest returns the second delete and
		// not the refused one.
		requests.clear();
		click(psw, R.id.delcard_inputpsw_btn_ok);
		assertSent(awaitRequest("deleteBankCard"), "\"no\":\"K1\"");
		closes(psw);
	}

	/**
	 * Each step is tested on its own. A payPwd of "-1" from getAccountNo makes the add button show
	 * a dialog that leads to setting up a pay password. The first screen needs a name, a number,
	 * and a number longer than twelve digits. A refused bank list is shown and leaves no type to
	 * choose. The code screen needs the image code before sending, and a code of six digits before
	 * checking.
	 */
	@Test
	public void aCardNeedsAPayPasswordAndEveryField() throws Exception {
		loanUser();
		reply("getMyBankCardList", ok("\"dataList\":[]"));
		reply("getAccountNo", ok("\"account\":{\"accountNo\":\"AC1\",\"payPwd\":\"-1\"}"));
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		click(account, R.id.bind_card_myaccount_rl_addcard);
		clickDialog(R.id.dialog_info_btn_ok);
		starts(account, BuildPayCodeInputLoginPswActivity.class);

		AddCardOneActivity one = Robolectric.buildActivity(AddCardOneActivity.class).setup().get();
		click(one, R.id.addcard_one_btn_next);
		waitForToast("请输入持卡人姓名");
		type(one, R.id.addcard_one_et_name, "张三");
		click(one, R.id.addcard_one_btn_next);
		waitForToast("请输入您的卡号");
		type(one, R.id.addcard_one_et_num, "622202123456");
		click(one, R.id.addcard_one_btn_next);
		waitForToast("卡号格式不正确");

		reply("getBankList", refused("银行列表暂不可用"));
		// The later screens read name and num from the intent; this one is reused below with its
		// class changed and phone and type added.
		Intent card = new Intent(context(), AddCardTwoActivity.class).putExtra("name", "张三").putExtra("num",
				"6222021234567890");
		AddCardTwoActivity two = Robolectric.buildActivity(AddCardTwoActivity.class, card).setup().get();
		waitForToast("银行列表暂不可用");
		click(two, R.id.addcard_two_btn_next);
		waitForToast("请选择银行卡类型");

		reply("checkVerifyCode", refused("验证码错误"));
		InputVerificationCodeActivity code = Robolectric.buildActivity(InputVerificationCodeActivity.class,
				card.setClass(context(), InputVerificationCodeActivity.class).putExtra("phone", "13900000000")
						.putExtra("type", "工商银行 借记卡")).setup().get();
		imageCode(code, R.id.ll_img_code_iv_loading);
		click(code, R.id.add_card_verify_code_btn_send);
		waitForToast("请按照图片输入字母或数字");
		click(code, R.id.add_card_verify_code_btn_next);
		waitForToast("请填写验证码");
		type(code, R.id.add_card_verify_code_et_code, "6543");
		click(code, R.id.add_card_verify_code_btn_next);
		waitForToast("验证码格式不正确");
		type(code, R.id.add_card_verify_code_et_code, "654321");
		click(code, R.id.add_card_verify_code_btn_next);
		waitForToast("验证码错误");
	}
}
