/*
 * Drives the ticket screens end to end under Robolectric. Each test logs in, sets the answer for
 * each call name with reply, builds an activity, clicks through the UI, and then checks both what
 * appears on screen and what the app sent. next(...) takes the activity that the previous screen
 * started, so a click must come before asking for the next screen. The static helpers waitForRows,
 * sent and clickRow are shared with VipTest. requests.clear() before an action makes sent read the
 * request that action caused, not an earlier one with the same call name.
 */
package com.zalneno.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalneno.community.paycost.general.GeneralSelectTimeActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Tickets, from the me tab's wallet row.
 */
public class TicketTest extends ServerTest {

	/** Waits until the list shows more rows than its header and footer. */
	static void waitForRows(final ListView list, final int rows) throws Exception {
		// Polls instead of asserting once, because the list fills only after the reply arrives. A
		// ListView with headers or footers counts them in its adapter, so they are subtracted:
		// with one header and one footer, a count of 3 means 1 data row.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null
						&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= rows;
			}
		});
	}

	/** A parameter of the request the app sent for the call. */
	static String sent(String call, String key) throws Exception {
		// Parses the body of the awaited request for this call as a JSON object. getString throws
		// if the key is missing, so a request without that parameter fails the test.
		return new JSONObject(body(awaitRequest(call))).getString(key);
	}

	/** Taps the list's "more" footer, as a user does at the end of a page. */
	static void loadMore(ListView list) {
		// The last adapter position is the footer. getView returns that footer view, and clicking
		// it runs the list's load-more handling.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	/**
	 * Header views take the first positions, so the row is shifted by their count. With one
	 * header, row 0 is position 1, and that same number is passed as the item id.
	 */
	static void clickRow(ListView list, int row) {
		int position = row + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void listsShoppingTicketsAndOpensOneWithItsQrCode() throws Exception {
		login("U1", "C1");
		// couponUnreadCount 2 is what the shopping row has to show later, which proves the unread
		// counts were loaded.
		reply("getNoReadNum", ok("\"noRead\":{\"couponUnreadCount\":\"2\",\"couponUnreadFeeCount\":\"0\"}"));
		reply("getMyTicketListByType", ok("\"dataList\":[{\"id\":\"T1\",\"couponName\":\"满50减10\",\"status\":\"1\","
				+ "\"actType\":\"1\",\"useType\":\"0\",\"unitPrice\":\"10\",\"endTime\":\"2027-01-01\"}],\"page\":{\"curPage\":\"1\"}"));
		reply("getMyTicketDetail", ok("\"coupon\":{\"id\":\"T1\",\"couponName\":\"满50减10\",\"couponCode\":\"88886666\","
				+ "\"actType\":\"1\",\"useType\":\"0\",\"unitPrice\":\"10\",\"beginTime\":\"2026-12-01\",\"endTime\":\"2027-01-01\"}"));
		// Starts from the main screen so the way in through the me tab and its wallet row is
		// covered.
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.main_fragment_linearlayout_self).performClick();
		main.findViewById(R.id.individual_layout_mywallet).performClick();
		final MyTicketActivity tickets = next(main);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The shopping row shows the unread count taken from getNoReadNum.
				return texts(tickets.findViewById(R.id.my_ticket_rl_gouwu)).contains("2");
			}
		});
		tickets.findViewById(R.id.my_ticket_rl_gouwu).performClick();
		MyTicketListActivity list = next(tickets);
		// Opening the shopping row asks for list type 1.
		assertEquals("1", sent("getMyTicketListByType", "type"));
		ListView rows = (ListView) list.findViewById(R.id.my_ticket_list_xlv_list);
		waitForRows(rows, 1);
		assertTrue(texts(rows).contains("满50减10"));
		clickRow(rows, 0);
		final MyTicketDetailActivity detail = next(list);
		// The detail request carries the id of the row that was tapped.
		assertEquals("T1", sent("getMyTicketDetail", "id"));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for the coupon code from the detail answer. The QR tap relies on that code
				// being loaded, as aTicketWhoseDetailsFailedOpensNoQrCode shows.
				return texts(detail.getWindow().getDecorView()).contains("88886666");
			}
		});
		detail.findViewById(R.id.my_ticket_detail_tv_erweima).performClick();
		final TicketEwmActivity ewm = next(detail);
		// The QR screen gets the code through the couponCode extra and draws it into the image,
		// hence the wait for a drawable.
		assertEquals("88886666", ewm.getIntent().getStringExtra("couponCode"));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) ewm.findViewById(R.id.ticket_ewm_iv_ewm)).getDrawable() != null;
			}
		});
		assertNotNull(((ImageView) ewm.findViewById(R.id.ticket_ewm_iv_ewm)).getDrawable());
	}

	@Test
	public void listsPayTicketsAndOpensOneForItsInstitution() throws Exception {
		login("U1", "C1");
		reply("getMyPayTicketListByType", ok("\"dataList\":[{\"id\":\"P1\",\"couponName\":\"学费立减券\",\"status\":\"1\","
				+ "\"useType\":\"1\",\"unitPrice\":\"50\",\"endTime\":\"2027-03-01\"}],\"page\":{\"curPage\":\"1\"}"));
		reply("getMyPayTicketDetail", ok("\"coupon\":{\"id\":\"P1\",\"couponName\":\"学费立减券\",\"useType\":\"1\",\"unitPrice\":\"50\","
				+ "\"actType\":\"2\",\"endTime\":\"2027-03-01\"},\"dataList\":[{\"shopNo\":\"E1\",\"shopName\":\"阳光幼儿园\",\"institutionType\":\"1\"}]"));
		MyTicketActivity tickets = Robolectric.buildActivity(MyTicketActivity.class).setup().get();
		tickets.findViewById(R.id.my_ticket_rl_jiaofei).performClick();
		MyPayTicketListActivity list = next(tickets);
		ListView rows = (ListView) list.findViewById(R.id.my_pay_ticket_list_xlv_list);
		waitForRows(rows, 1);
		clickRow(rows, 0);
		MyPayTicketDetailActivity detail = next(list);
		// The pay ticket detail is requested by the tapped row's id. Its dataList fills a second
		// list of places where the ticket applies.
		assertEquals("P1", sent("getMyPayTicketDetail", "id"));
		ListView places = (ListView) detail.findViewById(R.id.my_pay_ticket_detail_lv_list);
		waitForText(places, "阳光幼儿园");
		// unitPrice 50 is shown with a ¥ prefix.
		assertTrue(texts(detail.getWindow().getDecorView()).contains("¥50"));
		// Position 0 is passed unshifted here, unlike in clickRow, and it gives the first place.
		places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
		GeneralSelectTimeActivity pay = next(detail);
		// The pay flow receives the ticket id and the place's shopNo, the latter as educationalId.
		assertEquals("P1", pay.getIntent().getStringExtra("ticketId"));
		assertEquals("E1", pay.getIntent().getStringExtra("educationalId"));
	}

	@Test
	public void listsElectronTicketsByStatusAndOpensOneWithItsQrCode() throws Exception {
		login("U1", "C1");
		reply("getElectronTicketList", ok("\"dataList\":[{\"id\":\"E9\",\"goodsName\":\"欢乐谷门票\",\"isRead\":\"0\","
				+ "\"beginTime\":\"2026-12-01 00:00:00\",\"endTime\":\"2027-01-31 00:00:00\"}]"));
		reply("getElectronTicketDetail", ok("\"couponInfo\":{\"couponCode\":\"556677\",\"beginTime\":\"2026-12-01\",\"endTime\":\"2027-01-31\","
				+ "\"actDesc\":\"凭码入园\"},\"shopInfoVO\":{\"shopNo\":\"S5\",\"shopName\":\"欢乐谷\",\"typeNo\":\"12\"}"));
		MyTicketActivity tickets = Robolectric.buildActivity(MyTicketActivity.class).setup().get();
		tickets.findViewById(R.id.my_electron_ticket_rl).performClick();
		MyElectronTicketActivity electron = next(tickets);
		// The electron list opens asking for status 10; the used tab below changes this to 20.
		assertEquals("10", sent("getElectronTicketList", "status"));
		ListView rows = (ListView) electron.findViewById(R.id.my_ticket_list_xlv_list);
		waitForRows(rows, 1);
		assertTrue(texts(rows).contains("欢乐谷门票"));
		clickRow(rows, 0);
		final ElectronTicketDetailsActivity detail = next(electron);
		// The detail is asked for by ticketNo, filled with the row's id.
		assertEquals("E9", sent("getElectronTicketDetail", "ticketNo"));
		// The code appears with a label in front of it, and the shop name comes from shopInfoVO.
		waitForText(detail.getWindow().getDecorView(), "票券号:556677");
		assertTrue(texts(detail.getWindow().getDecorView()).contains("欢乐谷"));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) detail.findViewById(R.id.code_img)).getDrawable() != null;
			}
		});

		// Cleared so that the status read after the tab tap comes from the new list request, not
		// from the first load.
		requests.clear();
		// The tab lives on the list screen, which is still alive under the detail.
		electron.findViewById(R.id.used_tv).performClick();
		assertEquals("20", sent("getElectronTicketList", "status"));
	}

	@Test
	public void piaoPiaoFromTheHomePageListsSortsSearchesAndOpensGoods() throws Exception {
		login("U1", "C1");
		reply("getPiaoPiaoList", ok("\"dataList\":[{\"goodsNo\":\"G1\",\"shopNo\":\"S1\",\"goodsName\":\"电影票\",\"goodsPrice\":\"35\"}],"
				+ "\"page\":{\"curPage\":\"1\"}"));
		reply("getOneShopInfo", ok("\"shop\":{\"shopNo\":\"S1\",\"shopName\":\"星光影城\",\"shopStatus\":\"1\"}"));
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		WebView page = (WebView) main.findViewById(R.id.baseWebView);
		// Hands the home page's WebView client the hot-area link that a tap would produce.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "linkhotarea://11");
		final PiaoPiaoActivity piao = next(main);
		// The first load sorts by field 1, ascending.
		assertEquals("1", sent("getPiaoPiaoList", "sortField"));
		assertEquals("ASC", sent("getPiaoPiaoList", "sort"));
		ListView rows = (ListView) piao.findViewById(R.id.piaopiao_xlv_list);
		waitForRows(rows, 1);
		assertTrue(texts(rows).contains("¥ 35"));

		requests.clear();
		// The right-hand sort control switches the sort to field 2, descending.
		piao.findViewById(R.id.piaopiao_ll_right).performClick();
		assertEquals("2", sent("getPiaoPiaoList", "sortField"));
		assertEquals("DESC", sent("getPiaoPiaoList", "sort"));
		waitForRows(rows, 1);

		EditText search = (EditText) piao.findViewById(R.id.piaopiao_et_searth);
		search.setText("电影");
		// Pressing Enter in the search box opens a separate search screen instead of filtering in
		// place.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Cleared after Enter and before the search screen is taken, so the keyword check reads
		// that screen's request.
		requests.clear();
		PiaoPiaoSearchActivity found = next(piao);
		assertEquals("电影", sent("getPiaoPiaoList", "keyword"));
		waitForRows((ListView) found.findViewById(R.id.piaopiao_xlv_list), 1);

		// A row tap on the first list fetches the goods' shop by shopNo. The goods screen starts
		// only after the shop answer arrives, hence the wait.
		clickRow(rows, 0);
		assertEquals("S1", sent("getOneShopInfo", "shopNo"));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peek leaves the intent queued, so the next line can still take it with
				// getNextStartedActivity.
				return shadowOf(piao).peekNextStartedActivity() != null;
			}
		});
		assertEquals("G1", shadowOf(piao).getNextStartedActivity().getStringExtra("goodsNo"));
	}

	@Test
	public void ticketPagesTabsAndRowsByStatus() throws Exception {
		login("U1", "C1");
		StringBuilder page = new StringBuilder();
		// Builds ten rows, T0 to T9. For i == 1 the status text also closes the string and adds a
		// field, giving "status":"2","orderNo":"O1". i == 2 gets status 3, and every other row
		// gets status 1.
		for (int i = 0; i < 10; i++) {
			page.append(i == 0 ? "" : ",").append("{\"id\":\"T").append(i).append("\",\"couponName\":\"券").append(i)
					.append("\",\"status\":\"").append(i == 1 ? "2\",\"orderNo\":\"O1" : i == 2 ? "3" : "1").append("\"}");
		}
		reply("getMyTicketListByType", ok("\"dataList\":[" + page + "],\"page\":{\"curPage\":\"1\"}"));
		MyTicketListActivity list = Robolectric.buildActivity(MyTicketListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.my_ticket_list_xlv_list);
		waitForRows(rows, 10);
		// a used ticket opens its order, an expired one nothing
		clickRow(rows, 2);
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		clickRow(rows, 1);
		assertEquals("O1", shadowOf(list).getNextStartedActivity().getStringExtra("orderNo"));

		// The second page holds one ticket. Load more must ask for curPage 2 and append that row
		// rather than replace the list.
		requests.clear();
		reply("getMyTicketListByType", ok("\"dataList\":[{\"id\":\"T10\",\"couponName\":\"第二页券\",\"status\":\"1\"}],\"page\":{\"curPage\":\"2\"}"));
		loadMore(rows);
		assertEquals("2", sent("getMyTicketListByType", "curPage"));
		waitForRows(rows, 11);
		// Position 11 includes the header, so it is data row 10, the ticket from the second page.
		// Adapter items are maps keyed by the JSON field names.
		assertEquals("第二页券", ((java.util.Map<?, ?>) rows.getAdapter().getItem(11)).get("couponName"));

		requests.clear();
		// Switching to the right tab asks for type 3 and restarts at page 1.
		list.findViewById(R.id.my_ticket_list_tv_right).performClick();
		assertEquals("3", sent("getMyTicketListByType", "type"));
		assertEquals("1", sent("getMyTicketListByType", "curPage"));
	}

	@Test
	public void aTicketWhoseDetailsFailedOpensNoQrCode() throws Exception {
		login("U1", "C1");
		// The refusal message reaches the user as a toast.
		reply("getMyTicketDetail", refused("券不存在"));
		MyTicketDetailActivity detail = Robolectric.buildActivity(MyTicketDetailActivity.class,
				new android.content.Intent(context(), MyTicketDetailActivity.class).putExtra("id", "T1")).setup().get();
		waitForToast("券不存在");
		// With no coupon code loaded, the QR button starts nothing.
		click(detail, R.id.my_ticket_detail_tv_erweima);
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void refusedAndFailedTicketRequestsAreTold() throws Exception {
		login("U1", "C1");
		// Each screen shows the server's refusal message as a toast. Each wait finishes before the
		// next screen is built, so one toast cannot be mistaken for another.
		reply("getNoReadNum", refused("请先登录"));
		Robolectric.buildActivity(MyTicketActivity.class).setup();
		waitForToast("请先登录");
		reply("getMyPayTicketListByType", refused("暂无缴费券"));
		Robolectric.buildActivity(MyPayTicketListActivity.class).setup();
		waitForToast("暂无缴费券");
		// no answer
		Robolectric.buildActivity(MyTicketDetailActivity.class,
				new android.content.Intent(context(), MyTicketDetailActivity.class).putExtra("id", "T1")).setup();
		// With no reply set for getMyTicketDetail, the generic network message appears instead of
		// a refusal.
		waitForToast("网络不给力");
		reply("getElectronTicketDetail", refused("券已退款"));
		Robolectric.buildActivity(ElectronTicketDetailsActivity.class,
				new android.content.Intent(context(), ElectronTicketDetailsActivity.class).putExtra("ticketNo", "E1")).setup();
		waitForToast("券已退款");
	}
}
