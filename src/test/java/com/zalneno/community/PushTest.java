/*
 * Checks how pushes are handled: push imitates JPush's broadcast, then builds and starts MyService
 * from the Intent the receiver started. Each case checks what the service stored in user_info,
 * which notification it posted, and which dialog or screen followed. inFront lists the main screen
 * as the top task so the service treats the app as open; without it, pushes are handled as in the
 * background. The last two tests create BgService and AlwaysRunService directly and read their
 * service_state of "0" while running and "1" after destroy.
 */
package com.zalneno.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zalneno.community.common.Utils;
import com.zalneno.community.service.AlwaysRunService;
import com.zalneno.community.service.BgService;
import com.zalneno.community.service.MyService;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A push reaches the app as JPush's broadcast to castreceiver/JPushReceiver, which starts
 * MyService with it; the service routes it by its type code. With no task of the app listed (the
 * test device's default) the app counts as closed or in the background.
 */
public class PushTest extends ServerTest {

	/** Sends the push as JPush broadcasts it and runs the service the receiver starts (none: null). */
	static MyService push(String type, String text, String json) {
		// Clearing first means getNextStartedService returns this push's start and not one left by
		// an earlier push.
		shadowOf((Application) context()).clearStartedServices();
		context().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.zalneno.community")
				.putExtra(JPushInterface.EXTRA_TITLE, type).putExtra(JPushInterface.EXTRA_MESSAGE, text)
				.putExtra(JPushInterface.EXTRA_EXTRA, json));
		// Idling the main looper delivers the broadcast to the receiver.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf((Application) context()).getNextStartedService();
		// startCommand runs with flags 0 and start id 1. The method returns null when the receiver
		// started nothing, as when logged out.
		return started == null ? null
				: Robolectric.buildService(MyService.class, started).create().startCommand(0, 1).get();
	}

	static Notification shown() {
		// Notifications are read at id 0; the result is null when none has been posted there.
		return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	/** The app in front, as the system's task list tells MyService. */
	static MainFragmentActivity inFront() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = main.getComponentName();
		// One task whose top activity is the main screen is all the service is shown.
		shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		return main;
	}

	@Test
	public void aChatMessageInTheBackgroundNotifiesAndOpensTheChat() throws Exception {
		login("U1", "C1");
		// The message goes from U2 to the logged-in U1.
		push("m006", "", "{\"senderId\":\"U2\",\"receiverId\":\"U1\",\"nickName\":\"王阿姨\",\"content\":\"你好\",\"contentType\":\"1\"}");
		assertEquals("1", Utils.getCfg(context(), "user_info", "show_msg_red_flag"));
		Notification note = shown();
		assertEquals("您有新的私信消息", note.tickerText.toString());
		Intent opened = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
		// The notification's Intent opens the chat with the sender's nickname, and the history
		// request asks for U2's messages.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
		assertEquals("王阿姨", ((TextView) chat.findViewById(R.id.chat_text_friendName)).getText().toString());
		String asked = body(awaitRequest("getP2pMsgs"));
		assertTrue(asked, asked.contains("\"U2\""));
	}

	@Test
	public void pushesAreDroppedLoggedOutAndFollowTheSwitches() {
		// Logged out, the receiver starts no service.
		assertNull(push("m006", "", "{\"senderId\":\"U2\",\"nickName\":\"王阿姨\"}"));
		login("U1", "C1");
		// A message whose sender is the user sets no red flag and posts nothing.
		push("m006", "", "{\"senderId\":\"U1\",\"nickName\":\"我\"}");
		assertNull(Utils.getCfg(context(), "user_info", "show_msg_red_flag"));
		assertNull(shown());
		// With personMsgSwitch "0", the red flag is still set but no notification appears.
		Utils.setCfg(context(), "UserSettingsSwitch", "personMsgSwitch", "0");
		push("m006", "", "{\"senderId\":\"U2\",\"nickName\":\"王阿姨\"}");
		assertEquals("1", Utils.getCfg(context(), "user_info", "show_msg_red_flag"));
		assertNull(shown());
		// a body that is not JSON is skipped
		push("m006", "", "not json");
		assertNull(shown());
	}

	@Test
	public void aCommentMarksTheMessagesWhenTheAppIsClosedAndOnTheMainScreen() {
		login("U1", "C1");
		// A comment push naming the user's own number is ignored; one naming U2 sets the red flag.
		push("m007", "", "{\"userNo\":\"U1\"}");
		assertNull(Utils.getCfg(context(), "user_info", "show_msg_red_flag"));
		push("m007", "", "{\"userNo\":\"U2\"}");
		assertEquals("1", Utils.getCfg(context(), "user_info", "show_msg_red_flag"));
		// The flag is reset so the red dot's later visibility can only come from the push.
		Utils.setCfg(context(), "user_info", "show_msg_red_flag", "0");
		MainFragmentActivity main = inFront();
		main.findViewById(R.id.main_fragment_linearlayout_self).performClick();
		assertEquals(android.view.View.GONE, main.findViewById(R.id.my_frg_iv_red_msg).getVisibility());
		// With the app in front, the push shows the red dot on the live me tab.
		push("m007", "", "{\"userNo\":\"U2\"}");
		assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.my_frg_iv_red_msg).getVisibility());
	}

	@Test
	public void aConfirmedOrderWhileTheAppIsInFrontAlertsAndLeadsToPayment() {
		login("U1", "C1");
		MainFragmentActivity main = inFront();
		// In front, the order push posts no notification and shows a dialog with the amount.
		push("m012", "", "{\"orderNo\":\"O9\",\"payAmt\":\"12.50\",\"shopNo\":\"S1\"}");
		assertNull(shown());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的订单商家已经确认\n请及时付款( ￥12.50 )",
				((TextView) alert.findViewById(R.id.dialog_confirm_order_tv_amount)).getText().toString());
		// The dialog's right button starts online payment with the order number, amount and shop
		// from the push.
		alert.findViewById(R.id.dialog_confirm_order_btn_right).performClick();
		Intent pay = shadowOf(main).getNextStartedActivity();
		assertEquals(OnlinePaymentActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("O9", pay.getStringExtra("orderNo"));
		assertEquals("12.50", pay.getStringExtra("amount"));
		assertEquals("S1", pay.getStringExtra("shopNo"));
	}

	@Test
	public void aRedEnvelopeActivityWithoutItsKindOrWithANumberStopsNothing() {
		login("U1", "C1");
		// In the background, neither actStyle given as the number 1 nor a body holding only actNo
		// posts a notification.
		push("m009", "", "{\"actNo\":\"A1\",\"actStyle\":1}");
		assertNull(shown());
		push("m009", "", "{\"actNo\":\"A1\"}");
		assertNull(shown());
		MainFragmentActivity main = inFront();
		// In front, actDesc becomes the dialog text, and OK closes it without opening any screen.
		push("m009", "", "{\"actNo\":\"A1\",\"actDesc\":\"新年红包\"}");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新年红包", ((TextView) alert.findViewById(R.id.dialog_info_text)).getText().toString());
		alert.findViewById(R.id.dialog_info_btn_ok).performClick();
		assertFalse(alert.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
		// later tests' logins must not be led to the activity
		MyApplication.actNo = "";
	}

	@Test
	public void aKickOutFromThisAccountIsShownWhenTheAppComesBack() {
		login("U1", "C1");
		// The stored uuid D1 is matched against the push: D2 is ignored, and D1 sets relogin to
		// "true".
		Utils.setCfg(context(), "user_info", "uuid", "D1");
		push("m001", "", "{\"uuid\":\"D2\"}");
		assertNull(Utils.getCfg(context(), "user_info", "relogin"));
		push("m001", "", "{\"uuid\":\"D1\"}");
		assertEquals("true", Utils.getCfg(context(), "user_info", "relogin"));
		// back in front after having been left
		Utils.setCfg(context(), "user_info", "appisforb", "1");
		// A main screen opened with appisforb "1" shows the kick-out dialog.
		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的帐号已在其他设备\n登录,请尽快修改密码哦",
				((TextView) alert.findViewById(R.id.dialog_info_text)).getText().toString());
	}

	@Test
	public void aRemovedCommunityIsStoredAndRegisteredForPush() throws Exception {
		login("U1", "C1");
		Utils.setCfg(context(), "user_info", "uuid", "D1");
		// The static alias result is set to 0 for this test and put back to null in finally, so
		// later tests do not see it.
		JPushInterface.aliasResultCode = 0;
		try {
			reply("getUserInfo", ok("\"user\":{\"userNo\":\"U1\",\"realType\":\"2\",\"commNos\":\"C2\",\"commNames\":\"月亮小区\"}"));
			reply("saveJPushMsg", ok(""));
			// A removal push makes the service fetch the user info, store its realType and
			// commNos, and save a push record. That record's tag begins with the new community C2,
			// its alias is the device uuid D1 and its status is 1.
			push("m018", "", "{\"tip\":\"您已被移出阳光小区\"}");
			assertTrue(body(awaitRequest("getUserInfo")).contains("\"userNo\":\"U1\""));
			String saved = body(awaitRequest("saveJPushMsg"));
			assertTrue(saved, saved.contains("C2_002_1") && saved.contains("\"alias\":\"D1\"") && saved.contains("\"status\":\"1\""));
			assertEquals("2", Utils.getCfg(context(), "user_info", "realType"));
			assertEquals("C2", Utils.getCfg(context(), "user_info", "commNos"));
			assertEquals("1", Utils.getCfg(context(), "user_info", "permissions"));
			Notification note = shown();
			assertEquals("您已被移出阳光小区", note.tickerText.toString());
			assertEquals(MainFragmentActivity.class.getName(),
					shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
		} finally {
			JPushInterface.aliasResultCode = null;
		}
	}

	/** Counts the checks the background service sent. */
	static int checks() {
		// Counts recorded requests whose path ends in /checkNewMsgs; any query string is not
		// stripped.
		int n = 0;
		for (okhttp3.mockwebserver.RecordedRequest r : requests) {
			n += r.getPath().endsWith("/checkNewMsgs") ? 1 : 0;
		}
		return n;
	}

	/** BgService as Android runs it once started (nothing in the app starts it). */
	@Test
	public void theBackgroundServicePollsForNewCommentsAndNotifies() throws Exception {
		login("U1", "C1");
		reply("checkNewMsgs", ok("\"msgs\":{\"directMessStatus\":\"0\",\"replayConStatus\":\"0\"}"));
		ServiceController<BgService> bg = Robolectric.buildService(BgService.class).create();
		// Creating the service sets service_state to "0".
		assertEquals("0", Utils.getCfg(context(), "user_info", "service_state"));
		for (int period = 1; period <= 2; period++) {
			// Each pass advances the clock ten seconds and then waits for the check count to reach
			// the pass number, so two periods give at least two checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			// A final copy lets the anonymous Callable read the pass number.
			final int expected = period;
			waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return checks() >= expected;
				}
			});
		}
		assertTrue(body(awaitRequest("checkNewMsgs")).contains("\"userNo\":\"U1\""));
		assertNull(shown());
		// With directMessStatus "1", the next period posts the comment notification and sets the
		// msg tip's last value to "true".
		reply("checkNewMsgs", ok("\"msgs\":{\"directMessStatus\":\"1\",\"replayConStatus\":\"0\"}"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shown() != null;
			}
		});
		assertEquals("您有新的评论消息", shown().tickerText.toString());
		assertEquals("true", ((MyApplication) context()).mmMessageTips.get("msg").get("last"));
		Intent opened = shadowOf(shown().contentIntent).getSavedIntent();
		assertEquals("msg", opened.getStringExtra("redirect"));
		// The notification leads to the login screen, which forwards the msg redirect to the main
		// screen; create alone is enough to start it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, opened).create().get();
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("msg", main.getStringExtra("redirect"));
		bg.destroy();
		assertEquals("1", Utils.getCfg(context(), "user_info", "service_state"));
	}

	/** AlwaysRunService as Android runs it once started (nothing in the app starts it). */
	@Test
	public void theAlwaysRunningServiceRecordsItsStartAndStop() {
		// The state goes to "0" and back to "1" whether or not a user is logged in.
		ServiceController<AlwaysRunService> loggedOut = Robolectric.buildService(AlwaysRunService.class).create();
		assertEquals("0", Utils.getCfg(context(), "user_info", "service_state"));
		loggedOut.destroy();
		assertEquals("1", Utils.getCfg(context(), "user_info", "service_state"));
		login("U1", "C1");
		ServiceController<AlwaysRunService> service = Robolectric.buildService(AlwaysRunService.class).create();
		assertEquals("0", Utils.getCfg(context(), "user_info", "service_state"));
		service.destroy();
		assertEquals("1", Utils.getCfg(context(), "user_info", "service_state"));
	}
}
