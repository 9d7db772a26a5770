/*
 * Drives the cart-to-order flow and the my-orders screens under Robolectric with canned server
 * answers, then checks the totals shown and the fields each request sent. Static helpers carry the
 * shared setup: settleWith fills user U1's cart only when it is empty and opens the confirm screen
 * from the cart, and settle also waits for the default address. giveBack hands a result from a
 * screen opened for result back to its opener, and order and orders build getOrdersByStatus rows.
 * Assertions read requests by their place in sequence through ShopTest.nth, so each step must
 * follow the click that sends its request.
 */
package com.zalneno.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalneno.community.db.CartDBAdapter;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Order and pay: a shop's cart is settled with an address, a red envelope (the order's pay ticket) or a
 * coupon, the order is created, and the payment through the pay stand-ins leaves it unpaid. My orders on
 * the me tab, listed by state and paged; an order is opened, cancelled, its receipt confirmed and its goods reviewed.
 */
public class OrderTest extends ServerTest {

	/**
	 * Reuses the shop tests' setup so that each order test starts from the same state.
	 */
	@Before
	public void freshApp() throws Exception {
		new ShopTest().freshApp();
	}

	/**
	 * A default-address answer with one saved address; settle waits until this address is shown on
	 * the confirm screen.
	 */
	static final String ADDRESS = ok("\"address\":{\"addressNo\":\"A1\",\"addressCount\":\"1\",\"name\":\"张三\",\"mobile\":\"13800000000\","
			+ "\"address\":\"幸福路1号\"}");

