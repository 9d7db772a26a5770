/*
 * Tests adding, choosing and deleting a user's rooms and communities against the scripted server
 * replies. Screens are chained by clicking, taking each started activity with next, and feeding
 * each finished child's result to its parent with returnResult, because Robolectric does not
 * deliver activity results by itself. open builds a set-up activity from key and value extras, and
 * row lays a list out before fetching a child. The tests check request bodies, toasts, dialogs and
 * the user_info settings the screens write: the default community, the user types and the list of
 * community numbers.
 */
package com.zalneno.community;

import static com.zalneno.community.CommunityTest.COMMS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.zalneno.community.common.Utils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * A user's rooms and communities: adding one by room (with or without invite code) or by
 * joining a group, choosing the default one and deleting one.
 */
public class CommunityRoomTest extends ServerTest {

	/**
	 * Two entries: the default room H1 in C1 with floor, unit, floorNum and room fields, and a
	 * typeNo 2 community C3 with an empty houseNo and no room fields.
	 */
	static final String ROOMS = ok("\"room\":{\"houseIsOpen\":\"1\"},\"dataList\":[{\"houseNo\":\"H1\",\"commNo\":\"C1\",\"commName\":\"阳光小区\",\"typeNo\":\"1\","
			+ "\"isDefault\":\"1\",\"floorNo\":\"3\",\"unitNo\":\"2\",\"floorNum\":\"5\",\"roomNo\":\"501\"},"
			+ "{\"houseNo\":\"\",\"commNo\":\"C3\",\"commName\":\"书友会\",\"typeNo\":\"2\",\"isDefault\":\"0\"}]");

	/** Hands the finished child's result back to the activity that started it. */
	static void returnResult(Activity child, Activity parent) {
		ShadowActivity shadow = shadowOf(child);
		// A child that has not finished has set no final result, so the hand-over fails early
		// instead.
		assertTrue(child.isFinishing());
		// The parent finds the request code by the child's starting intent, which is why that
		// intent is passed with the result.
		shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
	}

