/*
 * Tests joining a community and the screens that follow from it, under Robolectric with canned
 * server replies: the city lists a new user picks from, the neighbours' posts of the community
 * joined, and the property's phone book with its dialing. newUser, findText, homeLink and
 * latestDialog are shared helpers, and CommunityServiceTest also uses homeLink. COMMS holds three
 * communities, two of them in one city, and several tests list them. State the app keeps in static
 * MyApplication fields is reset after each test.
 */
package com.zalneno.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.community.common.Utils;

import java.util.concurrent.Callable;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Joining a community from the city lists, its neighbours and the property's phone book.
 */
public class CommunityTest extends ServerTest {

	/**
	 * C1 and C2 share a city and typeNo 1, while C3 is in another city with typeNo 2; only C2 and
	 * C3 carry a tenementMobile.
	 */
	static final String COMMS = ok("\"dataList\":[{\"commNo\":\"C1\",\"commName\":\"阳光小区\",\"city\":\"济南\",\"address\":\"经十路1号\",\"typeNo\":\"1\"},"
			+ "{\"commNo\":\"C2\",\"commName\":\"绿地新城\",\"city\":\"济南\",\"address\":\"历山路8号\",\"typeNo\":\"1\",\"tenementMobile\":\"053188880000\"},"
			+ "{\"commNo\":\"C3\",\"commName\":\"书友会\",\"city\":\"青岛\",\"address\":\"香港路2号\",\"typeNo\":\"2\",\"tenementMobile\":\"053266660000\"}]");

	/** A user who has not chosen a community yet. */
	static void newUser() {
		// Community number "0" is the value the refused-join test expects to be left unchanged.
		login("U1", "0");
		Utils.setCfg(context(), "user_info", "userType", "2");
		Utils.setCfg(context(), "user_info", "realType", "2");
		// No known city; the home-page test sets one itself where it needs it.
		MyApplication.userCityStr = null;
	}

