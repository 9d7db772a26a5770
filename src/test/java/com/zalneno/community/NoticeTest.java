/*
 * Drives the notice and offer screens under Robolectric against canned server answers. Each test
 * logs in as user U1 of community C1 and registers the answers it needs with reply. It then clicks
 * through the screens and checks both what they show and what the app sent. A screen opened by a
 * click is taken with next from the screen that started it, so each step relies on the click
 * before it. Detail answers often differ a little from list answers, so seeing the changed text
 * proves the detail request is what filled the page.
 */
package com.zalneno.community;

import static com.zalneno.community.NeighborTest.clickInDialog;
import static com.zalneno.community.NeighborTest.clickRow;
import static com.zalneno.community.NeighborTest.decor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalneno.community.preferential.PreferentialInfoDetailActivity;
import com.zalneno.community.preferential.PreferentialInfoListActivity;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Notices and offers, from the service tab and the neighbour tab.
 */
public class NoticeTest extends ServerTest {

	/**
	 * One notice, reused by the list and detail answers; its commName feeds the "from" line the
	 * detail shows, and its single image1 should become one added image view.
	 */
	static final String NOTICE = "{\"noticeNo\":\"N1\",\"noticeTitle\":\"停水通知\",\"noticeContent\":\"周五9点至12点停水\","
			+ "\"typeName\":\"物业\",\"sendDate\":\"2026-12-16 08:00:00\",\"commName\":\"阳光小区\",\"readStatus\":\"0\","
			+ "\"image1\":\"img/water.jpg\"}";