	static <T extends Activity> T open(Class<T> cls, String... extras) {
		Intent intent = new Intent(context(), cls);
		// Extras must come in key-then-value pairs; for example "commNo", "C2" puts commNo=C2.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static View row(ListView list, int position) {
		// Rows exist as children only after populateItems, and position counts among those
		// laid-out children.
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	@Test
	public void addsARoomOfACommunityWithoutInviteCode() throws Exception {
		login("U1", "C1");
		reply("getUserRoomList", ok("\"dataList\":[]"));
		reply("getCommListByCityName", COMMS);
		Intent intent = new Intent(context(), ModifyDefalutRoomActivity.class).putExtra("whoOpen", "1");
		ActivityController<ModifyDefalutRoomActivity> rooms = Robolectric.buildActivity(ModifyDefalutRoomActivity.class, intent).setup();
		rooms.get().findViewById(R.id.act_room_tv_add).performClick();
		AddRoomSelectActivity select = next(rooms.get());
		ListView list = (ListView) select.findViewById(R.id.add_room_lv_comm);
		waitForText(list, "书友会");
		// Item 1 of the community list is C2, as the commNo extra checked next confirms.
		shadowOf(list).performItemClick(1);
		AddRoomTypeActivity type = next(select);
		assertEquals("C2", type.getIntent().getStringExtra("commNo"));
		waitForText(type.findViewById(R.id.tv_tip), "053188880000");
		type.findViewById(R.id.noInviteCodeBtn).performClick();
		AddRoomAddActivity add = next(type);
		View submit = add.findViewById(R.id.host_auth_btn_submit);
		// Submitting with nothing filled in only shows the mobile prompt.
		submit.performClick();
		waitForToast("请输入手机号码");
		((EditText) add.findViewById(R.id.host_auth_edit_mobile)).setText("1381234567");
		// A ten-digit mobile keeps submit disabled; the eleven-digit mobile together with an ID
		// number enables it.
		assertFalse(submit.isEnabled());
		((EditText) add.findViewById(R.id.host_auth_edit_mobile)).setText("13812345678");
		((EditText) add.findViewById(R.id.host_auth_edit_id_card)).setText("370102199001011234");
		assertTrue(submit.isEnabled());

		reply("userAddRoom", ok("\"user\":{\"userType\":\"3\",\"realType\":\"3\"}"));
		submit.performClick();
		String sent = body(awaitRequest("userAddRoom"));
		// The body carries the typed mobile and ID number, community C2, and a houseNo that is
		// empty in this flow.
		assertTrue(sent, sent.contains("\"mobile\":\"13812345678\"") && sent.contains("\"idNumber\":\"370102199001011234\"")
				&& sent.contains("\"commNo\":\"C2\"") && sent.contains("\"houseNo\":\"\""));
		waitUntil(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// Results go up the chain by hand, add to type and then type to select, in the order the
		// screens finish.
		returnResult(add, type);
		returnResult(type, select);

		// Cleared so the later wait sees only the room list reload.
		requests.clear();
		reply("getUserRoomList", ok("\"dataList\":[{\"houseNo\":\"H2\",\"commNo\":\"C2\",\"commName\":\"绿地新城\",\"typeNo\":\"1\",\"isDefault\":\"0\","
				+ "\"floorNo\":\"1\",\"unitNo\":\"1\",\"floorNum\":\"2\",\"roomNo\":\"202\"}]"));
		// Pausing and resuming the room screen makes it ask for the list again; the room is shown
		// as floorNo, unitNo, floorNum and roomNo joined by dashes, so 1, 1, 2 and 202 give
		// 1—1—2—202.
		rooms.pause().resume();
		waitForText(rooms.get().findViewById(R.id.act_room_lv_list), "1—1—2—202");
	}

	@Test
	public void addsARoomWithAnInviteCodeAfterTheAgreement() throws Exception {
		login("U1", "C1");
		Utils.setCfg(context(), "user_info", "realType", "2");
		reply("getCommListByCityName", COMMS);
		AddRoomTypeActivity type = open(AddRoomTypeActivity.class, "commNo", "C2", "typeNo", "1");
		type.findViewById(R.id.inviteCodeBtn).performClick();
		waitForToast("请先阅读《齐鲁e家亲相关使用协议》");
		// Without the agreement box ticked, the click only shows a toast and starts nothing.
		assertEquals(null, shadowOf(type).getNextStartedActivity());
		((CheckBox) type.findViewById(R.id.shequ_cb_true_or_false)).setChecked(true);
		type.findViewById(R.id.inviteCodeBtn).performClick();
		AddRoomInputInviteCodeActivity code = next(type);
		((EditText) code.findViewById(R.id.input_invite_code_edit_code)).setText("AB12C9");
		reply("addRoomCheckInviteCode", ok("\"user\":{\"userType\":\"3\",\"realType\":\"3\"}"));
		code.findViewById(R.id.input_invite_code_btn_submit).performClick();
		String sent = body(awaitRequest("addRoomCheckInviteCode"));
		assertTrue(sent, sent.contains("\"inviteCode\":\"AB12C9\"") && sent.contains("\"commNo\":\"C2\""));
		waitUntil(code::isFinishing);
		// The reply's realType 3 replaces the 2 stored before the screen opened, as
		// getOriginalUserType shows.
		assertEquals("3", Utils.getOriginalUserType(context()));
		returnResult(code, type);
		// Once given the code screen's result, the type screen finishes with RESULT_OK itself.
		assertEquals(Activity.RESULT_OK, shadowOf(type).getResultCode());
	}

	@Test
	public void theInviteCodeScreenRefusesBadCodesAndHandsOverToTheOwnerCheck() throws Exception {
		login("U1", "C1");
		AddRoomInputInviteCodeActivity code = open(AddRoomInputInviteCodeActivity.class, "commNo", "C2");
		EditText field = (EditText) code.findViewById(R.id.input_invite_code_edit_code);
		View submit = code.findViewById(R.id.input_invite_code_btn_submit);
		submit.performClick();
		waitForToast("请输入邀请码");
		field.setText("AB12");
		submit.performClick();
		waitForToast("邀请码长度不正确");
		// Empty and four-character codes are rejected on the device without any request; the
		// six-character AB12C9 gets through.
		assertTrue(requests.isEmpty());

		field.setText("AB12C9");
		reply("addRoomCheckInviteCode", refused("邀请码已失效"));
		submit.performClick();
		waitForToast("邀请码已失效");
		// A refusal whose message is 继续验证 is not shown as an error; instead it starts the owner
		// check screen for the same community.
		reply("addRoomCheckInviteCode", refused("继续验证"));
		submit.performClick();
		started(code);
		AddRoomAddActivity add = next(code);
		assertEquals("C2", add.getIntent().getStringExtra("commNo"));
	}

	@Test
	public void joinsAGroupThatAsksForTheMembersName() throws Exception {
		login("U1", "C1");
		reply("getCommListByCityName", COMMS);
		reply("checkAddCommunityType", ok("\"type\":{\"ownerAuth\":\"1\",\"authMsg\":\"请输入您的真实姓名\",\"reqCodeAuth\":\"0\"}"));
		AddRoomSelectActivity select = open(AddRoomSelectActivity.class);
		ListView list = (ListView) select.findViewById(R.id.add_room_lv_comm);
		waitForText(list, "书友会");
		// Item 2 of the list is the C3 group, as the commNo in the check request shows.
		shadowOf(list).performItemClick(2);
		AddCommunityCheckActivity check = next(select);
		assertTrue(body(awaitRequest("checkAddCommunityType")).contains("\"commNo\":\"C3\""));
		final EditText name = (EditText) check.findViewById(R.id.add_comm_check_et_info);
		// The reply's authMsg becomes the hint of the input field, so waiting on the hint waits
		// for the reply.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "请输入您的真实姓名".equals(String.valueOf(name.getHint()));
			}
		});
		assertEquals(View.GONE, check.findViewById(R.id.ll_bottom).getVisibility());
		waitForText(check.findViewById(R.id.tv_tip), "053266660000");
		name.setText("赵六");

