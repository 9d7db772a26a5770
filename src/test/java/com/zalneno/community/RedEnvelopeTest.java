/*
 * Drives the red envelope screens under Robolectric against the loopback server of ServerTest.
 * Each test logs a user in, registers the JSON answers of the calls it expects, opens or taps a
 * screen, and then checks the requests the app sent and the texts, toasts, dialogs and started
 * screens that follow. An answer must be registered before the tap or screen build that sends its
 * call, since the request leaves at once. A screen started from an answer is built with next only
 * after started has waited for it. allowClick comes before taps on the grab and give buttons, so
 * the app's double-tap guard lets them through.
 */
package com.zalneno.community;

import static com.zalneno.community.TicketTest.clickRow;
import static com.zalneno.community.TicketTest.sent;
import static com.zalneno.community.TicketTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zalneno.community.common.Utils;
import com.zalneno.community.redenvelope.RedEnvelopeAboutToExpireActivity;
import com.zalneno.community.redenvelope.RedEnvelopeActShareActivity;
import com.zalneno.community.redenvelope.RedEnvelopeChatListActivity;
import com.zalneno.community.redenvelope.RedEnvelopeDetailActivity;
import com.zalneno.community.redenvelope.RedEnvelopeGrabActivity;
import com.zalneno.community.redenvelope.RedEnvelopeNoteActivity;
import com.zalneno.community.redenvelope.RedEnvelopeResultActivity;
import com.zalneno.community.redenvelope.RedEnvelopeSendDetailActivity;
import com.zalneno.community.redenvelope.RedEnvelopeSendListActivity;
import com.zalneno.community.redenvelope.RobRedEnvelopeActivity;
import com.zalneno.community.shareredbag.ShareRedBagActivity;
import com.zalneno.community.shareredbag.ShareRedBagTipActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Red envelopes, grabbed from the home page, a neighbour post or a pushed activity, and
 * the ones of the wallet.
 */
public class RedEnvelopeTest extends ServerTest {

	/** The pushed activity must not lead later tests' logins to it. */
	@After
	public void forgetActivity() {
		// Clears the static that pushedActivity sets through setActNo.
		MyApplication.actNo = "";
	}

	/**
	 * A getActivityType answer whose content packs fields split by $$: activity number, date
	 * range, text, shop name, total grabs, daily grabs and a seventh field. With 5 and 1, the
	 * rules read as five grabs in all and one a day, as asserted when the rob screen opens.
	 */
	static final String ACT = ok("\"act\":{\"no\":\"0\",\"title\":\"新年红包\",\"viewCount\":\"12\",\"isActivityEnd\":\"0\","
			+ "\"content\":\"A1$$2026-12-01 00:00:00~2027-01-31 00:00:00$$抢红包啦$$阳光超市$$5$$1$$3\"}");
	/**
	 * Three tickets for getDiscountCouponData. R1, with status 4, is the only one the expiring
	 * screen lists. R3, with status 3, is the one the send list leaves out. R2, with status 1, is
	 * the one sent in the chat test.
	 */
	static final String WALLET = ok("\"wallet\":{\"balance\":\"0\"},\"dataList\":[{\"ticketNo\":\"R1\",\"actName\":\"新年红包\",\"credit\":\"5\","
			+ "\"status\":\"4\"},{\"ticketNo\":\"R2\",\"actName\":\"周末红包\",\"credit\":\"3\",\"status\":\"1\"},"
			+ "{\"ticketNo\":\"R3\",\"actName\":\"旧红包\",\"credit\":\"2\",\"status\":\"3\"}]");

	/**
	 * Opens the grab screen as a pushed activity. Its answer is registered and the activity number
	 * A2 is set first, since the screen sends getRedEnvelopeEX with that number as it is created.
	 */
	static RedEnvelopeGrabActivity pushedActivity() throws Exception {
		reply("getRedEnvelopeEX", ok("\"act\":{\"actBeginTime\":\"2026-12-01\",\"actEndTime\":\"2026-12-31\",\"actPushTime\":\"2026-12-01\","
				+ "\"commName\":\"阳光小区\",\"actDesc\":\"每天抢一次\",\"validVal\":\"7天\",\"status\":\"1\"}"));
		MyApplication.setActNo("A2");
		Intent intent = new Intent(context(), RedEnvelopeGrabActivity.class).putExtra("from_dialog", "from_dialog");
		RedEnvelopeGrabActivity grab = Robolectric.buildActivity(RedEnvelopeGrabActivity.class, intent).setup().get();
		assertEquals("A2", sent("getRedEnvelopeEX", "actNo"));
		// Waiting for the description means the answer has been applied before callers read texts
		// or tap grab.
		waitForText(grab.getWindow().getDecorView(), "每天抢一次");
		return grab;
	}

