/*
 * Exercises the general payment screens against canned server answers: picking a service type for
 * the located city, an institution, a year, a period and the keyword fields, querying what is
 * owed, and creating an order outright, with a ticket or as a part payment. Shared fixtures build
 * the JSON: INSTITUTION and PAYMENTS are spliced into answers, owed and institutions(page, count)
 * wrap them in ok, and institutions() and owedScreen build screens directly from intent extras.
 * Each test queues replies before the screen that asks for them is built or tapped, then checks
 * request bodies by substring and what the screens show or start.
 */
package com.zalneno.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.community.paycost.general.GeneralFastSelectTimeActivity;
import com.zalneno.community.paycost.general.GeneralHistoryRecordListActivity;
import com.zalneno.community.paycost.general.GeneralListActivity;
import com.zalneno.community.paycost.general.GeneralMainActivity;
import com.zalneno.community.paycost.general.GeneralPayDetailActivity;
import com.zalneno.community.paycost.general.GeneralPayOnlinePaymentActivity;
import com.zalneno.community.paycost.general.GeneralSearchInstitutionsActivity;
import com.zalneno.community.paycost.general.GeneralSelectInstitutionsActivity;
import com.zalneno.community.paycost.general.GeneralSelectTimeActivity;
import com.zalneno.community.paycost.general.GeneralWaitPayActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * General payments, from the services tab: the types of the located city, an institution,
 * a period, what is owed, the pending bill and the history, and the pay SDK stand-in that leaves
 * every order unpaid.
 */
public class GeneralPayTest extends PayCostBase {

	/**
	 * One institution row; institutions(page, count) repeats it, so every row has id E1, and tests
	 * tell pages apart by replacing the name.
	 */
	static final String INSTITUTION = "{\"educationalId\":\"E1\",\"educationalName\":\"青岛水务\",\"educationalNamePinyin\":\"Q\"}";
	/**
	 * The latest bill as getGeneralPayNewRecord answers it: institution E1 with keyword 1001,
	 * which the main screen is expected to show as the name over the keyword.
	 */
	static final String LATEST = ok("\"dataVo\":{\"educationalId\":\"E1\",\"educationalName\":\"青岛水务\",\"keyword\":\"1001\","
			+ "\"isPay\":\"0\",\"institutionType\":\"1\"}");

	/**
	 * One bill of 80.00 with nothing paid, a single 户号 keyword whose value is the bracketed 1001,
	 * and one line of 20 units at 4, rendered as 4元/吨*20; tests derive variants by replacing
	 * keyword or payingAmt.
	 */
	static final String PAYMENTS = "\"educationalSchoolPaymentList\":[{\"educationalId\":\"E1\",\"totalAmt\":\"80.00\","
			+ "\"originAmt\":\"80.00\",\"payedAmt\":\"0.00\",\"payingAmt\":\"0\",\"year\":\"2026\",\"period\":\"12月\","
			+ "\"keywordInfo\":[{\"keywordName\":\"户号\"}],\"keyword\":\"[1001]\",\"remarksNameList\":[],\"remarksList\":[],"
			+ "\"paymentDetailList\":[{\"paymentName\":\"自来水\",\"unitPrice\":\"4\",\"unitName\":\"元/吨\",\"number\":\"20\","
			+ "\"remainderUnitName\":\"\"}]}]";

	/** What is owed, as getGeneralPayCostDaijiao answers. */
	static String owed(String isBreakPay) {
		// isBreakPay is spliced in as given; the part-payment test passes 1, which brings up an
		// amount dialog, while 0 creates the order at once.
		return ok("\"status\":\"0\",\"isBreakPay\":\"" + isBreakPay + "\"," + PAYMENTS);
	}

