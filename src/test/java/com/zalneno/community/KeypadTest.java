/*
 * Checks that two bank payment paths open and end without paying: a bill's pay screen built from
 * the bill query's extras, and an order's online payment that reports its pay way to the server
 * before handing off to the bank SDK. Each test builds its screen from an intent, then checks that
 * no further screen starts and the screen stays open.
 */
package com.zalneno.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zalneno.community.paycost.life.PayCostActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The bank keypad (FenrevexKeyPad) and the bank pay SDK (FenrevexSDK) run through their
 * stand-ins; the screens open and every payment stays unpaid.
 */
public class KeypadTest extends ServerTest {

	@Test
	public void theBillKeypadOpensButTakesNoPasswordSoTheBillStaysUnpaid() throws Exception {
		login("U1", "C1");
		// as the bill query result sends it
		Intent in = new Intent(context(), PayCostActivity.class).putExtra("funCode", "5110000001")
				.putExtra("DebtAmt", "88.00").putExtra("areaNo", "0531").putExtra("userID", "H100");
		// setup carries the activity through create, start and resume, so the amount extra is
		// already in the money field when it is read.
		PayCostActivity bill = Robolectric.buildActivity(PayCostActivity.class, in).setup().get();
		assertEquals("88.00", ((EditText) bill.findViewById(R.id.pay_cost_et_money)).getText().toString());
		EditText password = (EditText) bill.findViewById(R.id.pay_cost_et_psw);
		long now = SystemClock.uptimeMillis();
		// The touch on the password field is consumed but types nothing, so the field stays empty
		// and the OK tap below fails at the password check even with card number and verify code
		// filled.
		assertTrue(password.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0)));
		assertEquals("", password.getText().toString());
		((EditText) bill.findViewById(R.id.pay_cost_et_cardno)).setText("6222000011112222");
		((EditText) bill.findViewById(R.id.pay_cost_et_verify_code)).setText("123456");
		click(bill.findViewById(R.id.pay_cost_btn_ok));
		assertEquals("请输入银行卡支付密码", ShadowToast.getTextOfLatestToast());
		// No next activity and an unfinished screen mean the bill never moves on past the password
		// check.
		assertNull(shadowOf(bill).getNextStartedActivity());
		assertFalse(bill.isFinishing());
	}

	@Test
	public void anOrderPaidThroughTheBankPaySdkStaysUnpaid() throws Exception {
		login("U1", "C1");
		reply("getMerchantsPayConfig", ok("\"config\":{\"shopName\":\"阳光超市\",\"checkoutCounter\":\"1\",\"unionPay\":\"1\","
				+ "\"aliPay\":\"0\",\"wechatPay\":\"0\"}"));
		// The path is built from user U1 and order O9 of the intent, so it matches the status
		// request the OK tap sends.
		String payPath = "/order/v1/sqjrorder/user/U1/order/O9/status/pay";
		reply(payPath, "{\"payTime\":\"20261216100000\"}");
		// as the order detail, the order list and the order-confirmed push send it
		Intent in = new Intent(context(), OnlinePaymentActivity.class).putExtra("orderNo", "O9")
				.putExtra("amount", "12.50").putExtra("shopNo", "S1");
		final OnlinePaymentActivity pay = Robolectric.buildActivity(OnlinePaymentActivity.class, in).setup().get();
		awaitRequest("getMerchantsPayConfig");
		// The wait ends once the no-Alipay marker is visible, which follows from aliPay 0 in the
		// config answer, so the OK tap acts on a loaded config.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pay.findViewById(R.id.pay_online_tv_no_zhifubao).getVisibility() == View.VISIBLE;
			}
		});
		click(pay.findViewById(R.id.pay_online_btn_ok));
		String sent = body(awaitRequest(payPath));
		// payWay 1 goes with unionPay being the only pay way enabled in the config, and payAmt
		// repeats the amount extra.
		assertTrue(sent, sent.contains("\"payWay\":\"1\"") && sent.contains("\"payAmt\":\"12.50\""));
		// Waiting until the latest dialog is no longer showing lets the checks below see the
		// screen after the status call has been handled.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// the SDK shows nothing and hands back no result: no result is checked, no screen follows
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertFalse(pay.isFinishing());
		// No order detail or online pay result query goes out, as the SDK hands back nothing that
		// would lead to them.
		for (okhttp3.mockwebserver.RecordedRequest r : requests) {
			assertFalse(r.getPath(), r.getPath().endsWith("/getOrderDetail") || r.getPath().endsWith("/checkOnlinePayRes"));
		}
	}
}
