/*
 * Exercises the member-card, member-centre and upgrade screens the same way TicketTest does,
 * reusing its waitForRows, sent and clickRow helpers. Most calls are answered through reply with
 * ok or refused bodies keyed by call name. The member-centre calls are instead keyed by REST paths
 * under CENTER and answered with bare JSON. The upgrade tests read the user_info preferences
 * afterwards, because a successful upgrade stores the new community and user type there. Before
 * clicks that send a request, the tests call allowClick, and they call requests.clear() first when
 * an older request for the same call could be read instead.
 */
package com.zalneno.community;

import static com.zalneno.community.TicketTest.clickRow;
import static com.zalneno.community.TicketTest.sent;
import static com.zalneno.community.TicketTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.zalneno.community.common.Utils;
import com.zalneno.community.membercenter.MemberCenterActivity;
import com.zalneno.community.membercenter.MemberLevelActivity;
import com.zalneno.community.membercenter.MemberNumActivity;
import com.zalneno.community.membercenter.MemberNumListActivity;
import com.zalneno.community.mymembercard.CanGetMemberCardListActivity;
import com.zalneno.community.mymembercard.MemberCardDetailActivity;
import com.zalneno.community.mymembercard.MyMemberCardListActivity;
import com.zalneno.community.mymembercard.VipGroupDetailActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Member cards, the member centre and the VIP upgrades.
 */
public class VipTest extends ServerTest {

	/**
	 * Prefix of the member-centre paths. The score, record, level and rule calls are each appended
	 * to it.
	 */
	static final String CENTER = "/member/v1/memberCenter/merId/049053160121003";