	@Test
	public void grabsAnEnvelopeFromTheHomePageAndOpensIt() throws Exception {
		login("U1", "C1");
		reply("getActivityType", ACT);
		reply("getRedBagShopList", ok("\"dataList\":[{\"shopNo\":\"S1\",\"shopName\":\"阳光超市\"},{\"shopNo\":\"S2\",\"shopName\":\"街角面包房\"}]"));
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		WebView page = (WebView) main.findViewById(R.id.baseWebView);
		// Calling the WebView's client directly acts as a tap on a page link; channelType 4 with
		// url A1 makes the app ask getActivityType for A1.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "linkserver://channelType=4&url=A1");
		assertEquals("A1", sent("getActivityType", "actNo"));
		// started waits until the answer has made the home screen start something; next then
		// builds that screen.
		started(main);
		RobRedEnvelopeActivity rob = next(main);
		waitForText(rob.getWindow().getDecorView(), "2026年12月1日至2027年1月31日");
		assertTrue(texts(rob.getWindow().getDecorView()).contains("每个用户活动期间一共可抢5次，每天可抢1次"));
		assertEquals("A1", sent("getRedBagShopList", "actNo"));
		rob.findViewById(R.id.red_note_ll_shoplist).performClick();
		// Tapping the shop row shows the names from getRedBagShopList joined by a semicolon.
		waitForText(rob.getWindow().getDecorView(), "阳光超市;街角面包房");

		// Registered before the tap, which sends intoExcise with type 1 and then GrabRedEnvelope.
		// The ticket number R7 in the grab answer is what the detail screen asks getMyRedDetail
		// for.
		reply("intoExcise", ok("\"res\":{\"type\":\"1\"}"));
		reply("GrabRedEnvelope", ok("\"red\":{\"credit\":\"5.00\",\"ticketNo\":\"R7\"}"));
		reply("getMyRedDetail", ok("\"red\":{\"actName\":\"新年红包\",\"credit\":\"5.00\",\"orgName\":\"阳光超市\",\"effect\":\"3\",\"actNo\":\"A1\"}"));
		reply("getOneShopInfo", ok("\"shop\":{\"shopNo\":\"S2\",\"shopName\":\"街角面包房\",\"shopStatus\":\"1\"}"));
		// Resets the app's double-tap guard so this tap is not dropped as a repeat.
		allowClick();
		rob.findViewById(R.id.red_note_rl_getred).performClick();
		assertEquals("1", sent("intoExcise", "type"));
		assertEquals("A1", sent("GrabRedEnvelope", "actNo"));
		started(rob);
		RedEnvelopeDetailActivity detail = next(rob);
		assertEquals("R7", sent("getMyRedDetail", "ticketNo"));
		ListView shops = (ListView) detail.findViewById(R.id.red_detail_lv_shoplist);
		waitForText(shops, "街角面包房");
		assertTrue(texts(detail.getWindow().getDecorView()).contains("5.00"));
		// Clicking the row at position 1 asks getOneShopInfo for S2 and opens the shop screen.
		shops.performItemClick(shops.getAdapter().getView(1, null, shops), 1, 1);
		assertEquals("S2", sent("getOneShopInfo", "shopNo"));
		started(detail);
		assertEquals(ShopDetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNeighbourPostLeadsToItsEnvelopeWhereNothingIsWon() throws Exception {
		login("U1", "C1");
		reply("getNeighborPosts", ok("\"dataList\":[{\"no\":\"B1\",\"type\":\"3\",\"title\":\"新年红包\",\"content\":\"A1$$2026-12-01~2026-12-31$$红包帖\","
				+ "\"time\":\"2026-12-16 09:00:00\",\"nickName\":\"物业\",\"userNo\":\"U9\",\"viewCount\":\"1\",\"replyCount\":\"0\"}]"));
		reply("getPostDetail", ok("\"post\":{\"no\":\"B1\",\"userNo\":\"U9\",\"title\":\"新年红包\","
				+ "\"content\":\"A1$$2026-12-01 00:00:00~2026-12-31 00:00:00$$抢红包啦$$阳光超市$$3$$1$$2\",\"isActivityEnd\":\"0\"}"));
		// Opening the note screen itself sends intoExcise, with type 0, for the post's activity
		// A1.
		reply("intoExcise", ok("\"res\":{\"type\":\"0\"}"));
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.main_fragment_linearlayout_neighbor).performClick();
		ListView posts = (ListView) main.findViewById(R.id.neighbor_listview);
		waitForRows(posts, 1);
		// This row, of type 3, opens the note screen, which loads the post by its number B1.
		clickRow(posts, 0);
		RedEnvelopeNoteActivity note = next(main);
		assertEquals("B1", sent("getPostDetail", "bbsNo"));
		waitForText(note.getWindow().getDecorView(), "2026年12月1日至12月31日");
		assertEquals("0", sent("intoExcise", "type"));
		assertEquals("A1", sent("intoExcise", "actNo"));

		// Drops the requests of the opening so the checks below see only those of the tap.
		requests.clear();
		reply("intoExcise", ok("\"res\":{\"type\":\"1\"}"));
		// A credit of 0.00 without a ticket number gives the no-win case: a toast and no started
		// screen.
		reply("GrabRedEnvelope", ok("\"red\":{\"credit\":\"0.00\"}"));
		allowClick();
		note.findViewById(R.id.red_note_rl_getred).performClick();
		assertEquals("1", sent("intoExcise", "type"));
		// Waits for the grab request to arrive before looking for its toast.
		awaitRequest("GrabRedEnvelope");
		waitForToast("运气不好请下次再来吧");
		assertEquals(null, shadowOf(note).getNextStartedActivity());
	}

	@Test
	public void aNeighbourEnvelopePostWithoutItsKindStillShowsItsShop() throws Exception {
		login("U1", "C1");
		// The content has four fields, ending at the shop name; the row must still show that shop.
		reply("getNeighborPosts", ok("\"dataList\":[{\"no\":\"B1\",\"type\":\"3\",\"title\":\"新年红包\","
				+ "\"content\":\"A1$$2026-12-01~2026-12-31$$红包帖$$阳光超市\",\"time\":\"2026-12-16 09:00:00\","
				+ "\"nickName\":\"物业\",\"userNo\":\"U9\",\"viewCount\":\"1\",\"replyCount\":\"0\"}]"));
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.main_fragment_linearlayout_neighbor).performClick();
		ListView posts = (ListView) main.findViewById(R.id.neighbor_listview);
		waitForRows(posts, 1);
		waitForText(posts, "阳光超市");
		assertTrue(texts(posts).contains("新年红包"));
	}

