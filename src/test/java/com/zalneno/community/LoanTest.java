/*
 * Runs the loan flows through their screens against set server answers, each test starting from
 * loanUser. The bank loan tests go from the service tab to the application list, the add form with
 * the place data from places, and the detail, checking the loan token exchange that comes before
 * the credit calls. The neighbour borrowing tests walk the four information steps into
 * borrowsFromNeighbours with its refund plan and card choice, then cover my borrowings with
 * forwarding, a loan push, the card-binding gate and the amount checks. Requests are checked by
 * the body fields passed to assertSent.
 */
package com.zalneno.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zalneno.community.bindcard.MyAccountActivity;
import com.zalneno.community.common.Utils;
import com.zalneno.community.finance.AddLoanApplicationActivity;
import com.zalneno.community.finance.FinanceServiceActivity;
import com.zalneno.community.finance.IWantBorrowingActivity;
import com.zalneno.community.finance.LoanApplicationDetailActivity;
import com.zalneno.community.finance.MyLoanApplicationListActivity;
import com.zalneno.community.finance.borrowing.BorrowingFromOtherActivity;
import com.zalneno.community.finance.borrowing.ForwardedToNeighborActivity;
import com.zalneno.community.finance.borrowing.LoanAppDetailActivity;
import com.zalneno.community.finance.borrowing.PerfectInformationFourActivity;
import com.zalneno.community.finance.borrowing.PerfectInformationOneActivity;
import com.zalneno.community.finance.borrowing.PerfectInformationThreeActivity;
import com.zalneno.community.finance.borrowing.PerfectInformationTwoActivity;
import com.zalneno.community.finance.borrowing.RefundPlanActivity;
import com.zalneno.community.finance.borrowing.SelectCardsListActivity;
import com.zalneno.community.finance.borrowing.SendLoanApplicationActivity;
import com.zalneno.community.finance.mymoney.MyBorrowingDetailActivity;
import com.zalneno.community.finance.mymoney.MyBorrowingListActivity;
import com.zalneno.community.finance.mymoney.NewMyMoneyActivity;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Loans. A bank loan: the service tab's finance entry lists the user's loan applications,
 * adds one and shows it (the credit subsystem's calls first get the user's loan token). Borrowing
 * from neighbours: a first borrower fills in the four information steps, works out the refund
 * plan and sends the borrowing with its cards; it then shows in my borrowings. A loan push opens a
 * borrowing; a refused one leads to the borrowing screen and the information steps.
 */
public class LoanTest extends FinanceTestBase {

	/**
	 * One application as both the list and the detail answers carry it; its amount 125000 is what
	 * the form's 12.5 becomes, and its codes 01, 02 and status 0 show as the ID card type, the
	 * car-buying reason and the waiting state.
	 */
	static final String APPLICATION = "{\"loanNo\":\"L1\",\"status\":\"0\",\"createTime\":\"2026-12-16 10:00:00\","
			+ "\"amount\":\"125000\",\"nickName\":\"张三\",\"certType\":\"01\",\"certNo\":\"330106199001151234\","
			+ "\"mobile\":\"13800000000\",\"loanTime\":\"12\",\"loanReason\":\"02\",\"province\":\"浙江省\","
			+ "\"city\":\"杭州市\",\"region\":\"西湖区\",\"commName\":\"阳光小区\"}";

	/** The add screen's place data: the user's community and the places to choose from. */
	static void places() {
		reply("getPropertyInfo", ok("\"property\":{\"province\":\"浙江省\",\"city\":\"杭州市\",\"region\":\"西湖区\","
				+ "\"commName\":\"阳光小区\"}"));
		// Cities name their province by code 33 and regions their city by 3301, which ties each
		// choice to the level above it.
		reply("getProvinceCityRegionList", ok("\"PROVINCE\":[{\"浙江省\":\"33\"}],\"CITY\":[{\"PROVINCE\":\"33\","
				+ "\"杭州市\":\"3301\"}],\"REGION\":[{\"西湖区\":\"3301\"}]"));
		// The community list supplies the commNo C1 that the add request sends beside the
		// community name.
		reply("getCommListByCityName", ok("\"dataList\":[{\"commName\":\"阳光小区\",\"commNo\":\"C1\"}]"));
	}