	/** The shown view under root with exactly this text. */
	static View findText(View root, String text) {
		// A hidden view hides its whole subtree, so the search stops there and matches only text a
		// user could see.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The match is on the whole text, not on a part of it.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			// Depth first in child order: the first matching view found is returned.
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void homeLink(MainFragmentActivity main, String link) {
		WebView page = (WebView) main.findViewById(R.id.baseWebView);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The app keeps these for its process; the next test starts afresh. */
	@After
	public void forgetCityAndTab() {
		MyApplication.userCityStr = null;
		MyApplication.isServiceFlag = false;
	}

	@Test
	public void theServiceTabLetsANewUserPickACommunityAndJoinIt() throws Exception {
		newUser();
		reply("getCommListByCityName", COMMS);
		reply("setUserDefalutRoom", ok("\"user\":{\"userType\":\"3\",\"realType\":\"2\"}"));
		reply("checkHouseAuth", ok(""));
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.main_fragment_linearlayout_server).performClick();
		CommunityAllCityListActivity cities = next(main);
		// With no community joined, the service tab opens the city list and passes wantGo 7.
		assertEquals("7", cities.getIntent().getStringExtra("wantGo"));
		ListView list = (ListView) cities.findViewById(R.id.all_city_list_lv_list);
		waitForText(list, "书友会");
		String shown = texts(list);
		// Communities are grouped under their city: the first city's name comes before its first
		// community and appears only once, though two communities share it.
		assertTrue(shown, shown.indexOf("济南") < shown.indexOf("阳光小区") && shown.contains("青岛"));
		assertEquals(1, shown.split("济南").length - 1);
		allowClick();
		shadowOf(list).performItemClick(1);
		String sent = body(awaitRequest("setUserDefalutRoom"));
		// The chosen community's number is sent with operType read.
		assertTrue(sent, sent.contains("\"commNo\":\"C2\"") && sent.contains("\"operType\":\"read\""));
		// A successful join restarts the main screen in service mode and stores the community, the
		// userType from the reply, and permissions 0.
		assertEquals(MainFragmentActivity.class.getName(), started(cities).getComponent().getClassName());
		assertTrue(MyApplication.isServiceFlag);
		assertEquals("C2", Utils.getCommNo(context()));
		assertEquals("绿地新城", Utils.getCfg(context(), "user_info", "commName"));
		assertEquals("3", Utils.getUserType(context()));
		assertEquals("0", Utils.getCfg(context(), "user_info", "permissions"));
	}

	@Test
	public void theHomePageFindsTheCitysCommunitiesAndOpensTheNeighboursOfTheOneJoined() throws Exception {
		newUser();
		// A known city skips the city list: its name is sent as cityName.
		MyApplication.userCityStr = "济南";
		reply("getCommListByCityName", COMMS);
		reply("setUserDefalutRoom", ok(""));
		// The house check is refused here, and permissions ends as 1; in the service-tab test the
		// check passes and it ends as 0.
		reply("checkHouseAuth", refused("未认证"));
		reply("getNeighborPosts", ok("\"dataList\":[{\"no\":\"B1\",\"type\":\"0\",\"title\":\"楼下车位出租\",\"content\":\"有意者联系\","
				+ "\"time\":\"2026-12-16 09:00:00\",\"nickName\":\"李叔\",\"userNo\":\"U7\",\"viewCount\":\"1\",\"replyCount\":\"0\"}]"));
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		homeLink(main, "linkhotarea://2");
		CommunityOneCityListActivity city = next(main);
		assertTrue(body(awaitRequest("getCommListByCityName")).contains("\"cityName\":\"济南\""));
		ListView list = (ListView) city.findViewById(R.id.one_city_list_lv_list);
		waitForText(list, "阳光小区");
		((EditText) city.findViewById(R.id.one_city_list_et_name)).setText("绿地");
		shadowOf(list).populateItems();
		assertFalse(texts(list).contains("阳光小区"));
		allowClick();
		// After filtering, position 0 is C2.
		shadowOf(list).performItemClick(0);
		assertTrue(body(awaitRequest("setUserDefalutRoom")).contains("\"commNo\":\"C2\""));
		assertEquals(NeighborActivity.class.getName(), started(city).getComponent().getClassName());
		assertEquals("1", Utils.getCfg(context(), "user_info", "permissions"));
		NeighborActivity neighbours = next(city);
		// Looks through all recorded requests for a getNeighborPosts request for C2, since other
		// requests may come before it.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (RecordedRequest r : requests) {
					if (r.getPath().endsWith("/getNeighborPosts") && body(r).contains("\"commNo\":\"C2\"")) {
						return true;
					}
				}
				return false;
			}
		});
		waitForText(neighbours.getWindow().getDecorView(), "楼下车位出租");
	}

	@Test
	public void aRefusedListOrChoiceLeavesTheUserWithoutCommunity() throws Exception {
		newUser();
		reply("getCommListByCityName", refused("暂无小区"));
		// wantGo 4 must be carried on to the all-cities screen.
		Intent intent = new Intent(context(), CommunityOneCityListActivity.class).putExtra("city", "济南").putExtra("wantGo", "4");
		CommunityOneCityListActivity city = Robolectric.buildActivity(CommunityOneCityListActivity.class, intent).setup().get();
		waitForToast("暂无小区");
		// The other-city button opens the all-cities list instead.
		city.findViewById(R.id.one_city_list_btn_other).performClick();
		Intent all = shadowOf(city).getNextStartedActivity();
		assertEquals(CommunityAllCityListActivity.class.getName(), all.getComponent().getClassName());
		assertEquals("4", all.getStringExtra("wantGo"));

		reply("getCommListByCityName", COMMS);
		// A refused join shows the message, leaves commNo at "0" and starts no screen.
		reply("setUserDefalutRoom", refused("该社区暂停加入"));
		CommunityAllCityListActivity cities = Robolectric.buildActivity(CommunityAllCityListActivity.class, all).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.all_city_list_lv_list);
		waitForText(list, "绿地新城");
		allowClick();
		shadowOf(list).performItemClick(2);
		waitForToast("该社区暂停加入");
		assertEquals("0", Utils.getCommNo(context()));
		assertEquals(null, shadowOf(cities).getNextStartedActivity());
	}

	@Test
	public void aCommunityWithNoCityStillListsTheOthers() throws Exception {
		newUser();
		// C4 has no city field; the list must still show it and the communities after it.
		reply("getCommListByCityName", ok("\"dataList\":[{\"commNo\":\"C1\",\"commName\":\"阳光小区\",\"city\":\"济南\",\"typeNo\":\"1\"},"
				+ "{\"commNo\":\"C4\",\"commName\":\"新建小区\",\"typeNo\":\"1\"},"
				+ "{\"commNo\":\"C3\",\"commName\":\"书友会\",\"city\":\"青岛\",\"typeNo\":\"2\"}]"));
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.main_fragment_linearlayout_server).performClick();
		CommunityAllCityListActivity cities = next(main);
		ListView list = (ListView) cities.findViewById(R.id.all_city_list_lv_list);
		waitForText(list, "书友会");
		String shown = texts(list);
		assertTrue(shown, shown.contains("新建小区") && shown.contains("青岛"));
	}

	@Test
	public void thePhoneBookListsThePropertysGroupsAndDialsAContact() throws Exception {
		login("U1", "C1");
		reply("getPhonesType", ok("\"dataList\":[{\"groupNo\":\"G1\",\"groupName\":\"物业客服\"},{\"groupNo\":\"G2\",\"groupName\":\"维修\"}]"));
		reply("getPropertyPhones", ok("\"dataList\":[{\"name\":\"王经理\",\"phone\":\"053112345678\"}]"));
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.main_fragment_linearlayout_server).performClick();
		// The phone book needs the joined community, whose commNo the group request sends.
		main.findViewById(R.id.service_rl_community_phone_book).performClick();
		ContactActivity contacts = next(main);
		assertTrue(body(awaitRequest("getPhonesType")).contains("\"commNo\":\"C1\""));
		ListView groups = (ListView) contacts.findViewById(R.id.contact_phone_listview);
		waitForText(groups, "维修");
		// Position 1 is group G2, whose groupNo is sent when its phones are asked for.
		shadowOf(groups).performItemClick(1);
		assertTrue(body(awaitRequest("getPropertyPhones")).contains("\"groupNo\":\"G2\""));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The phones appear in a dialog, so the wait lasts until the latest dialog holds
				// the phone list.
				return latestDialog() != null && latestDialog().findViewById(R.id.contact_phone_list) != null;
			}
		});
		ListView phones = (ListView) latestDialog().findViewById(R.id.contact_phone_list);
		// Each row shows the name and the phone on two lines.
		assertTrue(texts(phones), texts(phones).contains("王经理\n053112345678"));
		// Tapping a contact opens the dialer with a tel: URI and dismisses the dialog.
		shadowOf(phones).performItemClick(0);
		Intent dial = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:053112345678", dial.getDataString());
		assertFalse(latestDialog().isShowing());
	}

	@Test
	public void thePhoneBookSaysWhenAGroupHasNoPhoneOrTheServerFails() throws Exception {
		login("U1", "C1");
		// With no getPhonesType reply set, the group load fails and shows the network toast.
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
		awaitRequest("getPhonesType");
		waitForToast("网络不给力");

		reply("getPhonesType", ok("\"dataList\":[{\"groupNo\":\"G1\",\"groupName\":\"物业客服\"}]"));
		// A group with an empty phone list gets a toast instead of a dialog.
		reply("getPropertyPhones", ok("\"dataList\":[]"));
		contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
		ListView groups = (ListView) contacts.findViewById(R.id.contact_phone_listview);
		waitForText(groups, "物业客服");
		shadowOf(groups).performItemClick(0);
		waitForToast("该类别暂无电话号码");
	}
}