	/**
	 * Logs in, builds the main screen through its whole lifecycle and switches to the service tab,
	 * whose rows open the notice and offer lists.
	 */
	static MainFragmentActivity serviceTab() throws Exception {
		login("U1", "C1");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.main_fragment_linearlayout_server).performClick();
		return main;
	}

	@Test
	public void readsTheNoticesOfTheServiceTab() throws Exception {
		MainFragmentActivity main = serviceTab();
		reply("getTopNoticeList", ok("\"dataList\":[" + NOTICE + "],\"page\":{\"startRows\":\"\"}"));
		// The detail answer gets an extra word in its content, so waiting for that text proves the
		// detail request, not the list row, filled the page.
		reply("getNoticeDetailByNo", ok("\"notice\":" + NOTICE.replace("周五9点", "本周五9点")));
		reply("updateReadNoticeStatus", ok(""));
		click(main, R.id.service_rl_community_inform);
		NoticeActivity notices = next(main);
		ListView list = (ListView) notices.findViewById(R.id.notice_listview);
		waitForText(list, "停水通知");
		// With the single community C1, the list request is expected to carry C1 twice in commNos.
		assertTrue(body(awaitRequest("getTopNoticeList")).contains("\"commNos\":\"C1,C1\""));
		clickRow(list, "停水通知");
		NoticeDetailActivity detail = next(notices);
		waitForText(decor(detail), "本周五9点至12点停水");
		assertTrue(texts(decor(detail)).contains("来自阳光小区"));
		assertTrue(body(awaitRequest("updateReadNoticeStatus")).contains("\"noticeNo\":\"N1\""));
		// The one image field of the notice should become one child view in the image layout.
		assertEquals(1, ((LinearLayout) detail.findViewById(R.id.notice_detail_ll_addImg)).getChildCount());
	}

	@Test
	public void opensTheNewNoticeOfTheNeighbourTab() throws Exception {
		login("U1", "C1");
		reply("getPropertyNotices", ok("\"dataList\":[" + NOTICE + "]"));
		reply("getNewNoticeByNo", ok("\"notice\":" + NOTICE));
		reply("getNoticeDetailByNo", ok("\"notice\":" + NOTICE));
		MainFragmentActivity main = NeighborTest.neighbourTab(ok("\"dataList\":[]"));
		ListView posts = (ListView) main.findViewById(R.id.neighbor_listview);
		waitForText(posts, "来自 阳光小区 停水通知");
		View header = posts.findViewById(R.id.neighbor_tv_community_info_title);
		// Walks up from the title view until its parent is the list itself, so the click lands on
		// the whole row that holds the title and not on the inner text.
		while (header.getParent() != posts) {
			header = (View) header.getParent();
		}
		click(header);
		assertTrue(body(awaitRequest("getNewNoticeByNo")).contains("\"noticeNo\":\"N1\""));
		started(main);
		NoticeDetailActivity detail = next(main);
		waitForText(decor(detail), "周五9点至12点停水");
	}

	@Test
	public void aFailedListIsShownAndADeletedNoticeCloses() throws Exception {
		MainFragmentActivity main = serviceTab();
		// A refused list answer shows its message as a toast, and the screen stays open so a later
		// refresh can still load.
		reply("getTopNoticeList", refused("暂无权限"));
		click(main, R.id.service_rl_community_inform);
		NoticeActivity notices = next(main);
		waitForToast("暂无权限");
		reply("getTopNoticeList", ok("\"dataList\":[" + NOTICE + "],\"page\":{\"startRows\":\"\"}"));
		// The screen treats a detail whose status is 0 as deleted: it shows a dialog, and its OK
		// button finishes the page.
		reply("getNoticeDetailByNo", ok("\"notice\":{\"noticeNo\":\"N1\",\"status\":\"0\"}"));
		// onRefresh is called directly to repeat the list request, now with the good answer
		// registered.
		notices.onRefresh();
		ListView list = (ListView) notices.findViewById(R.id.notice_listview);
		waitForText(list, "停水通知");
		clickRow(list, "停水通知");
		NoticeDetailActivity detail = next(notices);
		dialogWith("此通知已被删除");
		clickInDialog(R.id.dialog_info_btn_ok);
		closes(detail);
	}

	@Test
	public void readsTheOffersAndOneOfThem() throws Exception {
		MainFragmentActivity main = serviceTab();
		reply("getPreferentialInfoList", ok("\"dataList\":[{\"no\":\"P1\",\"shopName\":\"阳光超市\",\"infoSource\":\"1\","
				+ "\"infoContent\":\"鸡蛋半价\",\"status\":\"1\",\"beginTime\":\"2026-12-01 08:00:00\",\"endTime\":\"2026-12-31 20:00:00\","
				+ "\"createTime\":\"2026-12-01 08:00:00\"}]"));
		reply("getPreferentialInfoDetail", ok("\"info\":{\"no\":\"P1\",\"shopName\":\"阳光超市\",\"infoSource\":\"1\","
				+ "\"infoContent\":\"鸡蛋半价，每人限两斤\",\"beginTime\":\"2026-12-01 08:00:00\",\"endTime\":\"2026-12-31 20:00:00\"}"));
		click(main, R.id.service_rl_community_preferential);
		PreferentialInfoListActivity offers = next(main);
		ListView list = (ListView) offers.findViewById(R.id.preferential_list_xlv_list);
		waitForText(list, "鸡蛋半价");
		String sent = body(awaitRequest("getPreferentialInfoList"));
		// On first load the offer request asks for community C1 with going set to 1.
		assertTrue(sent, sent.contains("\"commNo\":\"C1\"") && sent.contains("\"going\":\"1\""));
		clickRow(list, "鸡蛋半价");
		PreferentialInfoDetailActivity detail = next(offers);
		waitForText(decor(detail), "每人限两斤");
		assertTrue(body(awaitRequest("getPreferentialInfoDetail")).contains("\"no\":\"P1\""));
	}

	@Test
	public void filtersTheOffers() throws Exception {
		MainFragmentActivity main = serviceTab();
		reply("getPreferentialInfoList", ok("\"dataList\":[]"));
		click(main, R.id.service_rl_community_preferential);
		final PreferentialInfoListActivity offers = next(main);
		awaitRequest("getPreferentialInfoList");
		click(offers, R.id.preferential_list_btn_select);
		// The filter panel becomes visible only after the select button is pressed, so the
		// checkboxes are clicked once it shows.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return offers.findViewById(R.id.preferential_list_view_surface).getVisibility() == View.VISIBLE;
			}
		});
		click(offers, R.id.preferential_list_cb_ended);
		click(offers, R.id.preferential_list_cb_byendtime);
		// Clears the recorded requests so the await below can only match the request the filter
		// sends, not the one from opening the screen.
		requests.clear();
		click(offers, R.id.preferential_list_view_surface);
		String sent = body(awaitRequest("getPreferentialInfoList"));
		// After the two toggles the request carries isAll 0, going and unstart 1, ended 0 and
		// byEndTime 1.
		assertTrue(sent, sent.contains("\"isAll\":\"0\"") && sent.contains("\"going\":\"1\"")
				&& sent.contains("\"unstart\":\"1\"") && sent.contains("\"ended\":\"0\"")
				&& sent.contains("\"byEndTime\":\"1\""));
	}

	@Test
	public void anOfferPushedToTheMainScreenOpensItsDetail() throws Exception {
		login("U1", "C1");
		reply("getPreferentialInfoDetail", ok("\"info\":{\"no\":\"P2\",\"shopName\":\"街角面包房\",\"infoSource\":\"1\","
				+ "\"infoContent\":\"全场八折\",\"beginTime\":\"2026-12-01 08:00:00\",\"endTime\":\"2026-12-31 20:00:00\"}"));
		// Builds the data a push would carry; the redirect extra sends the main screen on to the
		// offer list, which then opens the detail, so two next calls follow.
		HashMap<String, String> pushed = new HashMap<String, String>();
		pushed.put("no", "P2");
		pushed.put("shopName", "街角面包房");
		pushed.put("infoSource", "1");
		Intent intent = new Intent(context(), MainFragmentActivity.class).putExtra("redirect", "prefertial_info")
				.putExtra("notifyData", pushed);
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup().get();
		PreferentialInfoListActivity offers = next(main);
		PreferentialInfoDetailActivity detail = next(offers);
		waitForText(decor(detail), "全场八折");
		assertTrue(body(awaitRequest("getPreferentialInfoDetail")).contains("\"no\":\"P2\""));
	}
}