	@Test
	public void listsMyMemberCardsOpensOneWithItsLevelsAndDeletesIt() throws Exception {
		login("U1", "C1");
		// Paging for this call comes back as pageModel, not as page the way the ticket lists have
		// it.
		reply("getMyMemberCardList", ok("\"dataList\":[{\"id\":\"M1\",\"shopName\":\"阳光超市\",\"levelName\":\"银卡\",\"shopNo\":\"S1\"}],"
				+ "\"pageModel\":{\"curPage\":\"1\"}"));
		reply("getMemberCardDetail", ok("\"memberUserInfo\":{\"totalCnsmAmt\":\"320.00\",\"totalCnsmTimes\":\"8\"},"
				+ "\"memberLevelInfo\":{\"levelName\":\"金卡\",\"shopName\":\"阳光超市\",\"levelArray\":{\"levelArrayId\":\"LA1\"}}"));
		reply("getVipGroupDetail", ok("\"dataList\":[{\"levelName\":\"银卡\",\"multiConditionDealMethod\":\"AND\",\"isCnsmAmtLimitUse\":\"1\","
				+ "\"cnsmAmtLimit\":\"100\"},{\"levelName\":\"金卡\",\"isCnsmTimeLimitUse\":\"1\",\"cnsmTimeLimit\":\"20\"}]"));
		MyTicketActivity tickets = Robolectric.buildActivity(MyTicketActivity.class).setup().get();
		tickets.findViewById(R.id.my_member_card_rl).performClick();
		MyMemberCardListActivity cards = next(tickets);
		ListView rows = (ListView) cards.findViewById(R.id.my_member_card_xlv_list);
		waitForRows(rows, 1);
		assertTrue(texts(rows).contains("银卡"));
		clickRow(rows, 0);
		// The row tap sends the detail request before the detail screen is taken below.
		assertEquals("M1", sent("getMemberCardDetail", "id"));
		started(cards);
		MemberCardDetailActivity card = next(cards);
		// who is 1 for a held card on both ways into the detail. An unheld card is opened with 2
		// in a later test, and that screen offers the take button.
		assertEquals("1", card.getIntent().getStringExtra("who"));
		// 320.00 is totalCnsmAmt, shown exactly as sent.
		waitForText(card.getWindow().getDecorView(), "320.00");
		assertTrue(texts(card.getWindow().getDecorView()).contains("金卡"));
		// the list takes the level the detail reports
		waitForText(rows, "金卡");

		card.findViewById(R.id.member_card_detail_ll_card).performClick();
		VipGroupDetailActivity levels = next(card);
		// The levels screen is asked for by the levelArrayId nested in memberLevelInfo of the
		// detail answer.
		assertEquals("LA1", sent("getVipGroupDetail", "levelArrayId"));
		final ViewPager pager = (ViewPager) levels.findViewById(R.id.vip_group_detail_vp_group);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// One page for each of the two entries in the levels dataList.
				return pager.getAdapter() != null && pager.getAdapter().getCount() == 2;
			}
		});
		// The levels answer holds no such amount, so the spent total is carried over from the
		// detail and shown with a ¥ prefix.
		assertTrue(texts(levels.getWindow().getDecorView()).contains("¥320.00"));

		requests.clear();
		// An empty ok body is enough. The delete is judged by the list being requested again and
		// the detail finishing.
		reply("deleteOneMemberCard", ok(""));
		allowClick();
		card.findViewById(R.id.member_card_detail_ll_delete_card).performClick();
		// The delete request carries the card's id, M1.
		assertEquals("M1", sent("deleteOneMemberCard", "id"));
		awaitRequest("getMyMemberCardList");
		assertTrue(card.isFinishing());
	}

	@Test
	public void takesACardThatCanBeHad() throws Exception {
		login("U1", "C1");
		// My cards start empty, so the take-a-card button is the only way on.
		reply("getMyMemberCardList", ok("\"dataList\":[],\"pageModel\":{\"curPage\":\"1\"}"));
		reply("getCanGetMemberCardList", ok("\"dataList\":[{\"id\":\"M2\",\"shopName\":\"街角面包房\",\"levelName\":\"普通会员\"}],\"pageNum\":\"1\""));
		MyMemberCardListActivity cards = Robolectric.buildActivity(MyMemberCardListActivity.class).setup().get();
		cards.findViewById(R.id.my_member_card_btn_get_card).performClick();
		CanGetMemberCardListActivity canGet = next(cards);
		ListView rows = (ListView) canGet.findViewById(R.id.can_get_member_card_xlv_list);
		waitForRows(rows, 1);
		assertTrue(texts(rows).contains("街角面包房"));
		requests.clear();
		reply("getOneMemberCard", ok(""));
		allowClick();
		// Clicks the take button inside the row's view, not the row itself. Position 1 includes
		// the list's header, so it is the first card.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.item_my_member_card_tv_get).performClick();
		assertEquals("M2", sent("getOneMemberCard", "id"));
		// Taking a card opens its detail as a held card and closes the can-have list.
		started(canGet);
		MemberCardDetailActivity card = next(canGet);
		assertEquals("M2", card.getIntent().getStringExtra("id"));
		assertEquals("1", card.getIntent().getStringExtra("who"));
		assertTrue(canGet.isFinishing());
		// my cards load again
		awaitRequest("getMyMemberCardList");
	}

	@Test
	public void aCardThatCanNoLongerBeHadClosesItsDetail() throws Exception {
		login("U1", "C1");
		// my cards that do not come (no answer)
		Robolectric.buildActivity(MyMemberCardListActivity.class).setup();
		waitForToast("网络不给力");
		reply("getMemberCardDetail", ok("\"memberUserInfo\":{},\"memberLevelInfo\":{\"levelName\":\"普通会员\",\"shopName\":\"街角面包房\"}"));
		// who 2 opens the detail of a card not yet held, which shows the take button used below.
		Intent intent = new Intent(context(), MemberCardDetailActivity.class).putExtra("id", "M2").putExtra("who", "2");
		MemberCardDetailActivity card = Robolectric.buildActivity(MemberCardDetailActivity.class, intent).setup().get();
		waitForText(card.getWindow().getDecorView(), "街角面包房");
		// Swaps the result code inside the refusal body. With this code the detail shows the
		// message in a dialog and finishes once it is confirmed, while the default code used
		// further down only toasts.
		reply("getOneMemberCard", refused("会员卡已领完").replace("999999", "888888"));
		allowClick();
		card.findViewById(R.id.member_card_detail_ll_get).performClick();
		dialogWith("会员卡已领完").findViewById(R.id.dialog_info_btn_ok).performClick();
		// Runs the main looper's queued work, so whatever the OK tap scheduled happens before the
		// finishing check.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(card.isFinishing());

		// any other refusal is only told
		card = Robolectric.buildActivity(MemberCardDetailActivity.class, intent).setup().get();
		// A fresh detail is built because the previous one is finishing.
		reply("getOneMemberCard", refused("请稍后再试"));
		allowClick();
		card.findViewById(R.id.member_card_detail_ll_get).performClick();
		waitForToast("请稍后再试");
		// After an ordinary refusal the detail stays open.
		assertEquals(false, card.isFinishing());
	}

	@Test
	public void theMemberCentreShowsScoresLevelsAndRules() throws Exception {
		login("U1", "C1");
		// These paths return the object or array directly, without an ok envelope.
		reply(CENTER + "/userScore/U1", "{\"totalScore\":\"1200\",\"consumedScore\":\"300\",\"levelLogos\":[\"/l1.png\",\"/l2.png\"]}");
		reply(CENTER + "/scoreRecord", "[{\"ruleDetail\":\"每日签到\",\"gainTime\":\"2026-12-15\",\"gainScore\":\"5\"}]");
		reply(CENTER + "/scoreLevel", "[{\"horizonScore\":\"500\",\"logo\":\"/l1.png\"}]");
		reply(CENTER + "/scoreRule", "[{\"ruleDetail\":\"购物返积分\",\"frequency\":\"1\",\"stepScore\":\"10\"}]");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.main_fragment_linearlayout_self).performClick();
		// The level row on the me tab opens the member centre.
		main.findViewById(R.id.fragment_member_center_ll_level).performClick();
		MemberCenterActivity center = next(main);
		// The total score comes from totalScore.
		waitForText(center.findViewById(R.id.member_center_tv_num), "1200");

		center.findViewById(R.id.member_center_tv_num).performClick();
		MemberNumActivity scores = next(center);
		waitForText(scores.getWindow().getDecorView(), "每日签到");
		// consumedScore, 300, goes to the right-hand label.
		waitForText(scores.findViewById(R.id.member_num_tv_right), "300");
		// The record query filters on the user through _filter, as userNo|U1 with the bar
		// percent-encoded as %7C.
		assertTrue(awaitRequest(CENTER + "/scoreRecord").getPath().contains("_filter=userNo%7CU1"));

		center.findViewById(R.id.member_center_ll_level_out).performClick();
		MemberLevelActivity level = next(center);
		// horizonScore 500 is shown with the score unit appended.
		waitForText(level.getWindow().getDecorView(), "500积分");
		level.findViewById(R.id.member_level_tv_top).performClick();
		MemberNumListActivity rules = next(level);
		// The rules list shows each rule's ruleDetail.
		waitForText(rules.getWindow().getDecorView(), "购物返积分");
	}

	@Test
	public void upgradesToACommunityMemberByInviteCodeFromTheHomePage() throws Exception {
		login("U1", "C1");
		// Set before the main screen is built. With this realType, the home link leads to the
		// not-a-member dialog.
		context().getSharedPreferences("user_info", 0).edit().putString("realType", "2").commit();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		WebView page = (WebView) main.findViewById(R.id.baseWebView);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "linkhotarea://7");
		dialogWith("您不是这个社区的会员哦").findViewById(R.id.dialog_info_btn_ok).performClick();
		SheQuVipUpgradeActivity upgrade = next(main);
		upgrade.findViewById(R.id.inviteCodeBtn).performClick();
		// Until the agreement box is ticked, the button only warns.
		waitForToast("请先阅读《示例社区相关使用协议》");
		((CheckBox) upgrade.findViewById(R.id.shequ_cb_true_or_false)).setChecked(true);
		upgrade.findViewById(R.id.inviteCodeBtn).performClick();
		final SheQuVipUpgradeDetailActivity detail = next(upgrade);
		EditText code = (EditText) detail.findViewById(R.id.editText);
		code.setText("12345");
		// Five characters leave confirm disabled; the six typed next enable it.
		assertEquals(false, detail.findViewById(R.id.ensureBtn).isEnabled());

		// the property asks for the phone left with it too
		reply("upgradeCommunity", refused("继续验证"));
		// With the refusal message set above, the screen keeps the invite code and reuses the same
		// field for a phone number, as the hint check shows.
		code.setText("123456");
		detail.findViewById(R.id.ensureBtn).performClick();
		assertEquals("123456", sent("upgradeCommunity", "inviteCode"));
		// The current community, C1, is sent along with the invite code.
		assertEquals("C1", sent("upgradeCommunity", "commNo"));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The field is looked up again on each poll. The changed hint is the only sign
				// that the second step has started.
				return "请输入物业处预留手机号".equals(String.valueOf(((EditText) detail.findViewById(R.id.editText)).getHint()));
			}
		});
		reply("userRegisterCheckOtherInfo", ok(""));
		reply("upgradeCommunity", ok("\"comm\":{\"commNo\":\"C2\",\"commName\":\"幸福家园\"}"));
		code.setText("13800138000");
		detail.findViewById(R.id.ensureBtn).performClick();
		// The second step sends the phone number as authCode and the earlier invite code as
		// requestCode.
		assertEquals("13800138000", sent("userRegisterCheckOtherInfo", "authCode"));
		assertEquals("123456", sent("userRegisterCheckOtherInfo", "requestCode"));
		started(detail);
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// The community from the answer is appended to commNos and made current, and userType
		// becomes 3.
		assertEquals("C1,C2", Utils.getCfg(context(), "user_info", "commNos"));
		assertEquals("C2", Utils.getCfg(context(), "user_info", "commNo"));
		assertEquals("3", Utils.getCfg(context(), "user_info", "userType"));
	}

	@Test
	public void joinsAGroupWithItsInviteCode() throws Exception {
		login("U1", "G1");
		// userType 4 is stored before joining; the end state must match it.
		context().getSharedPreferences("user_info", 0).edit().putString("userType", "4").commit();
		reply("getCommListByCityName", ok("\"dataList\":[{\"commNo\":\"G1\",\"commName\":\"跑步群\",\"tenementMobile\":\"0531-1234\"}]"));
		// With this answer the screen shows its bottom entry area, which the wait below depends
		// on.
		reply("checkAddCommunityType", ok("\"type\":{\"ownerAuth\":\"0\",\"reqCodeAuth\":\"1\"}"));
		final SheQunVipUpgradeDetailActivity join = Robolectric.buildActivity(SheQunVipUpgradeDetailActivity.class).setup().get();
		// The type check is made for the current community, G1, as soon as the screen is built.
		assertEquals("G1", sent("checkAddCommunityType", "commNo"));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return join.findViewById(R.id.ll_bottom).isShown();
			}
		});
		// tenementMobile from the city list entry with the same commNo is displayed.
		assertTrue(texts(join.getWindow().getDecorView()).contains("0531-1234"));
		((EditText) join.findViewById(R.id.invite_edit)).setText("654321");
		assertTrue(join.findViewById(R.id.ensureBtn).isEnabled());
		// The refusal is only toasted, so the same screen can send again.
		reply("upgradeCommunitySheQun", refused("邀请码错误"));
		join.findViewById(R.id.ensureBtn).performClick();
		waitForToast("邀请码错误");
		reply("upgradeCommunitySheQun", ok(""));
		// Cleared so the invite code read next comes from the accepted request, not the refused
		// one.
		requests.clear();
		join.findViewById(R.id.ensureBtn).performClick();
		assertEquals("654321", sent("upgradeCommunitySheQun", "inviteCode"));
		started(join);
		assertEquals("4", Utils.getCfg(context(), "user_info", "userType"));
		// commName is taken from the matching getCommListByCityName entry.
		assertEquals("跑步群", Utils.getCfg(context(), "user_info", "commName"));
	}

	@Test
	public void theVipIntroductionLeadsAPlainUserToJoin() throws Exception {
		login("U1", "C1");
		context().getSharedPreferences("user_info", 0).edit().putString("realType", "2").commit();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.main_fragment_linearlayout_self).performClick();
		main.findViewById(R.id.my_frg_iv_ivp).performClick();
		IntroduceVIPActivity vip = next(main);
		WebView page = ((com.zalneno.community.widget.MyWebView) vip.findViewById(R.id.webView)).getBaseWebView();
		// The introduction loads the user agreement page from the resources path.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/resources/userDeal/userDeal.jsp"));
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "linkregister://");
		Intent opened = shadowOf(vip).getNextStartedActivity();
		// The register link opens room selection, with who set to vip.
		assertEquals(AddRoomSelectActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("vip", opened.getStringExtra("who"));
	}
}
