/*
 * Drives the life-bill screens under Robolectric against scripted server replies, checking both
 * the request bodies the app sends and the text it shows. The first test walks the whole path:
 * services tab, record list, query screen, result screen and payment screen, each opened from the
 * Intent the previous one started. The other tests open a single screen from an Intent carrying
 * the extras the earlier screen would pass. Input checks are read from the latest toast, and
 * wasSent searches the recorded requests to prove that a refused step sent nothing.
 */
package com.zalneno.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.zalneno.community.common.Utils;
import com.zalneno.community.paycost.life.CostOfQueryActivity;
import com.zalneno.community.paycost.life.CostOfQueryResultActivity;
import com.zalneno.community.paycost.life.PayCostActivity;
import com.zalneno.community.paycost.life.PayCostDetailActivity;
import com.zalneno.community.paycost.life.PayCostListActivity;
import com.zalneno.community.paycost.life.PaycostDBAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Life bills, from the services tab: the records, a query by city, bill type and account
 * number, the amount owed and the bank-card payment that the keypad stand-in leaves unpaid.
 */
public class PayCostTest extends PayCostBase {

	/**
	 * The one city lists both bill-type codes that TYPES names, so the query screen can offer
	 * both. The version "7" in this reply is the areaVer that the first test later finds stored.
	 */
	static final String CITIES = ok("\"area\":{\"area\":\"true\",\"areaVer\":\"7\"},\"areaList\":[{\"areaCode\":\"370200\","
			+ "\"areaName\":\"青岛\",\"payFeesTypeCode\":\"5110000001,5101000001\"}]");
	/**
	 * The gas code 5110000001 comes first, so a type picker confirmed on its first row chooses it.
	 * The second code, 5101000001, is the funCode the open-amount payment tests pass.
	 */
	static final String TYPES = ok("\"typeList\":[{\"payFeesCode\":\"5110000001\",\"payFeesName\":\"燃气费\",\"productCode\":\"P1\"},"
			+ "{\"payFeesCode\":\"5101000001\",\"payFeesName\":\"电费\",\"productCode\":\"P2\"}]");

	/**
	 * The total, the debt and the single period row all carry the same debt string. bill("0.00")
	 * therefore gives a bill with nothing owed, and bill("120.50") gives the amount the payment
	 * screen must pre-fill.
	 */
	static String bill(String debt) {
		return ok("\"rtnData\":{\"UserName\":\"张三\",\"UserID\":\"88001\",\"chargeFeeName\":\"燃气费\",\"address\":\"香港路1号\","
				+ "\"TotalRepay\":\"" + debt + "\",\"DebtAmt\":\"" + debt + "\",\"OrgSerialNo\":\"S9\","
				+ "\"i866JNRLPayFeeList\":[{\"PeriodTime\":\"2026-11\",\"qfje\":\"" + debt + "\",\"totleRbl\":\"" + debt + "\"}]}");
	}

	/** The query result screen as CostOfQueryActivity opens it. */
	static CostOfQueryResultActivity result(String funCode) {
		// An empty queryType matches the gas query in the first test; the electricity query in
		// refusesEmptyFieldsAndUsesTheKeptCitiesWhenNoneAreNew passes "0" once its radio button is
		// checked.
		Intent intent = new Intent(context(), CostOfQueryResultActivity.class).putExtra("areaNo", "370200")
				.putExtra("areaName", "青岛").putExtra("funCode", funCode).putExtra("userID", "88001").putExtra("queryType", "");
		// setup() takes the screen through create, start and resume before returning it.
		return Robolectric.buildActivity(CostOfQueryResultActivity.class, intent).setup().get();
	}

