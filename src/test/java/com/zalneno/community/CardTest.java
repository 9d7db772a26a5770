/*
 * Exercises value cards and the wallet through Robolectric with server replies queued by call
 * name: listing, details, consumption records, paying with a card, quitting a card, and refusals.
 * What the app sent is read back with TicketTest's sent, given a call name and a field name, and
 * dialogs are found by their text and driven by their buttons. CARD is the detail answer most
 * tests start from, and openCard waits until its shop name is on screen. typePassword fills the
 * PayCodeInputView's edit text and confirms, for both paying and quitting.
 */
package com.zalneno.community;

import static com.zalneno.community.TicketTest.clickRow;
import static com.zalneno.community.TicketTest.sent;
import static com.zalneno.community.TicketTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.zalneno.community.widget.PayCodeInputView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Value cards and the wallet, from the me tab's card screen (MyTicketActivity).
 */
public class CardTest extends ServerTest {

	/**
	 * leftDisplayAmt 80 is the shown balance ("￥80元") and leftRefundAmt 75 the amount offered in
	 * the quit label. With isUse "1" the records link opens; the refusal test turns it to "0".
	 */
	static final String CARD = ok("\"card\":{\"useShopName\":\"阳光超市\",\"couponCode\":\"6222000011112222\",\"leftDisplayAmt\":\"80\","
			+ "\"leftRefundAmt\":\"75\",\"cardsFeeStatus\":\"0\",\"useShopNo\":\"S1\",\"isUse\":\"1\",\"status\":\"10\",\"atAnyTime\":\"1\","
			+ "\"overdueBack\":\"1\",\"goodsPrice\":\"100\",\"beginTime\":\"2026-12-01\",\"endTime\":\"2027-12-01\",\"actDesc\":\"全场通用\"}");

	/** Types the pay password into the password sheet and confirms it. */
	static void typePassword(String password) throws Exception {
		// The sheet is found by its title, so it must already be showing when this is called.
		Dialog sheet = dialogWith("请输入支付密码");
		((PayCodeInputView) sheet.findViewById(R.id.pay_psw)).getEditText().setText(password);
		sheet.findViewById(R.id.affirm_btn).performClick();
	}

	/**
	 * Queues its own detail reply, so callers only need to be logged in.
	 */
	static ValueCardDetailsActivity openCard() throws Exception {
		reply("getValueCardDetail", CARD);
		Intent intent = new Intent(context(), ValueCardDetailsActivity.class).putExtra("cardId", "V1");
		ValueCardDetailsActivity card = Robolectric.buildActivity(ValueCardDetailsActivity.class, intent).setup().get();
		waitForText(card.getWindow().getDecorView(), "阳光超市");
		return card;
	}

	/**
	 * The list opens with status 10, sortField 3 and DESC. A row sends its id as cardId, and the
	 * records screen receives the card's couponCode as cardNum; the record's status 21 is shown as
	 * 正在使用.
	 */
	@Test
	public void listsValueCardsOpensOneAndItsConsumptionRecords() throws Exception {
		login("U1", "C1");
		reply("getValueCardList", ok("\"dataList\":[{\"id\":\"V1\",\"useShopName\":\"阳光超市\",\"leftDisplayAmt\":\"80\",\"isRead\":\"0\"}]"));
		reply("getValueCardDetail", CARD);
		reply("getConsumeRecord", ok("\"card\":{\"useShopName\":\"阳光超市\",\"couponCode\":\"6222000011112222\",\"status\":\"21\"},"
				+ "\"dataList\":[{\"consumeAmt\":\"20\",\"cardsFeeStatus\":\"0\",\"submitTime\":\"2026-12-10 10:00\",\"orderNo\":\"O5\"}]"));
		MyTicketActivity tickets = Robolectric.buildActivity(MyTicketActivity.class).setup().get();
		tickets.findViewById(R.id.my_value_card_rl).performClick();
		MyValueCardActivity cards = next(tickets);
		assertEquals("10", sent("getValueCardList", "status"));
		assertEquals("3", sent("getValueCardList", "sortField"));
		assertEquals("DESC", sent("getValueCardList", "sort"));
		ListView rows = (ListView) cards.findViewById(R.id.my_ticket_list_xlv_list);
		waitForRows(rows, 1);
		assertTrue(texts(rows).contains("￥80"));
		clickRow(rows, 0);
		ValueCardDetailsActivity card = next(cards);
		assertEquals("V1", sent("getValueCardDetail", "cardId"));
		waitForText(card.getWindow().getDecorView(), "￥80元");
		assertTrue(texts(card.getWindow().getDecorView()).contains("退卡（可退￥75元）"));

		card.findViewById(R.id.consume_record_tv).performClick();
		ConsumeRecordActivity records = next(card);
		assertEquals("6222000011112222", sent("getConsumeRecord", "cardNum"));
		waitForText(records.getWindow().getDecorView(), "2026-12-10 10:00");
		assertTrue(texts(records.getWindow().getDecorView()).contains("正在使用"));
	}

