/*
 * Tests the school-fee flow under Robolectric with canned replies: the payment records and their
 * paging, picking city, school, class and term, the fee breakdown, the order, and the
 * online-payment step, along with the record detail and the refusals along the way. RECORD and
 * FEES are reply fragments reused across tests, records pages them, and fees opens the fee screen
 * directly with the extras that the select screen passes. Each test checks both the text shown and
 * the JSON bodies sent.
 */
package com.zalneno.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.community.paycost.education.EducationPayCostActivity;
import com.zalneno.community.paycost.education.EducationPayDetailActivity;
import com.zalneno.community.paycost.education.EducationPayListActivity;
import com.zalneno.community.paycost.education.EducationPayOnlinePaymentActivity;
import com.zalneno.community.paycost.education.EducationPaySchoolListActivity;
import com.zalneno.community.paycost.education.EducationPaySelectActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * School fees. Nothing in the app opens their record list (EducationPayListActivity), so
 * the tests start there.
 */
public class EducationPayTest extends PayCostBase {

	/**
	 * payStatus 2 is the record the list shows as paid; the detail test uses 0 for one still
	 * waiting for payment.
	 */
	static final String RECORD = "{\"educationalPaymentRecId\":\"P1\",\"payAmt\":\"1500.00\",\"payTime\":\"2026-09-01 09:00\","
			+ "\"payStatus\":\"2\"}";
	/**
	 * The fees come as a list of lists holding one student's items, the first of which carries the
	 * student, school and term. 1200 plus 300 give the 1500.00 total the tests check, and the
	 * first item's line shows unit price, unit name and count as "1200元/学期*1".
	 */
	static final String FEES = "\"educationalSchoolPaymentList\":[[{\"educationalID\":\"S1\",\"studentName\":\"李小明\","
			+ "\"paymentName\":\"学费\",\"totalAmt\":\"1200\",\"unitPrice\":\"1200\",\"unitName\":\"学期\",\"number\":\"1\","
			+ "\"year\":\"2026\",\"moon\":\"秋季\"},{\"paymentName\":\"书本费\",\"totalAmt\":\"300\",\"unitPrice\":\"300\","
			+ "\"unitName\":\"套\",\"number\":\"1\"}]]";