	@Test
	public void queriesABillFromTheServicesTabAndItsPaymentEndsUnpaid() throws Exception {
		// The user number U1 given here is what the list request at the check below must carry.
		login("U1", "C1");
		// orderState "90" is shown with the success label that waitShown waits for;
		// aRecordOpensItsDetail uses "40", which is shown as failed.
		reply("getPayCostList", ok("\"dataList\":[{\"payFeesRecID\":\"R1\",\"payFeesName\":\"电费\","
				+ "\"payFeesRecTime\":\"2026-12-01 10:00\",\"tranAmt\":\"50.00\",\"orderState\":\"90\"}]"));
		reply("getPayCostCityList", CITIES);
		reply("getPayCostTypeList", TYPES);
		reply("getPayCostInfo", bill("120.50"));
		reply("getPayCostVerifyCode", ok("\"code\":{\"msgUniqID\":\"M1\"}"));
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// The life-bill entry sits on the services tab, so that tab is opened first.
		tap(main.findViewById(R.id.main_fragment_linearlayout_server));
		tap(main.findViewById(R.id.service_rl_community_life_paycost));
		PayCostListActivity list = opened(main);
		assertTrue(body(awaitRequest("getPayCostList")).contains("\"userNo\":\"U1\""));
		waitShown(list, "支付成功");
		assertTrue(shown(list).contains("已缴 ￥ 50.00元"));

		tap(list.findViewById(R.id.pay_cost_list_btn_top));
		CostOfQueryActivity query = opened(list);
		// With nothing stored yet, the first city request sends an empty areaVer. The kept-cities
		// test stores "7" first and expects "7" to be sent.
		assertTrue(body(awaitRequest("getPayCostCityList")).contains("\"areaVer\":\"\""));
		awaitRequest("getPayCostTypeList");
		loaded();
		tap(query.findViewById(R.id.cost_of_query_tv_city));
		// confirm keeps each picker's first row: city 370200 here, and gas type 5110000001 at the
		// second confirm, both of which the info request must carry.
		confirm();
		tap(query.findViewById(R.id.cost_of_query_tv_type));
		confirm();
		((EditText) query.findViewById(R.id.cost_of_query_et_num)).setText("88001");
		tap(query.findViewById(R.id.cost_of_query_btn_ok));
		// the cities and bill types are kept on the phone with their version
		assertEquals("青岛", new PaycostDBAdapter(query).findAllCity().get(0).get("areaName"));
		assertEquals("7", Utils.getCfg(query, "app_info", "areaVer"));

		// After OK, the query screen opens the result screen with the chosen area, type and
		// account number.
		CostOfQueryResultActivity result = opened(query);
		String sent = body(awaitRequest("getPayCostInfo"));
		assertTrue(sent, sent.contains("\"areaNo\":\"370200\"") && sent.contains("\"funCode\":\"5110000001\"")
				&& sent.contains("\"userID\":\"88001\""));
		waitShown(result, "张三");
		// The decor text puts the address, the owed-total label and the amount on consecutive
		// lines.
		assertTrue(shown(result), shown(result).contains("香港路1号\n欠费总额\n￥ 120.50元") && shown(result).contains("2026-11"));

		tap(result.findViewById(R.id.cost_query_res_btn_top));
		// the screen is closed at the end: its code countdown goes on for a minute
		ActivityController<PayCostActivity> screen = Robolectric.buildActivity(PayCostActivity.class,
				shadowOf(result).getNextStartedActivity()).setup();
		// The payment screen is built from the Intent the result screen started, so it receives
		// the debt as it would in the app.
		try {
			PayCostActivity pay = screen.get();
			EditText money = (EditText) pay.findViewById(R.id.pay_cost_et_money);
			// For this bill type the amount is fixed at the debt and cannot be edited, unlike the
			// open amounts in the last two tests.
			assertEquals("120.50", money.getText().toString());
			assertFalse(money.isEnabled());
			((EditText) pay.findViewById(R.id.pay_cost_et_cardno)).setText("6222000011112222");
			tap(pay.findViewById(R.id.pay_cost_btn_verify_code));
			sent = body(awaitRequest("getPayCostVerifyCode"));
			assertTrue(sent, sent.contains("\"cardNo\":\"6222000011112222\"") && sent.contains("\"money\":\"120.50\""));
			// The test polls until the reply's msgUniqID, M1, is stored in user_info. Only after
			// that is the code button expected to be unclickable.
			waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return "M1".equals(Utils.getCfg(context(), "user_info", "msgUniqID"));
				}
			});
			assertFalse(pay.findViewById(R.id.pay_cost_btn_verify_code).isClickable());
			// the bank keypad is the stand-in: it takes no password
			long now = SystemClock.uptimeMillis();
			// Only a down event is sent to the password field, and no password is typed. That is
			// why OK is refused with the password toast, and no payment result request follows.
			pay.findViewById(R.id.pay_cost_et_psw).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
			((EditText) pay.findViewById(R.id.pay_cost_et_verify_code)).setText("123456");
			tap(pay.findViewById(R.id.pay_cost_btn_ok));
			assertEquals("请输入银行卡支付密码", ShadowToast.getTextOfLatestToast());
			assertFalse(wasSent("getPayCostResult"));
		} finally {
			screen.destroy();
		}
	}

	@Test
	public void aRecordOpensItsDetail() throws Exception {
		login("U1", "C1");
		reply("getPayCostList", ok("\"dataList\":[{\"payFeesRecID\":\"R2\",\"payFeesName\":\"燃气费\","
				+ "\"payFeesRecTime\":\"2026-12-02 10:00\",\"tranAmt\":\"120.50\",\"orderState\":\"40\"}]"));
		reply("getPayCostDetail", ok("\"bill\":{\"userName\":\"张三\",\"payFeesName\":\"燃气费\",\"userID\":\"88001\","
				+ "\"address\":\"香港路1号\",\"payFeesRecTime\":\"2026-12-02 10:00\",\"tranAmt\":\"120.50\",\"accNo\":\"6222****2222\","
				+ "\"orgSerialNo\":\"S9\",\"orderState\":\"40\"}"));
		// The list is opened directly, without the main screen; the login above gives its request
		// a user.
		PayCostListActivity list = Robolectric.buildActivity(PayCostListActivity.class).setup().get();
		waitShown(list, "支付失败");
		// tapRow adds one for the header, so row 0 is list position 1, the R2 record.
		tapRow((ListView) list.findViewById(R.id.pay_cost_list_xlv_list), 0);
		PayCostDetailActivity detail = opened(list);
		assertTrue(body(awaitRequest("getPayCostDetail")).contains("\"payFeesRecID\":\"R2\""));
		waitShown(detail, "6222****2222");
		assertTrue(shown(detail), shown(detail).contains("￥ 120.50元") && shown(detail).contains("S9")
				&& shown(detail).contains("支付失败"));
		// Back finishes the detail screen without starting any other screen.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void refusesEmptyFieldsAndUsesTheKeptCitiesWhenNoneAreNew() throws Exception {
		// The database and areaVer "7" are seeded before the screen opens. A reply of area "false"
		// then leaves the kept city and type in use, and no type list is requested.
		PaycostDBAdapter db = new PaycostDBAdapter(context());
		db.addCity(Collections.singletonList(row("areaCode", "370200", "areaName", "青岛", "payFeesTypeCode", "5102000001")));
		db.addType(Collections.singletonList(row("payFeesCode", "5102000001", "payFeesName", "电费")));
		Utils.setCfg(context(), "app_info", "areaVer", "7");
		reply("getPayCostCityList", ok("\"area\":{\"area\":\"false\"}"));
		CostOfQueryActivity query = Robolectric.buildActivity(CostOfQueryActivity.class).setup().get();
		assertTrue(body(awaitRequest("getPayCostCityList")).contains("\"areaVer\":\"7\""));
		loaded();
		assertFalse(wasSent("getPayCostTypeList"));
		View ok = query.findViewById(R.id.cost_of_query_btn_ok);
		// Each tap on OK reports only the first missing field, in this order: city, then type,
		// then account number.
		tap(ok);
		assertEquals("请选择您所在的城市", ShadowToast.getTextOfLatestToast());
		tap(query.findViewById(R.id.cost_of_query_tv_city));
		confirm();
		tap(ok);
		assertEquals("请选择缴费类别", ShadowToast.getTextOfLatestToast());
		tap(query.findViewById(R.id.cost_of_query_tv_type));
		confirm();
		// an electricity bill asks whether it is prepaid
		assertTrue(query.findViewById(R.id.cost_of_query_rg).isShown());
		tap(ok);
		assertEquals("请输入缴费号码", ShadowToast.getTextOfLatestToast());
		((EditText) query.findViewById(R.id.cost_of_query_et_num)).setText("88001");
		((RadioButton) query.findViewById(R.id.cost_of_query_rg_bottom)).setChecked(true);
		tap(ok);
		Intent next = shadowOf(query).getNextStartedActivity();
		assertEquals("370200", next.getStringExtra("areaNo"));
		assertEquals("5102000001", next.getStringExtra("funCode"));
		assertEquals("0", next.getStringExtra("queryType"));
	}

	/**
	 * Keys sit at even indices and values at odd ones, so row("a", "1", "b", "2") gives {a=1,
	 * b=2}. An odd count throws ArrayIndexOutOfBoundsException on the last key.
	 */
	static Map<String, String> row(String... keysAndValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	@Test
	public void failedAndRefusedRequestsAreShown() throws Exception {
		// With no reply set for the list call, the test expects the network toast and a hidden
		// no-data view.
		PayCostListActivity list = Robolectric.buildActivity(PayCostListActivity.class).setup().get();
		waitForToast("网络不给力");
		assertFalse(list.findViewById(R.id.pay_cost_list_rl_nodata).isShown());

		reply("getPayCostCityList", CITIES);
		// The city list is accepted but the types are refused. The checks below show that no city
		// and no areaVer are stored, and the city picker is disabled.
		reply("getPayCostTypeList", refused("类别暂不可用"));
		CostOfQueryActivity query = Robolectric.buildActivity(CostOfQueryActivity.class).setup().get();
		waitForToast("类别暂不可用");
		// nothing is kept without its bill types
		assertEquals(0, new PaycostDBAdapter(query).findAllCity().size());
		assertEquals(null, Utils.getCfg(query, "app_info", "areaVer"));
		assertFalse(query.findViewById(R.id.cost_of_query_tv_city).isEnabled());

		reply("getPayCostInfo", refused("户号不存在"));
		// A refused info reply on the result screen surfaces the server's message as a toast.
		result("5110000001");
		waitForToast("户号不存在");
	}

	@Test
	public void aBillWithNothingOwedOrNotPayableOnlineOffersNoPayment() throws Exception {
		reply("getPayCostInfo", bill("0.00"));
		CostOfQueryResultActivity paid = result("5110000001");
		waitShown(paid, "张三");
		// With a debt of 0.00, both the top pay button and the row's button stay hidden.
		assertFalse(paid.findViewById(R.id.cost_query_res_btn_top).isShown());
		// nor does its row offer one
		assertFalse(paid.findViewById(R.id.cost_query_res_lv_list).findViewById(R.id.item_cost_query_btn_bottom).isShown());

		// For funCode 5110000002 the screen shows the counter-payment notice and hides the top pay
		// button.
		CostOfQueryResultActivity offline = result("5110000002");
		assertFalse(offline.findViewById(R.id.cost_query_res_btn_top).isShown());
		assertTrue(shown(offline).contains("请到营业网点缴费"));
	}

	@Test
	public void anOpenAmountMustCoverWhatIsOwed() throws Exception {
		login("U1", "C1");
		reply("getPayCostVerifyCode", refused("银行卡不支持"));
		// Electricity with a debt of 50.00 leaves the amount open. 49.9 is refused, 60 is
		// accepted, and the server then refuses the card.
		Intent intent = new Intent(context(), PayCostActivity.class).putExtra("funCode", "5101000001")
				.putExtra("DebtAmt", "50.00").putExtra("areaNo", "370200");
		PayCostActivity pay = Robolectric.buildActivity(PayCostActivity.class, intent).setup().get();
		assertTrue(shown(pay).contains("应缴费金额 :  ￥ 50.00元"));
		View code = pay.findViewById(R.id.pay_cost_btn_verify_code);
		EditText money = (EditText) pay.findViewById(R.id.pay_cost_et_money);
		// The verify-code button checks the card number first, then that an amount is present,
		// then that the amount is not below the debt.
		tap(code);
		assertEquals("请输入银行卡号码", ShadowToast.getTextOfLatestToast());
		((EditText) pay.findViewById(R.id.pay_cost_et_cardno)).setText("6222000011112222");
		tap(code);
		assertEquals("请输入缴费金额", ShadowToast.getTextOfLatestToast());
		money.setText("49.9");
		tap(code);
		assertEquals("缴费金额需大于应缴费金额", ShadowToast.getTextOfLatestToast());
		// The OK button applies the same amount check.
		tap(pay.findViewById(R.id.pay_cost_btn_ok));
		assertEquals("缴费金额需大于应缴费金额", ShadowToast.getTextOfLatestToast());
		assertFalse(wasSent("getPayCostVerifyCode"));
		money.setText("60");
		tap(code);
		assertTrue(body(awaitRequest("getPayCostVerifyCode")).contains("\"money\":\"60\""));
		waitForToast("银行卡不支持");
	}

	@Test
	public void anOpenAmountOfOnlyAPointIsAskedFor() throws Exception {
		Intent intent = new Intent(context(), PayCostActivity.class).putExtra("funCode", "5101000001")
				.putExtra("DebtAmt", "50.00").putExtra("areaNo", "370200");
		PayCostActivity pay = Robolectric.buildActivity(PayCostActivity.class, intent).setup().get();
		((EditText) pay.findViewById(R.id.pay_cost_et_cardno)).setText("6222000011112222");
		((EditText) pay.findViewById(R.id.pay_cost_et_money)).setText(".");
		tap(pay.findViewById(R.id.pay_cost_btn_verify_code));
		// An amount of only "." counts as empty.
		assertEquals("请输入缴费金额", ShadowToast.getTextOfLatestToast());
		tap(pay.findViewById(R.id.pay_cost_btn_ok));
		assertEquals("请输入缴费金额", ShadowToast.getTextOfLatestToast());
		// Two toasts in total show that each of the two taps raised exactly one message.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(wasSent("getPayCostVerifyCode"));
	}
}
