/*
 * Drives the invite flow of a logged-in community member through its screens. inviteScreen logs
 * in, sets the answers for the house check and the invite count, opens the me tab and taps the
 * invite row, and each test starts from the screen it returns. One test walks the send screen's
 * checks in order before the invite goes out, one shows a refused invite leaving the screen open,
 * and one opens the invited-users list and the reward rules.
 */
package com.zalneno.community;

import static com.zalneno.community.NeighborTest.clickInDialog;
import static com.zalneno.community.NeighborTest.decor;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.community.common.Utils;
import com.zalneno.community.myinvite.InviteRewardRuleActivity;
import com.zalneno.community.myinvite.MyInviteListActivity;

import org.junit.Test;

/**
 * Inviting neighbours, from the me tab's invite row (the image code as AccountTest serves it).
 */
public class InviteTest extends AccountTest {

	/** The invite screen of a member of community C1, who has invited two users. */
	static InviteActivity inviteScreen() throws Exception {
		login("U1", "C1");
		Utils.setCfg(context(), "user_info", "permissions", "0");
		reply("checkHouseAuth", ok(""));
		// The totalRows of 2 is what the wait below finds in the screen's text, so the returned
		// screen has its count already loaded.
		reply("getMyInviteCount", ok("\"page\":{\"totalRows\":\"2\"}"));
		MainFragmentActivity main = main(R.id.main_fragment_linearlayout_self);
		click(main.findViewById(R.id.individual_layout_invite));
		InviteActivity invite = opened(main);
		waitForText(decor(invite), "已有2位用户通过您的邀请加入了平台");
		return invite;
	}

	@Test
	public void invitesANeighbourByPhone() throws Exception {
		InviteActivity invite = inviteScreen();
		click(invite, R.id.invite_btn_invite_member);
		SendInviteActivity send = opened(invite);
		imageCode(send, R.id.ll_img_code_iv_loading);
		// Each tap with a field still missing stops at one check and shows its toast, so the steps
		// follow the screen's order of checks: relation, then phone number, then its format, then
		// the image code.
		click(send, R.id.sendInvite_btn_sendCode);
		waitForToast("请选择关系");
		click(send, R.id.sendInvite_relativelayout);
		clickInDialog(R.id.dialog_btn_ok);
		// Whatever relation the dialog's OK picks is read back here, so the request check below
		// can match it without knowing which one the dialog chose.
		String relation = ((TextView) send.findViewById(R.id.sendInvite_tv_relation)).getText().toString();
		assertTrue(relation.length() > 0);
		click(send, R.id.sendInvite_btn_sendCode);
		waitForToast("请输入手机号码");
		type(send, R.id.sendInvite_et_num, "12345");
		click(send, R.id.sendInvite_btn_sendCode);
		waitForToast("手机号格式错误");
		// The number is typed with the +86 prefix, yet the sent body carries 13800000002, so the
		// prefix is removed before sending.
		type(send, R.id.sendInvite_et_num, "+8613800000002");
		click(send, R.id.sendInvite_btn_sendCode);
		waitForToast("请按照图片输入字母或数字");
		type(send, R.id.ll_img_code_et_code, "AB12");
		// The answer is set before the tap so the request that tap sends gets it.
		reply("inviteMember", ok(""));
		click(send, R.id.sendInvite_btn_sendCode);
		String sent = body(awaitRequest("inviteMember"));
		// The image code typed as AB12 arrives in ccode as A-B-1-2, sent together with the image's
		// TMPUUID.
		assertTrue(sent, sent.contains("\"mobile\":\"13800000002\"") && sent.contains("\"ccode\":\"A-B-1-2\"")
				&& sent.contains("\"tmpuuid\":\"" + TMPUUID + "\"") && sent.contains("\"relation\":\"" + relation + "\""));
		dialogWith("邀请成员成功");
		clickInDialog(R.id.dialog_info_btn_ok);
		closes(send);
	}

	@Test
	public void aRefusedInviteIsShown() throws Exception {
		InviteActivity invite = inviteScreen();
		click(invite, R.id.invite_btn_invite_member);
		SendInviteActivity send = opened(invite);
		imageCode(send, R.id.ll_img_code_iv_loading);
		click(send, R.id.sendInvite_relativelayout);
		clickInDialog(R.id.dialog_btn_ok);
		type(send, R.id.sendInvite_et_num, "13800000002");
		type(send, R.id.ll_img_code_et_code, "AB12");
		reply("inviteMember", refused("该用户已是成员"));
		click(send, R.id.sendInvite_btn_sendCode);
		waitForToast("该用户已是成员");
		// After the refusal the send screen stays open, so the user can change the number and send
		// again.
		assertTrue(!send.isFinishing());
	}

	@Test
	public void listsTheInvitedUsersAndTheRewardRules() throws Exception {
		InviteActivity invite = inviteScreen();
		reply("getMyInviteList", ok("\"dataList\":[{\"nickName\":\"小李\",\"createTime\":\"2026-12-10 10:00:00\"}]"));
		click(invite, R.id.invite_tv_invite_count);
		MyInviteListActivity list = opened(invite);
		waitForText(list.findViewById(R.id.my_invite_list_xlv_list), "小李");
		// The count line comes from the totalRows of 2 answered in inviteScreen, not from the one
		// row in this list.
		waitForText(list.findViewById(R.id.my_invite_list_tv_count), "您已成功邀请2位用户加入平台，感谢您的参与！");

		// greaterThen 1.00 and lessThen 5.00 show as the range 1—5, and valType 0 with value 10
		// shows as a reward of 10 yuan for each user.
		reply("getRewardRuleList", ok("\"dataList\":[{\"startDate\":\"2026-12-01\",\"endDate\":\"2026-12-31\","
				+ "\"greaterThen\":\"1.00\",\"lessThen\":\"5.00\",\"valType\":\"0\",\"value\":\"10\"}]"));
		click(invite, R.id.invite_tv_i_want_to_know);
		InviteRewardRuleActivity rules = opened(invite);
		ListView rows = (ListView) rules.findViewById(R.id.reward_rule_lv_list);
		waitForText(rows, "每位用户*10元");
		assertTrue(texts(rows).contains("邀请1—5用户加入平台"));
	}
}