	static String institutions(String page, int count) {
		// Joins count copies of INSTITUTION with commas; institutions("1", 10) gives a full first
		// page of ten rows.
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < count; i++) {
			rows.append(i == 0 ? "" : ",").append(INSTITUTION);
		}
		return ok("\"page\":\"" + page + "\",\"institutionList\":[" + rows + "]");
	}

	/** The institutions of a type, as GeneralMainActivity opens them. */
	static GeneralSelectInstitutionsActivity institutions() {
		// Extras for water fees in 青岛市; the city name shows up again in the list and search
		// requests.
		Intent intent = new Intent(context(), GeneralSelectInstitutionsActivity.class).putExtra("institutionType", "1")
				.putExtra("institutionTypeName", "水费").putExtra("institutionName", "水务公司").putExtra("cityName", "青岛市");
		return Robolectric.buildActivity(GeneralSelectInstitutionsActivity.class, intent).setup().get();
	}

	@Test
	public void paysAnInstitutionFromTheServicesTabAndThePaymentEndsUnpaid() throws Exception {
		login("U1", "C1");
		// Fixes the located city, which the type-list request is expected to carry.
		locate("青岛市");
		reply("getPayTypeListByCity", ok("\"cityInfo\":{\"cityInstitutionTypeList\":[{\"institutionType\":\"1\","
				+ "\"institutionTypeName\":\"水费\",\"institutionName\":\"水务公司\"}]}"));
		reply("getGeneralPayJigouList", institutions("1", 1));
		reply("queryGeneralPayPeriod", ok("\"EducationalRecList\":[{\"year\":\"2026\",\"period\":\"12月\",\"educationalRecId\":\"R1\","
				+ "\"keywordList\":[{\"keywordType\":\"20\",\"keywordName\":\"户号\"}]}]"));
		reply("getGeneralPayCostDaijiao", owed("0"));
		reply("getCanUsePayTicketList", ok("\"dataList\":[]"));
		reply("getGeneralPayCreateOrder", ok("\"orderNo\":\"O1\",\"payAmt\":\"80.00\",\"educationalPaymentRecId\":\"P1\""));
		// The pay step posts to a path specific to user U1 and order O1, so its reply is keyed by
		// that path, not by a method name.
		reply("/order/v1/sqjrorder/user/U1/order/O1/status/pay", "{\"payTime\":\"20261216100000\"}");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Taps the services tab, then its general payment entry.
		tap(main.findViewById(R.id.main_fragment_linearlayout_server));
		tap(main.findViewById(R.id.service_rl_community_general_paycost));
		GeneralMainActivity home = opened(main);
		assertTrue(body(awaitRequest("getPayTypeListByCity")).contains("\"cityName\":\"青岛市\""));
		waitShown(home, "水费");
		((GridView) home.findViewById(R.id.general_pay_main_gv_list)).performItemClick(null, 0, 0);
		// Picking the first grid entry opens the institution list for type 1.
		GeneralSelectInstitutionsActivity institutions = opened(home);
		String sent = body(awaitRequest("getGeneralPayJigouList"));
		assertTrue(sent, sent.contains("\"institutionType\":\"1\"") && sent.contains("\"cityName\":\"青岛市\""));
		waitShown(institutions, "青岛水务");
		// The prompt is built from the institutionName extra, giving 请选择水务公司.
		assertTrue(shown(institutions).contains("请选择水务公司"));
		tapRow((ListView) institutions.findViewById(R.id.general_pay_select_jigou_xlv_list), 0);

		GeneralSelectTimeActivity time = opened(institutions);
		assertTrue(body(awaitRequest("queryGeneralPayPeriod")).contains("\"educationalId\":\"E1\""));
		// Waits for the period query so that the pickers below have 2026 and 12月 to confirm.
		loaded();
		// Year before period: each picker is opened and its first entry confirmed.
		tap(time.findViewById(R.id.general_pay_select_time_ll_year));
		confirm();
		tap(time.findViewById(R.id.general_pay_select_time_ll_time));
		confirm();
		// The user block holds one input row per keyword of the period; a keyword of type 20 is
		// typed into an EditText.
		LinearLayout fields = (LinearLayout) time.findViewById(R.id.general_pay_select_time_ll_user);
		((EditText) fields.findViewById(R.id.general_select_esle_item_tv_et_input)).setText("1001");
		tap(time.findViewById(R.id.general_pay_select_time_btn_ok));
		sent = body(awaitRequest("getGeneralPayCostDaijiao"));
		// The keyword values go in with a comma before and after, here ,1001,.
		assertTrue(sent, sent.contains("\"keyword\":\",1001,\"") && sent.contains("\"year\":\"2026\"")
				&& sent.contains("\"period\":\"12月\"") && sent.contains("\"userNo\":\"U1\""));

		GeneralWaitPayActivity owed = opened(time);
		awaitRequest("getCanUsePayTicketList");
		// Labels and values appear on consecutive lines: the keyword, the unit price times the
		// count, and the 80.00 due.
		assertTrue(shown(owed), shown(owed).contains("户号\n1001") && shown(owed).contains("自来水\n4元/吨*20")
				&& shown(owed).contains("需支付\n80.00"));
		tap(owed.findViewById(R.id.general_wait_pay_cost_detail_btn_pay));
		sent = body(awaitRequest("getGeneralPayCreateOrder"));
		assertTrue(sent, sent.contains("\"payAmt\":\"80.00\"") && sent.contains("\"educationalId\":\"E1\""));
		GeneralPayOnlinePaymentActivity pay = opened(owed);
		assertTrue(shown(pay).contains("¥ 80.00"));
		tap(pay.findViewById(R.id.pay_online_btn_ok));
		sent = body(awaitRequest("/order/v1/sqjrorder/user/U1/order/O1/status/pay"));
		// The pay call sends payWay 1 and the order number O1.
		assertTrue(sent, sent.contains("\"payWay\":\"1\"") && sent.contains("\"orderNo\":\"O1\""));
		loaded();
		// the bank's pay SDK is the stand-in: no result comes back and the order stays unpaid
		assertEquals(null, shadowOf(pay).peekNextStartedActivity());
	}

	@Test
	public void institutionsComeInPagesAndCanBeSearched() throws Exception {
		// Ten rows make a full first page.
		reply("getGeneralPayJigouList", institutions("1", 10));
		final GeneralSelectInstitutionsActivity list = institutions();
		waitShown(list, "青岛水务");
		final ListView rows = (ListView) list.findViewById(R.id.general_pay_select_jigou_xlv_list);
		// a refresh asks for the first page again and replaces the rows; a full page has a next one
		reply("getGeneralPayJigouList", institutions("1", 10).replace("青岛水务", "崂山水务"));
		requests.clear();
		list.onRefresh();
		// A refresh asks with an empty page, not with 1.
		assertTrue(body(awaitRequest("getGeneralPayJigouList")).contains("\"page\":\"\""));
		waitShown(list, "崂山水务");
		assertFalse(shown(list).contains("青岛水务"));
		requests.clear();
		list.onLoadMore();
		// After the refreshed first page, load-more asks for page 2.
		assertTrue(body(awaitRequest("getGeneralPayJigouList")).contains("\"page\":\"2\""));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter wraps the rows with header and footer views; the wrapped count of 20
				// is the ten refreshed rows plus ten from page 2.
				return ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 20;
			}
		});

		EditText search = (EditText) list.findViewById(R.id.general_pay_select_jigou_et_serch);
		// Enter with an empty search field starts nothing.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(null, shadowOf(list).peekNextStartedActivity());
		reply("searchGeneralPayJigouList", institutions("1", 1));
		search.setText("水务");
		// With text in the field, Enter opens the search screen, which sends the text as str
		// together with the city and an empty page.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		GeneralSearchInstitutionsActivity found = opened(list);
		String sent = body(awaitRequest("searchGeneralPayJigouList"));
		assertTrue(sent, sent.contains("\"str\":\"水务\"") && sent.contains("\"cityName\":\"青岛市\"")
				&& sent.contains("\"page\":\"\""));
		waitShown(found, "青岛水务");
		tapRow((ListView) found.findViewById(R.id.general_pay_search_jigou_xlv_list), 0);
		// Choosing a search result opens the period screen with that institution's id and the type
		// carried over from the list.
		Intent next = shadowOf(found).getNextStartedActivity();
		assertEquals(GeneralSelectTimeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("E1", next.getStringExtra("educationalId"));
		assertEquals("1", next.getStringExtra("institutionType"));
	}

	@Test
	public void paysTheLatestBillAndOneFromTheHistory() throws Exception {
		login("U1", "C1");
		reply("getGeneralPayNewRecord", LATEST);
		reply("getGeneralPayRedFlag", ok("\"isPay\":\"0\""));
		reply("getTimeListByKey", ok("\"dataList\":[{\"year\":\"2026\",\"period\":\"12月\"}]"));
		reply("getGeneralPayCostDaijiao", owed("0"));
		GeneralMainActivity home = Robolectric.buildActivity(GeneralMainActivity.class).setup().get();
		waitShown(home, "青岛水务\n1001");
		// The marker appears once the red-flag answer (isPay 0) has been handled; waiting for it
		// gives meaning to the later check that it hides.
		final View marker = home.findViewById(R.id.general_pay_main_iv_mid_more);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return marker.isShown();
			}
		});
		// Paying the latest bill starts by fetching the periods of its keyword 1001.
		tap(home.findViewById(R.id.general_pay_main_btn_mid));
		assertTrue(body(awaitRequest("getTimeListByKey")).contains("\"keyword\":\"1001\""));
		// a single period is queried at once
		String sent = body(awaitRequest("getGeneralPayCostDaijiao"));
		assertTrue(sent, sent.contains("\"keyword\":\",1001,\"") && sent.contains("\"period\":\"12月\""));
		GeneralWaitPayActivity owed = opened(home);
		// The institution name is passed on to the owed screen as an extra.
		assertEquals("青岛水务", owed.getIntent().getStringExtra("educationalName"));

		// Queued before the history opens: one unpaid record, two periods so that a picker is
		// offered, and an owed answer with status 1.
		reply("getGeneralHistoryRecordList", ok("\"nowPage\":\"1\",\"dataList\":[{\"educationalId\":\"E1\","
				+ "\"educationalName\":\"青岛水务\",\"keyword\":\"1001\",\"isPay\":\"0\",\"institutionType\":\"1\"}]"));
		reply("getTimeListByKey", ok("\"dataList\":[{\"year\":\"2026\",\"period\":\"11月\"},{\"year\":\"2026\",\"period\":\"12月\"}]"));
		reply("getGeneralPayCostDaijiao", ok("\"status\":\"1\""));
		tap(home.findViewById(R.id.general_pay_main_rl_mid_more));
		// Opening the history hides the marker.
		assertFalse(marker.isShown());
		GeneralHistoryRecordListActivity history = opened(home);
		// A record with isPay 0 is labelled 有待缴费用.
		waitShown(history, "有待缴费用");
		requests.clear();
		tapRow((ListView) history.findViewById(R.id.general_history_record_list_xlv_list), 0);
		awaitRequest("getTimeListByKey");
		// several periods are offered to choose from
		final GeneralFastSelectTimeActivity periods = opened(history);
		// The picker lists both periods; the first one, 11月, is chosen and confirmed.
		waitShown(periods, "缴费时段：11月");
		((ListView) periods.findViewById(R.id.general_fast_select_time_lv_list)).performItemClick(null, 0, 0);
		tap(periods.findViewById(R.id.general_fast_select_time_btn_ok));
		sent = body(awaitRequest("getGeneralPayCostDaijiao"));
		assertTrue(sent, sent.contains("\"period\":\"11月\"") && sent.contains("\"keyword\":\",1001,\""));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Status 1 brings a dialog saying the fees are settled instead of the owed screen.
				return dialogText().contains("费用已缴清");
			}
		});
	}

	@Test
	public void aRecordShowsItsDetailAndAnOpenOneGoesToPayment() throws Exception {
		// payTime and payId come back as the string null; payStatus 0 shows as waiting for
		// payment.
		reply("getGeneralPayCostList", ok("\"page\":\"1\",\"educationalPaymentRecList\":[{\"educationalPaymentRecId\":\"P1\","
				+ "\"educationalName\":\"青岛水务\",\"payAmt\":\"80.00\",\"payTime\":\"null\",\"payStatus\":\"0\"}]"));
		reply("getGeneralPayCostDetail", ok("\"payTime\":\"null\",\"useMoney\":\"0\",\"payAmt\":\"80.00\",\"payId\":\"null\","
				+ "\"payStatus\":\"0\",\"orderNo\":\"O1\",\"educationalName\":\"青岛水务\",\"institutionType\":\"1\","
				+ PAYMENTS));
		GeneralMainActivity home = Robolectric.buildActivity(GeneralMainActivity.class).setup().get();
		tap(home.findViewById(R.id.general_pay_main_btn_top));
		GeneralListActivity list = opened(home);
		waitShown(list, "等待缴费");
		// The amount has ¥ in front of it and 元 after it.
		assertTrue(shown(list).contains("¥ 80.00元"));
		tapRow((ListView) list.findViewById(R.id.general_pay_list_xlv_list), 0);
		GeneralPayDetailActivity detail = opened(list);
		assertTrue(body(awaitRequest("getGeneralPayCostDetail")).contains("\"educationalPaymentRecId\":\"P1\""));
		waitShown(detail, "自来水");
		// The bracketed keyword [1001] is shown as plain 1001 under its name.
		assertTrue(shown(detail), shown(detail).contains("青岛水务\n交易状态\n等待缴费") && shown(detail).contains("户号\n1001"));
		tap(detail.findViewById(R.id.general_pay_cost_detail_btn_pay));
		GeneralPayOnlinePaymentActivity pay = opened(detail);
		// The pay screen gets the detail's order number O1, and the record id P1 as no.
		assertEquals("O1", pay.getIntent().getStringExtra("orderNo"));
		assertEquals("P1", pay.getIntent().getStringExtra("no"));
		assertTrue(shown(pay).contains("¥ 80.00"));
	}

	@Test
	public void aRecordWithAOneCharacterKeywordStillShowsItsDetail() throws Exception {
		reply("getGeneralPayCostList", ok("\"page\":\"1\",\"educationalPaymentRecList\":[{\"educationalPaymentRecId\":\"P1\","
				+ "\"educationalName\":\"青岛水务\",\"payAmt\":\"80.00\",\"payTime\":\"null\",\"payStatus\":\"0\"}]"));
		// The same record, but with a one-character keyword and no brackets; the detail must still
		// load and show the keyword's name.
		reply("getGeneralPayCostDetail", ok("\"payTime\":\"null\",\"useMoney\":\"0\",\"payAmt\":\"80.00\",\"payId\":\"null\","
				+ "\"payStatus\":\"0\",\"orderNo\":\"O1\",\"educationalName\":\"青岛水务\",\"institutionType\":\"1\","
				+ PAYMENTS.replace("\"keyword\":\"[1001]\"", "\"keyword\":\"7\"")));
		GeneralMainActivity home = Robolectric.buildActivity(GeneralMainActivity.class).setup().get();
		tap(home.findViewById(R.id.general_pay_main_btn_top));
		GeneralListActivity list = opened(home);
		waitShown(list, "等待缴费");
		tapRow((ListView) list.findViewById(R.id.general_pay_list_xlv_list), 0);
		GeneralPayDetailActivity detail = opened(list);
		waitShown(detail, "自来水");
		assertTrue(shown(detail), shown(detail).contains("青岛水务\n交易状态\n等待缴费") && shown(detail).contains("户号"));
	}

	@Test
	public void theQueryNeedsEveryFieldOfThePeriod() throws Exception {
		// Three keyword fields: two of type 10 picked from lists (the first with one entry, the
		// second with an empty keywordEnum) and one of type 20 that is typed in.
		reply("queryGeneralPayPeriod", ok("\"EducationalRecList\":[{\"year\":\"2026\",\"period\":\"秋季\",\"educationalRecId\":\"R7\","
				+ "\"keywordList\":[{\"keywordType\":\"10\",\"keywordName\":\"年级\",\"keywordEnum\":[\"一年级\"]},"
				+ "{\"keywordType\":\"10\",\"keywordName\":\"班级\",\"keywordEnum\":[]},{\"keywordType\":\"20\",\"keywordName\":\"学号\"}]}]"));
		// Fills the second list with a single entry, 1班.
		reply("queryEducationalRecSelectKeyword", ok("\"s\":[{\"d\":\"1班\"}]"));
		reply("getGeneralPayCostDaijiao", refused("未查到账单"));
		Intent intent = new Intent(context(), GeneralSelectTimeActivity.class).putExtra("educationalId", "E2")
				.putExtra("educationalName", "实验小学").putExtra("institutionType", "2");
		GeneralSelectTimeActivity time = Robolectric.buildActivity(GeneralSelectTimeActivity.class, intent).setup().get();
		loaded();
		// The OK button checks in order the year, the period, then that every field is filled,
		// each with its own toast.
		View ok = time.findViewById(R.id.general_pay_select_time_btn_ok);
		tap(ok);
		assertEquals("请选择缴费年度", ShadowToast.getTextOfLatestToast());
		tap(time.findViewById(R.id.general_pay_select_time_ll_year));
		confirm();
		tap(ok);
		assertEquals("请选择缴费时段", ShadowToast.getTextOfLatestToast());
		tap(time.findViewById(R.id.general_pay_select_time_ll_time));
		confirm();
		tap(ok);
		assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
		LinearLayout fields = (LinearLayout) time.findViewById(R.id.general_pay_select_time_ll_user);
		// Confirming the first field's only entry, 一年级, triggers the query for the second field's
		// choices.
		tap(fields.getChildAt(0).findViewById(R.id.general_select_esle_item_tv_ll_out));
		confirm();
		// the second list depends on the first choice
		String sent = body(awaitRequest("queryEducationalRecSelectKeyword"));
		assertTrue(sent, sent.contains("\"keyword\":\"一年级\"") && sent.contains("\"educationalRecId\":\"R7\""));
		loaded();
		tap(fields.getChildAt(1).findViewById(R.id.general_select_esle_item_tv_ll_out));
		confirm();
		tap(ok);
		// Both lists are chosen, but the typed field is still empty, so the form stays incomplete.
		assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
		((EditText) fields.findViewById(R.id.general_select_esle_item_tv_et_input)).setText("20260001");
		tap(ok);
		sent = body(awaitRequest("getGeneralPayCostDaijiao"));
		// The three values are joined by commas, with a comma at each end.
		assertTrue(sent, sent.contains("\"keyword\":\",一年级,1班,20260001,\"") && sent.contains("\"educationalId\":\"E2\""));
		waitForToast("未查到账单");
		// Status 2 leads to a no-payment-info dialog.
		reply("getGeneralPayCostDaijiao", ok("\"status\":\"2\""));
		tap(ok);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dialogText().contains("没有缴费信息");
			}
		});
	}

	/** What is owed on GeneralWaitPayActivity, as the query screens open it. */
	static GeneralWaitPayActivity owedScreen(String isBreakPay, String paying) {
		// Builds the owed answer inline for the jsonStr extra, replacing payingAmt so that an
		// amount already being paid can be shown.
		String json = "{\"status\":\"0\",\"isBreakPay\":\"" + isBreakPay + "\","
				+ PAYMENTS.replace("\"payingAmt\":\"0\"", "\"payingAmt\":\"" + paying + "\"") + "}";
		Intent intent = new Intent(context(), GeneralWaitPayActivity.class).putExtra("institutionType", "1")
				.putExtra("educationalName", "青岛水务").putExtra("educationalId", "E1").putExtra("jsonStr", json);
		return Robolectric.buildActivity(GeneralWaitPayActivity.class, intent).setup().get();
	}

	@Test
	public void anInstalmentPaysAPartUpToWhatIsOwed() throws Exception {
		reply("getCanUsePayTicketList", ok("\"dataList\":[]"));
		reply("getGeneralPayCreateOrder", ok("\"orderNo\":\"O3\",\"payAmt\":\"30.00\",\"educationalPaymentRecId\":\"P3\""));
		GeneralWaitPayActivity owed = owedScreen("1", "20");
		// A payingAmt of 20 is announced as ¥20 being paid.
		assertTrue(shown(owed).contains("您有¥20元正在支付"));
		loaded();
		tap(owed.findViewById(R.id.general_wait_pay_cost_detail_btn_pay));
		Dialog amount = ShadowDialog.getLatestDialog();
		// The dialog is prefilled with the full 80.00 owed.
		assertEquals("80.00", ((TextView) amount.findViewById(R.id.general_pay_confirm_tv_amt)).getText().toString());
		EditText entered = (EditText) amount.findViewById(R.id.general_pay_confirm_et_amt);
		View ok = amount.findViewById(R.id.general_pay_confirm_btn_ok);
		// OK is enabled only for a number within what is owed: a lone dot and 80.01 disable it, 30
		// enables it.
		entered.setText(".");
		assertFalse(ok.isEnabled());
		entered.setText("80.01");
		assertFalse(ok.isEnabled());
		entered.setText("30");
		assertTrue(ok.isEnabled());
		tap(ok);
		String sent = body(awaitRequest("getGeneralPayCreateOrder"));
		// 30 is sent formatted with two decimals.
		assertTrue(sent, sent.contains("\"payAmt\":\"30.00\""));
		GeneralPayOnlinePaymentActivity pay = opened(owed);
		assertEquals("30.00", pay.getIntent().getStringExtra("payAmt"));
	}

	@Test
	public void aTicketLowersWhatIsPaid() throws Exception {
		// A ticket worth 10, which lowers the 80 owed to 70.
		reply("getCanUsePayTicketList", ok("\"dataList\":[{\"id\":\"T1\",\"couponName\":\"水费券\",\"unitPrice\":\"10\","
				+ "\"actType\":\"2\"}]"));
		reply("getGeneralPayCreateOrderUseTicket", ok("\"orderNo\":\"O4\",\"payAmt\":\"70.00\",\"educationalPaymentRecId\":\"P4\""));
		GeneralWaitPayActivity owed = owedScreen("0", "0");
		waitShown(owed, "10元:水费券");
		assertTrue(shown(owed).contains("需支付\n70.00"));
		tap(owed.findViewById(R.id.general_wait_pay_cost_detail_btn_pay));
		// The ticket order sends 70.00 to pay, the total as 80.0 with one decimal, and the ticket
		// as escaped JSON embedded in the body.
		String sent = body(awaitRequest("getGeneralPayCreateOrderUseTicket"));
		assertTrue(sent, sent.contains("\"payAmt\":\"70.00\"") && sent.contains("\"totalAmt\":\"80.0\"")
				&& sent.contains("\\\"id\\\":\\\"T1\\\""));
		GeneralPayOnlinePaymentActivity pay = opened(owed);
		assertEquals("O4", pay.getIntent().getStringExtra("orderNo"));
	}

	@Test
	public void refusedRequestsAreShown() throws Exception {
		locate("烟台市");
		// Empty latest-record and red-flag answers, so only the refused type list gives the screen
		// its content.
		reply("getGeneralPayNewRecord", ok(""));
		reply("getGeneralPayRedFlag", ok(""));
		reply("getPayTypeListByCity", refused("该城市暂未开通"));
		GeneralMainActivity home = Robolectric.buildActivity(GeneralMainActivity.class).setup().get();
		waitForToast("该城市暂未开通");
		// After the refusal both the type grid and the middle record block stay hidden.
		assertFalse(home.findViewById(R.id.general_pay_main_gv_list).isShown());
		assertFalse(home.findViewById(R.id.general_pay_main_ll_mid).isShown());

		reply("getGeneralPayJigouList", refused("机构暂不可用"));
		// Building the institution list is enough to send its first request, and the refusal shows
		// as a toast.
		institutions();
		waitForToast("机构暂不可用");
	}
}
