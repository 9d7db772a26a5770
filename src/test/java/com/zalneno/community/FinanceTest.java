/*
 * Drives the finance screens under Robolectric against canned server answers. Each test queues the
 * replies a screen will request before building or clicking into it, then asserts what the screen
 * shows, which requests it sent and which screen it starts. money builds the money screen for a
 * given balance and pay-password flag and waits until the account number is stored. product queues
 * the answers that the product detail, invest and password screens draw on. Before some steps the
 * recorded requests are cleared, so that awaiting a request name matches the request that step
 * sends and not an earlier one.
 */
package com.zalneno.community;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalneno.community.bindcard.MyAccountActivity;
import com.zalneno.community.finance.ProductCenterActivity;
import com.zalneno.community.finance.mymoney.NewMyMoneyActivity;
import com.zalneno.community.finance.mymoney.TotalAssetsActivity;
import com.zalneno.community.finance.mymoney.TransactionRecordsListActivity;
import com.zalneno.community.finance.mymoney.WithdrawalInputPaypswActivity;
import com.zalneno.community.finance.mymoney.WithdrawalResultActivity;
import com.zalneno.community.finance.mymoney.WithdrawalSelectCardActivity;
import com.zalneno.community.finance.personborrow.InvestmentActivity;
import com.zalneno.community.finance.personborrow.InvestmentInputPswActivity;
import com.zalneno.community.finance.personborrow.InvestmentResultActivity;
import com.zalneno.community.finance.personborrow.PersonBorrowingListActivity;
import com.zalneno.community.finance.personborrow.ProductDetailActivity;
import com.zalneno.community.finance.personborrow.RealNameAuthenticationActivity;
import com.zalneno.community.finance.personborrow.RechargeHasCardActivity;
import com.zalneno.community.paypsw.BuildPayCodeInputLoginPswActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Investments and my money: a borrowing forwarded to the neighbour posts opens its product,
 * the user invests in it up to the pay password and sees the result; the product centre lists
 * products and borrowers; the money screen shows total assets and liabilities, the transaction
 * records page by page, and withdraws to a bank card.
 */
public class FinanceTest extends FinanceTestBase {

	/** The money screen's account: its total, balance, real name and pay password. */
	static NewMyMoneyActivity money(String balance, String payPwd) throws Exception {
		// Logs the user in and sets up the loan token before queuing what the money screen is
		// expected to ask for once built.
		loanUser();
		// isAuth 0 leaves the user unauthenticated, which is why recharging from this screen later
		// leads to real-name authentication.
		reply("getIsAuthUser", ok("\"auth\":{\"isAuth\":\"0\"}"));
		// The balance is spliced into availAmt while totalAssets stays 1000, so money("0.00", ...)
		// gives an account with nothing to withdraw.
		reply("getMyAmountAndBalance", ok("\"money\":{\"totalAssets\":\"1000\",\"availAmt\":\"" + balance + "\"}"));
		// payPwd is passed through as given: the tests use "1" for a user with a pay password and
		// "-1" for one whose recharge leads to building it first.
		reply("getAccountNo", ok("\"account\":{\"accountNo\":\"AC1\",\"payPwd\":\"" + payPwd + "\"}"));
		// setup() runs create, start and resume, so the screen's first requests meet the replies
		// already queued above.
		NewMyMoneyActivity money = Robolectric.buildActivity(NewMyMoneyActivity.class).setup().get();
		// The balance is rendered followed by " 元", e.g. "400 元" for money("400", ...).
		shows(money, balance + " 元");
		// Waits for AC1 to be stored so that later clicks do not race the getAccountNo answer.
		accountKnown();
		return money;
	}

	@Test
	public void showsTotalAssetsAndLiabilities() throws Exception {
		NewMyMoneyActivity money = money("400", "1");
		// The totalAssets of 1000 appears on the money screen next to the balance.
		shows(money, "1000 元");
		reply("getHasBorrowUsers", ok("\"debt\":{\"isDebt\":\"1\"}"));
		// Two asset types of 600 and 400 that add up to the total of 1000; the first pager page is
		// expected to label them 个人贷 and 可用余额.
		reply("getTotalAssetsTypeList", ok("\"dataList\":[{\"type\":\"1\",\"amount\":\"600\"},{\"type\":\"3\","
				+ "\"amount\":\"400\"}],\"total\":{\"totalAssets\":\"1000\"}"));
		reply("getTotalLiabilitiesAmount", ok("\"debt\":{\"totalDebt\":\"5000\"}"));
		reply("getMyBorrowingList", ok("\"dataList\":[{\"title\":\"装修借款\",\"applyAmt\":\"5000\"}]"));
		click(money, R.id.new_my_money_tv_amount);
		TotalAssetsActivity assets = next(money);
		shows(assets, "个人贷");
		shows(assets, "可用余额");
		// The liabilities sit on the second pager page, so switching to item 1 is needed before
		// the debt total and the borrowing title can be found.
		ViewPager pages = (ViewPager) assets.findViewById(R.id.total_assets_vp_vp);
		pages.setCurrentItem(1);
		shows(assets, "总负债");
		shows(assets, "装修借款");
		shows(assets, "5000");
	}