	@Test
	public void anActivityWithoutItsKindStillShowsItsRules() throws Exception {
		login("U1", "C1");
		// Same as ACT but without the seventh field; the rules and shop name still show.
		reply("getActivityType", ok("\"act\":{\"no\":\"0\",\"title\":\"新年红包\",\"viewCount\":\"12\",\"isActivityEnd\":\"0\","
				+ "\"content\":\"A1$$2026-12-01 00:00:00~2027-01-31 00:00:00$$抢红包啦$$阳光超市$$5$$1\"}"));
		// Built directly, with the activity number passed as the actNo extra.
		RobRedEnvelopeActivity rob = Robolectric.buildActivity(RobRedEnvelopeActivity.class,
				new Intent(context(), RobRedEnvelopeActivity.class).putExtra("actNo", "A1")).setup().get();
		assertEquals("A1", sent("getActivityType", "actNo"));
		waitForText(rob.getWindow().getDecorView(), "2026年12月1日至2027年1月31日");
		String shown = texts(rob.getWindow().getDecorView());
		assertTrue(shown.contains("阳光超市"));
		assertTrue(shown.contains("每个用户活动期间一共可抢5次，每天可抢1次"));
	}

	@Test
	public void aPushedActivityIsGrabbedAndShowsTheLuckyOnes() throws Exception {
		login("U1", "C1");
		RedEnvelopeGrabActivity grab = pushedActivity();
		assertTrue(texts(grab.getWindow().getDecorView()).contains("阳光小区"));
		reply("intoExcise", ok("\"res\":{\"type\":\"1\"}"));
		// The actName of the grab answer is what the result screen's success line names, and its
		// ticket number is what the detail button passes on.
		reply("GrabRedEnvelope", ok("\"red\":{\"credit\":\"8.00\",\"ticketNo\":\"R8\",\"actName\":\"圣诞红包\"}"));
		reply("getListOfLuckyRed", ok("\"dataList\":[{\"nickName\":\"王阿姨\",\"credit\":\"12.00\",\"getTime\":\"2026-12-16 09:00:00\"}]"));
		grab.findViewById(R.id.btn_fragment_grab).performClick();
		assertEquals("A2", sent("GrabRedEnvelope", "actNo"));
		started(grab);
		RedEnvelopeResultActivity result = next(grab);
		// The result screen loads its list of winners for the same activity A2.
		assertEquals("A2", sent("getListOfLuckyRed", "actNo"));
		assertTrue(texts(result.getWindow().getDecorView()).contains("成功领取了圣诞红包"));
		waitForText(result.findViewById(R.id.lv_result_list), "王阿姨");
		result.findViewById(R.id.btn_getdetail_result).performClick();
		assertEquals("R8", shadowOf(result).getNextStartedActivity().getStringExtra("ticketNo"));
	}

