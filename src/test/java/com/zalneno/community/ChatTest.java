/*
 * Drives the chat screen against the scripted server replies. openChat logs U1 in and queues the
 * chat list and message history. It then walks from the neighbour tab's message icon through the
 * messages and chat-list screens, and builds the chat from the intent the list started. The
 * controller sits in the static open so that closeChat can tear it down after every test. push
 * makes the chat the front task, sends a JPush broadcast and runs the service that broadcast
 * starts, so a test can check that the message appears in the open chat.
 */
package com.zalneno.community;

import static com.zalneno.community.NeighborTest.decor;
import static com.zalneno.community.NeighborTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zalneno.community.photodetails.ImageSwitcherActivity;
import com.zalneno.community.service.MyService;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Chat, from the neighbour tab's message icon.
 */
public class ChatTest extends ServerTest {

	/**
	 * One conversation from U2 to U1; its nickname is the text openChat waits for and then clicks
	 * in the chat list.
	 */
	static final String CHATS = ok("\"dataList\":[{\"senderId\":\"U2\",\"receiverId\":\"U1\",\"nickName\":\"王阿姨\","
			+ "\"content\":\"晚上好\",\"contentType\":\"1\",\"readStatus\":\"0\",\"sendTime\":\"2026-12-16 09:00:00\"}]");
	/**
	 * Two messages from U2: a text, which openChat waits for on the chat screen, and a contentType
	 * 2 entry whose content is the relative image path that opensAPictureOfTheChat expects at the
	 * end of the picture list.
	 */
	static final String MESSAGES = ok("\"dataList\":[{\"senderId\":\"U2\",\"receiverId\":\"U1\",\"content\":\"晚上好\","
			+ "\"contentType\":\"1\",\"sendTime\":\"2026-12-16 09:00:00\"},{\"senderId\":\"U2\",\"receiverId\":\"U1\","
			+ "\"content\":\"img/cat.jpg\",\"contentType\":\"2\",\"sendTime\":\"2026-12-16 09:01:00\"}]");

	/** The open chat: it listens to the microphone on its own thread until it is destroyed. */
	static ActivityController<ChatActivity> open;

	@After
	public void closeChat() {
		// A test that fails before openChat assigns the controller leaves it null, and resetting
		// it afterwards keeps the next test from destroying the same activity twice.
		if (open != null) {
			open.pause().stop().destroy();
			open = null;
		}
	}

	/** The chat with U2, opened from the chat list of the neighbour tab's messages. */
	static ChatActivity openChat() throws Exception {
		login("U1", "C1");
		// Both replies are queued before any screen opens, so they are waiting whenever the chat
		// list and the chat ask for them.
		reply("getP2pChats", CHATS);
		reply("getP2pMsgs", MESSAGES);
		// The neighbour tab's own feed gets an empty dataList; only its message icon is used here.
		MainFragmentActivity main = NeighborTest.neighbourTab(ok("\"dataList\":[]"));
		click(main, R.id.neighbor_frg_iv_goto_msg);
		UserMsgActivity messages = next(main);
		click(messages, R.id.msg_linearLayout_chat);
		P2pmsgActivity chats = next(messages);
		ListView list = (ListView) chats.findViewById(R.id.privateMsg_listview);
		waitForText(list, "王阿姨");
		click(row(list, "王阿姨"));
		// The chat is built through a controller from the intent the chat list started, so
		// closeChat can later pause, stop and destroy it.
		open = Robolectric.buildActivity(ChatActivity.class, shadowOf(chats).getNextStartedActivity()).setup();
		ChatActivity chat = open.get();
		waitForText(decor(chat), "晚上好");
		// The history request must name U2 as friendNo, which ties the open chat to the row that
		// was clicked.
		assertTrue(body(awaitRequest("getP2pMsgs")).contains("\"friendNo\":\"U2\""));
		return chat;
	}