	/** The cart holds 2 apples and 1 milk of shop S1; the user settles it from the cart. */
	static ConfimOrderActivity settle(String isCoupon) throws Exception {
		reply("getDefaultAddress", ADDRESS);
		// Waiting for the address block means the getDefaultAddress answer has been applied before
		// the test clicks on.
		final ConfimOrderActivity confirm = settleWith(isCoupon);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return confirm.findViewById(R.id.confirm_order_ll_address_has_info).isShown();
			}
		});
		return confirm;
	}

	static ConfimOrderActivity settleWith(String isCoupon) throws Exception {
		login("U1", "C1");
		CartDBAdapter cart = new CartDBAdapter(context(), null, "U1");
		// The cart is filled only when empty, so a second settle in one test reuses the goods
		// already there and ignores its isCoupon. The goods total 2 x 12.5 + 1 x 8 = 33, and
		// isCoupon marks only the apples as coupon goods.
		if (cart.getItemCount() == 0) {
			cart.addGoodsToCart("S1", "阳光超市", 20, "G1", "有机苹果", 2, 12.5, "", "", "0", "", "", "", "", "", "0", isCoupon);
			cart.addGoodsToCart("S1", "阳光超市", 20, "G2", "牛奶", 1, 8, "", "", "0", "", "", "", "", "", "0", "0");
		}
		// Answers that the cart and confirm screens ask for on the way from the cart to the
		// confirm screen.
		reply("getCartGoodsRemainingNum", ok("\"dataList\":\"5,9\""));
		reply("getMerchantsPayConfig", ok("\"config\":{\"onLinePay\":\"1\",\"offLinePay\":\"1\"}"));
		reply("getOneShopInfo", ok("\"shop\":{\"shopNo\":\"S1\",\"isExpress\":\"2\"}"));
		CartActivity screen = Robolectric.buildActivity(CartActivity.class).setup().get();
		// Finds the row of shop S1 by its shop name and presses its commit button, which starts
		// the confirm screen.
		CartTest.row((ListView) screen.findViewById(R.id.cart_group_expandablelistview), R.id.cart_shop_name_tv, "阳光超市")
				.findViewById(R.id.cart_shop_btn_commit).performClick();
		return next(screen);
	}

	/** What a screen opened for a result hands back, delivered to the screen that opened it. */
	static void giveBack(Activity from, Activity opened) {
		// Takes the intent the opener started for result and delivers the opened screen's result
		// code and data to the opener. It must run after the opened screen has set its result,
		// once for each screen opened for result.
		Intent asked = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(asked, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
	}

	/**
	 * Reads a view's text by id from the whole window, so views outside the content layout are
	 * found too.
	 */
	static String shown(Activity screen, int id) {
		return CartTest.text(screen.getWindow().getDecorView(), id);
	}

	@Test
	public void confirmsAnOrderWithAnAddressARedEnvelopeAndARemark() throws Exception {
		reply("getRedList", ok("\"dataList\":[{\"ticketNo\":\"R1\",\"actName\":\"五元红包\",\"credit\":\"5\"},"
				+ "{\"ticketNo\":\"R2\",\"actName\":\"八元红包\",\"credit\":\"8\"}]"));
		// The first red envelope is applied on its own: 33 - 5 = 28 to pay.
		final ConfimOrderActivity confirm = settle("0");
		assertTrue(body(awaitRequest("getRedList")).contains("\"shopNo\":\"S1\""));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "五元红包".equals(shown(confirm, R.id.confirm_order_tv_red_name));
			}
		});
		assertEquals("¥33.00", shown(confirm, R.id.confirm_order_tv_money_spzj));
		assertEquals("¥28.00", shown(confirm, R.id.confirm_order_tv_shiji_pay));

		// the user picks the other red envelope
		confirm.findViewById(R.id.confirm_order_ll_red).performClick();
		UseRedOfShopActivity reds = next(confirm);
		final ListView list = (ListView) reds.findViewById(R.id.xlv_redlist);
		waitForText(list, "八元红包");
		// Position 2 is the row that the later assertions show as R2; the coupon list below picks
		// its second row with position 1.
		list.performItemClick(null, 2, 0);
		reds.findViewById(R.id.btn_red_use).performClick();
		giveBack(confirm, reds);
		// With R2 chosen: 33 - 8 = 25 to pay.
		assertEquals("-¥8.00", shown(confirm, R.id.confirm_order_tv_money_hb));
		assertEquals("¥25.00", shown(confirm, R.id.confirm_order_tv_shiji_pay));

		// and leaves a remark
		confirm.findViewById(R.id.confirm_order_ll_beizhu).performClick();
		ActivityConfirmOrderSetContext remark = next(confirm);
		((EditText) remark.findViewById(R.id.confimorder_et_message)).setText("放门口");
		remark.findViewById(R.id.confirm_order_set_context_btn_ok).performClick();
		giveBack(confirm, remark);

		reply("confirmOrder", ok("\"order\":{\"orderNo\":\"O1\",\"payType\":\"1\",\"payAmt\":\"25.0\",\"shopNo\":\"S1\"}"));
		confirm.findViewById(R.id.confirm_order_btn_submit).performClick();
		JSONObject sent = ShopTest.nth("confirmOrder", 1);
		// Each good is sent as number, count, price and empty fields; G1's last field stays empty
		// because it was added with isCoupon 0.
		assertEquals("G1,2,,12.5,,,,;G2,1,,8.0,,,,", sent.getString("goods"));
		// The ticket of 8 off the 33 goods total leaves 25 to pay; payWay is 1 because the
		// pay-on-delivery row was not clicked.
		assertEquals("R2 8 25.0 33.0 1", sent.getString("ticketNo") + " " + sent.getString("ticketAmt") + " "
				+ sent.getString("payAmt") + " " + sent.getString("goodsAmt") + " " + sent.getString("payWay"));
		assertEquals("张三 13800000000 幸福路1号 放门口", sent.getString("receiver") + " " + sent.getString("mobile") + " "
				+ sent.getString("address") + " " + sent.getString("remark"));
		// The payment screen only starts after the confirm answer arrives, so the test waits for
		// it before taking it.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(confirm).peekNextStartedActivity() != null;
			}
		});
		OnlinePaymentActivity pay = next(confirm);
		// The payment screen shows the payAmt from the confirm answer.
		assertEquals("¥ 25.0", shown(pay, R.id.pay_online_tv_amount));
		// the shop's goods have left the cart
		assertEquals(0, new CartDBAdapter(context(), null, "U1").getItemCount());
	}

	@Test
	public void paysOnDeliveryWithACouponAndTheOrderIsCreated() throws Exception {
		String coupons = ok("\"dataList\":[{\"id\":\"C5\",\"couponName\":\"十元券\",\"actType\":\"1\",\"useType\":\"0\",\"unitPrice\":\"10\"},"
				+ "{\"id\":\"C6\",\"couponName\":\"三十元券\",\"actType\":\"1\",\"useType\":\"0\",\"unitPrice\":\"30\"}]");
		reply("getUseGoodsConpon", coupons);
		final ConfimOrderActivity confirm = settle("1");
		// with coupon goods in the order the first usable coupon is taken at once
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "十元券".equals(shown(confirm, R.id.confirm_order_tv_gouwuquan_name));
			}
		});
		// The first coupon of 10 gives 33 - 10 = 23.
		assertEquals("¥23.00", shown(confirm, R.id.confirm_order_tv_shiji_pay));

		// Switches to pay on delivery before the coupon list opens, so the coupon request below
		// carries payWay 0.
		confirm.findViewById(R.id.confirm_order_ll_pay_downline).performClick();
		confirm.findViewById(R.id.confirm_order_ll_gouwuquan).performClick();
		CouponCanUseListActivity list = next(confirm);
		// The second getUseGoodsConpon request is the one the coupon list makes; goodsType 1,0
		// follows the isCoupon flags G1 and G2 were added with.
		JSONObject asked = ShopTest.nth("getUseGoodsConpon", 2);
		assertEquals("G1,G2 1,0 0", asked.getString("goodsNos") + " " + asked.getString("goodsType") + " " + asked.getString("payWay"));
		ListView rows = (ListView) list.findViewById(R.id.coupon_can_use_lv_list);
		waitForText(rows, "三十元券");
		rows.performItemClick(null, 1, 0);
		list.findViewById(R.id.coupon_can_use_btn_use).performClick();
		giveBack(confirm, list);
		// the coupon covers the coupon goods only: 2 x 12.5
		assertEquals("-¥25.00", shown(confirm, R.id.confirm_order_tv_money_gwq));
		// 33 - 25 = 8 left to pay.
		assertEquals("¥8.00", shown(confirm, R.id.confirm_order_tv_shiji_pay));

		reply("confirmOrder", ok("\"order\":{\"orderNo\":\"O2\",\"payType\":\"0\",\"payAmt\":\"8.0\",\"shopNo\":\"S1\"}"));
		confirm.findViewById(R.id.confirm_order_btn_submit).performClick();
		JSONObject sent = ShopTest.nth("confirmOrder", 1);
		assertEquals("0 C6 30 8.0", sent.getString("payWay") + " " + sent.getString("couponId") + " "
				+ sent.getString("couponAmt") + " " + sent.getString("payAmt"));
		// G1's goods entry now ends in 1, the coupon flag it was added with.
		assertEquals("G1,2,,12.5,,,,1;G2,1,,8.0,,,,", sent.getString("goods"));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(confirm).peekNextStartedActivity() != null;
			}
		});
		// Pay on delivery leads to the order-created screen instead of online payment.
		OrdersGenerateActivity done = next(confirm);
		assertTrue(done.findViewById(R.id.orders_generate_btn_gobuy).isShown());
		// As with online pay, the shop's goods leave the cart once the order is created.
		assertEquals(0, new CartDBAdapter(context(), null, "U1").getItemCount());
	}

	@Test
	public void refusesAnOrderWithoutAnAddressAndShowsTheShopsRefusal() throws Exception {
		// addressCount 0 means no saved address at all.
		reply("getDefaultAddress", ok("\"address\":{\"addressCount\":\"0\"}"));
		ConfimOrderActivity confirm = settleWith("0");
		// settleWith does not wait for an address, so the test waits for the shop info request
		// before it submits.
		awaitRequest("getOneShopInfo");
		loaded();
		confirm.findViewById(R.id.confirm_order_btn_submit).performClick();
		// Submitting without an address stops at this dialog and sends no confirmOrder, which the
		// final count of 2 bears out.
		ShopTest.dialog("请完善收货信息");
		// without any saved address the address row opens the new-address screen
		confirm.findViewById(R.id.confirm_order_ll_address).performClick();
		assertEquals(AddAddressActivity.class.getName(),
				shadowOf(confirm).getNextStartedActivityForResult().intent.getComponent().getClassName());

		reply("confirmOrder", refused("本店已打烊"));
		// settle registers the full address again; the cart still holds the earlier goods because
		// no order was created.
		confirm = settle("0");
		confirm.findViewById(R.id.confirm_order_btn_submit).performClick();
		// This refusal shows its message but keeps the page open for another try.
		ShopTest.dialog("本店已打烊");
		// goods sold out meanwhile: the order page closes so the cart is checked again
		reply("confirmOrder", refused("牛奶已售罄"));
		confirm.findViewById(R.id.confirm_order_btn_submit).performClick();
		ShopTest.dialog("牛奶已售罄");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info_btn_ok).performClick();
		// Waits for the second confirmOrder request to be recorded before checking that the page
		// finishes.
		ShopTest.nth("confirmOrder", 2);
		final ConfimOrderActivity closing = confirm;
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return closing.isFinishing();
			}
		});
		// Only the two refused submits reached the server.
		assertEquals(2, count("confirmOrder"));
	}

	@Test
	public void picksAPayTicketForABill() throws Exception {
		login("U1", "C1");
		reply("getCanUsePayTicketList", ok("\"dataList\":[{\"id\":\"T1\",\"couponName\":\"五元缴费券\",\"unitPrice\":\"5\",\"actType\":\"1\"},"
				+ "{\"id\":\"T2\",\"couponName\":\"十元缴费券\",\"unitPrice\":\"10\",\"actType\":\"1\"}]"));
		// as the bill's payment page opens it, with the ticket chosen so far
		Intent sent = new Intent(context(), PayTicketCanUseListActivity.class).putExtra("ticketId", "T1").putExtra("educationalId", "E1");
		// Opened with the ticket chosen so far, T1, and the bill's educationalId, which the ticket
		// request must carry.
		PayTicketCanUseListActivity tickets = Robolectric.buildActivity(PayTicketCanUseListActivity.class, sent).setup().get();
		ListView list = (ListView) tickets.findViewById(R.id.pay_ticket_can_use_lv_list);
		waitForText(list, "十元缴费券");
		assertTrue(body(awaitRequest("getCanUsePayTicketList")).contains("\"educationalId\":\"E1\""));
		// Position 1 picks the second ticket, T2.
		list.performItemClick(null, 1, 0);
		tickets.findViewById(R.id.pay_ticket_can_use_btn_top).performClick();
		// The top button ends the screen with RESULT_OK and a map describing the chosen ticket.
		assertEquals(Activity.RESULT_OK, shadowOf(tickets).getResultCode());
		// The map is copied into a TreeMap so its keys print in sorted order and the string
		// compare does not depend on hash order.
		assertEquals("{ticketId=T2, ticketName=十元缴费券, ticketPrice=10, ticketType=1}", new java.util.TreeMap<String, String>(
				(java.util.Map<String, String>) shadowOf(tickets).getResultIntent().getSerializableExtra("ticketInfo")).toString());
	}

	/**
	 * An unpaid online order: 33 in goods less the ticket of 8 gives 25; operations 1,2 are
	 * offered.
	 */
	static final String UNPAID = ok("\"order\":{\"orderNo\":\"O1\",\"orderType\":\"0\",\"shopNo\":\"S1\",\"shopName\":\"阳光超市\","
			+ "\"orderTip\":\"等待付款\",\"payType\":\"1\",\"payAmt\":\"25.0\",\"goodsTotalAmt\":\"33\",\"ticketAmt\":\"8\","
			+ "\"name\":\"张三\",\"mobile\":\"13800000000\",\"address\":\"幸福路1号\",\"submitTime\":\"2026-12-16 10:00:00\","
			+ "\"userOperations\":\"1,2\",\"orderStatusLine\":\"1,2,3,5,1\"},\"dataList\":[{\"goodsNo\":\"G1\",\"goodsName\":\"有机苹果\","
			+ "\"number\":\"2\",\"price\":\"12.5\",\"amount\":\"25\",\"isGift\":\"0\"}]");

	@Test
	public void aPaymentThroughThePayStandInLeavesTheOrderUnpaid() throws Exception {
		login("U1", "C1");
		reply("getMerchantsPayConfig", ok("\"config\":{\"shopName\":\"阳光超市\",\"checkoutCounter\":\"1\",\"unionPay\":\"1\","
				+ "\"aliPay\":\"0\",\"wechatPay\":\"0\"}"));
		// The pay endpoint is addressed by a path holding the user and order numbers; its answer
		// starts no further screen.
		reply("/order/v1/sqjrorder/user/U1/order/O1/status/pay", "{\"payTime\":\"20261216100500\"}");
		reply("getOrderDetail", UNPAID);
		// times 14 drives the minutes-left text on the detail's pay button.
		reply("getOrderPayTime", ok("\"pay\":{\"times\":\"14\"}"));
		Intent sent = new Intent(context(), OnlinePaymentActivity.class).putExtra("orderNo", "O1").putExtra("amount", "25.0")
				.putExtra("shopNo", "S1");
		final OnlinePaymentActivity pay = Robolectric.buildActivity(OnlinePaymentActivity.class, sent).setup().get();
		// Waits until the pay configuration has been laid out before pressing OK.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pay.findViewById(R.id.pay_online_tv_no_zhifubao).isShown();
			}
		});
		pay.findViewById(R.id.pay_online_btn_ok).performClick();
		JSONObject asked = new JSONObject(body(awaitRequest("/order/v1/sqjrorder/user/U1/order/O1/status/pay")));
		// The pay request carries the order, its amount, payWay 1 and the shop number as submerId.
		assertEquals("O1 25.0 1 S1", asked.getString("orderNo") + " " + asked.getString("payAmt") + " "
				+ asked.getString("payWay") + " " + asked.getString("submerId"));
		// the bank's pay screen never answers; the user goes back and finds the order still to be paid
		loaded();
		// Nothing was started after the pay request, so the back key is what leaves the screen.
		assertEquals(null, shadowOf(pay).peekNextStartedActivity());
		// Back starts the order detail for O1, which is then built from that very intent.
		pay.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		Intent opened = shadowOf(pay).getNextStartedActivity();
		assertEquals("O1", opened.getStringExtra("orderNo"));
		org.robolectric.android.controller.ActivityController<OrderDetailActivity> detail = Robolectric
				.buildActivity(OrderDetailActivity.class, opened).setup();
		final View button = detail.get().findViewById(R.id.order_detail_btn_bottom_pay);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The pay button shows the 14 minutes from getOrderPayTime once the detail has
				// loaded.
				return button.isShown() && ((android.widget.TextView) button).getText().toString().contains("剩余14分钟");
			}
		});
		assertEquals("等待付款", shown(detail.get(), R.id.order_detail_tv_status));
		// The detail screen is destroyed at the end, which completes its lifecycle.
		detail.destroy();
	}

	/** One row of getOrdersByStatus. */
	static String order(String no, String operation, String time) {
		// isAllEvaluate and orderType are fixed at 0, so the operation value sets the text and
		// action a row offers.
		return "{\"orderNo\":\"" + no + "\",\"shopNo\":\"S1\",\"shopName\":\"阳光超市\",\"payAmt\":\"25\",\"submitTime\":\"" + time
				+ "\",\"userOperation\":\"" + operation + "\",\"isAllEvaluate\":\"0\",\"orderType\":\"0\"}";
	}

	static String orders(int from, int count, String operation) {
		StringBuilder rows = new StringBuilder();
		// Builds rows O(from) to O(from+count-1), with a comma before all but the first. Each
		// later order gets a day one earlier: 29 for O1 down to 20 for O10, so the last row of a
		// page is the oldest.
		for (int i = from; i < from + count; i++) {
			rows.append(i > from ? "," : "").append(order("O" + i, operation, "2026-12-" + (30 - i) + " 10:00:00"));
		}
		return ok("\"dataList\":[" + rows + "]");
	}

	/** My orders, opened from the me tab. */
	static MyOrdersActivity myOrders() {
		login("U1", "C1");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.main_fragment_linearlayout_self).performClick();
		main.findViewById(R.id.individual_layout_my_orders).performClick();
		return next(main);
	}

	@Test
	public void listsMyOrdersByStateAndPagesOn() throws Exception {
		// Ten rows make a full page; the first request sends status 0, an empty submitTime and
		// limit 10.
		reply("getOrdersByStatus", orders(1, 10, "8"));
		MyOrdersActivity screen = myOrders();
		final ListView list = (ListView) screen.findViewById(R.id.orders_list_xlv_list);
		waitForText(list, "等待送货");
		JSONObject sent = ShopTest.nth("getOrdersByStatus", 1);
		assertEquals("U1 0  10", sent.getString("userNo") + " " + sent.getString("status") + " " + sent.getString("submitTime")
				+ " " + sent.getString("limit"));

		// a full page: the next one starts after the last order's time
		reply("getOrdersByStatus", orders(11, 2, "30"));
		// Clicking the last view of the adapter asks for the next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		sent = ShopTest.nth("getOrdersByStatus", 2);
		// The second page starts at O10's time, day 30 - 10 = 20.
		assertEquals("0 2026-12-20 10:00:00", sent.getString("status") + " " + sent.getString("submitTime"));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The two rows of the second page raise the adapter count past twelve once they
				// are added.
				return list.getAdapter().getCount() > 12;
			}
		});

		// each state tab asks for its own status: to collect 1, cancelled 3, finished 2
		int[] tabs = { R.id.orders_list_rl_1, R.id.orders_list_rl_2, R.id.orders_list_tv_3 };
		String[] status = { "1", "3", "2" };
		for (int i = 0; i < tabs.length; i++) {
			screen.findViewById(tabs[i]).performClick();
			// Requests 1 and 2 were the two pages, so tab i sends request 3 + i, each with an
			// empty submitTime as it starts from the first page.
			sent = ShopTest.nth("getOrdersByStatus", 3 + i);
			assertEquals(status[i] + " ", sent.getString("status") + " " + sent.getString("submitTime"));
		}
	}

	/**
	 * A pay-on-delivery order (payType 0) waiting for the shop, with userOperations 2, under which
	 * the cancel button appears.
	 */
	static final String DETAIL = ok("\"order\":{\"orderNo\":\"O1\",\"orderType\":\"0\",\"shopNo\":\"S1\",\"shopName\":\"阳光超市\","
			+ "\"orderTip\":\"等待商户确认\",\"payType\":\"0\",\"payAmt\":\"25\",\"goodsTotalAmt\":\"25\",\"name\":\"张三\","
			+ "\"mobile\":\"13800000000\",\"address\":\"幸福路1号\",\"submitTime\":\"2026-12-16 10:00:00\",\"userOperations\":\"2\"},"
			+ "\"dataList\":[{\"goodsNo\":\"G1\",\"goodsName\":\"有机苹果\",\"number\":\"2\",\"price\":\"12.5\",\"amount\":\"25\","
			+ "\"isGift\":\"0\"}]");

	@Test
	public void opensAnOrderAndCancelsIt() throws Exception {
		reply("getOrdersByStatus", ok("\"dataList\":[" + order("O1", "5", "2026-12-16 10:00:00") + "]"));
		reply("getOrderDetail", DETAIL);
		MyOrdersActivity screen = myOrders();
		ListView list = (ListView) screen.findViewById(R.id.orders_list_xlv_list);
		waitForText(list, "等待商户确认");
		list.performItemClick(null, 1, 0);
		final OrderDetailActivity detail = next(screen);
		assertTrue(body(awaitRequest("getOrderDetail")).contains("\"orderNo\":\"O1\""));
		final View cancel = detail.findViewById(R.id.order_detail_btn_bottom_cancel);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cancel.isShown();
			}
		});
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("收货人 : 张三") && shown.contains("有机苹果") && shown.contains("货到付款"));

		reply("cancelOrder", ok(""));
		// Registered before the click, because the list reopens after cancelling and asks for its
		// rows.
		reply("getOrdersByStatus", ok("\"dataList\":[" + order("O1", "30", "2026-12-16 10:00:00") + "]"));
		cancel.performClick();
		JSONObject sent = ShopTest.nth("cancelOrder", 1);
		// A direct cancel sends status 3, operateType 2 and the order's type.
		assertEquals("O1 3 2 0", sent.getString("orderNo") + " " + sent.getString("status") + " " + sent.getString("operateType")
				+ " " + sent.getString("orderType"));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(detail).peekNextStartedActivity() != null;
			}
		});
		// the list comes back on its cancelled tab
		MyOrdersActivity cancelled = next(detail);
		// The reopened list asks for status 3, the cancelled tab.
		assertEquals("3", ShopTest.nth("getOrdersByStatus", 2).getString("status"));
		waitForText((ListView) cancelled.findViewById(R.id.orders_list_xlv_list), "已取消");
	}

	@Test
	public void aConfirmedOrderIsCancelledOnlyByAskingTheShopWithAReason() throws Exception {
		login("U1", "C1");
		// userOperations 9 turns the cancel button into a request that the shop must approve.
		reply("getOrderDetail", DETAIL.replace("\"userOperations\":\"2\"", "\"userOperations\":\"9\""));
		reply("applyCancelOrder", ok(""));
		final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent(context(), OrderDetailActivity.class).putExtra("orderNo", "O1")).setup().get();
		final View cancel = detail.findViewById(R.id.order_detail_btn_bottom_cancel);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cancel.isShown();
			}
		});
		loaded();
		// The first dialog says the shop must agree; its OK opens the reason picker, and the idle
		// step lets the picker appear before its own OK is pressed.
		cancel.performClick();
		ShopTest.dialog("您发起的取消订单需要商户同意才可以哦！");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info_btn_ok).performClick();
		ShopTest.idle();
		// the first reason of the picker
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
		JSONObject sent = ShopTest.nth("applyCancelOrder", 1);
		// A request to the shop sends status 1, operateType 4 and the reason chosen.
		assertEquals("O1 1 4 不想买了", sent.getString("orderNo") + " " + sent.getString("status") + " "
				+ sent.getString("operateType") + " " + sent.getString("cancelReason"));
		// then the orders waiting for the shop are shown
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(detail).peekNextStartedActivity() != null;
			}
		});
		assertEquals("1", shadowOf(detail).getNextStartedActivity().getStringExtra("orderStatus"));
	}

	@Test
	public void confirmsTheReceiptOfAnOrder() throws Exception {
		reply("getOrdersByStatus", ok("\"dataList\":[" + order("O1", "12", "2026-12-16 10:00:00") + "]"));
		reply("confirmGetGoods", ok(""));
		MyOrdersActivity screen = myOrders();
		ListView list = (ListView) screen.findViewById(R.id.orders_list_xlv_list);
		// The status text of the row is itself the button; operation 12 offers the confirmation of
		// receipt.
		CartTest.row(list, R.id.item_my_order_tv_status, "确认送达").findViewById(R.id.item_my_order_tv_status).performClick();
		JSONObject sent = ShopTest.nth("confirmGetGoods", 1);
		// orderType is taken from the row that was clicked.
		assertEquals("O1 0", sent.getString("orderNo") + " " + sent.getString("orderType"));
		// then the finished orders are shown
		assertEquals("2", ShopTest.nth("getOrdersByStatus", 2).getString("status"));
	}

	@Test
	public void reviewsTheGoodsOfAnOrderAndReadsTheReviews() throws Exception {
		// O2 is marked fully reviewed, so its row offers reading reviews while O1's offers writing
		// one.
		String reviewed = order("O2", "15", "2026-12-15 10:00:00").replace("\"isAllEvaluate\":\"0\"", "\"isAllEvaluate\":\"1\"");
		reply("getOrdersByStatus", ok("\"dataList\":[" + order("O1", "14", "2026-12-16 10:00:00") + "," + reviewed + "]"));
		reply("queryOrderGoodsEvaluateInfo", ok("\"dataList\":[{\"goodsNo\":\"1001\",\"goodsName\":\"有机苹果\",\"isEvaluate\":\"0\"},"
				+ "{\"goodsNo\":\"1002\",\"goodsName\":\"牛奶\",\"isEvaluate\":\"1\",\"starLevel\":\"4\",\"content\":\"好喝\"}]"));
		MyOrdersActivity screen = myOrders();
		ListView list = (ListView) screen.findViewById(R.id.orders_list_xlv_list);
		CartTest.row(list, R.id.item_my_order_tv_status, "评价").findViewById(R.id.item_my_order_tv_status).performClick();
		final CommentGoodsActivity review = next(screen);
		final android.view.ViewGroup goods = (android.view.ViewGroup) review.findViewById(R.id.listParent);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(goods).contains("好喝");
			}
		});
		// Child 0 is the apple, the only good not yet reviewed; the milk shows its earlier review.
		View apple = goods.getChildAt(0);
		((android.widget.EditText) apple.findViewById(R.id.goodsCommentEdit)).setText("很甜，下次还买");
		reply("submitComment", ok(""));
		reply("queryOrderGoodsEvaluateInfo", ok("\"dataList\":[{\"goodsNo\":\"1001\",\"goodsName\":\"有机苹果\",\"isEvaluate\":\"1\","
				+ "\"content\":\"很甜，下次还买\"},{\"goodsNo\":\"1002\",\"goodsName\":\"牛奶\",\"isEvaluate\":\"1\",\"content\":\"好喝\"}]"));
		apple.findViewById(R.id.commentText).performClick();
		// submitComment carries the reviews as a JSON array string in resultData; the star level 5
		// is sent though the test sets no stars.
		JSONObject sent = new org.json.JSONArray(ShopTest.nth("submitComment", 1).getString("resultData")).getJSONObject(0);
		assertEquals("1001 O1 5 很甜，下次还买 1 U1", sent.getString("goodsNo") + " " + sent.getString("orderNo") + " "
				+ sent.getString("starLevel") + " " + sent.getString("content") + " " + sent.getString("isHide") + " "
				+ sent.getString("userNo"));
		// the goods are asked for again and now show as reviewed
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// No edit field is left once every good is reviewed.
				return texts(goods).contains("很甜，下次还买") && goods.findViewById(R.id.goodsCommentEdit) == null;
			}
		});

		reply("queryOrderEvaluateList", ok("\"list\":[{\"goodsName\":\"有机苹果\",\"content\":\"很甜，下次还买\",\"starLevel\":\"5\"},"
				+ "{\"goodsName\":\"牛奶\",\"content\":\"好喝\",\"starLevel\":\"4\"}]"));
		// a reviewed order shows its reviews
		CartTest.row(list, R.id.item_my_order_tv_status, "评价详情").findViewById(R.id.item_my_order_tv_status).performClick();
		CommentGoodsDetailActivity reviews = next(screen);
		assertTrue(body(awaitRequest("queryOrderEvaluateList")).contains("\"orderNo\":\"O2\""));
		waitForText((ListView) reviews.findViewById(R.id.comment_list_xlv_list), "很甜，下次还买");
	}

	@Test
	public void showsWhenOrdersCannotBeHadOrCancelled() throws Exception {
		// no answer: the failure picture with a retry button
		MyOrdersActivity screen = myOrders();
		final View retry = screen.findViewById(R.id.orders_list_btn_nodata);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return retry.isShown();
			}
		});
		// The retry button repeats the request, now with an answer registered.
		reply("getOrdersByStatus", ok("\"dataList\":[" + order("O1", "5", "2026-12-16 10:00:00") + "]"));
		retry.performClick();
		ListView list = (ListView) screen.findViewById(R.id.orders_list_xlv_list);
		waitForText(list, "等待商户确认");

		reply("getOrderDetail", DETAIL);
		reply("cancelOrder", refused("商户已接单，不能取消"));
		list.performItemClick(null, 1, 0);
		final OrderDetailActivity detail = next(screen);
		final View cancel = detail.findViewById(R.id.order_detail_btn_bottom_cancel);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cancel.isShown();
			}
		});
		cancel.performClick();
		// A refused cancel shows its message and opens no screen.
		waitForToast("商户已接单，不能取消");
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void aReviewTheServerRefusesClosesTheReviewPage() throws Exception {
		login("U1", "C1");
		reply("queryOrderGoodsEvaluateInfo", ok("\"dataList\":[{\"goodsNo\":\"1001\",\"goodsName\":\"有机苹果\",\"isEvaluate\":\"0\"}]"));
		reply("submitComment", refused("评价已关闭"));
		final CommentGoodsActivity review = Robolectric.buildActivity(CommentGoodsActivity.class,
				new Intent(context(), CommentGoodsActivity.class).putExtra("orderNo", "O1")).setup().get();
		final android.view.ViewGroup goods = (android.view.ViewGroup) review.findViewById(R.id.listParent);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return goods.getChildCount() == 1;
			}
		});
		// Submitting the one good against the refused answer shows the message and finishes the
		// page.
		goods.getChildAt(0).findViewById(R.id.commentText).performClick();
		waitForToast("评价已关闭");
		assertTrue(review.isFinishing());
	}

	@Test
	public void reordersAnOrderOfAShopWhosePromotionHasNoMinimum() throws Exception {
		reply("getOrdersByStatus", ok("\"dataList\":[" + order("O1", "16", "2026-12-16 10:00:00") + "]"));
		reply("getOrderDetail", DETAIL);
		// An empty minAmt counts as no minimum, so the promotion applies to any order.
		reply("getShopAct", ok("\"dataList\":[{\"saleType\":\"1\",\"no\":\"P1\",\"reduceAmt\":\"5\",\"minAmt\":\"\"}]"));
		MyOrdersActivity screen = myOrders();
		ListView list = (ListView) screen.findViewById(R.id.orders_list_xlv_list);
		CartTest.row(list, R.id.item_my_order_tv_status, "再次提交").findViewById(R.id.item_my_order_tv_status).performClick();
		assertTrue(body(awaitRequest("getShopAct")).contains("\"shopNo\":\"S1\""));
		// with no minimum the promotion holds: the confirm screen opens with its 5 off
		Intent confirm = started(screen);
		assertEquals(ConfimOrderActivity.class.getName(), confirm.getComponent().getClassName());
		// The confirm screen gets the promotion number and its 5 off as extras.
		assertEquals("P1 5", confirm.getStringExtra("no") + " " + confirm.getStringExtra("free"));
	}
}