		reply("addCommunityCheck", refused("信息不符"));
		allowClick();
		check.findViewById(R.id.add_comm_check_btn_ok).performClick();
		waitForToast("信息不符");
		reply("addCommunityCheck", ok("\"user\":{\"userType\":\"4\",\"realType\":\"4\"}"));
		allowClick();
		check.findViewById(R.id.add_comm_check_btn_ok).performClick();
		waitUntil(check::isFinishing);
		// The typed name is sent as authInfo.
		assertTrue(body(awaitRequest("addCommunityCheck")).contains("\"authInfo\":\"赵六\""));
		// The reply's userType 4 becomes the stored user type.
		assertEquals("4", Utils.getUserType(context()));
		returnResult(check, select);
		// The select screen finishes as soon as it receives the check screen's result.
		assertTrue(select.isFinishing());
	}

	@Test
	public void choosesAnotherDefaultCommunityAndDeletesARoom() throws Exception {
		login("U1", "C1");
		reply("getUserRoomList", ROOMS);
		ModifyDefalutRoomActivity rooms = open(ModifyDefalutRoomActivity.class, "whoOpen", "1");
		ListView list = (ListView) rooms.findViewById(R.id.act_room_lv_list);
		waitForText(list, "3—2—5—501");
		// commNos lists the communities of the room list in order, C1 then C3.
		assertEquals("C1,C3", Utils.getCfg(context(), "user_info", "commNos"));
		CheckBox first = (CheckBox) row(list, 0).findViewById(R.id.item_room_cb_left);
		assertTrue(first.isChecked());
		((CheckBox) row(list, 1).findViewById(R.id.item_room_cb_left)).setChecked(true);
		assertFalse(first.isChecked());
		rooms.findViewById(R.id.act_room_btn_select).performClick();
		reply("setUserDefalutRoom", ok("\"user\":{\"userType\":\"4\",\"realType\":\"3\"}"));
		allowClick();
		rooms.findViewById(R.id.act_room_btn_ok).performClick();
		String sent = body(awaitRequest("setUserDefalutRoom"));
		assertTrue(sent, sent.contains("\"commNo\":\"C3\"") && sent.contains("\"houseIsOpen\":\"0\"") && sent.contains("\"operType\":\"write\""));
		waitUntil(rooms::isFinishing);
		// For a community without a room, the roomInfo result is just the community's name.
		assertEquals("书友会", shadowOf(rooms).getResultIntent().getStringExtra("roomInfo"));
		// The chosen C3 becomes the stored community, and the reply's userType 4 the stored user
		// type.
		assertEquals("C3", Utils.getCommNo(context()));
		assertEquals("4", Utils.getUserType(context()));

		requests.clear();
		rooms = open(ModifyDefalutRoomActivity.class, "whoOpen", "1");
		list = (ListView) rooms.findViewById(R.id.act_room_lv_list);
		waitForText(list, "书友会");
		// A refused delete shows the server's message as a toast and leaves the list unchanged.
		reply("deleteUserRoom", refused("默认房间不能删除"));
		allowClick();
		row(list, 0).findViewById(R.id.item_room_btn_del).performClick();
		waitForToast("默认房间不能删除");
		reply("deleteUserRoom", ok("\"user\":{\"userType\":\"4\",\"realType\":\"4\"}"));
		// The new list reply is queued before the delete succeeds, because a successful delete
		// reloads the list.
		reply("getUserRoomList", ok("\"dataList\":[{\"houseNo\":\"\",\"commNo\":\"C3\",\"commName\":\"书友会\",\"typeNo\":\"2\",\"isDefault\":\"1\"}]"));
		allowClick();
		row(list, 0).findViewById(R.id.item_room_btn_del).performClick();
		String deleted = body(awaitRequest("deleteUserRoom"));
		// Row 0 is the H1 room of C1, and both numbers go in the delete body.
		assertTrue(deleted, deleted.contains("\"houseNo\":\"H1\"") && deleted.contains("\"commNo\":\"C1\""));
		final ListView shown = list;
		// Waits for the reload: C1's community is gone and C3 remains.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !texts(shown).contains("阳光小区") && texts(shown).contains("书友会");
			}
		});
		assertEquals("C3", Utils.getCfg(context(), "user_info", "commNos"));
	}

	@Test
	public void aUserJustLoggedInMustChooseACommunityBeforeTheMainScreen() throws Exception {
		login("U1", "0");
		Utils.setCfg(context(), "user_info", "userType", "0");
		Utils.setCfg(context(), "user_info", "realType", "0");
		reply("getUserRoomList", ok("\"dataList\":[{\"houseNo\":\"\",\"commNo\":\"C3\",\"commName\":\"书友会\",\"typeNo\":\"2\",\"isDefault\":\"0\"}]"));
		// Opened with whoOpen 0, unlike the 1 used when opening the room screen in the other
		// tests.
		ModifyDefalutRoomActivity rooms = open(ModifyDefalutRoomActivity.class, "whoOpen", "0");
		ListView list = (ListView) rooms.findViewById(R.id.act_room_lv_list);
		waitForText(list, "书友会");
		allowClick();
		rooms.findViewById(R.id.act_room_btn_ok).performClick();
		// Confirming with nothing checked only opens a prompt dialog.
		dialogWith("请选择社区/社群").findViewById(R.id.dialog_info_btn_ok).performClick();
		// Back is not honoured here, so a user who has not chosen a community cannot leave the
		// screen.
		rooms.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertFalse(rooms.isFinishing());

		((CheckBox) row(list, 0).findViewById(R.id.item_room_cb_left)).setChecked(true);
		reply("setUserDefalutRoom", ok("\"user\":{\"userType\":\"4\",\"realType\":\"0\"}"));
		allowClick();
		rooms.findViewById(R.id.act_room_btn_ok).performClick();
		dialogWith("我的社区/社群中进行切换").findViewById(R.id.dialog_info_btn_ok).performClick();
		// Once a community is chosen, the screen goes on to MainFragmentActivity instead of
		// returning a result.
		assertEquals(MainFragmentActivity.class.getName(), started(rooms).getComponent().getClassName());
		assertEquals("C3", Utils.getCommNo(context()));
	}

	@Test
	public void aRoomChangeRecheckThatFailsOffersToStartOver() throws Exception {
		login("U1", "C1");
		reply("getCommListByCityName", COMMS);
		// The houseNo and who=service extras mark a recheck of an existing room; who is passed on
		// to the add screen.
		AddRoomTypeActivity type = open(AddRoomTypeActivity.class, "commNo", "C1", "houseNo", "H1", "who", "service");
		type.findViewById(R.id.noInviteCodeBtn).performClick();
		AddRoomAddActivity add = next(type);
		assertEquals("service", add.getIntent().getStringExtra("who"));
		((EditText) add.findViewById(R.id.host_auth_edit_mobile)).setText("13812345678");
		reply("userAddRoom", refused("验证失败"));
		add.findViewById(R.id.host_auth_btn_submit).performClick();
		assertTrue(body(awaitRequest("userAddRoom")).contains("\"houseNo\":\"H1\""));
		// In this mode a refused add opens a dialog rather than a toast.
		Dialog failed = dialogWith("您的验证信息有误");
		// Android 8 and later refuse system-alert windows to apps: the screen's own window it is.
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, failed.getWindow().getAttributes().type);
		// OK starts the type screen again for the same house and finishes the add screen.
		failed.findViewById(R.id.dialog_info_btn_ok).performClick();
		Intent again = shadowOf(add).getNextStartedActivity();
		assertEquals(AddRoomTypeActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("H1", again.getStringExtra("houseNo"));
		assertTrue(add.isFinishing());

		AddRoomInputInviteCodeActivity code = open(AddRoomInputInviteCodeActivity.class, "commNo", "C1", "houseNo", "H1", "who", "service");
		((EditText) code.findViewById(R.id.input_invite_code_edit_code)).setText("AB12C9");
		reply("addRoomCheckInviteCode", refused("邀请码错误"));
		code.findViewById(R.id.input_invite_code_btn_submit).performClick();
		failed = dialogWith("您的验证信息有误");
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, failed.getWindow().getAttributes().type);
		// Cancel in the code screen's failure dialog goes to the main screen.
		failed.findViewById(R.id.dialog_info_btn_cancel).performClick();
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());
		requests.clear();
		// A passed code in this mode goes on to set the room as default, so both replies are
		// queued before the submit.
		reply("addRoomCheckInviteCode", ok(""));
		reply("setUserDefalutRoom", ok("\"user\":{\"userType\":\"3\",\"realType\":\"3\"}"));
		code.findViewById(R.id.input_invite_code_btn_submit).performClick();
		String sent = body(awaitRequest("setUserDefalutRoom"));
		assertTrue(sent, sent.contains("\"houseNo\":\"H1\"") && sent.contains("\"operType\":\"write\""));
		assertEquals(MainFragmentActivity.class.getName(), started(code).getComponent().getClassName());
		assertEquals("C1,C1", Utils.getCfg(context(), "user_info", "commNos"));
	}
}