	@Test
	public void refusedGrabsAndFailedLoadsAreShown() throws Exception {
		login("U1", "C1");
		// a grab the server refuses shows the refusal on the result screen
		RedEnvelopeGrabActivity grab = pushedActivity();
		reply("intoExcise", ok("\"res\":{\"type\":\"1\"}"));
		// A refusal carries its message; the result screen shows it and hides the detail button.
		reply("GrabRedEnvelope", refused("今天的机会用完了"));
		grab.findViewById(R.id.btn_fragment_grab).performClick();
		started(grab);
		RedEnvelopeResultActivity result = next(grab);
		assertTrue(texts(result.getWindow().getDecorView()).contains("今天的机会用完了"));
		assertFalse(result.findViewById(R.id.btn_getdetail_result).isShown());

		// an activity that does not load closes its screen
		reply("getActivityType", refused("活动不存在"));
		RobRedEnvelopeActivity rob = Robolectric.buildActivity(RobRedEnvelopeActivity.class,
				new Intent(context(), RobRedEnvelopeActivity.class).putExtra("actNo", "A9")).setup().get();
		// The refusal comes up as a dialog whose OK button closes the screen.
		dialogWith("活动不存在").findViewById(R.id.dialog_info_btn_ok).performClick();
		// Runs the main looper so the work queued by the OK tap has run before isFinishing is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(rob.isFinishing());

		// a pushed activity the server refuses leads back to the main screen
		reply("getRedEnvelopeEX", refused("活动已下线"));
		// Set to true first, so the check below shows that the refusal turned it to false.
		Utils.setCfg(context(), "user_info", "showRed", "true");
		// Same extra as a pushed activity; this time the refusal sends the app to the main screen
		// with a toast.
		RedEnvelopeGrabActivity failed = Robolectric.buildActivity(RedEnvelopeGrabActivity.class,
				new Intent(context(), RedEnvelopeGrabActivity.class).putExtra("from_dialog", "from_dialog")).setup().get();
		started(failed);
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(failed).getNextStartedActivity().getComponent().getClassName());
		assertEquals("false", Utils.getCfg(context(), "user_info", "showRed"));
		waitForToast("活动已下线");
	}

	@Test
	public void theWalletListsTheExpiringEnvelopesAndOpensOne() throws Exception {
		login("U1", "C1");
		reply("getDiscountCouponData", WALLET);
		reply("getMyRedDetail", ok("\"red\":{\"actName\":\"新年红包\",\"credit\":\"5.00\",\"effect\":\"2\"}"));
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class,
				new Intent(context(), MyWalletActivity.class).putExtra("who", "ticket")).setup().get();
		// One of the three tickets counts as about to expire, and tapping this count text opens
		// their screen.
		waitForText(wallet.findViewById(R.id.mywallet_tv_redcount), "您有1张券即将过期");
		wallet.findViewById(R.id.mywallet_tv_redcount).performClick();
		RedEnvelopeAboutToExpireActivity expiring = next(wallet);
		// The wallet finishes as it opens the expiring screen.
		assertTrue(wallet.isFinishing());
		ListView rows = (ListView) expiring.findViewById(R.id.diedline_xlv_paper);
		waitForRows(rows, 1);
		// Rows minus header and footer: only R1 is listed.
		assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		assertTrue(texts(rows).contains("新年红包"));
		clickRow(rows, 0);
		RedEnvelopeDetailActivity detail = next(expiring);
		assertEquals("R1", sent("getMyRedDetail", "ticketNo"));
		// The answer has effect 2 and no orgName; the screen then says the envelope holds in every
		// shop and shows the shiyong row.
		waitForText(detail.getWindow().getDecorView(), "红包适用于所有店铺使用");
		assertTrue(detail.findViewById(R.id.red_detail_rl_shiyong).isShown());
	}

	@Test
	public void aRefreshedFriendListForgetsTheFriendChosenBefore() throws Exception {
		login("U1", "C1");
		String lisi = "{\"senderId\":\"U1\",\"receiverId\":\"U2\",\"nickName\":\"李四\"}";
		reply("getP2pChats", ok("\"dataList\":[" + lisi + ",{\"senderId\":\"U1\",\"receiverId\":\"U3\",\"nickName\":\"王五\"}]"));
		RedEnvelopeChatListActivity chats = Robolectric.buildActivity(RedEnvelopeChatListActivity.class).setup().get();
		final ListView friends = (ListView) chats.findViewById(R.id.red_chatlist_xlv);
		// Two friends are listed; the view at adapter position 2 is then checked.
		waitForRows(friends, 2);
		((CheckBox) friends.getAdapter().getView(2, null, friends).findViewById(R.id.chatlist_item_checked_btn)).setChecked(true);
		// The refresh answer keeps only the first friend, so the checked one disappears.
		reply("getP2pChats", ok("\"dataList\":[" + lisi + "]"));
		chats.onRefresh();
		// Waits for the refreshed list to hold a single row besides header and footer.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return friends.getAdapter().getCount() - friends.getHeaderViewsCount() - friends.getFooterViewsCount() == 1;
			}
		});
		allowClick();
		// With the checked friend gone, giving finds no choice and asks for one.
		chats.findViewById(R.id.red_chatlist_btn_give).performClick();
		waitForToast("请选择赠送对象");
	}

	@Test
	public void sendsEnvelopesToAChatFriendAndShowsASentOne() throws Exception {
		login("U1", "C1");
		reply("getDiscountCouponData", WALLET);
		reply("getP2pChats", ok("\"dataList\":[{\"senderId\":\"U1\",\"receiverId\":\"U2\",\"nickName\":\"李四\"}]"));
		reply("getUserInfo", ok("\"user\":{\"userNo\":\"U2\",\"nickName\":\"李四\"}"));
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		// The more button opens a dialog whose send button leads to the friend list.
		wallet.findViewById(R.id.mywallet_iv_more).performClick();
		dialogWith("赠送").findViewById(R.id.redbag_list_btn_send).performClick();
		RedEnvelopeChatListActivity chats = next(wallet);
		ListView friends = (ListView) chats.findViewById(R.id.red_chatlist_xlv);
		waitForRows(friends, 1);
		allowClick();
		chats.findViewById(R.id.red_chatlist_btn_give).performClick();
		// Nothing is checked yet, so the give button only shows a toast.
		waitForToast("请选择赠送对象");
		((CheckBox) friends.getAdapter().getView(1, null, friends).findViewById(R.id.chatlist_item_checked_btn)).setChecked(true);
		allowClick();
		// With a friend checked, the send list opens with U2 as the receive_redbag_id extra.
		chats.findViewById(R.id.red_chatlist_btn_give).performClick();
		RedEnvelopeSendListActivity send = next(chats);
		assertEquals("U2", send.getIntent().getStringExtra("receive_redbag_id"));
		ListView envelopes = (ListView) send.findViewById(R.id.red_sendlist_xlv);
		// Two envelopes are offered, R1 and R2; the view at position 2, checked next, is R2, as
		// the chat extras confirm.
		waitForRows(envelopes, 2);
		// the used and expired ones are not offered
		assertFalse(texts(envelopes).contains("旧红包"));
		((CheckBox) envelopes.getAdapter().getView(2, null, envelopes).findViewById(R.id.send_redlist_item_checked_btn)).setChecked(true);
		allowClick();
		// Giving asks getUserInfo for the receiver, then opens the chat with its id and the list
		// of chosen ticket numbers.
		send.findViewById(R.id.red_sendlist_btn_give).performClick();
		assertEquals("U2", sent("getUserInfo", "userNo"));
		started(send);
		Intent chat = shadowOf(send).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("U2", chat.getStringExtra("receiverId"));
		assertEquals(new ArrayList<String>(java.util.Arrays.asList("R2")), chat.getSerializableExtra("redNo"));

		// the chat opens a sent envelope with the friend's name and the time
		reply("getMyRedDetail", ok("\"red\":{\"actName\":\"周末红包\",\"credit\":\"3\",\"ticketDesc\":\"周末可用\"}"));
		// The friend's name and the time arrive as extras, not from the server; the screen labels
		// the ticket with the name.
		Intent sentOne = new Intent(context(), RedEnvelopeSendDetailActivity.class).putExtra("ticketNo", "R2")
				.putExtra("zengsongName", "李四").putExtra("zengsongTime", "2026-12-16 10:00");
		RedEnvelopeSendDetailActivity detail = Robolectric.buildActivity(RedEnvelopeSendDetailActivity.class, sentOne).setup().get();
		assertEquals("R2", sent("getMyRedDetail", "ticketNo"));
		waitForText(detail.getWindow().getDecorView(), "转赠于 : 李四");
		assertTrue(texts(detail.getWindow().getDecorView()).contains("周末可用"));
	}

	@Test
	public void sharesAnActivityByCopyingItsLinkButNotByWeChat() throws Exception {
		login("U1", "C1");
		RedEnvelopeGrabActivity grab = pushedActivity();
		// Opens the share screen for the pushed activity A2.
		grab.findViewById(R.id.tv_grab_share).performClick();
		RedEnvelopeActShareActivity share = next(grab);
		// The chat-app share cannot find that app here and only shows a toast.
		share.findViewById(R.id.act_share_ll_wchat).performClick();
		waitForToast("未检测到微信");
		share.findViewById(R.id.act_share_ll_copy).performClick();
		waitForToast("已经复制到剪贴板");
		ClipboardManager clip = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text is a fixed address; the activity answer carries no link.
		assertEquals("http://www.baidu.com", String.valueOf(clip.getText()));

		// after an order the app offers its red bag activity to share
		reply("shareRedBagInfo", ok("\"activityRelpy\":{\"activityList\":[{\"actNo\":\"A3\",\"actName\":\"下单送红包\","
				+ "\"activityUrl\":\"/act/A3.html\"}]}"));
		ShareRedBagTipActivity tip = Robolectric.buildActivity(ShareRedBagTipActivity.class).setup().get();
		waitUntilShown(tip.findViewById(R.id.share_redbag_tip_btn_share));
		tip.findViewById(R.id.share_redbag_tip_btn_share).performClick();
		ShareRedBagActivity bag = next(tip);
		bag.findViewById(R.id.share_redbag_btn_copy).performClick();
		// The copied link is built from the activity's relative activityUrl, ending in /resources
		// followed by that path.
		assertTrue(String.valueOf(clip.getText()).endsWith("/resources/act/A3.html"));
		bag.findViewById(R.id.share_redbag_btn_haoyou).performClick();
		waitForToast("未检测到微信");
	}

	/**
	 * Polls isShown after each main looper step for up to 10 seconds, and fails the test if the
	 * view never shows.
	 */
	static void waitUntilShown(final android.view.View view) throws Exception {
		waitUntil(new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.isShown();
			}
		});
	}
}