	/** A push as JPush broadcasts it, with the chat in front; the service the receiver starts runs it. */
	static void push(ChatActivity inFront, String json) {
		// The chat becomes the top activity of the only running task, which is the state a push
		// arrives in while the chat is on screen.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = inFront.getComponentName();
		shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		// Clearing first means getNextStartedService below returns the service this broadcast
		// starts, not one left over from an earlier step.
		shadowOf((Application) context()).clearStartedServices();
		// The broadcast carries the app's package as its category, the title m006, an empty
		// message, and the chat message's JSON in EXTRA_EXTRA.
		context().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.zalneno.community")
				.putExtra(JPushInterface.EXTRA_TITLE, "m006").putExtra(JPushInterface.EXTRA_MESSAGE, "")
				.putExtra(JPushInterface.EXTRA_EXTRA, json));
		// Idling the main looper delivers the broadcast, so the receiver has already run and
		// started its service before that service is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf((Application) context()).getNextStartedService();
		// Robolectric only records started services, so the service is built from that intent and
		// given one start command by hand.
		Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
	}

	@Test
	public void sendsAMessageAndShowsTheOneThatArrives() throws Exception {
		ChatActivity chat = openChat();
		// This send happens with the body empty and before any sendMsg reply is queued; the count
		// of 1 at the end shows it made no request.
		click(chat, R.id.chat_btn_send);
		reply("sendMsg", refused("对方已拒收"));
		type(chat, R.id.chat_et_body, "你好");
		click(chat, R.id.chat_btn_send);
		String sent = body(awaitRequest("sendMsg"));
		// contentType goes out as the bare number 1, while receiverNo and content are quoted
		// strings.
		assertTrue(sent, sent.contains("\"receiverNo\":\"U2\"") && sent.contains("\"content\":\"你好\"")
				&& sent.contains("\"contentType\":1"));
		waitForToast("对方已拒收");
		assertEquals(1, count("sendMsg"));

		push(chat, "{\"senderId\":\"U2\",\"receiverId\":\"U1\",\"nickName\":\"王阿姨\",\"content\":\"明天见\","
				+ "\"contentType\":\"1\",\"sendTime\":\"2026-12-16 09:05:00\"}");
		waitForText(chat.findViewById(R.id.chat_scrollView_privateChat), "明天见");
	}

	@Test
	public void opensAPictureOfTheChat() throws Exception {
		ChatActivity chat = openChat();
		ListView list = (ListView) chat.findViewById(R.id.chat_scrollView_privateChat);
		// Every visible image view among the laid-out rows is clicked; the history holds only the
		// one picture message.
		for (int i = 0; i < list.getChildCount(); i++) {
			View image = list.getChildAt(i).findViewById(R.id.iv_image);
			if (image != null && image.getVisibility() == View.VISIBLE) {
				image.performClick();
			}
		}
		ImageSwitcherActivity picture = next(chat);
		@SuppressWarnings("unchecked")
		ArrayList<String> shown = (ArrayList<String>) picture.getIntent().getSerializableExtra("list");
		assertTrue(shown.toString(), shown.size() == 1 && shown.get(0).endsWith("img/cat.jpg"));
		assertEquals("1/1", ((TextView) picture.findViewById(R.id.viewpager_tv_index)).getText().toString());
	}

	@Test
	public void opensTheFriendsInfoWithTheirPosts() throws Exception {
		ChatActivity chat = openChat();
		// Both replies are queued before the avatar is clicked, since the info screen asks for the
		// user and then for their posts.
		reply("getUserInfo", ok("\"user\":{\"userNo\":\"U2\",\"nickName\":\"王阿姨\",\"sex\":\"1\",\"isOpen\":\"1\","
				+ "\"userAccount\":\"13800000002\"}"));
		reply("getUserPosts", ok("\"dataList\":[" + NeighborTest.POST + "]"));
		ListView list = (ListView) chat.findViewById(R.id.chat_scrollView_privateChat);
		// The friend's avatar in the row of a received message is what opens the info screen.
		click(row(list, "晚上好").findViewById(R.id.item_friendImg));
		ChatUserInfoActivity info = next(chat);
		waitForText(decor(info), "楼下有只橘猫");
		assertTrue(body(awaitRequest("getUserPosts")).contains("\"userNo\":\"U2\""));
		waitForText(decor(info), "13800000002");
	}
}