	@Test
	public void appliesForABankLoanFromTheServiceTab() throws Exception {
		loanUser();
		// The nick name is saved before the add screen opens, so the form fills the name field
		// itself and the add request carries it without any typing.
		Utils.setCfg(context(), "user_info", "nickName", "张三");
		// The list starts empty; the add below replaces this answer with the one application.
		reply("getLoanApplicationList", ok("\"dataList\":[]"));
		places();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		click(main, R.id.main_fragment_linearlayout_server);
		click(main, R.id.service_rl_community_finance);
		FinanceServiceActivity finance = next(main);
		click(finance, R.id.finance_rl_want_money);
		final MyLoanApplicationListActivity list = next(finance);
		// the loan token is asked for with the login's ref token, then goes with the call
		assertSent(awaitRequest("refreshToken"), "\"refToken\":\"RT1\"", "\"userId\":\"ID1\"", "\"RefName\":\"loan\"",
				"\"refType\":\"ACCOUNT-TOKEN\"", "\"cliNonce\"", "\"sig\"");
		RecordedRequest call = awaitRequest("/sqjr/api/loan/getLoanApplicationList");
		// The list call carries the token LT1 from the exchange and the user id as headers, and
		// the token is also saved in user_info beside a 64-character access key.
		assertEquals("LT1", call.getHeader("loan-Access-Token"));
		assertEquals("ID1", call.getHeader("userId"));
		assertEquals("LT1", Utils.getCfg(context(), "user_info", "loan-Access-Token"));
		assertTrue(Utils.getCfg(context(), "user_info", "loan-Access-Key").length() == 64);

		click(list, R.id.loan_list_btn_add);
		AddLoanApplicationActivity add = next(list);
		shows(add, "西湖区");
		shows(add, "阳光小区");
		type(add, R.id.add_loan_et_cert_no, "330106199001151234");
		// 12.5 is sent as amount 125000.0, so the form takes the figure in units of ten thousand:
		// 12.5 × 10000 = 125000.
		type(add, R.id.add_loan_et_money, "12.5");
		type(add, R.id.add_loan_et_time, "12");
		reply("addLoanApplication", ok(""));
		// The list answer is changed before the add, so the list shows the new application when
		// the test comes back to it.
		reply("getLoanApplicationList", ok("\"dataList\":[" + APPLICATION + "]"));
		// Clearing the recorded requests makes the refreshToken count below cover only the add and
		// what follows it.
		requests.clear();
		click(add, R.id.add_loan_btn_ok);
		assertSent(awaitRequest("addLoanApplication"), "\"nickName\":\"张三\"", "\"certType\":\"01\"",
				"\"certNo\":\"330106199001151234\"", "\"mobile\":\"13800000000\"", "\"amount\":\"125000.0\"",
				"\"loanTime\":\"12\"", "\"loanReason\":\"02\"", "\"province\":\"浙江省\"", "\"region\":\"西湖区\"",
				"\"commName\":\"阳光小区\"", "\"commNo\":\"C1\"");
		// only one token exchange: the saved token serves the later calls
		assertEquals(0, count("refreshToken"));
		closes(add);

		backTo(list);
		shows(list, "￥ 125000");
		reply("getLoanApplicationDetail", ok("\"detail\":" + APPLICATION));
		ListView rows = (ListView) list.findViewById(R.id.loan_list_xlv_list);
		// Position 1, not 0, opens the single application, so the row positions start after one
		// leading item.
		rows.performItemClick(null, 1, 1);
		LoanApplicationDetailActivity detail = next(list);
		assertSent(awaitRequest("getLoanApplicationDetail"), "\"loanNo\":\"L1\"");
		// loanTime 12 shows as a number of months, and the creation time is shown to the minute.
		shows(detail, "12个月");
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("身份证") && shown.contains("购车") && shown.contains("等待响应")
				&& shown.contains("2026-12-16 10:00"));
	}

	@Test
	public void aBankLoanNeedsEveryFieldAndKeepsARefusedOne() throws Exception {
		loanUser();
		places();
		AddLoanApplicationActivity add = Robolectric.buildActivity(AddLoanApplicationActivity.class).setup().get();
		shows(add, "阳光小区");
		// Each tap with a field missing stops at the first failed check, so the fields are filled
		// in the screen's order: name, certificate number, phone format, amount, then term.
		click(add, R.id.add_loan_btn_ok);
		waitForToast("请输入姓名");
		type(add, R.id.add_loan_et_name, "张三");
		click(add, R.id.add_loan_btn_ok);
		waitForToast("请输入证件号码");
		type(add, R.id.add_loan_et_cert_no, "330106199001151234");
		// Seven digits fail the phone format check rather than the empty check.
		type(add, R.id.add_loan_et_phone, "1380000");
		click(add, R.id.add_loan_btn_ok);
		waitForToast("请输入正确格式的手机号码");
		type(add, R.id.add_loan_et_phone, "13800000000");
		click(add, R.id.add_loan_btn_ok);
		waitForToast("请输入贷款金额");
		type(add, R.id.add_loan_et_money, "12345");
		// Typing 12345 leaves 1234, so the money field holds at most four characters.
		assertEquals("1234", text(add, R.id.add_loan_et_money));
		click(add, R.id.add_loan_btn_ok);
		waitForToast("请输入贷款期限");
		type(add, R.id.add_loan_et_time, "12");

		// A refused add keeps the form open with its OK button enabled again, so the user can send
		// once more.
		reply("addLoanApplication", refused("申请过于频繁"));
		click(add, R.id.add_loan_btn_ok);
		waitForToast("申请过于频繁");
		assertFalse(add.isFinishing());
		assertTrue(add.findViewById(R.id.add_loan_btn_ok).isEnabled());
		assertSent(awaitRequest("addLoanApplication"), "\"loanTime\":\"12\"");
	}

	@Test
	public void aRefusedLoanTokenStopsTheCall() throws Exception {
		loanUser();
		// With the exchange refused the list call is never made and no token is saved.
		reply("refreshToken", refused("登录已过期"));
		MyLoanApplicationListActivity list = Robolectric.buildActivity(MyLoanApplicationListActivity.class).setup().get();
		waitForToast("登录已过期");
		assertEquals(0, count("getLoanApplicationList"));
		assertNull(Utils.getCfg(context(), "user_info", "loan-Access-Token"));

		// a later pull gets the token; the list itself gets no answer
		reply("refreshToken", TOKEN);
		list.onRefresh();
		waitForToast("网络不给力");
		assertEquals("LT1", awaitRequest("getLoanApplicationList").getHeader("loan-Access-Token"));
	}

	/**
	 * Two cards, K1 then K2, ending 7890 and 4321; the send screen shows the first by default and
	 * the card picker hands back the second.
	 */
	static final String CARDS = ok("\"dataList\":[{\"no\":\"K1\",\"bankName\":\"工商银行\",\"cardType\":\"0\","
			+ "\"cardNo\":\"6222021234567890\"},{\"no\":\"K2\",\"bankName\":\"建设银行\",\"cardType\":\"1\","
			+ "\"cardNo\":\"6227001234564321\"}]");

	@Test
	public void aFirstBorrowerFillsTheFourStepsThenBorrows() throws Exception {
		loanUser();
		// A bound card and isFirstLoan 0 make the borrow button lead to the first information step
		// instead of the borrowing screen.
		reply("checkIsBindBankCard", ok("\"card\":{\"isBindCar\":\"true\"}"));
		reply("checkIsFirstBorrowing", ok("\"loan\":{\"isFirstLoan\":\"0\"}"));
		// With isAuth 1 and the certCode, step one shows a birthday read from digits 7 to 14 of
		// the certificate number.
		reply("getPersonLoanUserInfo", ok("\"user\":{\"isAuth\":\"1\",\"realName\":\"张三\","
				+ "\"certCode\":\"330106199001151234\"}"));
		// One province with two cities: picking row 0 then row 1 sends the place as province and
		// city joined by a bar.
		reply("getProvinceAndCity", ok("\"cityList\":{\"01|浙江省\":[\"杭州市\",\"宁波市\"]}"));
		reply("updatePersonLoanUserInfo", ok(""));
		IWantBorrowingActivity want = Robolectric.buildActivity(IWantBorrowingActivity.class).setup().get();
		click(want, R.id.i_want_borrow_btn_people);
		click(want, R.id.i_want_borrow_btn_one);
		PerfectInformationOneActivity one = opened(want);
		shows(one, "1990-01-15");
		pick(one, R.id.perfect_info_one_tv_home_province, R.id.perfect_info_one_lv_home_province, 0);
		pick(one, R.id.perfect_info_one_tv_home_city, R.id.perfect_info_one_lv_home_city, 1);
		type(one, R.id.perfect_info_one_et_address, "文三路1号");
		click(one, R.id.perfect_info_one_btn_next);
		assertSent(awaitRequest("updatePersonLoanUserInfo"), "\"realName\":\"张三\"", "\"isAuth\":\"1\"",
				"\"birthday\":\"1990-01-15\"", "\"place\":\"浙江省|宁波市\"", "\"familyAddress\":\"文三路1号\"");

		// Income codes map 01 and 02 to their labels; picking row 1 of the income list sends code
		// 02.
		reply("getBasicInfoArray", ok("\"degree\":{\"01\":\"本科\"},\"monthIncome\":{\"01\":\"5000以下\","
				+ "\"02\":\"5000-10000\"},\"companyType\":{},\"companyTrades\":{},\"companyScale\":{},\"workingYear\":{}"));
		reply("getEducationWorkInfo", ok(""));
		reply("updateEducationWorkInfo", ok(""));
		// Step one leads to step three, three to two, and two to four, so the screens open in that
		// order.
		PerfectInformationThreeActivity three = opened(one);
		type(three, R.id.perfect_info_three_et_company, "阳光公司");
		type(three, R.id.perfect_info_three_et_position, "会计");
		click(three, R.id.perfect_info_three_btn_next);
		// Company and position alone are not enough: the next tap stops at the monthly income
		// check.
		waitForToast("请选择月收入");
		pick(three, R.id.perfect_info_three_tv_income, R.id.perfect_info_three_lv_income, 1);
		click(three, R.id.perfect_info_three_btn_next);
		assertSent(awaitRequest("updateEducationWorkInfo"), "\"companyName\":\"阳光公司\"", "\"income\":\"02\"");

		// The marital status and relative name from this answer come back unchanged in the update,
		// and row 0 of the relation list is sent as its label.
		reply("getFamilyInfo", ok("\"family\":{\"maritalStatus\":\"1\",\"relativeName\":\"李四\"}"));
		reply("updateFamilyInfo", ok(""));
		PerfectInformationTwoActivity two = opened(three);
		shows(two, "李四");
		pick(two, R.id.perfect_info_two_tv_relation, R.id.perfect_info_two_lv_relation, 0);
		click(two, R.id.perfect_info_two_btn_next);
		assertSent(awaitRequest("updateFamilyInfo"), "\"maritalStatus\":\"1\"", "\"relation\":\"配偶\"",
				"\"relativeName\":\"李四\"");

		reply("getUserHouseInfoList", ok("\"dataList\":[{\"commName\":\"阳光小区\",\"floorNo\":\"1\",\"unitNo\":\"2\","
				+ "\"floorNum\":\"3\",\"roomNo\":\"301\",\"status\":\"1\"}]"));
		reply("getAssetsInfo", ok("\"assets\":{\"isCar\":\"1\",\"carBrank\":\"大众\"}"));
		reply("updateAssetsInfo", ok(""));
		// The credit limit 20000 is what the borrowing screen shows once step four finishes.
		reply("getUserCredit", ok("\"credit\":{\"creditLevel\":\"A\",\"creditLimit\":\"20000\"}"));
		PerfectInformationFourActivity four = opened(two);
		shows(four, "1—2—3—301");
		shows(four, "大众");
		click(four, R.id.perfect_info_four_btn_hascar);
		type(four, R.id.perfect_info_four_et_carno, "浙A12345");
		click(four, R.id.perfect_info_four_btn_finish);
		// isLoan goes as 0 since nothing on this screen sets it, and the car brand comes from the
		// assets answer.
		assertSent(awaitRequest("updateAssetsInfo"), "\"isCar\":\"1\"", "\"isLoan\":\"0\"", "\"carNo\":\"浙A12345\"",
				"\"carBrank\":\"大众\"");
		BorrowingFromOtherActivity borrow = opened(four);
		// All four steps are finished once the borrowing screen opens.
		closes(one, two, three, four);
		borrowsFromNeighbours(borrow);
	}

	/** On the borrowing screen: the refund plan, then the borrowing sent with its cards. */
	static void borrowsFromNeighbours(BorrowingFromOtherActivity borrow) throws Exception {
		shows(borrow, "20000 元");
		// The plan answer is set before the amount and term, as picking a term sends
		// queryRefundPlan at once.
		reply("queryRefundPlan", ok("\"dataList\":[{\"refundNum\":\"1\",\"repayTime\":\"2027-01-16\","
				+ "\"refundAmt\":\"450\"},{\"refundNum\":\"2\",\"repayTime\":\"2027-02-16\",\"refundAmt\":\"440\"}],"
				+ "\"plan\":{\"firstAmt\":\"450\",\"dayRate\":\"0.0005\",\"totalAmt\":\"5400\"}"));
		type(borrow, R.id.borrow_from_other_et_borrow, "5000");
		// Row 2 of the term list is 12 months, sent as refundNum 12 with the typed amount.
		pick(borrow, R.id.borrow_from_other_tv_month, R.id.borrow_from_other_lv_month, 2);
		assertSent(awaitRequest("queryRefundPlan"), "\"applyAmt\":\"5000\"", "\"refundNum\":\"12\"");
		// dayRate 0.0005 is shown per mille: 0.0005 × 1000 = 0.5.
		shows(borrow, "日利率约为0.5‰");
		click(borrow, R.id.borrow_from_other_tv_plan);
		RefundPlanActivity plan = next(borrow);
		// The plan screen shows the plan's totalAmt of 5400.
		shows(plan, "￥5400");
		shows(plan, "2027-02-16");

		type(borrow, R.id.borrow_from_other_et_title, "装修借款");
		type(borrow, R.id.borrow_from_other_et_detail, "新房装修");
		reply("getMyBankCardList", CARDS);
		reply("addOrUpdatePersonLoanInfo", ok(""));
		click(borrow, R.id.borrow_from_other_btn_next);
		SendLoanApplicationActivity send = opened(borrow);
		shows(send, "****  ****  ****  7890");
		click(send, R.id.send_loan_app_ll_down);
		// The card list is built from the intent the send screen started and its result is handed
		// back by hand, since the send screen learns the chosen card only through that result.
		Intent pickCard = shadowOf(send).getNextStartedActivity();
		SelectCardsListActivity select = Robolectric.buildActivity(SelectCardsListActivity.class, pickCard).setup().get();
		pick(select, R.id.select_cards_list_lv_list, 1);
		assertTrue(select.isFinishing());
		shadowOf(send).receiveResult(pickCard, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		shows(send, "****  ****  ****  4321");
		click(send, R.id.send_loan_app_btn_ok);
		// applyNo is empty for a new borrowing, balance repeats the plan total 5400, and only the
		// return card changed to K2 while the receive card stays K1.
		assertSent(awaitRequest("addOrUpdatePersonLoanInfo"), "\"applyNo\":\"\"", "\"type\":\"1\"",
				"\"applyAmt\":\"5000\"", "\"refundNum\":\"12\"", "\"balance\":\"5400\"", "\"title\":\"装修借款\"",
				"\"content\":\"新房装修\"", "\"reciveNo\":\"K1\"", "\"returnNo\":\"K2\"");
		// Confirming the success dialog closes both the send and the borrowing screens.
		clickDialog(R.id.dialog_info_btn_ok);
		closes(send, borrow);
	}

	@Test
	public void aLoanPushOpensTheRefusedBorrowingWhoseReasonLeadsToTheInformationSteps() throws Exception {
		loanUser();
		reply("getPersonLoanInfo", ok("\"loan\":{\"applyNo\":\"A2\",\"title\":\"装修借款\",\"applyAmt\":\"5000\","
				+ "\"status\":\"2\",\"auditorDesc\":\"资料不全\"}"));
		// Push type m016 carries the applyNo in its data; the intent saved in the shown
		// notification is what builds the detail screen.
		PushTest.push("m016", "", "{\"applyNo\":\"A2\"}");
		Intent opened = shadowOf(PushTest.shown().contentIntent).getSavedIntent();
		LoanAppDetailActivity detail = Robolectric.buildActivity(LoanAppDetailActivity.class, opened).setup().get();
		assertSent(awaitRequest("getPersonLoanInfo"), "\"applyNo\":\"A2\"");
		shows(detail, "资料不全");

		reply("getUserCredit", ok("\"credit\":{\"creditLevel\":\"B\",\"creditLimit\":\"8000\"}"));
		// The reason button of the refused borrowing, status 2, leads to the borrowing screen with
		// a fresh credit answer, which shows limit 8000.
		click(detail, R.id.loan_app_detail_btn_reason);
		BorrowingFromOtherActivity borrow = next(detail);
		shows(borrow, "8000 元");
		reply("getPersonLoanUserInfo", ok("\"user\":{\"isAuth\":\"1\",\"realName\":\"张三\","
				+ "\"certCode\":\"330106199001151234\"}"));
		click(borrow, R.id.borrow_from_other_tv_update_info);
		PerfectInformationOneActivity one = next(borrow);
		shows(one, "1990-01-15");
		// Reaching step one this way leaves MyApplication.whoOpenLoanInfo at 1.
		assertEquals(1, MyApplication.whoOpenLoanInfo);
	}

	@Test
	public void myBorrowingsShowTheNewOneAndTheRefundPlanOfARaisedOne() throws Exception {
		loanUser();
		reply("getApplyMyBorrowingList", ok("\"dataList\":[{\"applyNo\":\"A1\",\"title\":\"装修借款\","
				+ "\"applyAmt\":\"5000\",\"status\":\"3\",\"percent\":\"40\"}]"));
		reply("getReadyMyBorrowingList", ok("\"dataList\":[{\"applyNo\":\"A0\",\"title\":\"买车借款\","
				+ "\"applyAmt\":\"3000\",\"surplusNum\":\"3\",\"refundNum\":\"12\"}]"));
		NewMyMoneyActivity money = Robolectric.buildActivity(NewMyMoneyActivity.class).setup().get();
		click(money, R.id.new_my_money_ll_jiekuan);
		MyBorrowingListActivity list = next(money);
		// The ready borrowing shows surplusNum over refundNum, 3 of 12 months.
		shows(list, "3月/12月");
		// The right tab lists the applied borrowings, shown by their amount.
		click(list, R.id.my_borrowing_list_tv_right);
		shows(list, "￥5000");

		reply("getPersonLoanInfo", ok("\"loan\":{\"applyNo\":\"A1\",\"userNo\":\"U1\",\"realName\":\"张三\","
				+ "\"title\":\"装修借款\",\"applyAmt\":\"5000\",\"status\":\"3\",\"percent\":\"40\","
				+ "\"investCount\":\"2\",\"balance\":\"3000\"}"));
		reply("getInvestmentRecordList", ok("\"dataList\":[{\"investrName\":\"李四\",\"investAmt\":\"2000\","
				+ "\"investTime\":\"2026-12-16 11:00:00\"}]"));
		((ListView) list.findViewById(R.id.my_borrowing_list_xlv_list_right)).performItemClick(null, 1, 1);
		LoanAppDetailActivity detail = next(list);
		assertSent(awaitRequest("getPersonLoanInfo"), "\"applyNo\":\"A1\"");
		shows(detail, "李四");
		// The remaining-money field shows the detail answer's balance of 3000.
		assertEquals("3000", text(detail, R.id.loan_app_detail_tv_shengyu_money));

		// the borrowing is forwarded to the neighbour posts
		click(detail, R.id.loan_app_detail_iv_more);
		clickDialog(R.id.loan_detail_dialog_btn_share);
		reply("forwardToNeighbor", ok(""));
		reply("getNeighborPosts", ok("\"dataList\":[]"));
		ForwardedToNeighborActivity forward = next(detail);
		// The forward screen names the borrower's realName after an @.
		shows(forward, "@张三");
		type(forward, R.id.forward_to_neighbor_et_content, "帮帮忙");
		click(forward, R.id.forward_to_neighbor_btn_send);
		assertSent(awaitRequest("forwardToNeighbor"), "\"applyNo\":\"A1\"", "\"content\":\"帮帮忙\"");
		assertSent(awaitRequest("getNeighborPosts"), "\"commNo\":\"C1\"");
		// Sending ends on the main screen, after the neighbour posts are fetched for community C1.
		starts(forward, MainFragmentActivity.class);

		reply("getReadyBorrowDetail", ok("\"loan\":{\"title\":\"买车借款\",\"applyAmt\":\"3000\","
				+ "\"alsoRefundAmt\":\"750\"}"));
		reply("getReadyMyBorrowingPlanList", ok("\"dataList\":[{\"refundNum\":\"1\",\"repayTime\":\"2026-10-16\","
				+ "\"refundAmt\":\"250\",\"status\":\"1\"}]"));
		((ListView) list.findViewById(R.id.my_borrowing_list_xlv_list_left)).performItemClick(null, 1, 1);
		MyBorrowingDetailActivity plan = next(list);
		// alsoRefundAmt 750 is shown in yuan, and the plan row shows its repay time.
		shows(plan, "750 元");
		shows(plan, "2026-10-16");
	}

	@Test
	public void aBorrowerWithoutACardBindsOneFirst() throws Exception {
		loanUser();
		// An unbound card sends the borrower to the account screen to bind one, while a refused
		// check only shows its message.
		reply("checkIsBindBankCard", ok("\"card\":{\"isBindCar\":\"false\"}"));
		IWantBorrowingActivity want = Robolectric.buildActivity(IWantBorrowingActivity.class).setup().get();
		click(want, R.id.i_want_borrow_btn_one);
		starts(want, MyAccountActivity.class);

		reply("checkIsBindBankCard", refused("系统维护中"));
		click(want, R.id.i_want_borrow_btn_one);
		waitForToast("系统维护中");
	}

	@Test
	public void theBorrowingNeedsARightAmountAndItsTexts() throws Exception {
		loanUser();
		reply("getUserCredit", ok("\"credit\":{\"creditLevel\":\"A\",\"creditLimit\":\"20000\"}"));
		BorrowingFromOtherActivity borrow = Robolectric.buildActivity(BorrowingFromOtherActivity.class).setup().get();
		shows(borrow, "20000 元");
		// The amount checks run in order: empty, above the credit limit 20000, below 1000, not a
		// multiple of 100 (1050 % 100 = 50), then the missing term.
		click(borrow, R.id.borrow_from_other_btn_next);
		waitForToast("请输入借款金额");
		type(borrow, R.id.borrow_from_other_et_borrow, "30000");
		click(borrow, R.id.borrow_from_other_btn_next);
		waitForToast("您的信用额度为20000元");
		type(borrow, R.id.borrow_from_other_et_borrow, "900");
		click(borrow, R.id.borrow_from_other_btn_next);
		waitForToast("最少借款金额为1000元");
		type(borrow, R.id.borrow_from_other_et_borrow, "1050");
		click(borrow, R.id.borrow_from_other_btn_next);
		waitForToast("输入金额需为100的整数倍");
		type(borrow, R.id.borrow_from_other_et_borrow, "1000");
		click(borrow, R.id.borrow_from_other_btn_next);
		waitForToast("请选择还款期数");

		// the plan that the next button asks for is refused; then one without a title
		reply("queryRefundPlan", refused("暂不支持该期数"));
		// Picking a term asks for the plan at once, so the refusal's toast follows the pick.
		pick(borrow, R.id.borrow_from_other_tv_month, R.id.borrow_from_other_lv_month, 0);
		waitForToast("暂不支持该期数");
		reply("queryRefundPlan", ok("\"dataList\":[],\"plan\":{\"totalAmt\":\"1050\"}"));
		// With a plan answered, the next tap passes the amount and term checks and stops at the
		// missing title.
		click(borrow, R.id.borrow_from_other_btn_next);
		waitForToast("请输入借款标题");
	}
}
