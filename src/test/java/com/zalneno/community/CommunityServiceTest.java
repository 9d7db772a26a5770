/*
 * Drives the property-service screens under Robolectric against canned server replies: the service
 * tab's paged request list and one request's progress, the services screen closing after its list
 * fails, and a new request sent from a home-page link. Each test logs in, sets JSON replies by
 * server method name, starts MainFragmentActivity or CommunityActivity, clicks through the views,
 * and then checks both what is shown and the JSON bodies the app sent. tasks builds the list pages
 * that the paging test feeds in.
 */
package com.zalneno.community;

import static com.zalneno.community.CommunityTest.homeLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.XListView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The property's services (物业服务): the user's requests, one request's progress, a new request.
 */
public class CommunityServiceTest extends ServerTest {

	/**
	 * Builds a request-list reply with count rows numbered from `from`, each with task number "T"
	 * plus its index. Only row 1 has status 3 with a worker's name and phone; every other row has
	 * status 0. The send day is 30 minus the index, padded to two digits, so rows run newest
	 * first: tasks(1, 20) ends with row 20 on day 10.
	 */
	static String tasks(int from, int count) {
		StringBuilder rows = new StringBuilder();
		for (int i = from; i < from + count; i++) {
			// The comma goes before every row but the first, since rows is empty only until the
			// first append.
			rows.append(rows.length() == 0 ? "" : ",").append("{\"taskNo\":\"T").append(i).append("\",\"type\":\"1\",\"serviceNo\":\"S1\",\"status\":\"")
					.append(i == 1 ? "3\",\"personName\":\"张师傅\",\"mobile\":\"13900000000" : "0").append("\",\"commName\":\"阳光小区\",\"sendTime\":\"2026-12-")
					.append(String.format("%02d", 30 - i)).append(" 10:00:00\"}");
		}
		return ok("\"dataList\":[" + rows + "]");
	}

	@Test
	public void theServiceTabListsTheRequestsPageByPageAndShowsOnesProgress() throws Exception {
		login("U1", "C1");
		reply("getPropertyServiceTypes", ok("\"dataList\":[{\"serviceNo\":\"S1\",\"serviceName\":\"水电维修\"}]"));
		// Twenty rows make a full first page, so the list offers to load more.
		reply("getPeopleServiceTask", tasks(1, 20));
		reply("getPropertyServiceInfo", ok("\"task\":{\"serviceName\":\"水电维修\",\"contentDesc\":\"厨房漏水\",\"sendTime\":\"2026-12-29 10:00:00\","
				+ "\"status\":\"3\",\"acceptTime\":\"2026-12-29 11:00:00\",\"personName\":\"张师傅\",\"mobile\":\"13900000000\",\"assignTime\":\"2026-12-29 12:00:00\"}"));
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.main_fragment_linearlayout_server).performClick();
		main.findViewById(R.id.service_rl_community_service).performClick();
		CommunityActivity services = next(main);
		final XListView list = (XListView) services.findViewById(R.id.community_list);
		// Row 1's status 3 shows a contact line built from personName, mobile and commName.
		waitForText(list, "请联系张师傅(13900000000)确认，—来自 阳光小区");
		waitForText(list, "水电维修");
		// The second page is short: two rows.
		reply("getPeopleServiceTask", tasks(21, 2));
		// Clearing the recorded requests makes the awaited request the one sent by the load-more
		// click, not the first page's.
		requests.clear();
		// The last adapter position is the load-more item, which must be visible while a full page
		// may be followed by more.
		final View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// The next page is asked for by the oldest send time shown, day 10 from row 20, not by a
		// page number.
		assertTrue(body(awaitRequest("getPeopleServiceTask")).contains("\"minTime\":\"2026-12-10 10:00:00\""));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter's count includes header and footer views, so 20 plus 2 rows are
				// added to them.
				return list.getAdapter().getCount() == 22 + list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		// A page shorter than twenty hides the load-more item.
		assertEquals(View.GONE, more.getVisibility());

		// The first position after the headers is request T1, whose task number the detail request
		// must carry.
		shadowOf(list).performItemClick(list.getHeaderViewsCount());
		CommunityDetailActivity detail = next(services);
		assertTrue(body(awaitRequest("getPropertyServiceInfo")).contains("\"taskNo\":\"T1\""));
		waitForText(detail.getWindow().getDecorView(), "张师傅:13900000000");
		assertTrue(texts(detail.getWindow().getDecorView()).contains("厨房漏水"));
	}

	@Test
	public void aFailedListClosesTheServicesScreen() throws Exception {
		login("U1", "C1");
		// The fake ActivityManager reports CommunityActivity as the top task, as it would be while
		// that screen is in front.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(context(), CommunityActivity.class);
		shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
		CommunityActivity services = Robolectric.buildActivity(CommunityActivity.class).setup().get();
		// With no getPeopleServiceTask reply set here, the list load fails; confirming the network
		// dialog must finish the screen.
		awaitRequest("getPeopleServiceTask");
		dialogWith("网络不给力").findViewById(R.id.dialog_info_btn_ok).performClick();
		waitUntil(services::isFinishing);
	}

	@Test
	public void aMemberAsksThePropertyForAServiceFromTheHomePage() throws Exception {
		login("U1", "C1");
		// Permissions 0 and the stored room parts feed the request: floorNo 3, unitNo 2, floorNum
		// 5 and roomNo 501 become roomNum "3楼2单元5层501".
		Utils.setCfg(context(), "user_info", "permissions", "0");
		Utils.setCfg(context(), "user_info", "floorNo", "3");
		Utils.setCfg(context(), "user_info", "unitNo", "2");
		Utils.setCfg(context(), "user_info", "floorNum", "5");
		Utils.setCfg(context(), "user_info", "roomNo", "501");
		reply("checkHouseAuth", ok(""));
		reply("getPropertyServiceTypes", ok("\"dataList\":[{\"serviceNo\":\"S1\",\"serviceName\":\"水电维修\"},{\"serviceNo\":\"S2\",\"serviceName\":\"保洁\"}]"));
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Home link 7 opens the new-request screen.
		homeLink(main, "linkhotarea://7");
		AddCommunityActivity add = next(main);
		LinearLayout types = (LinearLayout) add.findViewById(R.id.add_community_ll_addType);
		waitForText(types, "保洁");
		Button submit = (Button) add.findViewById(R.id.add_community_btn_submit);
		// Submitting checks that a type is chosen before it checks for a description, each with
		// its own toast.
		submit.performClick();
		waitForToast("请选择服务类型");
		((LinearLayout) types.getChildAt(0)).getChildAt(1).performClick();
		submit.performClick();
		waitForToast("添加描述");
		((EditText) add.findViewById(R.id.add_community_et_add_desc)).setText("楼道灯坏了");

		// A refusal shows the server's message in a dialog and leaves the screen open for another
		// try.
		reply("addPropertyService", refused("今日申请已满"));
		submit.performClick();
		awaitRequest("addPropertyService");
		dialogWith("今日申请已满");

		// Cleared so that the awaited request is the second submit's, which has to carry type S2
		// from the second row.
		requests.clear();
		reply("addPropertyService", ok(""));
		submit.performClick();
		String sent = body(awaitRequest("addPropertyService"));
		assertTrue(sent, sent.contains("\"serviceNo\":\"S2\"") && sent.contains("\"contentDesc\":\"楼道灯坏了\"")
				&& sent.contains("\"roomNum\":\"3楼2单元5层501\"") && sent.contains("\"commNo\":\"C1\""));
		waitUntil(add::isFinishing);
	}
}