	@Test
	public void showsTheTransactionRecordsPageByPage() throws Exception {
		NewMyMoneyActivity money = money("400", "1");
		// Builds exactly 20 records, a full page at the limit of 20 the screen asks for, with
		// amounts 100 to 2000 and days zero-padded to two digits (i = 5 gives 05).
		StringBuilder page = new StringBuilder();
		for (int i = 1; i <= 20; i++) {
			// A comma goes before every row but the first, keeping the JSON array valid.
			page.append(i > 1 ? "," : "").append("{\"tradeType\":\"6\",\"payAmt\":\"" + i + "00\",\"tradeTime\":\"2026-12-"
					+ (i < 10 ? "0" : "") + i + "\"}");
		}
		// startRows 20 in the page block is the offset the next load is expected to send back.
		reply("getTransactionRecordsList", ok("\"dataList\":[" + page + "],\"page\":{\"startRows\":\"20\"}"));
		click(money, R.id.new_my_money_tv_top);
		final TransactionRecordsListActivity records = next(money);
		// The first load asks from an empty offset with a limit of 20.
		assertSent(awaitRequest("getTransactionRecordsList"), "\"startRows\":\"\"", "\"limit\":\"20\"");
		// Trade type 6 with payAmt 100 is expected to render as a +100 recharge row.
		shows(records, "+100");
		shows(records, "充值");

		// Clearing first means the wait below finds the load-more request, not the first load.
		requests.clear();
		reply("getTransactionRecordsList", ok("\"dataList\":[{\"tradeType\":\"9\",\"payAmt\":\"12\",\"tradeTime\":"
				+ "\"2026-11-30\"}]"));
		// Called directly rather than by scrolling to the list's end.
		records.onLoadMore();
		assertSent(awaitRequest("getTransactionRecordsList"), "\"startRows\":\"20\"");
		final ListView list = (ListView) records.findViewById(R.id.transaction_records_xlv_list);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter count includes the list's header and footer views, so they are
				// subtracted: 20 first-page rows plus the 1 appended gives 21.
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 21;
			}
		});

		// a refused refresh keeps the rows
		reply("getTransactionRecordsList", refused("系统繁忙"));
		records.onRefresh();
		// Waiting for the refusal toast makes sure the refresh answer was handled before the rows
		// are counted.
		waitForToast("系统繁忙");
		assertEquals(21, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void withdrawsToABankCard() throws Exception {
		NewMyMoneyActivity money = money("400", "1");
		// One card ending in 7890; the select screen is expected to show the bank name with those
		// last four digits.
		reply("getMyBankCardList", ok("\"dataList\":[{\"no\":\"K1\",\"bankName\":\"工商银行\",\"cardNo\":\"6222021234567890\"}]"));
		click(money, R.id.new_my_money_btn_tixian);
		WithdrawalSelectCardActivity select = opened(money);
		shows(select, "工商银行 尾号7890");
		final EditText amount = (EditText) select.findViewById(R.id.withdrawal_selectcard_et_money);
		// The hint carries the available 400 once loaded; waiting on it makes sure the limit is
		// known before the amount checks run.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "本次可提现400元".equals(String.valueOf(amount.getHint()));
			}
		});
		// The amount checks in order: an empty field, then 500 over the 400 balance (the limit
		// shown with two decimals), then 300.5, which passes.
		click(select, R.id.withdrawal_selectcard_btn_next);
		waitForToast("请输入提现金额");
		type(select, R.id.withdrawal_selectcard_et_money, "500");
		click(select, R.id.withdrawal_selectcard_btn_next);
		waitForToast("当前最高提现金额为400.00元");
		type(select, R.id.withdrawal_selectcard_et_money, "300.5");
		click(select, R.id.withdrawal_selectcard_btn_next);
		WithdrawalInputPaypswActivity psw = next(select);

		// A refused pay-code check shows an inline error and the screen stays put.
		reply("checkPayCode", refused("支付密码错误"));
		type(psw, R.id.withdrawal_inputpsw_pv_psw, "123456");
		click(psw, R.id.withdrawal_inputpsw_btn_next);
		shows(psw, "密码输入错误");
		// With the password accepted, a refused withdrawal surfaces the server's message as a
		// toast.
		reply("checkPayCode", ok(""));
		reply("UserWithdrawalToOneBankCard", refused("今日提现次数已满"));
		click(psw, R.id.withdrawal_inputpsw_btn_next);
		waitForToast("今日提现次数已满");
		reply("UserWithdrawalToOneBankCard", ok(""));
		requests.clear();
		click(psw, R.id.withdrawal_inputpsw_btn_next);
		// 300.5 is sent as 300.50, together with the chosen card's no K1.
		assertSent(awaitRequest("UserWithdrawalToOneBankCard"), "\"money\":\"300.50\"", "\"no\":\"K1\"");
		WithdrawalResultActivity result = opened(psw);
		// The amount follows the fullwidth currency sign U+FFE5 and a space.
		assertEquals("\uffe5 300.50", text(result, R.id.withdrawal_result_tv_money));
		assertEquals("工商银行 尾号7890", text(result, R.id.withdrawal_result_tv_type));
	}

	@Test
	public void withdrawingAndRechargingNeedBalanceCardPasswordAndRealName() throws Exception {
		// Zero balance and payPwd -1: withdrawing stops at a no-balance toast, and recharging,
		// after the dialog, leads to building a pay password.
		NewMyMoneyActivity money = money("0.00", "-1");
		click(money, R.id.new_my_money_btn_tixian);
		waitForToast("当前账户无可用余额");
		click(money, R.id.new_my_money_btn_chongzhi);
		clickDialog(R.id.dialog_info_btn_ok);
		starts(money, BuildPayCodeInputLoginPswActivity.class);

		// A second money screen with balance and password set; recharging now stops at real-name
		// authentication, because isAuth was answered 0.
		money = money("400", "1");
		click(money, R.id.new_my_money_btn_chongzhi);
		clickDialog(R.id.dialog_info_btn_ok);
		starts(money, RealNameAuthenticationActivity.class);
		// An empty card list makes withdrawing lead, after the dialog, to the bank card account
		// screen.
		reply("getMyBankCardList", ok("\"dataList\":[]"));
		click(money, R.id.new_my_money_btn_tixian);
		clickDialog(R.id.dialog_info_btn_ok);
		starts(money, MyAccountActivity.class);
	}

	/**
	 * The borrowing shared by the product tests; yearRate 0.12 is expected to show as 12.0, and
	 * the centre test copies it with applyNo A2.
	 */
	static final String PRODUCT = "{\"applyNo\":\"A1\",\"userNo\":\"U2\",\"status\":\"3\",\"title\":\"装修借款\","
			+ "\"applyAmt\":\"5000\",\"yearRate\":\"0.12\",\"refundNum\":\"12\",\"percent\":\"40\",\"balance\":\"3000\","
			+ "\"creditLevel\":\"A\",\"nickName\":\"张三\"}";

	/** The product screen of borrowing A1, its user authenticated, and what one may invest in it. */
	static void product() {
		// Unlike in money, the user here is authenticated (isAuth 1).
		reply("getIsAuthUser", ok("\"auth\":{\"isAuth\":\"1\"}"));
		reply("getProductDetail", ok("\"product\":" + PRODUCT));
		reply("getInvestmentRecordList", ok("\"dataList\":[{\"investrName\":\"李四\",\"investAmt\":\"2000\"},"
				+ "{\"investrName\":\"王五\",\"investAmt\":\"1000\"}]"));
		// maxInvestAmt 3000 and balance 1500 drive the invest checks: 3100 exceeds the maximum,
		// while 2000 is allowed but exceeds the balance and leads to a recharge.
		reply("getMaxMoney", ok("\"money\":{\"maxInvestAmt\":\"3000\",\"balance\":\"1500\"}"));
		reply("getAccountNo", ok("\"account\":{\"accountNo\":\"AC1\",\"payPwd\":\"1\"}"));
	}

	@Test
	public void investsInABorrowingForwardedToTheNeighbourPosts() throws Exception {
		loanUser();
		reply("checkHouseAuth", ok(""));
		// A forwarded post of type 5 carrying applyNo A1, which the product detail request is
		// expected to send.
		reply("getNeighborPosts", ok("\"dataList\":[{\"no\":\"B5\",\"type\":\"5\",\"title\":\"帮我一把\","
				+ "\"content\":\"转发借款\",\"applyNo\":\"A1\",\"loanUserNo\":\"张三\",\"loanContent\":\"装修借款\","
				+ "\"status\":\"1\",\"time\":\"2026-12-16 09:00:00\",\"nickName\":\"张三\",\"userNo\":\"U2\","
				+ "\"viewCount\":\"1\",\"replyCount\":\"0\"}]"));
		product();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Switches to the neighbour tab so that its post list loads.
		click(main, R.id.main_fragment_linearlayout_neighbor);
		final ListView posts = (ListView) main.findViewById(R.id.neighbor_listview);
		// Waiting for the poster's nickname makes sure the rows are laid out before they are
		// searched.
		shows(main, "@张三");
		View row = null;
		// Walks the visible rows from the top until one contains the forward view that the
		// borrowing post carries.
		for (int i = 0; row == null; i++) {
			row = posts.getChildAt(i).findViewById(R.id.item_neighbor_ll_zhuanfa);
		}
		click(row);
		ProductDetailActivity detail = next(main);
		assertSent(awaitRequest("getProductDetail"), "\"applyNo\":\"A1\"");
		shows(detail, R.id.product_detail_btn_bottom, "投资");
		// The record tab lists both investors, and both rows must fit inside the list's height.
		click(detail, R.id.product_detail_tv_record);
		shows(detail, "李四");
		everyRowShows((ListView) detail.findViewById(R.id.product_detail_lv_list), 2);
		// yearRate 0.12 is rendered as the percentage 12.0.
		assertEquals("12.0", text(detail, R.id.product_detail_tv_percent_year));

		click(detail, R.id.product_detail_btn_bottom);
		InvestmentActivity invest = next(detail);
		shows(invest, "1500 元");
		accountKnown();
		// The amount checks in order: empty, 150 (not a multiple of 100), 3100 (above maxInvestAmt
		// 3000), then 1000, which opens the password screen.
		click(invest, R.id.investment_btn_ok);
		waitForToast("请输入投资金额");
		type(invest, R.id.investment_et_money, "150");
		click(invest, R.id.investment_btn_ok);
		waitForToast("输入金额需为100的整数倍");
		type(invest, R.id.investment_et_money, "3100");
		click(invest, R.id.investment_btn_ok);
		waitForToast("输入金额应小于最大可投资金额");
		type(invest, R.id.investment_et_money, "1000");
		click(invest, R.id.investment_btn_ok);
		InvestmentInputPswActivity psw = next(invest);

		// An empty password is rejected by the screen itself with an inline tip.
		click(psw, R.id.investment_inputpsw_btn_next);
		assertEquals("密码不能为空", text(psw, R.id.investment_inputpsw_tv_tip));
		reply("checkPayCode", ok(""));
		// The result screen is expected to show refundNum as 12个月 and the invested amount as 1000
		// 元.
		reply("investmentProduct", ok("\"investment\":{\"isFullProduct\":\"0\",\"title\":\"装修借款\",\"yearRate\":\"12\","
				+ "\"refundNum\":\"12\",\"investAmt\":\"1000\",\"yh\":\"0\",\"actualAmt\":\"1000\"}"));
		type(psw, R.id.investment_inputpsw_pv_psw, "123456");
		click(psw, R.id.investment_inputpsw_btn_next);
		// The pay-code check identifies the user by the logged-in userNo U1.
		assertSent(awaitRequest("checkPayCode"), "\"userNo\":\"U1\"", "\"payCode\":\"123456\"");
		// The investment then sends the product's applyNo and the entered amount.
		assertSent(awaitRequest("investmentProduct"), "\"applyNo\":\"A1\"", "\"money\":\"1000\"");
		InvestmentResultActivity result = opened(psw);
		shows(result, "12个月");
		shows(result, "1000 元");
		// Both the password screen and the invest screen close once the result opens.
		closes(psw, invest);
	}

	@Test
	public void aShortBalanceLeadsToARechargeAndARefusedInvestmentIsExplained() throws Exception {
		loanUser();
		product();
		// Built directly with applyNo A1, skipping the neighbour posts.
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent(context(), ProductDetailActivity.class).putExtra("applyNo", "A1")).setup().get();
		shows(detail, R.id.product_detail_btn_bottom, "投资");
		click(detail, R.id.product_detail_btn_bottom);
		InvestmentActivity invest = next(detail);
		shows(invest, "1500 元");
		accountKnown();
		// 2000 is within the 3000 maximum but over the 1500 balance, so instead of the password
		// screen the recharge screen starts, with a short-balance toast.
		reply("getRechargeBankCardList", ok("\"dataList\":[{\"cardNo\":\"6222021234567890\"}]"));
		type(invest, R.id.investment_et_money, "2000");
		click(invest, R.id.investment_btn_ok);
		starts(invest, RechargeHasCardActivity.class);
		waitForToast("余额不足，请先充值");

		reply("checkPayCode", refused("支付密码错误"));
		// Built directly with the applyNo and money extras, so the password checks can be tried on
		// their own.
		InvestmentInputPswActivity psw = Robolectric.buildActivity(InvestmentInputPswActivity.class,
				new Intent(context(), InvestmentInputPswActivity.class).putExtra("applyNo", "A1")
						.putExtra("money", "1000")).setup().get();
		// Three digits are rejected locally with a length tip before any check reaches the server.
		type(psw, R.id.investment_inputpsw_pv_psw, "123");
		click(psw, R.id.investment_inputpsw_btn_next);
		assertEquals("密码长度为6位", text(psw, R.id.investment_inputpsw_tv_tip));
		type(psw, R.id.investment_inputpsw_pv_psw, "123456");
		click(psw, R.id.investment_inputpsw_btn_next);
		shows(psw, "密码输入错误");

		// someone was quicker: the user is asked to check the amount again
		reply("checkPayCode", ok(""));
		// A raw answer with rtnCode 666666 and an empty rtnMsg; the test expects a dialog whose OK
		// closes the password screen.
		reply("investmentProduct", "{\"responseData\":{\"rtnCode\":\"666666\",\"rtnMsg\":\"\"}}");
		click(psw, R.id.investment_inputpsw_btn_next);
		clickDialog(R.id.dialog_info_btn_ok);
		closes(psw);
	}

	@Test
	public void theProductCentreListsProductsAndBorrowersBySortAndPage() throws Exception {
		loanUser();
		reply("getIsAuthUser", ok("\"auth\":{\"isAuth\":\"0\"}"));
		// Two copies of the same product, the second with applyNo A2, so the list has two rows.
		reply("getRecommendedProductsList", ok("\"dataList\":[" + PRODUCT + "," + PRODUCT.replace("A1", "A2") + "]"));
		ProductCenterActivity centre = Robolectric.buildActivity(ProductCenterActivity.class).setup().get();
		shows(centre, "装修借款");
		// With isAuth 0 the product rows offer authentication, and tapping a row's status starts
		// real-name authentication.
		shows(centre, "立即认证");
		ListView products = (ListView) centre.findViewById(R.id.product_center_lv_list);
		everyRowShows(products, 2);
		click(products.getChildAt(0).findViewById(R.id.item_product_center_tv_status));
		starts(centre, RealNameAuthenticationActivity.class);

		StringBuilder page = new StringBuilder();
		// Twenty borrowings, a full page at the limit of 20, so load-more has a next offset.
		for (int i = 1; i <= 20; i++) {
			page.append(i > 1 ? "," : "").append("{\"applyNo\":\"P" + i + "\",\"title\":\"借款" + i + "\",\"status\":\"3\"}");
		}
		reply("getPersonBorrowingList", ok("\"dataList\":[" + page + "],\"page\":{\"startRows\":\"20\"}"));
		click(centre, R.id.product_center_btn_personal_credit);
		final PersonBorrowingListActivity borrowers = next(centre);
		// The first load sends the default order flag 0 with an empty offset and a limit of 20.
		assertSent(awaitRequest("getPersonBorrowingList"), "\"orderFlag\":\"0\"", "\"startRows\":\"\"", "\"limit\":\"20\"");
		shows(borrowers, "借款1");
		requests.clear();
		reply("getPersonBorrowingList", ok("\"dataList\":[{\"applyNo\":\"P21\",\"title\":\"借款21\"}]"));
		borrowers.onLoadMore();
		assertSent(awaitRequest("getPersonBorrowingList"), "\"startRows\":\"20\"");
		final ListView list = (ListView) borrowers.findViewById(R.id.person_borrow_xlv_list);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 21;
			}
		});

		requests.clear();
		reply("getPersonBorrowingList", ok("\"dataList\":[{\"applyNo\":\"P9\",\"title\":\"最高利率\"}]"));
		// Tapping the right sort header reloads from an empty offset with orderFlag 2.
		click(borrowers, R.id.person_borrow_tv_right);
		assertSent(awaitRequest("getPersonBorrowingList"), "\"orderFlag\":\"2\"", "\"startRows\":\"\"");
		shows(borrowers, "最高利率");
		// Position 1 picks the single data row because the list's header takes position 0; the
		// started detail carries that row's applyNo, P9.
		list.performItemClick(null, 1, 1);
		assertEquals("P9", starts(borrowers, ProductDetailActivity.class).getStringExtra("applyNo"));
	}
}