	/**
	 * Of the 30 entered, the quote puts 20 on the card and 10 online. The button with the cancel
	 * id is the one that goes on to the password sheet. After confirming, the payment screen's
	 * online button sends the remaining 10 with payWay "1".
	 */
	@Test
	public void paysWithAValueCardUpToTheOnlinePaymentThatStaysUnpaid() throws Exception {
		login("U1", "C1");
		ValueCardDetailsActivity card = openCard();
		card.findViewById(R.id.use_btn).performClick();
		UseValueCardActivity use = next(card);
		((EditText) use.findViewById(R.id.input_num_edt)).setText("30");
		use.findViewById(R.id.pay_btn).performClick();
		reply("getInquirePayMoney", ok("\"pay\":{\"payAmt\":\"10\",\"cardAmt\":\"20\",\"consumeCardCount\":\"0\"}"));
		// The typed 30 is sent as "30.0".
		assertEquals("30.0", sent("getInquirePayMoney", "consumeAmt"));
		dialogWith("您还需使用在线支付支付10元").findViewById(R.id.dialog_info_btn_cancel).performClick();
		reply("getAffirmPayCard", ok("\"order\":{\"payAmt\":\"10\",\"orderNo\":\"O9\"}"));
		typePassword("123456");
		assertEquals("123456", sent("getAffirmPayCard", "payPwd"));
		assertEquals("20", sent("getAffirmPayCard", "cardAmt"));
		started(use);

		reply("getMerchantsPayConfig", ok("\"config\":{\"shopName\":\"阳光超市\",\"checkoutCounter\":\"1\"}"));
		// Keyed by its full path, not a call name, and answered with a bare object that has no ok
		// wrapper.
		reply("/order/v1/sqjrorder/user/U1/order/O9/status/pay", "{\"payTime\":\"20261216100000\"}");
		final ValueCardPaymentActivity pay = next(use);
		assertEquals("S1", sent("getMerchantsPayConfig", "shopNo"));
		allowClick();
		pay.findViewById(R.id.pay_online_btn_ok).performClick();
		assertEquals("1", sent("/order/v1/sqjrorder/user/U1/order/O9/status/pay", "payWay"));
		assertEquals("10", sent("/order/v1/sqjrorder/user/U1/order/O9/status/pay", "payAmt"));
		// the answer hands the order to the pay stand-in, which never answers: nothing checks a
		// payment and nothing opens
		final Dialog loading = ShadowDialog.getLatestDialog();
		// Waiting for the loading dialog to close makes sure the pay answer has been handled
		// before checking that nothing followed it.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !loading.isShowing();
			}
		});
		assertEquals(null, shadowOf(pay).getNextStartedActivity());
		for (okhttp3.mockwebserver.RecordedRequest r : requests) {
			assertFalse(r.getPath().endsWith("checkPayResValueCard"));
		}

		reply("getCancelOrderTemporary", ok(""));
		// Back opens a confirmation; its cancel-id button confirms, sends getCancelOrderTemporary
		// for O9 and closes the screen.
		pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialogWith("返回则取消本次储值卡使用").findViewById(R.id.dialog_info_btn_cancel).performClick();
		assertEquals("O9", sent("getCancelOrderTemporary", "orderNo"));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pay.isFinishing();
			}
		});
	}

	@Test
	public void quitsACardWithThePayPassword() throws Exception {
		login("U1", "C1");
		ValueCardDetailsActivity card = openCard();
		card.findViewById(R.id.quit_card_btn).performClick();
		dialogWith("是否确认要退卡？").findViewById(R.id.dialog_info_btn_cancel).performClick();
		typePassword("");
		waitForToast("密码不能为空");

		// The two refusal tests differ in the code each reply carries: with 666666 the sheet
		// stays, and with 777777 the screen moves to the card list.
		reply("getQuitCard", refused("支付密码错误").replace("999999", "666666"));
		Dialog sheet = dialogWith("请输入支付密码");
		typePassword("111111");
		assertEquals("111111", sent("getQuitCard", "payPwd"));
		dialogWith("支付密码错误");
		assertTrue(sheet.isShowing());

		requests.clear();
		reply("getQuitCard", ok("\"card\":{\"useShopName\":\"阳光超市\",\"leftRefundAmt\":\"75\",\"couponCode\":\"6222000011112222\"}"));
		((PayCodeInputView) sheet.findViewById(R.id.pay_psw)).getEditText().setText("123456");
		sheet.findViewById(R.id.affirm_btn).performClick();
		assertEquals("6222000011112222", sent("getQuitCard", "cardNum"));
		started(card);
		QuitCardSucceedActivity done = next(card);
		assertTrue(texts(done.getWindow().getDecorView()).contains("￥75"));
	}

	@Test
	public void anExpiredCardLeadsToTheRefundedTab() throws Exception {
		login("U1", "C1");
		ValueCardDetailsActivity card = openCard();
		card.findViewById(R.id.quit_card_btn).performClick();
		dialogWith("是否确认要退卡？").findViewById(R.id.dialog_info_btn_cancel).performClick();
		// After the expired message, OK opens the card list flagged isQuite, which asks for status
		// 30.
		reply("getQuitCard", refused("储值卡已过期").replace("999999", "777777"));
		typePassword("123456");
		dialogWith("储值卡已过期").findViewById(R.id.dialog_info_btn_ok).performClick();
		started(card);
		reply("getValueCardList", ok("\"dataList\":[]"));
		MyValueCardActivity cards = next(card);
		assertTrue(cards.getIntent().getBooleanExtra("isQuite", false));
		assertEquals("30", sent("getValueCardList", "status"));
	}

	@Test
	public void refusalsAndFailuresAreShown() throws Exception {
		login("U1", "C1");
		// a card list the server refuses
		reply("getValueCardList", refused("暂无权限"));
		Robolectric.buildActivity(MyValueCardActivity.class).setup();
		waitForToast("暂无权限");
		// a card without consumption
		reply("getValueCardDetail", CARD.replace("\"isUse\":\"1\"", "\"isUse\":\"0\""));
		ValueCardDetailsActivity card = Robolectric.buildActivity(ValueCardDetailsActivity.class,
				new Intent(context(), ValueCardDetailsActivity.class).putExtra("cardId", "V1")).setup().get();
		waitForText(card.getWindow().getDecorView(), "阳光超市");
		card.findViewById(R.id.consume_record_tv).performClick();
		dialogWith("这张储值卡还没有消费过哦~");
		// With isUse "0" only the dialog appears, and no records screen is started.
		assertEquals(null, shadowOf(card).getNextStartedActivity());
		// a quote the server refuses
		card.findViewById(R.id.use_btn).performClick();
		UseValueCardActivity use = next(card);
		((EditText) use.findViewById(R.id.input_num_edt)).setText("30");
		reply("getInquirePayMoney", refused("超出可用余额"));
		use.findViewById(R.id.pay_btn).performClick();
		dialogWith("超出可用余额");
		// a consumption record that does not come (no answer)
		Robolectric.buildActivity(ConsumeRecordActivity.class,
				new Intent(context(), ConsumeRecordActivity.class).putExtra("cardNum", "6222")).setup();
		waitForToast("网络不给力");
	}

	@Test
	public void theWalletListsCouponsTheBalanceAndTheExpiringOnes() throws Exception {
		login("U1", "C1");
		reply("getDiscountCouponData", ok("\"wallet\":{\"balance\":\"12.50\"},\"dataList\":[{\"ticketNo\":\"R1\",\"actName\":\"新年红包\","
				+ "\"credit\":\"5\",\"status\":\"4\"},{\"ticketNo\":\"R2\",\"actName\":\"周末红包\",\"credit\":\"3\",\"status\":\"1\"}]"));
		MyTicketActivity tickets = Robolectric.buildActivity(MyTicketActivity.class).setup().get();
		tickets.findViewById(R.id.my_ticket_rl_youhui).performClick();
		MyWalletActivity wallet = next(tickets);
		// The request is sent for the logged-in user, U1.
		assertEquals("U1", sent("getDiscountCouponData", "userNo"));
		ListView rows = (ListView) wallet.findViewById(R.id.mywallet_xlv_paper);
		waitForRows(rows, 2);
		assertTrue(texts(rows).contains("新年红包"));
		assertEquals("¥12.50", ((android.widget.TextView) wallet.findViewById(R.id.mywallet_tv_money)).getText().toString());
		// Of the two coupons only R1 has status "4", and the count shown is one.
		assertEquals("您有1张券即将过期", ((android.widget.TextView) wallet.findViewById(R.id.mywallet_tv_redcount)).getText().toString());
		// Tapping R2's row starts a screen carrying its ticketNo and closes the wallet.
		clickRow(rows, 1);
		Intent opened = shadowOf(wallet).getNextStartedActivity();
		assertEquals("R2", opened.getStringExtra("ticketNo"));
		assertTrue(wallet.isFinishing());
	}

	@Test
	public void valueCardsSortAndUsedOnesOpenTheirRecords() throws Exception {
		login("U1", "C1");
		reply("getValueCardList", ok("\"dataList\":[{\"id\":\"V1\",\"couponCode\":\"6222\",\"useShopName\":\"阳光超市\",\"isUse\":\"1\"}]"));
		MyValueCardActivity cards = Robolectric.buildActivity(MyValueCardActivity.class).setup().get();
		awaitRequest("getValueCardList");
		requests.clear();
		cards.findViewById(R.id.money_tab_rl).performClick();
		assertEquals("2", sent("getValueCardList", "sortField"));
		assertEquals("DESC", sent("getValueCardList", "sort"));
		requests.clear();
		cards.findViewById(R.id.money_tab_rl).performClick();
		assertEquals("ASC", sent("getValueCardList", "sort"));

		requests.clear();
		cards.findViewById(R.id.used_tv).performClick();
		assertEquals("20", sent("getValueCardList", "status"));
		// Each tab has its own list; the used tab's is under the second child of the content view.
		ListView rows = (ListView) ((android.view.ViewGroup) cards.findViewById(R.id.content)).getChildAt(1)
				.findViewById(R.id.my_ticket_list_xlv_list);
		waitForRows(rows, 1);
		clickRow(rows, 0);
		assertEquals("6222", shadowOf(cards).getNextStartedActivity().getStringExtra("cardNum"));
	}

	@Test
	public void aCountCardIsPaidWhollyByTheCard() throws Exception {
		login("U1", "C1");
		Intent intent = new Intent(context(), UseValueCardActivity.class).putExtra("isCount", "1").putExtra("useMoney", "100")
				.putExtra("useNum", "5").putExtra("cardNum", "6222").putExtra("shopName", "健身房");
		UseValueCardActivity use = Robolectric.buildActivity(UseValueCardActivity.class, intent).setup().get();
		((EditText) use.findViewById(R.id.input_num_edt)).setText("2");
		assertTrue(texts(use.findViewById(R.id.total_money_tv)).contains("￥40.00元"));
		reply("getInquirePayMoney", ok("\"pay\":{\"payAmt\":\"0\",\"cardAmt\":\"40\",\"consumeCardCount\":\"2\"}"));
		use.findViewById(R.id.pay_btn).performClick();
		assertEquals("2", sent("getInquirePayMoney", "consumeCount"));
		reply("getAffirmPayCard", ok("\"res\":{\"shopName\":\"健身房\",\"cardsFeeStatus\":\"1\",\"consumeTimes\":\"2\","
				+ "\"consumeCardAmt\":\"40\",\"leftDisplayAmt\":\"60\",\"leftUseTimes\":\"3\"}"));
		typePassword("123456");
		assertEquals("2", sent("getAffirmPayCard", "consumeCardCount"));
		started(use);
		UseValueCardSucceedActivity done = next(use);
		assertTrue(texts(done.getWindow().getDecorView()).contains("本次使用后剩余：￥60元（3次）"));
	}
}