	/**
	 * Builds a list reply with count copies of RECORD under the given page number; ten rows make a
	 * full page.
	 */
	static String records(String page, int count) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < count; i++) {
			rows.append(i == 0 ? "" : ",").append(RECORD);
		}
		return ok("\"page\":\"" + page + "\",\"educationalPaymentRecList\":[" + rows + "]");
	}

	/** The fees screen as EducationPaySelectActivity opens it. */
	static EducationPayCostActivity fees() {
		// The class extra joins grade and team with a semicolon, and the fee request sends it
		// unchanged as classNo.
		Intent intent = new Intent(context(), EducationPayCostActivity.class).putExtra("school", "S1")
				.putExtra("class", "三年级;2班").putExtra("year", "2026秋季").putExtra("num", "2026001");
		return Robolectric.buildActivity(EducationPayCostActivity.class, intent).setup().get();
	}

	@Test
	public void picksSchoolClassAndTermAndSeesTheFeesWhosePaymentEndsUnpaid() throws Exception {
		login("U1", "C1");
		// The located city is shown as the default on the select screen and sent to the school
		// search.
		locate("青岛市");
		reply("getEducationPayCostList", records("1", 1));
		reply("getSchoolListByCity", ok("\"page\":\"1\",\"educationalList\":[{\"educationalID\":\"S1\","
				+ "\"educationalName\":\"实验小学\",\"districtName\":\"市南区\"}]"));
		reply("getClassListBySchool", ok("\"teamList\":[{\"grade\":\"三年级\",\"team\":\"2班\",\"term\":[\"2026秋季\"]}]"));
		reply("getEducationPayCostMoney", ok(FEES));
		reply("getEducationPayCostOrderNo", ok("\"orderNo\":\"O2\",\"payAmt\":\"1500.00\",\"educationalPaymentRecId\":\"P2\""));
		EducationPayListActivity list = Robolectric.buildActivity(EducationPayListActivity.class).setup().get();
		waitShown(list, "支付成功");
		assertTrue(shown(list).contains("¥ 1500.00元"));
		tap(list.findViewById(R.id.education_pay_list_btn_top));
		EducationPaySelectActivity select = opened(list);
		waitShown(select, "青岛市");
		tap(select.findViewById(R.id.education_pay_select_ll_school));
		EducationPaySchoolListActivity schools = opened(select);
		assertTrue(body(awaitRequest("getSchoolListByCity")).contains("\"cityName\":\"青岛市\""));
		// A school row shows its district above its name.
		waitShown(schools, "市南区\n实验小学");
		tapRow((ListView) schools.findViewById(R.id.education_pay_school_list_xlv_list), 0);
		assertTrue(schools.isFinishing());
		// The school screen's result is handed to the select screen by hand, because Robolectric
		// does not pass results between activities on its own.
		shadowOf(select).receiveResult(schools.getIntent(), Activity.RESULT_OK, shadowOf(schools).getResultIntent());
		assertTrue(body(awaitRequest("getClassListBySchool")).contains("\"educationalID\":\"S1\""));
		loaded();
		tap(select.findViewById(R.id.education_pay_select_ll_class));
		// confirm accepts the picker's choice; there is only one class and one term to pick.
		confirm();
		tap(select.findViewById(R.id.education_pay_select_ll_year));
		confirm();
		assertTrue(shown(select), shown(select).contains("实验小学\n班级\n三年级2班\n学期\n2026秋季"));
		((EditText) select.findViewById(R.id.education_pay_select_et_num)).setText("2026001");
		tap(select.findViewById(R.id.education_pay_select_btn_ok));

		EducationPayCostActivity fees = opened(select);
		String sent = body(awaitRequest("getEducationPayCostMoney"));
		assertTrue(sent, sent.contains("\"educationalID\":\"S1\"") && sent.contains("\"classNo\":\"三年级;2班\"")
				&& sent.contains("\"year\":\"2026秋季\"") && sent.contains("\"studentNo\":\"2026001\""));
		waitShown(fees, "李小明");
		// The fee row shows the 1500.00 total, the term, and the first item's price line.
		assertTrue(shown(fees), shown(fees).contains("学费\n1500.00\n2026秋季\n1200元/学期*1"));
		assertEquals("1500.00", ((TextView) fees.findViewById(R.id.education_pay_cost_tv_money)).getText().toString());
		tap(fees.findViewById(R.id.education_pay_cost_btn_ok));
		sent = body(awaitRequest("getEducationPayCostOrderNo"));
		assertTrue(sent, sent.contains("\"payAmt\":\"1500.00\"") && sent.contains("\"educationalID\":\"S1\""));
		EducationPayOnlinePaymentActivity pay = opened(fees);
		assertTrue(shown(pay).contains("¥ 1500.00"));
		// Payment goes to an order path built from the user and order numbers rather than to a
		// named server method.
		String path = "/order/v1/sqjrorder/user/U1/order/O2/status/pay";
		reply(path, "{\"tn\":\"TN2\"}");
		tap(pay.findViewById(R.id.pay_online_btn_ok));
		sent = body(awaitRequest(path));
		// submerId carries the school ID from the fee screen.
		assertTrue(sent, sent.contains("\"orderNo\":\"O2\"") && sent.contains("\"payAmt\":\"1500.00\"")
				&& sent.contains("\"submerId\":\"S1\"") && sent.contains("\"payWay\":\"2\""));
		loaded();
		// UnionPay is the stand-in: nothing comes back and the fee stays unpaid
		assertEquals(null, shadowOf(pay).peekNextStartedActivity());
		// A 400 reply's rtnMsg is shown as a toast.
		reply(path, 400, "{\"rtnMsg\":\"订单已关闭\"}");
		tap(pay.findViewById(R.id.pay_online_btn_ok));
		waitForToast("订单已关闭");
	}

	@Test
	public void aRecordShowsItsDetailAndAnOpenOneGoesToPayment() throws Exception {
		reply("getEducationPayCostList", records("1", 1));
		reply("getEducationPayCostDetail", ok("\"payTime\":\"2026-09-01 09:00\",\"payAmt\":\"1500.00\",\"txnNo\":\"T88\","
				+ "\"payStatus\":\"0\",\"orderNo\":\"O1\",\"studentName\":\"李小明\"," + FEES));
		EducationPayListActivity list = Robolectric.buildActivity(EducationPayListActivity.class).setup().get();
		waitShown(list, "支付成功");
		tapRow((ListView) list.findViewById(R.id.education_pay_list_xlv_list), 0);
		EducationPayDetailActivity detail = opened(list);
		// The record's ID, P1, is sent to fetch its detail.
		assertTrue(body(awaitRequest("getEducationPayCostDetail")).contains("\"educationalPaymentRecId\":\"P1\""));
		waitShown(detail, "李小明");
		// payStatus 0 shows as waiting for payment, and FEES supplies the item rows, including the
		// second item.
		assertTrue(shown(detail), shown(detail).contains("等待缴费") && shown(detail).contains("¥ 1500.00元")
				&& shown(detail).contains("T88") && shown(detail).contains("书本费"));
		tap(detail.findViewById(R.id.education_pay_cost_detail_btn_pay));
		EducationPayOnlinePaymentActivity pay = opened(detail);
		// Payment from an open record carries the record's txnNo.
		assertEquals("T88", pay.getIntent().getStringExtra("txnNo"));
		// UnionPay is the stand-in: nothing comes back and the record stays unpaid
		tap(pay.findViewById(R.id.pay_online_btn_ok));
		assertEquals(null, shadowOf(pay).peekNextStartedActivity());
	}

	@Test
	public void recordsComeInPagesOfTen() throws Exception {
		reply("getEducationPayCostList", records("1", 10));
		final EducationPayListActivity list = Robolectric.buildActivity(EducationPayListActivity.class).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.education_pay_list_xlv_list);
		waitShown(list, "支付成功");
		reply("getEducationPayCostList", records("2", 3));
		requests.clear();
		// Called directly, as the list's load-more callback would be.
		list.onLoadMore();
		assertTrue(body(awaitRequest("getEducationPayCostList")).contains("\"page\":\"2\""));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wrapped adapter counts only the rows: 10 plus 3 make 13.
				return ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 13;
			}
		});
		// a short page was the last one: loading more asks for nothing, a refresh asks again
		requests.clear();
		list.onLoadMore();
		reply("getEducationPayCostList", refused("记录暂不可用"));
		list.onRefresh();
		waitForToast("记录暂不可用");
		// Only the refresh's request is recorded, and a refresh sends an empty page rather than
		// page 1.
		assertEquals(1, requests.size());
		assertTrue(body(requests.get(0)).contains("\"page\":\"\""));
	}

	@Test
	public void theChoicesAreNeededAndRefusalsAreShown() throws Exception {
		EducationPaySelectActivity select = Robolectric.buildActivity(EducationPaySelectActivity.class).setup().get();
		// without a city no school list opens, and without a student number nothing is queried
		tap(select.findViewById(R.id.education_pay_select_ll_school));
		tap(select.findViewById(R.id.education_pay_select_btn_ok));
		assertEquals(null, shadowOf(select).peekNextStartedActivity());

		// A refused fee query shows a dialog, and confirming it closes the fee screen.
		reply("getEducationPayCostMoney", refused("查无此学生"));
		EducationPayCostActivity unknown = fees();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dialogText().contains("查无此学生");
			}
		});
		confirm();
		assertTrue(unknown.isFinishing());

		reply("getEducationPayCostMoney", ok(FEES));
		// A refused order shows a toast and opens no payment screen.
		reply("getEducationPayCostOrderNo", refused("已过缴费期"));
		EducationPayCostActivity late = fees();
		waitShown(late, "李小明");
		tap(late.findViewById(R.id.education_pay_cost_btn_ok));
		waitForToast("已过缴费期");
		assertEquals(null, shadowOf(late).peekNextStartedActivity());
	}
}
